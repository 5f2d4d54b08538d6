package com.zallalio.tplus.Reports;

import android.content.Intent;

import app.client.ReportUtils;

/**
 * One week (reporttype "single", from the week editor) or two weeks (reporttype "biweek", from
 * the main list, which fills the per-shift table for both with refreshTempData) on one page.
 */
public class TimesheetSinglePagePDF_TTN extends TimesheetReportActivity {

    private boolean biweek() {
        return "biweek".equals(getIntent().getStringExtra("reporttype")) && getIntent().getIntExtra("mIdxWe2", 0) > 0;
    }

    private String week(String extra) {
        return ReportUtils.nullToEmpty(getIntent().getStringExtra(extra));
    }

    @Override
    protected boolean addBody() {
        Intent i = getIntent();
        clientId = (int) number(i.getStringExtra("clientId"));
        boolean found = addWeek(i.getIntExtra("mIdxWe", 0), clientId, week("week"));
        if (biweek()) {
            found |= addWeek(i.getIntExtra("mIdxWe2", 0), (int) number(i.getStringExtra("clientId2")), week("week2"));
        }
        return found;
    }

    @Override
    protected String fileName() {
        return "timesheet_" + safeName(week("week")) + (biweek() ? "_" + safeName(week("week2")) : "") + ".pdf";
    }

    @Override
    protected String period() {
        String last = biweek() ? week("week2") : week("week");
        return date(week("week")) + " - " + date(new ReportUtils(this).addDays(last, 6));
    }
}
