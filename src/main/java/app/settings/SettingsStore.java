/*
 * Copies the app's timesheet settings between the preference store reached through PrefsHelper and
 * a one-row SQLite table, tblSettings, so they can travel through a backup and come back later.
 * ensureTable creates the table when tableExists reports it missing. backupSettings empties the
 * table with clearSettings, gathers preference values, fixed file flags and an info string into a
 * SettingsRecord, and inserts that record as one row through saveSettings. restoreSettings reads
 * the first row back, converts a few coded values, fills defaults for empty ones and writes them
 * to preferences. Each method opens its own handle from the shared TimesheetDbHelper and closes it
 * before returning; backupSettings needs the table to exist, so ensureTable must run before it.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.license.LicenseManager;
import app.client.PrefsHelper;
import app.client.ReportUtils;
import app.client.TimesheetDbHelper;

/**
 * Keeps no settings of its own: all values live in the database or in preferences, and an instance
 * only holds what it needs to reach both.
 */
public class SettingsStore {

    /**
     * Shared by every method here; each method asks it for a database, uses it and closes it
     * again, so no handle stays open between calls.
     */
    private TimesheetDbHelper dbHelper;
    /**
     * Always the application context (set in the constructor), passed to every PrefsHelper,
     * LicenseManager and ReportUtils call.
     */
    protected Context context;

    public SettingsStore(Context c){
        dbHelper = new TimesheetDbHelper(c);
        // The helper gets the context as passed, but the field keeps the application context, so
        // the long-lived reference does not hold on to whatever component created the store.
        context = c.getApplicationContext();
    }

    /**
     * Builds one row from the record's fields and inserts it into tblSettings; the only caller is
     * backupSettings, which clears the table first, so the table normally holds just this row.
     */
    private int saveSettings(SettingsRecord settingsRecord) {
        int error = 1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Every key must match a column in ensureTable's CREATE TABLE; a key with no matching
        // column makes the insert fail, leaving the table empty, and restoreSettings then reports
        // false.
        values.put("startday", settingsRecord.startDay );
        values.put("yourname", settingsRecord.yourName );
        values.put("yourphone", settingsRecord.yourPhone );
        values.put("minutesInterval", settingsRecord.minutesInterval );
        values.put("timetotalformat", settingsRecord.timeTotalFormat );
        values.put("units", settingsRecord.units );
        // Keys such as this one, units and minutesInterval go into INTEGER columns, while taxpct
        // and the overtime values go into DOUBLE ones; SQLite stores text that looks numeric as a
        // number there and keeps other text as it is.
        values.put("ignorebreaktime", settingsRecord.ignoreBreakTime );
        values.put("addressline1", settingsRecord.addressLine1);
        values.put("addressline2", settingsRecord.addressLine2);
        values.put("addressline3", settingsRecord.addressLine3);
        values.put("notes", settingsRecord.notes);
        values.put("fax", settingsRecord.fax);
        // showAllowance, the show_tax flags, amountsexctax, the file_ flags and appInfo are
        // written here but never read by restoreSettings, so they only matter to whatever reads
        // the table directly.
        values.put("showallowance", settingsRecord.showAllowance);
        values.put("emailTo", settingsRecord.emailTo);
        values.put("tsheading", settingsRecord.tsHeading);
        values.put("worklabel", settingsRecord.workLabel);
        values.put("namelabel", settingsRecord.nameLabel);
        values.put("signaturelabel", settingsRecord.signatureLabel);
        values.put("clientlabel", settingsRecord.clientLabel);
        values.put("expenselabel", settingsRecord.expenseLabel);
        values.put("allowancelabel", settingsRecord.allowanceLabel);
        values.put("overtimelabel", settingsRecord.overtimeLabel);
        values.put("managerlabel", settingsRecord.managerLabel);
        values.put("toiltakenlabel", settingsRecord.toilTakenLabel);
        values.put("normalhours_label", settingsRecord.normalHoursLabel);
        values.put("totalhours_label", settingsRecord.totalHoursLabel);
        values.put("show_tax1", settingsRecord.showTax1 );
        values.put("show_tax2", settingsRecord.showTax2) ;
        values.put("taxlabel1", settingsRecord.taxLabel1) ;
        values.put("taxlabel2", settingsRecord.taxLabel2) ;
        values.put("taxpct1", settingsRecord.taxPct1 );
        values.put("taxpct2", settingsRecord.taxPct2 );
        values.put("amountsexctax", settingsRecord.amountsExcTax );
        values.put("file_timesheet",  settingsRecord.fileTimesheet);
        values.put("file_week", settingsRecord.fileWeek);
        values.put("file_client", settingsRecord.fileClient);
        values.put("file_project", settingsRecord.fileProject );
        values.put("file_yourname", settingsRecord.fileYourName );
        values.put("file_datestamp", settingsRecord.fileDatestamp );
        values.put("annualleavelabel", settingsRecord.annualLeaveLabel );
        values.put("sickleaveallocation", settingsRecord.sickLeaveAllocation );
        values.put("annualleaveallocation", settingsRecord.annualLeaveAllocation );
        values.put("allocationstartdate", settingsRecord.allocationStartDate );
        values.put("overtimemethod", settingsRecord.overtimeMethod );
        values.put("weeklyovertimehours", settingsRecord.weeklyOvertimeHours );
        values.put("OTMult_Mon", settingsRecord.otMultMon );
        values.put("OTMult_Tue", settingsRecord.otMultTue );
        values.put("OTMult_Wed", settingsRecord.otMultWed );
        values.put("OTMult_Thu", settingsRecord.otMultThu );
        values.put("OTMult_Fri", settingsRecord.otMultFri );
        values.put("OTMult_Sat", settingsRecord.otMultSat );
        values.put("OTMult_Sun", settingsRecord.otMultSun );
        values.put("hoursExceedingMon", settingsRecord.hoursExceedingMon );
        values.put("hoursExceedingTue", settingsRecord.hoursExceedingTue );
        values.put("hoursExceedingWed", settingsRecord.hoursExceedingWed );
        values.put("hoursExceedingThu", settingsRecord.hoursExceedingThu );
        values.put("hoursExceedingFri", settingsRecord.hoursExceedingFri );
        values.put("hoursExceedingSat", settingsRecord.hoursExceedingSat );
        values.put("hoursExceedingSun", settingsRecord.hoursExceedingSun );
        values.put("appInfo", settingsRecord.appInfo );
        // No conflict handling is given, so a second call without clearing first adds another row;
        // restoreSettings reads only the first one.
        db.insert("tblSettings", null, values);
        db.close();
        // error starts at 1 and nothing changes it, so the result is 1 whatever insert did;
        // backupSettings does not use it.
        return error;
    }

    /**
     * Creates tblSettings only when it is missing, so calling it repeatedly is harmless and
     * existing rows survive.
     */
    public void ensureTable(){
        boolean tableExists = false;
        tableExists = tableExists("tblSettings");
        Log.d("FILE","SETTINGS TABLE EXISTS:" + tableExists);
        if (!tableExists) {
            Log.d("FILE", "Create Settings Table");
            // getReadableDatabase returns a writable database whenever one can be opened, which
            // the CREATE statement needs.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Column names here must stay in step with the keys in saveSettings and the
            // getColumnIndexOrThrow names in restoreSettings. Because taxpct1 and the overtime
            // columns are DOUBLE, a preference value of "10" is stored as 10.0 and comes back from
            // restoreSettings as "10.0".
            db.execSQL("CREATE TABLE IF NOT EXISTS tblSettings (startday TEXT, yourname TEXT, " +
                    "yourphone TEXT,minutesInterval INTEGER,timetotalformat INTEGER,units INTEGER," +
                    "ignorebreaktime INTEGER,addressline1 TEXT,addressline2 TEXT,addressline3 TEXT," +
                    "notes TEXT,fax TEXT,showallowance INTEGER,emailTo TEXT,tsheading TEXT," +
                    "namelabel text,signaturelabel text, worklabel text, clientlabel TEXT," +
                    "expenselabel TEXT,allowancelabel TEXT,overtimelabel TEXT,managerlabel TEXT," +
                    "toiltakenlabel TEXT,normalhours_label TEXT,totalhours_label TEXT," +
                    "show_tax1 INTEGER,show_tax2 INTEGER,taxlabel1 TEXT,taxlabel2 TEXT,taxpct1 DOUBLE," +
                    "taxpct2 DOUBLE,amountsexctax INTEGER,file_timesheet INTEGER,file_week INTEGER," +
                    "file_client INTEGER,file_project INTEGER,file_yourname INTEGER,file_datestamp INTEGER," +
                    "annualleavelabel TEXT,sickleaveallocation DOUBLE,annualleaveallocation DOUBLE," +
                    "allocationstartdate TEXT, overtimemethod INTEGER,weeklyovertimehours DOUBLE," +
                    "OTMult_Mon DOUBLE,OTMult_Tue DOUBLE,OTMult_Wed DOUBLE,OTMult_Thu DOUBLE,OTMult_Fri DOUBLE," +
                    "OTMult_Sat DOUBLE,OTMult_Sun DOUBLE,hoursExceedingMon DOUBLE,hoursExceedingTue DOUBLE," +
                    "hoursExceedingWed DOUBLE,hoursExceedingThu DOUBLE,hoursExceedingFri DOUBLE," +
                    "hoursExceedingSat DOUBLE,hoursExceedingSun DOUBLE, appInfo TEXT);");
            db.close();
        }
    }

    /**
     * Snapshots current preferences into the table, replacing any earlier snapshot; the table must
     * already exist, since clearSettings runs first and deletes from it.
     */
    public void backupSettings(){
        Log.d("RESTORE", "backupSettingsTable");
        // Emptying first keeps the table at one row, so restoreSettings' first-row read always
        // sees this snapshot.
        this.clearSettings();
        SettingsRecord settingsRecord = new SettingsRecord();

        // Preference keys often differ from column names (lastday goes to startday, timeinterval
        // to minutesInterval, disclaimer to notes); restoreSettings writes each value back under
        // the same key it was read from here, so both mappings must change together.
        settingsRecord.startDay  =                     PrefsHelper.getStringPref(this.context,"lastday");
        settingsRecord.yourName  =                     PrefsHelper.getStringPref(this.context,"yourname");
        settingsRecord.yourPhone  =                     PrefsHelper.getStringPref(this.context,"yourphone");
        settingsRecord.minutesInterval  =            PrefsHelper.getStringPref(this.context,"timeinterval");
        settingsRecord.timeTotalFormat  =            PrefsHelper.getStringPref(this.context,"timetotalformat");
        settingsRecord.units  =                           PrefsHelper.getStringPref(this.context,"units");
        // The only boolean read; restoreSettings treats only a stored "1" as true and everything
        // else as false.
        settingsRecord.ignoreBreakTime  =                  PrefsHelper.getBooleanPref(this.context,"ignorebreaktime", false);
        settingsRecord.addressLine1  =        PrefsHelper.getStringPref(this.context,"line1");
        settingsRecord.addressLine2  =        PrefsHelper.getStringPref(this.context,"line2");
        settingsRecord.addressLine3  =        PrefsHelper.getStringPref(this.context,"line3");
        settingsRecord.notes  =         PrefsHelper.getStringPref(this.context,"disclaimer");
        // The fax field carries the subheading preference, and restoreSettings returns the fax
        // column to subheading, so the pair round-trips even though the names differ.
        settingsRecord.fax  =         PrefsHelper.getStringPref(this.context,"subheading");
        settingsRecord.emailTo  =         PrefsHelper.getStringPref(this.context,"youremail");
        settingsRecord.tsHeading  =             PrefsHelper.getStringPref(this.context,"heading");
        settingsRecord.nameLabel  =               PrefsHelper.getStringPref(this.context,"nametitle");
        settingsRecord.signatureLabel  =           PrefsHelper.getStringPref(this.context,"sigtitle");
        settingsRecord.workLabel  =              PrefsHelper.getStringPref(this.context,"labourtitle");
        settingsRecord.clientLabel  =                  PrefsHelper.getStringPref(this.context,"client_label");
        settingsRecord.expenseLabel  =              PrefsHelper.getStringPref(this.context,"expenselabel");
        settingsRecord.allowanceLabel  =            PrefsHelper.getStringPref(this.context,"allowancelabel");
        settingsRecord.overtimeLabel  =                  PrefsHelper.getStringPref(this.context,"overtime_label");
        settingsRecord.managerLabel  =          PrefsHelper.getStringPref(this.context,"managernametitle");
        settingsRecord.toilTakenLabel  =            PrefsHelper.getStringPref(this.context,"toiltakenlabel");
        settingsRecord.normalHoursLabel  =          PrefsHelper.getStringPref(this.context,"normalhours_label");
        settingsRecord.totalHoursLabel  =           PrefsHelper.getStringPref(this.context,"totalhours_label");

        // Tax labels and percentages are copied as text; the percentages land in DOUBLE columns,
        // so "15" comes back as "15.0".
        settingsRecord.taxLabel1  =              PrefsHelper.getStringPref(this.context,"taxlabel1");
        settingsRecord.taxLabel2  =              PrefsHelper.getStringPref(this.context,"taxlabel2");
        settingsRecord.taxPct1  =             PrefsHelper.getStringPref(this.context,"taxpct1");
        settingsRecord.taxPct2  =             PrefsHelper.getStringPref(this.context,"taxpct2");

        // The show flags are not read from preferences but worked out from whether a label is set:
        // label "VAT" gives 1, an empty label gives 0.
        if (!settingsRecord.taxLabel1 .isEmpty()){
            settingsRecord.showTax1  =  1;
        }else{
            settingsRecord.showTax1  =   0;
        }

        if (!settingsRecord.taxLabel2 .isEmpty()){
            settingsRecord.showTax2  =   1;
        }else{
            settingsRecord.showTax2  =  0;
        }
        settingsRecord.amountsExcTax  =         PrefsHelper.getStringPref(this.context,"");

        // The file_ flags are fixed values, not read from preferences, so every backup stores 0,
        // 1, 0, 0, 1, 1 for timesheet, week, client, project, your name and datestamp.
        settingsRecord.fileTimesheet  =           0;
        settingsRecord.fileWeek  =                1;
        settingsRecord.fileClient  =              0;
        settingsRecord.fileProject  =             0;
        settingsRecord.fileYourName  =            1;
        settingsRecord.fileDatestamp  =           1;
        settingsRecord.annualLeaveLabel  =               PrefsHelper.getStringPref(this.context,"annualleavelabel");
        settingsRecord.sickLeaveAllocation  =          PrefsHelper.getStringPref(this.context,"sickleaveallocation");
        settingsRecord.annualLeaveAllocation  =        PrefsHelper.getStringPref(this.context,"annualleaveallocation");
        settingsRecord.allocationStartDate  =          PrefsHelper.getStringPref(this.context,"allocationstartdate");

        settingsRecord.overtimeMethod  =            PrefsHelper.getStringPref(this.context,"overtimemethod");
        settingsRecord.weeklyOvertimeHours  =          PrefsHelper.getStringPref(this.context,"weeklyothours");
        settingsRecord.otMultMon  =                   PrefsHelper.getStringPref(this.context,"OTMult_Mon");
        settingsRecord.otMultTue  =                   PrefsHelper.getStringPref(this.context,"OTMult_Tue");
        settingsRecord.otMultWed  =                   PrefsHelper.getStringPref(this.context,"OTMult_Wed");
        settingsRecord.otMultThu  =                   PrefsHelper.getStringPref(this.context,"OTMult_Thu");
        settingsRecord.otMultFri  =                   PrefsHelper.getStringPref(this.context,"OTMult_Fri");
        settingsRecord.otMultSat  =                   PrefsHelper.getStringPref(this.context,"OTMult_Sat");
        settingsRecord.otMultSun  =                   PrefsHelper.getStringPref(this.context,"OTMult_Sun");
        // Preference keys use the singular hourExceeding while the record fields and columns use
        // hoursExceeding; restoreSettings writes back under the singular keys.
        settingsRecord.hoursExceedingMon  =            PrefsHelper.getStringPref(this.context,"hourExceedingMon");
        settingsRecord.hoursExceedingTue  =            PrefsHelper.getStringPref(this.context,"hourExceedingTue");
        settingsRecord.hoursExceedingWed  =            PrefsHelper.getStringPref(this.context,"hourExceedingWed");
        settingsRecord.hoursExceedingThu  =            PrefsHelper.getStringPref(this.context,"hourExceedingThu");
        settingsRecord.hoursExceedingFri  =            PrefsHelper.getStringPref(this.context,"hourExceedingFri");
        settingsRecord.hoursExceedingSat  =            PrefsHelper.getStringPref(this.context,"hourExceedingSat");
        settingsRecord.hoursExceedingSun  =            PrefsHelper.getStringPref(this.context,"hourExceedingSun");
        // appInfo is built from licence and support details rather than from preferences, and
        // restoreSettings never reads it back.
        LicenseManager licenseManager = new LicenseManager(this.context);
        String subDate = licenseManager.getSubDate();
        ReportUtils reportUtils = new ReportUtils(this.context);
        String supportInfo =  reportUtils.buildSupportInfo(this.context);
        // append values
        String subDateInfo = "SUBDATE:"+subDate+"; ";
        // With subDate S and support text T the stored value is "SUBDATE:S; T;", so the two parts
        // are separated by "; " and the whole ends in a semicolon.
        settingsRecord.appInfo =  subDateInfo + supportInfo +";";

        // Inserts the single row; the returned value is dropped.
        this.saveSettings(settingsRecord);
    }

    /**
     * Removes every row but keeps the table; execSQL throws if tblSettings does not exist, which
     * is why backupSettings relies on ensureTable having run.
     */
    public void clearSettings(){
        Log.d("DELETE","DELETE from tblSettings");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from tblSettings");
        db.close();
    }

    /**
     * Answers whether sqlite_master lists an object whose tbl_name equals the given name; it opens
     * and closes its own database, so callers open a fresh one afterwards.
     */
    public boolean tableExists( String tableName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The name is passed as a bound argument rather than concatenated, and the = comparison is
        // case-sensitive, so callers must pass the exact name the table was created with
        // ("tblSettings" here).
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        // Any row at all means the name is known; cursor and database are closed on this branch
        // and again on the fall-through path, so neither return leaves them open.
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                db.close();
                Log.d("DATAB",tableName + " EXISTS = true");
                return true;
            }
        }
        cursor.close();
        db.close();
        Log.d("DATAB",tableName + " EXISTS = false");
        return false;
    }

    /**
     * Writes the first tblSettings row back into preferences, filling defaults for empty fields.
     * Returns true only when a row was read; a missing table or an empty table leaves preferences
     * untouched and returns false.
     */
    public boolean restoreSettings() {
        Log.d("RESTORE", "restoreSettingsTable");
        String startDay =  "";
        String yourName =  "";
        String yourPhone =  "";
        String minutesInterval =  "";
        String timeTotalFormat =  "";
        String units =  "";
        String ignoreBreakTime = "";
        String addressLine1 =  "";
        String addressLine2 =  "";
        String addressLine3 =  "";
        String notes =  "";
        String fax =  "";
        String emailTo =  "";
        String tsHeading =  "";
        String workLabel =  "";
        String nameLabel =  "";
        String signatureLabel =  "";
        String clientLabel =  "";
        String expenseLabel =  "";
        String allowanceLabel =  "";
        String overtimeLabel =  "";
        String managerLabel =  "";
        String toiltakenlabel =  "";
        String normalHoursLabel =  "";
        String totalHoursLabel =  "";
        String taxLabel1 =  "";
        String taxLabel2 =  "";
        String taxPct1 =  "";
        String taxPct2 =  "";
        String annualleavelabel =  "";
        String sickleaveallocation =  "";
        String annualleaveallocation =  "";
        String allocationstartdate =  "";
        String overtimemethod =  "";
        String weeklyothours =  "";
        String OTMult_Mon =  "";
        String OTMult_Tue =  "";
        String OTMult_Wed =  "";
        String OTMult_Thu =  "";
        String OTMult_Fri =  "";
        String OTMult_Sat =  "";
        String OTMult_Sun =  "";
        String hourExceedingMon =  "";
        String hourExceedingTue =  "";
        String hourExceedingWed =  "";
        String hourExceedingThu =  "";
        String hourExceedingFri =  "";
        String hourExceedingSat =  "";
        String hourExceedingSun =  "";

        boolean tableExists = false;
        // Checked first because querying a missing table would throw instead of returning an empty
        // cursor.
        tableExists = tableExists("tblSettings");
        boolean success = false;
        if (tableExists) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only the first row is used, which matches backupSettings keeping a single row.
            Cursor cursor = db.rawQuery("SELECT * FROM tblSettings", null);
            // The finally block closes the cursor and database even when a read below throws.
            try {

            // Move to first row
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
                // so restoring from a table missing any column read here fails before preferences
                // are touched.
                startDay =  cursor.getString(cursor.getColumnIndexOrThrow("startday"));
                yourName =  cursor.getString(cursor.getColumnIndexOrThrow("yourname"));
                yourPhone =  cursor.getString(cursor.getColumnIndexOrThrow("yourphone"));
                // getString turns stored numbers into text, so an interval saved as 15 arrives as
                // "15" and a DOUBLE column as "15.0".
                minutesInterval =  cursor.getString(cursor.getColumnIndexOrThrow("minutesInterval"));
                timeTotalFormat =  cursor.getString(cursor.getColumnIndexOrThrow("timetotalformat"));
                units =  cursor.getString(cursor.getColumnIndexOrThrow("units"));
                ignoreBreakTime =  cursor.getString(cursor.getColumnIndexOrThrow("ignorebreaktime"));
                addressLine1 =  cursor.getString(cursor.getColumnIndexOrThrow("addressline1"));
                addressLine2 =  cursor.getString(cursor.getColumnIndexOrThrow("addressline2"));
                addressLine3 =  cursor.getString(cursor.getColumnIndexOrThrow("addressline3"));
                notes =  cursor.getString(cursor.getColumnIndexOrThrow("notes"));
                fax =  cursor.getString(cursor.getColumnIndexOrThrow("fax"));
                emailTo =  cursor.getString(cursor.getColumnIndexOrThrow("emailTo"));
                tsHeading =  cursor.getString(cursor.getColumnIndexOrThrow("tsheading"));
                workLabel =  cursor.getString(cursor.getColumnIndexOrThrow("worklabel"));
                nameLabel =  cursor.getString(cursor.getColumnIndexOrThrow("namelabel"));
                signatureLabel =  cursor.getString(cursor.getColumnIndexOrThrow("signaturelabel"));
                clientLabel =  cursor.getString(cursor.getColumnIndexOrThrow("clientlabel"));
                expenseLabel =  cursor.getString(cursor.getColumnIndexOrThrow("expenselabel"));
                allowanceLabel =  cursor.getString(cursor.getColumnIndexOrThrow("allowancelabel"));
                overtimeLabel =  cursor.getString(cursor.getColumnIndexOrThrow("overtimelabel"));
                managerLabel =  cursor.getString(cursor.getColumnIndexOrThrow("managerlabel"));
                toiltakenlabel =  cursor.getString(cursor.getColumnIndexOrThrow("toiltakenlabel"));
                normalHoursLabel =  cursor.getString(cursor.getColumnIndexOrThrow("normalhours_label"));
                totalHoursLabel =  cursor.getString(cursor.getColumnIndexOrThrow("totalhours_label"));
                taxLabel1 =  cursor.getString(cursor.getColumnIndexOrThrow("taxlabel1"));
                taxLabel2 =  cursor.getString(cursor.getColumnIndexOrThrow("taxlabel2"));
                taxPct1 =  cursor.getString(cursor.getColumnIndexOrThrow("taxpct1"));
                taxPct2 =  cursor.getString(cursor.getColumnIndexOrThrow("taxpct2"));
                annualleavelabel =  cursor.getString(cursor.getColumnIndexOrThrow("annualleavelabel"));
                sickleaveallocation =  cursor.getString(cursor.getColumnIndexOrThrow("sickleaveallocation"));
                annualleaveallocation =  cursor.getString(cursor.getColumnIndexOrThrow("annualleaveallocation"));
                allocationstartdate =  cursor.getString(cursor.getColumnIndexOrThrow("allocationstartdate"));
                overtimemethod =  cursor.getString(cursor.getColumnIndexOrThrow("overtimemethod"));
                weeklyothours =  cursor.getString(cursor.getColumnIndexOrThrow("weeklyovertimehours"));
                OTMult_Mon =  cursor.getString(cursor.getColumnIndexOrThrow("OTMult_Mon"));
                OTMult_Tue =  cursor.getString(cursor.getColumnIndexOrThrow("OTMult_Tue"));
                OTMult_Wed =  cursor.getString(cursor.getColumnIndexOrThrow("OTMult_Wed"));
                OTMult_Thu =  cursor.getString(cursor.getColumnIndexOrThrow("OTMult_Thu"));
                OTMult_Fri =  cursor.getString(cursor.getColumnIndexOrThrow("OTMult_Fri"));
                OTMult_Sat =  cursor.getString(cursor.getColumnIndexOrThrow("OTMult_Sat"));
                OTMult_Sun =  cursor.getString(cursor.getColumnIndexOrThrow("OTMult_Sun"));
                hourExceedingMon =  cursor.getString(cursor.getColumnIndexOrThrow("hoursExceedingMon"));
                hourExceedingTue =  cursor.getString(cursor.getColumnIndexOrThrow("hoursExceedingTue"));
                hourExceedingWed =  cursor.getString(cursor.getColumnIndexOrThrow("hoursExceedingWed"));
                hourExceedingThu =  cursor.getString(cursor.getColumnIndexOrThrow("hoursExceedingThu"));
                hourExceedingFri =  cursor.getString(cursor.getColumnIndexOrThrow("hoursExceedingFri"));
                hourExceedingSat =  cursor.getString(cursor.getColumnIndexOrThrow("hoursExceedingSat"));
                hourExceedingSun =  cursor.getString(cursor.getColumnIndexOrThrow("hoursExceedingSun"));

                // start day
                if (!startDay.isEmpty()) {
                    // Three-letter day names become the numbers 1 to 7 starting at Sunday, so
                    // "TUE" becomes "3"; any other non-empty value, for example "3" already, is
                    // saved unchanged.
                    if (startDay.equals("SUN")) {
                        startDay = "1";
                    }
                    if (startDay.equals("MON")) {
                        startDay = "2";
                    }
                    if (startDay.equals("TUE")) {
                        startDay = "3";
                    }
                    if (startDay.equals("WED")) {
                        startDay = "4";
                    }
                    if (startDay.equals("THU")) {
                        startDay = "5";
                    }
                    if (startDay.equals("FRI")) {
                        startDay = "6";
                    }
                    if (startDay.equals("SAT")) {
                        startDay = "7";
                    }
                    // save it
                    PrefsHelper.putStringPref(this.context, "lastday", startDay);
                } else {
                    // An empty start day defaults to "1", the value the mapping gives Sunday.
                    PrefsHelper.putStringPref(this.context, "lastday", "1");
                }
                Log.d("RESTORE", "yourname = " + yourName);
                // the stored name is only replaced when one longer than 5 characters is already set
                if (PrefsHelper.getStringPref(this.context, "yourname").length() > 5 && !yourName.isEmpty()) {
                    PrefsHelper.putStringPref(this.context, "yourname", yourName);
                }
                // Phone and email only overwrite preferences when the backup has a value, so an
                // empty column keeps whatever is set on this device.
                if (!yourPhone.isEmpty()) {
                    PrefsHelper.putStringPref(this.context, "yourphone", yourPhone);
                }

                if (!emailTo.isEmpty()) {
                    PrefsHelper.putStringPref(this.context, "youremail", emailTo);
                }

                // An empty interval defaults to "5", and an empty total format below to "1".
                if (!minutesInterval.isEmpty()) {
                    PrefsHelper.putStringPref(this.context, "timeinterval", minutesInterval);
                } else {
                    PrefsHelper.putStringPref(this.context, "timeinterval", "5");
                }
                if (!timeTotalFormat.isEmpty()) {
                    PrefsHelper.putStringPref(this.context, "timetotalformat", timeTotalFormat);
                } else {
                    PrefsHelper.putStringPref(this.context, "timetotalformat", "1");
                }

                // The column holds a code: "0" becomes "KM", "1" "Mi" and "2" "Trips". Any other
                // non-empty value, such as the text "KM" kept as text in the INTEGER column,
                // matches no branch and leaves the preference unchanged.
                if (!units.isEmpty()) {
                    if (units.equals("0")) {
                        PrefsHelper.putStringPref(this.context, "units", "KM");
                    }
                    if (units.equals("1")) {
                        PrefsHelper.putStringPref(this.context, "units", "Mi");
                    }
                    if (units.equals("2")) {
                        PrefsHelper.putStringPref(this.context, "units", "Trips");
                    }
                } else {
                    // An empty units column defaults to "KM", the same as code "0".
                    PrefsHelper.putStringPref(this.context, "units", "KM");
                }

                // Only the exact string "1" enables the option; empty, "0" or anything else stores
                // false.
                if (ignoreBreakTime.equals("1")) {
                    PrefsHelper.putBooleanPref(this.context, "ignorebreaktime", true);
                } else {
                    PrefsHelper.putBooleanPref(this.context, "ignorebreaktime", false);
                }
                // These labels and address lines are written unconditionally, so an empty column
                // clears the matching preference.
                PrefsHelper.putStringPref(this.context, "line1", addressLine1);
                PrefsHelper.putStringPref(this.context, "line2", addressLine2);
                PrefsHelper.putStringPref(this.context, "line3", addressLine3);
                PrefsHelper.putStringPref(this.context, "disclaimer", notes);
                PrefsHelper.putStringPref(this.context, "subheading", fax);
                PrefsHelper.putStringPref(this.context, "heading", tsHeading);
                PrefsHelper.putStringPref(this.context, "client_label", clientLabel);
                PrefsHelper.putStringPref(this.context, "labourtitle", workLabel);
                PrefsHelper.putStringPref(this.context, "nametitle", nameLabel);
                PrefsHelper.putStringPref(this.context, "sigtitle", signatureLabel);
                PrefsHelper.putStringPref(this.context, "expenselabel", expenseLabel);
                PrefsHelper.putStringPref(this.context, "allowancelabel", allowanceLabel);
                PrefsHelper.putStringPref(this.context, "overtime_label", overtimeLabel);
                PrefsHelper.putStringPref(this.context, "managernametitle", managerLabel);
                PrefsHelper.putStringPref(this.context, "toiltakenlabel", toiltakenlabel);
                PrefsHelper.putStringPref(this.context, "normalhours_label", normalHoursLabel);
                PrefsHelper.putStringPref(this.context, "totalhours_label", totalHoursLabel);
                // A percentage is restored only with its label; when the label is empty both are
                // cleared, so a leftover percentage never appears without a label.
                if (!taxLabel1.isEmpty()){
                    PrefsHelper.putStringPref(this.context, "taxlabel1", taxLabel1);
                    PrefsHelper.putStringPref(this.context, "taxpct1", taxPct1);
                }else{
                    PrefsHelper.putStringPref(this.context, "taxlabel1", "");
                    PrefsHelper.putStringPref(this.context, "taxpct1", "");
                }
                if (!taxLabel2.isEmpty()){
                    PrefsHelper.putStringPref(this.context, "taxlabel2", taxLabel2);
                    PrefsHelper.putStringPref(this.context, "taxpct2", taxPct2);
                }else{
                    PrefsHelper.putStringPref(this.context, "taxlabel2", "");
                    PrefsHelper.putStringPref(this.context, "taxpct2", "");
                }
                PrefsHelper.putStringPref(this.context, "annualleavelabel", annualleavelabel);
                PrefsHelper.putStringPref(this.context, "sickleaveallocation", sickleaveallocation);
                PrefsHelper.putStringPref(this.context, "annualleaveallocation", annualleaveallocation);
                PrefsHelper.putStringPref(this.context, "allocationstartdate", allocationstartdate);
                // Defaults when empty: overtime method "1" and weekly overtime hours "40".
                if (!overtimemethod.isEmpty()){
                    PrefsHelper.putStringPref(this.context, "overtimemethod", overtimemethod);
                }else{
                    PrefsHelper.putStringPref(this.context, "overtimemethod", "1");
                }
                if (!weeklyothours.isEmpty()){
                    PrefsHelper.putStringPref(this.context, "weeklyothours", weeklyothours);
                }else{
                    PrefsHelper.putStringPref(this.context, "weeklyothours", "40");
                }
                // Empty multipliers default to "1.5" for Monday to Friday and "2.0" for Saturday
                // and Sunday, each day checked on its own.
                if (OTMult_Mon.length() > 0){
                    PrefsHelper.putStringPref(this.context, "OTMult_Mon", OTMult_Mon);
                }else{
                    PrefsHelper.putStringPref(this.context, "OTMult_Mon", "1.5");
                }
                if (OTMult_Tue.length() > 0){
                    PrefsHelper.putStringPref(this.context, "OTMult_Tue", OTMult_Tue);
                }else{
                    PrefsHelper.putStringPref(this.context, "OTMult_Tue", "1.5");
                }
                if (OTMult_Wed.length() > 0){
                    PrefsHelper.putStringPref(this.context, "OTMult_Wed", OTMult_Wed);
                }else{
                    PrefsHelper.putStringPref(this.context, "OTMult_Wed", "1.5");
                }
                if (OTMult_Thu.length() > 0){
                    PrefsHelper.putStringPref(this.context, "OTMult_Thu", OTMult_Thu);
                }else{
                    PrefsHelper.putStringPref(this.context, "OTMult_Thu", "1.5");
                }
                if (OTMult_Fri.length() > 0){
                    PrefsHelper.putStringPref(this.context, "OTMult_Fri", OTMult_Fri);
                }else{
                    PrefsHelper.putStringPref(this.context, "OTMult_Fri", "1.5");
                }
                if (OTMult_Sat.length() > 0){
                    PrefsHelper.putStringPref(this.context, "OTMult_Sat", OTMult_Sat);
                }else{
                    PrefsHelper.putStringPref(this.context, "OTMult_Sat", "2.0");
                }
                if (OTMult_Sun.length() > 0){
                    PrefsHelper.putStringPref(this.context, "OTMult_Sun", OTMult_Sun);
                }else{
                    PrefsHelper.putStringPref(this.context, "OTMult_Sun", "2.0");
                }
                // Monday alone decides for the whole week: when it has a value all seven days are
                // copied, even empty ones, and when it is empty all seven are reset to 8 hours on
                // weekdays and 0 at the weekend.
                if (hourExceedingMon.length() > 0){
                    PrefsHelper.putStringPref(this.context, "hourExceedingMon", hourExceedingMon);
                    PrefsHelper.putStringPref(this.context, "hourExceedingTue", hourExceedingTue);
                    PrefsHelper.putStringPref(this.context, "hourExceedingWed", hourExceedingWed);
                    PrefsHelper.putStringPref(this.context, "hourExceedingThu", hourExceedingThu);
                    PrefsHelper.putStringPref(this.context, "hourExceedingFri", hourExceedingFri);
                    PrefsHelper.putStringPref(this.context, "hourExceedingSat", hourExceedingSat);
                    PrefsHelper.putStringPref(this.context, "hourExceedingSun", hourExceedingSun);
                }else{
                    PrefsHelper.putStringPref(this.context, "hourExceedingMon", "8");
                    PrefsHelper.putStringPref(this.context, "hourExceedingTue", "8");
                    PrefsHelper.putStringPref(this.context, "hourExceedingWed", "8");
                    PrefsHelper.putStringPref(this.context, "hourExceedingThu", "8");
                    PrefsHelper.putStringPref(this.context, "hourExceedingFri", "8");
                    PrefsHelper.putStringPref(this.context, "hourExceedingSat", "0");
                    PrefsHelper.putStringPref(this.context, "hourExceedingSun", "0");
                }
                // Set only after every preference has been written, so an exception part way
                // through leaves success false.
                success = true;
            } else {
                // The table exists but has no row, for example after clearSettings with no later
                // insert.
                Log.d("RESTORE", "Settings skipped : No records in tblSettings table in source");
            }
            } finally {
            // Runs for the found-row, empty-table and exception paths alike.
            cursor.close();
            db.close();
            }

        } else {
            // No table means nothing was ever backed up on this database, so the restore is
            // skipped rather than treated as an error.
            Log.d("RESTORE", "Settings skipped : no such table tblSettings");
        }
        // True only when a row was found and every field was written back.
        return success;
    }
}
