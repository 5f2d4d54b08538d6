package com.zallalio.tplus;

import com.zallalio.tplus.Reports.TimesheetReportActivity;

import app.client.ReportUtils;
import app.client.TimeEntryRepository;

/**
 * One week on one page, for the weekly row that StudentDetail edits (extras student_Id,
 * client_Id, week).
 */
public class TimesheetPDFSinglePage extends TimesheetReportActivity {

    private String weekStart = "";

    @Override
    protected boolean addBody() {
        int idxWe = getIntent().getIntExtra("student_Id", 0);
        clientId = getIntent().getIntExtra("client_Id", 0);
        weekStart = ReportUtils.nullToEmpty(new TimeEntryRepository(this).getWeekStarting(idxWe));
        // StudentDetail edits the weekly row only, so its shifts are copied to the per-shift table first.
        new app.settings.TimeEntryRepository(this).refreshTempData(weekStart, new ReportUtils(this).addDays(weekStart, 6), idxWe, 0);
        return addWeek(idxWe, clientId, weekStart);
    }

    @Override
    protected String fileName() {
        return "timesheet_" + safeName(weekStart) + ".pdf";
    }

    @Override
    protected String period() {
        return ReportUtils.nullToEmpty(getIntent().getStringExtra("week"));
    }
}
