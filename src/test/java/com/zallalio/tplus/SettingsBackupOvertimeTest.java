/*
 * Covers pages 4 to 6 of the settings screen: backup and restore, weekly hours and overtime, and
 * the close button. SettingsPagesTest.open(n) builds SettingsActivity on zero-based page n, so
 * open(3) is page 4. Weeks are inserted straight through TimeEntryRepository after
 * checkDataStructure has prepared the tables. Results are read back from the repository and from
 * PrefsHelper preferences.
 */
package com.zallalio.tplus;

import static com.zallalio.tplus.SettingsPagesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.ReportUtils;
import app.client.TimeEntryRepository;

/** Settings screen, pages 4 to 6. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupOvertimeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sets only the start date and total hours, and returns the new row id.
     */
    private int addWeek(String week, double hours) {
        TimeEntryRepository repo = new TimeEntryRepository(ctx);
        repo.checkDataStructure();
        ProductRecord record = new ProductRecord();
        record.weekStarting = week;
        record.hoursTotal = hours;
        return repo.insertTimeEntry(record, false);
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer threads are named "Timer-" plus a number by default, so a newly started
        // timer can be found by set difference.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void restoreBringsBackTheDatabaseAsItWasAtTheBackup() throws Exception {
        // Makes the public folders, so the backup can be written under Documents/tpdf.
        new ReportUtils(ctx).createPublicDirectories();
        int before = addWeek("2024-03-04", 10);
        Activity a = open(3).get();
        a.findViewById(R.id.btn_backup).performClick();
        File[] backups = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "tpdf").listFiles();
        // Exactly one backup exists, taken before the second week is added, so that week must not
        // survive the restore.
        assertEquals(1, backups.length);
        int after = addWeek("2024-03-11", 20);

        Set<Thread> timersBefore = timerThreads();
        a.findViewById(R.id.btn_restore).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Returns the backup file as the picker's result, the way the system document picker hands
        // back a Uri.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backups[0])));
        // The restore ends the process after 7 s (killProcess, then System.exit); stop that timer.
        Set<Thread> restartTimer = timerThreads();
        restartTimer.removeAll(timersBefore);
        assertEquals(1, restartTimer.size());
        // Stops the one new timer thread before it fires, so the test process keeps running.
        restartTimer.iterator().next().stop();

        TimeEntryRepository repo = new TimeEntryRepository(ctx);
        assertEquals("2024-03-04", repo.getWeekStarting(before));
        // The week added after the backup is gone, and getWeekStarting gives "" for its id.
        assertEquals("", repo.getWeekStarting(after));
    }

    @Test
    public void restoreIsRefusedDuringTheTrial() {
        PrefsHelper.putStringPref(ctx, "trial", "YES");
        Activity a = open(3).get();
        // Drains any intents-for-result started while the page opened, so the null check below
        // sees only the restore click.
        while (shadowOf(a).getNextStartedActivityForResult() != null) { }
        a.findViewById(R.id.btn_restore).performClick();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void weeklyHoursSavedOnPage5ChangeTheWeeksOvertimeSplit() {
        Activity a = open(4).get();
        int week = addWeek("2024-03-04", 45);
        TimeEntryRepository repo = new TimeEntryRepository(ctx);
        // Index 1 is overtime. 45 hours gives 5.0 here, and after 38 is saved, index 0 reads 38.0
        // and overtime is 45 − 38 = 7.0.
        assertEquals("5.0", repo.getHoursSummary(week, 2).get(1));

        EditText weeklyHours = a.findViewById(R.id.weeklyHoursInput2);
        weeklyHours.setText("38");
        // Losing focus is what saves the typed weekly hours.
        weeklyHours.getOnFocusChangeListener().onFocusChange(weeklyHours, false);
        assertEquals("38.0", repo.getHoursSummary(week, 2).get(0));
        assertEquals("7.0", repo.getHoursSummary(week, 2).get(1));
    }

    @Test
    public void aCustomOvertimeLabelSurvivesOpeningTheOvertimePage() {
        PrefsHelper.putStringPref(ctx, "overtime_label", "Extra");
        ActivityController<SettingsActivity> c = open(0);
        // The method is changed after the settings open but before page 5 is shown, so setting up
        // that page must keep the custom label in both the preference and the field.
        PrefsHelper.putStringPref(ctx, "overtimemethod", "3");
        ((ViewPager) c.get().findViewById(R.id.settingsPager)).setCurrentItem(4, false);
        // Runs the work of the page switch before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Extra", PrefsHelper.getStringPref(ctx, "overtime_label"));
        assertEquals("Extra", ((EditText) c.get().findViewById(R.id.overtimeLabelInput)).getText().toString());
    }

    @Test
    public void leavingTheOvertimeTabSavesItsMultipliers() {
        ActivityController<SettingsActivity> c = open(4);
        ((EditText) c.get().findViewById(R.id.multMonInput)).setText("2.0");
        ((ViewPager) c.get().findViewById(R.id.settingsPager)).setCurrentItem(5, false);
        // Leaving page 5 saves its multipliers: Monday takes the typed 2.0, while untouched
        // Tuesday is stored as 1.5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.0", PrefsHelper.getStringPref(ctx, "OTMult_Mon"));
        assertEquals("1.5", PrefsHelper.getStringPref(ctx, "OTMult_Tue"));
    }

    @Test
    public void closeOnPage6FinishesTheSettingsScreen() {
        Activity a = open(5).get();
        // The close button on page 6 finishes the whole settings activity.
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }
}
