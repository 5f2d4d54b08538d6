/*
 * Reads and writes the shift rows of tblTimeEntry, a per-shift table that copyEntriesToTemp
 * rebuilds from the weekly TimeEntry records (one set of D1 to D7 columns per week) plus the extra
 * shifts held in tblSplitShift. An edit flows through calcHoursForShift, which computes hours and
 * writes them with updateShiftTimes, then through saveShift. saveShift copies the shift back to
 * the weekly record for shift 1, or to the split-shift store for later shifts, and refreshes the
 * weekly totals from getWeeklySummary. The report methods query tblTimeEntry and return String
 * grids or lists for display. Each call opens a database handle from the shared helper and closes
 * it on its normal path, and many settings are read from preferences through PrefsHelper.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.zallalio.tplus.R;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.ReportUtils;
import app.client.TimesheetDbHelper;

/**
 * Repository for reading and writing from the {@link TimesheetDbHelper} time entry tables.
 */
public class TimeEntryRepository {

    /**
     * Log tag for ensureColumns, which reassigns it before its first log call.
     */
    private String logTag = "TIMEENTRY";
    /**
     * Application context taken from the constructor argument. It is used for string resources,
     * preferences and the overtime toast, and to build the other repositories and ShiftDatabase.
     */
    protected Context context;
    /**
     * Supplies database handles; methods fetch a handle per call and close it before returning on
     * their normal path.
     */
    private final TimesheetDbHelper dbHelper;

    /**
     * Prepares the 7-row grid used by getTimeSheetReport. Row dayNo gets a weekday label in column
     * 0, the date weekStarting plus dayNo days in column 1 (formatted "d MMM"), and empty strings
     * in columns 2 to 13; columns 14 and above are left as they were. weekStarting must be
     * yyyy-MM-dd; any exception in the loop, such as a parse failure, makes the method return null
     * instead of a partly filled grid.
     */
    private String[][] fillWeekDays(String[][] cells, String weekStarting) {
        for (int dayNo = 0; dayNo < 7; dayNo++) {
            try {
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar c = Calendar.getInstance();
                // Re-parsing weekStarting on each pass and adding dayNo days lets Calendar roll
                // over month and year ends, e.g. a week starting on the 29th of a 30-day month
                // puts the 1st in row 2.
                c.setTime(formatter.parse(weekStarting));
                c.add(Calendar.DATE, dayNo);
                String dt = ReportUtils.formatDate(formatter.format(c.getTime()), "d MMM", context);
                cells[dayNo][1] = dt;
                // Blanking columns 2 to 13 lets days with no entries print as empty cells instead
                // of null; getTimeSheetReport overwrites only the rows of dates that have data.
                cells[dayNo][2] = "";
                cells[dayNo][3] = "";
                cells[dayNo][4] = "";
                cells[dayNo][5] = "";
                cells[dayNo][6] = "";
                cells[dayNo][7] = "";
                cells[dayNo][8] = "";
                cells[dayNo][9] = "";
                cells[dayNo][10] = "";
                cells[dayNo][11] = "";
                cells[dayNo][12] = "";
                cells[dayNo][13] = "";
            } catch (Exception e) {
                Log.d("REPO", "ERROR : " + e.getMessage().toString());
                e.printStackTrace();
                // Returning null ends the fill early; getTimeSheetReport then fails on its first
                // cell write, catches that, and itself returns null.
                return null;
            }
        }
        // day name labels, one per row of the week
        cells[0][0] = context.getString(R.string.day_monday);
        cells[1][0] = context.getString(R.string.day_tuesday);
        cells[2][0] = context.getString(R.string.day_wednesday);
        cells[3][0] = context.getString(R.string.day_thursday);
        cells[4][0] = context.getString(R.string.day_friday);
        cells[5][0] = context.getString(R.string.day_saturday);
        cells[6][0] = context.getString(R.string.day_sunday);
        Log.d("MORGAN", "Fill array with balnks");
        return cells;
    }

    /**
     * The database helper is built from the context as passed in, while the stored field keeps
     * that context's application context.
     */
    public TimeEntryRepository(Context context) {
        dbHelper = new TimesheetDbHelper(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Writes one shift as a new tblTimeEntry row, copying each ShiftEntry field to its column, and
     * returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. AutoID is
     * not among the values, so the database assigns it and the argument's autoId is ignored.
     * copyEntriesToTemp calls this once per day and once per split shift when it rebuilds the
     * table.
     */
    public int insertEntry(ShiftEntry timeentry) {
        int lastID = 0;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // TimeEntryID links the row to its weekly TimeEntry record (that record's id column);
        // loadEntry, updateShiftTimes and the report queries all filter on it.
        values.put("TimeEntryID", Integer.valueOf(timeentry.idxTimesheet));
        values.put("ClientID", Integer.valueOf(timeentry.clientId));
        values.put("ProjectID", Integer.valueOf(timeentry.projectId));
        values.put("Client", timeentry.client);
        values.put("Project", timeentry.project);
        values.put("EntryDate", timeentry.entryDate);
        values.put("Task", timeentry.task);
        values.put("Comments", timeentry.comments);
        values.put("StartTime", timeentry.startTime);
        values.put("BreakTime", timeentry.breakTime);
        values.put("OverTime", timeentry.overTime);
        values.put("FinishTime", timeentry.finishTime);
        values.put("HoursNormal", Double.valueOf(timeentry.hoursNormal));
        values.put("HoursOverTime", Double.valueOf(timeentry.hoursOverTime));
        values.put("HoursTotal", Double.valueOf(timeentry.hoursTotal));
        // The four leave columns are 0/1 flags; copyEntriesToTemp sets at most one of them from
        // the work type.
        values.put("sickleave", Integer.valueOf(timeentry.sickLeave));
        values.put("Annualleave", Integer.valueOf(timeentry.annualLeave));
        values.put("otherleave", Integer.valueOf(timeentry.otherLeave));
        values.put("lafh", Integer.valueOf(timeentry.lafh));
        values.put("CostApplied", Double.valueOf(timeentry.costApplied));
        values.put("ChargeOutApplied", Double.valueOf(timeentry.chargeOutApplied));
        values.put("LAFHApplied", Double.valueOf(timeentry.lafhApplied));
        values.put("Measurement", Double.valueOf(timeentry.measurement));
        values.put("OTTier1Rate", Double.valueOf(timeentry.otTier1Rate));
        values.put("OTTier2Rate", Double.valueOf(timeentry.otTier2Rate));
        values.put("TravelApplied", Double.valueOf(timeentry.travelApplied));
        values.put("ShiftNumber", Integer.valueOf(timeentry.shiftNumber));
        values.put("TravelRate", Double.valueOf(timeentry.travelRate));
        values.put("WorkType", Integer.valueOf(timeentry.workType));
        values.put("OvertimeMethod", Integer.valueOf(timeentry.overtimeMethod));
        values.put("Day", timeentry.day);
        values.put("DailyOTLimit", Double.valueOf(timeentry.dailyOtLimit));
        values.put("PaidBreak", Integer.valueOf(timeentry.paidBreak));
        values.put("TOILApplied", Double.valueOf(timeentry.toilApplied));
        values.put("TOILTaken", Double.valueOf(timeentry.toilTaken));
        values.put("PubHol", Integer.valueOf(timeentry.pubHol));
        values.put("HoursTimeHalf", Double.valueOf(timeentry.hoursTimeHalf));
        values.put("HoursDoubleTime", Double.valueOf(timeentry.hoursDoubleTime));
        values.put("RemoteInvoiceID", Integer.valueOf(timeentry.remoteInvoiceId));
        values.put("clientApprovalCode", timeentry.clientApprovalCode);
        values.put("clientApproved", Integer.valueOf(timeentry.clientApproved));
        values.put("geolat", Double.valueOf(timeentry.geoLat));
        values.put("geolong", Double.valueOf(timeentry.geoLong));
        values.put("location", timeentry.location);
        values.put("isDeleted", Integer.valueOf(timeentry.isDeleted));
        values.put("entrymethod", Integer.valueOf(timeentry.entryMethod));
        values.put("invoiceno", Integer.valueOf(timeentry.invoiceNo));
        values.put("Encrypted", Integer.valueOf(timeentry.encrypted));
        values.put("Sent", Integer.valueOf(timeentry.sent));
        values.put("Paid", Integer.valueOf(timeentry.paid));
        values.put("Status", Integer.valueOf(timeentry.status));
        values.put("Submitted", Integer.valueOf(timeentry.submitted));
        values.put("Approved", Integer.valueOf(timeentry.approved));
        values.put("Fullname", timeentry.fullname);
        values.put("RemoteTimeEntryID", Integer.valueOf(timeentry.remoteTimeEntryId));
        values.put("UserID", Integer.valueOf(timeentry.userId));
        values.put("CompanyID", Integer.valueOf(timeentry.companyId));
        // The long row id is narrowed to int, as the callers of this method work with int ids.
        lastID = (int) db.insert("tblTimeEntry", null, values);
        // Each call opens and closes its own handle, so a bulk load pays one open and one close
        // per row.
        db.close();
        return lastID;
    }

    /**
     * Inserts ts through insertEntry, logs its key fields and returns the new row id as an int.
     */
    public int insertShift(ShiftEntry ts, long insertID) {
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getWritableDatabase();
        new ContentValues();
        boolean recExists = false;
        Log.d("SAVE", "boolRecExists = " + recExists);
        long sqlid = insertEntry(ts);
        Log.d("INS", "INSERT shift with date = " + ts.entryDate + " autoID=" + sqlid);
        Log.d("INS", "idxwe      = " + ts.idxTimesheet);
        Log.d("INS", "DAY        = " + ts.day);
        Log.d("INS", "shift      = " + ts.shiftNumber);
        sqLiteDatabase.close();
        return (int) sqlid;
    }

    /**
     * Empties tblTimeEntry and sets its AUTOINCREMENT counter in sqlite_sequence back to 0, so the
     * next AutoID starts again at 1. deleteEntries(0) removes the same rows but leaves the
     * counter, so ids keep growing there.
     */
    public void clearAllEntries() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.execSQL("delete from tblTimeEntry");
        db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='tblTimeEntry'");
        db.close();
    }

    /**
     * Pushes one shift's current tblTimeEntry values back to the weekly store and refreshes the
     * week's totals. It reads the row with loadEntry, so updateShiftTimes must already have
     * written the new hours, as calcHoursForShift does. Shift 1 is merged into the day's D columns
     * of the weekly record through app.client.TimeEntryRepository. Higher shift numbers go to the
     * split-shift store through ShiftDatabase, and the weekly totals are then set with a direct
     * UPDATE. It always returns true; failures surface only as exceptions or log lines.
     */
    public boolean saveShift(long autoID, int idxwe, String entrydate, int shiftno) {
        Log.d("SAVE", "save Shift To Database idxWe =" + idxwe);
        ShiftEntry ts = loadEntry(entrydate, idxwe, shiftno);
        Log.d("SAVE", "save Shift To Database EntryDate    =" + ts.entryDate);
        // Day holds the day number as text; weekly rows copied by copyEntriesToTemp carry 1 to 7,
        // counted from the week start. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        int day = Integer.valueOf(ts.day);
        Log.d("SAVE", "save Shift To Database dayIndex       =" + ts.day);
        Log.d("SAVE", "save Shift To Database ts.Task        =" + ts.task);
        Log.d("SAVE", "save Shift To Database ts.LafhApplied =" + ts.lafhApplied);
        double dblPayRate = ts.chargeOutApplied;
        int otMethod = ts.overtimeMethod;
        double[] fltTOIL;
        // Overtime method 5 works in TOIL: calculateToil converts the day's summed hours into TOIL
        // units, e.g. 12 hours gives 1.0. For other methods the array stays null, and only the
        // method 5 branches read it.
        if (otMethod == 5) {
            Log.d("TOIL", "repo.calculateTOILforDay");
            fltTOIL = calculateToil(idxwe, entrydate);
        } else {
            fltTOIL = null;
        }
        Log.d("SAVE", "entrydate=" + entrydate + " shiftnumber=" + shiftno);
        Log.d("SAVE", "Overtime=" + ts.overTime);
        Log.d("SAVE", "otMethod=" + otMethod);
        // Totals are summed from tblTimeEntry, which already holds this shift's new hours. The
        // results are strings: normal hours at index 0, overtime at 1 and total at 2.
        ArrayList<String> results = getWeeklySummary(idxwe, ts.overtimeMethod);
        String weeklyShiftHours = results.get(0);
        String weeklyShiftOt = results.get(1);
        String weeklyShiftTotal = results.get(2);
        // Shifts after the first on a date live in tblSplitShift, while shift 1 is stored in the
        // weekly record's columns for that day.
        if (shiftno > 1) {
            Log.d("SAVE", "SAVE shiftnumber=" + shiftno);
            ShiftDatabase db = new ShiftDatabase(this.context);
            ShiftRecord sh = new ShiftRecord();
            sh.idxTimesheet = ts.idxTimesheet;
            sh.autoId = ts.autoId;
            sh.idxClient = ts.clientId;
            sh.entryDate = ts.entryDate;
            sh.startTime = ts.startTime;
            sh.finishTime = ts.finishTime;
            sh.breakTime = ts.breakTime;
            sh.comments = ts.comments;
            sh.hoursNormal = ts.hoursNormal;
            // Under method 5 split shifts keep no overtime text or hours, matching
            // calcHoursForShift, which zeroes overtime for that method.
            if (otMethod == 5) {
                sh.overTime = "";
                sh.hoursOvertime = 0.0d;
            } else {
                sh.overTime = ts.overTime;
                sh.hoursOvertime = ts.hoursOverTime;
            }
            sh.hoursTotal = ts.hoursTotal;
            sh.workType = ts.workType;
            // The tier-1 overtime rate is stored as the split shift's Multiplier;
            // copyEntriesToTemp reads Multiplier back into otTier1Rate.
            sh.multiplier = ts.otTier1Rate;
            sh.overtimeMethod = ts.overtimeMethod;
            sh.dailyHourLimit = ts.dailyOtLimit;
            sh.allowance = ts.lafhApplied;
            sh.shiftNumber = ts.shiftNumber;
            sh.day = ts.day;
            Log.d("SAVE", "UPDATE SHIFT idxWe:" + idxwe + " entrydate:" + entrydate);
            db.updateShift(sh);
            // The weekly totals go into the SQL text as String.valueOf(double) values such as 38.5
            // and are written to the weekly TimeEntry row whose id is idxwe. execSql logs and
            // discards any error.
            execSql(String.format("UPDATE %s SET hourstotal=%s, hoursot=%s, hoursnormal=%s WHERE %s=%s",
                    new Object[]{"TimeEntry", weeklyShiftTotal, weeklyShiftOt, weeklyShiftHours,
                            "id", Integer.valueOf(idxwe)}));
        } else {
            // Qualified by package because this class shares its simple name with that repository,
            // which supplies and stores the weekly record.
            app.client.TimeEntryRepository brep = new app.client.TimeEntryRepository(this.context);
            // The stored weekly record supplies notes, distance and TOIL taken unchanged; every
            // other field of w is rebuilt from the shift and the fresh totals.
            ProductRecord week = brep.getTimeEntry(idxwe);

            ProductRecord w = new ProductRecord();
            w.id = idxwe;
            w.clientId = ts.clientId;
            w.clientName = ts.client;
            w.project = ts.project;
            w.notes = week.notes;
            w.distance = week.distance;
            w.toilTaken = week.toilTaken;
            w.travelRate = ts.travelRate;
            w.otRate = ts.otTier1Rate;
            w.overtimeMethod = ts.overtimeMethod;
            // WeeklyOTCalc is set to 1 only for overtime method 2, and to 0 for every other
            // method.
            if (w.overtimeMethod == 2) {
                w.weeklyOtCalc = 1;
            } else {
                w.weeklyOtCalc = 0;
            }
            // The weekly overtime threshold comes from the weeklyothours preference string; a
            // non-numeric value makes Double.valueOf throw.
            w.weeklyOtHours = Double.valueOf(PrefsHelper.getStringPref(this.context, "weeklyothours"));
            w.paidBreak = ts.paidBreak;
            w.hourlyRate = dblPayRate;
            // The weekly totals go back in as numbers parsed from getWeeklySummary's strings.
            w.hoursTotal = Double.valueOf(weeklyShiftTotal);
            w.hoursOt = Double.valueOf(weeklyShiftOt);
            w.hoursNormal = Double.valueOf(weeklyShiftHours);
            Log.d("SAVE", "WK s.hoursTotal=" + w.hoursTotal);
            Log.d("SAVE", "WK s.hoursOt   =" + w.hoursOt);
            Log.d("SAVE", "WK s.hoursNorm =" + w.hoursNormal);
            Log.d("SAVE", "ts.OverTime;   =" + ts.overTime);
            // Only the edited day's fields are filled, and the day number is handed to
            // updateTimeEntry alongside the record.
            if (day == 1) {
                w.d1Start = ts.startTime;
                w.d1End = ts.finishTime;
                w.d1Break = ts.breakTime;
                w.d1Comment = ts.comments;
                // For TOIL (method 5), the day-1 overtime fields carry the TOIL units from
                // calculateToil and the day is fixed at 8 normal hours. For example, a 12-hour day
                // stores overtime 1.0 and hours 8.0.
                if (otMethod == 5) {
                    w.d1HoursOt = fltTOIL[0];
                    w.d1Ot = String.valueOf(w.d1HoursOt);
                    w.d1HoursNormal = 8.0d;
                    w.d1Hours = 8.0d;
                    Log.d("TOIL", "s.D1_HrNormal    =" + w.d1HoursNormal);
                    Log.d("TOIL", "s.D1_Hr          =" + w.d1Hours);
                    Log.d("TOIL", "DAY D1_HrOt       =" + fltTOIL[0]);
                    Log.d("TOIL", "DAY ts.HoursOT    =" + ts.hoursOverTime);
                } else {
                    w.d1HoursOt = ts.hoursOverTime;
                    w.d1Ot = ts.overTime;
                    w.d1HoursNormal = ts.hoursNormal;
                    w.d1Hours = ts.hoursTotal;
                }
                w.d1WorkType = ts.workType;
                w.d1OtRate = ts.otTier1Rate;
                w.d1HourLimit = ts.dailyOtLimit;
                w.d1Allowance = ts.lafhApplied;
            }
            // Each of these day branches copies the shift's own times, hours, rate, daily limit
            // and allowance straight into that day's fields.
            if (day == 2) {
                w.d2Start = ts.startTime;
                w.d2End = ts.finishTime;
                w.d2Break = ts.breakTime;
                w.d2Ot = ts.overTime;
                w.d2Comment = ts.comments;
                w.d2Hours = ts.hoursTotal;
                w.d2HoursNormal = ts.hoursNormal;
                w.d2HoursOt = ts.hoursOverTime;
                w.d2WorkType = ts.workType;
                w.d2OtRate = ts.otTier1Rate;
                w.d2HourLimit = ts.dailyOtLimit;
                w.d2Allowance = ts.lafhApplied;
            }
            if (day == 3) {
                w.d3Start = ts.startTime;
                w.d3End = ts.finishTime;
                w.d3Break = ts.breakTime;
                w.d3Ot = ts.overTime;
                w.d3Comment = ts.comments;
                w.d3Hours = ts.hoursTotal;
                w.d3HoursNormal = ts.hoursNormal;
                w.d3HoursOt = ts.hoursOverTime;
                w.d3WorkType = ts.workType;
                w.d3OtRate = ts.otTier1Rate;
                w.d3HourLimit = ts.dailyOtLimit;
                w.d3Allowance = ts.lafhApplied;
            }
            if (day == 4) {
                w.d4Start = ts.startTime;
                w.d4End = ts.finishTime;
                w.d4Break = ts.breakTime;
                w.d4Ot = ts.overTime;
                w.d4Comment = ts.comments;
                w.d4Hours = ts.hoursTotal;
                w.d4HoursNormal = ts.hoursNormal;
                w.d4HoursOt = ts.hoursOverTime;
                w.d4WorkType = ts.workType;
                w.d4OtRate = ts.otTier1Rate;
                w.d4HourLimit = ts.dailyOtLimit;
                w.d4Allowance = ts.lafhApplied;
            }
            if (day == 5) {
                w.d5Start = ts.startTime;
                w.d5End = ts.finishTime;
                w.d5Break = ts.breakTime;
                w.d5Ot = ts.overTime;
                w.d5Comment = ts.comments;
                w.d5Hours = ts.hoursTotal;
                w.d5HoursNormal = ts.hoursNormal;
                w.d5HoursOt = ts.hoursOverTime;
                w.d5WorkType = ts.workType;
                w.d5OtRate = ts.otTier1Rate;
                w.d5HourLimit = ts.dailyOtLimit;
                w.d5Allowance = ts.lafhApplied;
            }
            if (day == 6) {
                w.d6Start = ts.startTime;
                w.d6End = ts.finishTime;
                w.d6Break = ts.breakTime;
                w.d6Ot = ts.overTime;
                w.d6Comment = ts.comments;
                w.d6Hours = ts.hoursTotal;
                w.d6HoursNormal = ts.hoursNormal;
                w.d6HoursOt = ts.hoursOverTime;
                w.d6WorkType = ts.workType;
                w.d6OtRate = ts.otTier1Rate;
                w.d6HourLimit = ts.dailyOtLimit;
                w.d6Allowance = ts.lafhApplied;
            }
            if (day == 7) {
                w.d7Start = ts.startTime;
                w.d7End = ts.finishTime;
                w.d7Break = ts.breakTime;
                w.d7Ot = ts.overTime;
                w.d7Comment = ts.comments;
                w.d7Hours = ts.hoursTotal;
                w.d7HoursNormal = ts.hoursNormal;
                w.d7HoursOt = ts.hoursOverTime;
                w.d7WorkType = ts.workType;
                w.d7OtRate = ts.otTier1Rate;
                w.d7HourLimit = ts.dailyOtLimit;
                w.d7Allowance = ts.lafhApplied;
            }
            // Writes the rebuilt weekly record back, passing the day number.
            brep.updateTimeEntry(w, day);
        }
        return true;
    }

    /**
     * Builds eight display strings for a week. Slots 0 to 6 hold each day's summed HoursTotal of
     * non-deleted tblTimeEntry rows, and slot 7 holds the weekly sum. A day with no rows stays "",
     * and a day or week whose sum is not above zero shows a single space. Example: rows of 8 and 2
     * hours two days after weekStarting set cells[2] to 10 hours formatted and add 10 to the
     * total.
     */
    public String[] getWeeklyHours(String weekStarting, String endDate) {
        // Display mode for ReportUtils.formatHours: 0 when the timetotalformat preference is "0",
        // otherwise 1. The same switch appears in the other report methods.
        int showHours = !PrefsHelper.getStringPref(this.context, "timetotalformat").equals("0") ? 1 : 0;
        String[] cells = new String[8];
        for (int i = 0; i < 8; i++) {
            cells[i] = "";
        }
        String strSQL = "SELECT SUM( t.HoursTotal), t.EntryDate " +
                " FROM tblTimeEntry t " +
                "WHERE t.EntryDate BETWEEN date(?) AND date(?) " +
                " AND t.isDeleted=0 " +
                " GROUP BY t.EntryDate;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, new String[]{weekStarting, endDate});
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date startDate = new Date();
        try {
            // If weekStarting does not parse, startDate stays at the current time, so day slots
            // are counted from today.
            startDate = formatter.parse(weekStarting);
        } catch (ParseException e5) {
            e5.printStackTrace();
        }
        double weeklyHours = 0.0d;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                double hours = cursor.getDouble(0);
                String entryDate = cursor.getString(1);
                Date shiftDate = new Date();
                try {
                    shiftDate = formatter.parse(entryDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The slot is the day offset from weekStarting, and day slots only go up to 6, so
                // the query range should not run past the sixth day after weekStarting.
                cells[ReportUtils.daysBetween(startDate, shiftDate)] =
                        hours > 0.0d ? ReportUtils.formatHours(hours, false, showHours, this.context) : " ";
                weeklyHours += hours;
            } while (cursor.moveToNext());
        }
        Log.d("CALC", " weeklyHours:" + weeklyHours);
        // The weekly total sums the raw hours, not the formatted day strings, so display rounding
        // does not accumulate.
        cells[7] = weeklyHours > 0.0d ? ReportUtils.formatHours(weeklyHours, false, showHours, this.context) : " ";
        cursor.close();
        db.close();
        return cells;
    }

    /**
     * Rebuilds the temporary tblTimeEntry rows from the weekly TimeEntry table, one row per day,
     * followed by the extra shifts from tblSplitShift.
     */
    public String[][] copyEntriesToTemp(String weekStarting, String endDate, int idxWe, int idxWeTo, boolean isReport) {
        String tag = "TXN";
        // Every tblTimeEntry row is removed first, so after this call the table holds only the
        // rows rebuilt here; the AUTOINCREMENT counter is not reset.
        deleteEntries(0);
        Log.d(tag, "Startdate  =" + weekStarting);
        Log.d(tag, "ENDdate    =" + endDate);
        Log.d(tag, "idxWe      =" + idxWe);
        Log.d(tag, "bIsReport  =" + isReport);
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date1 = format.parse(weekStarting);
            Date date2 = format.parse(endDate);
            // widen the range by ten days on each side
            Date newWeekStarting = new Date(date1.getTime() - 864000000L);
            // 864000000 ms is 10 days. A week running from day X to X+6 therefore selects weekly
            // records whose week starts between X-10 and X+16, which also catches weeks starting
            // before X.
            Date newWeekEnding = new Date(date2.getTime() + 864000000L);
            weekStarting = format.format(newWeekStarting);
            endDate = format.format(newWeekEnding);
        } catch (Exception e) {
            Log.d("XXX", "ERR" + e.getMessage());
        }
        // With idxWe 0, records are chosen by week start within the widened range using bound
        // arguments. Otherwise they are chosen by id, matching idxWe or idxWeTo, with the numbers
        // written into the SQL and no arguments.
        String filter = idxWe == 0 ? " WHERE weekstarting BETWEEN ? AND ?"
                : " WHERE id = " + idxWe + " OR id = " + idxWeTo;
        // These arguments are reused for the tblSplitShift query below, which has the same two
        // placeholders in range mode and none in id mode.
        String[] filterArgs = idxWe == 0 ? new String[]{weekStarting, endDate} : null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String strSQL = "SELECT  id,idxClient,ClientName,Project,email,weekstarting,Sent,Paid," +
                "HoursNormal,HoursOt,HoursTotal,Distance,TravelRate,OTRate,HourlyRate," +
                "D1_St,D1_Br,D1_En,D1_Ot,D1_Comm,D1_Hr," +
                "D2_St,D2_Br,D2_En,D2_Ot,D2_Comm,D2_Hr," +
                "D3_St,D3_Br,D3_En,D3_Ot,D3_Comm,D3_Hr," +
                "D4_St,D4_Br,D4_En,D4_Ot,D4_Comm,D4_Hr," +
                "D5_St,D5_Br,D5_En,D5_Ot,D5_Comm,D5_Hr," +
                "D6_St,D6_Br,D6_En,D6_Ot,D6_Comm,D6_Hr," +
                "D7_St,D7_Br,D7_En,D7_Ot,D7_Comm,D7_Hr," +
                "D1_HrNormal,D2_HrNormal,D3_HrNormal,D4_HrNormal,D5_HrNormal,D6_HrNormal,D7_HrNormal," +
                "D1_HrOt,D2_HrOt,D3_HrOt,D4_HrOt,D5_HrOt,D6_HrOt,D7_HrOt," +
                "notes," +
                "D1_Allowance,D2_Allowance,D3_Allowance,D4_Allowance,D5_Allowance,D6_Allowance,D7_Allowance," +
                "D1_OTRate,D2_OTRate,D3_OTRate,D4_OTRate,D5_OTRate,D6_OTRate,D7_OTRate," +
                "D1_WorkType,D2_WorkType,D3_WorkType,D4_WorkType,D5_WorkType,D6_WorkType,D7_WorkType," +
                "RefNo," +
                "WeeklyOTCalc," +
                "WeeklyOTHours," +
                "overtimemethod," +
                "D1_HrLimit,D2_HrLimit,D3_HrLimit,D4_HrLimit,D5_HrLimit,D6_HrLimit,D7_HrLimit," +
                "TOILTaken,age" +
                " FROM TimeEntry " + filter;
        Log.d(tag, "TXN sql is " + strSQL);
        Cursor cursor1 = db.rawQuery(strSQL, filterArgs);
        // Both preferences are read once per call; paidBreak (1 when ignorebreaktime is on) is
        // written to every rebuilt weekly-day row.
        int showHours = !PrefsHelper.getStringPref(this.context, "timetotalformat").equals("0") ? 1 : 0;
        int paidBreak = PrefsHelper.getBooleanPref(this.context, "ignorebreaktime", false) ? 1 : 0;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // State declared outside the loops carries across days and weekly records. The
        // weekly-overtime, travel and TOIL values set for a record are cleared after its first
        // day, so only the day-1 row of each week carries them.
        if (cursor1.moveToFirst()) {
            String startTime = "";
            String finishTime = "";
            String breakTime = "";
            String overTime = "";
            String comments = "";
            int hasTravel = 0;
            int hasWeeklyOT = 0;
            int entryNo = 1;
            double dayHoursTotal = 0.0d;
            double dayHoursNormal = 0.0d;
            double dayHoursOvertime = 0.0d;
            double allowance = 0.0d;
            double otRate = 0.0d;
            double travelApplied = 0.0d;
            double previousWeeklyOvertime = 0.0d;
            int workType = 0;
            // One pass per weekly record; after the last record the split shifts are appended and
            // the loop exits with break.
            while (true) {
                int timesheetId = cursor1.getInt(cursor1.getColumnIndexOrThrow("id"));
                int clientId = cursor1.getInt(cursor1.getColumnIndexOrThrow("idxClient"));
                String clientName = cursor1.getString(cursor1.getColumnIndexOrThrow("ClientName"));
                String projectName = cursor1.getString(cursor1.getColumnIndexOrThrow("Project"));
                String date = cursor1.getString(cursor1.getColumnIndexOrThrow("weekstarting"));
                double hoursNormal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("HoursNormal"));
                cursor1.getDouble(cursor1.getColumnIndexOrThrow("HoursOt"));
                double hoursTotal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("HoursTotal"));
                double travelRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("TravelRate"));
                double distance = cursor1.getDouble(cursor1.getColumnIndexOrThrow("Distance"));
                double weeklyOtRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("OTRate"));
                double hourlyRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("HourlyRate"));
                cursor1.getInt(cursor1.getColumnIndexOrThrow("WeeklyOTCalc"));
                int otMethod = cursor1.getInt(cursor1.getColumnIndexOrThrow("overtimemethod"));
                int sent = cursor1.getInt(cursor1.getColumnIndexOrThrow("Sent"));
                int paid = cursor1.getInt(cursor1.getColumnIndexOrThrow("Paid"));
                double toilTaken = cursor1.getDouble(cursor1.getColumnIndexOrThrow("TOILTaken"));
                double weeklyOvertime;
                // For weekly methods 2 and 3, the week's overtime is HoursTotal minus HoursNormal,
                // e.g. 42 - 38 = 4. Only a positive difference sets hasWeeklyOT; otherwise
                // weeklyOvertime takes the previous record's value but is not applied, because the
                // flag stays 0. For other methods the subtraction is skipped by short-circuit
                // evaluation.
                if ((otMethod == 2 || otMethod == 3) && (weeklyOvertime = hoursTotal - hoursNormal) > 0.0d) {
                    hasWeeklyOT = 1;
                } else {
                    weeklyOvertime = previousWeeklyOvertime;
                }
                // Travel is rate times distance, e.g. 0.5 per unit over 120 units gives 60.0.
                if (distance > 0.0d) {
                    travelApplied = travelRate * distance;
                    hasTravel = 1;
                }

                for (int day = 1; day <= 7; day++) {
                    // Methods 3 and 4 value TOIL taken at the hourly rate, e.g. 2 hours at 30
                    // gives 60.0. Since toilTaken is zeroed after the first day, later days get 0.
                    double toilApplied = otMethod != 3 && otMethod != 4 ? 0.0d : toilTaken * hourlyRate;
                    String task;
                    double dailyOTlimit;
                    // Day 1 also takes the weekly notes as its task text. For days 2 to 7 the task
                    // starts empty and the daily limit starts at 0 until that day's branch reads
                    // it.
                    if (day == 1) {
                        startTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D1_St"));
                        breakTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D1_Br"));
                        finishTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D1_En"));
                        overTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D1_Ot"));
                        comments = cursor1.getString(cursor1.getColumnIndexOrThrow("D1_Comm"));
                        String notes = cursor1.getString(cursor1.getColumnIndexOrThrow("notes"));
                        if (notes != null && notes.length() > 0) {
                            task = String.format("%s", new Object[]{notes});
                        } else {
                            task = "";
                        }
                        dayHoursTotal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D1_Hr"));
                        dayHoursNormal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D1_HrNormal"));
                        dayHoursOvertime = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D1_HrOt"));
                        allowance = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D1_Allowance"));
                        otRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D1_OTRate"));
                        workType = cursor1.getInt(cursor1.getColumnIndexOrThrow("D1_WorkType"));
                        dailyOTlimit = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D1_HrLimit"));
                    } else {
                        task = "";
                        dailyOTlimit = 0.0d;
                    }
                    if (day == 2) {
                        startTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D2_St"));
                        breakTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D2_Br"));
                        finishTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D2_En"));
                        overTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D2_Ot"));
                        comments = cursor1.getString(cursor1.getColumnIndexOrThrow("D2_Comm"));
                        dayHoursTotal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D2_Hr"));
                        dayHoursNormal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D2_HrNormal"));
                        dayHoursOvertime = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D2_HrOt"));
                        allowance = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D2_Allowance"));
                        otRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D2_OTRate"));
                        workType = cursor1.getInt(cursor1.getColumnIndexOrThrow("D2_WorkType"));
                        dailyOTlimit = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D2_HrLimit"));
                    }
                    if (day == 3) {
                        startTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D3_St"));
                        breakTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D3_Br"));
                        finishTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D3_En"));
                        overTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D3_Ot"));
                        comments = cursor1.getString(cursor1.getColumnIndexOrThrow("D3_Comm"));
                        dayHoursTotal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D3_Hr"));
                        dayHoursNormal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D3_HrNormal"));
                        dayHoursOvertime = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D3_HrOt"));
                        allowance = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D3_Allowance"));
                        otRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D3_OTRate"));
                        workType = cursor1.getInt(cursor1.getColumnIndexOrThrow("D3_WorkType"));
                        dailyOTlimit = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D3_HrLimit"));
                    }
                    if (day == 4) {
                        startTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D4_St"));
                        breakTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D4_Br"));
                        finishTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D4_En"));
                        overTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D4_Ot"));
                        comments = cursor1.getString(cursor1.getColumnIndexOrThrow("D4_Comm"));
                        dayHoursTotal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D4_Hr"));
                        dayHoursNormal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D4_HrNormal"));
                        dayHoursOvertime = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D4_HrOt"));
                        allowance = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D4_Allowance"));
                        otRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D4_OTRate"));
                        workType = cursor1.getInt(cursor1.getColumnIndexOrThrow("D4_WorkType"));
                        dailyOTlimit = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D4_HrLimit"));
                    }
                    if (day == 5) {
                        startTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D5_St"));
                        breakTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D5_Br"));
                        finishTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D5_En"));
                        overTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D5_Ot"));
                        comments = cursor1.getString(cursor1.getColumnIndexOrThrow("D5_Comm"));
                        dayHoursTotal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D5_Hr"));
                        dayHoursNormal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D5_HrNormal"));
                        dayHoursOvertime = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D5_HrOt"));
                        allowance = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D5_Allowance"));
                        otRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D5_OTRate"));
                        workType = cursor1.getInt(cursor1.getColumnIndexOrThrow("D5_WorkType"));
                        dailyOTlimit = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D5_HrLimit"));
                    }
                    if (day == 6) {
                        startTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D6_St"));
                        breakTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D6_Br"));
                        finishTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D6_En"));
                        overTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D6_Ot"));
                        comments = cursor1.getString(cursor1.getColumnIndexOrThrow("D6_Comm"));
                        dayHoursTotal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D6_Hr"));
                        dayHoursNormal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D6_HrNormal"));
                        dayHoursOvertime = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D6_HrOt"));
                        allowance = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D6_Allowance"));
                        otRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D6_OTRate"));
                        workType = cursor1.getInt(cursor1.getColumnIndexOrThrow("D6_WorkType"));
                        dailyOTlimit = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D6_HrLimit"));
                    }
                    if (day == 7) {
                        startTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D7_St"));
                        breakTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D7_Br"));
                        finishTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D7_En"));
                        overTime = cursor1.getString(cursor1.getColumnIndexOrThrow("D7_Ot"));
                        comments = cursor1.getString(cursor1.getColumnIndexOrThrow("D7_Comm"));
                        dayHoursTotal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D7_Hr"));
                        dayHoursNormal = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D7_HrNormal"));
                        dayHoursOvertime = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D7_HrOt"));
                        allowance = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D7_Allowance"));
                        otRate = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D7_OTRate"));
                        workType = cursor1.getInt(cursor1.getColumnIndexOrThrow("D7_WorkType"));
                        dailyOTlimit = cursor1.getDouble(cursor1.getColumnIndexOrThrow("D7_HrLimit"));
                    }
                    String sickLeave;
                    String annualLeave;
                    String otherLeave;
                    String pubHol;
                    // Work types 1 to 4 map to exactly one flag: sick, annual, other leave or
                    // public holiday. Any other value, such as 0, leaves all four at 0.
                    if (workType == 1) {
                        sickLeave = "1";
                        annualLeave = "0";
                        otherLeave = "0";
                        pubHol = "0";
                    } else if (workType == 2) {
                        sickLeave = "0";
                        annualLeave = "1";
                        otherLeave = "0";
                        pubHol = "0";
                    } else if (workType == 3) {
                        sickLeave = "0";
                        annualLeave = "0";
                        otherLeave = "1";
                        pubHol = "0";
                    } else if (workType == 4) {
                        sickLeave = "0";
                        annualLeave = "0";
                        otherLeave = "0";
                        pubHol = "1";
                    } else {
                        sickLeave = "0";
                        annualLeave = "0";
                        otherLeave = "0";
                        pubHol = "0";
                    }
                    // When weekly overtime applies (only on day 1 of a record), the whole weekly
                    // overtime is moved onto that day. Normal hours drop by it, overtime hours
                    // become it, and the rate becomes the weekly OT rate. Example: day 1 with 8
                    // normal hours and 4 weekly overtime hours stores 4 normal and 4 overtime;
                    // with 10 weekly overtime hours, normal would become -2.
                    if (hasWeeklyOT == 1) {
                        dayHoursNormal -= weeklyOvertime;
                        // Report mode appends an HTML italic note to the task naming the weekly
                        // figure. It uses the TOIL label for method 3 and the overtime label
                        // otherwise.
                        if (isReport) {
                            task = task + String.format(" <i>^%s %s %s.</i>",
                                    new Object[]{
                                            context.getString(R.string.includes_label),
                                            context.getString(R.string.weekly_label),
                                            otMethod == 3 ? PrefsHelper.getStringPref(this.context, "toiltakenlabel") : PrefsHelper.getStringPref(this.context, "overtime_label")
                                    }
                            );
                        }
                        // The overtime text becomes the weekly hours formatted, wrapped in ^ and
                        // HTML italics.
                        overTime = String.format("^<i>%s</i>",
                                new Object[]{ReportUtils.formatHours(weeklyOvertime, false, showHours, this.context)});
                        dayHoursOvertime = weeklyOvertime;
                        otRate = weeklyOtRate;
                    }
                    // The travel note appears only in reports and only while hasTravel is set,
                    // i.e. on day 1 of a record with a positive distance.
                    if (hasTravel != 0 && isReport) {
                        task = task + String.format(" <i>**%s %s %s.</i>",
                                new Object[]{context.getString(R.string.includes_label),
                                        context.getString(R.string.weekly_label),
                                        context.getString(R.string.travel_label)
                                });
                    }
                    ShiftEntry timeEntry = new ShiftEntry();
                    // entryNo counts rows across all records, but insertEntry does not write
                    // autoId, so the stored AutoID comes from the database.
                    timeEntry.autoId = entryNo;
                    timeEntry.idxTimesheet = timesheetId;
                    // date starts at the record's weekstarting and advances one day per pass
                    // below, so day N is stored at week start plus N-1 days.
                    timeEntry.entryDate = date;
                    // Times and overtime are normalised from null to "" here; comments may stay
                    // null.
                    if (startTime == null) {
                        startTime = "";
                    }
                    if (finishTime == null) {
                        finishTime = "";
                    }
                    if (breakTime == null) {
                        breakTime = "";
                    }
                    if (overTime == null) {
                        overTime = "";
                    }
                    timeEntry.startTime = startTime;
                    timeEntry.finishTime = finishTime;
                    timeEntry.breakTime = breakTime;
                    timeEntry.overTime = overTime;
                    timeEntry.comments = comments;
                    // Task text is kept only for reports. refreshTempData passes isReport false,
                    // so rows it rebuilds have empty tasks.
                    if (isReport) {
                        timeEntry.task = task;
                    } else {
                        timeEntry.task = "";
                    }
                    timeEntry.sickLeave = Integer.parseInt(sickLeave);
                    timeEntry.annualLeave = Integer.parseInt(annualLeave);
                    timeEntry.otherLeave = Integer.parseInt(otherLeave);
                    timeEntry.pubHol = Integer.parseInt(pubHol);
                    timeEntry.clientId = clientId;
                    timeEntry.measurement = distance;
                    timeEntry.otTier1Rate = otRate;
                    // Fields the weekly record does not hold get fixed defaults: tier 2 rate 1.0,
                    // zero cost and coordinates, and user and company 1.
                    timeEntry.otTier2Rate = 1.0d;
                    timeEntry.chargeOutApplied = hourlyRate;
                    timeEntry.lafhApplied = allowance;
                    timeEntry.hoursNormal = dayHoursNormal;
                    timeEntry.hoursOverTime = dayHoursOvertime;
                    timeEntry.hoursTotal = dayHoursTotal;
                    timeEntry.entryMethod = 0;
                    timeEntry.client = clientName;
                    timeEntry.project = projectName;
                    // Time-and-a-half hours mirror the day's overtime hours.
                    timeEntry.hoursTimeHalf = dayHoursOvertime;
                    timeEntry.paid = paid;
                    timeEntry.sent = sent;
                    timeEntry.encrypted = 0;
                    timeEntry.hoursDoubleTime = 0.0d;
                    timeEntry.costApplied = 0.0d;
                    timeEntry.remoteTimeEntryId = 0;
                    timeEntry.geoLat = 0.0d;
                    timeEntry.geoLong = 0.0d;
                    timeEntry.location = "";
                    timeEntry.submitted = 0;
                    timeEntry.approved = 0;
                    timeEntry.userId = 1;
                    timeEntry.companyId = 1;
                    timeEntry.clientApprovalCode = "";
                    timeEntry.fullname = "";
                    timeEntry.travelApplied = travelApplied;
                    timeEntry.travelRate = travelRate;
                    timeEntry.workType = workType;
                    // Day stores the 1-based position in the week as text; saveShift later parses
                    // it back to pick the day columns.
                    timeEntry.day = String.valueOf(day);
                    timeEntry.overtimeMethod = otMethod;
                    timeEntry.shiftNumber = 1;
                    timeEntry.dailyOtLimit = dailyOTlimit;
                    timeEntry.paidBreak = paidBreak;
                    timeEntry.toilTaken = toilTaken;
                    timeEntry.toilApplied = toilApplied;
                    // Each row is inserted through a fresh repository, which opens and closes its
                    // own writable handle.
                    int autoid = new TimeEntryRepository(this.context).insertEntry(timeEntry);
                    if (dayHoursTotal >= 0.0d) {
                        Log.d("TXN", "TW2R ins autoid:" + autoid + " dt=" + date + " idxWe=" + idxWe + " hrs=" + dayHoursTotal);
                        Log.d("TXN", "TW2R ins autoid:" + autoid + " ST:" + startTime + " Fin:" + finishTime + " Br:" + breakTime + " OT:" + overTime);
                        Log.d("TXN", "TW2R ins autoid:" + autoid + " HRNORM:" + dayHoursNormal + " HROT:" + dayHoursOvertime + " HRTOT:" + dayHoursTotal);
                    }
                    try {
                        // A date that fails to parse stays unchanged, so the next day would repeat
                        // it.
                        calendar.setTime(formatter.parse(date));
                        calendar.add(Calendar.DATE, 1);
                        date = formatter.format(calendar.getTime());
                    } catch (Exception e8) {
                    }
                    entryNo++;
                    // Clearing these after each day confines weekly overtime, TOIL taken, distance
                    // and travel to the first day's row.
                    hasWeeklyOT = 0;
                    toilTaken = 0.0d;
                    hasTravel = 0;
                    distance = 0.0d;
                    travelApplied = 0.0d;
                }
                // After the last weekly record, every matching split shift is appended as its own
                // row.
                if (!cursor1.moveToNext()) {
                    Cursor cursor2 = db.rawQuery("SELECT * FROM tblSplitShift" +
                            (idxWe == 0 ? " WHERE EntryDate BETWEEN ? AND ?"
                                    : " WHERE IdxTimesheet = " + idxWe + " OR IdxTimesheet = " + idxWeTo), filterArgs);
                    if (cursor2.getCount() == 0) {
                        Log.d("TXN2", "SHIFT 2 NO records");
                    } else {
                        Log.d("TXN2", "SHIFT HAS " + cursor2.getCount() + " RECS");
                    }
                    if (cursor2.moveToFirst()) {
                        do {
                            String shiftDate = cursor2.getString(cursor2.getColumnIndexOrThrow("EntryDate"));
                            int shiftTimesheetId = cursor2.getInt(cursor2.getColumnIndexOrThrow("IdxTimesheet"));
                            int shiftAutoId = cursor2.getInt(cursor2.getColumnIndexOrThrow("AutoID"));
                            int shiftClientId = cursor2.getInt(cursor2.getColumnIndexOrThrow("IdxClient"));
                            String shiftStart = cursor2.getString(cursor2.getColumnIndexOrThrow("StartTime"));
                            String shiftBreak = cursor2.getString(cursor2.getColumnIndexOrThrow("BreakTime"));
                            String shiftFinish = cursor2.getString(cursor2.getColumnIndexOrThrow("FinishTime"));
                            String shiftOvertime = cursor2.getString(cursor2.getColumnIndexOrThrow("OverTime"));
                            String shiftComments = cursor2.getString(cursor2.getColumnIndexOrThrow("Comments"));
                            double shiftHoursNormal = cursor2.getDouble(cursor2.getColumnIndexOrThrow("HoursNormal"));
                            double shiftHoursOvertime = cursor2.getDouble(cursor2.getColumnIndexOrThrow("HoursOvertime"));
                            double shiftHoursTotal = cursor2.getDouble(cursor2.getColumnIndexOrThrow("HoursTotal"));
                            int shiftWorkType = cursor2.getInt(cursor2.getColumnIndexOrThrow("WorkType"));
                            double multiplier = cursor2.getDouble(cursor2.getColumnIndexOrThrow("Multiplier"));
                            double shiftAllowance = cursor2.getDouble(cursor2.getColumnIndexOrThrow("Allowance"));
                            double dailyHourLimit = cursor2.getDouble(cursor2.getColumnIndexOrThrow("DailyHourLimit"));
                            int shiftOtMethod = cursor2.getInt(cursor2.getColumnIndexOrThrow("OvertimeMethod"));
                            int shiftNumber = cursor2.getInt(cursor2.getColumnIndexOrThrow("ShiftNumber"));
                            int dayOfWeek;
                            try {
                                // Split-shift rows take Day from Calendar.DAY_OF_WEEK, which
                                // counts Sunday as 1 through Saturday as 7, so a Monday gives "2".
                                // An unparseable date gives 0.
                                calendar.setTime(formatter.parse(shiftDate));
                                dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                dayOfWeek = 0;
                            }
                            ShiftEntry entry = new ShiftEntry();
                            Log.d("TXN2", " ###ADD SHIFT ");
                            Log.d("TXN2", " ### entrydate = " + shiftDate);
                            Log.d("TXN2", " ### WORKTYPE = " + shiftWorkType);
                            // Client name and project come from tblClient, and the charge-out rate
                            // from the weekly record, each through its own query.
                            String shiftClientName = getClientName(shiftClientId);
                            String shiftProject = getClientProject(shiftClientId);
                            double fltChargeOut = getHourlyRate(shiftTimesheetId);
                            entry.autoId = shiftAutoId;
                            entry.idxTimesheet = shiftTimesheetId;
                            entry.entryDate = shiftDate;
                            entry.startTime = shiftStart;
                            entry.finishTime = shiftFinish;
                            entry.breakTime = shiftBreak;
                            entry.overTime = shiftOvertime;
                            entry.comments = shiftComments;
                            entry.task = "";
                            // Only the flag matching the work type is set; the rest keep
                            // ShiftEntry's initial values.
                            if (shiftWorkType == 1) {
                                entry.sickLeave = 1;
                            }
                            if (shiftWorkType == 2) {
                                entry.annualLeave = 1;
                            }
                            if (shiftWorkType == 3) {
                                entry.otherLeave = 1;
                            }
                            if (shiftWorkType == 4) {
                                entry.pubHol = 1;
                            }
                            entry.clientId = shiftClientId;
                            entry.measurement = 0.0d;
                            entry.otTier1Rate = multiplier;
                            entry.otTier2Rate = 1.0d;
                            entry.chargeOutApplied = fltChargeOut;
                            entry.lafhApplied = shiftAllowance;
                            entry.hoursNormal = shiftHoursNormal;
                            entry.hoursOverTime = shiftHoursOvertime;
                            entry.hoursTotal = shiftHoursTotal;
                            entry.entryMethod = 0;
                            entry.client = shiftClientName;
                            entry.project = shiftProject;
                            entry.travelApplied = 0.0d;
                            entry.travelRate = 0.0d;
                            entry.workType = shiftWorkType;
                            entry.day = String.valueOf(dayOfWeek);
                            entry.overtimeMethod = shiftOtMethod;
                            entry.shiftNumber = shiftNumber;
                            entry.dailyOtLimit = dailyHourLimit;
                            // sent and paid hold the values of the last weekly record read above.
                            entry.sent = sent;
                            entry.paid = paid;
                            entry.hoursTimeHalf = 0.0d;
                            entry.encrypted = 0;
                            entry.hoursDoubleTime = 0.0d;
                            entry.costApplied = 0.0d;
                            entry.remoteTimeEntryId = 0;
                            entry.geoLat = 0.0d;
                            entry.geoLong = 0.0d;
                            entry.location = "";
                            entry.task = "";
                            entry.submitted = 0;
                            entry.approved = 0;
                            entry.userId = 1;
                            entry.companyId = 1;
                            entry.clientApprovalCode = "";
                            entry.fullname = "";
                            entry.toilApplied = 0.0d;
                            new TimeEntryRepository(this.context).insertEntry(entry);
                        } while (cursor2.moveToNext());
                    }
                    cursor2.close();
                    break;
                }
                // Carries this record's weekly overtime into the next pass, where it serves only
                // as the fallback value.
                previousWeeklyOvertime = weeklyOvertime;
            }
        }
        cursor1.close();
        db.close();
        // The result is the rebuilt tblTimeEntry table; the method always returns null.
        return null;
    }

    /**
     * Writes the recalculated times and hour totals to the rows matching the entry date, timesheet
     * id and shift number; if none match, nothing changes. calcHoursForShift calls this before
     * saveShift, so saveShift and getWeeklySummary read the new values.
     */
    public void updateShiftTimes(ShiftEntry ts) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("StartTime", ts.startTime);
        values.put("BreakTime", ts.breakTime);
        values.put("OverTime", ts.overTime);
        values.put("FinishTime", ts.finishTime);
        values.put("HoursNormal", Double.valueOf(ts.hoursNormal));
        values.put("HoursOverTime", Double.valueOf(ts.hoursOverTime));
        values.put("HoursTotal", Double.valueOf(ts.hoursTotal));
        db.update("tblTimeEntry", values, "EntryDate= ? AND TimeEntryID= ? AND ShiftNumber= ? ",
                new String[]{ts.entryDate, String.valueOf(ts.idxTimesheet), String.valueOf(ts.shiftNumber)}
        );
        db.close();
    }

    /**
     * Applies the client, project and rates to every tblTimeEntry row of the timesheet, across all
     * days and shifts.
     */
    public void updateClientProject(ShiftEntry ts) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ClientID", Integer.valueOf(ts.clientId));
        values.put("Client", ts.client);
        values.put("Project", ts.project);
        values.put("ChargeOutApplied", Double.valueOf(ts.chargeOutApplied));
        values.put("TravelRate", Double.valueOf(ts.travelRate));
        values.put("OTTier1Rate", Double.valueOf(ts.otTier1Rate));
        db.update("tblTimeEntry", values, "TimeEntryID= ?", new String[]{String.valueOf(ts.idxTimesheet)}
        );
        db.close();
    }

    /**
     * Updates only the comment of the single row identified by AutoID.
     */
    public void updateComments(ShiftEntry ts) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Comments", ts.comments);
        db.update("tblTimeEntry", values, "AutoID= ?", new String[]{String.valueOf(ts.autoId)}
        );
        db.close();
    }

    /**
     * Sums pay for tblTimeEntry rows dated between weekStarting and endDate inclusive, optionally
     * for one client ("0" means all clients). Each row adds normal hours times the charge-out
     * rate, plus overtime hours times the tier-1 multiplier times the rate. Example: 8 normal and
     * 2 overtime hours at 1.5 and a rate of 20 give 160 + 60 = 220. Any exception is logged and
     * the result is 0.0.
     */
    public double calcAmount(String client_id, String overtime, String reportType, String weekStarting, String endDate) {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String filter = " ";
            String order = "";
            ArrayList<String> args = new ArrayList<>();
            args.add(weekStarting);
            args.add(endDate);
            // The client id is bound as an argument; the ordering set here changes only row order,
            // not the sum.
            if (!client_id.equals("0")) {
                filter = " AND t.ClientID=? ";
                args.add(client_id);
                order = " ORDER BY t.EntryDate ASC ";
            }
            if (overtime.equals("0") && overtime.equals("0")) {
                order = " ORDER BY t.EntryDate ASC,Client ASC";
            }
            if (reportType.equals("report")) {
                order = " ORDER BY t.EntryDate ASC, t.Client ASC";
            }
            Cursor cursor1 = db.rawQuery("SELECT  t.EntryDate " +
                    ",t.HoursNormal " +
                    ",t.HoursOverTime " +
                    ",t.HoursDoubleTime " +
                    ",t.OTTier1Rate " +
                    ",t.OTTier2Rate " +
                    ",t.CostApplied " +
                    ",t.ChargeOutApplied " +
                    ",t.OvertimeMethod " +
                    " FROM tblTimeEntry t " +
                    " WHERE t.EntryDate BETWEEN date(?) AND date(?) " + filter + " " +
                    "  " + order
                    , args.toArray(new String[0]));
            cursor1.getCount();
            double amount = 0.0d;
            if (cursor1.moveToFirst()) {
                do {
                    cursor1.getString(0);
                    double hrsNormal = cursor1.getDouble(1);
                    double hrsOT = cursor1.getDouble(2);
                    double otRate1 = cursor1.getDouble(4);
                    cursor1.getDouble(6);
                    double payRate = cursor1.getDouble(7);
                    int otMethod = cursor1.getInt(8);
                    // For methods 3 and 4 the multiplier is zeroed, so their overtime hours add no
                    // amount.
                    if (otMethod == 4 || otMethod == 3) {
                        otRate1 = 0.0d;
                    }
                    amount += hrsNormal * payRate + otRate1 * (hrsOT * payRate) + payRate * 0.0d * 0.0d;
                } while (cursor1.moveToNext());
            }
            cursor1.close();
            db.close();
            return amount;
        } catch (Exception e) {
            Log.d("REPO", "ERROR: CalcAmount : " + e.getMessage());
            e.printStackTrace();
            return 0.0d;
        }
    }

    /**
     * Copies a weekly TimeEntry record to a new week starting at newDate and returns the new
     * record's id. The old record's split shifts are copied too, their dates shifted by the whole
     * number of days between oldDate and newDate. Dates are yyyy-MM-dd; if either fails to parse,
     * the shift is 0 days and split shifts keep their dates.
     */
    public int copyTimesheet(String oldDate, String newDate, String oldID) {
        long days;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date1 = formatter.parse(oldDate);
            days = (int) ((formatter.parse(newDate).getTime() - date1.getTime()) / 86400000L);
        } catch (Exception e) {
            Log.d("XXX", "ERR" + e.getMessage());
            days = 0L;
        }
        String dir;
        // SQLite date modifiers need an explicit sign for positive shifts, while a negative day
        // count already carries its minus. So 7 days gives '+7 day', -7 gives '-7 day' and 0 gives
        // '+0 day'.
        if (days < 0L) {
            dir = "";
        } else {
            dir = "+";
        }
        Log.d("COPY", "source date = " + oldDate);
        Log.d("COPY", "new date = " + newDate);
        Log.d("COPY", "days = " + days);
        Log.d("COPY", "sign = " + dir);
        // The same column list is used for the INSERT and the SELECT, so columns match by
        // position; keep both in step when editing it.
        String fields = String.format(" ClientName,Project,email,age,idxClient,hoursOt,hoursNormal,hoursTotal,hourlyRate,otRate,distance,travelRate,notes,RefNo,WeeklyOTCalc,WeeklyOTHours,OvertimeMethod,PaidBreak," +
                "D1_Hr,D1_St,D1_Br,D1_En,D1_Ot,D1_Comm," +
                "D2_Hr,D2_St,D2_Br,D2_En,D2_Ot,D2_Comm," +
                "D3_Hr,D3_St,D3_Br,D3_En,D3_Ot,D3_Comm," +
                "D4_Hr,D4_St,D4_Br,D4_En,D4_Ot,D4_Comm," +
                "D5_Hr,D5_St,D5_Br,D5_En,D5_Ot,D5_Comm," +
                "D6_Hr,D6_St,D6_Br,D6_En,D6_Ot,D6_Comm," +
                "D7_Hr,D7_St,D7_Br,D7_En,D7_Ot,D7_Comm," +
                "D1_HrNormal,D2_HrNormal,D3_HrNormal,D4_HrNormal,D5_HrNormal,D6_HrNormal,D7_HrNormal," +
                "D1_HrOt,D2_HrOt,D3_HrOt,D4_HrOt,D5_HrOt,D6_HrOt,D7_HrOt," +
                "D1_Allowance,D2_Allowance,D3_Allowance,D4_Allowance,D5_Allowance,D6_Allowance,D7_Allowance," +
                "D1_OTRate,D2_OTRate,D3_OTRate,D4_OTRate,D5_OTRate,D6_OTRate,D7_OTRate," +
                "D1_WorkType,D2_WorkType,D3_WorkType,D4_WorkType,D5_WorkType,D6_WorkType,D7_WorkType," +
                "D1_HrLimit,D2_HrLimit,D3_HrLimit,D4_HrLimit,D5_HrLimit,D6_HrLimit,D7_HrLimit");
        // newDate is bound as the new weekstarting, and oldID selects the source record.
        String strSQL = "INSERT INTO TimeEntry " +
                " ( weekstarting," + fields + " )" +
                "  SELECT ?," + fields +
                " FROM  TimeEntry WHERE id=?";
        Log.d("COPY", strSQL);
        execSql(strSQL, new Object[]{newDate, oldID});
        // The new id is taken as the largest id in TimeEntry, which is the row inserted just above
        // when that insert succeeded.
        int idx = getLastInsertId();
        Log.d("COPY", "new timesheet Id : " + idx);
        // The new record id and the day shift are written into the SQL text. Each copied split
        // shift points at the new record and keeps its AutoID, client, day and hours.
        strSQL = "INSERT INTO tblSplitShift " +
                " (idxTimesheet,autoid,idxclient,entrydate, day, starttime, finishtime, breaktime, overtime, comments, hoursnormal, hoursovertime, hourstotal," +
                "worktype, multiplier, allowance, dailyhourlimit, overtimemethod, shiftnumber)" +
                " " +
                " SELECT  " + idx + ", autoid, idxclient, date(entrydate,'" + dir + days + " day')," +
                " day, starttime, finishtime, breaktime, overtime, comments, hoursnormal, hoursovertime, hourstotal,"
                + " worktype, multiplier, allowance, dailyhourlimit, overtimemethod, shiftnumber"
                + " FROM tblSplitShift WHERE idxTimesheet=?";
        Log.d("COPY", strSQL);
        execSql(strSQL, new Object[]{oldID});
        return idx;
    }

    /**
     * Adds columns missing from an older tblTimeEntry: it reads the column names from a SELECT *
     * cursor and runs ALTER TABLE for the absent ones. The presence of ShiftNumber decides for
     * five columns at once, and TOILTaken decides for TOILApplied too. loadEntry reads these
     * columns with getColumnIndexOrThrow, so on an older table this has to run before such reads.
     */
    public void ensureColumns() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        this.logTag = "STRUCT";
        String rawQuery = "SELECT * FROM tblTimeEntry";
        // The cursor is used only for its column names; no rows are read.
        Cursor c = db.rawQuery(rawQuery, null);
        if (c.getColumnIndex("ShiftNumber") < 0) {
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN ShiftNumber INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN OvertimeMethod INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN TravelRate DOUBLE DEFAULT 0;");
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN Day TEXT;");
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN WorkType INTEGER DEFAULT 0;");
            Log.d(this.logTag, "B208 ADD FIELD:WorkType");
            Log.d(this.logTag, "B208 ADD FIELD:ShiftNumber");
        } else {
            Log.d(this.logTag, "B208 PRESENT FIELD:WorkType");
            Log.d(this.logTag, "B208 PRESENT FIELD:ShiftNumber");
        }
        if (c.getColumnIndex("PaidBreak") < 0) {
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN PaidBreak INTEGER DEFAULT 0;");
            Log.d(this.logTag, "B210 ADD FIELD:PaidBreak");
        } else {
            Log.d(this.logTag, "B210 PRESENT FIELD:PaidBreak");
        }
        if (c.getColumnIndex("DailyOTLimit") < 0) {
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN DailyOTLimit DOUBLE DEFAULT 0;");
            Log.d(this.logTag, "B210 ADD FIELD:DailyOTLimit");
        } else {
            Log.d(this.logTag, "B210 PRESENT FIELD:DailyOTLimit");
        }
        if (c.getColumnIndex("TOILTaken") < 0) {
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN TOILApplied DOUBLE DEFAULT 0;");
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN TOILTaken DOUBLE DEFAULT 0;");
            Log.d(this.logTag, "B295 ADD FIELD:TOILApplied");
        } else {
            Log.d(this.logTag, "B295 PRESENT FIELD:TOILApplied");
        }
        if (c.getColumnIndex("PubHol") < 0) {
            db.execSQL("ALTER TABLE tblTimeEntry ADD COLUMN PubHol INT DEFAULT 0;");
            Log.d(this.logTag, "B296 ADD FIELD:PubHol");
        } else {
            Log.d(this.logTag, "B296 PRESENT FIELD:PubHol");
        }
        c.close();
        db.close();
    }

    /**
     * Returns one String row per tblTimeEntry row dated between startDate and endDate, optionally
     * for one client ("0" means all). It returns null when there are no rows or anything throws.
     * Rows are sorted by client, date and start time when reportFormat is "report"; otherwise
     * SQLite's order applies. Each row has 49 slots, and slots 21 and 48 are never set.
     */
    public String[][] getDetailedReport(String idxClient, String idxWe, String reportFormat, String startDate, String endDate) {
        try {
            String timeFormat = PrefsHelper.getStringPref(this.context, "timetotalformat");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date startDateAsDate = formatter.parse(startDate);
            // Ranges of more than 200 days show the year in each date (d MMM yy); shorter ones use
            // dd MMM.
            int dayCount = (int) ((formatter.parse(endDate).getTime() - startDateAsDate.getTime()) / 86400000L);
            int showHours = !timeFormat.equals("0") ? 1 : 0;
            String filter = !idxClient.equals("0") ? " AND t.ClientID=? " : " ";
            String[] args = !idxClient.equals("0") ? new String[]{startDate, endDate, idxClient}
                    : new String[]{startDate, endDate};
            String order = reportFormat.equals("report") ? " ORDER BY t.Client ASC, t.EntryDate ASC, t.StartTime ASC" : "";
            filter = " WHERE t.EntryDate BETWEEN date(?) AND date(?) " + filter;
            // weekno takes the Monday-based week of year from strftime('%W') and shifts it so the
            // week containing 4 January is week 1: a date in that same week gives W + 1 - W = 1.
            String strSQL = "SELECT t.AutoID, strftime('%W', t.EntryDate) + " +
                    "(1 - strftime('%W', strftime('%Y', t.EntryDate) || '-01-04')) weekno," +
                    "t.EntryDate,t.ClientID,t.ProjectID,t.StartTime,t.FinishTime,t.BreakTime,t.OverTime,t.HoursTotal," +
                    "t.Comments,t.Client,t.Project,t.HoursNormal,t.HoursOverTime," +
                    "t.ChargeOutApplied,t.CostApplied,t.Measurement,t.sickleave,t.Annualleave,t.otherleave,t.lafh," +
                    "t.Submitted,t.Approved,t.Paid,t.Task,t.HoursTimeHalf,t.HoursDoubleTime,t.HoursTotal," +
                    "t.geolat,t.geolong,t.location,t.Encrypted," +
                    "t.OTTier1Rate,t.OTTier2Rate,t.TravelApplied,t.LAFHApplied," +
                    "t.ShiftNumber,t.WorkType,t.OvertimeMethod,t.TravelRate,t.Day,t.DailyOTLimit," +
                    "t.TimeEntryID,t.TOILApplied,t.TOILTaken,t.PubHol,t.entrymethod " +
                    " FROM tblTimeEntry t " + filter + order;
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(strSQL, args);
            String[][] reportCells;
            if (cursor != null && cursor.moveToFirst()) {
                // Rows are sized from the query: one per result row, each with the column count
                // plus one slots.
                reportCells = (String[][]) Array.newInstance(String.class, new int[]{cursor.getCount(), cursor.getColumnCount() + 1});
                double runningTotal = 0.0d;
                int cellIndex = 0;
                do {
                    int autoid = cursor.getInt(0);
                    String weekno = cursor.getString(1);
                    String entryDate = cursor.getString(2);
                    String dt = dayCount > 200 ? ReportUtils.formatDate(entryDate, "d MMM yy", this.context)
                            : ReportUtils.formatDate(entryDate, "dd MMM", this.context);
                    String day = ReportUtils.formatDate(entryDate, "EEE", this.context);
                    String client_id = cursor.getString(3);
                    cursor.getString(4);
                    String start_time = cursor.getString(5);
                    String finish_time = cursor.getString(6);
                    String break_time = cursor.getString(7);
                    String overtime = cursor.getString(8);
                    double dblHrsTotal = cursor.getDouble(9);
                    // runningTotal accumulates in output order and is stored in slot 33; rows of 8
                    // and 7.5 hours store 8.0, then 15.5.
                    runningTotal += dblHrsTotal;
                    String hrsTotal = ReportUtils.formatHours(dblHrsTotal, false, showHours, this.context);
                    String task = cursor.getString(25);
                    String comments = cursor.getString(10);
                    String client_name = cursor.getString(11);
                    String project_name = cursor.getString(12);
                    int submitted = cursor.getInt(22);
                    int approved = cursor.getInt(23);
                    int paid = cursor.getInt(24);
                    // Status is 0 for neither, 1 for submitted and 2 for approved; approval wins
                    // even without submission.
                    int status = submitted == 1 ? 1 : 0;
                    if (approved == 1) {
                        status = 2;
                    }
                    String measurement = cursor.getString(17);
                    String sickLeave = cursor.getString(18);
                    String annualLeave = cursor.getString(19);
                    String otherLeave = cursor.getString(20);
                    String lafh = cursor.getString(21);
                    double dHoursNormal = cursor.getDouble(13);
                    double dHoursOvertime = cursor.getDouble(14);
                    // Slot 26 takes the second HoursTotal column in the select list, which holds
                    // the same value as column 9.
                    double dHoursTotal = cursor.getDouble(28);
                    String geolat = cursor.getString(29);
                    String geolong = cursor.getString(30);
                    String location = cursor.getString(31);
                    cursor.getString(32);
                    String otTier1Rate = cursor.getString(33);
                    cursor.getString(34);
                    String travelAllowanceApplied = cursor.getString(35);
                    String lafhApplied = cursor.getString(36);
                    int shiftno = cursor.getInt(37);
                    int worktype = cursor.getInt(38);
                    int otMethod = cursor.getInt(39);
                    double fltTravelRate = cursor.getDouble(40);
                    String day2 = cursor.getString(41);
                    double dailyOTlimit = cursor.getDouble(42);
                    cursor.getInt(43);
                    double toilApplied = cursor.getDouble(44);
                    double toilTaken = cursor.getDouble(45);
                    String pubHol = cursor.getString(46);
                    String entryMethod = cursor.getString(47);
                    if (comments == null || comments.isEmpty()) {
                        comments = "";
                    }
                    if (task == null || task.isEmpty()) {
                        task = "";
                    }
                    reportCells[cellIndex][0] = Integer.toString(autoid);
                    reportCells[cellIndex][1] = weekno;
                    reportCells[cellIndex][2] = dt;
                    reportCells[cellIndex][3] = ReportUtils.nullToEmpty(client_name);
                    reportCells[cellIndex][4] = ReportUtils.nullToEmpty(project_name);
                    reportCells[cellIndex][5] = start_time;
                    reportCells[cellIndex][6] = finish_time;
                    reportCells[cellIndex][7] = break_time;
                    reportCells[cellIndex][8] = overtime;
                    reportCells[cellIndex][9] = hrsTotal;
                    reportCells[cellIndex][10] = comments;
                    reportCells[cellIndex][11] = String.valueOf(status);
                    reportCells[cellIndex][12] = String.valueOf(measurement);
                    reportCells[cellIndex][13] = String.valueOf(sickLeave);
                    reportCells[cellIndex][14] = String.valueOf(annualLeave);
                    reportCells[cellIndex][15] = String.valueOf(otherLeave);
                    reportCells[cellIndex][16] = String.valueOf(lafh);
                    reportCells[cellIndex][17] = day;
                    reportCells[cellIndex][18] = String.valueOf(submitted);
                    reportCells[cellIndex][19] = String.valueOf(approved);
                    reportCells[cellIndex][20] = String.valueOf(paid);
                    reportCells[cellIndex][22] = task;
                    reportCells[cellIndex][23] = String.valueOf(dHoursNormal);
                    reportCells[cellIndex][24] = String.valueOf(dHoursOvertime);
                    reportCells[cellIndex][25] = "0";
                    reportCells[cellIndex][26] = String.valueOf(dHoursTotal);
                    reportCells[cellIndex][27] = geolat;
                    reportCells[cellIndex][28] = geolong;
                    reportCells[cellIndex][29] = location;
                    reportCells[cellIndex][30] = entryMethod;
                    reportCells[cellIndex][31] = "0";
                    reportCells[cellIndex][32] = client_id;
                    reportCells[cellIndex][33] = String.valueOf(runningTotal);
                    reportCells[cellIndex][34] = otTier1Rate;
                    reportCells[cellIndex][35] = "0";
                    reportCells[cellIndex][36] = travelAllowanceApplied;
                    reportCells[cellIndex][37] = lafhApplied;
                    reportCells[cellIndex][38] = entryDate;
                    reportCells[cellIndex][39] = String.valueOf(shiftno);
                    reportCells[cellIndex][40] = String.valueOf(otMethod);
                    reportCells[cellIndex][41] = String.valueOf(worktype);
                    reportCells[cellIndex][42] = String.valueOf(fltTravelRate);
                    reportCells[cellIndex][43] = day2;
                    reportCells[cellIndex][44] = String.valueOf(dailyOTlimit);
                    reportCells[cellIndex][45] = String.valueOf(toilApplied);
                    reportCells[cellIndex][46] = String.valueOf(toilTaken);
                    reportCells[cellIndex][47] = String.valueOf(pubHol);
                    cellIndex++;
                } while (cursor.moveToNext());
            } else {
                reportCells = null;
            }
            cursor.close();
            db.close();
            return reportCells;
        } catch (Exception e) {
            Log.d("CELL", "DetailedTimeReport ERROR is " + e.getMessage().toString());
            return null;
        }
    }

    /**
     * Clears tblTimeEntry and rebuilds it from the weekly records in non-report mode, so the rows
     * carry no task notes; always returns true.
     */
    public boolean refreshTempData(String weekStarting, String endDate, int idxWe, int idxWeTo) {
        deleteEntries(0);
        copyEntriesToTemp(weekStarting, endDate, idxWe, idxWeTo, false);
        return true;
    }

    /**
     * Totals overtime hours per tier-1 rate for the date range, optionally for one client. It
     * returns one HTML line per rate with a positive total, in rate order: the rate, an escaped
     * symbol, a colon, the hours formatted with mode 0, and <br>. For example, 6 overtime hours at
     * rate 1.5 give one line for 1.5. It returns "" when nothing matches and also when any
     * exception occurs.
     */
    public String getOvertimeSummary(String client_id, String weekStarting, String endDate) {
        String summary = "";
        try {
            String filter = " WHERE t.EntryDate BETWEEN date(?) AND date(?) ";
            String[] args;
            if (!client_id.equals("0")) {
                filter = filter + " AND t.ClientID=? ";
                args = new String[]{weekStarting, endDate, client_id};
            } else {
                filter = filter + " ";
                args = new String[]{weekStarting, endDate};
            }
            String strSQL = "SELECT SUM(t.HoursOverTime),t.OTTier1Rate " +
                    " FROM tblTimeEntry t " + filter + " GROUP BY t.OTTier1Rate " +
                    " ORDER BY t.OTTier1Rate ";
            Log.d("SQL", "CELL SQL : " + strSQL);
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(strSQL, args);
            String lines = "";
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The grid holds the values as strings; slot 1 supplies the rate text for each
                    // line.
                    String[][] reportCells = (String[][]) Array.newInstance(String.class, new int[]{cursor.getCount(), cursor.getColumnCount() + 1});
                    int cellIndex = 0;
                    do {
                        reportCells[cellIndex][0] = String.valueOf(cursor.getDouble(0));
                        reportCells[cellIndex][1] = String.valueOf(cursor.getDouble(1));
                        if (cursor.getDouble(0) > 0.0d) {
                            String strHours = ReportUtils.formatHours(cursor.getDouble(0), false, 0, this.context);
                            lines = lines + String.format("%s\u24e7 : %s<br>", new Object[]{reportCells[cellIndex][1], strHours});
                        }
                        cellIndex++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
            summary = lines;
        } catch (Exception e) {
        }
        return summary;
    }

    /**
     * Returns the rows of one timesheet (TimeEntryID idxWe) dated in the range as a String grid
     * for display, or null when there are none or anything throws. The inner join to tblClient
     * supplies the client name, so rows whose ClientID has no client are left out. The left-joined
     * count gives shifts per day. Without showAll, rows are ordered by name, date, shift and
     * start; with showAll, reports sort by client and others keep SQLite's order.
     */
    public String[][] getTimeEntryCells(String idxWe, String currentid, String currentdt, String currenttype, String callSource, String weekStarting, String endDate, boolean showAll) {
        String logtag = "CELL";
        try {
            String pdfTimeFormat = PrefsHelper.getStringPref(this.context, "pdftimeformat");
            int showDecTime = !PrefsHelper.getStringPref(this.context, "timetotalformat").equals("0") ? 1 : 0;
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            // isReport affects only the ordering.
            boolean isReport = callSource.equals("report");
            String finish_time = "";
            String order = !showAll ? " ORDER BY t.Fullname ASC, t.EntryDate ASC, t.ShiftNumber ASC, t.StartTime ASC"
                    : isReport ? " ORDER BY c.ClientName ASC, t.EntryDate ASC, t.StartTime ASC, ShiftNumber" : "";
            Log.d("REPO1", "idxWe     = " + idxWe);
            Log.d("REPO1", "startdate = " + weekStarting);
            Log.d("REPO1", "enddate   = " + endDate);
            String filter = " WHERE t.EntryDate BETWEEN date(?) AND date(?) " +
                    "AND t.TimeEntryID=? ";
            String strSQL = "SELECT t.AutoID, strftime('%W', t.EntryDate) + " +
                    "(1 - strftime('%W', strftime('%Y', t.EntryDate) || '-01-04')) weekno," +
                    "t.EntryDate,t.ClientID,t.ProjectID,t.StartTime,t.FinishTime,t.BreakTime,t.OverTime,t.HoursTotal,t.Comments,c.ClientName," +
                    "t.Project,t.HoursNormal,t.HoursOverTime,t.ChargeOutApplied,t.CostApplied,t.Measurement," +
                    "t.sickleave,t.Annualleave,t.otherleave,t.lafh,t.Submitted,t.Approved,t.Paid,t.Task,t.HoursTimeHalf,t.HoursDoubleTime,t.HoursTotal, " +
                    "t.geolat, t.geolong, t.location, t.Encrypted, t.OTTier1Rate,t.OTTier2Rate,t.Fullname," +
                    "t.PaidBreak,t.ShiftNumber,t.WorkType,t.OvertimeMethod,t.TravelRate,t.Day,t.DailyOTLimit," +
                    "t.LAFHApplied,cnt.shiftperday, t.TOILApplied,t.TOILTaken,t.PubHol,t.entrymethod " +
                    " FROM tblTimeEntry t, tblClient c ON c.idxClient = t.ClientID" +
                    "  " +
                    "left join" +
                    " (SELECT timeentryid, entrydate, COUNT(entrydate) as shiftperday" +
                    "  FROM tblTimeEntry t2" +
                    "  GROUP BY timeentryid, entrydate) as cnt" +
                    "  " +
                    "ON cnt.entrydate=t.entrydate AND cnt.timeentryid = t.timeentryid " +
                    filter + order;
            Cursor cursor = db.rawQuery(strSQL, new String[]{weekStarting, endDate, idxWe});
            Log.d("REPO1", strSQL);
            if (cursor.getCount() == 0) {
                Log.d("LEAK", "cursor count is 0 ");
            } else {
                Log.d(logtag, "cursor count is " + cursor.getCount());
            }
            String[][] reportCells;
            if (cursor.moveToFirst()) {
                // Each row has two slots beyond the 49 query columns; slots 21, 49 and 50 are
                // never set.
                int cellFields = cursor.getColumnCount() + 2;
                reportCells = (String[][]) Array.newInstance(String.class, new int[]{cursor.getCount(), cellFields});
                Log.d(logtag, "fieldCount = " + cellFields);
                int cellIndex = 0;
                double totalHours = 0.0d;
                while (true) {
                    int autoid = cursor.getInt(0);
                    String weekno = cursor.getString(1);
                    String dt = cursor.getString(2);
                    String dayLabel = ReportUtils.formatDate(dt, "EEE d", this.context);
                    String dayheading = ReportUtils.formatDate(dt, "EEE", this.context);
                    String client_id = cursor.getString(3);
                    cursor.getString(4);
                    String start_time = cursor.getString(5);
                    String rawFinish = cursor.getString(6);
                    String break_time = cursor.getString(7);
                    String overtime = cursor.getString(8);
                    String strStart = start_time == null ? "" : start_time;
                    // finish_time is shared across iterations and cleared at the end of each pass,
                    // so a null finish shows "" rather than the previous row's value.
                    if (rawFinish != null) {
                        finish_time = rawFinish;
                    }
                    if (overtime == null) {
                        overtime = "";
                    }
                    if (break_time == null) {
                        break_time = "";
                    }
                    double dHoursTotal = cursor.getDouble(9);
                    double dHoursNormal = cursor.getDouble(13);
                    double dHoursOvertime = cursor.getDouble(14);
                    totalHours += dHoursTotal;
                    // Zero hours display as an empty cell instead of a formatted 0.
                    String strHours = dHoursTotal == 0.0d ? "" : ReportUtils.formatHours(dHoursTotal, false, showDecTime, this.context);
                    String comments = cursor.getString(10);
                    String client_name = cursor.getString(11);
                    String project_name = cursor.getString(12);
                    int submitted = cursor.getInt(22);
                    int approved = cursor.getInt(23);
                    int paid = cursor.getInt(24);
                    String measurement = cursor.getString(17);
                    String sickLeave = cursor.getString(18);
                    String annualLeave = cursor.getString(19);
                    String otherLeave = cursor.getString(20);
                    String lafh = cursor.getString(21);
                    String task = cursor.getString(25);
                    String geolat = cursor.getString(29);
                    String geolong = cursor.getString(30);
                    String location = cursor.getString(31);
                    String chargeOut = cursor.getString(15);
                    String ot1 = cursor.getString(33);
                    cursor.getString(34);
                    String fullname = cursor.getString(35);
                    int paidbreak = cursor.getInt(36);
                    int shiftno = cursor.getInt(37);
                    int worktype = cursor.getInt(38);
                    int otMethod = cursor.getInt(39);
                    double fltTravelRate = cursor.getDouble(40);
                    String day = cursor.getString(41);
                    double dailyOTlimit = cursor.getDouble(42);
                    double lafhApplied = cursor.getDouble(43);
                    // shiftperday counts all rows with the same timesheet and date, so two shifts
                    // on one day give 2 on both rows.
                    int shifts_per_day = cursor.getInt(44);
                    double toilApplied = cursor.getDouble(45);
                    cursor.getDouble(46);
                    String pubHol = cursor.getString(47);
                    String entryMethod = cursor.getString(48);
                    if (comments == null || comments.isEmpty()) {
                        comments = "";
                    }
                    if (task == null || task.isEmpty()) {
                        task = "";
                    }
                    if (fullname == null || fullname.isEmpty()) {
                        fullname = "";
                    }
                    reportCells[cellIndex][0] = Integer.toString(autoid);
                    reportCells[cellIndex][1] = weekno;
                    reportCells[cellIndex][2] = dayLabel;
                    reportCells[cellIndex][3] = ReportUtils.nullToEmpty(client_name);
                    reportCells[cellIndex][4] = ReportUtils.nullToEmpty(project_name);
                    reportCells[cellIndex][5] = strStart;
                    reportCells[cellIndex][6] = finish_time;
                    reportCells[cellIndex][7] = break_time;
                    reportCells[cellIndex][8] = overtime;
                    reportCells[cellIndex][9] = strHours;
                    reportCells[cellIndex][10] = comments;
                    reportCells[cellIndex][11] = dt;
                    reportCells[cellIndex][12] = String.valueOf(measurement);
                    reportCells[cellIndex][13] = String.valueOf(sickLeave);
                    reportCells[cellIndex][14] = String.valueOf(annualLeave);
                    reportCells[cellIndex][15] = String.valueOf(otherLeave);
                    reportCells[cellIndex][16] = String.valueOf(lafh);
                    reportCells[cellIndex][17] = dayheading;
                    reportCells[cellIndex][18] = String.valueOf(submitted);
                    reportCells[cellIndex][19] = String.valueOf(approved);
                    reportCells[cellIndex][20] = String.valueOf(paid);
                    reportCells[cellIndex][22] = task;
                    reportCells[cellIndex][23] = String.valueOf(dHoursNormal);
                    reportCells[cellIndex][24] = String.valueOf(dHoursOvertime);
                    reportCells[cellIndex][25] = idxWe;
                    reportCells[cellIndex][26] = String.valueOf(dHoursTotal);
                    reportCells[cellIndex][27] = geolat;
                    reportCells[cellIndex][28] = geolong;
                    reportCells[cellIndex][29] = location;
                    reportCells[cellIndex][30] = entryMethod;
                    reportCells[cellIndex][31] = chargeOut;
                    reportCells[cellIndex][32] = client_id;
                    reportCells[cellIndex][33] = String.valueOf(totalHours);
                    reportCells[cellIndex][34] = ot1;
                    reportCells[cellIndex][35] = String.valueOf(shiftno);
                    reportCells[cellIndex][36] = String.valueOf(paidbreak);
                    reportCells[cellIndex][37] = fullname;
                    reportCells[cellIndex][38] = String.valueOf(worktype);
                    reportCells[cellIndex][39] = String.valueOf(otMethod);
                    reportCells[cellIndex][40] = String.valueOf(fltTravelRate);
                    reportCells[cellIndex][41] = String.valueOf(day);
                    reportCells[cellIndex][42] = String.valueOf(dailyOTlimit);
                    reportCells[cellIndex][43] = String.valueOf(lafhApplied);
                    reportCells[cellIndex][44] = String.valueOf(shifts_per_day);
                    // With the pdftimeformat preference set to "12", slots 45 and 46 hold
                    // lower-case 12-hour times; otherwise they repeat the 24-hour text.
                    if (pdfTimeFormat.equals("12")) {
                        String str1 = ReportUtils.convert24To12(strStart);
                        String str2 = ReportUtils.convert24To12(finish_time);
                        reportCells[cellIndex][45] = str1.toLowerCase();
                        reportCells[cellIndex][46] = str2.toLowerCase();
                    } else {
                        reportCells[cellIndex][45] = strStart;
                        reportCells[cellIndex][46] = finish_time;
                    }
                    reportCells[cellIndex][47] = String.valueOf(toilApplied);
                    reportCells[cellIndex][48] = String.valueOf(pubHol);
                    if (dHoursTotal > 0.0d) {
                        Log.d(logtag, "autoid         =" + autoid);
                        Log.d(logtag, "starttime      =" + strStart);
                        Log.d(logtag, "finishtime     =" + finish_time);
                        Log.d(logtag, "overtime       =" + overtime);
                        Log.d(logtag, "hrsTot         :" + dHoursTotal);
                    }
                    cellIndex++;
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    finish_time = "";
                }
            } else {
                reportCells = null;
            }
            cursor.close();
            db.close();
            Log.d(logtag, "CELL DB.CLOSE()");
            return reportCells;
        } catch (Exception e) {
            Log.d("TXN", "TIMEENTRYCELL ERROR is " + e.getMessage());
            return null;
        }
    }

    /**
     * Builds a 7x21 week grid for one timesheet. Its non-deleted rows are grouped by date, each
     * date fills the row for its offset from weekStarting, and row 6 also receives weekly totals.
     * Per date the grid gets the earliest start, the latest finish, the summed break, the summed
     * hours, and the joined task and comment text. It returns null when the timesheet has no rows;
     * an exception during filling is logged and the grid as built so far is returned.
     */
    public String[][] getTimeSheetReport(int idxWe, String reportType, String weekStarting, String endDate, boolean preventLineBreaks) {
        String otMethod = "0";
        int showHours = !PrefsHelper.getStringPref(this.context, "timetotalformat").equals("0") ? 1 : 0;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String order = reportType.equals("report") ? " ORDER BY t.EntryDate ASC, t.ShiftNumber ASC" : "";
        // idxWe is an int, so writing it into the SQL text can only produce a number.
        String filter = " WHERE t.TimeEntryID = " + idxWe + " AND t.isDeleted=0 ";
        // min and max on the time text give the earliest start and latest finish, because
        // zero-padded HH:mm strings sort as times. Each break becomes seconds by reading it as a
        // time on 1970-01-01 with strftime('%s'), e.g. "00:30" becomes 1800. group_concat joins
        // texts with commas, and the ",," left by empty entries becomes a space.
        String strSQL = "SELECT " +
                "  EntryDate " +
                ",t.EntryDate " +
                ",min(t.StartTime) " +
                ",max(t.FinishTime) " +
                ",sum(strftime('%s','1970-01-01 ' || t.BreakTime) ) " +
                ",sum(t.HoursNormal) " +
                ",sum(t.HoursOverTime) " +
                ",sum(t.HoursTotal) " +
                ",replace(group_concat(t.Task),',,',' '),replace(group_concat(t.Comments),',,',' '),t.OvertimeMethod," +
                "max(t.WorkType) " +
                ",CASE WHEN t. ShiftNumber=1 THEN t.HoursTotal ELSE 0 END as LeaveHours " +
                " FROM tblTimeEntry t" + filter + " GROUP BY t.EntryDate,EntryDate" + order;
        Log.d("REPO2", "report sql is " + strSQL);
        Cursor cursor = db.rawQuery(strSQL, null);
        if (cursor.getCount() == 0) {
            Log.d("REPO2", "CURSOR COUNT IS 0");
            cursor.close();
            db.close();
            return null;
        }
        Log.d("REPO2", "CURSOR COUNT IS " + cursor.getCount());
        String[][] weekCells = null;
        try {
            double hoursNormalTotal = 0.0d;
            double hoursOvertimeTotal = 0.0d;
            double hourstotalTotal = 0.0d;
            double otherLeaveTotal = 0.0d;
            double pubHolTotal = 0.0d;
            if (cursor.moveToFirst()) {
                Log.d("REPO2", "dayCount = " + 7);
                weekCells = (String[][]) Array.newInstance(String.class, new int[]{7, 21});
                // fillWeekDays pre-labels all seven rows with Monday-first names and dates, so
                // dates without rows still appear as blank rows.
                weekCells = fillWeekDays(weekCells, weekStarting);
                int dayno = 0;
                do {
                    String dt = cursor.getString(1);
                    String day = ReportUtils.formatDate(dt, "d MMM", this.context);
                    String dayname = ReportUtils.formatDate(dt, "EEE", this.context);
                    Log.d("REPO3", "entryDate     = " + dt);
                    Log.d("REPO3", "displayDate   = " + day);
                    Log.d("REPO3", "dayName       = " + dayname);
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    try {
                        Date date1 = formatter.parse(dt);
                        Date date2 = formatter.parse(weekStarting);
                        // dayno is the whole-day offset from weekStarting. Adding one hour before
                        // dividing keeps a span shortened by a one-hour clock change from rounding
                        // down a day, and the +1 and -1 cancel. For example, an entry three days
                        // later lands in row 3. On a parse failure dayno keeps its previous value.
                        dayno = (int) ((((((date1.getTime() - date2.getTime()) / 1000) + 3600) / 60) / 60) / 24) + 1;
                        dayno--;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d("REPO3", "ERROR");
                    }
                    String rawStart = cursor.getString(2);
                    String rawFinish = cursor.getString(3);
                    String startTime = ReportUtils.to12HourTime(rawStart, preventLineBreaks);
                    String finishTime = ReportUtils.to12HourTime(rawFinish, preventLineBreaks);
                    // The summed break seconds become hours, e.g. 1800 s gives 0.5.
                    double breakTime = cursor.getDouble(4) / 3600.0d;
                    String breakText;
                    if (breakTime > 0.0d) {
                        breakText = ReportUtils.formatHours(breakTime, false, showHours, this.context);
                    } else {
                        breakText = "";
                    }
                    String workType = cursor.getString(11);
                    double hoursnormal = cursor.getDouble(5);
                    double hours = cursor.getDouble(6);
                    double hourstotal = cursor.getDouble(7);
                    String strHoursNormal = "";
                    if (hoursnormal > 0.0d) {
                        strHoursNormal = ReportUtils.formatHours(hoursnormal, false, showHours, this.context);
                    }
                    String strHoursOvertime = "";
                    if (hours > 0.0d) {
                        strHoursOvertime = ReportUtils.formatHours(hours, false, showHours, this.context);
                    }
                    String strHoursTotal = hourstotal > 0.0d ? ReportUtils.formatHours(hourstotal, false, showHours, this.context) : "";
                    hoursNormalTotal += hoursnormal;
                    hoursOvertimeTotal += hours;
                    hourstotalTotal += hourstotal;
                    String task = cursor.getString(8);
                    String comments = cursor.getString(9);
                    otMethod = cursor.getString(10);
                    // OvertimeMethod and LeaveHours are bare columns in a grouped query, so SQLite
                    // takes each from one row of the date's group.
                    double leaves = cursor.getDouble(12);
                    if (task == null) {
                        task = "";
                    }
                    if (comments == null) {
                        comments = "";
                    }
                    // Commas left by group_concat are turned into spaces in both texts.
                    comments = comments.replace(",", " ");
                    task = task.replace(",", " ");
                    workType.equals("1");
                    workType.equals("2");
                    // Work type 3 adds the day's leave hours to other leave, and work type 4 adds
                    // them to public holidays. These totals are kept here because getWeeklySummary
                    // returns only annual and sick leave.
                    if (workType.equals("3")) {
                        otherLeaveTotal += leaves;
                    }
                    if (workType.equals("4")) {
                        pubHolTotal += leaves;
                    }
                    if (!rawStart.isEmpty()) {
                        Log.d("REPO1", "date     :" + day);
                        Log.d("REPO1", "dayname  :" + dayname + "  dayNo:" + dayno);
                        Log.d("REPO1", "worktype :" + workType);
                        Log.d("REPO1", "hrsnorm          :" + hoursnormal);
                        Log.d("REPO1", "hrsot            :" + hours);
                        Log.d("REPO1", "hrstotal         :" + hourstotal);
                        Log.d("REPO1", "displayHrsNorm   :" + strHoursNormal);
                        Log.d("REPO1", "overtimemethod   :" + otMethod);
                        Log.d("REPO3", "---------");
                    }
                    weekCells[dayno][0] = dayname;
                    weekCells[dayno][1] = day;
                    weekCells[dayno][2] = startTime;
                    weekCells[dayno][3] = finishTime;
                    weekCells[dayno][4] = breakText;
                    weekCells[dayno][5] = strHoursNormal;
                    weekCells[dayno][6] = strHoursOvertime;
                    weekCells[dayno][7] = strHoursTotal;
                    weekCells[dayno][8] = task;
                    weekCells[dayno][9] = comments;
                    weekCells[dayno][10] = dt;
                    weekCells[dayno][11] = otMethod;
                    weekCells[dayno][16] = workType;
                } while (cursor.moveToNext());
            }
            Log.d("REPO3", "dayCount               : " + 7);
            Log.d("REPO3", "running total overtime : " + hoursOvertimeTotal);
            Log.d("REPO3", "running total normal   : " + hoursNormalTotal);
            Log.d("REPO3", "running total total    : " + hourstotalTotal);
            // The weekly totals use the overtime method of the last date processed.
            ArrayList<String> results = getWeeklySummary(idxWe, Integer.parseInt(otMethod));
            String weeklyNormal = results.get(0);
            String weeklyOvertime = results.get(1);
            String weeklyTotal = results.get(2);
            String allowance = results.get(3);
            String toilTaken = results.get(4);
            String annualLeave = results.get(5);
            String sickLeave = results.get(6);
            // Row 6 doubles as the summary row: its slots 11 to 20 are overwritten with weekly
            // totals, so slot 11 no longer holds that day's overtime method. Sick leave goes in 17
            // and annual leave in 18, the reverse of their order in getWeeklySummary's list.
            String[] summaryRow = weekCells[6];
            summaryRow[11] = weeklyNormal;
            summaryRow[12] = weeklyOvertime;
            summaryRow[13] = weeklyTotal;
            summaryRow[14] = allowance;
            summaryRow[15] = toilTaken;
            summaryRow[17] = sickLeave;
            summaryRow[18] = annualLeave;
            summaryRow[19] = String.valueOf(pubHolTotal);
            weekCells[6][20] = String.valueOf(otherLeaveTotal);
        } catch (Exception e3) {
            Log.d("REPO", "ERROR: TimeSheetReport : " + e3.getMessage());
            e3.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return weekCells;
    }

    /**
     * Recalculates one shift from its typed times, stores the result, and returns normal, overtime
     * and total hours as strings in that order. It loads the stored row for the overtime method,
     * daily limit and paid-break flag, computes hours from the HH:mm start and finish less the
     * break, and applies the overtime rules. It then calls updateShiftTimes followed by saveShift,
     * which pushes the shift to the weekly store and refreshes totals. For method 0 it may show a
     * toast, so it has to run on a thread with a Looper.
     */
    public ArrayList calcHoursForShift(int autoid, int idxWe, int shiftno, String startTime, String finishTime, String breakTime, String overTime, String entrydate) {
        String logtag = "CALC1";
        Log.d("CALC2", "calcHoursForShift autoid      = " + autoid);
        Log.d(logtag, "calcHoursForShift shiftnumb   = " + shiftno);
        Log.d(logtag, "calcHoursForShift entrydate   = " + entrydate);
        Log.d(logtag, "calcHoursForShift  start_time = " + startTime);
        Log.d(logtag, "calcHoursForShift finish_time = " + finishTime);
        Log.d(logtag, "calcHoursForShift  break_time = " + breakTime);
        Log.d(logtag, "calcHoursForShift  overtime   = " + overTime);
        int showHours = !PrefsHelper.getStringPref(this.context, "timetotalformat").equals("0") ? 1 : 0;
        ArrayList<String> results = new ArrayList<>();
        new ReportUtils(this.context);
        // Settings come from the row already stored for this date, timesheet and shift, not from
        // the arguments.
        ShiftEntry sh = loadEntry(entrydate, idxWe, shiftno);
        int otMethod = sh.overtimeMethod;
        double dblD1HRLimit = sh.dailyOtLimit;
        Double.valueOf(PrefsHelper.getStringPref(this.context, "weeklyothours")).doubleValue();
        int paidBreak = sh.paidBreak;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date1 = null;
        Date date2 = null;
        double breakMins = 0.0d;
        double overtimeMins;
        try {
            if (startTime.length() > 0) {
                date1 = format.parse(startTime);
            }
            if (finishTime.length() > 0) {
                date2 = format.parse(finishTime);
            }
            if (breakTime.length() > 0) {
                // Break and overtime are "H:MM" durations turned into minutes, e.g. "1:15" gives
                // 75. Only ParseException is caught, so malformed numbers here throw
                // NumberFormatException to the caller.
                String[] breakParts = breakTime.split(":");
                breakMins = Integer.parseInt(breakParts[0]) * 60 + Integer.parseInt(breakParts[1]);
            } else {
                breakMins = 0.0d;
            }
            // Overtime text without a colon, such as a decimal figure, counts as 0 minutes.
            if (overTime.length() > 0 && overTime.contains(":")) {
                String[] overtimeParts = overTime.split(":");
                overtimeMins = Integer.parseInt(overtimeParts[0]) * 60 + Integer.parseInt(overtimeParts[1]);
            } else {
                overtimeMins = 0.0d;
            }
        } catch (ParseException e) {
            Log.d(logtag, "calcDailyHours exception = " + e.getMessage());
            overtimeMins = 0.0d;
        }
        // Break minutes become hours rounded to 4 places through ReportUtils.roundWithMode, e.g.
        // 30 minutes gives 0.5.
        double dblBreakTime = ReportUtils.roundWithMode(breakMins / 60.0d, 4, 1);
        // With a paid break, or without both times, nothing is deducted for the break.
        if (paidBreak == 1 || date1 == null || date2 == null) {
            dblBreakTime = 0.0d;
        }
        double dblHrOT = ReportUtils.roundWithMode(overtimeMins / 60.0d, 4, 1);
        long diff = 0L;
        if (date1 != null && date2 != null) {
            try {
                long start = date1.getTime();
                long finish = date2.getTime();
                // a finish before the start runs past midnight
                if (finish > start) {
                    diff = finish - start;
                } else {
                    // Example: start 22:00 and finish 06:00 give (79200000 - 21600000 - 86400000)
                    // * -1 = 28800000 ms, i.e. 8 hours; equal times give a full day.
                    diff = (start - finish - 86400000L) * -1L;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Whole days are dropped from the span, so the full 24-hour span from equal times becomes
        // 0.
        long remainder = diff - (int) (diff / 86400000L) * 86400000;
        int hours = (int) (remainder / 3600000L);
        // Total hours are the whole hours plus the remaining minutes as a fraction, less the
        // break: a span of 8 h 30 min with a 30-minute break gives 8 + 0.5 - 0.5 = 8.0.
        double dblHrsTotal = ReportUtils.roundWithMode(hours + ReportUtils.roundWithMode((int) (remainder - 3600000 * hours) / 60000 / 60.0d, 4, 1), 4, 1) - dblBreakTime;
        // Method 5 records no overtime for the shift; calculateToil later derives TOIL from the
        // day's total.
        if (otMethod == 5) {
            dblHrOT = 0.0d;
        }
        double dblHrsNormal = dblHrsTotal - dblHrOT;
        String strOvertime;
        // Overtime larger than the total is capped: normal and overtime both become the total, and
        // the overtime text is rebuilt from it. For example, a total of 3 with "4:00" typed gives
        // 3 and 3. Only method 0 shows a warning toast.
        if (dblHrOT > dblHrsTotal) {
            if (otMethod == 0) {
                Toast.makeText(this.context, this.context.getString(R.string.overtime_exceeds_total), Toast.LENGTH_LONG).show();
            }
            strOvertime = ReportUtils.formatHours(dblHrsTotal, true, 2, this.context);
            dblHrsNormal = dblHrsTotal;
            dblHrOT = dblHrsNormal;
        } else {
            strOvertime = overTime;
        }
        // Methods 1 and 4 apply the stored daily limit: hours above it become overtime, so a limit
        // of 8 and a total of 10 give 2 overtime and 8 normal. Below the limit, overtime is 0 and
        // normal keeps the value computed above.
        if (otMethod == 1 || otMethod == 4) {
            Log.d(logtag, " ----- ADJUST FOR DAILY OT --------");
            Log.d(logtag, "dblD1HRLimit=" + dblD1HRLimit);
            Log.d(logtag, "dblHrTotal  =" + dblHrsTotal);
            if (dblHrsTotal >= dblD1HRLimit) {
                dblHrOT = dblHrsTotal - dblD1HRLimit;
            } else {
                dblD1HRLimit = dblHrsNormal;
                dblHrOT = 0.0d;
            }
            Log.d(logtag, "dblHrNormal =" + dblD1HRLimit);
            Log.d(logtag, "dblHrOt     =" + dblHrOT);
            strOvertime = ReportUtils.formatHours(dblHrOT, true, showHours, this.context);
            dblHrsNormal = dblD1HRLimit;
        }
        // Without a start or finish time every figure is zero.
        if (startTime.length() == 0 || finishTime.length() == 0) {
            dblHrsNormal = 0.0d;
            dblHrsTotal = 0.0d;
            dblHrOT = 0.0d;
        }
        // Stored normal hours are total minus overtime, each figure passed through
        // ReportUtils.parseDecimal; under a daily limit, a total of 10 with 2 overtime stores 8
        // normal.
        double dbl1 = ReportUtils.parseDecimal(String.valueOf(dblHrsTotal - dblHrOT));
        double dbl2 = ReportUtils.parseDecimal(String.valueOf(dblHrOT));
        double dbl3 = ReportUtils.parseDecimal(String.valueOf(dblHrsTotal));
        Log.d("CALC2", "HERE calcHoursForShift  dblHrOt = " + dblHrOT + " overtime=" + strOvertime);
        ShiftEntry sh2 = new ShiftEntry();
        sh2.idxTimesheet = idxWe;
        sh2.entryDate = entrydate;
        sh2.shiftNumber = shiftno;
        sh2.startTime = startTime;
        sh2.finishTime = finishTime;
        sh2.breakTime = breakTime;
        sh2.overTime = strOvertime;
        sh2.hoursNormal = dbl1;
        sh2.hoursOverTime = dbl2;
        sh2.hoursTotal = dbl3;
        sh2.autoId = autoid;
        // Order matters: the row must hold the new figures before saveShift reloads it and sums
        // the week.
        updateShiftTimes(sh2);
        saveShift(autoid, idxWe, entrydate, shiftno);
        results.add(String.valueOf(dbl1));
        results.add(String.valueOf(dbl2));
        results.add(String.valueOf(dbl3));
        Log.d(logtag, "calcHoursForShift dblHrNormal= " + dblHrsNormal + " dbl1 = " + dbl1);
        Log.d(logtag, "calcHoursForShift dblHrOT    = " + dblHrOT + " dbl2 = " + dbl2);
        Log.d(logtag, "calcHoursForShift dblHrTotal = " + dblHrsTotal + " dbl3 = " + dbl3 + " CORRECT HERE");
        return results;
    }

    /**
     * Converts the summed HoursTotal of one timesheet's rows on entrydate into TOIL units. Over 8
     * up to 11.5 hours gives 0.5, over 11.5 up to 18.5 gives 1.0, above 18.5 gives 1.5, and 8 or
     * less gives 0. The query covers a single date, so only arr[0] is set and the other six slots
     * stay 0. For example, shifts of 7 and 5 hours sum to 12 and give 1.0.
     */
    public double[] calculateToil(int idxWe, String entrydate) {
        Log.d("TOIL", "calculateTOILforDay" + entrydate);
        double[] arr = new double[7];
        for (int i = 0; i < 7; i++) {
            arr[i] = 0.0d;
        }
        String strSQL = "SELECT EntryDate,SUM(HoursTotal)  " +
                " FROM tblTimeEntry WHERE TimeEntryID = " + idxWe + " AND EntryDate = ? GROUP BY EntryDate";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, new String[]{entrydate});
        Log.d("TOIL", "sql =" + strSQL);
        Log.d("TOIL", "cursor COUNT =" + cursor.getCount());
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int dayIndex = 0;
                do {
                    String entrydate2 = cursor.getString(0);
                    double hrsTotal = cursor.getDouble(1);
                    double TOIL = 0.0d;
                    if (hrsTotal > 8.0d && hrsTotal <= 11.5d) {
                        TOIL = 0.5d;
                    }
                    if (hrsTotal > 11.5d && hrsTotal <= 18.5d) {
                        TOIL = 1.0d;
                    }
                    if (hrsTotal > 18.5d) {
                        TOIL = 1.5d;
                    }
                    Log.d("TOIL", entrydate2 + " DAY=" + dayIndex + " TOIL=" + TOIL + " days for " + hrsTotal + " hrs");
                    arr[dayIndex] = TOIL;
                    dayIndex++;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return arr;
    }

    /**
     * Sums HoursTotal of one timesheet's rows by leave flag and returns the totals as strings in
     * the order sick, annual, public holiday, other; callers must read them in that order. A row
     * flagged for several kinds counts in each.
     */
    public ArrayList getLeaveTotals(int idxWe) {
        ArrayList<String> leave = new ArrayList<>();
        String strSQL = "SELECT " +
                " CASE WHEN t.SickLeave   = 1 THEN t.HoursTotal ELSE 0 END as SL," +
                " CASE WHEN t.AnnualLeave = 1 THEN t.HoursTotal ELSE 0 END as AL," +
                " CASE WHEN t.OtherLeave  = 1 THEN t.HoursTotal ELSE 0 END as OL," +
                " CASE WHEN t.PubHol      = 1 THEN t.HoursTotal ELSE 0 END as PH " +
                " FROM tblTimeEntry t " +
                " WHERE t.TimeEntryID = " + idxWe;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, null);
        double sl = 0.0d;
        double al = 0.0d;
        double pl = 0.0d;
        double ph = 0.0d;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    sl += cursor.getDouble(0);
                    al += cursor.getDouble(1);
                    pl += cursor.getDouble(2);
                    ph += cursor.getDouble(3);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        leave.add(String.valueOf(sl));
        leave.add(String.valueOf(al));
        leave.add(String.valueOf(ph));
        leave.add(String.valueOf(pl));
        Log.d("LEAVE", "SL=" + sl);
        Log.d("LEAVE", "AL=" + al);
        Log.d("LEAVE", "PH=" + ph);
        return leave;
    }

    /**
     * Returns seven strings for one timesheet: normal hours, overtime, total, allowance, TOIL
     * taken, annual leave and sick leave, in that order. Annual and sick leave sum HoursNormal of
     * rows with work type 2 and 1 respectively. The aggregate query has no GROUP BY, so it yields
     * a single row.
     */
    public ArrayList getWeeklySummary(int idxWe, int otMethod) {
        ArrayList<String> result = new ArrayList<>();
        String strSQL = "SELECT " +
                " SUM(t1.HoursNormal), " +
                "  SUM(t1.HoursOvertime), " +
                "            SUM(t1.HoursTotal), " +
                "               SUM(t1.LAFHApplied) as Allowance, " +
                " SUM(t1.ToilTaken) as ToilTaken, " +
                "   case when ann.al is null then 0 else ann.al end as AnnLeave, " +
                "  case when sick.si is null then 0 else sick.si end as SickLeave " +
                " FROM tblTimeEntry t1 " +
                " LEFT JOIN " +
                "( SELECT SUM(HoursNormal) as al, TimeEntryID " +
                " FROM tblTimeEntry " +
                "WHERE worktype = 2 " +
                " GROUP BY TimeEntryID " +
                " ) ann on ann.TimeEntryID = t1.TimeEntryID " +
                " LEFT JOIN " +
                "( SELECT SUM(HoursNormal) as si, TimeEntryID " +
                " FROM tblTimeEntry " +
                "WHERE worktype = 1 " +
                " GROUP BY TimeEntryID " +
                " ) sick on sick.TimeEntryID = t1.TimeEntryID " +
                " WHERE t1.TimeEntryID = " + idxWe;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, null);
        int reccount = cursor.getCount();
        double normalHours = 0.0d;
        double overtime = 0.0d;
        double hoursTotal = 0.0d;
        double allowance = 0.0d;
        double toiltaken = 0.0d;
        double annualLeave = 0.0d;
        double sickLeave = 0.0d;
        if (reccount > 0) {
            if (cursor.moveToFirst()) {
                normalHours = cursor.getDouble(0);
                overtime = cursor.getDouble(1);
                hoursTotal = cursor.getDouble(2);
                allowance = cursor.getDouble(3);
                toiltaken = cursor.getDouble(4);
                annualLeave = cursor.getDouble(5);
                sickLeave = cursor.getDouble(6);
            }
            cursor.close();
        }
        db.close();
        // Weekly methods 2 and 3 ignore the stored split and re-derive it from the weeklyothours
        // threshold. With a threshold of 38, a total of 42 gives 38 normal and 4 overtime, and a
        // total of 30 gives 30 and 0.
        if (otMethod == 2 || otMethod == 3) {
            normalHours = Double.valueOf(PrefsHelper.getStringPref(this.context, "weeklyothours"));
            if (hoursTotal > normalHours) {
                overtime = hoursTotal - normalHours;
            } else {
                overtime = 0.0d;
                normalHours = hoursTotal;
            }
        }
        // overtime method 5 reports no overtime hours
        double reportedOvertime = otMethod != 5 ? overtime : 0.0d;
        result.add(String.valueOf(normalHours));
        result.add(String.valueOf(reportedOvertime));
        result.add(String.valueOf(hoursTotal));
        result.add(String.valueOf(allowance));
        result.add(String.valueOf(toiltaken));
        result.add(String.valueOf(annualLeave));
        result.add(String.valueOf(sickLeave));
        return result;
    }

    /**
     * Sums one column of tblTimeEntry for dates from FromDate to ToDate inclusive, or from the
     * entitlementstartdate preference onward when FromDate is empty. The sum is cut to an int by
     * getInt: 7.5 + 7.5 + 4 = 19, and 7.5 alone gives 7. fieldname is written into the SQL, so it
     * must be a column name.
     */
    public int sumColumn(String fieldname, int idxWe, String FromDate, String ToDate) {
        String logtag = "COUNT";
        int recs = 0;
        String strFrom = PrefsHelper.getStringPref(this.context, "entitlementstartdate");
        String strSQL;
        String[] args;
        if (FromDate.length() > 0) {
            // The dates compare as text, which orders correctly for yyyy-MM-dd values.
            strSQL = String.format("SELECT SUM(%s) FROM tblTimeEntry WHERE (EntryDate>=? AND EntryDate<=? ) ", new Object[]{fieldname});
            args = new String[]{FromDate, ToDate};
        } else {
            strSQL = String.format("SELECT SUM(%s) FROM tblTimeEntry WHERE EntryDate>=?", new Object[]{fieldname});
            args = new String[]{strFrom};
        }
        Log.d(logtag, strSQL);
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, args);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                recs = cursor.getInt(0);
            }
            cursor.close();
        }
        db.close();
        Log.d(logtag, "RECS=" + recs);
        return recs;
    }

    /**
     * Counts weekly TimeEntry records for the client, not tblTimeEntry rows.
     */
    public int countEntriesForClient(int idxClient) {
        String strSQL = "SELECT count(*) FROM TimeEntry WHERE idxClient = " + idxClient;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, null);
        cursor.moveToFirst();
        int recs = cursor.getInt(0);
        cursor.close();
        db.close();
        return recs;
    }

    /**
     * autoid 0 removes every tblTimeEntry row without resetting the AUTOINCREMENT counter; any
     * other value removes the single row with that AutoID.
     */
    public void deleteEntries(long autoid) {
        String logtag = "TXN";
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (autoid == 0) {
            Log.d(logtag, "CLEAR ALL DATA FROM TEMP tblTimeEntry");
            db.execSQL("delete from tblTimeEntry");
        } else {
            Log.d(logtag, "DELETE FROM TEMP tblTimeEntry for autoId=" + autoid);
            db.delete("tblTimeEntry", "AutoID= ?", new String[]{String.valueOf(autoid)});
        }
        db.close();
    }

    /**
     * For a shift number above 1, deletes that split shift, renumbers the later shifts of the
     * date, and writes the week's totals to the weekly record. The totals come from
     * getWeeklySummary using shift 1's overtime method. For shift 1 nothing is changed. Always
     * returns true.
     */
    public boolean deleteShift(int idxWe, String dt, int shiftno) {
        String logtag = "DELETE";
        Log.d(logtag, "deleteShiftFromDatabase " + dt);
        ArrayList<String> weeklyTotals = getWeeklySummary(idxWe, loadEntry(dt, idxWe, 1).overtimeMethod);
        String weeklyShiftHours = weeklyTotals.get(0);
        String weeklyShiftOt = weeklyTotals.get(1);
        String weeklyShiftTotal = weeklyTotals.get(2);
        if (shiftno > 1) {
            new ShiftDatabase(this.context).deleteShift(idxWe, shiftno, dt);
            // Later shifts on the same date move down one in both tables; deleting shift 2 of 1,
            // 2, 3, 4 leaves 1, 2, 3.
            execSql(String.format("UPDATE tblSplitShift  SET shiftnumber=shiftnumber-1  WHERE idxTimesheet=%d and shiftnumber>%d and entrydate=?", new Object[]{Integer.valueOf(idxWe), Integer.valueOf(shiftno)}), new Object[]{dt});
            execSql(String.format("UPDATE tblTimeEntry SET Shiftnumber=shiftnumber-1  WHERE TimeEntryId=%d and shiftnumber>%d and entrydate=?", new Object[]{Integer.valueOf(idxWe), Integer.valueOf(shiftno)}), new Object[]{dt});
            execSql(String.format("UPDATE %s SET hourstotal=%s, hoursot=%s, hoursnormal=%s WHERE %s=%s", new Object[]{"TimeEntry", weeklyShiftTotal, weeklyShiftOt, weeklyShiftHours, "id", Integer.valueOf(idxWe)}));
        }
        return true;
    }

    /**
     * Runs a statement on the helper's database and closes it. Any exception is logged and
     * swallowed, so callers cannot tell that a statement failed. getReadableDatabase returns the
     * writable database whenever it can be opened for writing, which the UPDATE and INSERT callers
     * rely on.
     */
    public void execSql(String sql) {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            db.execSQL(sql);
            Log.d("SQL EXEC:", sql);
            db.close();
        } catch (Exception e) {
            Log.d("SQL ERR:", "ERROR is " + e.getMessage());
        }
    }

    /**
     * Same as execSql(String), but binds bindArgs to the ? placeholders instead of formatting
     * values into the text.
     */
    private void execSql(String sql, Object[] bindArgs) {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            db.execSQL(sql, bindArgs);
            Log.d("SQL EXEC:", sql);
            db.close();
        } catch (Exception e) {
            Log.d("SQL ERR:", "ERROR is " + e.getMessage());
        }
    }

    /**
     * Returns the ClientName of the tblClient row with idxClient, or "" when none exists.
     */
    public String getClientName(int client_id) {
        String sql = "SELECT ClientName FROM tblClient WHERE (idxClient=" + client_id + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        String clientname = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        db.close();
        return clientname;
    }

    /**
     * Returns the client's Project from tblClient, or "" when none exists.
     */
    public String getClientProject(int client_id) {
        String sql = "SELECT Project FROM tblClient WHERE (idxClient=" + client_id + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        String project = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        db.close();
        return project;
    }

    /**
     * Collects distinct comments longer than two characters from all seven day columns of the
     * weekly records and from split shifts, sorted ascending; UNION removes duplicates across
     * sources. Returns null when there are none or on error.
     */
    public String[] getCommentSuggestions() {
        String logtag = "TEST";
        String strSQL = "SELECT DISTINCT COMM FROM (" + "  SELECT DISTINCT D1_Comm AS Comm FROM TimeEntry" + " UNION SELECT DISTINCT D2_Comm AS Comm FROM TimeEntry" + " UNION SELECT DISTINCT D3_Comm AS Comm FROM TimeEntry" + " UNION SELECT DISTINCT D4_Comm AS Comm FROM TimeEntry" + " UNION SELECT DISTINCT D5_Comm AS Comm FROM TimeEntry" + " UNION SELECT DISTINCT D6_Comm AS Comm FROM TimeEntry" + " UNION SELECT DISTINCT D7_Comm AS Comm FROM TimeEntry" + " UNION SELECT DISTINCT Comments AS Comm FROM tblSplitShift" + " )" + " WHERE LENGTH(COMM)>2 " + " ORDER BY COMM ASC;";
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(strSQL, null);
            int reccount = cursor.getCount();
            String[] suggestions;
            if (reccount > 0 && cursor.moveToFirst()) {
                suggestions = new String[cursor.getCount()];
                int linecount = 0;
                do {
                    // NULL comments fail LENGTH(COMM)>2, so every returned row has text and each
                    // array slot is filled.
                    if (cursor.getString(0) != null) {
                        suggestions[linecount] = cursor.getString(0);
                        linecount++;
                    }
                } while (cursor.moveToNext());
            } else {
                suggestions = null;
            }
            cursor.close();
            db.close();
            return suggestions;
        } catch (Exception e) {
            Log.d(logtag, "ERROR is  " + e.getMessage().toString());
            return null;
        }
    }

    /**
     * Returns the latest finish time entered for a timesheet's date, or "" when there is none. MAX
     * on the text gives the latest time because HH:mm strings sort as times. An aggregate with no
     * matching row yields one NULL row, which becomes "".
     */
    public String getLatestFinishTime(String idxWe, String entrydate) {
        String logtag = "TEST";
        PrefsHelper.getStringPref(this.context, "userid");
        String strSQL = "SELECT " +
                "MAX(t.FinishTime) " +
                "FROM tblTimeEntry t" +
                " WHERE t.EntryDate=? AND t.TimeEntryID=? ORDER BY t.EntryDate DESC ";
        Log.d(logtag, strSQL);
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, new String[]{entrydate, idxWe});
        int reccount = cursor.getCount();
        String strFinishTime = "";
        if (reccount > 0) {
            if (cursor.moveToFirst()) {
                strFinishTime = cursor.getString(0);
            }
            cursor.close();
        }
        db.close();
        if (strFinishTime == null) {
            strFinishTime = "";
        }
        Log.d(logtag, "latest finish time:" + strFinishTime);
        return strFinishTime;
    }

    /**
     * Lists each distinct client name stored on the client's weekly records, each preceded by a
     * newline; two names A and B give "\nA\nB", and no records give "".
     */
    public String getClientNames(int idxClient) {
        String found = "";
        String strSQL = "SELECT DISTINCT ClientName FROM TimeEntry WHERE idxClient = " + idxClient;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, null);
        int recs = cursor.getCount();
        if (recs > 0) {
            if (cursor.moveToFirst()) {
                do {
                    found = found + "\n" + cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return found;
    }

    /**
     * Returns the largest id in TimeEntry; copyTimesheet uses it right after its INSERT as the new
     * record's id.
     */
    public int getLastInsertId() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String strQuery = "SELECT MAX(id) FROM TimeEntry";
        Cursor cursor = db.rawQuery(strQuery, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        db.close();
        return id;
    }

    /**
     * Loads the row for a date, shift number and timesheet into a new ShiftEntry. If several rows
     * match, the last one read wins; with no match, the ShiftEntry is returned as constructed.
     * Every listed column must exist, since getColumnIndexOrThrow throws otherwise.
     */
    public ShiftEntry loadEntry(String dt, int idxwe, int shiftno) {
        String logtag = "CALC1";
        Log.d(logtag, "idxWe     =" + idxwe);
        Log.d(logtag, "entrydate =" + dt);
        // shiftno and idxwe are ints written into the SQL; the date is bound.
        String strSQL = "SELECT * FROM tblTimeEntry WHERE EntryDate=? AND ShiftNumber=" + shiftno
                + " AND TimeEntryID= " + idxwe;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(strSQL, new String[]{dt});
        Log.d("SAVE", strSQL);
        ShiftEntry sh = new ShiftEntry();
        if (cursor.getCount() == 0) {
            Log.d(logtag, "NO ReCORDS");
        }
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                sh.autoId = cursor.getInt(cursor.getColumnIndexOrThrow("AutoID"));
                sh.idxTimesheet = cursor.getInt(cursor.getColumnIndexOrThrow("TimeEntryID"));
                sh.clientId = cursor.getInt(cursor.getColumnIndexOrThrow("ClientID"));
                sh.client = cursor.getString(cursor.getColumnIndexOrThrow("Client"));
                sh.project = cursor.getString(cursor.getColumnIndexOrThrow("Project"));
                sh.projectId = cursor.getInt(cursor.getColumnIndexOrThrow("ProjectID"));
                sh.task = cursor.getString(cursor.getColumnIndexOrThrow("Task"));
                sh.comments = cursor.getString(cursor.getColumnIndexOrThrow("Comments"));
                sh.entryDate = cursor.getString(cursor.getColumnIndexOrThrow("EntryDate"));
                sh.startTime = cursor.getString(cursor.getColumnIndexOrThrow("StartTime"));
                sh.breakTime = cursor.getString(cursor.getColumnIndexOrThrow("BreakTime"));
                sh.overTime = cursor.getString(cursor.getColumnIndexOrThrow("OverTime"));
                sh.finishTime = cursor.getString(cursor.getColumnIndexOrThrow("FinishTime"));
                sh.hoursNormal = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursNormal"));
                sh.hoursOverTime = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursOverTime"));
                sh.hoursTotal = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursTotal"));
                sh.sent = cursor.getInt(cursor.getColumnIndexOrThrow("Sent"));
                sh.paid = cursor.getInt(cursor.getColumnIndexOrThrow("Paid"));
                sh.hoursTimeHalf = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursTimeHalf"));
                sh.hoursDoubleTime = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursDoubleTime"));
                sh.fullname = cursor.getString(cursor.getColumnIndexOrThrow("Fullname"));
                sh.sickLeave = cursor.getInt(cursor.getColumnIndexOrThrow("sickleave"));
                sh.annualLeave = cursor.getInt(cursor.getColumnIndexOrThrow("Annualleave"));
                sh.otherLeave = cursor.getInt(cursor.getColumnIndexOrThrow("otherleave"));
                sh.lafh = cursor.getInt(cursor.getColumnIndexOrThrow("lafh"));
                sh.costApplied = cursor.getDouble(cursor.getColumnIndexOrThrow("CostApplied"));
                sh.chargeOutApplied = cursor.getDouble(cursor.getColumnIndexOrThrow("ChargeOutApplied"));
                sh.lafhApplied = cursor.getDouble(cursor.getColumnIndexOrThrow("LAFHApplied"));
                sh.isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
                sh.measurement = cursor.getDouble(cursor.getColumnIndexOrThrow("Measurement"));
                sh.otTier1Rate = cursor.getDouble(cursor.getColumnIndexOrThrow("OTTier1Rate"));
                sh.otTier2Rate = cursor.getDouble(cursor.getColumnIndexOrThrow("OTTier2Rate"));
                sh.dailyOtLimit = cursor.getDouble(cursor.getColumnIndexOrThrow("DailyOTLimit"));
                sh.overtimeMethod = cursor.getInt(cursor.getColumnIndexOrThrow("OvertimeMethod"));
                sh.shiftNumber = cursor.getInt(cursor.getColumnIndexOrThrow("ShiftNumber"));
                sh.travelRate = cursor.getDouble(cursor.getColumnIndexOrThrow("TravelRate"));
                sh.workType = cursor.getInt(cursor.getColumnIndexOrThrow("WorkType"));
                sh.day = cursor.getString(cursor.getColumnIndexOrThrow("Day"));
                sh.paidBreak = cursor.getInt(cursor.getColumnIndexOrThrow("PaidBreak"));
                sh.toilApplied = cursor.getDouble(cursor.getColumnIndexOrThrow("TOILApplied"));
                sh.toilTaken = cursor.getDouble(cursor.getColumnIndexOrThrow("TOILTaken"));
                sh.pubHol = cursor.getInt(cursor.getColumnIndexOrThrow("PubHol"));
                sh.entryMethod = cursor.getInt(cursor.getColumnIndexOrThrow("entrymethod"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sh;
    }

    /**
     * Returns the HourlyRate of the weekly record with that id, or 0.0 when none exists.
     */
    public double getHourlyRate(int idxts) {
        String sql = "SELECT HourlyRate FROM TimeEntry WHERE id=" + idxts + " LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        double hourlyrate = cursor.moveToFirst() ? cursor.getDouble(0) : 0.0d;
        cursor.close();
        db.close();
        return hourlyrate;
    }
}
