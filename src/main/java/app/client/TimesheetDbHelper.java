/*
 * Manages the app's SQLite database file "tplus.sql" at schema version 1. It creates the weekly
 * timesheet, client, expense, split-shift and settings tables, and converts a restored backup laid
 * out in the iOS format. checkAndMigrateSchema inspects tblClient and treats a missing
 * DefaultClient column as an iOS backup; it then renames the four iOS tables with an "IOS" suffix,
 * recreates Android-format tables and returns true. MigrateIOSData must run after that true
 * result, because it reads the *IOS tables. It copies clients and expenses with SQL, rebuilds each
 * timesheet through TimeEntryRepository with day columns rotated to the week's start day, and
 * re-points split shifts at the new timesheet ids.
 */
package app.client;

import app.settings.ShiftDatabase;
import app.settings.ShiftRecord;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimesheetDbHelper extends SQLiteOpenHelper {
    /**
     * Context handed to TimeEntryRepository and ShiftDatabase, which the schema check and the
     * migration create.
     */
    private Context appContext;
    /**
     * Log tag shared by the schema and migration messages; formatHoursMinutes logs under "RESTORE"
     * instead.
     */
    private String tag = "STRUCT";

    /**
     * The database name is fixed and the version is 1, so onUpgrade only runs if this number is
     * raised; a null cursor factory selects the default cursors.
     */
    public TimesheetDbHelper(Context context) {
        super(context, "tplus.sql", null, 1);
        appContext = context;
    }

    /**
     * Used to get normal hours as the day total minus overtime; nothing clamps the result, so 2.0
     * total with 3.0 overtime gives -1.0.
     */
    private double subtract(double a, double b) {
        return a - b;
    }

    // "h:mm" -> decimal hours, 0 when there is no ':'
    private double parseHoursMinutes(String timeStr) {
        double hoursDecimal = 0.0;
        // An empty string returns 0.0. Text without ':' (such as the "0" callers substitute for
        // null) also returns 0.0. Null input would throw on length(), so callers replace null
        // first.
        if (timeStr.length() > 0) {
            int hours = 0;
            int minutes = 0;
            if (timeStr.contains(":")) {
                // Only the first two parts are read. Non-numeric parts throw
                // NumberFormatException, and "2:" splits to one element so index 1 throws; neither
                // is caught here. Example: "7:45" gives (7*60+45)/60 = 465/60 = 7.75.
                String timeValues[] = timeStr.split(":");
                String hrs = timeValues[0];
                String mins = timeValues[1];
                hours = Integer.parseInt(hrs);
                minutes = Integer.parseInt(mins);
                // Minutes are converted to hours and rounded to 4 places, so "0:20" gives 20/60 =
                // 0.33333… stored as 0.3333.
                double mins_in_hours = roundTo((double) ((hours * 60) + minutes) / 60.0, 4);
                hoursDecimal = mins_in_hours;
            }
        }
        return hoursDecimal;
    }
    /**
     * Rounds with BigDecimal HALF_UP at the given number of decimal places; a negative precision
     * is rejected with IllegalArgumentException.
     */
    private static double roundTo(double value, int precision) {
        if (precision < 0) {
            throw new IllegalArgumentException();
        }
        // new BigDecimal(double) takes the exact binary value of the double, so rounding works on
        // that value rather than on its printed form.
        return new BigDecimal(value).setScale(precision, RoundingMode.HALF_UP).doubleValue();
    }
    /**
     * Because of IF NOT EXISTS, calling this again leaves an existing tblClient and its rows as
     * they are. Columns omitted on insert take defaults: OTRate 1.5, TravelRate 1.0, DefaultClient
     * 0, Active 1, HourlyRate 0. checkAndMigrateSchema uses the presence of DefaultClient to tell
     * an Android database from an iOS backup.
     */
    public void createClientTable(SQLiteDatabase db) {
        String sql4 = "CREATE TABLE IF NOT EXISTS tblClient" + "(idxClient INTEGER PRIMARY KEY AUTOINCREMENT ," + "ClientName TEXT, Project TEXT, " + "ClientPhone TEXT, " + "ManagerName TEXT, EmailAddress TEXT, OTRate DOUBLE DEFAULT(1.5), TravelRate DOUBLE DEFAULT(1.0), DefaultClient INT DEFAULT(0), "
                + "Active INT DEFAULT(1), HourlyRate NUMERIC DEFAULT(0) )";
        db.execSQL(sql4);
        Log.d(tag,"2-CREATE_TABLE:tblClient");
    }
    /**
     * Expense rows point at a timesheet through TimesheetID. MigrateIOSData copies both ExpenseID
     * and TimesheetID from tblExpenseIOS as they are.
     */
    public void createExpenseTable(SQLiteDatabase db) {
        String sql7 = "CREATE TABLE IF NOT EXISTS tblExpense"
                + "(ExpenseID INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "TimesheetID INTEGER, "
                + "ReceiptDate TEXT, "
                + "Link TEXT, "
                + "Category TEXT, "
                + "Notes TEXT, "
                + "Amount NUMERIC DEFAULT(0) "
                + ")";
        db.execSQL(sql7);
        Log.d(tag,"4-CREATE_TABLE:tblExpense");
    }
        /**
         * Settings are plain columns with no key and no defaults, so any column never written
         * reads back as NULL. IF NOT EXISTS keeps an existing table untouched.
         */
        public void createSettingsTable(SQLiteDatabase db) {
            String sql8 = "CREATE TABLE IF NOT EXISTS tblSettings ("
                    + "startday TEXT, yourname TEXT, yourphone TEXT,minutesInterval INTEGER,timetotalformat INTEGER,units INTEGER,"
                    + "ignorebreaktime INTEGER,addressline1 TEXT,addressline2 TEXT,addressline3 TEXT,notes TEXT,fax TEXT,showallowance INTEGER,"
                    + "emailTo TEXT,tsheading TEXT,namelabel text,signaturelabel text,worklabel TEXT, clientlabel TEXT,"
                    + "expenselabel TEXT,allowancelabel TEXT,overtimelabel TEXT,managerlabel TEXT,toiltakenlabel TEXT,"
                    + "normalhours_label TEXT,totalhours_label TEXT,show_tax1 INTEGER,show_tax2 INTEGER,taxlabel1 TEXT,taxlabel2 TEXT,taxpct1 DOUBLE,"
                    + "taxpct2 DOUBLE,amountsexctax INTEGER,file_timesheet INTEGER,file_week INTEGER,file_client INTEGER,"
                    + "file_project INTEGER,file_yourname INTEGER,file_datestamp INTEGER,annualleavelabel TEXT,sickleaveallocation DOUBLE,"
                    + "annualleaveallocation DOUBLE,allocationstartdate TEXT, overtimemethod INTEGER,weeklyovertimehours DOUBLE,"
                    + "OTMult_Mon DOUBLE,OTMult_Tue DOUBLE,OTMult_Wed DOUBLE,OTMult_Thu DOUBLE,OTMult_Fri DOUBLE,OTMult_Sat DOUBLE,"
                    + "OTMult_Sun DOUBLE,hoursExceedingMon DOUBLE,hoursExceedingTue DOUBLE,hoursExceedingWed DOUBLE,"
                    + "hoursExceedingThu DOUBLE,hoursExceedingFri DOUBLE,hoursExceedingSat DOUBLE,hoursExceedingSun DOUBLE, appInfo TEXT" +
                    ");";
            db.execSQL(sql8);
            Log.d(tag,"6-CREATE_TABLE:tblSettings");

        }
        /**
         * Each shift row points at its timesheet through IdxTimesheet. When migrating, that value
         * is the new TimeEntry id taken from MigrateIOSData's old-to-new map.
         */
        public void createSplitShiftTable(SQLiteDatabase db) {
            String sql2 = "CREATE TABLE IF NOT EXISTS tblSplitShift"
                    + "(ShiftID INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + "AutoID INTEGER, IdxTimesheet INTEGER, IdxClient INTEGER, "
                    + "EntryDate TEXT, Day TEXT, StartTime TEXT, FinishTime TEXT, "
                    + "BreakTime TEXT, OverTime TEXT, "
                    + "Comments TEXT, HoursNormal DOUBLE DEFAULT 0, HoursOvertime DOUBLE DEFAULT 0, HoursTotal DOUBLE DEFAULT 0, WorkType INTEGER DEFAULT 0, "
                    + "Multiplier DOUBLE DEFAULT 0, Allowance DOUBLE DEFAULT 0, DailyHourLimit DOUBLE DEFAULT 0, ShiftNumber INTEGER DEFAULT 0, "
                    + "OvertimeMethod INTEGER DEFAULT 0"
                    + ")";
            db.execSQL(sql2);
            Log.d(tag,"5-CREATE_TABLE:tblSplitShift");

        }
        /**
         * Called from onCreate on a new database file. It builds TimeEntry first and then the four
         * other tables; each statement uses IF NOT EXISTS, so tables already present are left
         * alone.
         */
        public void createAllTables(SQLiteDatabase db) {


            Log.d(tag,"DBHELPER CREATE TABLES");
            // TimeEntry holds one week per row. D1–D7 are positions counted from weekstarting, not
            // fixed weekdays; MigrateIOSData rotates the iOS Monday-first columns into this order.
            // Each day has start, break, end, overtime text, comment and hours, plus
            // normal/overtime hours, allowance, OT rate, work type and hour limit. Hour limits
            // default to 8 for D1–D5 and 0 for D6–D7.
            String sql1 = "CREATE TABLE IF NOT EXISTS TimeEntry"
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + "idxClient INTEGER, "
                    + "ClientName TEXT, "
                    + "Project TEXT, "
                    + "age INTEGER, "
                    + "weekstarting TEXT, "
                    + "Sent INTEGER DEFAULT (0), "
                    + "Paid INTEGER DEFAULT (0), "

                    + "HoursNormal DOUBLE DEFAULT (0), "
                    + "HoursTotal DOUBLE DEFAULT (0), "
                    + "HoursOt DOUBLE DEFAULT (0), "

                    + "HourlyRate DOUBLE DEFAULT (0.0), "
                    + "OTRate DOUBLE DEFAULT (0.0), "
                    + "TravelRate DOUBLE DEFAULT (0.0), "
                    + "Distance DOUBLE DEFAULT (0.0), "


                    + "D1_St TEXT, "
                    + "D1_Br TEXT, "
                    + "D1_En TEXT, "
                    + "D1_Ot TEXT, "
                    + "D1_Comm TEXT, "
                    + "D1_Hr DOUBLE DEFAULT (0), "

                    + "D2_St TEXT, "
                    + "D2_Br TEXT, "
                    + "D2_En TEXT, "
                    + "D2_Ot TEXT, "
                    + "D2_Comm TEXT, "
                    + "D2_Hr DOUBLE DEFAULT (0), "

                    + "D3_St TEXT, "
                    + "D3_Br TEXT, "
                    + "D3_En TEXT, "
                    + "D3_Ot TEXT, "
                    + "D3_Comm TEXT, "
                    + "D3_Hr DOUBLE DEFAULT (0), "

                    + "D4_St TEXT, "
                    + "D4_Br TEXT, "
                    + "D4_En TEXT, "
                    + "D4_Ot TEXT, "
                    + "D4_Comm TEXT, "
                    + "D4_Hr DOUBLE DEFAULT (0), "

                    + "D5_St TEXT, "
                    + "D5_Br TEXT, "
                    + "D5_En TEXT, "
                    + "D5_Ot TEXT, "
                    + "D5_Comm TEXT, "
                    + "D5_Hr DOUBLE DEFAULT (0), "

                    + "D6_St TEXT, "
                    + "D6_Br TEXT, "
                    + "D6_En TEXT, "
                    + "D6_Ot TEXT, "
                    + "D6_Comm TEXT, "
                    + "D6_Hr DOUBLE DEFAULT (0), "

                    + "D7_St TEXT, "
                    + "D7_Br TEXT, "
                    + "D7_En TEXT, "
                    + "D7_Ot TEXT, "
                    + "D7_Comm TEXT, "
                    + "D7_Hr DOUBLE DEFAULT (0), "
                    + "D1_HrNormal DOUBLE DEFAULT (0), "
                    + "D2_HrNormal DOUBLE DEFAULT (0), "
                    + "D3_HrNormal DOUBLE DEFAULT (0), "
                    + "D4_HrNormal DOUBLE DEFAULT (0), "
                    + "D5_HrNormal DOUBLE DEFAULT (0), "
                    + "D6_HrNormal DOUBLE DEFAULT (0), "
                    + "D7_HrNormal DOUBLE DEFAULT (0), "
                    + "D1_HrOt DOUBLE DEFAULT (0), "
                    + "D2_HrOt DOUBLE DEFAULT (0), "
                    + "D3_HrOt DOUBLE DEFAULT (0), "
                    + "D4_HrOt DOUBLE DEFAULT (0), "
                    + "D5_HrOt DOUBLE DEFAULT (0), "
                    + "D6_HrOt DOUBLE DEFAULT (0), "
                    + "D7_HrOt DOUBLE DEFAULT (0), "
                    + "notes TEXT, "
                    + "D1_Allowance DOUBLE DEFAULT (0), "
                    + "D2_Allowance DOUBLE DEFAULT (0), "
                    + "D3_Allowance DOUBLE DEFAULT (0), "
                    + "D4_Allowance DOUBLE DEFAULT (0), "
                    + "D5_Allowance DOUBLE DEFAULT (0), "
                    + "D6_Allowance DOUBLE DEFAULT (0), "
                    + "D7_Allowance DOUBLE DEFAULT (0), "
                    + "D1_OTRate DOUBLE DEFAULT (1.5), "
                    + "D2_OTRate DOUBLE DEFAULT (1.5), "
                    + "D3_OTRate DOUBLE DEFAULT (1.5), "
                    + "D4_OTRate DOUBLE DEFAULT (1.5), "
                    + "D5_OTRate DOUBLE DEFAULT (1.5), "
                    + "D6_OTRate DOUBLE DEFAULT (1.5), "
                    + "D7_OTRate DOUBLE DEFAULT (1.5), "
                    + "D1_WorkType INTEGER DEFAULT (0), "
                    + "D2_WorkType INTEGER DEFAULT (0), "
                    + "D3_WorkType INTEGER DEFAULT (0), "
                    + "D4_WorkType INTEGER DEFAULT (0), "
                    + "D5_WorkType INTEGER DEFAULT (0), "
                    + "D6_WorkType INTEGER DEFAULT (0), "
                    + "D7_WorkType INTEGER DEFAULT (0), "
                    + "RefNo INTEGER DEFAULT (0), "
                    + "WeeklyOTCalc INTEGER DEFAULT (0), "
                    + "WeeklyOTHours DOUBLE DEFAULT (0), "
                    + "overtimemethod INTEGER DEFAULT (0), "
                    + "D1_HrLimit DOUBLE DEFAULT (8), "
                    + "D2_HrLimit DOUBLE DEFAULT (8), "
                    + "D3_HrLimit DOUBLE DEFAULT (8), "
                    + "D4_HrLimit DOUBLE DEFAULT (8), "
                    + "D5_HrLimit DOUBLE DEFAULT (8), "
                    + "D6_HrLimit DOUBLE DEFAULT (0), "
                    + "D7_HrLimit DOUBLE DEFAULT (0), "
                    + "PaidBreak INT DEFAULT (0), "
                    + "TOILTaken DOUBLE DEFAULT (0), "
                    + "email TEXT "
                    + ")";
            db.execSQL(sql1);
            Log.d(tag,"1-CREATE_TABLE:TimeEntry");
            // The companion tables are created in the same call, so a fresh database has all five
            // tables after onCreate.
            createClientTable(db);

            createExpenseTable(db);
            createSplitShiftTable(db);
            createSettingsTable(db);
            Log.d(tag,"CREATE TABLES COMPLETED");
        }
    /**
     * Turns "h:mm" text into a "Xh Ym" label, e.g. "7:05" becomes "7h 5m". Null input, or text
     * without ':', comes back unchanged. A parse failure is logged under "RESTORE" and the
     * original text is returned, so migration never stops here.
     */
    public String formatHoursMinutes(String timeStr) {
        try {
            if (timeStr!=null && timeStr.contains(":")) {
                String splits[] = timeStr.split(":");

                String h = splits[0];
                String m = splits[1];
                int hrs = Integer.parseInt(h);
                int mis = Integer.parseInt(m);
                // %d prints the parsed integers, so leading zeros disappear: "08:05" becomes "8h
                // 5m".
                return String.format("%dh %dm", hrs, mis);
            }
        } catch (Exception exc) {
            Log.d("RESTORE","EXC: "+exc.getMessage());
        }
        return timeStr;
    }
    /**
     * Precondition: checkAndMigrateSchema returned true, so tblClientIOS, tblExpenseIOS,
     * tblTimeSheetIOS and tblSplitShiftIOS exist next to empty Android tables. It returns the
     * number of timesheets inserted and closes db before returning, so the caller must not use
     * that handle afterwards.
     */
    public int MigrateIOSData(SQLiteDatabase db) {
        int totalRecs=0;

        Log.d(tag,"MIGRATE IOS DATA TBLCLIENT");
        // idxClient is copied so that client ids stored on timesheets and shifts still match.
        // OTRate, DefaultClient and Active are not listed, so they take the defaults of the new
        // tblClient.
        String sqlx="INSERT INTO tblClient (idxClient,ClientName,ClientPhone,Project,ManagerName,HourlyRate,TravelRate,emailAddress) "+
                " SELECT idxClient,ClientName,ClientPhone,Project,ManagerName,HourlyRate,TravelRate,emailAddress "+
                " FROM tblClientIOS ";
        db.execSQL(sqlx);
        Log.d(tag,"MIGRATE IOS DATA TBLEXP");

        // Expenses are copied column for column, keeping their original ExpenseID and TimesheetID
        // values.
        sqlx="INSERT INTO tblExpense (ExpenseID,TimesheetID,ReceiptDate,Link,Category,Notes,Amount) " +
                "SELECT ExpenseID,TimesheetID,ReceiptDate,Link,Category,Notes,Amount "+
                " FROM tblExpenseIOS ";
        db.execSQL(sqlx);
        Log.d(tag,"MIGRATE SHIFT DATA");

            Log.d(tag,"MIGRATE IOSDATA TBLTIMESHEET");

            // Cursor layout read by index below: 0–18 are the week header fields. Seven ten-column
            // day blocks follow, starting at 19 (Mo), 29 (Tu), 39 (We), 49 (Th), 59 (Fr), 69 (Sa)
            // and 79 (Su). PaidBreak is 89. Within a block the offsets are 0 St, 1 Br, 2 En, 3 OT,
            // 4 Com, 5 Hr, 6 Allowance, 7 OTRate, 8 WorkType, 9 HrLimit.
            String sqll="SELECT idxTimeSheet,weekstarting,idxClient,Client,Project,Sent,Paid,Hours_Normal,Hours_OT,hourlyRate,Distance,TravelRate,OTRate,Hours,Notes,overtimemethod,weeklyothours,refno,emailAddress,"+
                    "Mo_St,Mo_Br,Mo_En,Mo_OT,Mo_Com,Mo_Hr,Mon_Allowance,MonOTRate,MonWorkType,MonHrLimit,"+
                    "Tu_St,Tu_Br,Tu_En,Tu_OT,Tu_Com,Tu_Hr,Tue_Allowance,TueOTRate,TueWorkType,TueHrLimit,"+
                    "We_St,We_Br,We_En,We_OT,We_Com,We_Hr,Wed_Allowance,WedOTRate,WedWorkType,WedHrLimit,"+
                    "Th_St,Th_Br,Th_En,Th_OT,Th_Com,Th_Hr,Thu_Allowance,ThuOTRate,ThuWorkType,ThuHrLimit,"+
                    "Fr_St,Fr_Br,Fr_En,Fr_OT,Fr_Com,Fr_Hr,Fri_Allowance,FriOTRate,FriWorkType,FriHrLimit,"+
                    "Sa_St,Sa_Br,Sa_En,Sa_OT,Sa_Com,Sa_Hr,Sat_Allowance,SatOTRate,SatWorkType,SatHrLimit,"+
                    "Su_St,Su_Br,Su_En,Su_OT,Su_Com,Su_Hr,Sun_Allowance,SunOTRate,SunWorkType,SunHrLimit,PaidBreak "+
                    "FROM tblTimesheetIOS order by idxTimesheet ";

            Cursor c=db.rawQuery(sqll,null);

            Log.d(tag,sqll);
            // Rows are read in idxTimesheet order. The do/while below is only entered when
            // getCount() is positive, so an empty table inserts nothing and the count stays 0.
            c.moveToFirst();

            TimeEntryRepository repo=new TimeEntryRepository(appContext);

            Log.d(tag,"CURSOR LENGTH="+c.getCount());

            ProductRecord product;
            ArrayList<ProductRecord> books=new ArrayList<>();

            String overtime;
            double overtimeHrs;
            double tot_normal_hours;

            String week_starting="";
            String wday="";

            // Maps each iOS idxTimeSheet, as text, to the id returned by insertTimeEntry; the
            // split-shift pass uses it to re-point shifts at the new rows.
            Map<String, String> id_hash = new HashMap<>();

            if (c.getCount()>0) {
            do {

                product=new ProductRecord();
                product.id=c.getInt(0);
                product.weekStarting=c.getString(1);
                week_starting=product.weekStarting;
                product.clientId=c.getInt(2);
                product.clientName=c.getString(3);
                product.project=c.getString(4);
                product.sent=c.getInt(5);
                product.paid=c.getInt(6);
                product.hoursNormal=c.getDouble(7);
                product.hoursOt=c.getDouble(8);
                product.hourlyRate=c.getDouble(9);;
                product.distance=c.getDouble(10);
                product.travelRate=c.getDouble(11);;
                product.otRate=c.getDouble(12);;
                product.hoursTotal=c.getDouble(13);;

                product.notes=c.getString(14);

                product.overtimeMethod=c.getInt(15);
                product.weeklyOtHours=c.getDouble(16);
                product.refNo=c.getInt(17);

                product.email= c.getString(18);

                // weekstarting must be "yyyy-MM-dd". The day is named with English three-letter
                // abbreviations lowercased, so a week starting on a Wednesday gives "wed". A parse
                // failure falls back to "mon", which keeps the iOS column order unrotated.
                SimpleDateFormat dfs=new SimpleDateFormat("yyyy-MM-dd");
                Date dt;
                try {
                    dt=dfs.parse(week_starting);
                    SimpleDateFormat sfd = new SimpleDateFormat("EEE", Locale.ENGLISH);
                    wday=sfd.format(dt).toLowerCase(Locale.ENGLISH);
                } catch (ParseException e) {
                    e.printStackTrace();
                    wday="mon";
                }
                Log.d("RESTORE","dayName="+wday+" for "+week_starting);

                // first column of each day's block, rotated so that day 1 is the week's starting day
                int f1=19,f2=29,f3=39;
                int f4=49,f5=59;
                int f6=69,f7=79;

                // Worked case "wed": f1=39 (We), f2=49 (Th), f3=59 (Fr), f4=69 (Sa), f5=79 (Su),
                // f6=19 (Mo), f7=29 (Tu). A name matching none of the branches keeps the Monday
                // layout set above.
                if (wday.equals("mon")) {
                    f1=19; f2=29;f3=39;
                    f4=49;f5=59;f6=69;f7=79;
                } else
                if (wday.equals("tue")) {
                    f1=29; f2=39;f3=49;
                    f4=59;f5=69;f6=79;f7=19;
                } else
                if (wday.equals("wed")) {
                    f1=39; f2=49;f3=59;
                    f4=69;f5=79;f6=19;f7=29;
                } else
                if (wday.equals("thu")) {
                    f1=49; f2=59;f3=69;
                    f4=79;f5=19;f6=29;f7=39;
                } else
                if (wday.equals("fri")) {
                    f1=59; f2=69;f3=79;
                    f4=19;f5=29;f6=39;f7=49;
                } else
                if (wday.equals("sat")) {
                    f1=69; f2=79;f3=19;
                    f4=29;f5=39;f6=49;f7=59;
                } else
                if (wday.equals("sun")) {
                    f1=79; f2=19;f3=29;
                    f4=39;f5=49;f6=59;f7=69;
                }

                // Each day copies its block. The overtime text is kept both as a "Xh Ym" label and
                // as decimal hours, and normal hours are total minus overtime. Example: Hr 9.5
                // with OT "1:30" gives overtime 1.5 and normal 8.0.
                product.d1Start = c.getString(f1);
                product.d1Break = c.getString(f1 + 1);
                product.d1End = c.getString(f1 + 2);
                overtime = c.getString(f1 + 3);
                product.d1Ot = formatHoursMinutes(overtime);
                product.d1Comment = c.getString(f1 + 4);
                product.d1Hours = c.getDouble(f1 + 5);
                // formatHoursMinutes already copes with null, but parseHoursMinutes would throw on
                // it, so null becomes "0" (0.0 hours) only after the label is made. A null OT
                // therefore also leaves dXOt null.
                if (overtime==null) overtime="0";
                overtimeHrs=parseHoursMinutes(overtime);
                tot_normal_hours = subtract(product.d1Hours, overtimeHrs);

                product.d1HoursOt=overtimeHrs;
                product.d1HoursNormal=tot_normal_hours;

                product.d1Allowance = c.getDouble(f1 + 6);
                product.d1OtRate = c.getDouble(f1 + 7);
                product.d1WorkType = c.getInt(f1 + 8);
                product.d1HourLimit = c.getDouble(f1 + 9);

                // Days 2–7 repeat the day 1 steps on their rotated block start.
                product.d2Start = c.getString(f2);
                product.d2Break = c.getString(f2 + 1);
                product.d2End = c.getString(f2 + 2);
                overtime = c.getString(f2 + 3);
                product.d2Ot = formatHoursMinutes(overtime);
                product.d2Comment = c.getString(f2 + 4);
                product.d2Hours = c.getDouble(f2 + 5);
                if (overtime==null) overtime="0";
                overtimeHrs=parseHoursMinutes(overtime);
                tot_normal_hours = subtract(product.d2Hours, overtimeHrs);

                product.d2HoursOt=overtimeHrs;
                product.d2HoursNormal=tot_normal_hours;

                product.d2Allowance = c.getDouble(f2 + 6);
                product.d2OtRate = c.getDouble(f2 + 7);
                product.d2WorkType = c.getInt(f2 + 8);
                product.d2HourLimit = c.getDouble(f2 + 9);

                product.d3Start = c.getString(f3);
                product.d3Break = c.getString(f3 + 1);
                product.d3End = c.getString(f3 + 2);
                overtime = c.getString(f3 + 3);
                product.d3Ot = formatHoursMinutes(overtime);
                product.d3Comment = c.getString(f3 + 4);
                product.d3Hours = c.getDouble(f3 + 5);
                if (overtime==null) overtime="0";
                overtimeHrs=parseHoursMinutes(overtime);
                tot_normal_hours = subtract(product.d3Hours, overtimeHrs);

                product.d3HoursOt=overtimeHrs;
                product.d3HoursNormal=tot_normal_hours;

                product.d3Allowance = c.getDouble(f3 + 6);
                product.d3OtRate = c.getDouble(f3 + 7);
                product.d3WorkType = c.getInt(f3 + 8);
                product.d3HourLimit = c.getDouble(f3 + 9);

                product.d4Start = c.getString(f4);
                product.d4Break = c.getString(f4 + 1);
                product.d4End = c.getString(f4 + 2);
                overtime = c.getString(f4 + 3);
                product.d4Ot = formatHoursMinutes(overtime);
                product.d4Comment = c.getString(f4 + 4);
                product.d4Hours = c.getDouble(f4 + 5);
                if (overtime==null) overtime="0";
                overtimeHrs=parseHoursMinutes(overtime);
                tot_normal_hours = subtract(product.d4Hours, overtimeHrs);

                product.d4HoursOt=overtimeHrs;
                product.d4HoursNormal=tot_normal_hours;

                product.d4Allowance = c.getDouble(f4 + 6);
                product.d4OtRate = c.getDouble(f4 + 7);
                product.d4WorkType = c.getInt(f4 + 8);
                product.d4HourLimit = c.getDouble(f4 + 9);

                product.d5Start = c.getString(f5);
                product.d5Break = c.getString(f5 + 1);
                product.d5End = c.getString(f5 + 2);
                overtime = c.getString(f5 + 3);
                product.d5Ot = formatHoursMinutes(overtime);
                product.d5Comment = c.getString(f5 + 4);
                product.d5Hours = c.getDouble(f5 + 5);
                if (overtime==null) overtime="0";
                overtimeHrs=parseHoursMinutes(overtime);
                tot_normal_hours = subtract(product.d5Hours, overtimeHrs);

                product.d5HoursOt=overtimeHrs;
                product.d5HoursNormal=tot_normal_hours;

                product.d5Allowance = c.getDouble(f5 + 6);
                product.d5OtRate = c.getDouble(f5 + 7);
                product.d5WorkType = c.getInt(f5 + 8);
                product.d5HourLimit = c.getDouble(f5 + 9);

                product.d6Start = c.getString(f6);
                product.d6Break = c.getString(f6 + 1);
                product.d6End = c.getString(f6 + 2);
                overtime = c.getString(f6 + 3);
                product.d6Ot = formatHoursMinutes(overtime);
                product.d6Comment = c.getString(f6 + 4);
                product.d6Hours = c.getDouble(f6 + 5);
                if (overtime==null) overtime="0";
                overtimeHrs=parseHoursMinutes(overtime);
                tot_normal_hours = subtract(product.d6Hours, overtimeHrs);

                product.d6HoursOt=overtimeHrs;
                product.d6HoursNormal=tot_normal_hours;

                product.d6Allowance = c.getDouble(f6 + 6);
                product.d6OtRate = c.getDouble(f6 + 7);
                product.d6WorkType = c.getInt(f6 + 8);
                product.d6HourLimit = c.getDouble(f6 + 9);

                product.d7Start = c.getString(f7);
                product.d7Break = c.getString(f7 + 1);
                product.d7End = c.getString(f7 + 2);
                overtime = c.getString(f7 + 3);
                product.d7Ot = formatHoursMinutes(overtime);
                product.d7Comment = c.getString(f7 + 4);
                product.d7Hours = c.getDouble(f7 + 5);
                if (overtime==null) overtime="0";
                overtimeHrs=parseHoursMinutes(overtime);
                tot_normal_hours = subtract(product.d7Hours, overtimeHrs);

                product.d7HoursOt=overtimeHrs;
                product.d7HoursNormal=tot_normal_hours;

                product.d7Allowance = c.getDouble(f7 + 6);
                product.d7OtRate = c.getDouble(f7 + 7);
                product.d7WorkType = c.getInt(f7 + 8);
                product.d7HourLimit = c.getDouble(f7 + 9);

            // PaidBreak sits in the header at a fixed position, so it is not rotated with the day
            // blocks.
            product.paidBreak = c.getInt(89);

                // The int returned by insertTimeEntry is taken as the new row id and stored in
                // id_hash; the true argument is passed through unchanged.
                int ref = repo.insertTimeEntry(product,true);

                // The key is column 0 read as a string, and the shift pass reads idxtimesheet as a
                // string too, so lookups compare text values.
                String oldId=c.getString(0);
                String newId=String.valueOf(ref);


                id_hash.put(oldId,newId);

                totalRecs++;

            } while (c.moveToNext());
            }

        Log.d(tag,"INSERTED:"+totalRecs+" RECORDS");

            // Column order here fixes the indexes 0–18 read below. The shifts are read from the
            // renamed iOS table and written into the new tblSplitShift through ShiftDatabase.
            String sqls="SELECT "+
                    "idxtimesheet,idxclient,autoid,entrydate,day,starttime, finishtime, breaktime, overtime, comments, hoursnormal, "+
                    "hoursovertime, hourstotal,worktype, multiplier, allowance,  dailyhourlimit, overtimemethod, shiftnumber "+
                    " FROM tblSplitShiftIOS";

            Cursor shiftCursor=db.rawQuery(sqls,null); //split sheet
            shiftCursor.moveToFirst();
            ShiftDatabase shiftRepo=new ShiftDatabase(appContext);

            Log.d(tag,"SHIFT CURSOR LENGTH="+shiftCursor.getCount());

        if (shiftCursor.getCount()>0) {
            do {
                ShiftRecord shift = new ShiftRecord();

                String idxtsheet = shiftCursor.getString(0);

                // point the shift at the newly inserted timesheet
                if (id_hash.containsKey(idxtsheet)) {
                    idxtsheet = id_hash.get(idxtsheet);
                } else idxtsheet = "0";

                // Integer.valueOf parses the mapped text; every value put in id_hash came from
                // String.valueOf(int), so it parses.
                shift.idxTimesheet = Integer.valueOf(idxtsheet);

                shift.idxClient = shiftCursor.getInt(1);
                shift.autoId = shiftCursor.getInt(2);
                shift.entryDate = shiftCursor.getString(3);
                shift.day = shiftCursor.getString(4);
                shift.startTime = shiftCursor.getString(5);
                shift.finishTime = shiftCursor.getString(6);
                shift.breakTime = shiftCursor.getString(7);
                shift.overTime = shiftCursor.getString(8);
                shift.comments = shiftCursor.getString(9);
                shift.hoursNormal = shiftCursor.getDouble(10);
                shift.hoursOvertime = shiftCursor.getDouble(11);
                shift.hoursTotal = shiftCursor.getDouble(12);
                shift.workType = shiftCursor.getInt(13);
                shift.multiplier = shiftCursor.getDouble(14);
                shift.allowance = shiftCursor.getDouble(15);
                shift.dailyHourLimit = shiftCursor.getDouble(16);
                shift.overtimeMethod = shiftCursor.getInt(17);
                shift.shiftNumber = shiftCursor.getInt(18);

                // Each shift is inserted on its own, with every other field copied as read.
                shiftRepo.insertShift(shift);

            } while (shiftCursor.moveToNext());

            Log.d(tag,"SHIFT ADJUSTMENTS");
        }
            // Both cursors are closed whether or not they had rows, and then the database handle
            // passed in is closed.
            c.close();
            shiftCursor.close();
            db.close();

            repo.getDefaultClientId();
            Log.d(tag,"COMPLETED MigrateIOSDAta");

            // The count covers timesheets only; clients, expenses and shifts are not counted.
            return totalRecs;


    }

    /**
     * Detects an iOS backup by the absence of tblClient.DefaultClient and returns true in that
     * case; on an Android database it returns false. In both cases it adds OTRate and Active to
     * tblClient if they are missing, then drops tblTimeEntry and has TimeEntryRepository rebuild
     * its table.
     */
    public boolean checkAndMigrateSchema(SQLiteDatabase db) {

        Log.d(tag,"checkIfBackupFromIOS");

        // The query is used only to read column names through getColumnIndex, which returns -1 for
        // a missing column. The cursor is opened before any ALTER, so every check reflects the
        // original schema.
        Cursor c=db.rawQuery("SELECT * FROM tblClient",null);
        int clientDefaultFieldId=c.getColumnIndex("DefaultClient");
        boolean MigrateIOSBackup=false;
        if (clientDefaultFieldId<0) {
            Log.d(tag,"ADD FIELD: DefaultClient");
            // DefaultClient is added even on an iOS backup, so the table renamed to tblClientIOS
            // below carries it as well.
            db.execSQL("ALTER TABLE tblClient ADD COLUMN DefaultClient INTEGER DEFAULT 0;");
            MigrateIOSBackup=true;
        } else {
            Log.d(tag,"DefaultClient PRESENT");
        }
        int clientOtRate=c.getColumnIndex("OTRate");
        if (clientOtRate<0)    {
            Log.d(tag,"ADD FIELD: otrate");
            // A missing OTRate is added as INTEGER with default 1.
            db.execSQL("ALTER TABLE tblClient ADD COLUMN OTRate INTEGER DEFAULT 1;");
        }
        //client table active column
        int clientActiveFieldId=c.getColumnIndex("Active");
        if (clientActiveFieldId<0) {
            // A failure while adding Active is only logged. The UPDATE then sets Active=1 on every
            // existing client row.
            try {
                db.execSQL("ALTER TABLE tblClient ADD COLUMN Active INTEGER DEFAULT 1 ");
            } catch (Exception ex) { Log.d(tag,"column Client.Active = "+ex.toString()); }
            db.execSQL("UPDATE tblClient SET Active=1 ");
            Log.d(tag,"ADD FIELD CLIENT.Active");
        } else {
            Log.d(tag,"PRESENT FIELD CLIENT.Active");
        }
        c.close();

        //backup from iOS: rename the tables to '...IOS' and recreate them in the Android format
        if (MigrateIOSBackup) {
            Log.d(tag,"RENAME TO tblExpenseIOS");
            // After each rename the original name is free, so the CREATE TABLE IF NOT EXISTS calls
            // below build new empty tables. SQLite table names are case-insensitive, which lets
            // later queries use tblTimesheetIOS for tblTimeSheetIOS.
            db.execSQL("ALTER TABLE tblExpense RENAME TO tblExpenseIOS");
            Log.d(tag,"RENAME TO tblClientIOS");
            db.execSQL("ALTER TABLE tblClient RENAME TO tblClientIOS");
            Log.d(tag,"RENAME TO tblSplitShiftIOS");
            db.execSQL("ALTER TABLE tblSplitShift RENAME TO tblSplitShiftIOS");
            Log.d(tag,"RENAME TO tblTimeSheetIOS");
            db.execSQL("ALTER TABLE tblTimeSheet RENAME TO tblTimeSheetIOS");

            try {
                // MigrateIOSData selects PaidBreak as column 89, so the column is added to older
                // iOS timesheets that lack it. Any exception here is logged and the migration
                // continues.
                Cursor xxx = db.rawQuery("SELECT * FROM tblTimesheetIOS", null);
                int fx = xxx.getColumnIndex("paidbreak");
                if (fx < 0) {
                    db.execSQL("ALTER TABLE tblTimeSheetIOS ADD COLUMN paidbreak INTEGER DEFAULT 0;");
                    Log.d(tag, "tblTimeSheetIOS add paid break");
                }
                xxx.close();
            } catch (Exception ex) {
                Log.d(tag,"tblTimeSheetIOS paid break exists");
            }
            Log.d(tag,"CREATE IN ANDROID FORMAT");
            // The Android client, expense, split-shift and settings tables are created here. The
            // rows are filled later by MigrateIOSData.
            createClientTable(db);
            createExpenseTable(db);
            createSplitShiftTable(db);
            createSettingsTable(db);
        }

        //always drop timentry and refresh the field add-ons
        db.execSQL("DROP TABLE IF EXISTS tblTimeEntry");

        // Runs for both Android and iOS databases after the drop, so the repository's table is
        // rebuilt each time this check is made.
        TimeEntryRepository timeEntryRepository=new TimeEntryRepository(appContext);
        timeEntryRepository.createTimeEntryTable();
        return MigrateIOSBackup;

    }
    /**
     * SQLiteOpenHelper calls this only when the database file has no schema yet; existing files go
     * through checkAndMigrateSchema instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than the version given in the
     * constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The ALTER statement text is built here and written to the log below.
        String sql = "ALTER TABLE TimeEntry " + " ADD COLUMN weeklyotcalc integer DEFAULT 0;";


        Log.d(tag,"onupgrade ADD:"+sql);

    }
}
