/*
 * Robolectric tests that open each timesheet report activity from an Intent, then read the PDF it
 * writes to the app's cache directory with PDFBox and check the hours printed in it. setUp
 * prepares the tables; week() inserts a weekly row and returns its id, which later Intents carry;
 * pdfText() loads a cache file by name and returns its text. The names are built from week start
 * dates, such as timesheet_detailed_2025-03-03.pdf or timesheet_2025-03-03_2025-03-10.pdf. The
 * send helper presses the email button, follows the chooser and returns the mail app's result, so
 * the tests can then check the result code and the week's sent flag.
 */
package com.zallalio.tplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.zallalio.tplus.Reports.TimesheetSinglePagePDF_TTN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.SettingsRecord;
import app.client.TimeEntryRepository;

@RunWith(RobolectricTestRunner.class)
public class TimesheetReportsTest {

    private Context context;

    @Before
    public void setUp() {
        // Robolectric's application context, through which the repositories, the preferences and
        // the cache directory are all reached.
        context = RuntimeEnvironment.getApplication();
        // as MainActivity's ensureDataStructure prepares the tables
        new TimeEntryRepository(context).checkDataStructure();
        // This TimeEntryRepository is the app.settings class, not the imported app.client one; it
        // and ShiftDatabase prepare their own columns and shift table.
        new app.settings.TimeEntryRepository(context).ensureColumns();
        new app.settings.ShiftDatabase(context).createShiftTable();
    }

    /** A weekly row of client 1 with shifts on its first two days: 7.5 and hours2. */
    private int week(String weekStarting, double hours2) {
        // Day 1 runs 09:00 to 17:00 with a 30-minute break, giving 7.5 hours. Day 2's hours are
        // set from hours2, not from its times, so week(..., 8) gives a week total of 15.5, printed
        // as 15.50.
        ProductRecord r = new ProductRecord();
        r.clientId = 1;
        r.clientName = "Acme";
        r.project = "Depot";
        r.weekStarting = weekStarting;
        r.d1Start = "09:00";
        r.d1Break = "00:30";
        r.d1End = "17:00";
        r.d1Hours = 7.5;
        r.d1HoursNormal = 7.5;
        r.d2Start = "08:00";
        r.d2Break = "00:00";
        r.d2End = "16:00";
        r.d2Hours = hours2;
        r.d2HoursNormal = hours2;
        r.hoursNormal = 7.5 + hours2;
        r.hoursTotal = 7.5 + hours2;
        // The returned row id is what the Intents later pass as student_Id, mIdxWe or idxwe.
        return new TimeEntryRepository(context).insertTimeEntry(r, false);
    }

    private String pdfText(String name) throws Exception {
        // PDFBox on Android must have its resource loader initialised with a context before it
        // loads a document.
        PDFBoxResourceLoader.init(context);
        File file = new File(context.getCacheDir(), name);
        // The file name is the failure message, so a missing report names the file that was
        // expected.
        assertTrue(name, file.exists());
        try (PDDocument doc = PDDocument.load(file)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    private Intent detailed(String from, String to) {
        // clientId and projectId go as the string "0", and "week" joins both dates, e.g.
        // "2025-03-03 to 2025-03-09".
        return new Intent(context, TimesheetPDFDetailed.class)
                .putExtra("clientId", "0").putExtra("projectId", "0")
                .putExtra("week", from + " to " + to).putExtra("reporttype", "week")
                .putExtra("weeknumber", "0").putExtra("weekstartdate", from).putExtra("weekenddate", to);
    }

    @Test
    public void detailedReportHoldsEachDaysHoursAndTheWeeksTotal() throws Exception {
        week("2025-03-03", 8);
        // setup() runs the activity through create, start and resume, so the PDF is written before
        // pdfText reads it.
        Activity a = Robolectric.buildActivity(TimesheetPDFDetailed.class, detailed("2025-03-03", "2025-03-09")).setup().get();
        String text = pdfText("timesheet_detailed_2025-03-03.pdf");
        assertTrue(text, text.contains("7.50"));
        assertTrue(text, text.contains("8.00"));
        // 7.5 on day 1 plus 8 on day 2.
        assertTrue(text, text.contains("15.50"));
        // The email button is shown here, but hidden in the empty-week test below.
        assertEquals(View.VISIBLE, a.findViewById(R.id.report_email).getVisibility());
    }

    @Test
    public void singlePageReportHoldsTheWeeksTotal() throws Exception {
        int id = week("2025-03-03", 8);
        // This activity takes int extras for the row and client ids, where the detailed report
        // takes strings.
        Intent i = new Intent(context, TimesheetPDFSinglePage.class)
                .putExtra("student_Id", id).putExtra("client_Id", 0)
                .putExtra("week", "2025-03-03 to 2025-03-09").putExtra("reporttype", "week");
        Robolectric.buildActivity(TimesheetPDFSinglePage.class, i).setup();
        assertTrue(pdfText("timesheet_2025-03-03.pdf").contains("15.50"));
    }

    @Test
    public void singleClientReportsNameTheClientUnderItsLabel() throws Exception {
        // The stored client label heads the client line in both reports, giving "Customer: Acme
        // Depot" (label, client name, project).
        PrefsHelper.putStringPref(context, "client_label", "Customer");
        SettingsRecord client = new SettingsRecord();
        client.clientName = "Acme";
        client.project = "Depot";
        // The first client inserted gets id 1, which both Intents below refer to.
        assertEquals(1, new ClientDao(context).insertClient(client));
        int id = week("2025-03-03", 8);
        Intent i = new Intent(context, TimesheetPDFSinglePage.class)
                .putExtra("student_Id", id).putExtra("client_Id", 1).putExtra("week", "2025-03-03 to 2025-03-09");
        Robolectric.buildActivity(TimesheetPDFSinglePage.class, i).setup();
        assertTrue(pdfText("timesheet_2025-03-03.pdf").contains("Customer: Acme Depot"));

        Robolectric.buildActivity(TimesheetPDFDetailed.class, detailed("2025-03-03", "2025-03-09").putExtra("clientId", "1")).setup();
        assertTrue(pdfText("timesheet_detailed_2025-03-03.pdf").contains("Customer: Acme Depot"));
    }

    @Test
    public void twoWeekReportHoldsBothWeeksTotals() throws Exception {
        int id1 = week("2025-03-03", 8);
        int id2 = week("2025-03-10", 1.5);
        // The temporary data is refreshed from both week starts and both row ids before the
        // two-week report is built.
        new app.settings.TimeEntryRepository(context).refreshTempData("2025-03-03", "2025-03-10", id1, id2);
        Intent i = new Intent(context, TimesheetSinglePagePDF_TTN.class)
                .putExtra("mIdxWe", id1).putExtra("mIdxWe2", id2)
                .putExtra("clientId", "0").putExtra("clientId2", "0")
                .putExtra("week", "2025-03-03").putExtra("week2", "2025-03-10")
                .putExtra("reporttype", "biweek")
                .putExtra("weekstartdate", "2025-03-03").putExtra("weekenddate", "2025-03-10");
        Robolectric.buildActivity(TimesheetSinglePagePDF_TTN.class, i).setup();
        // The file name joins the two week start dates.
        String text = pdfText("timesheet_2025-03-03_2025-03-10.pdf");
        assertTrue(text, text.contains("15.50"));
        // The second week's total: 7.5 on day 1 plus 1.5 on day 2.
        assertTrue(text, text.contains("9.00"));
    }

    @Test
    public void weekWithoutEntriesShowsNoEntriesAndWritesNoPdf() {
        ProductRecord empty = new ProductRecord();
        empty.weekStarting = "2025-06-02";
        // A row with only a week start and no hours.
        new TimeEntryRepository(context).insertTimeEntry(empty, false);
        Activity a = Robolectric.buildActivity(TimesheetPDFDetailed.class, detailed("2025-06-02", "2025-06-08")).setup().get();
        // An empty week yields the no-entries status, no email button and no PDF file.
        assertEquals(context.getString(R.string.report_no_entries), ((TextView) a.findViewById(R.id.report_status)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.report_email).getVisibility());
        assertFalse(new File(context.getCacheDir(), "timesheet_detailed_2025-06-02.pdf").exists());
    }

    /** The week editor's detailed report of week id, e-mailed. */
    private ShadowActivity send(int id) {
        // A second row id of 0 refreshes the temporary data for a single week.
        new app.settings.TimeEntryRepository(context).refreshTempData("2025-03-03", "2025-03-09", id, 0);
        // sourceactivity and idxwe, the row id as a string, open the report as the week editor
        // does.
        Intent i = detailed("2025-03-03", "2025-03-09").putExtra("sourceactivity", "timeentryactivity").putExtra("idxwe", String.valueOf(id));
        Activity a = Robolectric.buildActivity(TimesheetPDFDetailed.class, i).setup().get();
        a.findViewById(R.id.report_email).performClick();
        ShadowActivity shadow = shadowOf(a);
        // The email button starts a chooser for a result, and the ACTION_SEND Intent is wrapped
        // inside it as EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The attachment goes out as a content URI from the app's provider, not as a file path.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.zallalio.tplus.provider/"));
        // the mail app comes back
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // Any result from the mail app, RESULT_CANCELED included, ends the report activity.
        assertTrue(a.isFinishing());
        return shadow;
    }

    @Test
    public void sendingReturnsOkAndFlagsTheWeekSent() {
        int id = week("2025-03-03", 8);
        // The report still reports RESULT_OK after the mail app returned RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, send(id).getResultCode());
        // Sending sets the row's sent flag to 1.
        assertEquals(1, new TimeEntryRepository(context).getTimeEntry(id).sent);
    }

    @Test
    public void printingWithAutoFlagOffLeavesTheWeekUnsent() {
        PrefsHelper.putBooleanPref(context, "auto_flag_as_sent", false);
        int id = week("2025-03-03", 8);
        new app.settings.TimeEntryRepository(context).refreshTempData("2025-03-03", "2025-03-09", id, 0);
        Intent i = detailed("2025-03-03", "2025-03-09").putExtra("sourceactivity", "timeentryactivity").putExtra("idxwe", String.valueOf(id));
        Activity a = Robolectric.buildActivity(TimesheetPDFDetailed.class, i).setup().get();
        a.findViewById(R.id.report_print).performClick();
        // Printing with auto_flag_as_sent turned off sets no RESULT_OK, and the row keeps sent at
        // 0.
        assertNotEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(0, new TimeEntryRepository(context).getTimeEntry(id).sent);
    }
}
