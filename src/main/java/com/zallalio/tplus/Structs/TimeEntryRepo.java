/*
 * Keeps per-shift time entries in the SQLite table tblTimeEntry and turns them into report grids,
 * totals and weekly header updates. translateWeekToRows clears tblTimeEntry and rebuilds it as one
 * row per day from the seven day-column groups (D1 to D7) of weekly headers in the TimeEntry
 * table, plus one row per extra shift from tblSplitShift, so tblTimeEntry works as a rebuilt
 * working copy. Edits flow through calcHoursForShift, which computes normal, overtime and total
 * hours for one shift, stores them with updateTimesAndHours and then calls saveShiftToDatabase.
 * That method pushes the shift back either to tblSplitShift (shift 2 and up) or into the header's
 * day columns (shift 1), with weekly totals from calculateWeeklyTotalsTempTable. Most methods open
 * a database from the shared DBHelper and close it before returning; get() hands back an open
 * cursor, and display choices come from Prefs keys such as timetotalformat.
 */
package com.zallalio.tplus.Structs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.zallalio.tplus.DBHelper;
import com.zallalio.tplus.Prefs;
import com.zallalio.tplus.R;
import com.zallalio.tplus.SpinnerObject;
import com.zallalio.tplus.Student;
import com.zallalio.tplus.StudentRepo;
import com.zallalio.tplus.UtilityFunctions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data-access class for time entries, with client lookups and report builders that read tblClient,
 * TimeEntry and tblSplitShift alongside tblTimeEntry.
 */
public class TimeEntryRepo {

    /**
     * Overtime method codes as stored in the OvertimeMethod columns. kManualOT triggers the
     * overtime warning toast, kDailyOT and kDailyTOIL apply the per-shift daily limit, kWeeklyOT
     * and kWeeklyTOIL split hours against the weeklyothours preference, and kTimeInLieuOT zeroes
     * overtime hours and uses calculateTOILforDay instead.
     */
    private static final int kManualOT = 0;
    private static final int kDailyOT  = 1;
    private static final int kWeeklyOT = 2;
    private static final int kWeeklyTOIL = 3;
    private static final int kDailyTOIL = 4;
    private static final int kTimeInLieuOT = 5;

    // Database fields
    private final DBHelper        dbHelper;
    /**
     * Holds the application context rather than the caller's, and it is what Prefs reads, string
     * resources, the overtime toast and the extra repositories created inside translateWeekToRows
     * all receive.
     */
    protected     Context         context;

    /**
     * Log tag, reassigned to "STRUCT" by DataStructureCheckTimeEntry before that method logs with
     * it.
     */
    private       String          TAG = "TIMEENTRY";

    /**
     * The DBHelper is built from the context passed in, while the stored field keeps only its
     * application context.
     */
    public TimeEntryRepo(Context context) {
        dbHelper = new DBHelper(context);
        this.context   = context.getApplicationContext();
    }

    /**
     * Deletes every row first and then sets tblTimeEntry's SQLITE_SEQUENCE counter to zero, so
     * that AUTOINCREMENT numbering starts over from 1. If the table has no sequence row, the
     * UPDATE matches nothing and only the delete has any effect.
     */
    public void resetAutoID() {
        SQLiteDatabase db = null;
        db = dbHelper.getWritableDatabase();
        db.execSQL( "delete from tblTimeEntry");
        db.execSQL( "UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='tblTimeEntry'");
        db.close();
    }

    /**
     * Copies the TimeEntry's fields into one new tblTimeEntry row. AutoID is not put into the
     * values, so the database assigns it and any AutoID set on ts is ignored. HoursNormalString
     * and the other string-hour columns are written only by update, not here.
     */
    public int insertrecord(TimeEntry ts) {

        SQLiteDatabase db = null;
        ContentValues values;
        db = dbHelper.getWritableDatabase();

        values = new ContentValues();

        // TimeEntryID carries the weekly header id (IdxWe), which links every day and shift row
        // back to its TimeEntry header; the report and total queries filter on it.
        values.put("TimeEntryID",           ts.IdxWe);
        values.put("ClientID",              ts.ClientID);
        values.put("ProjectID",             ts.ProjectID);
        values.put("Client",                ts.Client);
        values.put("Project",               ts.Project);
        values.put("EntryDate",             ts.EntryDate);
        values.put("Task",                  ts.Task);
        values.put("Comments",              ts.Comments );
        values.put("StartTime",             ts.StartTime );
        values.put("BreakTime",             ts.BreakTime );
        values.put("OverTime",              ts.OverTime );
        values.put("FinishTime",            ts.FinishTime );
        values.put("HoursNormal",           ts.HoursNormal);
        values.put("HoursOverTime",         ts.HoursOverTime);
        values.put("HoursTotal",            ts.HoursTotal);
        values.put("sickleave",             ts.sickleave);
        values.put("Annualleave",           ts.annualleave);
        values.put("otherleave",            ts.otherleave);
        values.put("lafh",                  ts.lafh);
        values.put("CostApplied",           ts.CostApplied);
        values.put("ChargeOutApplied",      ts.ChargeOutApplied);
        values.put("LAFHApplied",           ts.LafhApplied);
        values.put("Measurement",           ts.Measurement);
        values.put("OTTier1Rate",           ts.ot1Rate);
        values.put("OTTier2Rate",           ts.ot2Rate);
        values.put("TravelApplied",         ts.travelApplied);
        values.put("ShiftNumber",           ts.ShiftNumber);
        values.put("TravelRate",            ts.TravelRate);
        values.put("WorkType",              ts.WorkType);
        values.put("OvertimeMethod",        ts.OvertimeMethod);
        values.put("Day",                   ts.Day);
        values.put("DailyOTLimit",          ts.DailyOTLimit);
        values.put("PaidBreak",             ts.PaidBreak);
        values.put("TOILApplied",           ts.TOILApplied);
        values.put("TOILTaken",             ts.TOILTaken);
        values.put("PubHol",                ts.PubHol);
        values.put("HoursTimeHalf",         ts.HoursTimeHalf);
        values.put("HoursDoubleTime",       ts.HoursDoubleTime);
        values.put("RemoteInvoiceID",       ts.RemoteInvoiceID);
        values.put("clientApprovalCode",    ts.clientApprovalCode);
        values.put("clientApproved",        ts.clientApproved);
        values.put("geolat",                ts.geolat);
        values.put("geolong",               ts.geolong);
        values.put("location",              ts.location);
        values.put("isDeleted",             ts.isDeleted);
        values.put("entrymethod",           ts.EntryMethod);
        values.put("invoiceno",             ts.InvoiceNo);
        values.put("Encrypted",             ts.encrypted );
        values.put("Status",                ts.Status);
        values.put("Sent",                  ts.Sent);
        values.put("Paid",                  ts.Paid);
        values.put("Submitted",             ts.submitted);
        values.put("Approved",              ts.approved );
        values.put("Fullname",              ts.Fullname );
        values.put("RemoteTimeEntryID",     ts.RemoteTimeEntryID);
        values.put("UserID",                ts.UserID);
        values.put("CompanyID",             ts.CompanyID);


        // insert
        long lngID;
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a constraint violation.
        lngID = db.insert("tblTimeEntry", // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        // close
        db.close();

        // The long row id is narrowed to int for callers such as insertshiftrecord and
        // translateWeekToRows.
        return (int) lngID;
    }

    /**
     * Removes either one row by AutoID or the whole table.
     */
    public void delete(long autoID) {

        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();

        // An autoID of 0 is the signal to wipe tblTimeEntry completely; translateWeekToRows and
        // Load_Temp_Data rely on this to clear the working rows before rebuilding them.
        if(autoID == 0) {
            Log.d("TXN", "CLEAR ALL DATA FROM TEMP tblTimeEntry");
            db.execSQL( "delete from tblTimeEntry");
        } else {
            Log.d("TXN", "DELETE FROM TEMP tblTimeEntry for autoId="+autoID);
            db.delete("tblTimeEntry", "AutoID= ?", new String[]{String.valueOf(autoID)});
        }
        db.close();
    }


    /**
     * Rewrites the client, project and rate columns on every row that shares ts.IdxWe, so all days
     * and shifts of that weekly timesheet change together. ProjectID and the cost columns are left
     * as they are.
     */
    public void update_client(TimeEntry ts) {
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("ClientID",          ts.ClientID);
        values.put("Client",            ts.Client);
        values.put("Project",           ts.Project);
        values.put("ChargeOutApplied",  ts.ChargeOutApplied);
        values.put("TravelRate",        ts.TravelRate);
        values.put("OTTier1Rate",       ts.ot1Rate);

        // The match is on TimeEntryID alone, with no date or shift condition, so one call touches
        // the whole week.
        db.update("tblTimeEntry",       values, "TimeEntryID" + "= ?", new String[]{String.valueOf(ts.IdxWe) });
        db.close();
    }

    // update all fields where the RemoteTimeEntryID matches
    public void update(TimeEntry ts) {
        // Rows built by translateWeekToRows all carry RemoteTimeEntryID 0, so calling this with
        // ts.RemoteTimeEntryID equal to 0 rewrites every one of those rows with the same values.
        // Client name, Project, Sent, Paid and PaidBreak are not part of this update.
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("TimeEntryID",           ts.IdxWe);
        values.put("RemoteTimeEntryID",     ts.RemoteTimeEntryID);
        values.put("EntryDate",             ts.EntryDate);
        values.put("UserID",                ts.UserID);
        values.put("CompanyID",             ts.CompanyID);
        values.put("ClientID",              ts.ClientID);
        values.put("ProjectID",             ts.ProjectID);
        values.put("Task",                  ts.Task);
        values.put("Comments",              ts.Comments );
        values.put("StartTime",             ts.StartTime );
        values.put("BreakTime",             ts.BreakTime );
        values.put("OverTime",              ts.OverTime );
        values.put("FinishTime",            ts.FinishTime );
        values.put("HoursNormal",           ts.HoursNormal);
        values.put("HoursOverTime",         ts.HoursOverTime);
        values.put("HoursTotal",            ts.HoursTotal);
        values.put("Status",                ts.Status);
        values.put("Submitted",             ts.submitted);
        values.put("Approved",              ts.approved );
        values.put("HoursTimeHalf",         ts.HoursTimeHalf);
        values.put("HoursDoubleTime",       ts.HoursDoubleTime);
        // These three string-hour columns are written here but not by insertrecord, so freshly
        // inserted rows keep the column defaults until an update runs.
        values.put("HoursNormalString",     ts.HoursNormalString);
        values.put("hoursTimeHalfString",   ts.HoursTimeHalfString);
        values.put("HoursDoubleTimeString", ts.HoursDoubleTimeString);
        values.put("Fullname",              ts.Fullname );
        values.put("sickleave",             ts.sickleave);
        values.put("Annualleave",           ts.annualleave);
        values.put("otherleave",            ts.otherleave);
        values.put("lafh",                  ts.lafh);
        values.put("CostApplied",           ts.CostApplied);
        values.put("ChargeOutApplied",      ts.ChargeOutApplied);
        values.put("LAFHApplied",           ts.LafhApplied);
        values.put("isDeleted",             ts.isDeleted);
        values.put("entrymethod",           ts.EntryMethod);
        values.put("invoiceno",             ts.InvoiceNo);
        values.put("RemoteInvoiceID",       ts.RemoteInvoiceID);
        values.put("Measurement",           ts.Measurement);
        values.put("clientApprovalCode",    ts.clientApprovalCode);
        values.put("clientApproved",        ts.clientApproved);
        values.put("geolat",                ts.geolat);
        values.put("geolong",               ts.geolong);
        values.put("location",              ts.location);
        values.put("Encrypted",             ts.encrypted);
        values.put("OTTier1Rate",           ts.ot1Rate);
        values.put("OTTier2Rate",           ts.ot2Rate);
        values.put("ShiftNumber",           ts.ShiftNumber);
        values.put("TravelRate",            ts.TravelRate);
        values.put("WorkType",              ts.WorkType);
        values.put("OvertimeMethod",        ts.OvertimeMethod);
        values.put("Day",                   ts.Day);
        values.put("DailyOTLimit",          ts.DailyOTLimit);
        values.put("TOILApplied",           ts.TOILApplied);
        values.put("TOILTaken",             ts.TOILTaken);
        values.put("PubHol",                ts.PubHol);

        // The match value is passed as a bound argument; any number of rows sharing the remote id
        // are updated in one statement.
        db.update(  "tblTimeEntry",         values, "RemoteTimeEntryID"+ "= ?", new String[]{String.valueOf(ts.RemoteTimeEntryID) });

        db.close();
    }


    /**
     * Reads the weekly header table TimeEntry, not the per-shift table. The cursor is returned
     * with its database still open, so the caller must close the cursor; nothing here closes the
     * connection.
     */
    public Cursor get() {
        SQLiteDatabase db = null;
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM TimeEntry ORDER BY Id ASC", null);
        return cursor;
    }

    // ------------------------ "TimeEntry" Table methods ----------------//
    public TimeEntry getTimeEntryById(String entrydate, int idxWe, int shiftNumber) {
        // Finds the single row for one date, timesheet and shift number, the composite key that
        // updateTimesAndHours also uses.
        String sQuery="";

        Log.d("CALC1","idxWe     ="+ idxWe);
        Log.d("CALC1","entrydate ="+ entrydate);

        // The date is spliced into the SQL inside quotes and must match the stored EntryDate text
        // exactly, for example the yyyy-MM-dd form the other methods parse.
        sQuery="SELECT * FROM tblTimeEntry "
                + "WHERE EntryDate='"+entrydate+"' AND ShiftNumber="+shiftNumber+" AND TimeEntryID= " + idxWe;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sQuery, null);

        Log.d("SAVE", sQuery);


        // With no matching row, the caller gets this TimeEntry untouched from its no-argument
        // constructor, so callers such as saveShiftToDatabase go on with whatever defaults that
        // constructor sets.
        TimeEntry ts = new TimeEntry();

        if(cursor.getCount() == 0){
            Log.d("CALC1", "NO ReCORDS");
        }

        // Only the columns read below are copied. TravelApplied, geolat, geolong, location,
        // Encrypted, Status, Submitted, Approved, RemoteTimeEntryID, UserID and CompanyID are not
        // loaded and keep their constructor values. If several rows matched, each pass overwrites
        // ts, so the last row wins.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
                // so this read depends on DataStructureCheckTimeEntry having added ShiftNumber,
                // PaidBreak, DailyOTLimit, the TOIL columns and PubHol.
                ts.AutoID       = cursor.getInt(cursor.getColumnIndexOrThrow("AutoID"));
                ts.IdxWe        = cursor.getInt(cursor.getColumnIndexOrThrow("TimeEntryID"));
                ts.ClientID     = cursor.getInt(cursor.getColumnIndexOrThrow("ClientID"));
                ts.Client       = cursor.getString(cursor.getColumnIndexOrThrow("Client"));
                ts.Project      = cursor.getString(cursor.getColumnIndexOrThrow("Project"));
                ts.ProjectID    = cursor.getInt(cursor.getColumnIndexOrThrow("ProjectID"));
                ts.Task         = cursor.getString(cursor.getColumnIndexOrThrow("Task"));
                ts.Comments     = cursor.getString(cursor.getColumnIndexOrThrow("Comments"));

                ts.EntryDate    = cursor.getString(cursor.getColumnIndexOrThrow("EntryDate"));
                ts.StartTime    = cursor.getString(cursor.getColumnIndexOrThrow("StartTime"));
                ts.BreakTime    = cursor.getString(cursor.getColumnIndexOrThrow("BreakTime"));
                ts.OverTime     = cursor.getString(cursor.getColumnIndexOrThrow("OverTime"));
                ts.FinishTime   = cursor.getString(cursor.getColumnIndexOrThrow("FinishTime"));
                ts.HoursNormal  = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursNormal"));
                ts.HoursOverTime= cursor.getDouble(cursor.getColumnIndexOrThrow("HoursOverTime"));
                ts.HoursTotal   = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursTotal"));
                ts.Sent         = cursor.getInt(cursor.getColumnIndexOrThrow("Sent"));
                ts.Paid         = cursor.getInt(cursor.getColumnIndexOrThrow("Paid"));

                ts.HoursTimeHalf    = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursTimeHalf"));
                ts.HoursDoubleTime  = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursDoubleTime"));
                ts.Fullname         = cursor.getString(cursor.getColumnIndexOrThrow("Fullname"));
                ts.sickleave        = cursor.getInt(cursor.getColumnIndexOrThrow("sickleave"));
                ts.annualleave      = cursor.getInt(cursor.getColumnIndexOrThrow("Annualleave"));
                ts.otherleave       = cursor.getInt(cursor.getColumnIndexOrThrow("otherleave"));
                ts.lafh             = cursor.getInt(cursor.getColumnIndexOrThrow("lafh"));
                ts.CostApplied      = cursor.getDouble(cursor.getColumnIndexOrThrow("CostApplied"));
                ts.ChargeOutApplied = cursor.getDouble(cursor.getColumnIndexOrThrow("ChargeOutApplied"));
                ts.LafhApplied      = cursor.getDouble(cursor.getColumnIndexOrThrow("LAFHApplied"));
                ts.isDeleted        = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
                ts.Measurement      = cursor.getDouble(cursor.getColumnIndexOrThrow("Measurement"));


                ts.ot1Rate          = cursor.getDouble(cursor.getColumnIndexOrThrow("OTTier1Rate"));
                ts.ot2Rate          = cursor.getDouble(cursor.getColumnIndexOrThrow("OTTier2Rate"));

                ts.DailyOTLimit     = cursor.getDouble(cursor.getColumnIndexOrThrow("DailyOTLimit"));
                ts.OvertimeMethod   = cursor.getInt(cursor.getColumnIndexOrThrow("OvertimeMethod"));
                ts.ShiftNumber      = cursor.getInt(cursor.getColumnIndexOrThrow("ShiftNumber"));
                ts.TravelRate       = cursor.getDouble(cursor.getColumnIndexOrThrow("TravelRate"));
                ts.WorkType         = cursor.getInt(cursor.getColumnIndexOrThrow("WorkType"));
                ts.Day              = cursor.getString(cursor.getColumnIndexOrThrow("Day"));
                ts.PaidBreak        = cursor.getInt(cursor.getColumnIndexOrThrow("PaidBreak"));
                ts.TOILApplied      = cursor.getDouble(cursor.getColumnIndexOrThrow("TOILApplied"));
                ts.TOILTaken        = cursor.getDouble(cursor.getColumnIndexOrThrow("TOILTaken"));
                ts.PubHol           = cursor.getInt(cursor.getColumnIndexOrThrow("PubHol"));
                ts.EntryMethod      = cursor.getInt(cursor.getColumnIndexOrThrow("entrymethod"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return ts;
    }



    // ---------- dropdown methods ------------ //

    /**
     * get All Client Labels
     *
     * @return the client names to be displayed in the dropdown
     */
    public List<SpinnerObject> getClientLabels() {
        // Builds the client spinner list. The client flagged DefaultClient comes first, then the
        // rest by name. The list is empty, not null, when tblClient has no rows.
        List<SpinnerObject> ing_list = new ArrayList<SpinnerObject>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT ClientID,ClientName FROM tblClient ORDER BY DefaultClient DESC, ClientName ASC;";

        Cursor cursor = db.rawQuery(selectQuery, null);
        String label = "";
        int id = 0;

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column 1 is ClientName and column 0 is ClientID, in the order of the SELECT
                // list.
                label = cursor.getString(1);
                id    = cursor.getInt(0);
                ing_list.add(new SpinnerObject(id, label));
            } while (cursor.moveToNext());
        }

        // closing connection
        cursor.close();
        db.close();

        // returning lables
        return ing_list;
    }

    /**
     * Returns the ClientID of the first client whose name matches exactly, using a bound argument;
     * 0 stands for "not found".
     */
    public int getClientId(String name) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        String selectQuery = "SELECT ClientID FROM tblClient WHERE (ClientName=?) LIMIT 1;";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{name});
        int id = 0;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return id;
    }

    /**
     * get Client Hourly Rate by Client ID
     *
     * @param idx
     * @return
     */
    public double getClientHourlyRate(int idx) {
        // Looks the client up by idxClient, while getClientId and getClientManager use the
        // ClientID column. It returns 0 when no row matches.
        String selectQuery ="";

        selectQuery = "SELECT HourlyRate FROM tblClient WHERE (idxClient="+idx+ ") LIMIT 1;";


        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        double rate = 0;
        if (cursor.moveToFirst()) {
            rate = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        return rate;
    }

    // hourly rate stored on the weekly timesheet
    public double getTimesheetHourlyRate(int idx) {
        // Reads the hourly rate stored on a weekly header in TimeEntry, keyed by its id.
        // translateWeekToRows uses it to give split-shift rows their header's charge-out rate; the
        // result is 0 when the header is absent.
        String selectQuery = "SELECT HourlyRate FROM TimeEntry WHERE id=" + idx + " LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        double rate = 0;
        if (cursor.moveToFirst()) {
            rate = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        return rate;
    }

    /**
     * Get Client OT Rate by Client ID
     *
     * @param idx
     * @return
     */
    public double getClientOTRate(int idx) {

        // Overtime multiplier for a client, keyed by idxClient; 0 when no client row exists.
        String selectQuery = "SELECT OTRate FROM tblClient WHERE (idxClient="+idx+ ") LIMIT 1;" ;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        double rate = 0;
        if (cursor.moveToFirst()) {
            rate = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        return rate;
    }

    /**
     * Get Client Project  by ID
     *
     * @param idx
     * @return
     */
    public String getClientProject(int idx) {
        // Returns "" when no client row exists; a NULL Project column comes back as null from
        // Cursor.getString.
        String selectQuery = "SELECT Project FROM tblClient WHERE (idxClient="+idx + ") LIMIT 1;";

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String rate = "";
        if (cursor.moveToFirst()) {
            rate = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return rate;
    }

    /**
     * get Client Manager
     *
     * @param idx
     * @return
     */
    public String getClientManager(int idx) {
        // Keyed by ClientID, unlike the neighbouring idxClient lookups; "" when no row matches.
        String selectQuery = "SELECT Manager FROM tblClient WHERE (ClientID="+idx+ ") LIMIT 1;" ;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String email = "";
        if (cursor.moveToFirst()) {
            email = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return email;
    }

    /**
     * Reads ClientID from tblTimeEntry by its id column and returns 0 when no row matches.
     */
    public int getClientIDFromTimeEntry(int idxTimeEntry) {
        String selectQuery = "SELECT ClientID FROM tblTimeEntry WHERE (id=" + idxTimeEntry + ") LIMIT 1;";

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor     = db.rawQuery(selectQuery, null);
        int ClientID      = 0;
        if (cursor.moveToFirst()) {
            ClientID  = cursor.getInt(0);
        }
        cursor.close();
        db.close();

        return ClientID;
    }

    /**
     * Reads weekstarting from tblTimeEntry by its id column and returns "" when no row matches.
     */
    public String getWeekStartingFromTimeEntry(int idxTimeEntry) {
        String selectQuery = "SELECT weekstarting FROM tblTimeEntry WHERE (id=" + idxTimeEntry + ") LIMIT 1;";

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor     = db.rawQuery(selectQuery, null);
        String WeekStarting      = "";
        if (cursor.moveToFirst()) {
            WeekStarting  = cursor.getString(0);
        }
        cursor.close();
        db.close();

        return WeekStarting;
    }

    /**
     * get Client email
     *
     * @param idx
     * @return single text item - email for specified ClientID
     */
    public String getClientEmail(int idx) {

        // Email for a client keyed by idxClient; "" when no row matches, null if the column is
        // NULL.
        String selectQuery = "SELECT Email FROM tblClient WHERE (idxClient="+idx+ ") LIMIT 1;" ;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String email = "";
        if (cursor.moveToFirst()) {
            email = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return email;
    }

    /**@param idx
     * get Client Name
     * @return the name of the client from tblClient based on idxClient ID
     */
    public String getClientName(int idx) {
        // translateWeekToRows calls this for each split shift to fill the client name on the
        // rebuilt row.
        String selectQuery = "SELECT ClientName FROM tblClient WHERE (idxClient="+idx+ ") LIMIT 1;" ;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor     = db.rawQuery(selectQuery, null);
        String ClientName = "";
        if (cursor.moveToFirst()) {
            ClientName = cursor.getString(0);
        }
        cursor.close();
        db.close();

        return ClientName;
    }

    /**
     * get Default Client details
     *
     * @return the name of the default client from tblClient based on defaultclient ID = 1
     */
    public String getDefaultClientName() {
        // Picks the first client with defaultclient=1; "" when none is flagged.
        String selectQuery = "SELECT ClientName FROM tblClient WHERE defaultclient=1 LIMIT 1" ;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String name = "";
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Runs any SQL statement and logs it. Failures are caught and only logged, so callers such as
     * deleteShiftFromDatabase and saveShiftToDatabase get no signal that an UPDATE failed. On that
     * path the database is not closed here.
     */
    public void exec_sql(String sql) {

        try {
            // On Android getReadableDatabase normally returns the same writable connection, which
            // is why UPDATE statements run through here succeed.
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            db.execSQL(sql);
            Log.d("REPO", sql);

            db.close();

        } catch (Exception ex) { Log.d("REPO", "ERROR is " + ex.getMessage()); }

    }

    /**
     * Suggests the next AutoID as one above the current maximum. For example, existing AutoIDs 3
     * and 7 give 8.
     */
    public int getNextAutoID() {
        int maxId = 0;
        SQLiteDatabase readableDatabase=dbHelper.getReadableDatabase();
        Cursor aCursor = readableDatabase.rawQuery("SELECT MAX(AutoID) FROM tblTimeEntry", null);
        aCursor.moveToFirst();
        // On an empty table MAX returns NULL, which getInt reads as 0, so the result is 1.
        maxId = aCursor.getInt(0);

        aCursor.close();
        readableDatabase.close();

        return maxId+1;
    }

    // save temp data to perm data
    public int insertshiftrecord(TimeEntry ts,

                                 long AutoID) {
        // Inserts ts through insertrecord and returns the new row id, or -1 on failure; the
        // database opened here is only closed again.
        SQLiteDatabase db = null;
        db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        boolean boolRecExists =false;
        Log.d("SAVE", "boolRecExists = "+boolRecExists);

        // INSERT NEW RECORD
        long lngID = insertrecord(ts);

        Log.d("INS", "INSERT shift with date = " + ts.EntryDate+ " autoID="+lngID);
        Log.d("INS", "idxwe      = "          + ts.IdxWe);
        Log.d("INS", "DAY        = "          + ts.Day);
        Log.d("INS", "shift      = "          + ts.ShiftNumber );

        db.close();

        return (int) (lngID);
    }




    /**
     * Builds a short HTML fragment of overtime hours grouped by OTTier1Rate between two dates, for
     * one client or, when sID is "0", for all. Each rate with positive hours becomes a line of the
     * rate, a fixed marker character, a colon and the time from GetReadableTime, ended by "<br>".
     * For example, rows of 2 and 1 overtime hours at rate 1.5 give one line with 3 hours.
     */
    public String OvertimeTotals(String sID, String sDate, String eDate) {

        final SQLiteDatabase db;
        String sRet = "";
        String sQuery = "";

        try {

            // sID and both dates are spliced into the SQL; date() normalises the bounds, and
            // BETWEEN makes both ends inclusive.
            String sFilter = " WHERE t.EntryDate BETWEEN date('" + sDate + "') AND date('" + eDate + "') " + (!sID.equals("0") ? " AND t.ClientID=" + sID + " " : " ");
            // Grouping by rate gives one row per distinct OTTier1Rate, sorted ascending, so the
            // output lines appear lowest rate first.
            sQuery = "SELECT SUM(t.HoursOverTime),t.OTTier1Rate  FROM tblTimeEntry t " + sFilter + " GROUP BY t.OTTier1Rate  ORDER BY t.OTTier1Rate ";
            Log.d("SQL", "CELL SQL : " + sQuery);

            db = dbHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery(sQuery, null);

            String strTime = "";

            if (cursor != null) {

                if(cursor.moveToFirst()) {

                    // The array only mirrors the cursor values as strings; the method returns just
                    // sRet.
                    String[][] arrRows = new String[cursor.getCount()][cursor.getColumnCount() + 1];

                    int i = 0;

                    do { // add each record to the String[][] array

                        arrRows[i][0] = String.valueOf(cursor.getDouble(0));             // hours
                        arrRows[i][1] = String.valueOf(cursor.getDouble(1));             // rates

                        // Rates whose summed overtime is 0 produce no line, so an empty result
                        // means no overtime in the range.
                        if (cursor.getDouble(0)>0) {
                            strTime = UtilityFunctions.GetReadableTime(cursor.getDouble(0), false, 0, context);
                            // The rate appears in Java's Double.toString form, for example "1.5".
                            sRet = sRet + String.format("%s\u24E7 : %s<br>", arrRows[i][1] , strTime);
                        }
                        i++;

                    } while (cursor.moveToNext()); // Exit loop when moved past last row (moveToNext() returns false)
                }
                cursor.close();
            }

            // close inserting data from database
            db.close();

        } catch (Exception ex) {  }

        // Any exception is swallowed, so the caller gets whatever lines were built before it, or
        // "".
        return sRet;

    }



    /**
     * Returns one string row per tblTimeEntry row between two dates (optionally for one client),
     * for detailed reports. It returns null when no rows match or on any exception. The row is 49
     * wide, one more than the 48 selected columns, and index 21 is never filled.
     */
    public String[][] DetailedTimeReport(String sID, String orderAsc, String rpt, String sDate, String eDate) {

        final SQLiteDatabase db;

        try {

            //get whether we display time as HR:MIN or DECIMAL
            String timetotalformat = Prefs.Read(context, "timetotalformat");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date firstDate = simpleDateFormat.parse(sDate);
            Date secondDate = simpleDateFormat.parse(eDate);
            long diff = secondDate.getTime() - firstDate.getTime();
            // The whole-day span between the bounds picks the date style below. For example, a
            // 364-day range is longer than 200 days, so dates include the year.
            int numberOfDays = (int) (diff / 86400000L);

            // Any value of timetotalformat other than "0" selects format 1 for GetReadableTime.
            int iRet = (timetotalformat.equals("0") ?  0 : 1);

            String sFilter = (!sID.equals("0") ? " AND t.ClientID=" + sID + " " : " ");
            // Only the "report" mode imposes an order; otherwise rows come back in whatever order
            // SQLite returns them.
            String sSort   = rpt.equals("report") ? " ORDER BY t.Client ASC, t.EntryDate ASC, t.StartTime ASC" : "";

            // weekno is the %W week of the entry shifted so that the week containing the fourth of
            // January counts as week 1. If that day falls in %W week 0, every week number gets one
            // added; if it falls in week 1, the numbers are unchanged.
            String sQuery = "SELECT t.AutoID, strftime('%W', t.EntryDate) + (1 - strftime('%W', strftime('%Y', t.EntryDate) || '-01-04')) weekno," +
                    "t.EntryDate,t.ClientID,t.ProjectID,t.StartTime,t.FinishTime,t.BreakTime,t.OverTime,t.HoursTotal,t.Comments,t.Client,t.Project,t.HoursNormal,t.HoursOverTime," +
                    "t.ChargeOutApplied,t.CostApplied,t.Measurement," +
                    "t.sickleave,t.Annualleave,t.otherleave,t.lafh,t.Submitted,t.Approved,t.Paid,t.Task," +
                    "t.HoursTimeHalf,t.HoursDoubleTime,t.HoursTotal," +
                    "t.geolat,t.geolong,t.location,t.Encrypted," +
                    "t.OTTier1Rate,t.OTTier2Rate,t.TravelApplied,t.LAFHApplied,t.ShiftNumber," +
                    "t.WorkType,t.OvertimeMethod,t.TravelRate,t.Day,t.DailyOTLimit,t.TimeEntryID,t.TOILApplied,t.TOILTaken,t.PubHol,t.entrymethod " +

                    " FROM tblTimeEntry t " +
                    " WHERE t.EntryDate BETWEEN date('" + sDate + "') AND date('" + eDate + "') " + sFilter +
                    sSort;

            db                  = dbHelper.getReadableDatabase();
            Cursor cursor       = db.rawQuery(sQuery, null);

            String strTime      = "";
            String strTask      = "";
            String strComments  = "";
            String strClient    = "";
            String strProject   = "";

            String[][] arrRows;

            if (cursor != null && cursor.moveToFirst()) {

                arrRows = new String[cursor.getCount()][cursor.getColumnCount() + 1];
                // The running total spans every row returned, across clients, and is never reset
                // when the client changes.
                double ClientRunningTotal = 0;

                int i = 0;

                do {

                    // add each record to the String[][] array

                    int       intAutoID   = cursor.getInt(0);

                    String    weekno      = cursor.getString(1);
                    String    iDate       = cursor.getString(2);

                    String    disp_date   = "";

                    // formatDateForPDF (UtilityFunctions) receives the pattern; "d MMM yy" adds a
                    // two-digit year only for long ranges.
                    if(numberOfDays>200){
                        disp_date = UtilityFunctions.formatDateForPDF(iDate, "d MMM yy", context);
                    }else {
                        disp_date = UtilityFunctions.formatDateForPDF(iDate, "dd MMM", context);
                    }


                    String   disp_day   = UtilityFunctions.formatDateForPDF(iDate, "EEE", context);

                    String   strClientID= cursor.getString(3);

                    String    start     = cursor.getString(5);
                    String    finish    = cursor.getString(6);
                    String    breaktime = cursor.getString(7);
                    String    overtime  = cursor.getString(8);
                    double    hours     = cursor.getDouble(9);

                    ClientRunningTotal = ClientRunningTotal + hours;

                    strTime = UtilityFunctions.GetReadableTime(hours, false, iRet, context);

                    strTask = cursor.getString(25);
                    strComments = cursor.getString(10);
                    strClient = cursor.getString(11);
                    strProject =cursor.getString(12);

                    // Column 22 is the Submitted column, although the variable and output slot are
                    // named Sent.
                    int Sent= cursor.getInt(22); // Submitted
                    int App = cursor.getInt(23); // Approved
                    int Paid= cursor.getInt(24); // paid

                    // Status code: 0 for neither, 1 for submitted, 2 for approved. Approved
                    // overrides submitted even when Submitted is 0.
                    int blnSub  =  (Sent==1  ?  1 : 0 ) ;
                    if (App==1)                     { blnSub = 2 ;} //  Approved

                    String measurement = cursor.getString(17);
                    String sl       = cursor.getString(18);
                    String al       = cursor.getString(19);
                    String ol       = cursor.getString(20);
                    String lafh     = cursor.getString(21);
                    String dbDay    = disp_day;
                    double HrNormal = cursor.getDouble(13);
                    double HrOverTime = cursor.getDouble(14);
                    // Column 28 is the second HoursTotal in the SELECT list, kept as a raw decimal
                    // beside the formatted strTime.
                    double dblHrs   = cursor.getDouble(28);
                    String GeoLat   = cursor.getString(29);
                    String GeoLong  = cursor.getString(30);
                    String Location = cursor.getString(31);
                    String OTrate1   = cursor.getString(33);
                    String TRavelApplied =cursor.getString(35);
                    String LafhApplied   = cursor.getString(36);

                    int    ShiftNumber      = cursor.getInt(37);
                    int    WorkType         = cursor.getInt(38);
                    int    OvertimeMethod   = cursor.getInt(39);
                    double TravelRate       = cursor.getDouble(40);
                    String Day              = cursor.getString(41);
                    double DailyOTLimit     = cursor.getDouble(42);
                    double TOILApplied      = cursor.getDouble(44);
                    double TOILTaken        = cursor.getDouble(45);
                    String dbPubHol         = cursor.getString(46);

                    String entrymethod      = cursor.getString(47);

                    if (strComments == null || strComments.isEmpty()) { strComments = ""; }
                    if (strTask == null || strTask.isEmpty()    ) { strTask     = ""; }


                    // Output slots follow a fixed layout that report callers read by index. Slot 0
                    // is AutoID, 2 the display date, 9 the formatted hours, 11 the status code, 33
                    // the running total and 38 the raw yyyy-MM-dd date.
                    arrRows[i][0] = Integer.toString(intAutoID);

                    arrRows[i][1] = weekno;

                    arrRows[i][2] = disp_date;
                    arrRows[i][3] = UtilityFunctions.CheckString(strClient);
                    arrRows[i][4] = UtilityFunctions.CheckString(strProject);

                    arrRows[i][5] = start;
                    arrRows[i][6] = finish;
                    arrRows[i][7] = breaktime;
                    arrRows[i][8] = overtime;
                    arrRows[i][9] = strTime;

                    arrRows[i][10] = strComments;

                    arrRows[i][11] = String.valueOf(blnSub);
                    arrRows[i][12] = String.valueOf(measurement);
                    arrRows[i][13] = String.valueOf(sl);
                    arrRows[i][14] = String.valueOf(al);
                    arrRows[i][15] = String.valueOf(ol);
                    arrRows[i][16] = String.valueOf(lafh);
                    arrRows[i][17] = dbDay;
                    arrRows[i][18] = String.valueOf(Sent);
                    arrRows[i][19] = String.valueOf(App);
                    arrRows[i][20] = String.valueOf(Paid);
                    // Slot 21 is skipped and stays null; 25, 31 and 35 are fixed to "0".
                    arrRows[i][22] = strTask;
                    arrRows[i][23] = String.valueOf(HrNormal);
                    arrRows[i][24] = String.valueOf(HrOverTime);
                    arrRows[i][25] = "0";              // unused in detailed view
                    arrRows[i][26] = String.valueOf(dblHrs);
                    arrRows[i][27] = GeoLat;
                    arrRows[i][28] = GeoLong;
                    arrRows[i][29] = Location;
                    arrRows[i][30] = entrymethod;
                    arrRows[i][31] = "0";              // unused in detailed view
                    arrRows[i][32] = strClientID;
                    // Stored with Double.toString, so callers parsing it get the unformatted
                    // decimal sum up to and including this row.
                    arrRows[i][33] = String.valueOf(ClientRunningTotal);
                    arrRows[i][34] = OTrate1;
                    arrRows[i][35] = "0";              // unused in detailed view
                    arrRows[i][36] = TRavelApplied;
                    arrRows[i][37] = LafhApplied;

                    arrRows[i][38] = iDate;
                    arrRows[i][39] = String.valueOf(ShiftNumber);
                    arrRows[i][40] = String.valueOf(OvertimeMethod);
                    arrRows[i][41] = String.valueOf(WorkType);
                    arrRows[i][42] = String.valueOf(TravelRate);
                    arrRows[i][43] = Day;
                    arrRows[i][44] = String.valueOf(DailyOTLimit);
                    arrRows[i][45] = String.valueOf(TOILApplied);
                    arrRows[i][46] = String.valueOf(TOILTaken);
                    arrRows[i][47] = String.valueOf(dbPubHol);

                    i++;

                } while (cursor.moveToNext()); // Exit loop when moved past last row (moveToNext() returns false)

            } else { arrRows = null; }


            cursor.close();
            // close inserting data from database
            db.close();

            return arrRows;

        } catch (Exception ex) {

            Log.d("CELL", "DetailedTimeReport ERROR is " + ex.getMessage().toString());
        }

        // Reached only through the catch, so an exception and an empty result both produce null.
        return null;
    }

    /**
     * Reports whether any local row already carries the given remote id, using a bound argument.
     */
    public boolean getTimeEntryExists(String remoteID) {

        String selectQuery = "SELECT count(*) FROM tblTimeEntry WHERE RemoteTimeEntryID=?";

        boolean boolResult = false;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{remoteID});

        // count(*) always yields exactly one row, so moveToFirst succeeds even when nothing
        // matches and count is then 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);

        if (cursor != null) {

            if (count>0) {
                boolResult= true;
            }

            cursor.close();
        }

        db.close();

        return boolResult;

    }

    // this is the screen version
    public String[][] TimeSheetReportSinglePage(
            int           timeentryid,
            String        rpt,
            String        startdate,
            String        iWeeklyOTCalc,    // not used
            boolean       pdfPortrait )
     {

        // Builds a seven-row, 20-column grid of one weekly timesheet for screen display, one row
        // per weekday, by merging all shifts of each date. Row 6 also carries the weekly totals in
        // columns 11 to 15 and 17 to 19. It returns null when the timesheet has no undeleted rows.
        SQLiteDatabase db;
        //get whether we display time as HR:MIN or DECIMAL
        String timetotalformat = Prefs.Read(context, "timetotalformat");
        String  strOvertimeMethod = "0";
        int iRet = (timetotalformat.equals("0") ?  0 : 1);
        db = dbHelper.getReadableDatabase();

        String sSort   = "";
        // Sorting applies only in "report" mode; the grid position comes from the date offset
        // anyway, so the order mainly decides which row's bare columns survive the grouping.
        sSort   = rpt.equals("report") ? " ORDER BY t.EntryDate ASC, t.ShiftNumber ASC" : "";

        // Rows flagged isDeleted are excluded here, unlike calculateWeeklyTotalsTempTable, which
        // sums every row of the timesheet.
        String sQuery= " WHERE t.TimeEntryID = "+ timeentryid+ " AND t.isDeleted=0 ";

        // Per date: earliest start and latest finish, compared as text, so times must be
        // zero-padded HH:mm to order correctly. Break times are summed as seconds: strftime('%s',
        // '1970-01-01 00:30') gives 1800. Tasks and comments are joined with commas, with doubled
        // commas replaced by a space. OvertimeMethod and the LeaveHours CASE are bare columns in a
        // grouped query, so SQLite takes them from one row of each date.
        String sFilter ="SELECT "+
                "  EntryDate "+

                ",t.EntryDate " +
                ",min(t.StartTime) " +

                // latest finish time across the day's shifts
                ",max(t.FinishTime) " +

                ",sum(strftime('%s','1970-01-01 ' || t.BreakTime) )" +

                ",sum(t.HoursNormal) "+
                ",sum(t.HoursOverTime) "+
                ",sum(t.HoursTotal) "+

                ",replace(group_concat(t.Task),',,',' ')"+
                ",replace(group_concat(t.Comments),',,',' ')"+

                ",t.OvertimeMethod"+
                ",max(t.WorkType) " +
                ",CASE WHEN t. ShiftNumber=1 THEN t.HoursTotal ELSE 0 END as LeaveHours " +

                " FROM tblTimeEntry t";

        // Grouping by EntryDate is what folds several shifts of one day into a single grid row.
        String sql = sFilter+sQuery+" GROUP BY t.EntryDate,EntryDate"+sSort;

        Log.d("REPO2", "report sql is " + sql);
        Cursor cursor = db.rawQuery(sql, null);

        // No rows means no grid; the cursor and database are closed before returning null.
        if (cursor.getCount() == 0) { Log.d("REPO2", "CURSOR COUNT IS 0");
            cursor.close();
            db.close();
            return null;

        } else {

            Log.d("REPO2", "CURSOR COUNT IS " + cursor.getCount());

        }

        String[][]  arrRows = null;

        double dblHrTotal    =0;
        double dblHrNormal   =0;

        double dblHrSick =0;
        double dblHrAnnual=0;
        double dblHrPubHol=0;

        double dblHrOt1=0;

        try {

            if(cursor != null ) {

            if(cursor.moveToFirst()) {

                    int dayCount=7;
                    Log.d("REPO2", "dayCount = " + dayCount);

                // Seven rows, Monday to Sunday, by 20 columns; fillArrayWithBlanks then fills
                // display dates and blanks for days without entries.
                arrRows = new String[dayCount][20];

                    // prefill the array with empty values for every day of the week
                arrRows = fillArrayWithBlanks(arrRows, startdate);

                // keeps the previous day index if a date can not be parsed
                int  timeEntryDay  = 0;

                do {  // add each record to the String[][] array

                    String iDate, disp_date, disp_day, task,  notes;

                iDate       = cursor.getString(1);

                disp_date   = UtilityFunctions.formatDateForPDF(iDate, "d MMM", context);
                disp_day    = UtilityFunctions.formatDateForPDF(iDate, "EEE", context);

                    Log.d("REPO3", "entryDate     = " + iDate);
                    Log.d("REPO3", "displayDate   = " + disp_date);
                    Log.d("REPO3", "dayName       = " + disp_day);

                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");

                try {

                    // Offset = ((entry ms - start ms) / 1000 + 3600 seconds) / 86400, with the +1
                    // and -1 cancelling. The extra hour absorbs a 23-hour day at a daylight-saving
                    // change. An entry two days after the start gives 176400 / 86400 = 2. An entry
                    // before startdate or 7 or more days after it indexes outside the grid, the
                    // exception goes to the outer catch, and the partly filled grid is returned.
                    Date date1 = myFormat.parse(iDate);
                    Date date2 = myFormat.parse(startdate);

                    // day offset from the start of the week (0 based)
                    timeEntryDay = (int) (((date1.getTime() - date2.getTime()) / 1000L + 3600L) / 60L / 60L / 24L + 1L) - 1;

                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("REPO3", "ERROR");
                }

                // ROW DAY PARAMS
                    String start_time, break_time, finish_time;

                // Both times go through formatTimeAMPM (UtilityFunctions) with pdfPortrait, so the
                // grid holds display text, not the stored HH:mm.
                start_time   = UtilityFunctions.formatTimeAMPM(cursor.getString(2), pdfPortrait);
                finish_time  = UtilityFunctions.formatTimeAMPM(cursor.getString(3), pdfPortrait);

                double dblBreak = cursor.getDouble(4);

                // The summed break arrives in seconds. For example, two 30-minute breaks are 3600
                // seconds, which is 1.0 hour here.
                dblBreak = dblBreak / 3600 ;  // seconds to hours


                if (dblBreak>0) {
                    break_time  = UtilityFunctions.GetReadableTime(dblBreak, false, iRet, context);
                } else {
                    break_time  = "";
                }



                double dblHrNorm     =cursor.getDouble(5);
                double dblHrOverT    =cursor.getDouble(6);
                double dblHrtotal    =cursor.getDouble(7);

                String dbHrNorm= "";
                if (dblHrNorm>0)  {dbHrNorm  = UtilityFunctions.GetReadableTime(dblHrNorm,  false, iRet, context); }

                String dbHrOT = "";
                if (dblHrOverT>0) { dbHrOT   = UtilityFunctions.GetReadableTime(dblHrOverT, false, iRet, context); }

                String dbHrTotal = "";
                if (dblHrtotal>0) { dbHrTotal= UtilityFunctions.GetReadableTime(dblHrtotal, false, iRet, context); }

                // Running sums of the daily values, kept only for logging; the weekly figures
                // shown come from calculateWeeklyTotalsTempTable.
                dblHrTotal     += dblHrtotal;
                dblHrNormal    += dblHrNorm;
                dblHrOt1       += dblHrOverT;


                task  = cursor.getString(8);
                notes = cursor.getString(9);
                // Overwritten on each date, so the method passed to the weekly calculation below
                // is the one from the last date processed.
                strOvertimeMethod = cursor.getString(10);
                    String worktype =cursor.getString(11);
                    double Hrs = cursor.getDouble(12);

                if(task == null) task="";
                if(notes== null) notes = "";

                // Commas left by group_concat become spaces, so a day's tasks and notes read as
                // one line.
                notes = notes.replace(",", " ");
                task  = task.replace(",", " ");

                // Work type 1 adds to sick hours, 2 to annual leave and 4 to public holiday hours.
                // Other codes, including 3, are not totalled. The hours come from the LeaveHours
                // column.
                if(worktype.equals("1")) { dblHrSick   += Hrs; }
                if(worktype.equals("2")) { dblHrAnnual += Hrs; }
                if(worktype.equals("4")) { dblHrPubHol += Hrs; }

                Log.d("REPO3", "date     :" + disp_date);
                Log.d("REPO3", "dayname  :" + disp_day+"  dayNo:"+timeEntryDay);
                Log.d("REPO3", "hrstotal :" + dblHrtotal);
                Log.d("REPO3", "---------");

                // TIME
                arrRows[timeEntryDay][0] = disp_day;
                // Each date fills one row, so the day name and date overwrite the blanks that
                // fillArrayWithBlanks placed there.
                arrRows[timeEntryDay][1] = disp_date;
                arrRows[timeEntryDay][2] = start_time;
                arrRows[timeEntryDay][3] = finish_time;
                arrRows[timeEntryDay][4] = break_time;
                arrRows[timeEntryDay][5] = dbHrNorm;
                arrRows[timeEntryDay][6] = dbHrOT;
                arrRows[timeEntryDay][7] = dbHrTotal;
                arrRows[timeEntryDay][8]  = task;
                arrRows[timeEntryDay][9]  = notes;
                arrRows[timeEntryDay][10] = iDate;
                arrRows[timeEntryDay][11] = strOvertimeMethod;
                arrRows[timeEntryDay][16] = worktype;

                } while (cursor.moveToNext());

                    Log.d("REPO3", "dayCount               : "+ dayCount);
                    Log.d("REPO3", "running total overtime : "+ dblHrOt1);
                    Log.d("REPO3", "running total normal   : "+ dblHrNormal);
                    Log.d("REPO3", "running total total    : "+ dblHrTotal);

                    // Weekly normal, overtime, total, allowance and TOIL taken, in that order;
                    // parseInt requires the stored OvertimeMethod to be numeric.
                    ArrayList<String> arrWeekly = calculateWeeklyTotalsTempTable(timeentryid, Integer.parseInt(strOvertimeMethod) );

                    String sWeeklyNormal  = arrWeekly.get(0);
                    String sWeeklyOT      = arrWeekly.get(1);
                    String sWeeklyTotal   = arrWeekly.get(2);
                    String sWeeklyLafh    = arrWeekly.get(3);
                    String sWeeklyToilTaken = arrWeekly.get(4);

                    // DISPLAY THE RUNNING TOTALS
                    arrRows[6][11]  = sWeeklyNormal;
                    // Sunday's column 11 held that day's overtime method and is overwritten with
                    // the weekly normal hours, so column 11 of row 6 holds the weekly normal hours
                    // for any caller reading the grid.
                    arrRows[6][12]  = sWeeklyOT;
                    arrRows[6][13]  = sWeeklyTotal;
                    arrRows[6][14]  = sWeeklyLafh;
                    arrRows[6][15]  = sWeeklyToilTaken;

                    arrRows[6][17]  = String.valueOf(dblHrSick);
                    arrRows[6][18]  = String.valueOf(dblHrAnnual);
                    arrRows[6][19]  = String.valueOf(dblHrPubHol);
                }

            }
        } catch (Exception ex) { Log.d("REPO", "ERROR: TimeSheetReport : " + ex.getMessage());
            // Any failure inside the loop, including an out-of-range day offset, is logged and the
            // grid built so far is returned.
            ex.printStackTrace(); }

        cursor.close();
        db.close();

        return arrRows;
    }

    // fill in default values for entire week
    private String[][] fillArrayWithBlanks(String[][] arrRows, String weekstarting) {

        // Prefills a seven-row grid starting from weekstarting (yyyy-MM-dd). Column 1 gets each
        // day's display date, columns 2 to 13 get empty strings and columns 14 to 19 stay null. It
        // returns null if the start date does not parse.
        int i=0;
        // Prefill each day with EMPTY values
        while(i<7) {

            try {

                // get the day string from startweek date
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                // The start date is re-parsed on each pass and then moved i days forward, so row i
                // always holds weekstarting plus i days.
                cal.setTime(myFormat.parse(weekstarting));
                cal.add(Calendar.DATE, i);
                String tomorrowAsString = myFormat.format(cal.getTime());

                String displayDate = UtilityFunctions.formatDateForPDF(tomorrowAsString, "d MMM", context);

                // Only the "d MMM" display form is stored here; the raw date in column 10 is left
                // blank until a real entry fills it.
                arrRows[i][1] = displayDate;
                arrRows[i][2] = "";     // start
                arrRows[i][3] = "";     // finish
                arrRows[i][4] = "";     // break
                arrRows[i][5] = "";     // normal
                arrRows[i][6] = "";     // ot
                arrRows[i][7] = "";     // total
                arrRows[i][8] = "";     // task
                arrRows[i][9] = "";     // notes
                arrRows[i][10]= "";     // iDate
                arrRows[i][11]= "";
                arrRows[i][12]= "";
                arrRows[i][13]= "";

                i++;

            } catch(Exception ex) {
                Log.d("REPO", "ERROR : "+ex.getMessage().toString());
                ex.printStackTrace();
                return null;
            }
        }

        // setup defaults
        arrRows[0][0] = context.getString(R.string.mon);
        // Day names are fixed by row position from Monday to Sunday, so the labels match the dates
        // only when weekstarting is a Monday.
        arrRows[1][0] = context.getString(R.string.tue);
        arrRows[2][0] = context.getString(R.string.wed);
        arrRows[3][0] = context.getString(R.string.thu);
        arrRows[4][0] = context.getString(R.string.fri);
        arrRows[5][0] = context.getString(R.string.sat);
        arrRows[6][0] = context.getString(R.string.sun);

        Log.d("AARON", "Fill array with balnks");

        return arrRows;
    }

    /**
     * Returns the latest finish time recorded for one date of a timesheet, or "" when there is
     * none.
     */
    public String getFinishTimeForDate(String idxWe, String entrydate) {

         String selectQuery,sSort;

            sSort = " ORDER BY t.EntryDate DESC ";
        Prefs.Read(context, "userid");

            // MAX compares the stored text, so "09:30" beats "17:00" unless hours are zero-padded.
            // The query yields one aggregate row, so the ORDER BY has no effect.
            selectQuery = "SELECT MAX(t.FinishTime) " +
               "FROM tblTimeEntry t " +

                  "WHERE t.EntryDate='"+entrydate+"' AND t.TimeEntryID="+idxWe+ sSort;


            Log.d("TEST", selectQuery);

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor     = db.rawQuery(selectQuery, null);
        String FinishTime = "";

        //is it in the table
        if (cursor.getCount()>0)  {

            if (cursor.moveToFirst()) {
                FinishTime  = cursor.getString(0);
            }

            cursor.close();
        }
        db.close();

        // MAX over no rows returns NULL, which getString gives back as null, so this turns "no
        // entries" into "".
        if (FinishTime==null) { FinishTime=""; }

        Log.d("TEST", "latest finish time:"+ FinishTime);

        return FinishTime;
    }

    /**
     * Sums one 0/1 leave column, such as sickleave, to count flagged entries. For example, three
     * rows with sickleave=1 give 3. fieldStr is spliced in as a column name.
     */
    public int countLeaveRecords(String fieldStr, int idxWe, String sdate, String edate) {

        String sqlStr;
        String entitlementstartdate = Prefs.Read(context,"entitlementstartdate");

        // With a start date the sum covers that inclusive date range; with an empty start it
        // covers everything from the entitlementstartdate preference onward, and edate is ignored.
        if (sdate.length()>0) {
            // do summary period
            sqlStr = "SELECT SUM(%s) FROM tblTimeEntry WHERE (EntryDate>='%s' AND EntryDate<='%s' ) ";
            sqlStr = String.format(sqlStr, fieldStr, sdate, edate);

        } else {
            // do entitlement period as single value
            sqlStr = "SELECT SUM(%s) FROM tblTimeEntry WHERE EntryDate>='%s'";
            sqlStr = String.format(sqlStr, fieldStr, entitlementstartdate );
        }
        Log.d("COUNT", sqlStr);

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor     = db.rawQuery(sqlStr, null);
        int result        = 0;

        //is it in the table
        if (cursor.getCount()>0)  {

            if (cursor.moveToFirst()) {
                // SUM over no rows is NULL, which getInt reads as 0.
                result  = cursor.getInt(0);
            }

            cursor.close();
        }
        db.close();
        Log.d("COUNT", "RECS="+result);
        return result;

    }

    /**
     * Totals the charge-out amount for entries between two dates, optionally for one client. Each
     * row adds HoursNormal * ChargeOutApplied plus OTTier1Rate * HoursOverTime * ChargeOutApplied.
     * It returns 0 on any exception.
     */
    public double CalcAmount(String sID, String orderAsc, String rpt, String sDate, String edate) {

        double    dblTotCost = 0;

        String    sQuery        = "";
        String    sqFields      = "";

        String    sqFrom        = " FROM tblTimeEntry t ";
        String    sqWhere       = " WHERE t.EntryDate BETWEEN date('"+sDate+"') AND date('"+edate+"') ";

        String    sqFilter      = "";
        String    sqSort        = "";

        try {

            SQLiteDatabase db   = dbHelper.getReadableDatabase();

            // setup filter by client - if sfilter is <> 0
            if (!sID.equals("0"))   {
                sqFilter        = " AND t.ClientID="+sID+" ";
                sqSort          = " ORDER BY t.EntryDate ASC ";
            } else {
                sqFilter        = " ";
            }

            //setup option to order by client
            if(orderAsc.equals("0")){
                if(orderAsc.equals("0")){

                    sqSort = " ORDER BY t.EntryDate ASC,Client ASC";

                }

            }


            // setup the order by
            sqSort          = (rpt.equals("report") ?  " ORDER BY t.EntryDate ASC, t.Client ASC" : sqSort);

            // The ORDER BY chosen above only changes row order and has no effect on the summed
            // amount.
            sqFields = "SELECT  t.EntryDate ,t.HoursNormal ,t.HoursOverTime ,t.HoursDoubleTime ,t.OTTier1Rate ,t.OTTier2Rate ,t.CostApplied ,t.ChargeOutApplied ,t.OvertimeMethod ";

            sQuery = sqFields + sqFrom + sqWhere + sqFilter + " " + "  " + sqSort;

            Cursor cursor       = db.rawQuery(sQuery, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                        // For example, 8 normal hours and 2 overtime hours at a rate of 50 with
                        // multiplier 1.5 give 400 + 1.5 * 100 = 550. Under a TOIL method the
                        // multiplier is forced to 0, so the same row gives 400.
                        double    HrNormal     = cursor.getDouble(1);
                        double    HrOverTime   = cursor.getDouble(2);
                        double    OT1          = cursor.getDouble(4);
                        double    ChargeOut    = cursor.getDouble(7);
                        int OvertimeMethod     = cursor.getInt(8);

                        // TOIL methods carry no overtime charge
                        if (OvertimeMethod == kDailyTOIL || OvertimeMethod == kWeeklyTOIL) {
                            OT1 = 0;
                        }

                        // HOURS * HOURLY RATE + OVERTIME HOURS * HOURLY RATE * OVERTIME RATE
                        dblTotCost += HrNormal * ChargeOut + OT1 * (HrOverTime * ChargeOut);

                } while (cursor.moveToNext());

            }

            cursor.close();
            db.close();

        } catch (Exception ex) {

            Log.d("REPO", "ERROR: CalcAmount : " + ex.getMessage());
            ex.printStackTrace();
            // Any failure discards the partial sum and returns 0; on that path the database is not
            // closed here.
            return 0;

        }

        return dblTotCost;

    }

    /**
     * Writes only the times and the three hour totals for one shift; every other column is left as
     * it was.
     */
    public void updateTimesAndHours(TimeEntry ts) {

        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("StartTime",     ts.StartTime);
        values.put("BreakTime",     ts.BreakTime);
        values.put("OverTime",      ts.OverTime);
        values.put("FinishTime",    ts.FinishTime);
        values.put("HoursNormal",   ts.HoursNormal );
        values.put("HoursOverTime", ts.HoursOverTime);
        values.put("HoursTotal",    ts.HoursTotal );

        // EntryDate, TimeEntryID and ShiftNumber together identify one shift row, matching the
        // lookup in getTimeEntryById.
        db.update("tblTimeEntry",             // table
                values,                       // column/value
                "EntryDate"+ "= ? AND TimeEntryID= ? AND ShiftNumber= ? ", // selections
                new String[]{ts.EntryDate,
                        String.valueOf(ts.IdxWe),
                        String.valueOf(ts.ShiftNumber)
                });                          // selection args
        db.close();


    }

    // get the current client selected for display
    public String getSelectedClientTimeEntry(String sDate, String eDate) {

        // Returns the client id only when exactly one distinct client appears in the range among
        // undeleted rows; otherwise "0" stands for none or several.
        String selectQuery;

        selectQuery = "SELECT DISTINCT( t.ClientID) " +
                "FROM tblTimeEntry t " +
                "WHERE t.EntryDate BETWEEN date('"+sDate+"') AND date('"+eDate+"') "  + " AND t.isDeleted=0 ";

        Log.d("SQL", selectQuery);
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor     = db.rawQuery(selectQuery, null);
        String idxClient = "0";

        //is it in the table
        if (cursor.getCount()==1)  { // only expecting 1 row

            // A NULL ClientID in that single row comes back as null and is mapped to "0" below.
            if (cursor.moveToFirst()) {
                idxClient = cursor.getString(0);
            }

        }
        cursor.close();
        db.close();

        if (idxClient==null) { idxClient="0";  }

        return idxClient;

    }


    /**
     * Rebuilds tblTimeEntry from weekly headers. For each header row it inserts seven day rows
     * with ShiftNumber 1, then one row per tblSplitShift record. The rebuilt table is the result;
     * the method's return value is null.
     */
    public String[][] translateWeekToRows (
            String startdate,
            String enddate,
            int    currentTimeEntryID,
            int    backupTimeEntryID,
            boolean clonetaskdescription
    ) {

        // The working table is emptied before rebuilding, so earlier unsaved rows in tblTimeEntry
        // are lost.
        delete(0);

        // widen the search range by 10 days either side
        String SDate = startdate;
        String EDate = enddate;

        try {

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date sdate = df.parse(startdate);
            Date edate = df.parse(enddate);

            // Ten days in milliseconds is 864,000,000, which still fits in an int. Headers
            // starting up to ten days outside the given range are included.
            Date olderDate = new Date(sdate.getTime() - (24 * 60 * 60 * 1000 * 10));
            Date newerDate = new Date(edate.getTime() + (24 * 60 * 60 * 1000 * 10));

            SDate = df.format(olderDate);
            EDate = df.format(newerDate);

        } catch(Exception ex) {
            // If either date fails to parse, the unwidened startdate and enddate are used as the
            // range.
            Log.d("XXX", "ERR"+ex.getMessage() );
        }


        // Selects every per-day column group (D1 to D7 start, break, end, overtime, comment,
        // hours, normal, overtime hours, allowance, OT rate, work type, hour limit) plus header
        // totals, notes and overtime settings.
        String selectQuery = "SELECT " +
                " id " +
                ",idxClient ,ClientName ,Project ,email ,weekstarting ,Sent ,Paid ,HoursNormal ,HoursOt " +
                ",HoursTotal ,Distance ,TravelRate ,OTRate ,HourlyRate " +
                ",D1_St ,D1_Br ,D1_En ,D1_Ot ,D1_Comm ,D1_Hr " +
                ",D2_St ,D2_Br ,D2_En ,D2_Ot ,D2_Comm ,D2_Hr " +
                ",D3_St ,D3_Br ,D3_En ,D3_Ot ,D3_Comm ,D3_Hr " +
                ",D4_St ,D4_Br ,D4_En ,D4_Ot ,D4_Comm ,D4_Hr " +
                ",D5_St ,D5_Br ,D5_En ,D5_Ot ,D5_Comm ,D5_Hr " +
                ",D6_St ,D6_Br ,D6_En ,D6_Ot ,D6_Comm ,D6_Hr " +
                ",D7_St ,D7_Br ,D7_En ,D7_Ot ,D7_Comm ,D7_Hr " +
                ",D1_HrNormal ,D2_HrNormal ,D3_HrNormal ,D4_HrNormal ,D5_HrNormal ,D6_HrNormal ,D7_HrNormal " +
                ",D1_HrOt ,D2_HrOt ,D3_HrOt ,D4_HrOt ,D5_HrOt ,D6_HrOt ,D7_HrOt " +
                ",notes " +
                ",D1_Allowance ,D2_Allowance ,D3_Allowance ,D4_Allowance ,D5_Allowance ,D6_Allowance ,D7_Allowance " +
                ",D1_OTRate ,D2_OTRate ,D3_OTRate ,D4_OTRate ,D5_OTRate ,D6_OTRate ,D7_OTRate " +
                ",D1_WorkType ,D2_WorkType ,D3_WorkType ,D4_WorkType ,D5_WorkType ,D6_WorkType ,D7_WorkType " +
                ",RefNo ,WeeklyOTCalc ,WeeklyOTHours ,overtimemethod " +
                ",D1_HrLimit ,D2_HrLimit ,D3_HrLimit ,D4_HrLimit ,D5_HrLimit ,D6_HrLimit ,D7_HrLimit ,TOILTaken ,age FROM TimeEntry ";

        // With no current id, every header whose weekstarting falls in the widened range is
        // rebuilt; otherwise only the current and backup headers are, by id.
        if (currentTimeEntryID==0) {
            // all timesheets in the date range
            selectQuery = selectQuery + " WHERE weekstarting BETWEEN '" + SDate + "' AND '" + EDate + "'";
        } else {
            // the current and backup timesheets
            selectQuery = selectQuery + " WHERE id = "+currentTimeEntryID + " OR id = "+backupTimeEntryID;
        }

        Log.d("TXN", "TXN sql is "+selectQuery);

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor      cursor      = db.rawQuery(selectQuery, null);

        String      timetotalformat = Prefs.Read(context, "timetotalformat");
        int         iRet = (timetotalformat.equals("0") ? 0 : 1);
        // The ignorebreaktime preference becomes PaidBreak 1 on every rebuilt day row, which
        // calcHoursForShift later reads to skip the break deduction.
        int         PaidBreak = Prefs.ReadBoolean(context, "ignorebreaktime", false) ? 1 : 0;
        SimpleDateFormat myFormat = new  SimpleDateFormat("yyyy-MM-dd");
        Calendar cal        = Calendar.getInstance();

        if (cursor.moveToFirst()) {

            // These variables live outside the header loop. The leave flags, task text, mileage
            // and weekly-overtime markers are reset after each day; autoID, iSent and iPaid carry
            // across headers.
            String      sSick         = "0";
            String      sAnnual       = "0";
            String      sOther        = "0";
            String      sPubHol       = "0";

            String      strStartTime  = "";
            String      strFinishTime = "";
            String      strBreakTime  = "";
            String      OverTime      = "";
            String      strCardComments = "";
            String      strTask       = "";

            // Counts up across all headers and days, but insertrecord does not write AutoID, so
            // the stored AutoID is whatever the database assigns.
            int         autoID        = 1;
            int         hasMileage    = 0;
            int         WEEKLY_OT_CALC= 0;
            int         worktype      = 0;

            double      HrTotal       = 0;
            double      HrNormal      = 0;
            double      HrOverTime    = 0;
            double      Allowance     = 0;
            double      OTRate        = 0;
            double      dblD7Travel   = 0;

            int         iSent         = 0;
            int         iPaid         = 0;

            do {

                int  idxWe            = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                int  idx_client       = cursor.getInt(cursor.getColumnIndexOrThrow("idxClient"));
                String  client        = cursor.getString(cursor.getColumnIndexOrThrow("ClientName"));
                String  project       = cursor.getString(cursor.getColumnIndexOrThrow("Project"));

                String dbDate           = cursor.getString(cursor.getColumnIndexOrThrow("weekstarting"));

                // Header-level weekly totals; their difference becomes the weekly overtime shown
                // on day 1 under weekly methods.
                double dblWeeklyHrsNormal = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursNormal"));
                cursor.getDouble(cursor.getColumnIndexOrThrow("HoursOt"));
                double dblWeeklyHrsTOT  = cursor.getDouble(cursor.getColumnIndexOrThrow("HoursTotal"));
                double TravelRate       = cursor.getDouble(cursor.getColumnIndexOrThrow("TravelRate"));     // rate per km
                double Distance         = cursor.getDouble(cursor.getColumnIndexOrThrow("Distance"));
                double dblWeeklyOTRate  = cursor.getDouble(cursor.getColumnIndexOrThrow("OTRate"));
                double HrlyRate         = cursor.getDouble(cursor.getColumnIndexOrThrow("HourlyRate"));
                cursor.getInt(cursor.getColumnIndexOrThrow("WeeklyOTCalc"));

                int OvertimeMethod      = cursor.getInt(cursor.getColumnIndexOrThrow("overtimemethod"));
                iSent                   = cursor.getInt(cursor.getColumnIndexOrThrow("Sent"));
                iPaid                   = cursor.getInt(cursor.getColumnIndexOrThrow("Paid"));
                double TOILTaken        = cursor.getDouble(cursor.getColumnIndexOrThrow("TOILTaken"));

                // weekly overtime is shown against the first day
                double dblW1 = 0;
                // For example, a header with 45 total and 38 normal hours under kWeeklyOT gives 7
                // weekly overtime hours. Under daily or manual methods dblW1 stays 0.
                if (((OvertimeMethod==kWeeklyOT) || (OvertimeMethod==kWeeklyTOIL)) && (dblWeeklyHrsTOT - dblWeeklyHrsNormal) > 0) {
                    dblW1 = dblWeeklyHrsTOT - dblWeeklyHrsNormal;
                    WEEKLY_OT_CALC = 1;
                }

                // expenses
                if(Distance>0) {
                          // Travel cost is rate times distance. Because Distance, dblD7Travel and
                          // hasMileage are reset after the first day, only day 1 carries the
                          // mileage and its cost.
                          dblD7Travel  = TravelRate*Distance;
                          hasMileage   = 1;
                }

                // Days 1 to 7 map to the D1 to D7 column groups; EntryDate starts at weekstarting
                // and moves forward one day per pass.
                for (int dayNo=1; dayNo<8; dayNo++) {

                    String strDay = "";
                    double dblHrLimit = 0;
                    double TOILApplied;

                    // TOILApplied is TOIL hours times the header's hourly rate, for example 2
                    // hours at 40 gives 80. TOILTaken is reset to 0 after day 1, so later days get
                    // 0.
                    if ((OvertimeMethod==kWeeklyTOIL) || (OvertimeMethod==kDailyTOIL)) {
                        TOILApplied = TOILTaken * HrlyRate;
                    } else  {
                        TOILApplied = 0;
                    }

                    // Day 1 also picks up the header notes as its task text; they are not copied
                    // to the other days.
                    if (dayNo==1) {

                        strDay = "D1";
                        strStartTime   = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_St"));
                        strBreakTime   = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Br"));
                        strFinishTime  = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_En"));
                        OverTime       = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Ot"));
                        strCardComments= cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Comm"));
                        String notes   = cursor.getString(cursor.getColumnIndexOrThrow("notes"));  // Notes apply to day 1
                        if (notes!=null && notes.length()>0) {
                            strTask  = String.format("%s", notes);
                        }

                        HrTotal     = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Hr"));
                        HrNormal    = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrNormal"));
                        HrOverTime  = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrOt"));
                        Allowance   = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Allowance"));
                        OTRate      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_OTRate"));
                        worktype    = cursor.getInt(cursor.getColumnIndexOrThrow(strDay + "_WorkType"));
                        dblHrLimit  = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrLimit"));

                    } else {
                        // Any day after the first starts with no task text.
                        strTask = "";
                    }

                    // Days 2 to 7 read the same column group as day 1 under their own D prefix,
                    // without the notes.
                    if (dayNo==2) {

                        strDay          = "D2";
                        strStartTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_St"));
                        strBreakTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Br"));
                        strFinishTime   = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_En"));
                        OverTime        = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Ot"));
                        strCardComments = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Comm"));

                        HrTotal         = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Hr"));
                        HrNormal        = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrNormal"));
                        HrOverTime      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrOt"));
                        Allowance       = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Allowance"));
                        OTRate          = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_OTRate"));
                        worktype        = cursor.getInt(cursor.getColumnIndexOrThrow(strDay + "_WorkType"));
                        dblHrLimit      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrLimit"));

                    }

                    if (dayNo==3) {

                        strDay          = "D3";
                        strStartTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_St"));
                        strBreakTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Br"));
                        strFinishTime   = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_En"));
                        OverTime        = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Ot"));
                        strCardComments = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Comm"));

                        HrTotal         = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Hr"));
                        HrNormal        = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrNormal"));
                        HrOverTime      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrOt"));
                        Allowance       = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Allowance"));
                        OTRate          = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_OTRate"));
                        worktype        = cursor.getInt(cursor.getColumnIndexOrThrow(strDay + "_WorkType"));
                        dblHrLimit      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrLimit"));
                    }

                    if (dayNo==4) {
                        strDay = "D4";
                        strStartTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_St"));
                        strBreakTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Br"));
                        strFinishTime   = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_En"));
                        OverTime        = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Ot"));
                        strCardComments = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Comm"));

                        HrTotal         = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Hr"));
                        HrNormal        = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrNormal"));
                        HrOverTime      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrOt"));
                        Allowance       = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Allowance"));
                        OTRate          = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_OTRate"));
                        worktype        = cursor.getInt(cursor.getColumnIndexOrThrow(strDay + "_WorkType"));
                        dblHrLimit      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrLimit"));
                    }

                    if (dayNo==5) {
                        strDay = "D5";
                        strStartTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_St"));
                        strBreakTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Br"));
                        strFinishTime   = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_En"));
                        OverTime        = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Ot"));
                        strCardComments = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Comm"));

                        HrTotal         = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Hr"));
                        HrNormal        = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrNormal"));
                        HrOverTime      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrOt"));
                        Allowance       = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Allowance"));
                        OTRate          = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_OTRate"));
                        worktype        = cursor.getInt(cursor.getColumnIndexOrThrow(strDay + "_WorkType"));
                        dblHrLimit      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrLimit"));
                    }
                    if (dayNo==6) {
                        strDay = "D6";
                        strStartTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_St"));
                        strBreakTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Br"));
                        strFinishTime   = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_En"));
                        OverTime        = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Ot"));
                        strCardComments = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Comm"));

                        HrTotal         = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Hr"));
                        HrNormal        = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrNormal"));
                        HrOverTime      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrOt"));
                        Allowance       = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Allowance"));
                        OTRate          = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_OTRate"));
                        worktype        = cursor.getInt(cursor.getColumnIndexOrThrow(strDay + "_WorkType"));
                        dblHrLimit      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrLimit"));
                    }

                    if (dayNo==7) {
                        strDay = "D7";
                        strStartTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_St"));
                        strBreakTime    = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Br"));
                        strFinishTime   = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_En"));
                        OverTime        = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Ot"));
                        strCardComments = cursor.getString(cursor.getColumnIndexOrThrow(strDay + "_Comm"));

                        HrTotal         = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Hr"));
                        HrNormal        = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrNormal"));
                        HrOverTime      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrOt"));
                        Allowance       = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_Allowance"));
                        OTRate          = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_OTRate"));
                        worktype        = cursor.getInt(cursor.getColumnIndexOrThrow(strDay + "_WorkType"));
                        dblHrLimit      = cursor.getDouble(cursor.getColumnIndexOrThrow(strDay + "_HrLimit"));
                    }

                    // Only one flag is raised per day, in the order sick, annual, other, public
                    // holiday, matching work types 1 to 4.
                    if (worktype==1) {sSick="1";}
                    else
                    if (worktype==2) {sAnnual="1";}
                    else
                    if (worktype==3) {sOther="1";}
                    else
                    if (worktype==4) {sPubHol="1";}


                    // WEEKLY_OT_CALC is cleared after each day, so the weekly overtime lands only
                    // on day 1. For example, day 1 with 9 normal hours and 7 weekly overtime hours
                    // becomes 2 normal and 7 overtime.
                    if(WEEKLY_OT_CALC==1) {
                        HrOverTime = dblW1;
                        HrNormal = HrNormal - HrOverTime;

                        if (clonetaskdescription) {
                            strTask = strTask + String.format(" <i>^%s %s %s.</i>",
                                    context.getString(R.string.includes),
                                    context.getString(R.string.weekly),
                                    OvertimeMethod == kWeeklyTOIL ? Prefs.Read(context, "toiltakenlabel")
                                            : Prefs.Read(context, "overtime_label"));
                        }

                        // The overtime text is wrapped in a caret and italic markup so displays
                        // can tell weekly overtime from daily entries.
                        OverTime = String.format("^<i>%s</i>", UtilityFunctions.GetReadableTime(HrOverTime, false, iRet, context));

                        OTRate = dblWeeklyOTRate;
                    }


                    // Appends an italic note that the weekly mileage is included; with
                    // clonetaskdescription false nothing is added.
                    if (hasMileage == 1 && clonetaskdescription) {
                        strTask = strTask + String.format(" <i>**%s %s %s.</i>",
                                context.getString(R.string.includes),
                                context.getString(R.string.weekly),
                                context.getString(R.string.mileage));
                    }


                    TimeEntry ts = new TimeEntry();

                    // This AutoID is not written by insertrecord, so it does not decide the stored
                    // key.
                    ts.AutoID = autoID;

                    ts.IdxWe= idxWe;
                    // dbDate starts as the header's weekstarting and is advanced at the end of
                    // each pass.
                    ts.EntryDate= dbDate;

                    if (strStartTime  ==null)  {strStartTime = ""; }
                    if (strFinishTime ==null)  {strFinishTime =""; }
                    if (strBreakTime  ==null)  {strBreakTime = ""; }
                    if (OverTime     ==null)  {OverTime=""; }

                    ts.StartTime   = strStartTime;
                    ts.FinishTime  = strFinishTime;
                    ts.BreakTime   = strBreakTime ;
                    ts.OverTime    = OverTime;
                    ts.Comments    = strCardComments;

                    if (clonetaskdescription)  { ts.Task = strTask;  }
                    else                       { ts.Task =""; }

                    ts.sickleave   = Integer.parseInt(sSick);
                    ts.annualleave = Integer.parseInt(sAnnual);
                    ts.otherleave  = Integer.parseInt(sOther);
                    ts.PubHol      = Integer.parseInt(sPubHol);

                    ts.ClientID    = idx_client;
                    ts.Measurement = Distance;
                    ts.ot1Rate     =  OTRate;
                    // Fixed values for rebuilt rows: second-tier rate 1, remote id 0, user and
                    // company 1, not submitted or approved, no location.
                    ts.ot2Rate     = 1;
                    ts.ChargeOutApplied = HrlyRate;
                    ts.LafhApplied = Allowance;
                    ts.HoursNormal = HrNormal;
                    ts.HoursOverTime = HrOverTime;
                    ts.HoursTotal = HrTotal;
                    ts.EntryMethod = 0;
                    ts.Client = client;
                    ts.Project= project;
                    ts.HoursTimeHalf  = HrOverTime;
                    ts.Paid           = iPaid;
                    ts.Sent           = iSent;
                    ts.encrypted      = 0;
                    ts.HoursDoubleTime= 0;
                    ts.CostApplied    = 0;
                    ts.RemoteTimeEntryID =0;
                    ts.geolat         = 0;
                    ts.geolong        = 0;
                    ts.location       = "";
                    ts.submitted      = 0;
                    ts.approved       = 0;
                    ts.UserID         = 1;
                    ts.CompanyID      = 1;
                    ts.clientApprovalCode = "";
                    ts.Fullname       = "";

                    // Non-zero only on the day the mileage was computed, which is day 1.
                    ts.travelApplied  = dblD7Travel;
                    ts.TravelRate     =TravelRate;

                    ts.WorkType       = worktype;
                    // Day holds the 1-based day number of the week, 1 for the first column group.
                    // saveShiftToDatabase parses it back to choose the D column group.
                    ts.Day            = String.valueOf(dayNo);

                    ts.OvertimeMethod = OvertimeMethod;
                    ts.ShiftNumber    = 1;
                    ts.DailyOTLimit    = dblHrLimit;
                    ts.PaidBreak       = PaidBreak;

                    ts.TOILTaken      = TOILTaken;
                    ts.TOILApplied    =TOILApplied;

                    // Each insert goes through a fresh repository that opens and closes its own
                    // connection.
                    TimeEntryRepo timeEntryRepo = new TimeEntryRepo(context);
                    int LastID = timeEntryRepo.insertrecord(ts);

                   if(HrTotal>=1000) {

                       Log.d("TXN", "TW2R ins autoid:" + LastID + " dt="+ dbDate + " idxWe=" + currentTimeEntryID + " hrs="+ HrTotal);
                       Log.d("TXN", "TW2R ins autoid:" + LastID + " worktype  :" + worktype);

                    }


                    // increment the date of processing by one day on each loop
                    try {

                        // Advances the date one calendar day; a parse failure leaves dbDate
                        // unchanged, so later days would repeat the same date.
                        cal.setTime(myFormat.parse(dbDate));
                        cal.add(Calendar.DATE, 1);
                        dbDate = myFormat.format(cal.getTime());


                    } catch (Exception ex) {
                    }


                    // Per-day state is cleared here so that day-1-only values (notes, weekly
                    // overtime, mileage, TOIL) do not repeat on later days.
                    autoID=autoID+ 1;
                    sSick  = "0";
                    sAnnual= "0";
                    sOther = "0";
                    sPubHol= "0";
                    WEEKLY_OT_CALC=0;
                    dblD7Travel=0;
                    TOILTaken=0;
                    Distance=0;
                    strTask   = "";
                    hasMileage = 0;
                }

            } while (cursor.moveToNext());

            // SPLIT SHIFT TABLE
            String sqlLOOK;
            // The split-shift rows use the same widened dates or the same pair of timesheet ids as
            // the header query.
            if(currentTimeEntryID==0) {
                sqlLOOK = "SELECT * FROM tblSplitShift WHERE EntryDate BETWEEN '" + SDate + "' AND '" + EDate + "'";
            } else {
                sqlLOOK = "SELECT * FROM tblSplitShift " +
                        "WHERE IdxTimesheet = " + currentTimeEntryID + " OR IdxTimesheet = "+backupTimeEntryID;
            }

            // Every split-shift record becomes one extra row with its own shift number beside the
            // ShiftNumber 1 row inserted above.
            Cursor cursorSplit = db.rawQuery(sqlLOOK,null);

            if(cursorSplit.getCount() == 0){
                Log.d("TXN2", "SHIFT 2 NO records");
            } else {
                Log.d("TXN2", "SHIFT HAS "+cursorSplit.getCount()+" RECS");
            }


            if (cursorSplit.moveToFirst()) {

                do {

                    // Hours and times come from the split-shift record itself, while client name,
                    // project and hourly rate are looked up afresh.
                    String      EntryDate   = cursorSplit.getString(                cursorSplit.getColumnIndexOrThrow("EntryDate"));

                    int         TimeEntryID =cursorSplit.getInt(                    cursorSplit.getColumnIndexOrThrow("IdxTimesheet"));
                    int         autoid      = cursorSplit.getInt(                   cursorSplit.getColumnIndexOrThrow("AutoID"));
                    int         idxClient   = cursorSplit.getInt(                   cursorSplit.getColumnIndexOrThrow("IdxClient"));

                    String      StartTime   = cursorSplit.getString(                cursorSplit.getColumnIndexOrThrow("StartTime"));
                    String      BreakTime   = cursorSplit.getString(                cursorSplit.getColumnIndexOrThrow("BreakTime"));
                    String      FinishTime  = cursorSplit.getString(                cursorSplit.getColumnIndexOrThrow("FinishTime"));
                    String      ShiftOverTime = cursorSplit.getString(              cursorSplit.getColumnIndexOrThrow("OverTime"));
                    String      Comments    = cursorSplit.getString(                cursorSplit.getColumnIndexOrThrow("Comments"));

                    double      HoursNormal =cursorSplit.getDouble(                 cursorSplit.getColumnIndexOrThrow("HoursNormal"));
                    double      HoursOvertime=cursorSplit.getDouble(                cursorSplit.getColumnIndexOrThrow("HoursOvertime"));
                    double      HoursTotal  = cursorSplit.getDouble(                cursorSplit.getColumnIndexOrThrow("HoursTotal"));

                    int         WorkType    = cursorSplit.getInt(                   cursorSplit.getColumnIndexOrThrow("WorkType"));
                    double      Multiplier  = cursorSplit.getDouble(                cursorSplit.getColumnIndexOrThrow("Multiplier"));
                    double      ShiftAllowance = cursorSplit.getDouble(             cursorSplit.getColumnIndexOrThrow("Allowance"));
                    double      DailyHrLimit= cursorSplit.getDouble(                cursorSplit.getColumnIndexOrThrow("DailyHourLimit"));

                    int         OTMethod    = cursorSplit.getInt(                   cursorSplit.getColumnIndexOrThrow("OvertimeMethod"));
                    int         ShiftNumber = cursorSplit.getInt(                   cursorSplit.getColumnIndexOrThrow("ShiftNumber"));

                    int         Day;

                    try {
                        // Calendar.DAY_OF_WEEK numbers Sunday as 1 through Saturday as 7; the
                        // value is 0 if the date cannot be parsed.
                        cal.setTime(myFormat.parse(EntryDate));
                        Day = cal.get(Calendar.DAY_OF_WEEK);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Day = 0;
                    }


                    TimeEntry ts2 = new TimeEntry();

                    Log.d("TXN2", " ###ADD SHIFT ");
                    Log.d("TXN2", " ### entrydate = "+ EntryDate);
                    Log.d("TXN2", " ### WORKTYPE = "+  WorkType);

                    // Client name and project are looked up by idxClient, and the charge-out rate
                    // comes from the header's HourlyRate.
                    String cd_client        = getClientName(idxClient);
                    String cd_project       = getClientProject(idxClient);
                    double cd_hourlyrate    = getTimesheetHourlyRate(TimeEntryID);

                    // As with the day rows, insertrecord does not write this AutoID, so the stored
                    // key is assigned by the database.
                    ts2.AutoID              = autoid;
                    ts2.IdxWe               = TimeEntryID;
                    ts2.EntryDate           = EntryDate;
                    ts2.StartTime           = StartTime;
                    ts2.FinishTime          = FinishTime;
                    ts2.BreakTime           = BreakTime;
                    ts2.OverTime            = ShiftOverTime;
                    ts2.Comments            = Comments;
                    ts2.Task                = "";

                    // Work types 1 to 4 set the matching leave flag; other values leave all flags
                    // at their defaults.
                    if(WorkType == 1) { ts2.sickleave   = 1; }
                    if(WorkType == 2) { ts2.annualleave = 1; }
                    if(WorkType == 3) { ts2.otherleave  = 1; }
                    if(WorkType == 4) { ts2.PubHol      = 1; }

                    ts2.ClientID            = idxClient;
                    ts2.Measurement         = 0;
                    ts2.ot1Rate             = Multiplier;
                    ts2.ot2Rate             = 1;
                    ts2.ChargeOutApplied    = cd_hourlyrate;
                    ts2.LafhApplied         = ShiftAllowance;
                    ts2.HoursNormal         = HoursNormal;
                    ts2.HoursOverTime       = HoursOvertime;
                    ts2.HoursTotal          = HoursTotal;
                    ts2.EntryMethod         = 0;
                    ts2.Client              = cd_client;
                    ts2.Project             = cd_project;

                    ts2.travelApplied       = 0;
                    ts2.TravelRate          = 0;

                    ts2.WorkType            = WorkType;
                    ts2.Day                 = String.valueOf(Day);

                    ts2.OvertimeMethod      = OTMethod;
                    ts2.ShiftNumber         = ShiftNumber;
                    ts2.DailyOTLimit        = DailyHrLimit ;

                    // Sent and Paid come from the last header row processed, not from this shift's
                    // own header.
                    ts2.Sent                = iSent;
                    ts2.Paid                = iPaid;

                    ts2.HoursTimeHalf       = 0;
                    ts2.encrypted           = 0;
                    ts2.HoursDoubleTime     = 0;
                    ts2.CostApplied         = 0;
                    ts2.RemoteTimeEntryID   = 0;
                    ts2.geolat              = 0;
                    ts2.geolong             = 0;
                    ts2.location            = "";

                    ts2.Task                ="";
                    ts2.submitted           = 0;
                    ts2.approved            = 0;
                    ts2.UserID              = 1;
                    ts2.CompanyID           = 1;
                    ts2.clientApprovalCode  = "";
                    ts2.Fullname            = "";

                    ts2.TOILApplied        = 0;

                    // Inserted through a fresh repository, which opens and closes its own
                    // connection.
                    TimeEntryRepo timeEntryRepo2     = new TimeEntryRepo(context);
                    timeEntryRepo2.insertrecord(ts2);


                } while (cursorSplit.moveToNext());

            }
            cursorSplit.close();

        }

        cursor.close();
        db.close();

        // Callers get null; the rebuilt rows are read back from tblTimeEntry by methods such as
        // TimeEntryCell.
        return null;
    }

    /**
     * Adds columns missing from tblTimeEntry, checking each against the column list of a SELECT *
     * cursor.
     */
    public void DataStructureCheckTimeEntry() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql;
        TAG="STRUCT";

        // For example, the template gives "ALTER TABLE tblTimeEntry ADD COLUMN PaidBreak INTEGER
        // DEFAULT 0;".
        final String SQL_ADD_FIELD = "ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s;";
        // The column list is read once, before any ALTER runs. Each check below therefore sees the
        // table as it was on entry.
        Cursor cursor = db.rawQuery("SELECT * FROM tblTimeEntry", null);

        // check if field exists
        int i = cursor.getColumnIndex("ShiftNumber");

        // ShiftNumber's absence gates the whole group: ShiftNumber, OvertimeMethod, TravelRate,
        // Day and WorkType are added together. If only some of them existed, the first ALTER on an
        // existing column would throw.
        if(i<0) {
            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "ShiftNumber", "INTEGER", 0);
            db.execSQL(sql);

            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "OvertimeMethod", "INTEGER", 0);
            db.execSQL(sql);

            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "TravelRate", "DOUBLE", 0);
            db.execSQL(sql);

            // Day is added as TEXT with no default, so existing rows get NULL.
            sql = "ALTER TABLE tblTimeEntry ADD COLUMN Day TEXT;";
            db.execSQL(sql);

            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "WorkType", "INTEGER", 0);
            db.execSQL(sql);

            Log.d(TAG, "B208 ADD FIELD:WorkType");
            Log.d(TAG, "B208 ADD FIELD:ShiftNumber");
        } else {
            Log.d(TAG, "B208 PRESENT FIELD:WorkType");
            Log.d(TAG, "B208 PRESENT FIELD:ShiftNumber");
        }

        // CHECK PAID BREAKS
        i = cursor.getColumnIndex("PaidBreak");
        if(i<0) {
            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "PaidBreak", "INTEGER", 0);
            db.execSQL(sql);
            Log.d(TAG, "B210 ADD FIELD:PaidBreak");
        } else {
            Log.d(TAG, "B210 PRESENT FIELD:PaidBreak");
        }

        // DAILY OVERTIME LIMIT
        i = cursor.getColumnIndex("DailyOTLimit");
        if(i<0) {
            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "DailyOTLimit", "DOUBLE", 0);
            db.execSQL(sql);
            Log.d(TAG, "B210 ADD FIELD:DailyOTLimit");
        } else {
            Log.d(TAG, "B210 PRESENT FIELD:DailyOTLimit");
        }

        // TOILTaken and TOILApplied
        i = cursor.getColumnIndex("TOILTaken");
        // Presence of TOILTaken alone decides whether both TOILApplied and TOILTaken are added.
        if(i<0) {
            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "TOILApplied", "DOUBLE", 0);
            db.execSQL(sql);

            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "TOILTaken", "DOUBLE", 0);
            db.execSQL(sql);
            Log.d(TAG, "B295 ADD FIELD:TOILApplied");
        } else {
            Log.d(TAG, "B295 PRESENT FIELD:TOILApplied");
        }

        // Public holiday
        i = cursor.getColumnIndex("PubHol");
        if(i<0) {
            sql = String.format(SQL_ADD_FIELD, "tblTimeEntry", "PubHol", "INT", 0);
            db.execSQL(sql);

            Log.d(TAG, "B296 ADD FIELD:PubHol");
        } else {
            Log.d(TAG, "B296 PRESENT FIELD:PubHol");
        }

        cursor.close();
        db.close();
    }

    /**
     * Builds one string row per tblTimeEntry row of one timesheet between two dates, for the entry
     * list and reports. Rows whose ClientID has no idxClient match in tblClient are dropped by the
     * join. It returns null when nothing matches or on any exception.
     */
    public String[][] TimeEntryCell(String idxWe, String idxClient, String sem, String export, String rpt, String sDate, String eDate, boolean clientSort) {

        Log.d("ADAP", "TIMEENTRYCELL");
        try {


            // pdftimeformat "12" fills slots 45 and 46 with lower-case 12-hour times; anything
            // else copies the raw start and finish times.
            String pdfDateFormat    =Prefs.Read(context,"pdftimeformat");

            String timetotalformat  = Prefs.Read(context, "timetotalformat");
            int iRet = (timetotalformat.equals("0") ? 0 : 1);


            String sFilter = "", sSort = "";
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String[][] rows;

            // The report order sorts by client name, date, start time and shift; outside "report"
            // mode no order is set.
            sSort = rpt.equals("report") ? " ORDER BY c.ClientName ASC, t.EntryDate ASC, t.StartTime ASC, ShiftNumber" : "";


            // With clientSort false, the client order is replaced by person name, date, shift and
            // start time, whatever rpt says.
            sSort = (clientSort ? sSort : " ORDER BY t.Fullname ASC, t.EntryDate ASC, t.ShiftNumber ASC, t.StartTime ASC");


        Log.d("REPO1", "idxWe     = " + idxWe);
        Log.d("REPO1", "startdate = " + sDate);
        Log.d("REPO1", "enddate   = " + eDate);

            // The timesheet id and both dates are spliced into the SQL; date() normalises the
            // bounds and BETWEEN includes both ends.
            sFilter = " WHERE t.EntryDate BETWEEN date('" + sDate + "') AND date('" + eDate + "') AND t.TimeEntryID=" + idxWe + " ";

            // The weekno expression numbers weeks from the week containing the fourth of January,
            // as in DetailedTimeReport. 49 columns are selected; cnt.shiftperday is column 44.
            String sqFields = "SELECT t.AutoID, strftime('%W', t.EntryDate) + (1 - strftime('%W', strftime('%Y', t.EntryDate) || '-01-04')) weekno," +
                    "t.EntryDate,t.ClientID,t.ProjectID,t.StartTime,t.FinishTime,t.BreakTime,t.OverTime,t.HoursTotal,t.Comments,c.ClientName,t.Project,t.HoursNormal,t.HoursOverTime," +
                    "t.ChargeOutApplied,t.CostApplied,t.Measurement," +
                    "t.sickleave,t.Annualleave,t.otherleave,t.lafh,t.Submitted,t.Approved,t.Paid,t.Task," +
                    "t.HoursTimeHalf,t.HoursDoubleTime,t.HoursTotal, t.geolat, t.geolong, t.location, t.Encrypted, t.OTTier1Rate,t.OTTier2Rate,t.Fullname," +
                    "t.PaidBreak,t.ShiftNumber,t.WorkType,t.OvertimeMethod,t.TravelRate,t.Day,t.DailyOTLimit,t.LAFHApplied,cnt.shiftperday, t.TOILApplied,t.TOILTaken,t.PubHol,t.entrymethod ";

            // The subquery counts rows per timesheet and date, so each row knows how many shifts
            // share its day. The left join keeps a row even without a count.
            String sqFrom = " FROM tblTimeEntry t, tblClient c ON c.idxClient = t.ClientID " +
                            " left join (SELECT timeentryid, entrydate, COUNT(entrydate) as shiftperday " +
                            " FROM tblTimeEntry t2 " +
                            " GROUP BY timeentryid, entrydate) as cnt " +
                            " ON cnt.entrydate=t.entrydate AND cnt.timeentryid = t.timeentryid ";

            String sql = sqFields + sqFrom + sFilter + sSort;

            Cursor cur = db.rawQuery(sql, null);
            Log.d("REPO1", sql);

             if(cur.getCount() == 0){
                Log.d("LEAK", "cursor count is 0 ");
            } else {
                Log.d("CELL", "cursor count is "+cur.getCount());
            }


            if (cur != null && cur.moveToFirst()) {

                // Width is the 49 selected columns plus 2, that is 51; slots 21, 49 and 50 stay
                // null.
                int fieldCount = cur.getColumnCount() + 2;
                rows = new String[cur.getCount()][fieldCount];
                Log.d("CELL", "fieldCount = "+fieldCount);

                // Running total of decimal hours over all returned rows in sort order, exposed in
                // slot 33.
                int intRow = 0;
                // running total of hours
                double OverallRunningTotal = 0;

                    do { // add each record to the String[][] array

                    // GET CURSOR DATA
                        int    intAutoID     =  cur.getInt(0);
                        String weekno        =  cur.getString(1);

                        String iDate         =  cur.getString(2);

                        String disp_date     = UtilityFunctions.formatDateForPDF(iDate, "EEE d", context);
                        String disp_day      = UtilityFunctions.formatDateForPDF(iDate, "EEE", context);

                        String strClientID   = cur.getString(3);

                        String start_time    = cur.getString(5);
                        String finish_time   = cur.getString(6);
                        String breaktime     = cur.getString(7);
                        String overtime      = cur.getString(8);

                        // NULL times become "" so that the 12-hour conversion and display code
                        // receive strings.
                        if(start_time==null) { start_time="";  }
                        if(finish_time==null){ finish_time="";  }
                        if(overtime==null)   { overtime="";  }
                        if(breaktime==null)  { breaktime=""; }


                        double hours         = cur.getDouble(9);
                        double hrsnormal     = cur.getDouble(13);
                        double hrsot         = cur.getDouble(14);

                        OverallRunningTotal  = OverallRunningTotal + hours;

                        // Convert hours to Hours:Minutes
                        String strTime = "";
                        // A zero-hour row shows blank hours rather than a formatted zero.
                        if (hours == 0) {  strTime = ""; }
                        else            {  strTime = UtilityFunctions.GetReadableTime(hours, false, iRet, context); }

                        String comments  = cur.getString(10);

                        String client  = cur.getString(11);
                        String project = cur.getString(12);

                        // Column 22 is Submitted, although the variable and slot 18 are named
                        // Sent.
                        int Sent = cur.getInt(22);
                        int App = cur.getInt(23);
                        int Paid= cur.getInt(24);

                        String measurement = cur.getString(17);

                        String sl = cur.getString(18);
                        String al = cur.getString(19);
                        String ol = cur.getString(20);
                        String lafh = cur.getString(21);
                        String Day = disp_day;

                        String title = cur.getString(25);
                        String GeoLat = cur.getString(29);
                        String GeoLong = cur.getString(30);
                        String Location = cur.getString(31);
                        // Column 15 is ChargeOutApplied, the hourly rate carried on the row.
                        String Rate      = cur.getString(15);
                        String OTrate1   = cur.getString(33);
                        String fullname  = cur.getString(35);
                        int    PaidBreak = cur.getInt(36);
                        int    ShiftNumber = cur.getInt(37);
                        int    Worktype = cur.getInt(38);
                        int    OvertimeMethod = cur.getInt(39);
                        double TravelRate= cur.getDouble(40);
                        String day       = cur.getString(41);
                        double DailyOTLimit = cur.getDouble(42);
                        double dli       = cur.getDouble(43);
                        // For example, a day with a main shift and one split shift gives 2 on both
                        // of its rows.
                        int shiftperday = cur.getInt(44);
                        double toilapplied = cur.getDouble(45);
                        String pubhol    = cur.getString(47);
                        String entrymethod= cur.getString(48);


                        if (comments==null || comments.isEmpty()) { comments = ""; }
                        if (title == null || title.isEmpty()   ) { title    ="";   }
                        if (fullname == null || fullname.isEmpty()){ fullname ="";    }


                        // Slot layout read by index in the adapters: 0 AutoID, 2 display day and
                        // date, 9 formatted hours, 11 raw date, 25 timesheet id, 26 decimal hours,
                        // 33 running total, 35 shift number, 44 shifts per day.
                        rows[intRow][0] = Integer.toString(intAutoID);      // 0
                        rows[intRow][1] = weekno;                 // 1

                        rows[intRow][2] = disp_date;                // 2

                        rows[intRow][3] = UtilityFunctions.CheckString(client);   // 3
                        rows[intRow][4] = UtilityFunctions.CheckString(project); // 4

                        rows[intRow][5]   = start_time;   // 5

                        rows[intRow][6]   = finish_time;   //6
                        rows[intRow][7]   = breaktime;     //7
                        rows[intRow][8]   = overtime;      //8
                        rows[intRow][9]   = strTime;       //9

                        rows[intRow][10]  = comments;

                        rows[intRow][11]  = iDate;

                        rows[intRow][12]  = String.valueOf(measurement);
                        rows[intRow][13]  = String.valueOf(sl);
                        rows[intRow][14]  = String.valueOf(al);
                        rows[intRow][15]  = String.valueOf(ol);
                        rows[intRow][16]  = String.valueOf(lafh);
                        rows[intRow][17]  = Day;
                        rows[intRow][18]  = String.valueOf(Sent);
                        rows[intRow][19]  = String.valueOf(App);
                        rows[intRow][20]  = String.valueOf(Paid);

                        // Slot 21 is skipped and stays null.
                        rows[intRow][22]  = title;
                        rows[intRow][23]  = String.valueOf(hrsnormal);
                        rows[intRow][24]  = String.valueOf(hrsot);
                        rows[intRow][25]  = idxWe;
                        rows[intRow][26]  = String.valueOf(hours);      // decimal hours
                        rows[intRow][27]  = GeoLat;
                        rows[intRow][28]  = GeoLong;
                        rows[intRow][29]  = Location;

                        rows[intRow][30]  = entrymethod;

                        rows[intRow][31]  = Rate;                       // hourly rate e.g. 54.00
                        rows[intRow][32]  = strClientID;
                        rows[intRow][33]  = String.valueOf(OverallRunningTotal);
                        rows[intRow][34]  = OTrate1;
                        rows[intRow][35]  = String.valueOf(ShiftNumber);
                        rows[intRow][36]  = String.valueOf(PaidBreak);

                        rows[intRow][37]  = fullname;

                        rows[intRow][38]  = String.valueOf(Worktype);
                        rows[intRow][39]  = String.valueOf(OvertimeMethod);
                        rows[intRow][40]  = String.valueOf(TravelRate);
                        rows[intRow][41]  = String.valueOf(day);
                        rows[intRow][42]  = String.valueOf(DailyOTLimit);
                        rows[intRow][43]  = String.valueOf(dli);

                        rows[intRow][44]  = String.valueOf(shiftperday);

                        // Applies GetTimeWithAMPMFromTime to the "" that a missing time was turned
                        // into above.
                        if (pdfDateFormat.equals("12")) {
                            String d1 = UtilityFunctions.GetTimeWithAMPMFromTime(start_time);
                            String d4 = UtilityFunctions.GetTimeWithAMPMFromTime(finish_time);

                            rows[intRow][45]  = d1.toLowerCase();
                            rows[intRow][46]  = d4.toLowerCase();
                        } else {
                            rows[intRow][45]  = start_time;
                            rows[intRow][46]  = finish_time;
                        }
                        rows[intRow][47]  = String.valueOf(toilapplied);
                        rows[intRow][48]  = String.valueOf(pubhol);

                    // Logs a few identifying fields for rows with implausibly large hours.
                    if (hours>99999) {
                        Log.d("CELL", "autoid         ="+intAutoID);
                        Log.d("CELL", "displayDay     ="+disp_date);

                    }

                    intRow = intRow + 1;

                } while (cur.moveToNext());

            } else {

                // No rows gives null rather than an empty array.
                rows = null;

            }

                cur.close();
                db.close();
                Log.d("CELL", "DB.CLOSE()");



            return rows;

        } catch (Exception ex) {
            Log.d("TXN", "TIMEENTRYCELL ERROR is " + ex.getMessage());
        }

        return null;

    }

    /**
     * Returns eight strings. Slots 0 to 6 hold each day's formatted total by day offset from
     * startdate, and slot 7 holds the formatted sum. For example, 7.5 hours on the start day and 8
     * on the next give a slot 7 formed from 15.5.
     */
    public String[] sumDailyTotals(String startdate, String enddate) {

             String timetotalformat = Prefs.Read(context, "timetotalformat");
             int iRet = (timetotalformat.equals("0") ?  0 : 1);

            // initialise string array with empty values
            String[] arrDay = new String[8];
            // Days without entries stay "", while days whose entries total 0 get " ".
            for (int x=0; x<arrDay.length; x++) {
                arrDay[x] = "";
            }

            // sql
            String sql = "SELECT SUM( t.HoursTotal), t.EntryDate  "+
                    "FROM tblTimeEntry t WHERE t.EntryDate BETWEEN date('"+startdate+"') AND date('"+enddate+"') "  +" AND t.isDeleted=0 "+
                    " GROUP BY t.EntryDate;";

            // Undeleted rows are summed per EntryDate, so several shifts on one date add into one
            // figure.
            SQLiteDatabase  db      = dbHelper.getReadableDatabase();
            Cursor          cur     = db.rawQuery(sql, null);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date            fDate   = new Date();
            Date            sDate;

            // If startdate does not parse, fDate stays at the current time and the slot index is
            // measured from now.
            try { fDate   = format.parse(startdate);
            } catch (ParseException e) {e.printStackTrace();}

            double weeklyHours = 0, total = 0;

            if (cur != null && cur.moveToFirst()) { // result = true

                do {

                    total        = cur.getDouble(0);
                    String idate = cur.getString(1);

                    sDate   = new Date();
                    try { sDate   = format.parse(idate);
                    } catch (ParseException e) {e.printStackTrace();}

                    // A single space marks zero total so that display cells keep their height; a
                    // row with hours shows the GetReadableTime text.
                    String strDay = (total>0?UtilityFunctions.GetReadableTime(total, false, iRet, context):" ");
                    // The slot is the result of getSignedDiffInDays (UtilityFunctions) between
                    // startdate and the entry date, so the range should span no more than seven
                    // days.
                    arrDay[UtilityFunctions.getSignedDiffInDays(fDate, sDate)]=strDay;

                    weeklyHours= weeklyHours + total;

                } while (cur.moveToNext());  // Exit loop when moved past last row (moveToNext() returns false)

            }

            Log.d("CALC", " weeklyHours:"+weeklyHours);

            String WeeklyTotal = (weeklyHours>0?UtilityFunctions.GetReadableTime(weeklyHours, false, iRet, context):" ");
            // The weekly slot is " " when the week has no hours.
            arrDay[7]=WeeklyTotal;

              cur.close();
              db.close();

            return arrDay;

    }

    /**
     * Reloads the working table for a date range or timesheet pair without copying task text; the
     * result is always true.
     */
    public boolean Load_Temp_Data( String sDate, String eDate, int currentTimeEntryID, int clone_from_backup_timeentryid ) {

        delete(0);
        // clonetaskdescription is false, so rebuilt rows get empty Task values.
        translateWeekToRows(sDate, eDate, currentTimeEntryID, clone_from_backup_timeentryid, false);

        return true;

    }

    /**
     * Removes a split shift and renumbers the ones above it; for shift 1 nothing is changed. The
     * result is always true.
     */
    public boolean deleteShiftFromDatabase(int currentTimeEntryId, String entryDate, int shift)  {

        Log.d("DELETE", "deleteShiftFromDatabase " + entryDate);

        // The shift-1 row supplies the overtime method used for the weekly totals.
        TimeEntry currentShift = getTimeEntryById(entryDate, currentTimeEntryId, 1);

        // Totals are computed from tblTimeEntry before any change here, and this method deletes no
        // tblTimeEntry row. The header therefore receives totals that still include the removed
        // shift's working row.
        ArrayList<String> arrWeekly = calculateWeeklyTotalsTempTable(currentTimeEntryId, currentShift.OvertimeMethod);

        String sWeeklyNormal  = arrWeekly.get(0);
        String sWeeklyOT      = arrWeekly.get(1);
        String sWeeklyTotal   = arrWeekly.get(2);

        // Only split shifts (2 and up) live in tblSplitShift; shift 1 belongs to the header's day
        // columns.
        if (shift > 1) {

            SplitShiftRepo splitShiftRepo = new SplitShiftRepo(context);

            // delete shift
            splitShiftRepo.deleteShift(currentTimeEntryId, shift);


            // Renumbering keeps shift numbers contiguous. For example, deleting shift 2 of 4 on a
            // date turns 3 into 2 and 4 into 3, in both tblSplitShift and tblTimeEntry.
            String strSQLData = "UPDATE tblSplitShift " +
                    " SET shiftnumber=shiftnumber-1 " +
                    " WHERE idxTimesheet=%d and shiftnumber>%d and entrydate='%s'";
            strSQLData = String.format(strSQLData, currentTimeEntryId, shift, entryDate);
            exec_sql(strSQLData);

            // update downstream shiftnumbers
            strSQLData = "UPDATE tblTimeEntry " +
                    "SET Shiftnumber=shiftnumber-1 " +
                    " WHERE TimeEntryId=%d and shiftnumber>%d and entrydate='%s'";
            strSQLData = String.format(strSQLData, currentTimeEntryId, shift, entryDate);
            exec_sql(strSQLData);

            // update overall weekly totals
            strSQLData = "UPDATE %s SET hourstotal=%s, hoursot=%s, hoursnormal=%s WHERE %s=%s";
            // The totals are Java double strings placed as numeric SQL literals, for example
            // "hourstotal=42.5".
            strSQLData = String.format(strSQLData,
                    "TimeEntry",
                    sWeeklyTotal,
                    sWeeklyOT,
                    sWeeklyNormal,
                    "id",
                    currentTimeEntryId);
            exec_sql(strSQLData);

        }
        // Errors inside exec_sql are only logged, so true does not confirm the updates.
        return true;
    }

    /**
     * Copies one edited shift from tblTimeEntry back to permanent storage. Shift 2 and up go to
     * tblSplitShift and update the header totals by SQL; shift 1 is written into the header's day
     * column group through StudentRepo. The result is always true.
     */
    public boolean saveShiftToDatabase(long autoID, int currentTimeEntryID, String entrydate, int shift)  {

        Log.d("SAVE", "save Shift To Database idxWe ="+currentTimeEntryID);
        // Reads the row just written by updateTimesAndHours, so the stored times and hours are the
        // freshly calculated ones.
        TimeEntry ts = getTimeEntryById(entrydate, currentTimeEntryID, shift);
        Log.d("SAVE", "save Shift To Database EntryDate    ="+ts.EntryDate);

        // Day must hold a number; a null or non-numeric value makes Integer.valueOf throw before
        // anything is saved.
        int dayIndex=Integer.valueOf(ts.Day);

        Log.d("SAVE", "save Shift To Database dayIndex       ="+ts.Day);
        Log.d("SAVE", "save Shift To Database ts.Task        ="+ts.Task);
        Log.d("SAVE", "save Shift To Database ts.LafhApplied ="+ts.LafhApplied);

        double ChargeOutApplied=ts.ChargeOutApplied;
        int OvertimeMethod = ts.OvertimeMethod;
        double toilApplied[] = null;

        // Only the time-in-lieu method computes the TOIL bands for the date; for other methods
        // toilApplied stays null.
        if(OvertimeMethod==kTimeInLieuOT) {

            Log.d("TOIL", "repo.calculateTOILforDay");
            toilApplied = calculateTOILforDay(currentTimeEntryID, entrydate);

        }

        Log.d("SAVE","entrydate="+entrydate+" shiftnumber="+shift);
        Log.d("SAVE","Overtime="+ts.OverTime);
        Log.d("SAVE","otMethod="+OvertimeMethod);

        // Weekly normal, overtime and total as strings, in that order, from the current
        // tblTimeEntry contents.
        ArrayList<String> arrWeekly = calculateWeeklyTotalsTempTable(currentTimeEntryID, ts.OvertimeMethod);

        String sWeeklyNormal  = arrWeekly.get(0);
        String sWeeklyOT      = arrWeekly.get(1);
        String sWeeklyTotal   = arrWeekly.get(2);

        // Split shifts keep their own record, updated from the working row, and leave the header's
        // day columns alone.
        if (shift > 1)  {

            Log.d("SAVE", "SAVE shiftnumber="+shift);

            SplitShiftRepo splitShiftRepo = new SplitShiftRepo(context);

            SplitShift ss = new SplitShift();

            ss.IdxTimesheet     = ts.IdxWe;
            ss.AutoID           = ts.AutoID;
            ss.IdxClient        = ts.ClientID;
            ss.EntryDate        = ts.EntryDate;
            ss.StartTime        = ts.StartTime;
            ss.FinishTime       = ts.FinishTime;
            ss.BreakTime        = ts.BreakTime;
            ss.Comments         = ts.Comments;
            ss.HoursNormal      = ts.HoursNormal;

            // overtime saving
            if(OvertimeMethod==kTimeInLieuOT) {
                // Under time in lieu a split shift stores no overtime text or hours.
                ss.OverTime = "";
                ss.HoursOvertime = 0;
            }  else  {
                ss.OverTime = ts.OverTime;
                ss.HoursOvertime = ts.HoursOverTime;
            }

            ss.HoursTotal       = ts.HoursTotal;
            ss.Worktype         = ts.WorkType;
            ss.Multiplier       = ts.ot1Rate;
            ss.OvertimeMethod   = ts.OvertimeMethod;
            ss.DailyHourLimit   = ts.DailyOTLimit;
            ss.Allowance        = ts.LafhApplied;
            ss.ShiftNumber      = ts.ShiftNumber;
            ss.Day              = ts.Day;

            // update split shift table for this record
            Log.d("SAVE", "UPDATE SHIFT idxWe:"+currentTimeEntryID+" entrydate:"+entrydate);
            // The split-shift record is located by SplitShiftRepo.update from the fields set
            // above.
            splitShiftRepo.update(ss);

            // save the new totals to the header without changing other fields
            String strSQLData = "UPDATE %s SET hourstotal=%s, hoursot=%s, hoursnormal=%s WHERE %s=%s";
            // The weekly totals on the header are replaced directly so that no other header field
            // is touched.
            strSQLData = String.format(strSQLData, "TimeEntry", sWeeklyTotal, sWeeklyOT, sWeeklyNormal, "id", currentTimeEntryID);
            exec_sql(strSQLData);

        }  else  {

            // Shift 1 goes through StudentRepo, which holds the weekly header record; notes are
            // read first so they can be written back unchanged.
            StudentRepo repo    = new StudentRepo(context);
            String WeeklyNotes  = repo.getWeeklyNotes(currentTimeEntryID);
            Student s = new Student();

            s.student_ID        = currentTimeEntryID;

            s.idxClient         = ts.ClientID;
            s.ClientName        = ts.Client;
            s.Project           = ts.Project;
            s.notes             = WeeklyNotes;    // leave notes unchanged
            s.distance          = ts.Measurement;
            s.travelRate        = ts.TravelRate;
            s.otRate            = ts.ot1Rate;
            s.OvertimeMethod    = ts.OvertimeMethod;
            // WeeklyOTCalc is 1 only for kWeeklyOT; kWeeklyTOIL stores 0 here.
            if (ts.OvertimeMethod==kWeeklyOT) {s.WeeklyOTCalc =1; } else {s.WeeklyOTCalc =0; }

            // The weeklyothours preference must parse as a number, or Double.valueOf throws and
            // the save stops.
            s.WeeklyOTHours     = Double.valueOf(Prefs.Read(context,"weeklyothours"));
            s.PaidBreak         = ts.PaidBreak;

            s.hourlyRate        = ChargeOutApplied;

            // The weekly totals travel as strings from calculateWeeklyTotalsTempTable and are
            // parsed back to doubles.
            s.hoursTotal        = Double.valueOf(sWeeklyTotal);
            s.hoursOt           = Double.valueOf(sWeeklyOT);
            s.hoursNormal       = Double.valueOf(sWeeklyNormal);

            Log.d("SAVE","WK s.hoursTotal="+s.hoursTotal);
            Log.d("SAVE","WK s.hoursOt   ="+s.hoursOt);
            Log.d("SAVE","WK s.hoursNorm ="+s.hoursNormal);
            Log.d("SAVE","ts.OverTime;   ="+ts.OverTime);

            // D1-D7
            if (dayIndex == 1) {    //monday

                s.D1_St     = ts.StartTime;
                s.D1_En     = ts.FinishTime;
                s.D1_Br     = ts.BreakTime;
                s.D1_Comm   = ts.Comments;
                // Under time in lieu, day 1 stores the TOIL band from calculateTOILforDay as its
                // overtime and fixes normal and total hours at 8. The other day branches store the
                // calculated hours regardless of method.
                if(OvertimeMethod==kTimeInLieuOT) {

                    s.D1_HrOt       = toilApplied[0];
                    s.D1_Ot         = String.valueOf(toilApplied[0]);
                    s.D1_HrNormal   =8;
                    s.D1_Hr         =8;
                Log.d("TOIL","s.D1_HrNormal    ="+s.D1_HrNormal   );
                Log.d("TOIL","s.D1_Hr          ="+s.D1_Hr           );
                Log.d("TOIL","DAY D1_HrOt       ="+toilApplied[0]      );
                Log.d("TOIL","DAY ts.HoursOT    ="+ts.HoursOverTime);

                } else  {
                    s.D1_HrOt       = ts.HoursOverTime;
                    s.D1_Ot         = ts.OverTime;
                    s.D1_HrNormal   = ts.HoursNormal;
                    s.D1_Hr         = ts.HoursTotal;
                }
                s.D1_WorkType=ts.WorkType;
                s.D1_OTRate=ts.ot1Rate;
                s.D1_HrLimit=ts.DailyOTLimit;
                s.D1_Allowance=ts.LafhApplied;
            }

            // Each day branch fills only its own D column group; repo.update receives dayIndex to
            // know which group to write.
            if (dayIndex==2) {

                s.D2_St     = ts.StartTime;
                s.D2_En     = ts.FinishTime;
                s.D2_Br     = ts.BreakTime;
                s.D2_Ot     = ts.OverTime;
                s.D2_Comm   = ts.Comments;
                s.D2_Hr     = ts.HoursTotal;
                s.D2_HrNormal   = ts.HoursNormal;
                s.D2_HrOt   = ts.HoursOverTime;
                s.D2_WorkType=ts.WorkType;
                s.D2_OTRate=ts.ot1Rate;
                s.D2_HrLimit=ts.DailyOTLimit;
                s.D2_Allowance=ts.LafhApplied;
            }

            if (dayIndex==3) {

                s.D3_St     = ts.StartTime;
                s.D3_En     = ts.FinishTime;
                s.D3_Br     = ts.BreakTime;
                s.D3_Ot     = ts.OverTime;
                s.D3_Comm   = ts.Comments;
                s.D3_Hr     = ts.HoursTotal;
                s.D3_HrNormal   = ts.HoursNormal;
                s.D3_HrOt   = ts.HoursOverTime;
                s.D3_WorkType=ts.WorkType;
                s.D3_OTRate=ts.ot1Rate;
                s.D3_HrLimit=ts.DailyOTLimit;
                s.D3_Allowance=ts.LafhApplied;
            }

            if (dayIndex==4) {

                s.D4_St     = ts.StartTime;
                s.D4_En     = ts.FinishTime;
                s.D4_Br     = ts.BreakTime;
                s.D4_Ot     = ts.OverTime;
                s.D4_Comm   = ts.Comments;
                s.D4_Hr     = ts.HoursTotal;
                s.D4_HrNormal   = ts.HoursNormal;
                s.D4_HrOt   = ts.HoursOverTime;
                s.D4_WorkType=ts.WorkType;
                s.D4_OTRate=ts.ot1Rate;
                s.D4_HrLimit=ts.DailyOTLimit;
                s.D4_Allowance=ts.LafhApplied;
            }

            if (dayIndex==5) {

                s.D5_St     = ts.StartTime;
                s.D5_En     = ts.FinishTime;
                s.D5_Br     = ts.BreakTime;
                s.D5_Ot     = ts.OverTime;
                s.D5_Comm   = ts.Comments;
                s.D5_Hr     = ts.HoursTotal;
                s.D5_HrNormal   = ts.HoursNormal;
                s.D5_HrOt   = ts.HoursOverTime;
                s.D5_WorkType=ts.WorkType;
                s.D5_OTRate=ts.ot1Rate;
                s.D5_HrLimit=ts.DailyOTLimit;
                s.D5_Allowance=ts.LafhApplied;
            }

            if (dayIndex==6) {

                s.D6_St     = ts.StartTime;
                s.D6_En     = ts.FinishTime;
                s.D6_Br     = ts.BreakTime;
                s.D6_Ot     = ts.OverTime;
                s.D6_Comm   = ts.Comments;
                s.D6_Hr     = ts.HoursTotal;
                s.D6_HrNormal   = ts.HoursNormal;
                s.D6_HrOt   = ts.HoursOverTime;
                s.D6_WorkType=ts.WorkType;
                s.D6_OTRate=ts.ot1Rate;
                s.D6_HrLimit=ts.DailyOTLimit;
                s.D6_Allowance=ts.LafhApplied;
            }

            if (dayIndex==7) {

                s.D7_St     = ts.StartTime;
                s.D7_En     = ts.FinishTime;
                s.D7_Br     = ts.BreakTime;
                s.D7_Ot     = ts.OverTime;
                s.D7_Comm   = ts.Comments;
                s.D7_Hr     = ts.HoursTotal;
                s.D7_HrNormal   = ts.HoursNormal;
                s.D7_HrOt   = ts.HoursOverTime;
                s.D7_WorkType=ts.WorkType;
                s.D7_OTRate=ts.ot1Rate;
                s.D7_HrLimit=ts.DailyOTLimit;
                s.D7_Allowance=ts.LafhApplied;
            }

            // The day index passed here selects the D column group written back to the header.
            repo.update(s, dayIndex);
        }

        return true;

    }

    /**
     * Sums normal, overtime, total, allowance and TOIL taken over every row of one timesheet, then
     * reshapes normal and overtime for weekly and time-in-lieu methods. Deleted rows are included
     * because the query has no isDeleted filter.
     */
    public ArrayList<String> calculateWeeklyTotalsTempTable(int idxWe, int OvertimeMethod ) {

        String query;
        double HrsNormal    = 0;
        double HrsOvertime  = 0;
        double HrsTotal     = 0;
        double Allowance    = 0;
        double TOILTaken    = 0;

        ArrayList<String> arr = new ArrayList<String>();

        // The result is one aggregate row whose columns are read by position 0 to 4.
        query = "SELECT "
                + "SUM(HoursNormal), "  //0
                + "SUM(HoursOvertime), " //1
                + "SUM(HoursTotal), "    //2
                + "SUM(LAFHApplied) as Allowance, " // 3
                + "SUM(ToilTaken) as ToilTaken " // 4
                + "FROM tblTimeEntry WHERE TimeEntryID = " + idxWe;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        // SUM over no rows yields NULL, which getDouble reads as 0, so an empty timesheet gives
        // all zeros.
        if (cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                HrsNormal   = cursor.getDouble(0);
                HrsOvertime = cursor.getDouble(1);
                HrsTotal    = cursor.getDouble(2);
                Allowance   = cursor.getDouble(3);
                TOILTaken   = cursor.getDouble(4);

                Log.d("TOIL", "calc = toil taken = "+TOILTaken+" all = "+Allowance);
            }

            cursor.close();
        }
        db.close();

        // change running totals if we are in weekly ot method
        if ((OvertimeMethod==kWeeklyOT) || (OvertimeMethod==kWeeklyTOIL)) {

            // The weekly limit splits the total. For example, with a limit of 38, 45 total hours
            // give 38 normal and 7 overtime, while 30 hours give 30 normal and 0 overtime. The
            // preference must parse as a number.
            Double dblWeeklyLimit = Double.valueOf(Prefs.Read(context,"weeklyothours"));

            if (HrsTotal > dblWeeklyLimit) {
                HrsOvertime = HrsTotal - dblWeeklyLimit;
                HrsNormal   = dblWeeklyLimit;

            } else {
                HrsNormal  = HrsTotal;
                HrsOvertime=0;
             }
        }

        // Time in lieu keeps overtime out of the weekly figure, leaving normal hours as summed.
        if(OvertimeMethod==kTimeInLieuOT) {
            HrsOvertime=0;
        }

        // Callers read the list by position: 0 normal, 1 overtime, 2 total, 3 allowance, 4 TOIL
        // taken.
        arr.add(String.valueOf(HrsNormal));
        arr.add(String.valueOf(HrsOvertime));
        arr.add(String.valueOf(HrsTotal));
        arr.add(String.valueOf(Allowance));
        arr.add(String.valueOf(TOILTaken));


        return arr;
    }

    // method added for split shifts
    public ArrayList<String> calcHoursForShift(int autoID, int currentTimeEntryID,
                                        int shift,
                                        String start_time,
                                        String finish_time,
                                        String break_time,
                                        String overtime,
                                        String entrydate
        ) {

        // Calculates normal, overtime and total hours for one shift from its start, finish, break
        // and overtime text. It writes them back to tblTimeEntry, pushes the shift to permanent
        // storage and returns the three values as strings.
        Log.d("CALC2", "calcHoursForShift autoid      = "+ autoID);
        Log.d("CALC1", "calcHoursForShift shiftnumb   = "+ shift);
        Log.d("CALC1", "calcHoursForShift entrydate   = "+ entrydate);
        Log.d("CALC1", "calcHoursForShift  start_time = "+ start_time);
        Log.d("CALC1", "calcHoursForShift finish_time = "+ finish_time);
        Log.d("CALC1", "calcHoursForShift  break_time = "+ break_time);
        Log.d("CALC1", "calcHoursForShift  overtime   = "+ overtime);

        String timetotalformat = Prefs.Read(context, "timetotalformat");
        int iRet = timetotalformat.equals("0") ? 0 : 1;

        ArrayList<String> arrWeekly = new ArrayList<String>();

        new UtilityFunctions(context);

        // The stored row supplies the overtime method, daily limit and paid-break flag; the times
        // come from the arguments.
        TimeEntry ts = getTimeEntryById(entrydate, currentTimeEntryID, shift);

        int OvertimeMethod      = ts.OvertimeMethod;
        double dblDailyOTLimit  = ts.DailyOTLimit;
        Double.valueOf(Prefs.Read(context,"weeklyothours"));
        int PaidBreak           = ts.PaidBreak;

        double minutes  = 0;     // break minutes
        double hours2    = 0;    // overtime minutes

        // Times are parsed as 24-hour HH:mm; an empty start or finish leaves its Date null.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        Date st_dateObj = null;
        Date ft_dateObj = null;

        try {

            if (start_time.length() > 0) {   st_dateObj= sdf.parse(start_time);  }
            if (finish_time.length() > 0) {  ft_dateObj= sdf.parse(finish_time);  }
            // A non-empty break must contain a colon: "1:15" is 75 minutes. Without a colon the
            // split yields one part and the exception thrown is not caught here.
            if (break_time.length() > 0) {
                // Calculate minutes in break time
                String[] break_time_split = break_time.split(":");
                String b1 = break_time_split[0];
                String b2 = break_time_split[1];
                minutes    = ( Integer.parseInt(b1)*60 ) + Integer.parseInt(b2);
            }

            // Overtime text without a colon is ignored and counts as zero minutes; "2:30" is 150.
            if (overtime.length() > 0 && overtime.contains(":")) {
                // Calculate minutes in overtime time

                String[] overtime_split = overtime.split(":");
                String oi = overtime_split[0];
                String ii = overtime_split[1];

                hours2    = ( Integer.parseInt(oi)*60 ) + Integer.parseInt(ii);
            }


        } catch (ParseException e) {
            Log.d("CALC1","calcDailyHours exception = "+e.getMessage());
        }

        // Break minutes become hours rounded to four places, 30 minutes giving 0.5.
        double dblBreak = UtilityFunctions.round( (minutes/60)   , 4, 1);
        // A paid break, or one without both times, is not deducted.
        if (PaidBreak==1 || st_dateObj == null || ft_dateObj == null) {dblBreak=0; }
        // Overtime minutes become hours the same way, 150 minutes giving 2.5.
        double dblHrOT = UtilityFunctions.round( (hours2/60) , 4, 1);

        long diff = 0;
        if (st_dateObj != null && ft_dateObj != null) {

            try {

                long finishTime_numberOfMsToday = ft_dateObj.getTime();
                long startTime_numberOfMsToday  = st_dateObj.getTime();

                // Equal times fall to the else branch and give a full 24 hours. For a night shift
                // from 22:00 to 06:00 the else branch gives -(16 h - 24 h) = 8 hours.
                if (finishTime_numberOfMsToday > startTime_numberOfMsToday) {
                    diff = finishTime_numberOfMsToday - startTime_numberOfMsToday;
                }
                else {
                    // finish time is past midnight
                    final long twentyFourHoursInMs = 24 * 60 * 60 * 1000;
                    diff = startTime_numberOfMsToday - finishTime_numberOfMsToday - twentyFourHoursInMs;
                    diff = (diff * -1);
                }

            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        // HOURS
        int millisInADay    = 24*60*60*1000; // 86400000
        // Whole days are split off and discarded, so a 24-hour span from equal start and finish
        // ends up as 0 hours.
        int d               = (int)(diff/millisInADay);
        long remain         = diff - (d*millisInADay);
        int h               = (int)(remain/(60*60*1000));

        int m= (int)(remain-(h*60*60*1000))/(60*1000);    //calculate total hours from broken  minutes
        // For example, 08:00 to 17:30 gives h 9 and m 30, so 9.5 hours, minus a 0.5 break gives
        // 9.0.
        double dblCalc= UtilityFunctions.round(h+UtilityFunctions.round( (m/60.0), 4, 1),4,1) - dblBreak;

        // Time in lieu ignores any entered overtime.
        if (OvertimeMethod==kTimeInLieuOT) {
            dblHrOT = 0;
        }

        double dblHrNormal = dblCalc - dblHrOT;

        // When entered overtime exceeds the shift length, overtime is capped at the total. The
        // normal hours returned as dbl1 then become 0: 8 hours with 10:00 entered gives 8 overtime
        // and 0 normal.
        if (dblHrOT > dblCalc) {

            if(OvertimeMethod==kManualOT){
                // The warning is shown only for manual overtime. Toast.makeText needs a thread
                // with a Looper, normally the UI thread.
                Toast.makeText(context, context.getString(R.string.overtime_warning), Toast.LENGTH_LONG).show();
            }

            // reverse the hours to normal time
            overtime = UtilityFunctions.GetReadableTime(dblCalc, true, 2, context);
            dblHrNormal = dblCalc;
            dblHrOT = dblHrNormal;
        }

        // Method 1 daily overtime and also method 4 daily TOIL
        if (  (OvertimeMethod == kDailyOT) || (OvertimeMethod == kDailyTOIL) ){
            Log.d("CALC1"," ----- ADJUST FOR DAILY OT --------");
            Log.d("CALC1","dblD1HRLimit=" + dblDailyOTLimit );
            Log.d("CALC1","dblHrTotal  =" + dblCalc);

            // Hours above the daily limit become overtime. With a limit of 8, a 10-hour shift
            // gives 2 overtime and 8 normal, and a 6-hour shift gives 0 and 6. A limit of 0 turns
            // every hour into overtime.
            if (dblCalc >= dblDailyOTLimit) {
                dblHrOT = dblCalc - dblDailyOTLimit;
            }  else {
                dblDailyOTLimit = dblHrNormal;
                dblHrOT = 0;
            }
            Log.d("CALC1", "dblHrNormal =" + dblDailyOTLimit  );
            Log.d("CALC1", "dblHrOt     =" + dblHrOT);

            overtime = UtilityFunctions.GetReadableTime(dblHrOT, true, iRet, context);
            dblHrNormal = dblDailyOTLimit;
        }

        // START TIME OR FINISH TIME FAILURE IS NOT GOOD
        if ( (start_time.length()==0) || (finish_time.length()==0)) {
            // Without both times the shift has no hours at all, whatever the break or overtime
            // entries were.
            dblCalc         = 0.00;
            dblHrOT         = 0.00;
            dblHrNormal     = 0.0;
        }

        // Normal hours are recomputed as total minus overtime, so the method-specific branches
        // above only need to set dblHrOT and dblCalc.
        double dbl1 = UtilityFunctions.parseDoubleTL(String.valueOf(dblCalc-dblHrOT));  // normal
        double dbl2 = UtilityFunctions.parseDoubleTL(String.valueOf(dblHrOT));          // ot
        double dbl3 = UtilityFunctions.parseDoubleTL(String.valueOf(dblCalc));          // total

        Log.d("CALC2", "HERE calcHoursForShift  dblHrOt = "+dblHrOT+" overtime="+overtime);

        TimeEntry ts2 = new TimeEntry();

        ts2.IdxWe               = currentTimeEntryID;
        ts2.EntryDate           = entrydate;
        ts2.ShiftNumber         = shift;

        ts2.StartTime           = start_time;
        ts2.FinishTime          = finish_time;
        ts2.BreakTime           = break_time;
        ts2.OverTime            = overtime;

        ts2.HoursNormal         = dbl1;
        ts2.HoursOverTime       = dbl2;
        ts2.HoursTotal          = dbl3;

        ts2.AutoID              = autoID;

        // The row must be updated before saveShiftToDatabase runs, because that method re-reads it
        // and would otherwise save the old hours.
        updateTimesAndHours(ts2);

        saveShiftToDatabase(autoID, currentTimeEntryID, entrydate, shift);

        // The list holds normal, overtime and total, in that order.
        arrWeekly.add(String.valueOf(dbl1));
        arrWeekly.add(String.valueOf(dbl2));
        arrWeekly.add(String.valueOf(dbl3));

        Log.d("CALC1", "calcHoursForShift dblHrNormal= " + dblHrNormal +" dbl1 = "+dbl1);
        Log.d("CALC1", "calcHoursForShift dblHrOT    = " + dblHrOT  + " dbl2 = "+dbl2);
        Log.d("CALC1", "calcHoursForShift dblHrTotal = " + dblCalc+ " dbl3 = "+dbl3+" CORRECT HERE");

        return arrWeekly;

    }

    // list of distinct comments used across timesheets and split shifts
    public String[] getCommentsList() {

        // Collects distinct comment texts from the seven day-comment columns of every weekly
        // header and from split shifts, for suggestions. It returns null when none qualify or on
        // any exception.
        try {

            String sqlStr;

            // LENGTH(COMM)>2 drops comments of one or two characters; NULLs also drop out because
            // their length is NULL. UNION removes duplicates across the sources.
            sqlStr = "SELECT DISTINCT COMM FROM (" + "  SELECT DISTINCT D1_Comm AS Comm FROM TimeEntry UNION" + " SELECT DISTINCT D2_Comm AS Comm FROM TimeEntry UNION" + " SELECT DISTINCT D3_Comm AS Comm FROM TimeEntry UNION" + " SELECT DISTINCT D4_Comm AS Comm FROM TimeEntry UNION" + " SELECT DISTINCT D5_Comm AS Comm FROM TimeEntry UNION" + " SELECT DISTINCT D6_Comm AS Comm FROM TimeEntry UNION" + " SELECT DISTINCT D7_Comm AS Comm FROM TimeEntry UNION" + " SELECT DISTINCT Comments AS Comm FROM tblSplitShift" + " ) WHERE LENGTH(COMM)>2 " + " ORDER BY COMM ASC;";

            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor c = db.rawQuery(sqlStr, null);
            String[] records=null;

            int recs = c.getCount();

            if (c != null && recs>0 && c.moveToFirst()) {

                // The array is sized from the row count; a NULL value would be skipped and leave a
                // null slot at the end.
                records = new String[c.getCount()];
                int i=0;

                do {
                    if(c.getString(0) != null) {
                        records[i] = c.getString(0);
                        i=i+1;
                    }
                    } while (c.moveToNext());

            } else {
                records=null;
            }

            c.close();

                db.close();
           return records;

        } catch (Exception ex) {
            Log.d("TEST", "ERROR is  " + ex.getMessage().toString());
        }

        // Reached only after an exception has been logged.
        return null;

    }

    /**
     * Changes only the Comments column of the row whose AutoID matches.
     */
    public void update_comments(TimeEntry ts) {

        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Comments",ts.Comments);

        db.update("tblTimeEntry",        // table
                values,                   // column/value
                "AutoID"+ "= ?", // selections
                new String[]{String.valueOf(ts.AutoID) });                          // selection args
        db.close();
    }

     /**
      * Classifies one date's total hours for a timesheet into a TOIL band and returns a seven-slot
      * array. Only slot 0 can be non-zero because the query groups a single date into at most one
      * row.
      */
     public double[] calculateTOILforDay(int idxWe, String enteryDate) {

        Log.d("TOIL","calculateTOILforDay"+enteryDate);

        double toilApplied=0;
        double sumhours=0;
        double days[] = new double[7];

        for (int z=0;z<7; z++ )
        {
            days[z] = 0;
        }

        // The timesheet id and date are spliced into the SQL; all shifts of that date are summed.
        String query = "SELECT EntryDate,SUM(HoursTotal)   FROM tblTimeEntry WHERE TimeEntryID = "+idxWe+ " AND EntryDate = '"+enteryDate+"' GROUP BY EntryDate";

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        Log.d("TOIL","sql ="+query);
        Log.d("TOIL","cursor COUNT ="+cursor.getCount());

        int x=0;
        if (cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                do {

                    String dt = cursor.getString(0);
                    sumhours   = cursor.getDouble(1);

                    // Bands: over 8 up to 11.5 hours gives 0.5; over 11.5 up to 18.5 gives 1.0;
                    // over 18.5 gives 1.5; 8 or less gives 0. For example, 10 hours gives 0.5 and
                    // 12 hours gives 1.0.
                    if(sumhours>8&&sumhours<=11.50) {toilApplied = .5;} else
                    if(sumhours>11.50&&sumhours<=18.50) {toilApplied=1.00;} else
                    if(sumhours>18.50) {toilApplied=1.50;} else
                    {toilApplied = 0 ;}

                    Log.d("TOIL",""+ dt + " DAY="+x+ " TOIL="+toilApplied + " days for "+sumhours+" hrs");

                    // x counts result rows from 0, so the single date's value lands in slot 0,
                    // which saveShiftToDatabase reads.
                    days[x] = toilApplied;
                    x=x+1;

                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        db.close();

        return days;
    }

    /**
     * Totals a timesheet's hours per leave type from its rows' flags and returns sick, annual and
     * public holiday hours as strings, in that order.
     */
    public ArrayList<String> calculateWeeklyLeaveTotals(int idxWe) {

        String query;
        double Sick     = 0;
        double Annual   = 0;
        double Other    = 0;  // not used in this method
        double Public   = 0;

        ArrayList<String> arr = new ArrayList<String>();

        // Each CASE yields the row's total hours when its flag is 1 and 0 otherwise. A row with
        // several flags set counts in each of them.
        query = "SELECT "
                + " CASE WHEN t.SickLeave   = 1 THEN t.HoursTotal ELSE 0 END as SL,"   // 0
                + " CASE WHEN t.AnnualLeave = 1 THEN t.HoursTotal ELSE 0 END as AL,"   // 1
                + " CASE WHEN t.OtherLeave  = 1 THEN t.HoursTotal ELSE 0 END as OL,"   // 2
                + " CASE WHEN t.PubHol      = 1 THEN t.HoursTotal ELSE 0 END as PH "   // 3
                + " FROM tblTimeEntry t "
                + " WHERE t.TimeEntryID = " + idxWe;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                do {
                        Sick     += cursor.getDouble(0);
                        Annual   += cursor.getDouble(1);
                        Other    += cursor.getDouble(2);   // not used in this method
                        Public   += cursor.getDouble(3);


                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        db.close();

        // Callers read by position: 0 sick, 1 annual, 2 public holiday. For example, two 8-hour
        // sick days give "16.0" in slot 0.
        arr.add(String.valueOf(Sick));
        arr.add(String.valueOf(Annual));
        arr.add(String.valueOf(Public));

        Log.d("LEAVE", "SL="+Sick);
        Log.d("LEAVE", "AL="+Annual);
        Log.d("LEAVE", "PH="+Public);

        return arr;
    }

    /**
     * Logs the SQLite library version under the STRUCT tag.
     */
    public void getSQLiteVersion() {

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor csrSQLiteVersion = db.rawQuery( "select sqlite_version() AS sqlite_version", null);

        if ( csrSQLiteVersion.moveToNext() ){
            Log.d("STRUCT", "sqliteVersion="+csrSQLiteVersion.getString(0) );
        }
        csrSQLiteVersion.close();
        db.close();


    }


    /**
     * Counts weekly headers in TimeEntry that reference the client id.
     */
    public int countLinkedTimesheets(int idxclient) {

        String query = "SELECT count(*) FROM TimeEntry WHERE idxClient = " + idxclient;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor     = db.rawQuery(query, null);

        // count(*) always yields one row, so this read has a value even when no header matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0);

        cursor.close();
        db.close();

        return count;

    }

    // display clients rather than timesheet ids
    public String getLinkedTimesheetClients(int idxclient) {

        // Lists the distinct client names found on weekly headers that reference the client id,
        // for display.
        int iID   = 0;
        String query = "SELECT DISTINCT ClientName FROM TimeEntry WHERE idxClient = " + idxclient;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cur = db.rawQuery(query, null);

        iID = cur.getCount();
        String strClients = "";

        if (iID > 0) {

            if (cur.moveToFirst()) {

                do {
                    // Each name is preceded by a newline, so a non-empty result starts with "\n";
                    // no headers gives "".
                    strClients=strClients+"\n" + cur.getString(0);

                } while (cur.moveToNext()); // Exit loop when moved past last row (moveToNext() returns false)
            }

            cur.close();
        }

        cur.close();
        db.close();

        return strClients;

    }

}
