/*
 * Robolectric tests for StudentDetail, the single-week editor. Before each test, fixed time
 * preferences, a client and a week linked to it are stored. open() starts the activity on that
 * week's id and start date. The tests then tap fields, pickers, the menu or the report button, and
 * read the week back through TimeEntryRepository to check the saved times, hours, overtime and
 * flags.
 */
package com.zallalio.tplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.SettingsRecord;
import app.client.TimeEntryRepository;

@RunWith(RobolectricTestRunner.class)
public class StudentDetailTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Id returned by insertTimeEntry in storedWeek; open() and every read-back use it.
     */
    private int weekId;

    @Before
    public void storedWeek() {
        // Preferences the editor reads on start. Start, finish and break give the defaults that an
        // empty day's total takes when it is tapped.
        String[][] prefs = {{"timeinterval", "1"}, {"clockstyle", "0"}, {"timetotalformat", "1"}, {"pdftimeformat", "24"},
                {"symbol", "$"}, {"overtime_label", "Overtime"}, {"units", "KM"},
                {"starttime", "08:30"}, {"finishtime", "17:00"}, {"breaktime", "00:30"}};
        for (String[] pref : prefs) {
            PrefsHelper.putStringPref(context, pref[0], pref[1]);
        }
        SettingsRecord client = new SettingsRecord();
        client.clientName = "Acme";
        client.project = "Depot";
        client.hourlyRate = 20;
        client.active = 1;
        // The new client's id is copied into the week so the two are linked.
        int clientId = new ClientDao(context).insertClient(client);

        ProductRecord week = new ProductRecord();
        week.clientId = clientId;
        week.clientName = "Acme";
        week.project = "Depot";
        week.weekStarting = "2024-03-04";
        weekId = new TimeEntryRepository(context).insertTimeEntry(week, false);
    }

    /**
     * Loads the stored week, sets overtime method 1 with a day-1 hour limit and saves it. It must
     * run before open(), so the editor loads these values.
     */
    private void storeDailyOvertime(double limit) {
        TimeEntryRepository repo = new TimeEntryRepository(context);
        ProductRecord week = repo.getTimeEntry(weekId);
        week.overtimeMethod = 1;
        week.d1HourLimit = limit;
        repo.updateTimeEntry(week, 0);
    }

    private StudentDetail open() {
        Intent intent = new Intent(context, StudentDetail.class);
        // The week's id travels under the "student_Id" key, alongside its start date.
        intent.putExtra("student_Id", weekId);
        intent.putExtra("weekstarting", "2024-03-04");
        return Robolectric.buildActivity(StudentDetail.class, intent).setup().get();
    }

    /** Taps a time field and sets hour and minute in the picker it opens. */
    private static void pick(StudentDetail activity, int fieldId, int hour, int minute) {
        activity.findViewById(fieldId).performClick();
        // Idles so the picker dialog opened by the click exists before it is fetched.
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the work posted after the positive button, such as the total update and
        // save, completes before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editedWeekSavesAndReadsBack() {
        StudentDetail activity = open();
        // Day 1: tapping the empty total fills the default times, 08:30 to 17:00 less 00:30.
        activity.findViewById(R.id.day1_total).performClick();
        // Day 2 through the pickers: 07:00 to 16:15 less a 00:45 break.
        pick(activity, R.id.day2_start, 7, 0);
        pick(activity, R.id.day2_finish, 16, 15);
        pick(activity, R.id.day2_break, 0, 45);

        // 07:00 to 16:15 is 9.25 hours, and less the 0.75-hour break gives 8.50.
        assertEquals("8.50", ((EditText) activity.findViewById(R.id.day2_total)).getText().toString());
        ProductRecord read = new TimeEntryRepository(context).getTimeEntry(weekId);
        assertEquals("08:30", read.d1Start);
        assertEquals("17:00", read.d1End);
        // 08:30 to 17:00 is 8.5 hours less 0.5 of break, giving 8.0. With no overtime method
        // stored, the 16.5-hour total is all normal time.
        assertEquals(8.0, read.d1Hours, 1e-9);
        assertEquals("07:00", read.d2Start);
        assertEquals("16:15", read.d2End);
        assertEquals("00:45", read.d2Break);
        assertEquals(8.5, read.d2Hours, 1e-9);
        assertEquals(16.5, read.hoursTotal, 1e-9);
        assertEquals(16.5, read.hoursNormal, 1e-9);
        assertEquals(0.0, read.hoursOt, 1e-9);
    }

    @Test
    public void breakOnADayWithoutTimesTakesNoHours() {
        StudentDetail activity = open();
        // A break with no start or finish must leave the day at zero instead of taking 0.75 off
        // it.
        pick(activity, R.id.day2_break, 0, 45);
        ProductRecord read = new TimeEntryRepository(context).getTimeEntry(weekId);
        assertEquals(0.0, read.d2Hours, 1e-9);
        assertEquals(0.0, read.hoursTotal, 1e-9);
    }

    @Test
    public void intervalPickerKeepsTheRealMinute() {
        // With a 15-minute interval, picking minute 30 must still put the actual minute 30 in the
        // field.
        PrefsHelper.putStringPref(context, "timeinterval", "15");
        StudentDetail activity = open();
        pick(activity, R.id.day2_start, 7, 30);
        assertEquals("07:30", ((EditText) activity.findViewById(R.id.day2_start)).getText().toString());
    }

    @Test
    public void paidTickIsKeptOnLeaving() {
        StudentDetail activity = open();
        activity.findViewById(R.id.paid_check).performClick();
        // Leaving by back must save the paid tick.
        activity.onBackPressed();
        assertEquals(1, new TimeEntryRepository(context).getTimeEntry(weekId).paid);
    }

    @Test
    public void dailyMethodMovesHoursAboveTheLimitIntoOvertime() {
        // Limit 8 and finish 18:30: 08:30 to 18:30 less 0.5 is 9.5 hours, split into 8 normal and
        // 1.5 overtime, shown as 01:30.
        storeDailyOvertime(8);
        PrefsHelper.putStringPref(context, "finishtime", "18:30");
        StudentDetail activity = open();
        activity.findViewById(R.id.day1_total).performClick();

        assertEquals("01:30", ((EditText) activity.findViewById(R.id.day1_overtime)).getText().toString());
        ProductRecord read = new TimeEntryRepository(context).getTimeEntry(weekId);
        assertEquals(9.5, read.d1Hours, 1e-9);
        assertEquals(1.5, read.d1HoursOt, 1e-9);
        assertEquals(8.0, read.d1HoursNormal, 1e-9);
        assertEquals(1.5, read.hoursOt, 1e-9);
    }

    @Test
    public void deleteAfterConfirmationRemovesTheWeek() {
        StudentDetail activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_delete_week);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The week is only deleted once the confirm dialog's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        // A deleted week reads back as a record whose start date is null.
        assertNull(new TimeEntryRepository(context).getTimeEntry(weekId).weekStarting);
    }

    @Test
    public void reportReturningOkMarksTheWeekSent() {
        StudentDetail activity = open();
        activity.findViewById(R.id.pdf_button).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimesheetPDFSinglePage.class.getName(), report.getComponent().getClassName());

        // An OK result from the report activity must tick the sent box and store sent as 1.
        shadowOf(activity).receiveResult(report, Activity.RESULT_OK, new Intent());
        assertTrue(((CheckBox) activity.findViewById(R.id.sent_check)).isChecked());
        assertEquals(1, new TimeEntryRepository(context).getTimeEntry(weekId).sent);
    }
}
