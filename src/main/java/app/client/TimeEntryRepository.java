/*
 * Stores and reads weekly timesheet rows in a local SQLite database through a TimesheetDbHelper,
 * and also answers lookups against the client, expense and split-shift tables. Each public method
 * gets a handle from the helper, runs its query or write, and closes that handle before returning,
 * so no connection or cursor is held between calls. An entry is keyed by its TimeEntry id, and its
 * seven days are kept as D1 to D7 column groups that ProductRecord mirrors field by field.
 * checkDataStructure adds columns that older or restored databases lack, and getTimeEntry and
 * getTimeEntryRows name several of those columns, so on such databases it has to run before them.
 * getTimeEntryRows turns every matching entry into string rows with computed money totals for
 * display and reports.
 */
package app.client;

import app.support.PlatformDatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallalio.tplus.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no open handle, cursor or cached row between calls; the only state is the helper and the
 * shared context, so methods can be called in any order once the table layout matches the columns
 * they name.
 */
public class TimeEntryRepository {
    /**
     * Static, so each new repository replaces the context that every instance uses. It is the
     * application context rather than the caller's, and it feeds preference reads, string
     * resources, ReportUtils and the database path lookup.
     */
    private static Context appContext;
    /**
     * Helper for the app's own timesheet database; every method gets a handle from it and closes
     * that handle itself before returning.
     */
    private TimesheetDbHelper dbHelper;

    /**
     * Takes any Context but stores only its application context; the helper is built from the
     * context passed in.
     */
    public TimeEntryRepository(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = new TimesheetDbHelper(context);
    }

    /**
     * Loads one TimeEntry row into a new ProductRecord. When no row has the id, the record
     * returned keeps whatever defaults ProductRecord gives its fields. Every selected column must
     * exist in TimeEntry, because getColumnIndexOrThrow throws when a name is missing from the
     * cursor, and several of them are columns that checkDataStructure adds to older tables.
     */
    public ProductRecord getTimeEntry(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ProductRecord record = new ProductRecord();
        // The id is passed as a bound argument. Values are read back by column name below, so the
        // order of this list does not matter, but any column added here must also exist in the
        // table.
        Cursor c = db.rawQuery("SELECT  id,idxClient,ClientName,Project,email,weekstarting,Sent,Paid,HoursNormal,HoursOt,HoursTotal," +
                "Distance,TravelRate,OTRate,HourlyRate,D1_St,D1_Br,D1_En,D1_Ot,D1_Comm,D1_Hr,D2_St,D2_Br,D2_En,D2_Ot,D2_Comm,D2_Hr," +
                "D3_St,D3_Br,D3_En,D3_Ot,D3_Comm,D3_Hr," +
                "D4_St,D4_Br,D4_En,D4_Ot,D4_Comm,D4_Hr," +
                "D5_St,D5_Br,D5_En,D5_Ot,D5_Comm,D5_Hr," +
                "D6_St,D6_Br,D6_En,D6_Ot,D6_Comm,D6_Hr," +
                "D7_St,D7_Br,D7_En,D7_Ot,D7_Comm,D7_Hr," +
                "D1_HrNormal,D2_HrNormal,D3_HrNormal,D4_HrNormal,D5_HrNormal,D6_HrNormal,D7_HrNormal," +
                "D1_HrOt,D2_HrOt,D3_HrOt,D4_HrOt,D5_HrOt,D6_HrOt,D7_HrOt," +
         "notes,D1_Allowance,D2_Allowance,D3_Allowance,D4_Allowance,D5_Allowance,D6_Allowance,D7_Allowance," +
        "D1_OTRate,D2_OTRate,D3_OTRate,D4_OTRate,D5_OTRate,D6_OTRate,D7_OTRate," +
        "D1_WorkType,D2_WorkType,D3_WorkType,D4_WorkType,D5_WorkType,D6_WorkType,D7_WorkType," +
        "RefNo,WeeklyOTCalc,WeeklyOTHours,overtimemethod," +
        "D1_HrLimit,D2_HrLimit,D3_HrLimit,D4_HrLimit,D5_HrLimit,D6_HrLimit,D7_HrLimit," +
                "PaidBreak,TOILTaken," +
                "age " +

                "FROM TimeEntry WHERE id=?", new String[]{String.valueOf(id)});
        // The do-while copies each matching row over the same record, so if several rows had the
        // id, the last one read would be the one returned.
        if (c.moveToFirst()) {
            do {
                record.id = c.getInt(c.getColumnIndexOrThrow("id"));

                /*  Client / Project  */
                record.clientId = c.getInt(c.getColumnIndexOrThrow("idxClient"));
                record.clientName = c.getString(c.getColumnIndexOrThrow("ClientName"));
                record.project = c.getString(c.getColumnIndexOrThrow("Project"));
                record.email = c.getString(c.getColumnIndexOrThrow("email"));

                /*  Week Date  */
                record.weekStarting = c.getString(c.getColumnIndexOrThrow("weekstarting"));

                /*  Status */
                record.sent = c.getInt(c.getColumnIndexOrThrow("Sent"));
                record.paid = c.getInt(c.getColumnIndexOrThrow("Paid"));

                /*  Totals  */
                record.hoursNormal = c.getDouble(c.getColumnIndexOrThrow("HoursNormal"));
                record.hoursOt = c.getDouble(c.getColumnIndexOrThrow("HoursOt"));
                record.hoursTotal = c.getDouble(c.getColumnIndexOrThrow("HoursTotal"));

                record.travelRate = c.getDouble(c.getColumnIndexOrThrow("TravelRate"));
                record.distance = c.getDouble(c.getColumnIndexOrThrow("Distance"));
                record.otRate = c.getDouble(c.getColumnIndexOrThrow("OTRate"));
                record.hourlyRate = c.getDouble(c.getColumnIndexOrThrow("HourlyRate"));

                // Start, break, end and overtime for each day are kept as text, while the day's
                // hours are a double; the same six-column pattern repeats for D1 through D7.
                record.d1Start = c.getString(c.getColumnIndexOrThrow("D1_St"));
                record.d1Break = c.getString(c.getColumnIndexOrThrow("D1_Br"));
                record.d1End = c.getString(c.getColumnIndexOrThrow("D1_En"));
                record.d1Ot = c.getString(c.getColumnIndexOrThrow("D1_Ot"));
                record.d1Comment = c.getString(c.getColumnIndexOrThrow("D1_Comm"));
                record.d1Hours = c.getDouble(c.getColumnIndexOrThrow("D1_Hr"));

                record.d2Start = c.getString(c.getColumnIndexOrThrow("D2_St"));
                record.d2Break = c.getString(c.getColumnIndexOrThrow("D2_Br"));
                record.d2End = c.getString(c.getColumnIndexOrThrow("D2_En"));
                record.d2Ot = c.getString(c.getColumnIndexOrThrow("D2_Ot"));
                record.d2Comment = c.getString(c.getColumnIndexOrThrow("D2_Comm"));
                record.d2Hours = c.getDouble(c.getColumnIndexOrThrow("D2_Hr"));

                record.d3Start = c.getString(c.getColumnIndexOrThrow("D3_St"));
                record.d3Break = c.getString(c.getColumnIndexOrThrow("D3_Br"));
                record.d3End = c.getString(c.getColumnIndexOrThrow("D3_En"));
                record.d3Ot = c.getString(c.getColumnIndexOrThrow("D3_Ot"));
                record.d3Comment = c.getString(c.getColumnIndexOrThrow("D3_Comm"));
                record.d3Hours = c.getDouble(c.getColumnIndexOrThrow("D3_Hr"));

                record.d4Start = c.getString(c.getColumnIndexOrThrow("D4_St"));
                record.d4Break = c.getString(c.getColumnIndexOrThrow("D4_Br"));
                record.d4End = c.getString(c.getColumnIndexOrThrow("D4_En"));
                record.d4Ot = c.getString(c.getColumnIndexOrThrow("D4_Ot"));
                record.d4Comment = c.getString(c.getColumnIndexOrThrow("D4_Comm"));
                record.d4Hours = c.getDouble(c.getColumnIndexOrThrow("D4_Hr"));

                record.d5Start = c.getString(c.getColumnIndexOrThrow("D5_St"));
                record.d5Break = c.getString(c.getColumnIndexOrThrow("D5_Br"));
                record.d5End = c.getString(c.getColumnIndexOrThrow("D5_En"));
                record.d5Ot = c.getString(c.getColumnIndexOrThrow("D5_Ot"));
                record.d5Comment = c.getString(c.getColumnIndexOrThrow("D5_Comm"));
                record.d5Hours = c.getDouble(c.getColumnIndexOrThrow("D5_Hr"));

                record.d6Start = c.getString(c.getColumnIndexOrThrow("D6_St"));
                record.d6Break = c.getString(c.getColumnIndexOrThrow("D6_Br"));
                record.d6End = c.getString(c.getColumnIndexOrThrow("D6_En"));
                record.d6Ot = c.getString(c.getColumnIndexOrThrow("D6_Ot"));
                record.d6Comment = c.getString(c.getColumnIndexOrThrow("D6_Comm"));
                record.d6Hours = c.getDouble(c.getColumnIndexOrThrow("D6_Hr"));

                record.d7Start = c.getString(c.getColumnIndexOrThrow("D7_St"));
                record.d7Break = c.getString(c.getColumnIndexOrThrow("D7_Br"));
                record.d7End = c.getString(c.getColumnIndexOrThrow("D7_En"));
                record.d7Ot = c.getString(c.getColumnIndexOrThrow("D7_Ot"));
                record.d7Comment = c.getString(c.getColumnIndexOrThrow("D7_Comm"));
                record.d7Hours = c.getDouble(c.getColumnIndexOrThrow("D7_Hr"));

                record.d1HoursNormal = c.getDouble(c.getColumnIndexOrThrow("D1_HrNormal"));
                record.d2HoursNormal = c.getDouble(c.getColumnIndexOrThrow("D2_HrNormal"));
                record.d3HoursNormal = c.getDouble(c.getColumnIndexOrThrow("D3_HrNormal"));
                record.d4HoursNormal = c.getDouble(c.getColumnIndexOrThrow("D4_HrNormal"));
                record.d5HoursNormal = c.getDouble(c.getColumnIndexOrThrow("D5_HrNormal"));
                record.d6HoursNormal = c.getDouble(c.getColumnIndexOrThrow("D6_HrNormal"));
                record.d7HoursNormal = c.getDouble(c.getColumnIndexOrThrow("D7_HrNormal"));

                record.d1HoursOt = c.getDouble(c.getColumnIndexOrThrow("D1_HrOt"));
                record.d2HoursOt = c.getDouble(c.getColumnIndexOrThrow("D2_HrOt"));
                record.d3HoursOt = c.getDouble(c.getColumnIndexOrThrow("D3_HrOt"));
                record.d4HoursOt = c.getDouble(c.getColumnIndexOrThrow("D4_HrOt"));
                record.d5HoursOt = c.getDouble(c.getColumnIndexOrThrow("D5_HrOt"));
                record.d6HoursOt = c.getDouble(c.getColumnIndexOrThrow("D6_HrOt"));
                record.d7HoursOt = c.getDouble(c.getColumnIndexOrThrow("D7_HrOt"));

                // Notes
                record.notes = c.getString(c.getColumnIndexOrThrow("notes"));

                // Allowance
                record.d1Allowance = c.getDouble(c.getColumnIndexOrThrow("D1_Allowance"));
                record.d2Allowance = c.getDouble(c.getColumnIndexOrThrow("D2_Allowance"));
                record.d3Allowance = c.getDouble(c.getColumnIndexOrThrow("D3_Allowance"));
                record.d4Allowance = c.getDouble(c.getColumnIndexOrThrow("D4_Allowance"));
                record.d5Allowance = c.getDouble(c.getColumnIndexOrThrow("D5_Allowance"));
                record.d6Allowance = c.getDouble(c.getColumnIndexOrThrow("D6_Allowance"));
                record.d7Allowance = c.getDouble(c.getColumnIndexOrThrow("D7_Allowance"));

                record.d1OtRate = c.getDouble(c.getColumnIndexOrThrow("D1_OTRate"));
                record.d2OtRate = c.getDouble(c.getColumnIndexOrThrow("D2_OTRate"));
                record.d3OtRate = c.getDouble(c.getColumnIndexOrThrow("D3_OTRate"));
                record.d4OtRate = c.getDouble(c.getColumnIndexOrThrow("D4_OTRate"));
                record.d5OtRate = c.getDouble(c.getColumnIndexOrThrow("D5_OTRate"));
                record.d6OtRate = c.getDouble(c.getColumnIndexOrThrow("D6_OTRate"));
                record.d7OtRate = c.getDouble(c.getColumnIndexOrThrow("D7_OTRate"));


                // Work type codes are integers; countWorkTypeDays compares these same seven
                // columns against a requested code.
                record.d1WorkType = c.getInt(c.getColumnIndexOrThrow("D1_WorkType"));
                record.d2WorkType = c.getInt(c.getColumnIndexOrThrow("D2_WorkType"));
                record.d3WorkType = c.getInt(c.getColumnIndexOrThrow("D3_WorkType"));
                record.d4WorkType = c.getInt(c.getColumnIndexOrThrow("D4_WorkType"));
                record.d5WorkType = c.getInt(c.getColumnIndexOrThrow("D5_WorkType"));
                record.d6WorkType = c.getInt(c.getColumnIndexOrThrow("D6_WorkType"));
                record.d7WorkType = c.getInt(c.getColumnIndexOrThrow("D7_WorkType"));

                // overtimemethod decides how getTimeEntryRows prices overtime (2 uses the single
                // entry-wide rate) and whether getOvertimeTotals counts the entry (3 or 4);
                // WeeklyOTHours is the value the log below labels as the weekly hours limit for
                // overtime.
                record.refNo =     c.getInt(c.getColumnIndexOrThrow("RefNo"));
                record.weeklyOtHours = c.getDouble(c.getColumnIndexOrThrow("WeeklyOTHours"));
                record.weeklyOtCalc = c.getInt(c.getColumnIndexOrThrow("WeeklyOTCalc"));
                record.overtimeMethod = c.getInt(c.getColumnIndexOrThrow("overtimemethod"));

                record.d1HourLimit = c.getDouble(c.getColumnIndexOrThrow("D1_HrLimit"));
                record.d2HourLimit = c.getDouble(c.getColumnIndexOrThrow("D2_HrLimit"));
                record.d3HourLimit = c.getDouble(c.getColumnIndexOrThrow("D3_HrLimit"));
                record.d4HourLimit = c.getDouble(c.getColumnIndexOrThrow("D4_HrLimit"));
                record.d5HourLimit = c.getDouble(c.getColumnIndexOrThrow("D5_HrLimit"));
                record.d6HourLimit = c.getDouble(c.getColumnIndexOrThrow("D6_HrLimit"));
                record.d7HourLimit = c.getDouble(c.getColumnIndexOrThrow("D7_HrLimit"));

                // checkDataStructure back-fills PaidBreak with 0 or 1 from the ignorebreaktime
                // preference when it first adds the column.
                record.paidBreak = c.getInt(c.getColumnIndexOrThrow("PaidBreak"));
                record.toilTaken = c.getDouble(c.getColumnIndexOrThrow("TOILTaken"));
                record.age = c.getInt(c.getColumnIndexOrThrow("age"));

                Log.d("LOAD", "SREPO GET WeeklyOTCalc    = " + record.weeklyOtCalc);
                Log.d("LOAD", "SREPO GET OvertimeMethod  = " + record.overtimeMethod);
                Log.d("LOAD", "-------");
                Log.d("LOAD", "SREPO GET WeeklyOTHours   = " + record.weeklyOtHours + " (WEEK HOURS LIMIT FOR OT)");
                Log.d("LOAD", "SREPO GET hourlyrate      = " + record.hourlyRate);
                Log.d("LOAD", "SREPO GET Paid Break      = " + record.paidBreak);
                Log.d("LOAD", "SREPO GET Travel rate     = " + record.travelRate);


            } while (c.moveToNext());
        }
        // Closing both here matches every other method: nothing stays open between calls.
        c.close();
        db.close();
        return record;
    }

    /**
     * Returns the week start text for one entry, or an empty string when no row has the id. The id
     * is an int concatenated into the SQL, so only a number reaches the query text.
     */
    public String getWeekStarting(int id) {
        String retVal = "";
        String selectQuery = "SELECT weekstarting FROM TimeEntry WHERE (id=" + id + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                retVal = cursor.getString(0);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return retVal;
    }

    /**
     * Same lookup pattern as getWeekStarting, applied to the notes column; the empty default is
     * kept only when no row matches.
     */
    public String getNotes(int id) {
        String retval = "";
        String sql = "SELECT notes FROM TimeEntry WHERE id = " + id + " LIMIT 1";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                retval = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return retval;
    }

    /**
     * Writes every field of the record as a new TimeEntry row and returns the new row id. When
     * withId is true the record's own id is written, so the caller controls the key; otherwise the
     * id column is left to the table. RefNo is not among the values, so a new row takes that
     * column's default.
     */
    public int insertTimeEntry(ProductRecord record, boolean withId) {
        // get the writeable database
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // a content value container is used to insert the data
        ContentValues values = new ContentValues();

        // The record's id is only written when asked; otherwise the id column gets whatever value
        // the table assigns.
        if (withId) {
            values.put("id", record.id);
        }

        // weekstarting
        values.put("weekstarting", record.weekStarting);

        // Fields: Client/Project
        values.put("idxClient", record.clientId);
        values.put("age", record.age);
        // The email column always gets the literal "em" on insert, not anything from the record;
        // updateTimeEntry later overwrites it with "Project : " plus the id.
        values.put("email", "em");
        values.put("ClientName", record.clientName);
        values.put("Project", record.project);

        // Fields: Totals
        values.put("Sent", record.sent);
        values.put("Paid", record.paid);
        values.put("HoursNormal", record.hoursNormal);
        values.put("HoursOt", record.hoursOt);
        values.put("HoursTotal", record.hoursTotal);
        values.put("Distance", record.distance);
        values.put("TravelRate", record.travelRate);
        values.put("HourlyRate", record.hourlyRate);
        values.put("OTRate", record.otRate);

        values.put("D1_St", record.d1Start);
        values.put("D1_Br", record.d1Break);
        values.put("D1_En", record.d1End);
        values.put("D1_Ot", record.d1Ot);
        values.put("D1_Comm", record.d1Comment);
        values.put("D1_Hr", record.d1Hours);

        values.put("D2_St", record.d2Start);
        values.put("D2_Br", record.d2Break);
        values.put("D2_En", record.d2End);
        values.put("D2_Ot", record.d2Ot);
        values.put("D2_Comm", record.d2Comment);
        values.put("D2_Hr", record.d2Hours);

        values.put("D3_St", record.d3Start);
        values.put("D3_Br", record.d3Break);
        values.put("D3_En", record.d3End);
        values.put("D3_Ot", record.d3Ot);
        values.put("D3_Comm", record.d3Comment);
        values.put("D3_Hr", record.d3Hours);

        values.put("D4_St", record.d4Start);
        values.put("D4_Br", record.d4Break);
        values.put("D4_En", record.d4End);
        values.put("D4_Ot", record.d4Ot);
        values.put("D4_Comm", record.d4Comment);
        values.put("D4_Hr", record.d4Hours);

        values.put("D5_St", record.d5Start);
        values.put("D5_Br", record.d5Break);
        values.put("D5_En", record.d5End);
        values.put("D5_Ot", record.d5Ot);
        values.put("D5_Comm", record.d5Comment);
        values.put("D5_Hr", record.d5Hours);

        values.put("D6_St", record.d6Start);
        values.put("D6_Br", record.d6Break);
        values.put("D6_En", record.d6End);
        values.put("D6_Ot", record.d6Ot);
        values.put("D6_Comm", record.d6Comment);
        values.put("D6_Hr", record.d6Hours);

        values.put("D7_St", record.d7Start);
        values.put("D7_Br", record.d7Break);
        values.put("D7_En", record.d7End);
        values.put("D7_Ot", record.d7Ot);
        values.put("D7_Comm", record.d7Comment);
        values.put("D7_Hr", record.d7Hours);

        values.put("D1_HrNormal", record.d1HoursNormal);
        values.put("D2_HrNormal", record.d2HoursNormal);
        values.put("D3_HrNormal", record.d3HoursNormal);
        values.put("D4_HrNormal", record.d4HoursNormal);
        values.put("D5_HrNormal", record.d5HoursNormal);
        values.put("D6_HrNormal", record.d6HoursNormal);
        values.put("D7_HrNormal", record.d7HoursNormal);

        values.put("D1_HrOt", record.d1HoursOt);
        values.put("D2_HrOt", record.d2HoursOt);
        values.put("D3_HrOt", record.d3HoursOt);
        values.put("D4_HrOt", record.d4HoursOt);
        values.put("D5_HrOt", record.d5HoursOt);
        values.put("D6_HrOt", record.d6HoursOt);
        values.put("D7_HrOt", record.d7HoursOt);

        // notes
        values.put("notes", record.notes);

        // daily allowance values
        values.put("D1_Allowance", record.d1Allowance);
        values.put("D2_Allowance", record.d2Allowance);
        values.put("D3_Allowance", record.d3Allowance);
        values.put("D4_Allowance", record.d4Allowance);
        values.put("D5_Allowance", record.d5Allowance);
        values.put("D6_Allowance", record.d6Allowance);
        values.put("D7_Allowance", record.d7Allowance);

        values.put("D1_OTRate", record.d1OtRate);
        values.put("D2_OTRate", record.d2OtRate);
        values.put("D3_OTRate", record.d3OtRate);
        values.put("D4_OTRate", record.d4OtRate);
        values.put("D5_OTRate", record.d5OtRate);
        values.put("D6_OTRate", record.d6OtRate);
        values.put("D7_OTRate", record.d7OtRate);

        values.put("D1_WorkType", record.d1WorkType);
        values.put("D2_WorkType", record.d2WorkType);
        values.put("D3_WorkType", record.d3WorkType);
        values.put("D4_WorkType", record.d4WorkType);
        values.put("D5_WorkType", record.d5WorkType);
        values.put("D6_WorkType", record.d6WorkType);
        values.put("D7_WorkType", record.d7WorkType);

        values.put("WeeklyOTCalc",   record.weeklyOtCalc);
        values.put("WeeklyOTHours",   record.weeklyOtHours);
        values.put("overtimemethod",   record.overtimeMethod);

        values.put("D1_HrLimit", record.d1HourLimit);
        values.put("D2_HrLimit", record.d2HourLimit);
        values.put("D3_HrLimit", record.d3HourLimit);
        values.put("D4_HrLimit", record.d4HourLimit);
        values.put("D5_HrLimit", record.d5HourLimit);
        values.put("D6_HrLimit", record.d6HourLimit);
        values.put("D7_HrLimit", record.d7HourLimit);

        // paid break / toil taken
        values.put("PaidBreak", record.paidBreak);
        values.put("TOILTaken", record.toilTaken);


        // insert the row
        long newRowId;
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that -1 passes
        // through the int cast below unchanged, so callers can test for it.
        newRowId = db.insert("TimeEntry", null, values);

        db.close(); // Closing database connection
        return (int) newRowId;
    }

    /**
     * Reports whether sqlite_master lists anything under this table name. The cursor is closed on
     * both paths, while the database handle is left open.
     */
    public boolean tableExists(String tableName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // tbl_name is also set on index and trigger entries for a table, so DISTINCT collapses a
        // table and its indexes into one row; any row at all counts as the table existing.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


    /**
     * Totals overtime over every entry whose overtimemethod is 3 or 4, across all weeks and
     * clients. Returns three strings in a fixed order: hours accrued, hours taken, and the balance
     * between them.
     */
    public ArrayList getOvertimeTotals() {
        ArrayList _ot = new ArrayList();
        double dblOTTotal = 0;
        double dblOTTaken = 0;
        double dblOTToil = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // An aggregate with no GROUP BY yields one row even when no entry matches, so moveToFirst
        // succeeds and the sums come from that row.
        String query = "SELECT SUM(t.HoursOt) as Accrued, SUM(t.TOILTaken) as Taken " +
                "FROM TimeEntry t where t.overtimemethod in (3,4);";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                dblOTTotal = cursor.getDouble(0);
                dblOTTaken = cursor.getDouble(1);
            }
            cursor.close();
        }
        db.close();

        // Balance is accrued minus taken; for example 12.5 hours accrued and 4 taken leave 8.5. It
        // goes negative when more has been taken than accrued.
        dblOTToil = dblOTTotal - dblOTTaken;

        // Callers read the list by position: index 0 accrued, 1 taken, 2 balance, each in Double's
        // string form such as "8.5".
        _ot.add(String.valueOf(dblOTTotal));
        _ot.add(String.valueOf(dblOTTaken));
        _ot.add(String.valueOf(dblOTToil));
        return _ot;
    }


    /**
     * Adds up HoursTotal over every entry whose weekstarting text exactly equals the argument, so
     * the date must be passed in the same text form as it is stored. Entries for different clients
     * in the same week are summed together.
     */
    public double getTotalHoursForWeek(String strSelectedWeek) {

        String selectQuery = "SELECT sum(HoursTotal) as tot from TimeEntry WHERE weekstarting=?";
        Log.d("SQL", selectQuery);
        double dblTotalHours = 0;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(strSelectedWeek)});

        if (cursor.moveToFirst()) {
            do {
                dblTotalHours = cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return dblTotalHours;
    }


    /**
     * Rewrites an existing entry chosen by record.id. Client, project, totals, rates, notes,
     * overtime settings, paid break and TOIL taken are always written, while the per-day column
     * groups depend on part: 0 writes all seven days and 1 to 7 write only that day. weekstarting,
     * Sent, Paid and RefNo are not touched here; updateSentPaid handles the two flags. A record
     * whose id matches no row changes nothing.
     */
    public void updateTimeEntry(ProductRecord record, int part) {
        String timesheetName = "Project : " + record.id;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // a content value container is used to insert the data
        ContentValues values = new ContentValues();

        values.put("idxClient", record.clientId);
        values.put("age", record.age);
        // The email column is overwritten with a label built from the entry id; id 42 gives
        // "Project : 42".
        values.put("email", timesheetName);
        values.put("ClientName", record.clientName);
        values.put("Project", record.project);

        values.put("HoursNormal", record.hoursNormal);
        values.put("HoursOt", record.hoursOt);
        values.put("HoursTotal", record.hoursTotal);

        values.put("Distance", record.distance);
        values.put("TravelRate", record.travelRate);
        values.put("HourlyRate", record.hourlyRate);
        values.put("OTRate", record.otRate);

        // part 0 = update all else selective
        if (part == 0 || part == 1) {
            // With part 3, for example, only the D3 block runs, so a single-day save leaves the
            // other six days' stored values as they were even when the record holds different
            // ones.
            values.put("D1_St", record.d1Start);
            values.put("D1_Br", record.d1Break);
            values.put("D1_En", record.d1End);
            values.put("D1_Ot", record.d1Ot);
            values.put("D1_Comm", record.d1Comment);
            values.put("D1_Hr", record.d1Hours);

            values.put("D1_HrNormal", record.d1HoursNormal);
            values.put("D1_HrOt", record.d1HoursOt);

            values.put("D1_Allowance", record.d1Allowance);
            values.put("D1_OTRate", record.d1OtRate);
            values.put("D1_WorkType", record.d1WorkType);
            values.put("D1_HrLimit", record.d1HourLimit);

        }

        // A part outside 0 to 7 matches none of these blocks, so only the always-written columns
        // change.
        if (part == 0 || part == 2) {
            values.put("D2_St", record.d2Start);
            values.put("D2_Br", record.d2Break);
            values.put("D2_En", record.d2End);
            values.put("D2_Ot", record.d2Ot);
            values.put("D2_Comm", record.d2Comment);
            values.put("D2_Hr", record.d2Hours);

            values.put("D2_HrNormal", record.d2HoursNormal);
            values.put("D2_HrOt", record.d2HoursOt);

            values.put("D2_Allowance", record.d2Allowance);
            values.put("D2_OTRate", record.d2OtRate);
            values.put("D2_WorkType", record.d2WorkType);
            values.put("D2_HrLimit", record.d2HourLimit);


        }
        if (part == 0 || part == 3) {
            values.put("D3_St", record.d3Start);
            values.put("D3_Br", record.d3Break);
            values.put("D3_En", record.d3End);
            values.put("D3_Ot", record.d3Ot);
            values.put("D3_Comm", record.d3Comment);
            values.put("D3_Hr", record.d3Hours);

            values.put("D3_HrNormal", record.d3HoursNormal);
            values.put("D3_HrOt", record.d3HoursOt);

            values.put("D3_Allowance", record.d3Allowance);
            values.put("D3_OTRate", record.d3OtRate);
            values.put("D3_WorkType", record.d3WorkType);
            values.put("D3_HrLimit", record.d3HourLimit);


        }
        if (part == 0 || part == 4) {
            values.put("D4_St", record.d4Start);
            values.put("D4_Br", record.d4Break);
            values.put("D4_En", record.d4End);
            values.put("D4_Ot", record.d4Ot);
            values.put("D4_Comm", record.d4Comment);
            values.put("D4_Hr", record.d4Hours);

            values.put("D4_HrNormal", record.d4HoursNormal);
            values.put("D4_HrOt", record.d4HoursOt);
            values.put("D4_Allowance", record.d4Allowance);
            values.put("D4_OTRate", record.d4OtRate);
            values.put("D4_WorkType", record.d4WorkType);
            values.put("D4_HrLimit", record.d4HourLimit);


        }
        if (part == 0 || part == 5) {
            values.put("D5_St", record.d5Start);
            values.put("D5_Br", record.d5Break);
            values.put("D5_En", record.d5End);
            values.put("D5_Ot", record.d5Ot);
            values.put("D5_Comm", record.d5Comment);
            values.put("D5_Hr", record.d5Hours);

            values.put("D5_HrNormal", record.d5HoursNormal);
            values.put("D5_HrOt", record.d5HoursOt);
            values.put("D5_Allowance", record.d5Allowance);
            values.put("D5_OTRate", record.d5OtRate);
            values.put("D5_WorkType", record.d5WorkType);
            values.put("D5_HrLimit", record.d5HourLimit);

        }
        if (part == 0 || part == 6) {
            values.put("D6_St", record.d6Start);
            values.put("D6_Br", record.d6Break);
            values.put("D6_En", record.d6End);
            values.put("D6_Ot", record.d6Ot);
            values.put("D6_Comm", record.d6Comment);
            values.put("D6_Hr", record.d6Hours);

            values.put("D6_HrNormal", record.d6HoursNormal);
            values.put("D6_HrOt", record.d6HoursOt);
            values.put("D6_Allowance", record.d6Allowance);
            values.put("D6_OTRate", record.d6OtRate);
            values.put("D6_WorkType", record.d6WorkType);
            values.put("D6_HrLimit", record.d6HourLimit);

        }
        if (part == 0 || part == 7) {
            values.put("D7_St", record.d7Start);
            values.put("D7_Br", record.d7Break);
            values.put("D7_En", record.d7End);
            values.put("D7_Ot", record.d7Ot);
            values.put("D7_Comm", record.d7Comment);
            values.put("D7_Hr", record.d7Hours);

            values.put("D7_HrNormal", record.d7HoursNormal);
            values.put("D7_HrOt", record.d7HoursOt);
            values.put("D7_Allowance", record.d7Allowance);
            values.put("D7_OTRate", record.d7OtRate);
            values.put("D7_WorkType", record.d7WorkType);
            values.put("D7_HrLimit", record.d7HourLimit);


        }

        // Notes are written on every update, whatever the part.
        values.put("notes", record.notes);

        // weekly overtime settings
        values.put("WeeklyOTCalc",   record.weeklyOtCalc);
        values.put("WeeklyOTHours",   record.weeklyOtHours);
        values.put("overtimemethod",   record.overtimeMethod);

        //set paid break and toil taken
        values.put("PaidBreak",   record.paidBreak);
        values.put("TOILTaken",   record.toilTaken);

        String whereClause = "id= ?";
        String[] whereArgs = new String[]{String.valueOf(record.id)};
        // The id is bound as a string argument; the count of rows changed is not checked.
        db.update("TimeEntry", values, whereClause, whereArgs);

        db.close(); // Closing database connection
    }

    /**
     * Points an entry at a client and copies that client's rates onto it. Hours and money totals
     * are not recomputed here.
     */
    public void updateClientRates(ProductRecord record) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // a content value container is used to insert the data
        ContentValues values = new ContentValues();
        values.put("idxClient", record.clientId);
        values.put("ClientName", record.clientName);
        values.put("Project", record.project);
        values.put("TravelRate", record.travelRate);
        values.put("OTRate", record.otRate);
        values.put("HourlyRate", record.hourlyRate);

        // The entry-wide otRate replaces any day-specific rate stored before; otRate 1.5 sets
        // D1_OTRate through D7_OTRate all to 1.5.
        values.put("D1_OTRate", record.otRate);
        values.put("D2_OTRate", record.otRate);
        values.put("D3_OTRate", record.otRate);
        values.put("D4_OTRate", record.otRate);
        values.put("D5_OTRate", record.otRate);
        values.put("D6_OTRate", record.otRate);
        values.put("D7_OTRate", record.otRate);

        String whereClause = "id= ?";
        String[] whereArgs = new String[]{String.valueOf(record.id)};
        db.update("TimeEntry", values, whereClause, whereArgs);

        db.close(); // Closing database connection
    }

    /**
     * Saves only the seven day comments and the distance, leaving every other column of the row as
     * stored.
     */
    public void updateComments(ProductRecord record) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // a content value container is used to insert the data
        ContentValues values = new ContentValues();

        values.put("D1_Comm", record.d1Comment);
        values.put("D2_Comm", record.d2Comment);
        values.put("D3_Comm", record.d3Comment);
        values.put("D4_Comm", record.d4Comment);
        values.put("D5_Comm", record.d5Comment);
        values.put("D6_Comm", record.d6Comment);
        values.put("D7_Comm", record.d7Comment);
        // Distance is saved alongside the comments, so a comment save also commits whatever
        // distance the record holds.
        values.put("Distance", record.distance);

        String whereClause = "id= ?";
        String[] whereArgs = new String[]{String.valueOf(record.id)};
        db.update("TimeEntry", values, whereClause, whereArgs);

        db.close(); // Closing database connection
    }

    /**
     * Writes only the Sent and Paid flags. getTimeEntryRows treats 1 as set when building its
     * status code, and its paid filter compares Paid with 1 or 0.
     */
    public void updateSentPaid(ProductRecord record) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // a content value container is used to insert the data
        ContentValues values = new ContentValues();

        values.put("Sent", record.sent);
        values.put("Paid", record.paid);

        String whereClause = "id= ?";
        String[] whereArgs = new String[]{String.valueOf(record.id)};
        db.update("TimeEntry", values, whereClause, whereArgs);

        db.close(); // Closing database connection
    }

    /**
     * Brings an existing database up to the column layout the rest of this class reads. One cursor
     * over TimeEntry supplies the current column list; each probe column stands for a whole group
     * of columns that are added together when the probe is missing. tblTimeEntry is created if
     * absent, then tblClient is checked the same way. On an up-to-date database nothing but log
     * lines results.
     */
    public void checkDataStructure() {
        int pos;

        Log.d("STRUCT", "DataStructureCheck()");

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The cursor's column names are fixed when the query is compiled, so they describe the
        // table before any ALTER below; every check reads this same snapshot, and the cursor stays
        // open until the last TimeEntry check.
        Cursor cur = db.rawQuery("SELECT * FROM TimeEntry", null);

        pos = cur.getColumnIndex("WeeklyOTCalc");
        if (pos < 0) {
            String addcolumnNewField = "ALTER TABLE TimeEntry ADD COLUMN WeeklyOTCalc INTEGER DEFAULT 0;";
            db.execSQL(addcolumnNewField);
            Log.d("STRUCT", "ADD FIELD:WeeklyOTCalc");
        }

        pos = cur.getColumnIndex("WeeklyOTHours");
        if (pos < 0) {
            String addcolumnNewField = "ALTER TABLE TimeEntry ADD COLUMN WeeklyOTHours DOUBLE DEFAULT 0;";
            db.execSQL(addcolumnNewField);
            Log.d("STRUCT", "ADD FIELD:WeeklyOTHours");
        }

        // D1_WorkType is the probe for a larger group: the seven per-day OTRate columns defaulting
        // to 1.5, the seven WorkType columns defaulting to 0, and RefNo. Existing rows take those
        // defaults, so old entries read as rate 1.5 on every day.
        pos = cur.getColumnIndex("D1_WorkType");
        if (pos < 0) {
            String addcolumnNewField = "ALTER TABLE TimeEntry ADD COLUMN D1_OTRate DOUBLE DEFAULT 1.5;";
            db.execSQL(addcolumnNewField);
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D2_OTRate DOUBLE DEFAULT 1.5;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D3_OTRate DOUBLE DEFAULT 1.5;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D4_OTRate DOUBLE DEFAULT 1.5;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D5_OTRate DOUBLE DEFAULT 1.5;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D6_OTRate DOUBLE DEFAULT 1.5;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D7_OTRate DOUBLE DEFAULT 1.5;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D1_WorkType INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D2_WorkType INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D3_WorkType INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D4_WorkType INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D5_WorkType INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D6_WorkType INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D7_WorkType INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN RefNo INTEGER DEFAULT 0;");
            Log.d("STRUCT", "ADD FIELDS:" + addcolumnNewField);
        }

        // The overtimemethod probe also adds the daily hour limits, 8 for days 1 to 5 and 0 for
        // days 6 and 7; they are declared INTEGER while getTimeEntry reads them with getDouble.
        pos = cur.getColumnIndex("overtimemethod");
        if (pos < 0) {
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN overtimemethod INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D1_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D2_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D3_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D4_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D5_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D6_HrLimit INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D7_HrLimit INTEGER DEFAULT 0;");
            Log.d("STRUCT", "B108 ADD FIELD:overtimemethod");
        } else {
            Log.d("STRUCT", "B108 PRESENT:overtimemethod");
        }

        // If time entry table does not exist, create new
        if (!tableExists("tblTimeEntry")) {
            // createTimeEntryTable opens and closes its own handle from the same helper.
            Log.d("STRUCT", "ADD TABLE:tblTimeEntry");
            createTimeEntryTable();
            // The handle is fetched again because createTimeEntryTable closes the database object
            // the helper hands out, and the PaidBreak and later statements still need it open.
            db = dbHelper.getReadableDatabase();
        }

        pos = cur.getColumnIndex("PaidBreak");
        if (pos < 0) {
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN PaidBreak INTEGER DEFAULT 0;");
            // Existing rows are back-filled from the ignorebreaktime preference: true sets
            // PaidBreak to 1 on every row, false sets 0. This happens only in the run that adds
            // the column, so later preference changes do not reach old rows.
            Boolean boolignorebreaktime = PrefsHelper.getBooleanPref(appContext, "ignorebreaktime", false);
            int iPaidBreak = 0;
            if (boolignorebreaktime) {
                iPaidBreak = 1;
            } else {
                iPaidBreak = 0;
            }
            String strSQL = "UPDATE TimeEntry SET PaidBreak = " + iPaidBreak;
            db.execSQL(strSQL);
            Log.d("STRUCT", "B207 ADD FIELD:PaidBreak");
            Log.d("STRUCT", strSQL);
        } else {
            Log.d("STRUCT", "B207 PRESENT FIELD:PaidBreak");
        }


        // TOILTaken defaults to 0, which getOvertimeTotals reads as nothing taken yet.
        pos = cur.getColumnIndex("TOILTaken");
        if (pos < 0) {
            String addcolumnNewField = "ALTER TABLE TimeEntry ADD COLUMN TOILTaken DOUBLE DEFAULT 0;";
            db.execSQL(addcolumnNewField);
            Log.d("STRUCT", "B295 ADD FIELD:TOILTaken");
        } else {
            Log.d("STRUCT", "B295 PRESENT FIELD:TOILTaken");
        }
        cur.close();


        // client table changes
        SQLiteDatabase dbClient = dbHelper.getReadableDatabase();
        // A second cursor over tblClient supplies that table's column list; the ALTER statements
        // below still go through db.
        Cursor curClient = dbClient.rawQuery("SELECT * FROM tblClient", null);
        pos = curClient.getColumnIndex("OTRate");
        if (pos < 0) {
            // If User has restored data from IOS the OT rate is not present in the tblClient
            String addcolumnNewField = "ALTER TABLE tblClient ADD COLUMN OTRate DOUBLE DEFAULT(1.5) ";
            // Every existing client gets the 1.5 default when this column is added.
            db.execSQL(addcolumnNewField);
            Log.d("STRUCT", "INCASE OF IOS RESTORE - B211 ADD FIELD CLIENT.OTRate");
        } else {
            Log.d("STRUCT", "B211 PRESENT FIELD CLIENT.OTRate");
        }

        pos = curClient.getColumnIndex("Active");
        if (pos < 0) {
            // A failing ALTER is only logged; the UPDATE after it then marks every client active.
            try {
                db.execSQL("ALTER TABLE tblClient ADD COLUMN Active INTEGER DEFAULT 1 ");
            } catch (Exception e) {
                Log.d("STRUCT", "columnActive: " + e.toString());
            }
            db.execSQL("UPDATE tblClient SET Active=1 ");
            Log.d("STRUCT", "B212 ADD FIELD CLIENT.Active");

        } else {
            Log.d("STRUCT", "B212 PRESENT FIELD CLIENT.Active");
        }

        // Cursors are closed first, then both handles, which come from the same helper.
        curClient.close();
        db.close();
        dbClient.close();
    }


    /**
     * Builds the list rows for the timesheet screen and reports: one string array per entry, with
     * money worked out from hours, rates, travel, allowances and optionally expenses. iPaidFilter
     * picks unpaid (0), paid (1) or all (2) entries; iShowExpenses 0 joins and sums tblExpense
     * amounts while any other value puts 0 there; iShowTax 1 adds the configured tax percentages;
     * strGroup sets the sort order. Returns null when no row matches or anything throws.
     */
    public String[][] getTimeEntryRows(int iPaidFilter, int iShowExpenses, int iShowTax, String strCurrency, String strIf, String ihtmlstring, String strGroup) {
        String[][] _myarr;
        String timetotalformat = "";
        boolean boolTimeTotalFormat = false;
        int i = 0;
        String systemTaxLabel1 = "";
        String systemTaxLabel2 = "";
        String tax1 = "";
        String tax2 = "";
        double dbltax = 0.00;
        String sql = "";

        try {
            // Preferences supply the hours display format and up to two tax labels with their
            // percentages; a tax only counts when both its label and its percentage are non-empty.
            timetotalformat = PrefsHelper.getStringPref(appContext, "timetotalformat");
            systemTaxLabel1 = PrefsHelper.getStringPref(appContext, "taxlabel1");
            systemTaxLabel2 = PrefsHelper.getStringPref(appContext, "taxlabel2");
            tax1 = PrefsHelper.getStringPref(appContext, "taxpct1");
            tax2 = PrefsHelper.getStringPref(appContext, "taxpct2");

            if (systemTaxLabel1.length() > 0 && tax1.length() > 0) {
                dbltax = Double.valueOf(tax1);
            }
            if (systemTaxLabel2.length() > 0 && tax2.length() > 0) {
                dbltax = dbltax + Double.valueOf(tax2);
            }
            // The percentages are added and turned into a fraction: taxpct1 "10" and taxpct2 "5"
            // give 0.15, so with tax shown a 200.00 total prints as 230.00. A non-numeric
            // percentage throws into the outer catch, and the whole method then returns null.
            if (dbltax != 0.0) dbltax = dbltax / 100;


            // Any timetotalformat other than "0" makes formatHours below use its style 1 instead
            // of 0.
            if (timetotalformat.equals("0") == false) {
                boolTimeTotalFormat = true;
            }

            // The money and app labels become the paid and unpaid marks in slot 14 of each row.
            ReportUtils rpt = new ReportUtils(appContext);
            String strMoneyLabel = rpt.getMoneyLabel(appContext);
            String strAppLabel = rpt.getAppLabel(appContext);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor curList;
            String whereClause = "";
            // A filter value other than 0, 1 or 2 leaves the clause empty, which also returns
            // every entry.
            if (iPaidFilter == 2) {
                // ALL entries
                whereClause = " ";
            } else {
                if (iPaidFilter == 1) {
                    whereClause = " WHERE t.Paid=1 ";
                } else if (iPaidFilter == 0) {
                    whereClause = " WHERE t.Paid=0 ";
                }
            }

            // Grouping on the entry's own columns keeps one output row per entry while the expense
            // join multiplies rows, so sum(e.Amount) adds all of that entry's expenses. The week
            // number is %W of the week start plus 1 minus %W of 4 January that year: if 4 January
            // falls in %W week 1 the offset is 0, if in week 0 it is 1, so the week holding 4
            // January always counts as week 1.
            String groupClause = " " +
                    "GROUP BY " +
                    "t.id,t.weekstarting,t.ClientName,t.Project,t.HoursTotal,t.HoursNormal," +
                    "t.HoursOt,t.HourlyRate,t.OTRate,t.Distance,t.TravelRate,t.Sent,t.Paid," +
                    " strftime('%W', t.weekstarting) + (1 - strftime('%W', strftime('%Y', t.weekstarting) || '-01-04'))" +
                    " ";

            // Sort order by strGroup: week or month put the newest week first then clients A to Z;
            // client sorts names Z to A then oldest week first; paid and sent put unset flags
            // first then oldest week; nogrouping and any other value put the newest week first.
            String orderClause = "ORDER BY t.weekstarting DESC ";
            if (strGroup.equals("nogrouping")) {
                orderClause = " ORDER BY t.weekstarting DESC ";
            } else if ((strGroup.equals("week")) || (strGroup.equals("month"))) {
                orderClause = " ORDER BY t.weekstarting DESC, " + " t.ClientName ASC ";
            } else if (strGroup.equals("client")) {
                orderClause = " ORDER BY t.ClientName DESC, " + " t.weekstarting ASC ";
            } else if (strGroup.equals("paid")) {
                orderClause = " ORDER BY t.Paid ASC, " + " t.weekstarting ASC ";
            } else if (strGroup.equals("sent")) {
                orderClause = " ORDER BY t.Sent ASC, " + " t.weekstarting ASC ";
            }

            // with expenses joined in, or without them
            if (iShowExpenses == 0) {
                // The loop reads by index: 0 id, 1 week, 2 client, 3 project, 4 to 6 total, normal
                // and overtime hours, 7 hourly rate, 8 OT rate, 9 distance, 10 travel rate, 11
                // sent, 12 paid, 13 week number, 14 expense sum, 15 overtime method, 16 to 22
                // per-day OT rates, 23 to 29 per-day OT hours, 30 allowance, 31 split-shift OT
                // amount, 32 split-shift hours, 33 month, 34 TOIL taken. IFNULL keeps an entry
                // with no split shifts from turning the allowance sum NULL.
                sql = "SELECT " +
                        "t.id,t.weekstarting,t.ClientName,t.Project,t.HoursTotal,t.HoursNormal,t.HoursOt," +
                        "t.HourlyRate,t.OTRate,t.Distance,t.TravelRate,t.Sent,t.Paid, strftime('%W', t.weekstarting) + (1 - strftime('%W', strftime('%Y', t.weekstarting) || '-01-04')) weekno,sum(e.Amount) " +
                        ",t.overtimemethod,t.D1_OTRate,t.D2_OTRate,t.D3_OTRate,t.D4_OTRate,t.D5_OTRate,t.D6_OTRate,t.D7_OTRate," +
                        "t.D1_HrOt,t.D2_HrOt,t.D3_HrOt,t.D4_HrOt,t.D5_HrOt,t.D6_HrOt,t.D7_HrOt," +
        "IFNULL(shift.Shift_Allowance, 0) + t.D1_Allowance+t.D2_Allowance+t.D3_Allowance+t.D4_Allowance+t.D5_Allowance+t.D6_Allowance+t.D7_Allowance as Total_Allowance,  " +
                        "CASE WHEN t.overtimemethod<>2 THEN   shift.Shift_Overtime * t.HourlyRate  ELSE    0      END as ShiftOT, " +
                        " shift.Shift_Hours as ShiftHours, " +
                        " strftime('%m %Y', t.weekstarting), " +
                        " t.TOILTaken" +

                        " FROM TimeEntry t " +
                        "LEFT JOIN tblExpense e " +
                        "ON t.id = e.timesheetID " +

                        " LEFT JOIN (    " +

                        "SELECT IdxTimesheet, SUM(Allowance) as Shift_Allowance,    SUM(Multiplier * HoursOvertime) as Shift_Overtime,   SUM(HoursTotal) as Shift_Hours   " +
                        " FROM tblSplitShift    GROUP BY IdxTimesheet )" +
                        " as shift on  t.id = shift.idxTimesheet " +

                        whereClause + groupClause + orderClause;
            } else {
                // Same columns in the same order, with a literal 0 at index 14 and no expense
                // join, so the loop's indexes hold for both queries.
                sql = "SELECT " +
                        "t.id,t.weekstarting,t.ClientName,t.Project,t.HoursTotal,t.HoursNormal," +
                        "t.HoursOt,t.HourlyRate,t.OTRate,t.Distance,t.TravelRate,t.Sent,t.Paid," +
                        " strftime('%W', t.weekstarting) + (1 - strftime('%W', strftime('%Y', t.weekstarting) || '-01-04')) weekno,0" +
                        ",t.overtimemethod,t.D1_OTRate,t.D2_OTRate,t.D3_OTRate,t.D4_OTRate,t.D5_OTRate,t.D6_OTRate,t.D7_OTRate," +
                        "t.D1_HrOt,t.D2_HrOt,t.D3_HrOt,t.D4_HrOt,t.D5_HrOt,t.D6_HrOt,t.D7_HrOt," +
        "IFNULL(shift.Shift_Allowance, 0) + t.D1_Allowance+t.D2_Allowance+t.D3_Allowance+t.D4_Allowance+t.D5_Allowance+t.D6_Allowance+t.D7_Allowance as Total_Allowance, " +
                        "CASE WHEN t.overtimemethod<>2 THEN   shift.Shift_Overtime * t.HourlyRate  ELSE    0      END as ShiftOT, " +
                        " shift.Shift_Hours as ShiftHours, " +
                        " strftime('%m %Y', t.weekstarting), " +
                        " t.TOILTaken" +

                        " FROM TimeEntry t " +
                        "LEFT JOIN (    " +

                        "SELECT IdxTimesheet, SUM(Allowance) as Shift_Allowance,    SUM(Multiplier * HoursOvertime) as Shift_Overtime,   SUM(HoursTotal) as Shift_Hours   " +
                        " FROM tblSplitShift    GROUP BY IdxTimesheet )" +
                        " as shift on  t.id = shift.idxTimesheet " +

                        whereClause + groupClause + orderClause;
            }
            Log.d("LIST", sql);
            curList = db.rawQuery(sql, null);
            if (curList.getCount() == 0) Log.d("FILT", "count is 0");


            if (curList.moveToFirst()) {
                // Each row array is sized to the query's column count, 35, and slots 0 to 17 are
                // filled below.
                _myarr = new String[curList.getCount()][curList.getColumnCount()];

                do {
                    int idx = curList.getInt(0);
                    String w = curList.getString(1);

                    double dblLabour = 0;
                    double dblTotalAmount = 0;
                    double dblNormal = 0;
                    double dblOT = 0;
                    double dblHours = curList.getDouble(4);
                    // Total hours go through ReportUtils.formatHours in the style chosen from
                    // timetotalformat.
                    String hours = ReportUtils.formatHours(dblHours, false, boolTimeTotalFormat ? 1 : 0, appContext);
                    double dblRate = curList.getDouble(7);
                    double dblotrate = curList.getDouble(8);
                    double dblNormalHrs = curList.getDouble(5);
                    double dblOverTimeHrs = curList.getDouble(6);
                    // Normal pay: for example 38 normal hours at 25.00 give 950.00.
                    dblNormal = dblNormalHrs * dblRate;

                    double dblDistance = curList.getDouble(9);
                    double dbltrvlrate = curList.getDouble(10);
                    // Travel pay is distance times travel rate; 120 at 0.50 gives 60.00.
                    double dblTravelAmount = dblDistance * dbltrvlrate;
                    double dblExpenses = 0;
                    // Expenses come only from the query that joined them; otherwise they stay 0.
                    if (iShowExpenses == 0) dblExpenses = curList.getDouble(14);

                    // the overtime amount depends on the overtime method
                    int iOvertimeMethod = curList.getInt(15);
                    double dblShiftHours = curList.getDouble(32);

                    double dblOTTotal=0;

                        // Method 2 prices all overtime hours at one entry-wide multiplier: OT rate
                        // 1.5, hourly rate 20.00 and 4 OT hours give 120.00. The query already
                        // sets the split-shift overtime to 0 for method 2, and this path does not
                        // read it.
                        if (iOvertimeMethod == 2) {
                            // overtime hours at the entry's overtime rate
                            dblOTTotal = dblotrate * dblRate * dblOverTimeHrs;
                        } else {
                            // daily overtime at each day's rate plus split shift overtime
                            double dblShiftOT = curList.getDouble(31);
                            if (w.equals("2022-06-06")) {
                                Log.d("SREPO", "  dblShiftOT     =" + dblShiftOT);
                            }
                            // These dblHrLimit values hold the per-day OTRate columns, indexes 16
                            // to 22 of the select.
                            double dblHrLimit1 = curList.getDouble(16);
                            double dblHrLimit2 = curList.getDouble(17);
                            double dblHrLimit3 = curList.getDouble(18);
                            double dblHrLimit4 = curList.getDouble(19);
                            double dblHrLimit5 = curList.getDouble(20);
                            double dblHrLimit6 = curList.getDouble(21);
                            double dblHrLimit7 = curList.getDouble(22);

                            double dblHrOt1 = curList.getDouble(23);
                            double dblHrOt2 = curList.getDouble(24);
                            double dblHrOt3 = curList.getDouble(25);
                            double dblHrOt4 = curList.getDouble(26);
                            double dblHrOt5 = curList.getDouble(27);
                            double dblHrOt6 = curList.getDouble(28);
                            double dblHrOt7 = curList.getDouble(29);

                            // Each day's overtime hours are priced at that day's multiplier times
                            // the hourly rate, then the split-shift amount is added. At 20.00 an
                            // hour, day 1 with 2 OT hours at 1.5 gives 60.00, day 3 with 1 hour at
                            // 2 gives 40.00, and split shifts whose Multiplier times overtime
                            // hours sum to 3 add 60.00, for 160.00.
                            dblOTTotal = (dblHrOt1 * dblHrLimit1 * dblRate) +
                                    (dblHrOt2 * dblHrLimit2 * dblRate) +
                                    (dblHrOt3 * dblHrLimit3 * dblRate) +
                                    (dblHrOt4 * dblHrLimit4 * dblRate) +
                                    (dblHrOt5 * dblHrLimit5 * dblRate) +
                                    (dblHrOt6 * dblHrLimit6 * dblRate) +
                                    (dblHrOt7 * dblHrLimit7 * dblRate) +
                                    dblShiftOT;
                        }

                    double dblAllowance = curList.getDouble(30);

                    dblOT = dblOTTotal;
                    String strMonth = curList.getString(33);

                    double dblTOILTaken = curList.getDouble(34);

                    // The month arrives from strftime as "MM yyyy" and is reformatted to the full
                    // month name in the default locale, so "06 2022" becomes "June 2022" in
                    // English; if parsing fails the numeric form is kept.
                    SimpleDateFormat format1 = new SimpleDateFormat("MM yyyy");
                    // format the date into another format
                    SimpleDateFormat format2 = new SimpleDateFormat("MMMM yyyy");
                    try {
                        strMonth = format2.format(format1.parse(strMonth));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Labour is normal plus overtime pay, and the total adds travel, expenses and
                    // allowances: 950.00 normal, 120.00 overtime, 60.00 travel, no expenses and
                    // 15.00 allowance give 1145.00.
                    dblLabour = dblNormal + dblOT;
                    dblTotalAmount = dblLabour + dblTravelAmount + dblExpenses + dblAllowance;

                    // The sent mark is the envelope symbol plus the localized sent label when Sent
                    // is non-zero, and "Not " plus the label when it is 0.
                    int iSentStatus = curList.getInt(11);
                    String sentPrefix = "\u2709 ";
                    String strSentMark = sentPrefix + appContext.getResources().getString(R.string.sent_label);

                    if (iSentStatus == 0) {
                        sentPrefix = "Not ";
                        strSentMark = sentPrefix + appContext.getResources().getString(R.string.sent_label);
                    }
                    // Paid entries show the report's money label and unpaid ones its app label.
                    int iPaidStatus = curList.getInt(12);
                    String strPaidMark = strMoneyLabel;
                    if (iPaidStatus == 0) strPaidMark = strAppLabel;

                    // Anything not matched below, including neither flag set or flag values other
                    // than 0 and 1, leaves the code at 0.
                    int iStatusValue = 0;
                    if ((iSentStatus == 1) && (iPaidStatus == 1)) {
                        iStatusValue = 3;
                    } else if ((iSentStatus == 1) && (iPaidStatus == 0)) {
                        iStatusValue = 1;
                    } else if ((iSentStatus == 0) && (iPaidStatus == 1)) {
                        iStatusValue = 2;
                    }
                    //iStatusValue:1=sent only 2=paid only 3=sent and paid

                    String strWeek = ReportUtils.formatDate(w, "dd MMM yyyy", appContext);
                    // end date of the week
                    String a8_enddate =rpt.addDays(w,7);

                    if (w.equals("2022-06-13")) {
                Log.d("SREPO", "week   =" + w);

                Log.d("SREPO", "enddate=" + a8_enddate);
                String strdbg2 = ReportUtils.formatDate(a8_enddate, "dd MMM yyyy", appContext);


                Log.d("SREPO", " dblLabour     =" + dblLabour);
                Log.d("SREPO", " dblNormal     =" + dblNormal);
                Log.d("SREPO", " dblOT         =" + dblOT);
                Log.d("SREPO", " dblExpenses   =" + dblExpenses);
                Log.d("SREPO", " dblAllowance  =" + dblAllowance);
                Log.d("SREPO", " dblTravelAmou =" + dblTravelAmount);
                Log.d("SREPO", " dblTotalAmount=" + dblTotalAmount);
                Log.d("SREPO", " NormalHrs......" + dblNormalHrs);
                Log.d("SREPO", " overtimeHrs...." + dblOverTimeHrs);
                Log.d("SREPO", " totalHrs......." + dblHours);
                Log.d("SREPO", "----------");


            }


                    String strProjectName = curList.getString(2);
                    String strDescription = curList.getString(3);
                    // Column 13 in both queries is the computed week number, so that value fills
                    // slot 8.
                    String strNotes = curList.getString(13);

                    // Slot layout callers depend on: 0 id, 1 raw week date, 2 client and 3 project
                    // after sanitizeText, 4 formatted hours, 5 currency total, 6 status code, 7
                    // week as dd MMM yyyy, 8 column 13, 9 normal;overtime;total hours, 10 travel
                    // rate;OT rate, 11 paid flag, 12 hourly rate;distance, 13 month name, 14 paid
                    // mark, 15 sent mark, 16 a single space, 17 the date seven days after the week
                    // start from addDays.
                    _myarr[i][0] = Integer.toString(idx); //id
                    _myarr[i][1] = w; // week

                    _myarr[i][2] = new ReportUtils(appContext).sanitizeText(strProjectName);
                    _myarr[i][3] = new ReportUtils(appContext).sanitizeText(strDescription);

                    // total hrs
                    _myarr[i][4] = hours;

                    // With tax shown the text gets a leading space before the currency; both forms
                    // round to two decimals through String.format in the default locale, so the
                    // decimal separator follows the device.
                    if (iShowTax == 1) {
                        _myarr[i][5] = " " + strCurrency + String.format("%.2f", dblTotalAmount + (dblTotalAmount * dbltax));

                    } else {
                        _myarr[i][5] = strCurrency + String.format("%.2f", dblTotalAmount);
                    }

                    _myarr[i][6] = Integer.toString(iStatusValue);
                    _myarr[i][7] = strWeek;

                    _myarr[i][8] = strNotes;

                    //"normal;overtime;total"
                    _myarr[i][9] = String.format("%.2f", dblNormalHrs) + ";" +
                            String.format("%.2f", (dblOverTimeHrs)) + ";" +
                            String.format("%.2f", (dblNormalHrs + dblOverTimeHrs));

                    //"travelrate;otrate"
                    _myarr[i][10] = String.format("%.2f", dbltrvlrate) + ";" +
                            String.format("%.2f", (dblotrate));

                    _myarr[i][11] = "" + String.format("%d", iPaidStatus);

                    //hourlyrate;distance
                    _myarr[i][12] = String.format("%.2f", dblRate) + ";" + String.format("%.2f", dblDistance);

                    //month
                    _myarr[i][13] = strMonth;

                    //paidmark
                    _myarr[i][14] = strPaidMark;

                    //sentmark
                    _myarr[i][15] = strSentMark;

                    _myarr[i][16] = " ";

                    _myarr[i][17] = a8_enddate;


                    i++;
                    // counter here is for row count
                } while (curList.moveToNext());
            } else {
                // No rows gives null rather than an empty array, so callers have to test for null.
                _myarr = null;
            }

            // close cursor and database
            curList.close();
            db.close();
        } catch (Exception e) {
            // Any exception while reading preferences, querying or building rows also yields null.
            _myarr = null;
            Log.d("TEST", "ERROR is " + e.getMessage());
        }

        return _myarr;
    }




    /**
     * Returns one entry's figures as five strings in order: normal hours, overtime hours, total
     * hours, allowance and split-shift overtime amount. iHrCalcType 2 ignores the stored normal
     * and overtime split and re-splits the total at the weeklyothours preference; any other value
     * returns the stored HoursNormal and HoursOt.
     */
    public ArrayList getHoursSummary(int idx, int iHrCalcType) {
        // idx is the id field of TimeEntry

        ArrayList _timings = new ArrayList();

        double dblHoursNormal = 0;
        double dblHoursOt = 0;
        double dblHoursTotal = 0;

        // The allowance sums the seven day allowances and the entry's split-shift allowances; the
        // shift amount is Multiplier times HoursOvertime summed over its split shifts, times the
        // hourly rate, and 0 when overtimemethod is 2. idx is an int, so concatenating it only
        // adds a number to the SQL.
        String sql = "SELECT " +
                "t.HoursNormal,t.HoursOt, t.HoursTotal, " +
        "IFNULL(shift.Shift_Allowance, 0) + D1_Allowance + D2_Allowance + D3_Allowance + D4_Allowance + D5_Allowance +" +
                "D6_Allowance + D7_Allowance as Allowance,  " +
                "CASE WHEN t.overtimemethod<>2 THEN   shift.Shift_Overtime * t.HourlyRate  ELSE    0      END as ShiftOT " +
                "FROM TimeEntry t  " +
                "LEFT JOIN (    " +
                "SELECT IdxTimesheet, SUM(Allowance) as Shift_Allowance, SUM(Multiplier * HoursOvertime) as Shift_Overtime    " +
                "FROM tblSplitShift    GROUP BY IdxTimesheet ) as shift on  t.id = shift.idxTimesheet  " +
                "WHERE t.id = " + idx;

        double dblShiftOT = 0;
        double dblAllowance = 0;


        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor curList = db.rawQuery(sql, null);
        // When the id matches nothing, every figure stays 0.
        if (curList.getCount() > 0) {
            if (curList.moveToFirst()) {
                dblHoursNormal = curList.getDouble(0);
                dblHoursOt = curList.getDouble(1);
                dblHoursTotal = curList.getDouble(2);
                dblAllowance = curList.getDouble(3);
                dblShiftOT = curList.getDouble(4);
            }
        }
        curList.close();
        db.close();

        double dblReportOvertimeHours = 0;
        double dblReportNormalHours = 0;

        if (iHrCalcType == 2) {
            // If weekly overtime hours then hours ot will be the total hours minus this field
            double dblWeeklyOTHoursPerWeek;
            // The limit is stored as text; a value that is not a number makes Double.valueOf throw
            // out of this method. With a limit of 40, 45 total hours give 40 normal and 5
            // overtime, while 36 total give 36 normal and 0 overtime.
            dblWeeklyOTHoursPerWeek = Double.valueOf(PrefsHelper.getStringPref(appContext, "weeklyothours"));
            if (dblHoursTotal > dblWeeklyOTHoursPerWeek) {
                dblReportOvertimeHours = dblHoursTotal - dblWeeklyOTHoursPerWeek;
                dblReportNormalHours = dblWeeklyOTHoursPerWeek;
            } else {
                dblReportOvertimeHours = 0;
                dblReportNormalHours = dblHoursTotal;
            }
        } else {
            dblReportOvertimeHours = dblHoursOt;
            dblReportNormalHours = dblHoursNormal;
        }

        _timings.add(String.valueOf(dblReportNormalHours));
        _timings.add(String.valueOf(dblReportOvertimeHours));
        _timings.add(String.valueOf(dblHoursTotal));
        _timings.add(String.valueOf(dblAllowance));
        _timings.add(String.valueOf(dblShiftOT));

        return _timings;
    }

    /**
     * Counts the days, across all entries whose week starts on or after strweekdate, that carry
     * the given work type code. Each entry adds up to seven, one per matching day column, and
     * entries for different clients in the same week all count. One week with days 1 and 2 at code
     * 2 plus a later week with day 5 at code 2 give 3. Any exception returns 0.
     */
    public int countWorkTypeDays(int worktype, String strweekdate) {
        int int_d1_worktype = 0;
        int int_d2_worktype = 0;
        int int_d3_worktype = 0;
        int int_d4_worktype = 0;
        int int_d5_worktype = 0;
        int int_d6_worktype = 0;
        int int_d7_worktype = 0;

        String strweek_starting = "";

        int cnt = 0;
        String sql = "";
        try {
            // SQLite matches column names regardless of case, so D1_worktype reads the D1_WorkType
            // column. Date() on both sides compares calendar dates, which needs both values in a
            // form Date() understands.
            sql = "SELECT t.D1_worktype, t.D2_worktype,t.D3_worktype,t.D4_worktype,t.D5_worktype,t.D6_worktype,t.D7_worktype,t.weekstarting from TimeEntry t " +
                    "WHERE ( Date(t.weekstarting)>= Date(?) )";

            Log.d("DATA", " COUNT LEAVE");

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(strweekdate)});
            if (cur != null && cur.moveToFirst()) {


                do {

                    int_d1_worktype = cur.getInt(0);
                    int_d2_worktype = cur.getInt(1);
                    int_d3_worktype = cur.getInt(2);
                    int_d4_worktype = cur.getInt(3);
                    int_d5_worktype = cur.getInt(4);
                    int_d6_worktype = cur.getInt(5);
                    int_d7_worktype = cur.getInt(6);
                    strweek_starting = cur.getString(7);


                    // count the days of the week with the requested work type
                    if (int_d1_worktype == worktype) {
                        cnt = cnt + 1;
                    }
                    if (int_d2_worktype == worktype) {
                        cnt = cnt + 1;
                    }
                    if (int_d3_worktype == worktype) {
                        cnt = cnt + 1;
                    }
                    if (int_d4_worktype == worktype) {
                        cnt = cnt + 1;
                    }
                    if (int_d5_worktype == worktype) {
                        cnt = cnt + 1;
                    }
                    if (int_d6_worktype == worktype) {
                        cnt = cnt + 1;
                    }
                    if (int_d7_worktype == worktype) {
                        cnt = cnt + 1;
                    }

                } while (cur.moveToNext());
            }
            cur.close();
            db.close();

            Log.d("DATA", "cnt=" + cnt);

        } catch (Exception e) {
            return 0;
        }
        return cnt;
    }


    /**
     * Creates tblTimeEntry, a table separate from TimeEntry with an auto-incrementing AutoID key
     * and its own column set; IF NOT EXISTS makes a repeat call do nothing. It opens a writable
     * handle and closes it before returning, which is why checkDataStructure fetches its handle
     * again after calling it.
     */
    public void createTimeEntryTable() {
        String sql = "";
        sql = "CREATE TABLE IF NOT EXISTS tblTimeEntry" +
                "(" +
                "AutoID INTEGER " +
                "PRIMARY KEY AUTOINCREMENT," +
                "TimeEntryID INT, RemoteTimeEntryID INT, UserID INT, CompanyID INT, ClientID INT, ProjectID INT, " +
                "Client TEXT, Project TET, EntryDate TEXT, StartTime TEXT, BreakTime TEXT, OverTime TEXT, FinishTime TEXT, " +
                "HoursNormal DOUBLE DEFAULT(0), HoursOverTime DOUBLE DEFAULT(0), HoursTotal DOUBLE DEFAULT(0), " +
                "Comments TEXT, Task TEXT, " +
                "Submitted INT DEFAULT(0), Approved INT DEFAULT(0), HoursTimeHalf DOUBLE DEFAULT(0), " +
                "HoursDoubleTime DOUBLE DEFAULT(0), HoursNormalString TEXT, hoursTimeHalfString TEXT, " +
                "HoursDoubleTimeString TEXT, Fullname TEXT, sickleave INT DEFAULT(0), Annualleave INT DEFAULT(0), " +
                "otherleave INT DEFAULT(0), lafh INT DEFAULT(0), CostApplied DOUBLE DEFAULT(0), ChargeOutApplied DOUBLE DEFAULT(0), " +
                "LAFHApplied DOUBLE DEFAULT(0), isDeleted INT DEFAULT(0), Status INT DEFAULT(0), geolong DOUBLE DEFAULT(0), " +
                "geolat DOUBLE DEFAULT(0), invoiceno INT, RemoteInvoiceID INT, Measurement DOUBLE , " +
                "clientApproved INT DEFAULT(0), clientApprovalCode TEXT, OTTier1Rate DOUBLE DEFAULT(1.5), " +
                "OTTier2Rate DOUBLE DEFAULT(2), Sent INT DEFAULT(0), Paid INT DEFAULT(0), location TEXT, " +
                "Encrypted INT DEFAULT(0), TravelApplied DOUBLE DEFAULT(0), ShiftNumber INT DEFAULT(0), " +
                "WorkType INT DEFAULT(0), TravelRate DOUBLE DEFAULT(0), Day TEXT, OvertimeMethod INT DEFAULT(0), " +
                "PaidBreak INT DEFAULT(0), DailyOTLimit DOUBLE DEFAULT(0), TOILApplied DOUBLE DEFAULT(0), TOILTaken DOUBLE DEFAULT(0), " +
                "PubHol INT DEFAULT(0), entrymethod NUMERIC DEFAULT(0) " +
                ")";

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL(sql);
        Log.d("FILE", "CREATE_TABLE:tblTimeEntry");
        db.close();
    }



    /**
     * Removes one entry and the rows that point at it: tblExpense rows by TimesheetID and
     * tblSplitShift rows by IdxTimesheet. The three deletes run one after another on the same
     * handle, each bound to the id.
     */
    public void deleteTimeEntry(int id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();


        db.delete("TimeEntry", "id= ?", new String[]{String.valueOf(id)});

        //delete the matching expenses
        db.delete("tblExpense", "TimesheetID=?", new String[]{String.valueOf(id)});
        //delete the split shifts
        db.delete("tblSplitShift", "IdxTimesheet=?", new String[]{String.valueOf(id)});
        db.close();

    }


    /**
     * Inspects a database file in the app's database directory to tell whether its TimeEntry table
     * has this app's layout. A missing file returns "ERROR". If TimeEntry has an id column it
     * returns "ANDROID" and changes nothing; if the column is absent, or the probe query throws,
     * the helper's table creation, schema migration and MigrateIOSData run on that file, and the
     * result is "IOS RECORDS:" followed by the migrated count.
     */
    public String checkDatabasePlatform(String strPhysicalFile) {
        File dbfile = appContext.getDatabasePath(strPhysicalFile);
        Log.d("STRUCT","File exists = "+dbfile.exists());
        if (dbfile.exists()) {

            // The file is opened through PlatformDatabaseHelper, not the repository's own helper,
            // so the probe reads that file; the main helper's methods are then applied to this
            // same handle.
            PlatformDatabaseHelper importHelper = new PlatformDatabaseHelper(appContext, strPhysicalFile);
            Log.d("STRUCT","CHECKING DATABASE PLATFORM");
            // Check if this is Android by checking for Android-specific column
            SQLiteDatabase db = importHelper.getReadableDatabase();

            try {
                Cursor cursor = db.rawQuery("SELECT * FROM TimeEntry", null);
                // The cursor is only needed for its column list, so it is closed straight away.
                int columnIndex = cursor.getColumnIndex("id");
                cursor.close();

                if (columnIndex < 0) {
                    // This suggests an IOS device's DB version has been detected
                    Log.d("STRUCT","DETECTED IOS VERSION");

                    // Tables are created, then the schema migrated, then the data moved, all on
                    // the opened file; the count MigrateIOSData returns goes into the result text.
                    dbHelper.createAllTables(db);

                    // Run schema migration
                    dbHelper.checkAndMigrateSchema(db);

                    // Call the migration method
                    int migratedCount = dbHelper.MigrateIOSData(db);
                    return   "IOS RECORDS:" + migratedCount;

                } else {
                    Log.d("STRUCT","DETECTED ANDROID VERSION");
                    return "ANDROID";
                }
            } catch (Exception e) {
                // IOS did not have 'id' column in the TimeEntry table

                Log.d("STRUCT","DETECTED IOS VERSION ^ - THIS WILL DISPLAY AN EXCEPTION");
                // The catch path repeats the same three steps, so a file whose TimeEntry query
                // fails is handled like one without the id column; if one of these steps throws as
                // well, the exception leaves after finally closes the handle.
                dbHelper.createAllTables(db);

                // Run schema migration
                dbHelper.checkAndMigrateSchema(db);

                // Call the migration method
                int migratedCount = dbHelper.MigrateIOSData(db);
                return   "IOS RECORDS:" + migratedCount;

            } finally {
                // finally closes the handle on the ANDROID, migration and exception paths alike.
                db.close();
            }

        }

        return "ERROR";
    }

    /**
     * Execute a raw SQL statement that doesn't return data (INSERT, UPDATE, DELETE, etc.)
     */
    public void executeSql(String sql) {
        // Runs any statement that returns no rows, exactly as the caller built it, through the
        // helper's readable handle.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Returns the client's EmailAddress, or an empty string when no client has the id. The
     * single-value client getters below share this shape: an int id concatenated into a LIMIT 1
     * query, the first column read, and "" or 0 when nothing matches.
     */
    public String getClientEmail(int clientID) {
        Log.d("DATA", "get email for cid:" + clientID);

        String email = "";
        String selectQuery = "SELECT EmailAddress FROM tblClient WHERE (idxClient=" + clientID + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                email = cursor.getString(0);
                Log.d("DATA", "get email=" + email + " for cid:" + clientID);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return email;
    }

    /**
     * HourlyRate for one client; 0 when the client is not found, which looks the same as a stored
     * rate of zero.
     */
    public double getClientHourlyRate(int clientid) {
        double clienthourlyrate = 0;
        String selectQuery = "SELECT HourlyRate FROM tblClient WHERE (idxClient=" + clientid + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                clienthourlyrate = cursor.getDouble(0);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return clienthourlyrate;
    }

    /**
     * The argument is matched against TimeEntry.id; the entry's idxClient comes back, or 0 when no
     * entry has that id.
     */
    public int getClientIdForEntry(int remoteTimeEntryID ) {
        int retval = 0;
        String selectQuery = "SELECT idxClient FROM TimeEntry WHERE (id=" + remoteTimeEntryID + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                retval = cursor.getInt(0);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return retval;
    }

    /**
     * Looks in tblTimeEntry, not TimeEntry, matching TimeEntryID as a bound string; with several
     * matches the last row read wins, and no match gives 0.
     */
    public int getClientIdByTimeEntryId(String remoteTimeEntryId) {
        int clientId;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String query = "SELECT ClientID FROM tblTimeEntry WHERE ( TimeEntryID=?) ";
        Cursor cursor = db.rawQuery(query, new String[]{remoteTimeEntryId});
        if (cursor.moveToFirst()) {
            do {
                clientId = cursor.getInt(0);

            } while (cursor.moveToNext());

        } else {
            clientId = 0;
        }

        cursor.close();
        db.close();
        return clientId;
    }

    /**
     * Matches both client name and project exactly through bound arguments and returns the first
     * idxClient found, or 0.
     */
    public int getClientIdByNameProject(String clientname,String description ) {
        int retval = 0;
        String selectQuery = "SELECT idxClient FROM tblClient WHERE (ClientName=?) AND (Project=?) LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(clientname), String.valueOf(description)});
        if (cursor.moveToFirst()) {
            do {
                retval = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return retval;
    }

    /**
     * Builds ClientItem entries labelled "ClientName~Project", such as "Client A~Site 1", with the
     * default client first and the rest by name.
     */
    public List getClientList() {
        List<ClientItem> mClientList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT IdxClient,ClientName,Project FROM tblClient ORDER BY DefaultClient DESC, ClientName ASC;", null);

        if (cursor.moveToFirst()) {
            do {
                String strLabel = cursor.getString(1) + "~" + cursor.getString(2);

                mClientList.add(new ClientItem(
                        cursor.getInt(0),// ID
                        strLabel
                ));
                Log.d("1PDF1", "ADD:" + cursor.getInt(0) + " " + strLabel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return mClientList;
    }

    /**
     * Returns the client's ManagerName, or "" when the client is not found.
     */
    public String getManagerName(int clientID) {
        String email = "";
        String selectQuery = "SELECT ManagerName FROM tblClient WHERE (idxClient=" + clientID + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                email = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return email;
    }

    /**
     * Returns the client's name alone, or "" when not found.
     */
    public String getClientName(int clientID) {
        String email = "";
        String selectQuery = "SELECT ClientName FROM tblClient WHERE (idxClient=" + clientID + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                email = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return email;
    }

    /**
     * OTRate as stored on the client row; checkDataStructure gives older client rows 1.5 when it
     * adds the column.
     */
    public double getClientOtRate(int clientid) {
        double clienthourlyrate = 0;
        String selectQuery = "SELECT OTRate FROM tblClient WHERE (idxClient=" + clientid + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                clienthourlyrate = cursor.getDouble(0);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return clienthourlyrate;
    }

    /**
     * Returns ClientPhone, or "" when the client is not found.
     */
    public String getClientPhone(int clientid) {
        String clientphone = "";
        String selectQuery = "SELECT ClientPhone FROM tblClient WHERE (idxClient=" + clientid + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                clientphone = cursor.getString(0);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return clientphone;
    }

    /**
     * Same bound name-and-project lookup as getClientIdByNameProject; both arguments must be
     * non-null, since length() is called on them before the query.
     */
    public int findClientId(String strClient, String strProject) {

        if (strClient.length() == 0) strClient = "";
        if (strProject.length() == 0) strProject = "";
        int retval = 0;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT idxClient FROM tblClient  " +
                "WHERE (ClientName=?)    AND (Project=?) LIMIT 1;", new String[]{String.valueOf(strClient), String.valueOf(strProject)});
        if (cursor.moveToFirst()) {
            do {
                retval = cursor.getInt(0);
                Log.d("CLIENTTEST", "RETVAL = " + retval);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return retval;

    }

    /**
     * Returns the client's Project, or "" when not found.
     */
    public String getClientProject(int clientid) {
        String clientproject = "";
        String selectQuery = "SELECT Project FROM tblClient WHERE (idxClient=" + clientid + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                clientproject = cursor.getString(0);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return clientproject;
    }

    /**
     * iActiveOnly 1 limits the list to active clients; any other value lists all of them, default
     * client first, then active before inactive, then by name.
     */
    public List getActiveClientList(int iActiveOnly) {
        List<ClientItem> mClientList = new ArrayList<>();

        // The filter is built from a fixed choice of two strings, so no caller text reaches the
        // SQL.
        String sql = "" +
                " SELECT idxClient, ClientName, Project  " +
                "FROM tblClient" +
                (iActiveOnly == 1 ? " WHERE Active = 1 " : "") +
                " ORDER BY DefaultClient DESC, Active DESC,ClientName ASC;";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String strLabel = cursor.getString(1) + "~" + cursor.getString(2);
                mClientList.add(new ClientItem(
                                cursor.getInt(0),// ID
                                strLabel
                        )
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return mClientList;
    }

    /**
     * Returns "ClientName~Project" for one client, the same label format the client lists use.
     */
    public String getClientNameAndProject(int clientid) {
        String clientproject = "";
        String selectQuery = "SELECT ClientName,Project FROM tblClient WHERE (idxClient=" + clientid + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                clientproject = cursor.getString(0) + "~" + cursor.getString(1);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return clientproject;
    }

    /**
     * Returns TravelRate, or 0 when the client is not found.
     */
    public double getClientTravelRate(int clientid) {
        double clienttravelrate = 0;
        String selectQuery = "SELECT TravelRate FROM tblClient WHERE (idxClient=" + clientid + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                clienttravelrate = cursor.getDouble(0);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return clienttravelrate;
    }

    /**
     * Returns the id of the client flagged as default. When none is flagged this getter writes to
     * the database: it makes the client with the highest idxClient both default and active, then
     * reads again. An empty tblClient still returns 0.
     */
    public int getDefaultClientId() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT idxClient FROM tblClient WHERE defaultclient=1 LIMIT 1", null);
        int defaultid = 0;
        // if the total number of records is > 0 then use the first one's ID
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                defaultid = cursor.getInt(0);
            }
        } else {
            // no default client: make the most recent client the default
            db.execSQL("UPDATE tblClient SET DefaultClient = 1, Active = 1  " +
                    " WHERE idxClient = (SELECT idxClient FROM tblClient ORDER BY idxClient DESC LIMIT 1) ");
            // Re-querying after the UPDATE picks up the newly flagged client; when the table is
            // empty the UPDATE matches nothing and defaultid stays 0.
            Cursor cursorDefault = db.rawQuery("SELECT idxClient FROM tblClient WHERE defaultclient=1 LIMIT 1", null);
            if (cursorDefault.moveToFirst()) {
                defaultid = cursorDefault.getInt(0);
            }
            cursorDefault.close();
            Log.d("CLIENT", "SET DEFAULT=" + defaultid);
        }

        cursor.close();
        db.close();

        return defaultid;
    }

    /**
     * Unlike getDefaultClientId this never assigns a default, so with none flagged it returns "".
     * combined true gives "ClientName~Project", false just the name.
     */
    public String getDefaultClientName(boolean combined) {
        String strClientName = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ClientName, Project FROM tblClient WHERE defaultclient=1 LIMIT 1", null);
        if (cursor.moveToFirst()) {
            if (combined) {
                strClientName = cursor.getString(0) + "~" + cursor.getString(1);
            } else {
                strClientName = cursor.getString(0);
            }
        }
        cursor.close();
        db.close();
        return strClientName;
    }

    /**
     * Reads the project text stored on the TimeEntry row itself, not from tblClient; "" when no
     * entry has the id.
     */
    public String getTimeEntryProject(int idx) {
        String clientproject = "";
        String selectQuery = "SELECT Project FROM TimeEntry WHERE (id=" + idx + ") LIMIT 1;";
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                clientproject = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return clientproject;
    }


}
