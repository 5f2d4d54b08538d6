/*
 * Drives MainActivity under Robolectric through its main flows: first-run trial setup, adding and
 * copying weeks, the paid and unpaid filters, ticking two weeks for a report, the kept-filter
 * status line and the CSV email. Helpers seed the database through ClientDao and
 * TimeEntryRepository before start() builds the activity. Results are read back from the intents
 * the application recorded as started, Robolectric's latest dialog, the list adapter and stored
 * preferences. started() empties the record of started intents, so tests call it once after
 * startup to discard what the launch itself started.
 */
package com.zallalio.tplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.tplus.InApp.InAppPurchaseV5;
import com.zallalio.tplus.Reports.TimesheetSinglePagePDF_TTN;
import com.zallalio.tplus.Welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.SettingsRecord;
import app.client.TimeEntryRepository;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Idling after setup lets work posted during create and resume finish before a test inspects
     * intents or the list.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Every activity started since the last call, oldest first. */
    private static List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Each intent is put at the front while getNextStartedActivity hands them back newest
            // first, so the list ends oldest first. The loop also leaves the record empty.
            all.add(0, i);
        }
        return all;
    }

    /**
     * Returns the first intent whose explicit component names class c, or null. Implicit intents
     * have no component and are passed over. Because started() drains the record, a second lookup
     * only sees intents started since this one.
     */
    private static Intent startedOf(Class<?> c) {
        for (Intent i : started()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        }
        return null;
    }

    /**
     * The client is active and default, with project Depot and rate 20, so a week made by the plus
     * button gets this client name, as the plus test checks.
     */
    private static void addClient(String name) {
        SettingsRecord client = new SettingsRecord();
        client.clientName = name;
        client.project = "Depot";
        client.hourlyRate = 20;
        client.active = 1;
        client.defaultClient = 1;
        new ClientDao(RuntimeEnvironment.getApplication()).insertClient(client);
    }

    /**
     * All hours go on the first day and count as normal time. paid is 1 for a paid week and 0 for
     * an unpaid one, as the filter test uses them. The new row id from insertTimeEntry is returned
     * for later matching.
     */
    private static int addWeek(String weekStarting, int paid, double hours) {
        ProductRecord week = new ProductRecord();
        week.weekStarting = weekStarting;
        week.clientName = "Acme";
        week.project = "Depot";
        week.paid = paid;
        week.d1Hours = hours;
        week.hoursNormal = hours;
        week.hoursTotal = hours;
        week.hourlyRate = 20;
        return new TimeEntryRepository(RuntimeEnvironment.getApplication()).insertTimeEntry(week, false);
    }

    /** The week rows the list shows (section headers carry id 0). */
    private static List<MainActivity.ListRow> weeksShown(MainActivity a) {
        ListView list = a.findViewById(R.id.main_list);
        List<MainActivity.ListRow> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MainActivity.ListRow r = (MainActivity.ListRow) list.getAdapter().getItem(i);
            // Only rows with a positive id are weeks. Headers are dropped and the adapter's order
            // is kept, so index 0 is the first week shown.
            if (r.getIdxWe() > 0) rows.add(r);
        }
        return rows;
    }

    /** Picks the date in the latest date picker and presses its positive button. */
    private static void pickDate(int year, int month, int day) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails here if the latest dialog is not a date picker, for example when a click opened
        // another screen instead.
        assertTrue(d instanceof DatePickerDialog);
        ((DatePickerDialog) d).updateDate(year, month, day);
        ((DatePickerDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work queued by the picker's positive button run before the test checks for started
        // intents.
        ShadowLooper.idleMainLooper();
    }

    /** Draws the panel as its parent does in a frame at the given time. */
    private static void drawPanel(View panel, long time) throws Exception {
        // drawChild is protected in ViewGroup, so it is reached by reflection and called on the
        // panel's parent as a frame would. The drawing time in milliseconds is passed on to the
        // child, which steps any animation attached to it.
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        // The 10 by 10 canvas only has to exist, since no pixels are read.
        drawChild.invoke(panel.getParent(), new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)), panel, time);
    }

    private static void clickNew(MainActivity a) {
        // The new-week button lives in the action bar's custom view, not in the activity's content
        // layout.
        a.getActionBar().getCustomView().findViewById(R.id.id_button_new_video).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void freshStartSetsTheSixteenDayTrialAndShowsTheWelcomeScreenOnce() {
        MainActivity a = start().get();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 16);
        // Expects today plus 16 days in yyyy-MM-dd. For example, a run on the 1st of a 30-day
        // month expects the 17th.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), PrefsHelper.getStringPref(a, "subdate"));
        assertEquals("YES", PrefsHelper.getStringPref(a, "trial"));
        Intent welcome = startedOf(WelcomeActivity.class);
        assertNotNull(welcome);
        assertEquals(1, welcome.getIntExtra("firsttimerun", 0));

        // The second start in the same test sees the preferences stored by the first, so the
        // welcome screen is not started again. The backup named with today's date in US-locale
        // form must exist and be non-empty.
        MainActivity again = start().get();
        assertNull(startedOf(WelcomeActivity.class));
        assertEquals("done", PrefsHelper.getStringPref(again, "b136"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "timesheet_backup_" + today + ".sql").length() > 0);
    }

    @Test
    public void plusInsertsAWeekThatTheListShowsAndAfterTheDateOpensTheSubscriptionScreen() {
        addClient("Acme");
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // Discards intents from startup, so the lookup below sees only what the new-week click
        // started.
        started();

        clickNew(a);
        // Calendar months are zero-based (DECEMBER is 11), and the app must turn this into
        // "2026-12-07".
        pickDate(2026, Calendar.DECEMBER, 7);
        Intent open = startedOf(TimeEntryActivity.class);
        assertNotNull(open);
        assertEquals("2026-12-07", open.getStringExtra("weekstartdate"));
        // Pausing and resuming makes the list show the week that was inserted while the time entry
        // screen was open.
        c.pause().resume();
        List<MainActivity.ListRow> rows = weeksShown(a);
        assertEquals(1, rows.size());
        assertEquals("2026-12-07", rows.get(0).getWeekStartDate());
        assertEquals("Acme", rows.get(0).getClientName());

        // With the stored date in the past, the next plus click starts InAppPurchaseV5 instead of
        // a date picker. The identity check on the latest dialog shows that no new dialog
        // appeared, and the week count stays at 1.
        PrefsHelper.putStringPref(a, "subdate", "2020-01-01");
        Dialog before = ShadowDialog.getLatestDialog();
        clickNew(a);
        assertNotNull(startedOf(InAppPurchaseV5.class));
        assertTrue(ShadowDialog.getLatestDialog() == before);
        c.pause().resume();
        assertEquals(1, weeksShown(a).size());
    }

    @Test
    public void longPressCopiesAWeekWithTheSameHours() {
        addClient("Acme");
        addWeek("2026-11-30", 0, 7.5);
        MainActivity a = start().get();
        ListView list = a.findViewById(R.id.main_list);
        // The listener is called directly, with a null view, for position and id 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowLooper.idleMainLooper();
        pickDate(2026, Calendar.DECEMBER, 14);
        assertNotNull(startedOf(TimeEntryActivity.class));

        // onResume is called directly to refresh the list. The list runs newest first, so the copy
        // dated 2026-12-14 sits at index 0 and the original at index 1 with the same total.
        a.onResume();
        List<MainActivity.ListRow> rows = weeksShown(a);
        assertEquals(2, rows.size());
        assertEquals("2026-12-14", rows.get(0).getWeekStartDate());
        assertEquals(rows.get(1).getTotalHours(), rows.get(0).getTotalHours());
        ProductRecord copy = new TimeEntryRepository(a).getTimeEntry(rows.get(0).getIdxWe());
        assertEquals(7.5, copy.hoursTotal, 0.001);
        assertEquals(7.5, copy.d1Hours, 0.001);
    }

    @Test
    public void paidAndUnpaidFiltersShowOnlyThoseWeeks() throws Exception {
        addClient("Acme");
        int paid = addWeek("2026-11-30", 1, 8);
        int unpaid = addWeek("2026-12-07", 0, 8);
        MainActivity a = start().get();
        assertEquals(2, weeksShown(a).size());

        View panel = a.findViewById(R.id.content);
        // The filter panel starts INVISIBLE, a click on the top panel shows it, and choosing the
        // paid group takes it out of layout with GONE.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        a.findViewById(R.id.topPanel).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.findViewById(R.id.id_button_group_paid).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // frames of the strip as the closing slide plays and after: then nothing draws the panel
        for (long frame : new long[]{0, 1000, 1016}) drawPanel(panel, frame);
        // A null animation means the closing slide was detached once those frames had run.
        assertNull(panel.getAnimation());
        List<MainActivity.ListRow> rows = weeksShown(a);
        assertEquals(1, rows.size());
        assertEquals(paid, rows.get(0).getIdxWe());

        // Reopening the panel and choosing unpaid replaces the paid filter rather than adding to
        // it, so only the unpaid week remains.
        a.findViewById(R.id.topPanel).performClick();
        a.findViewById(R.id.id_button_group_unpaid).performClick();
        rows = weeksShown(a);
        assertEquals(1, rows.size());
        assertEquals(unpaid, rows.get(0).getIdxWe());
    }

    @Test
    public void twoTickedWeeksOpenTheTwoWeekReportOnThoseWeeks() {
        addClient("Acme");
        int older = addWeek("2026-11-23", 0, 8);
        int middle = addWeek("2026-11-30", 0, 8);
        int newer = addWeek("2026-12-07", 0, 8);
        MainActivity a = start().get();
        shadowOf(a).clickMenuItem(R.id.action_filter);
        ListView list = a.findViewById(R.id.main_list);
        // Holds the adapter positions of the older, middle and newer weeks, found by matching each
        // row's id.
        int[] position = new int[3];
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int id = ((MainActivity.ListRow) list.getAdapter().getItem(i)).getIdxWe();
            if (id == older) position[0] = i;
            if (id == middle) position[1] = i;
            if (id == newer) position[2] = i;
        }
        // The row made for the middle week is reused for the newer one, as when the list scrolls.
        View row = list.getAdapter().getView(position[2], list.getAdapter().getView(position[1], null, list), list);
        // The tick on the recycled row must count for the newer week, not for the middle week the
        // row was first built for. The report intent later checks this through mIdxWe2.
        row.findViewById(R.id.id_checkbox_row).performClick();
        list.getAdapter().getView(position[0], null, list).findViewById(R.id.id_checkbox_row).performClick();

        // The second tick starts the two-week report with older in mIdxWe and newer in mIdxWe2. A
        // missing extra would read as 0.
        Intent report = startedOf(TimesheetSinglePagePDF_TTN.class);
        assertEquals(older, report.getIntExtra("mIdxWe", 0));
        assertEquals(newer, report.getIntExtra("mIdxWe2", 0));
    }

    @Test
    public void aFilterKeptFromTheLastRunIsNamedOnTheStatusLine() {
        // The first start sets up the app's preferences. The paid filter is then stored as "1", so
        // the second start begins filtered and names it on the status line, trailing space
        // included.
        start();
        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "paidfilter", "1");
        MainActivity a = start().get();
        assertEquals("Showing entries paid ", ((TextView) a.findViewById(R.id.id_app_status)).getText().toString());
    }

    @Test
    public void csvEmailCarriesTheWeeksRows() {
        addClient("Acme");
        addWeek("2026-11-30", 1, 8);
        addWeek("2026-12-07", 0, 6);
        MainActivity a = start().get();
        // Drains startup intents, so the chooser is at index 0 of the next call.
        started();
        shadowOf(a).clickMenuItem(R.id.action_save_csv);
        List<Intent> s = started();
        assertEquals(Intent.ACTION_CHOOSER, s.get(0).getAction());
        // The CSV travels as EXTRA_TEXT of the send intent wrapped inside the chooser.
        String csv = s.get(0).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // Lines end in CRLF: a header, then the weeks newest first, with hours to two decimals and
        // paid as Y or N. For example, the unpaid 6-hour week gives
        // "2026-12-07;6.00;0.00;6.00;Acme;Depot;N;".
        String[] lines = csv.split("\r\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].startsWith("Week Beginning;"));
        assertTrue(lines[1].startsWith("2026-12-07;6.00;0.00;6.00;Acme;Depot;N;"));
        assertTrue(lines[2].startsWith("2026-11-30;8.00;0.00;8.00;Acme;Depot;Y;"));
    }
}
