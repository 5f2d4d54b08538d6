/*
 * Builds a timesheet PDF when the screen opens. First, the subclass's addBody fills a list of
 * plain and bold text lines and sets clientId and weekIds. Then writePdf adds the signature lines
 * and lays out the heading, logo, period, body lines, signature image and disclaimer on A4 pages.
 * It protects the file with a password when one is set and saves it in the cache folder. If there
 * are no entries or the write fails, the status says so and both buttons are hidden. E-mail and
 * print both lead to sent(), which flags the covered weekly rows.
 */
package com.zallalio.tplus.Reports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.zallalio.tplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.ReportUtils;
import app.client.SettingsRecord;
import app.client.TimeEntryRepository;
import app.support.DiagnosticsPrintAdapter;

/**
 * What the three timesheet reports share: the heading, labels, logo, money, summaries and
 * signature section from the settings pages, the PDF file, and the e-mail and print actions. A
 * report adds its own lines in addBody and returns false when its weeks have no entries; no PDF
 * is written then.
 */
public abstract class TimesheetReportActivity extends Activity {

    /**
     * This request code marks the e-mail chooser, so onActivityResult can recognise its return.
     */
    static final int REQUEST_SEND = 1;

    /**
     * Sizes are in PDF points, 72 to the inch: a half-inch margin, with body lines set 10 points
     * apart in 8-point Courier.
     */
    private static final float MARGIN = 36f;
    private static final float FONT_SIZE = 8f;
    private static final float LEADING = 10f;

    /** Set by addBody: the client whose e-mail, manager and signature the report uses. */
    protected int clientId;
    /** Set by addBody: the weekly TimeEntry rows the report covers, flagged sent once it is sent. */
    protected final List<Integer> weekIds = new ArrayList<>();

    /**
     * This is 0 when the timetotalformat setting is "0" and 1 otherwise; it is passed on to
     * ReportUtils.formatHours.
     */
    protected int showHours;
    protected boolean twelveHour;

    /**
     * These are parallel lists: entry i of boldLines says whether line i is drawn in bold Courier.
     * text and bold always add to both.
     */
    private final List<String> lines = new ArrayList<>();
    private final List<Boolean> boldLines = new ArrayList<>();
    private File pdfFile;
    /**
     * This message is shown as the status when addBody found entries but writePdf failed.
     */
    private String pdfError = "";

    /** Adds the report's lines; false when there is nothing to report. */
    protected abstract boolean addBody();

    /** The PDF's file name, without folder. */
    protected abstract String fileName();

    /** The period shown under the heading and in the e-mail subject. */
    protected abstract String period();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesheet_report);
        TextView statusView = (TextView) findViewById(R.id.report_status);
        Button emailButton = (Button) findViewById(R.id.report_email);
        Button printButton = (Button) findViewById(R.id.report_print);

        // Both settings are read before addBody, because hours() and addWeek format with them.
        showHours = PrefsHelper.getStringPref(this, "timetotalformat").equals("0") ? 0 : 1;
        twelveHour = PrefsHelper.getStringPref(this, "pdftimeformat").equals("12");

        // addBody has to run first: writePdf appends the signature lines after the body and reads
        // the clientId that addBody set.
        boolean found = addBody();
        if (found) {
            pdfFile = writePdf();
        }
        // pdfFile is null both when nothing was found and when the write failed; found decides
        // which message is shown.
        if (pdfFile == null) {
            statusView.setText(found ? pdfError : getString(R.string.report_no_entries));
            emailButton.setVisibility(View.GONE);
            printButton.setVisibility(View.GONE);
            return;
        }
        statusView.setText(getString(R.string.report_ready, pdfFile.getName()));
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email();
            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print();
            }
        });
    }

    protected void text(String line) {
        lines.add(line);
        boldLines.add(false);
    }

    protected void bold(String line) {
        lines.add(line);
        boldLines.add(true);
    }

    /** Hours as the settings show them; blank for none. */
    protected String hours(double value) {
        // Zero or negative hours give a blank cell rather than a formatted zero.
        return value > 0 ? ReportUtils.formatHours(value, false, showHours, this).trim() : "";
    }

    protected static double number(String s) {
        return ReportUtils.parseDecimal(ReportUtils.nullToEmpty(s));
    }

    /** A label the settings pages store, or the default when it is empty. */
    protected String label(String key, int defaultRes) {
        String value = PrefsHelper.getStringPref(this, key);
        // An empty stored value falls back to the string resource, so a cleared label shows the
        // default.
        return value.isEmpty() ? getString(defaultRes) : value;
    }

    /** Fixed-width columns: each value is cut or padded to its width. */
    protected static String columns(int[] widths, String... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Newlines become spaces, so each value stays on its one PDF line.
            String v = values[i] == null ? "" : values[i].replace('\n', ' ');
            if (i < widths.length) {
                // A value as long as its width or longer is cut to width-1 characters, e.g. width
                // 5 turns "Monday" into "Mond". Values past the end of the widths array are
                // appended unpadded.
                if (v.length() >= widths[i]) v = v.substring(0, widths[i] - 1);
                sb.append(ReportUtils.padRight(v, widths[i] - 1));
            } else {
                sb.append(v);
            }
        }
        // Trailing spaces left by padding the last columns are trimmed off.
        return sb.toString().replaceAll("\\s+$", "");
    }

    /** A work type as a short label: 1 sick, 2 annual, 3 other leave, 4 public holiday. */
    protected String workType(String type) {
        String[] names = getResources().getStringArray(R.array.report_worktypes);
        // Type 0, and any type at or past the end of the array, gives a blank label.
        int t = (int) number(type);
        return t > 0 && t < names.length ? names[t] : "";
    }

    /** A ReportUtils HTML fragment as plain lines. */
    protected void html(String html) {
        if (html == null) return;
        // br tags become line breaks and all other tags are dropped. Non-breaking spaces become
        // spaces, and the circled x becomes a plain x.
        String plain = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("\u24e7", "x");
        for (String line : plain.split("\n")) {
            // Blank lines are dropped, and each line kept is trimmed.
            if (!line.trim().isEmpty()) text(line.trim());
        }
    }

    /**
     * The week's totals, pay at the client's rates with tax as set, the overtime and leave
     * summaries for one weekly row (idxWe) between the dates.
     */
    protected void addWeekSummary(int idxWe, int client, String start, String end, double normal, double overtime, double total) {
        bold(String.format("%s: %s   %s: %s   %s: %s",
                label("normalhours_label", R.string.report_normal), ReportUtils.formatHours(normal, false, showHours, this).trim(),
                label("overtime_label", R.string.report_overtime), ReportUtils.formatHours(overtime, false, showHours, this).trim(),
                label("totalhours_label", R.string.report_total), ReportUtils.formatHours(total, false, showHours, this).trim()));
        // The pay is worked out from the client's rates over the dates; an amount of zero or less
        // leaves out the tax breakdown.
        double amount = new app.settings.TimeEntryRepository(this).calcAmount(String.valueOf(client), "0", "report", start, end);
        if (amount > 0) {
            html(new ReportUtils(this).buildTaxBreakdown(this, label("labourtitle", R.string.report_amount),
                    PrefsHelper.getStringPref(this, "symbol"), amount));
        }
        html(new app.settings.TimeEntryRepository(this).getOvertimeSummary(String.valueOf(client), start, end));
        // An idxWe of zero or less skips the overtime-method and leave parts, which need a weekly
        // row.
        if (idxWe > 0) {
            ProductRecord week = new TimeEntryRepository(this).getTimeEntry(idxWe);
            // Only overtime methods 3 and 4 add the overtime explanation from ReportUtils.
            if (week.overtimeMethod == 3 || week.overtimeMethod == 4) {
                html(new ReportUtils(this).buildOvertimeHtml(this));
            }
            ArrayList<String> leave = new app.settings.TimeEntryRepository(this).getLeaveTotals(idxWe);
            // The first four leave totals are passed in order; the last argument is true only when
            // an allocation start date is set.
            html(new ReportUtils(this).buildLeaveSummaryHtml(this, leave.get(0), leave.get(1), leave.get(2), leave.get(3),
                    !PrefsHelper.getStringPref(this, "allocationstartdate").isEmpty()));
        }
    }

    /** The client a report's lines belong to, under the label that settings page 1 keeps. */
    protected void clientHeading(String client, String project) {
        bold(label("client_label", R.string.report_client) + ": " + client + " " + project);
    }

    /** A date as the reports show it, e.g. "3 Mar 2025". */
    protected String date(String yyyyMMdd) {
        String shown = ReportUtils.formatDate(yyyyMMdd, "d MMM yyyy", this);
        // An empty result from formatDate falls back to showing the raw string.
        return shown.isEmpty() ? yyyyMMdd : shown;
    }

    protected static String safeName(String s) {
        // Any character other than an ASCII letter, digit, underscore or hyphen becomes an
        // underscore, e.g. "Site A/Q1" becomes "Site_A_Q1".
        return s.replaceAll("[^0-9A-Za-z_-]", "_");
    }

    /** True when a row has a start time or hours in the given cells. */
    protected static boolean hasEntries(String[][] rows, int startCell, int hoursCell) {
        for (String[] row : rows) {
            String hours = ReportUtils.nullToEmpty(row[hoursCell]).trim();
            // Hours made only of zeros and dots, such as "0" or "0.00", count as none, while a
            // start time on its own counts as an entry.
            if (!ReportUtils.nullToEmpty(row[startCell]).trim().isEmpty() || !hours.isEmpty() && !hours.matches("[0.]+")) {
                return true;
            }
        }
        return false;
    }

    /**
     * One weekly row's shifts from the per-shift table on seven day rows, then its totals; false
     * when the week has no entries.
     */
    protected boolean addWeek(int idxWe, int client, String weekStart) {
        // The end date is six days after weekStart, so the report covers seven days.
        String end = new ReportUtils(this).addDays(weekStart, 6);
        String[][] days = new app.settings.TimeEntryRepository(this).getTimeSheetReport(idxWe, "report", weekStart, end, twelveHour);
        // Cells 2 and 7 are checked, which hold the start time and total hours under the heading
        // below.
        if (days == null || !hasEntries(days, 2, 7)) return false;
        // These are widths for the first nine values; the comments, the tenth value, run on
        // unpadded.
        int[] w = {5, 8, 9, 9, 8, 9, 9, 9, 14};
        text("");
        bold(date(weekStart) + " - " + date(end));
        if (client > 0) {
            SettingsRecord named = new ClientDao(this).getClient(client);
            clientHeading(ReportUtils.nullToEmpty(named.clientName), ReportUtils.nullToEmpty(named.project));
        }
        bold(columns(w, "", "", label("start_label", R.string.report_start), label("finish_label", R.string.report_finish),
                label("breaks_label", R.string.report_break), label("normalhours_label", R.string.report_normal),
                label("overtime_label", R.string.report_overtime), label("totalhours_label", R.string.report_total),
                getString(R.string.report_type), getString(R.string.report_comments)));
        for (String[] d : days) {
            text(columns(w, d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7], workType(d[16]),
                    (ReportUtils.nullToEmpty(d[8]) + " " + ReportUtils.nullToEmpty(d[9])).trim()));
        }
        // The week's totals, allowance and TOIL taken are read from cells 11 to 15 of the last day
        // row.
        String[] totals = days[6];
        addWeekSummary(idxWe, client, weekStart, end, number(totals[11]), number(totals[12]), number(totals[13]));
        if (number(totals[14]) > 0) {
            text(label("allowancelabel", R.string.report_allowance) + ": " + PrefsHelper.getStringPref(this, "symbol")
                    + String.format("%.2f", number(totals[14])));
        }
        if (number(totals[15]) > 0) {
            text(label("toiltakenlabel", R.string.report_toil_taken) + ": " + hours(number(totals[15])));
        }
        // Only weeks that produced lines are recorded, so sent() flags just those weeks.
        weekIds.add(idxWe);
        return true;
    }

    private File writePdf() {
        // The library's resources are loaded before any PDF object is made.
        PDFBoxResourceLoader.init(getApplicationContext());
        // The signature lines join the body list, so they follow the report lines and can run onto
        // a new page.
        boolean signatures = !PrefsHelper.getBooleanPref(this, "hidesignaturesection", false);
        if (signatures) {
            SettingsRecord client = new ClientDao(this).getClient(clientId);
            text("");
            text(label("nametitle", R.string.report_name) + " " + PrefsHelper.getStringPref(this, "yourname"));
            text(label("sigtitle", R.string.report_signature) + " ______________________");
            text(label("managernametitle", R.string.report_manager) + " " + ReportUtils.nullToEmpty(client.managerName));
            text(label("managersigtitle", R.string.report_manager_signature));
        }
        // The file sits in the cache folder under the subclass's name, and save replaces any
        // earlier file of that name.
        File file = new File(getCacheDir(), fileName());
        PDDocument doc = new PDDocument();
        try {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDPageContentStream content = new PDPageContentStream(doc, page);
            float top = page.getMediaBox().getHeight() - MARGIN;

            File logo = new File(new ReportUtils(this).getAppDir(this), "logo.jpg");
            if (logo.exists()) {
                // The logo fills a 120x60 box at the top right, scaled to fit.
                drawImage(doc, content, logo, page.getMediaBox().getWidth() - MARGIN - 120, top - 60, 120, 60);
            }
            // write returns the y it was given, so each caller subtracts its own gap to move down
            // the page.
            float y = write(content, PDType1Font.HELVETICA_BOLD, 14, top - 12, label("heading", R.string.report_heading)) - 18;
            for (String key : new String[]{"subheading", "line1", "line2", "line3", "yourname", "youremail", "yourphone"}) {
                String value = PrefsHelper.getStringPref(this, key);
                if (!value.isEmpty()) y = write(content, PDType1Font.HELVETICA, 9, y, value) - 11;
            }
            // Math.min keeps the period below the logo box at top-66, even when few header lines
            // were written.
            y = write(content, PDType1Font.HELVETICA_BOLD, 10, Math.min(y, top - 66), period()) - 16;
            String ref = PrefsHelper.getStringPref(this, "refvalue");
            if (!ref.isEmpty()) {
                y = write(content, PDType1Font.HELVETICA, 9, y, PrefsHelper.getStringPref(this, "reflabel") + " " + ref) - 14;
            }
            for (int i = 0; i < lines.size(); i++) {
                // A new A4 page starts when less than the margin plus one line is left; later
                // pages repeat no heading.
                if (y < MARGIN + LEADING) {
                    content = newPage(doc, content);
                    y = top;
                }
                y = write(content, boldLines.get(i) ? PDType1Font.COURIER_BOLD : PDType1Font.COURIER, FONT_SIZE, y, lines.get(i)) - LEADING;
            }
            File signature = new File(getFilesDir(), "signature_" + clientId + ".png");
            if (signatures && signature.exists()) {
                // The 50-point-high signature image needs 60 points of room; otherwise it goes on
                // a new page.
                if (y < MARGIN + 60) {
                    content = newPage(doc, content);
                    y = top;
                }
                drawImage(doc, content, signature, MARGIN, y - 50, 150, 50);
                y -= 60;
            }
            String disclaimer = PrefsHelper.getStringPref(this, "disclaimer");
            if (!disclaimer.isEmpty()) {
                // The disclaimer is never drawn below the bottom margin; if y is lower, it is
                // drawn at the margin.
                write(content, PDType1Font.HELVETICA_OBLIQUE, 7, Math.max(y, MARGIN), disclaimer);
            }
            // The content stream is closed before the document is protected and saved.
            content.close();

            String password = PrefsHelper.getStringPref(this, "pdfpassword");
            // A password shorter than 5 characters leaves the PDF unprotected. Otherwise the same
            // password serves as user and owner password, with 128-bit keys and the default
            // permissions.
            if (password.length() >= 5) {
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(file);
            return file;
        } catch (Exception e) {
            Log.d("PDF", "report failed: " + e);
            pdfError = String.valueOf(e);
            return null;
        } finally {
            // The document is closed after success and after failure alike; a failed close is only
            // logged.
            try {
                doc.close();
            } catch (Exception e) {
                Log.d("PDF", "close failed: " + e);
            }
        }
    }

    private static PDPageContentStream newPage(PDDocument doc, PDPageContentStream content) throws java.io.IOException {
        // The previous page's stream is closed before the next page is added.
        content.close();
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        return new PDPageContentStream(doc, page);
    }

    /** Writes one line, leaving out what the font cannot show; returns y. */
    private static float write(PDPageContentStream content, PDFont font, float size, float y, String text) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        // Each character is tested on its own, and any character the font cannot encode is written
        // as a space, so the rest of the line still prints.
        for (char ch : text.toCharArray()) {
            try {
                font.encode(String.valueOf(ch));
                sb.append(ch);
            } catch (Exception e) {
                sb.append(' ');
            }
        }
        content.beginText();
        content.setFont(font, size);
        content.newLineAtOffset(MARGIN, y);
        content.showText(sb.toString());
        content.endText();
        return y;
    }

    /** Draws a JPEG or PNG scaled into the box, keeping its shape. */
    private static void drawImage(PDDocument doc, PDPageContentStream content, File file, float x, float y, float w, float h) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // An image that cannot be decoded, or has zero size, is left out without an error.
            if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return;
            PDImageXObject image = LosslessFactory.createFromImage(doc, bitmap);
            // The image is fitted inside the box: a 600x200 logo in a 120x60 box scales by 0.2 to
            // 120x40, drawn from the box's lower-left corner.
            float scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
            content.drawImage(image, x, y, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        } catch (Exception e) {
            Log.d("PDF", "image left out: " + file + " " + e);
        }
    }

    private void email() {
        SettingsRecord client = new ClientDao(this).getClient(clientId);
        // The authority string has to match the app's declared FileProvider, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, "com.zallalio.tplus.provider", pdfFile);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        String email = ReportUtils.nullToEmpty(client.emailAddress);
        // The recipient is filled in only when the client has an e-mail address.
        if (!email.isEmpty()) send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        send.putExtra(Intent.EXTRA_SUBJECT, label("heading", R.string.report_heading) + " " + period());
        send.putExtra(Intent.EXTRA_TEXT, PrefsHelper.getStringPref(this, "yourname"));
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // This lets the chosen mail app read the attached PDF.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(send, getString(R.string.report_email)), REQUEST_SEND);
    }

    private void print() {
        PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        printManager.print(pdfFile.getName(), new DiagnosticsPrintAdapter(this, pdfFile.getName(), pdfFile.getPath()), null);
        // Printing counts as sent as soon as the print dialog opens, whatever the user then does.
        sent();
    }

    /**
     * A sent report flags its weeks as sent and returns RESULT_OK, unless the settings turned
     * that off.
     */
    private void sent() {
        // auto_flag_as_sent defaults to true. When it is turned off, nothing is flagged and no
        // result is set.
        if (!PrefsHelper.getBooleanPref(this, "auto_flag_as_sent", true)) return;
        TimeEntryRepository repo = new TimeEntryRepository(this);
        for (int id : weekIds) {
            ProductRecord week = repo.getTimeEntry(id);
            // A row is updated only when the stored entry comes back with the same id.
            if (week.id == id) {
                week.sent = 1;
                repo.updateSentPaid(week);
            }
        }
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Mail apps seldom answer RESULT_OK, so coming back from the chooser counts as sent.
        if (requestCode == REQUEST_SEND) {
            sent();
            // The screen closes after any return from the chooser, with RESULT_OK when the weeks
            // were flagged.
            finish();
        }
    }
}
