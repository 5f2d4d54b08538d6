package com.zallalio.tplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.SettingsRecord;
import app.settings.ShiftEntry;
import app.settings.TimeEntryRepository;

@RunWith(RobolectricTestRunner.class)
public class TimeEntryActivityTest {

    private static final String MONDAY = "2026-12-07";
    private final Context context = RuntimeEnvironment.getApplication();
    private int weekId;

    @Before
    public void newWeek() {
        // the settings MainActivity writes on first start
        String[][] prefs = {{"timeinterval", "1"}, {"clockstyle", "0"}, {"CustomFontSize", "14"},
                {"paidfilter", "2"}, {"expensefilter", "0"}, {"timetotalformat", "0"},
                {"weeklyothours", "40"}, {"starttime", "09:00"}, {"finishtime", "17:30"},
                {"breaktime", "00:30"}, {"symbol", "$"}, {"314.02-WhatsNew", "1"},
                // daily overtime on settings page 5: over 8 hours on Monday at 1.5x, Tuesday at 1.5x
                {"hourExceedingMon", "8"}, {"OTMult_Mon", "1.5"}, {"OTMult_Tue", "1.5"}};
        for (String[] p : prefs) {
            PrefsHelper.putStringPref(context, p[0], p[1]);
        }
        SettingsRecord client = new SettingsRecord();
        client.clientName = "Acme";
        client.project = "Depot";
        client.hourlyRate = 20;
        client.otRate = 1.5;
        client.active = 1;
        int clientId = new ClientDao(context).insertClient(client);

        ProductRecord week = new ProductRecord();
        week.weekStarting = MONDAY;
        week.clientId = clientId;
        week.clientName = "Acme";
        week.project = "Depot";
        week.hourlyRate = 20;
        week.otRate = 1.5;
        week.overtimeMethod = 1;
        week.d1HourLimit = 8;
        week.d1OtRate = 1.5;
        app.client.TimeEntryRepository weeks = new app.client.TimeEntryRepository(context);
        weeks.createTimeEntryTable();
        weekId = weeks.insertTimeEntry(week, false);
        new TimeEntryRepository(context).refreshTempData(MONDAY, "2026-12-13", weekId, 0);
    }

    private TimeEntryActivity open() {
        Intent intent = new Intent(context, TimeEntryActivity.class);
        intent.putExtra("idxWe", String.valueOf(weekId));
        intent.putExtra("weeknumber", "0");
        intent.putExtra("clientId", String.valueOf(new app.client.TimeEntryRepository(context).getTimeEntry(weekId).clientId));
        intent.putExtra("projectId", "0");
        intent.putExtra("weekstartdate", MONDAY);
        intent.putExtra("weekenddate", "2026-12-13");
        intent.putExtra("newentry", 0);
        ActivityController<TimeEntryActivity> controller = Robolectric.buildActivity(TimeEntryActivity.class, intent).setup();
        return controller.get();
    }

    private View row(TimeEntryActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(position);
    }

    private void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dayTimesGiveHoursAndTheExcessOverTheDailyLimitIsOvertime() {
        TimeEntryActivity activity = open();
        View monday = row(activity, 0);
        pickTime(monday.findViewById(30), 9, 0);
        pickTime(activity.findViewById(40), 18, 30);
        pickTime(activity.findViewById(50), 0, 30);

        ShiftEntry shift = new TimeEntryRepository(context).loadEntry(MONDAY, weekId, 1);
        assertEquals("09:00", shift.startTime);
        assertEquals("18:30", shift.finishTime);
        assertEquals(9.0, shift.hoursTotal, 0.001);
        assertEquals(8.0, shift.hoursNormal, 0.001);
        assertEquals(1.0, shift.hoursOverTime, 0.001);
        ProductRecord week = new app.client.TimeEntryRepository(context).getTimeEntry(weekId);
        assertEquals(1.0, week.d1HoursOt, 0.001);
        assertEquals(1.5, week.d1OtRate, 0.001);
        // 8 normal hours at $20 and 1 overtime hour at 1.5 x $20
        assertEquals(190.0, new TimeEntryRepository(context).calcAmount("0", "", "", MONDAY, "2026-12-13"), 0.001);
    }

    private int count(String sql) {
        android.database.sqlite.SQLiteDatabase db = new app.client.TimesheetDbHelper(context).getReadableDatabase();
        android.database.Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    private double weekTotal() {
        return new app.client.TimeEntryRepository(context).getTimeEntry(weekId).hoursTotal;
    }

    @Test
    public void splitShiftAddsToTheDayAndDeletingItTakesItAway() {
        TimeEntryActivity activity = open();
        pickTime(row(activity, 0).findViewById(30), 9, 0);
        pickTime(activity.findViewById(40), 17, 0);
        assertEquals(8.0, weekTotal(), 0.001);

        row(activity, 0).findViewById(R.id.btnInfo1).performClick();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(1, count("SELECT * FROM tblSplitShift WHERE IdxTimesheet=" + weekId + " AND ShiftNumber=2"));
        row(activity, 1);
        pickTime(activity.findViewById(41), 19, 0);
        assertEquals(10.0, weekTotal(), 0.001);

        row(activity, 1).findViewById(R.id.btnmore1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(0, count("SELECT * FROM tblSplitShift WHERE IdxTimesheet=" + weekId));
        assertEquals(8.0, weekTotal(), 0.001);
    }

    @Test
    public void sickLeaveDayCountsAsLeaveNotWork() {
        TimeEntryActivity activity = open();
        // tapping an empty day's hours fills in the default times
        row(activity, 0).findViewById(70).performClick();
        assertEquals(8.0, weekTotal(), 0.001);

        row(activity, 0).findViewById(R.id.btnmore1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup types = dialog.findViewById(R.id.radioGroup);
        types.getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ProductRecord week = new app.client.TimeEntryRepository(context).getTimeEntry(weekId);
        assertEquals(1, week.d1WorkType);
        assertEquals(context.getString(R.string.sickleave), week.d1Comment);
        assertEquals(1, new app.client.TimeEntryRepository(context).countWorkTypeDays(1, MONDAY));
        assertEquals(0, new app.client.TimeEntryRepository(context).countWorkTypeDays(2, MONDAY));
        java.util.ArrayList summary = new TimeEntryRepository(context).getWeeklySummary(weekId, 1);
        assertEquals("8.0", summary.get(6));
    }

    @Test
    public void paidAndSentFlagsAndNotesSaveAndReadBack() {
        TimeEntryActivity activity = open();
        activity.findViewById(R.id.paid_check_box).performClick();
        activity.findViewById(R.id.send_check_box).performClick();
        activity.findViewById(R.id.btnnotes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNotes)).setText("Gate code 1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ProductRecord week = new app.client.TimeEntryRepository(context).getTimeEntry(weekId);
        assertEquals(1, week.paid);
        assertEquals(1, week.sent);
        assertEquals("Gate code 1234", week.notes);
        TimeEntryActivity again = open();
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.paid_check_box)).isChecked());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.send_check_box)).isChecked());
    }

    @Test
    public void deleteFromTheMenuRemovesTheWeek() {
        TimeEntryActivity activity = open();
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.mnuDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("SELECT * FROM TimeEntry WHERE id=" + weekId));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intervalPickerGivesTheMinutesShownInEitherClockStyle() {
        PrefsHelper.putStringPref(context, "timeinterval", "15");
        PrefsHelper.putStringPref(context, "clockstyle", "1");
        TimeEntryActivity activity = open();
        row(activity, 0).findViewById(30).performClick();
        TimePickerDialog spinner = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) spinner.findViewById(
                context.getResources().getIdentifier("timePickerLayout", "id", "android"))).getChildAt(0);
        ((android.widget.NumberPicker) layout.getChildAt(2)).setValue(2); // "30" of 00, 15, 30, 45
        spinner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("09:30", ((EditText) activity.findViewById(30)).getText().toString());

        PrefsHelper.putStringPref(context, "clockstyle", "0");
        pickTime(activity.findViewById(40), 17, 30);
        assertEquals("17:30", ((EditText) activity.findViewById(40)).getText().toString());
    }

    @Test
    public void deletingOneDaysSplitShiftKeepsTheOtherDays() {
        TimeEntryActivity activity = open();
        row(activity, 0).findViewById(70).performClick();
        row(activity, 1).findViewById(71).performClick();
        row(activity, 1).findViewById(R.id.btnInfo1).performClick();
        row(activity, 0).findViewById(R.id.btnInfo1).performClick();
        assertEquals(2, count("SELECT * FROM tblSplitShift WHERE IdxTimesheet=" + weekId));

        row(activity, 1).findViewById(R.id.btnmore1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("SELECT * FROM tblSplitShift WHERE EntryDate='2026-12-07'"));
        assertEquals(1, count("SELECT * FROM tblSplitShift WHERE EntryDate='2026-12-08'"));
    }
}
