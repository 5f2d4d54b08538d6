/*
 * Robolectric tests for TimeEntryActivity, the list-based week editor. newWeek stores preferences,
 * a client and a week with a daily overtime limit of 8 hours at 1.5, then builds the per-day data
 * with refreshTempData. open() starts the activity with its ids passed as strings, and row() lays
 * out the list so its day rows exist. pickTime() and press() drive the dialogs. Results are read
 * through two repositories of the same name: the app.client one for week rows, the app.settings
 * one for shift entries and amounts. count() checks tables directly through TimesheetDbHelper.
 */
package com.zallalio.tplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.SettingsRecord;
import app.client.TimesheetDbHelper;
import app.settings.ShiftEntry;
import app.settings.TimeEntryRepository;

@RunWith(RobolectricTestRunner.class)
public class TimeEntryActivityTest {

    private static final String MONDAY = "2026-12-07";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written out in full because the imported TimeEntryRepository is the app.settings class.
     */
    private final app.client.TimeEntryRepository weeks = new app.client.TimeEntryRepository(context);
    private int weekId;

    @Before
    public void newWeek() {
        // what MainActivity writes on first start, and daily overtime (settings page 5): over 8 hours at 1.5x
        String[] prefs = {"timeinterval", "1", "clockstyle", "0", "CustomFontSize", "14", "paidfilter", "2",
                "expensefilter", "0", "timetotalformat", "0", "weeklyothours", "40", "starttime", "09:00",
                "finishtime", "17:30", "breaktime", "00:30", "symbol", "$", "314.02-WhatsNew", "1",
                "hourExceedingMon", "8", "OTMult_Mon", "1.5", "OTMult_Tue", "1.5"};
        // Reads the array as key and value pairs, stepping by two, so it must have an even length.
        for (int i = 0; i < prefs.length; i += 2) {
            PrefsHelper.putStringPref(context, prefs[i], prefs[i + 1]);
        }
        SettingsRecord client = new SettingsRecord();
        client.clientName = "Acme";
        client.project = "Depot";
        client.hourlyRate = 20;
        client.otRate = 2; // the week keeps its own per-day rate of 1.5
        client.active = 1;
        ProductRecord week = new ProductRecord();
        week.clientId = new ClientDao(context).insertClient(client);
        week.clientName = "Acme";
        week.project = "Depot";
        week.weekStarting = MONDAY;
        week.hourlyRate = 20;
        week.travelRate = 0.5;
        week.overtimeMethod = 1;
        week.d1HourLimit = 8;
        week.d1OtRate = 1.5;
        // Creates the week table before the first insert.
        weeks.createTimeEntryTable();
        weekId = weeks.insertTimeEntry(week, false);
        // Builds the per-day data for the week's seven days, which the list in the activity reads.
        new TimeEntryRepository(context).refreshTempData(MONDAY, "2026-12-13", weekId, 0);
    }

    private TimeEntryActivity open() {
        return open(MONDAY, "2026-12-13");
    }

    private TimeEntryActivity open(String start, String end) {
        // Each extra is passed as a String, ids included.
        Intent intent = new Intent(context, TimeEntryActivity.class)
                .putExtra("idxWe", String.valueOf(weekId)).putExtra("weeknumber", "0").putExtra("insertedId", "0")
                .putExtra("clientId", String.valueOf(weeks.getTimeEntry(weekId).clientId)).putExtra("projectId", "0")
                .putExtra("weekstartdate", start).putExtra("weekenddate", end);
        return Robolectric.buildActivity(TimeEntryActivity.class, intent).setup().get();
    }

    private View row(TimeEntryActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // A ListView creates child rows only when laid out, so it is measured and given a tall
        // fixed frame. getChildAt returns null for a position with no row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getChildAt(position);
    }

    private void pickTime(View field, int hour, int minute) {
        field.performClick();
        // Sets the time on the picker the click opened, then confirms with the positive button.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles so whatever the button posted has run before the test continues.
        ShadowLooper.idleMainLooper();
    }

    private int count(String sql) {
        // Opens its own readable database for one query, counts the cursor's rows and closes both.
        SQLiteDatabase db = new TimesheetDbHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void dayTimesGiveHoursAndTheExcessOverTheDailyLimitIsOvertime() {
        TimeEntryActivity activity = open();
        // The week keeps its own day-1 rate of 1.5 even though the client's overtime rate is 2.
        assertEquals(1.5, weeks.getTimeEntry(weekId).d1OtRate, 0.001);
        pickTime(row(activity, 0).findViewById(30), 9, 0);
        pickTime(activity.findViewById(40), 18, 30);
        pickTime(activity.findViewById(50), 0, 30);

        // 09:00 to 18:30 less 0.5 is 9 hours; with an 8-hour limit, 8 are normal and 1 is
        // overtime.
        ShiftEntry shift = new TimeEntryRepository(context).loadEntry(MONDAY, weekId, 1);
        assertEquals("09:00 18:30 00:30", shift.startTime + " " + shift.finishTime + " " + shift.breakTime);
        assertEquals(9.0, shift.hoursTotal, 0.001);
        assertEquals(8.0, shift.hoursNormal, 0.001);
        assertEquals(1.0, shift.hoursOverTime, 0.001);
        assertEquals(1.0, weeks.getTimeEntry(weekId).d1HoursOt, 0.001);
        // 8 hours at $20 and 1 overtime hour at 1.5 x $20
        assertEquals(190.0, new TimeEntryRepository(context).calcAmount("0", "", "", MONDAY, "2026-12-13"), 0.001);
    }

    @Test
    public void splitShiftAddsToTheDayAndDeletingItTakesItAway() {
        TimeEntryActivity activity = open();
        pickTime(row(activity, 0).findViewById(30), 9, 0);
        pickTime(activity.findViewById(40), 17, 0);
        // Adds a second shift for the first day, which appears as its own row below it.
        row(activity, 0).findViewById(R.id.btnInfo1).performClick();
        assertEquals(1, count("SELECT * FROM tblSplitShift WHERE ShiftNumber=2 AND IdxTimesheet=" + weekId));
        // Lays the list out again so the new split row exists before its field is fetched.
        row(activity, 1);
        pickTime(activity.findViewById(41), 19, 0);
        // The first shift gives 8 hours, and with the split shift the week's total becomes 10.
        assertEquals(10.0, weeks.getTimeEntry(weekId).hoursTotal, 0.001);

        row(activity, 1).findViewById(R.id.btnmore1).performClick();
        // The neutral button of the row's dialog deletes the split shift. The list drops back to
        // seven rows and the total returns to 8.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(7, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(0, count("SELECT * FROM tblSplitShift"));
        assertEquals(8.0, weeks.getTimeEntry(weekId).hoursTotal, 0.001);
    }

    @Test
    public void sickLeaveDayCountsAsLeaveNotWork() {
        TimeEntryActivity activity = open();
        row(activity, 0).findViewById(70).performClick(); // an empty day's hours fill in the default times
        row(activity, 0).findViewById(R.id.btnmore1).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        ProductRecord week = weeks.getTimeEntry(weekId);
        assertEquals(1, week.d1WorkType);
        assertEquals(context.getString(R.string.sickleave), week.d1Comment);
        assertEquals(1, weeks.countWorkTypeDays(1, MONDAY));
        // The filled default day, 09:00 to 17:30 less 0.5, gives 8.0 hours, which item 6 of the
        // weekly summary shows as leave.
        assertEquals("8.0", new TimeEntryRepository(context).getWeeklySummary(weekId, 1).get(6));
    }

    @Test
    public void paidAndSentFlagsAndNotesSaveAndReadBack() {
        TimeEntryActivity activity = open();
        activity.findViewById(R.id.paid_check_box).performClick();
        activity.findViewById(R.id.send_check_box).performClick();
        activity.findViewById(R.id.btnnotes).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etNotes)).setText("Gate code 1234");
        press(AlertDialog.BUTTON_POSITIVE);

        ProductRecord week = weeks.getTimeEntry(weekId);
        assertEquals("1 1 Gate code 1234", week.paid + " " + week.sent + " " + week.notes);
        // A second activity opened on the same week must load both boxes ticked.
        TimeEntryActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.paid_check_box)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.send_check_box)).isChecked());
    }

    @Test
    public void deleteFromTheMenuRemovesTheWeek() {
        TimeEntryActivity activity = open();
        Shadows.shadowOf(activity).clickMenuItem(R.id.mnuDelete);
        // Confirming the menu delete removes the week row and finishes the activity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT * FROM TimeEntry WHERE id=" + weekId));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intervalPickerGivesTheMinutesShownInEitherClockStyle() {
        PrefsHelper.putStringPref(context, "timeinterval", "15");
        PrefsHelper.putStringPref(context, "clockstyle", "1");
        TimeEntryActivity activity = open();
        row(activity, 0).findViewById(30).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup spinner = ShadowDialog.getLatestDialog().findViewById(
                context.getResources().getIdentifier("timePickerLayout", "id", "android"));
        ((NumberPicker) ((ViewGroup) spinner.getChildAt(0)).getChildAt(2)).setValue(2); // "30" of 00 15 30 45
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("09:30", ((EditText) activity.findViewById(30)).getText().toString());

        // The clock style changes after the activity opened, and the next picker is expected to
        // follow it.
        PrefsHelper.putStringPref(context, "clockstyle", "0");
        pickTime(activity.findViewById(40), 17, 30);
        assertEquals("17:30", ((EditText) activity.findViewById(40)).getText().toString());
    }

    @Test
    public void deletingOneDaysSplitShiftKeepsTheOtherDays() {
        TimeEntryActivity activity = open();
        row(activity, 0).findViewById(70).performClick();
        row(activity, 1).findViewById(71).performClick();
        // Day two's split shift is added first and day one's second, so day one's split ends up as
        // row 1.
        row(activity, 1).findViewById(R.id.btnInfo1).performClick();
        row(activity, 0).findViewById(R.id.btnInfo1).performClick();
        assertEquals(2, count("SELECT * FROM tblSplitShift"));

        // Deleting row 1 therefore removes only the first day's split shift, leaving the second
        // day's row in place.
        row(activity, 1).findViewById(R.id.btnmore1).performClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, count("SELECT * FROM tblSplitShift WHERE EntryDate='2026-12-07'"));
        assertEquals(1, count("SELECT * FROM tblSplitShift WHERE EntryDate='2026-12-08'"));
    }

    @Test
    public void dayRowOfTheSecondWeekOpensTheOlderEditorOnThatWeek() {
        ProductRecord second = weeks.getTimeEntry(weekId);
        second.weekStarting = "2026-12-14";
        // Stores a copy of the week with a later start, and weekId now points at that copy.
        weekId = weeks.insertTimeEntry(second, false);
        new TimeEntryRepository(context).refreshTempData("2026-12-14", "2026-12-20", weekId, 0);
        TimeEntryActivity activity = open("2026-12-14", "2026-12-20");
        ListView list = activity.findViewById(R.id.list);
        // Tapping the third row must start StudentDetail with the second week's id and start date.
        list.performItemClick(row(activity, 2), 2, 0);

        Intent editor = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentDetail.class.getName(), editor.getComponent().getClassName());
        assertEquals(weekId, editor.getIntExtra("student_Id", 0));
        assertEquals("2026-12-14", editor.getStringExtra("weekstarting"));
        // Building the editor from that intent shows that it opens with these extras.
        Robolectric.buildActivity(StudentDetail.class, editor).setup();
    }

    @Test
    public void aReportSentFromTheEditorLeavesTheWeekSentAfterAPaidTap() {
        TimeEntryActivity activity = open();
        activity.findViewById(R.id.btnpdfsummary).performClick();
        Intent report = Shadows.shadowOf(activity).getNextStartedActivity();
        // An OK result with no data intent must mark the week sent; the later paid tap must leave
        // sent at 1.
        Shadows.shadowOf(activity).receiveResult(report, android.app.Activity.RESULT_OK, null);
        activity.findViewById(R.id.paid_check_box).performClick();

        ProductRecord week = weeks.getTimeEntry(weekId);
        assertEquals("1 1", week.paid + " " + week.sent);
    }

    @Test
    public void distanceAndToilEnteredBeforeTheTimesStay() {
        TimeEntryActivity activity = open();
        activity.findViewById(R.id.text1).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText("120");
        press(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.text2).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText("2");
        press(AlertDialog.BUTTON_POSITIVE);
        pickTime(row(activity, 0).findViewById(30), 9, 0);
        pickTime(activity.findViewById(40), 17, 0);

        ProductRecord week = weeks.getTimeEntry(weekId);
        assertEquals(120.0, week.distance, 0.001);
        // The travel rate comes from the week as stored in newWeek and must be unchanged by the
        // edits.
        assertEquals(0.5, week.travelRate, 0.001);
        assertEquals(2.0, week.toilTaken, 0.001);
    }
}
