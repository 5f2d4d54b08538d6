/*
 * Writes the detailed report body. It reads the period and client from the intent and makes sure
 * the per-shift table holds that period. It then queries the rows and prints a header row and one
 * line per shift, with a client heading each time the client column changes. Running sums of
 * normal, overtime and total hours feed the closing week summary, so that summary matches the
 * printed lines. addBody returns false when the query gives null or hasEntries rejects the rows.
 * fileName and period read the same date extras as the body.
 */
package com.zallalio.tplus;

import android.content.Intent;

import com.zallalio.tplus.Reports.TimesheetReportActivity;

import app.client.PrefsHelper;
import app.client.ReportUtils;

/**
 * Every shift between weekstartdate and weekenddate for one client (clientId "0" for all), with
 * the period's totals.
 */
public class TimesheetPDFDetailed extends TimesheetReportActivity {

    /**
     * Missing extras become "", so callers can compare and concatenate without null checks.
     */
    private String extra(String name) {
        return ReportUtils.nullToEmpty(getIntent().getStringExtra(name));
    }

    @Override
    protected boolean addBody() {
        Intent i = getIntent();
        String start = extra("weekstartdate");
        String end = extra("weekenddate");
        // An absent or empty clientId is taken as "0". The query gets this as text, and the number
        // form goes to the summary.
        String client = extra("clientId").isEmpty() ? "0" : extra("clientId");
        int idxWe = (int) number(i.getStringExtra("idxwe"));
        clientId = (int) number(client);
        app.settings.TimeEntryRepository repo = new app.settings.TimeEntryRepository(this);
        // Only the week editor keeps the per-shift table current; for the other callers the weeks
        // in the period are copied to it first.
        if (!"timeentryactivity".equals(i.getStringExtra("sourceactivity"))) {
            repo.refreshTempData(start, end, 0, 0);
        }
        String[][] rows = repo.getDetailedReport(client, String.valueOf(idxWe), "report", start, end);
        // Columns 5 and 26 are the start-time and total-hours columns that the loop's skip test
        // uses.
        if (rows == null || !hasEntries(rows, 5, 26)) return false;

        int[] w = {8, 5, 9, 9, 7, 9, 10, 8, 15, 10};
        String symbol = PrefsHelper.getStringPref(this, "symbol");
        bold(columns(w, "", "", label("start_label", R.string.report_start), label("finish_label", R.string.report_finish),
                label("breaks_label", R.string.report_break), label("normalhours_label", R.string.report_normal),
                label("overtime_label", R.string.report_overtime), label("totalhours_label", R.string.report_total),
                getString(R.string.report_type), label("allowancelabel", R.string.report_allowance),
                getString(R.string.report_comments)));
        double normal = 0, overtime = 0, total = 0;
        String lastClient = null;
        for (String[] r : rows) {
            // A row with no start time and no positive total, such as a blank day, is skipped. It
            // is neither printed nor added to the sums.
            if (ReportUtils.nullToEmpty(r[5]).isEmpty() && number(r[26]) <= 0) continue;
            // lastClient starts null, so the first printed row always gets a heading. After that,
            // a heading is printed only when r[3] differs from the previous printed row.
            if (!r[3].equals(lastClient)) {
                clientHeading(r[3], r[4]);
                lastClient = r[3];
            }
            normal += number(r[23]);
            overtime += number(r[24]);
            total += number(r[26]);
            // A positive allowance shows with the currency symbol and two decimals: 12.5 with "$"
            // gives "$12.50". Zero or less gives a blank cell.
            String allowance = number(r[37]) > 0 ? symbol + String.format("%.2f", number(r[37])) : "";
            text(columns(w, r[2], r[17], ReportUtils.to12HourTime(r[5], twelveHour), ReportUtils.to12HourTime(r[6], twelveHour),
                    r[7], hours(number(r[23])), hours(number(r[24])), hours(number(r[26])), workType(r[41]), allowance, r[10]));
        }
        // Only a positive week id is recorded in weekIds.
        if (idxWe > 0) weekIds.add(idxWe);
        text("");
        addWeekSummary(idxWe, clientId, start, end, normal, overtime, total);
        return true;
    }

    @Override
    protected String fileName() {
        return "timesheet_detailed_" + safeName(extra("weekstartdate")) + ".pdf";
    }

    @Override
    protected String period() {
        return date(extra("weekstartdate")) + " - " + date(extra("weekenddate"));
    }
}
