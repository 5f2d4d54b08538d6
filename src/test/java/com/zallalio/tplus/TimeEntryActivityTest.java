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
                {"breaktime", "00:30"}, {"symbol", "$"}, {"314.02-WhatsNew", "1"}};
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
}
