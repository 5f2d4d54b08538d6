/*
 * Reads and writes the app's SQLite data. Each TimeEntry row maps to one Student object, which
 * holds week-level header fields plus seven per-day column groups D1 to D7. The code also covers
 * the tblClient table and the tblExpense and tblSplitShift rows keyed to a timesheet id. Most
 * methods open a handle from the DBHelper, run one query and close it before returning, so calls
 * do not depend on each other's connections. Client lookups supply the header values that insert,
 * update and update_client store. SelectDataForList, calculateWeeklyTotals and
 * sumAccruedAndTakenHours turn stored hours, rates, allowances, expenses and split shifts into
 * hour and money totals. The readers name columns that DataStructureCheck adds when they are
 * absent, so on an older schema it has to run first, or getColumnIndexOrThrow will throw.
 */
package com.zallalio.tplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallalio.tplus.misc.SQLDatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance owns its own DBHelper but writes the shared static context, so the application
 * context from the most recently constructed instance is the one every instance uses.
 */
public class StudentRepo {

    /**
     * Source of every database handle here; almost every method takes a fresh readable or writable
     * database from it and closes it before returning.
     */
    private DBHelper dbHelper;
    /**
     * Static, so it is shared by all instances. SelectDataForList, DataStructureCheck,
     * calculateWeeklyTotals and detectAndroidOrIOS read preferences, string resources and database
     * paths through it.
     */
    private static Context context;

    // overtime methods
    private static final int kManualOT = 0;
    /**
     * These codes are the values stored in the overtimemethod column. Only kWeeklyOT is referenced
     * by name, in calculateWeeklyTotals.
     */
    private static final int kDailyOT = 1;
    /**
     * The value 2 also appears as a literal in the SQL of SelectDataForList and
     * calculateWeeklyTotals. There, weekly overtime prices HoursOt at the header OTRate and counts
     * no split-shift overtime.
     */
    private static final int kWeeklyOT = 2;
    /**
     * Together with kDailyTOIL (4), this is the pair sumAccruedAndTakenHours selects with "in
     * (3,4)" when summing accrued and taken hours.
     */
    private static final int kWeeklyTOIL = 3;
    private static final int kDailyTOIL = 4;
    private static final int kTimeInLieuOT = 5;


     public StudentRepo(Context context1){
        // Stores the application context rather than the argument, so the static field does not
        // keep a short-lived caller context alive.
        context = context1.getApplicationContext();
        // The helper receives the original argument, not the application context kept above.
        dbHelper = new DBHelper(context1);
    }

    /**
     * Writes a new TimeEntry row from every Student field, including all seven day groups. Returns
     * the new row id narrowed to int. SQLiteDatabase.insert returns -1 when the row cannot be
     * stored, so -1 here means nothing was saved. student_ID is not written, so the id is assigned
     * by the table.
     */
    public int insert(Student student){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // weekstarting is written only here. update and the partial updates never change it, so a
        // timesheet keeps its week once inserted.
        contentValues.put("weekstarting", student.weekstarting);

        contentValues.put("idxClient", student.idxClient);
        contentValues.put("age", student.age); // approval code
        // Constant placeholder for a new row; update later overwrites the column with "Project : "
        // plus the row id.
        contentValues.put("email", "em");

        contentValues.put("ClientName", student.ClientName);
        contentValues.put("Project", student.Project);
        contentValues.put("Sent", student.sent);
        contentValues.put("Paid", student.paid);
        contentValues.put("HoursNormal", student.hoursNormal);
        contentValues.put("HoursOt", student.hoursOt);
        contentValues.put("HoursTotal", student.hoursTotal);
        contentValues.put("Distance", student.distance);
        contentValues.put("TravelRate", student.travelRate);
        contentValues.put("HourlyRate", student.hourlyRate);
        contentValues.put("OTRate", student.otRate);
        contentValues.put("D1_St", student.D1_St);
        contentValues.put("D1_Br", student.D1_Br);
        contentValues.put("D1_En", student.D1_En);
        contentValues.put("D1_Ot", student.D1_Ot);
        contentValues.put("D1_Comm", student.D1_Comm);
        contentValues.put("D1_Hr", student.D1_Hr);
        contentValues.put("D2_St", student.D2_St);
        contentValues.put("D2_Br", student.D2_Br);
        contentValues.put("D2_En", student.D2_En);
        contentValues.put("D2_Ot", student.D2_Ot);
        contentValues.put("D2_Comm", student.D2_Comm);
        contentValues.put("D2_Hr", student.D2_Hr);
        contentValues.put("D3_St", student.D3_St);
        contentValues.put("D3_Br", student.D3_Br);
        contentValues.put("D3_En", student.D3_En);
        contentValues.put("D3_Ot", student.D3_Ot);
        contentValues.put("D3_Comm", student.D3_Comm);
        contentValues.put("D3_Hr", student.D3_Hr);
        contentValues.put("D4_St", student.D4_St);
        contentValues.put("D4_Br", student.D4_Br);
        contentValues.put("D4_En", student.D4_En);
        contentValues.put("D4_Ot", student.D4_Ot);
        contentValues.put("D4_Comm", student.D4_Comm);
        contentValues.put("D4_Hr", student.D4_Hr);
        contentValues.put("D5_St", student.D5_St);
        contentValues.put("D5_Br", student.D5_Br);
        contentValues.put("D5_En", student.D5_En);
        contentValues.put("D5_Ot", student.D5_Ot);
        contentValues.put("D5_Comm", student.D5_Comm);
        contentValues.put("D5_Hr", student.D5_Hr);
        contentValues.put("D6_St", student.D6_St);
        contentValues.put("D6_Br", student.D6_Br);
        contentValues.put("D6_En", student.D6_En);
        contentValues.put("D6_Ot", student.D6_Ot);
        contentValues.put("D6_Comm", student.D6_Comm);
        contentValues.put("D6_Hr", student.D6_Hr);
        contentValues.put("D7_St", student.D7_St);
        contentValues.put("D7_Br", student.D7_Br);
        contentValues.put("D7_En", student.D7_En);
        contentValues.put("D7_Ot", student.D7_Ot);
        contentValues.put("D7_Comm", student.D7_Comm);
        contentValues.put("D7_Hr", student.D7_Hr);
        contentValues.put("D1_HrNormal", student.D1_HrNormal);
        contentValues.put("D2_HrNormal", student.D2_HrNormal);
        contentValues.put("D3_HrNormal", student.D3_HrNormal);
        contentValues.put("D4_HrNormal", student.D4_HrNormal);
        contentValues.put("D5_HrNormal", student.D5_HrNormal);
        contentValues.put("D6_HrNormal", student.D6_HrNormal);
        contentValues.put("D7_HrNormal", student.D7_HrNormal);
        contentValues.put("D1_HrOt", student.D1_HrOt);
        contentValues.put("D2_HrOt", student.D2_HrOt);
        contentValues.put("D3_HrOt", student.D3_HrOt);
        contentValues.put("D4_HrOt", student.D4_HrOt);
        contentValues.put("D5_HrOt", student.D5_HrOt);
        contentValues.put("D6_HrOt", student.D6_HrOt);
        contentValues.put("D7_HrOt", student.D7_HrOt);
        // Week-level notes, read back individually by getWeeklyNotes.
        contentValues.put("notes", student.notes); // week notes
        contentValues.put("D1_Allowance", student.D1_Allowance);
        contentValues.put("D2_Allowance", student.D2_Allowance);
        contentValues.put("D3_Allowance", student.D3_Allowance);
        contentValues.put("D4_Allowance", student.D4_Allowance);
        contentValues.put("D5_Allowance", student.D5_Allowance);
        contentValues.put("D6_Allowance", student.D6_Allowance);
        contentValues.put("D7_Allowance", student.D7_Allowance);
        contentValues.put("D1_OTRate", student.D1_OTRate);
        contentValues.put("D2_OTRate", student.D2_OTRate);
        contentValues.put("D3_OTRate", student.D3_OTRate);
        contentValues.put("D4_OTRate", student.D4_OTRate);
        contentValues.put("D5_OTRate", student.D5_OTRate);
        contentValues.put("D6_OTRate", student.D6_OTRate);
        contentValues.put("D7_OTRate", student.D7_OTRate);
        contentValues.put("D1_WorkType", student.D1_WorkType);
        contentValues.put("D2_WorkType", student.D2_WorkType);
        contentValues.put("D3_WorkType", student.D3_WorkType);
        contentValues.put("D4_WorkType", student.D4_WorkType);
        contentValues.put("D5_WorkType", student.D5_WorkType);
        contentValues.put("D6_WorkType", student.D6_WorkType);
        contentValues.put("D7_WorkType", student.D7_WorkType);
        // WeeklyOTCalc and WeeklyOTHours are copied as given; the weekly overtime split itself is
        // computed by calculateWeeklyTotals from the weeklyothours preference, not from these
        // columns.
        contentValues.put("WeeklyOTCalc", student.WeeklyOTCalc);
        contentValues.put("WeeklyOTHours", student.WeeklyOTHours);
        // The column is lower-case overtimemethod while the field is OvertimeMethod;
        // getStudentById reads it back under the lower-case name.
        contentValues.put("overtimemethod", student.OvertimeMethod);

        contentValues.put("D1_HrLimit", student.D1_HrLimit);
        contentValues.put("D2_HrLimit", student.D2_HrLimit);
        contentValues.put("D3_HrLimit", student.D3_HrLimit);
        contentValues.put("D4_HrLimit", student.D4_HrLimit);
        contentValues.put("D5_HrLimit", student.D5_HrLimit);
        contentValues.put("D6_HrLimit", student.D6_HrLimit);
        contentValues.put("D7_HrLimit", student.D7_HrLimit);

        // PaidBreak and TOILTaken exist only after DataStructureCheck has added them on an older
        // schema; otherwise the insert fails and -1 is returned.
        contentValues.put("PaidBreak", student.PaidBreak);
        contentValues.put("TOILTaken", student.TOILTaken);


        // A null nullColumnHack is fine here because contentValues is never empty.
        long result = db.insert( "TimeEntry", null, contentValues);
        db.close(); // Closing database connection

        // Narrowing a long row id to int wraps once ids pass Integer.MAX_VALUE.
        return (int) result;
    }

    /**
     * Removes a timesheet and its dependent rows: expenses whose TimesheetID matches, and split
     * shifts whose IdxTimesheet matches. All three use the same id. The deletes are separate
     * statements without a transaction, so each commits on its own. An unknown id deletes nothing
     * and raises no error.
     */
    public void delete(int student_Id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("TimeEntry", "id= ?",new String[]{String.valueOf(student_Id)});
        // Expenses and split shifts are keyed by the TimeEntry id, so they must be cleared here or
        // they stay orphaned.
        db.delete("tblExpense", "TimesheetID=?",new String[]{String.valueOf(student_Id)});
        db.delete("tblSplitShift", "IdxTimesheet=?",new String[]{String.valueOf(student_Id)});
        db.close();
    }

    /**
     * Writes only Sent and Paid to the row whose id is student.student_ID, leaving every other
     * column as stored. The Student therefore needs only those three fields set.
     */
    public void update_sent_paid(Student student){

         SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("Sent", student.sent);
        contentValues1.put("Paid", student.paid);
        // An id that matches no row updates nothing and reports no error.
        db.update("TimeEntry", contentValues1, "id= ?",new String[]{String.valueOf(student.student_ID)});

        db.close();

    }

    /**
     * Overwrites only the three header hour totals (normal, overtime, total) on the row matching
     * student_ID. The per-day hour columns are left as stored.
     */
    public void migrate_ios_update_hours(Student student){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("HoursNormal", student.hoursNormal);
        contentValues1.put("HoursOt", student.hoursOt);
        contentValues1.put("HoursTotal", student.hoursTotal);

        db.update("TimeEntry", contentValues1, "id= ?",new String[]{String.valueOf(student.student_ID)});

        db.close();

    }

    /**
     * Overwrites only Distance on the row matching student_ID; travel pay in SelectDataForList is
     * this value times TravelRate.
     */
    public void update_distance(Student student){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("Distance", student.distance);
        db.update("TimeEntry", contentValues1, "id= ?",new String[]{String.valueOf(student.student_ID)});
        db.close();

    }

    /**
     * Copies client identity and rates onto an existing timesheet. All seven per-day OT rates are
     * reset to the header otRate, so a day with its own multiplier loses it. Example: D3_OTRate
     * 2.0 with otRate 1.5 becomes 1.5.
     */
    public void update_client(Student student){

         SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("idxClient", student.idxClient);
        contentValues1.put("ClientName", student.ClientName);
        contentValues1.put("Project", student.Project);
         contentValues1.put("TravelRate", student.travelRate);
        contentValues1.put("OTRate", student.otRate);
        contentValues1.put("HourlyRate", student.hourlyRate);

           // Because daily OT rates drive the overtime pay in SelectDataForList for every method
           // except 2, changing the client changes those totals too.
           contentValues1.put("D1_OTRate", student.otRate);
            contentValues1.put("D2_OTRate", student.otRate);
            contentValues1.put("D3_OTRate", student.otRate);
            contentValues1.put("D4_OTRate", student.otRate);
            contentValues1.put("D5_OTRate", student.otRate);
            contentValues1.put("D6_OTRate", student.otRate);
            contentValues1.put("D7_OTRate", student.otRate);

        db.update("TimeEntry", contentValues1, "id= ?",new String[]{String.valueOf(student.student_ID)});
        db.close();

    }

    /**
     * Writes the seven daily comments and Distance in a single statement; no other column changes.
     */
    public void update_comments(Student student){

         SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("D1_Comm", student.D1_Comm);
        contentValues1.put("D2_Comm", student.D2_Comm);
        contentValues1.put("D3_Comm", student.D3_Comm);
        contentValues1.put("D4_Comm", student.D4_Comm);
        contentValues1.put("D5_Comm", student.D5_Comm);
        contentValues1.put("D6_Comm", student.D6_Comm);
        contentValues1.put("D7_Comm", student.D7_Comm);
        contentValues1.put("Distance", student.distance);
        db.update("TimeEntry", contentValues1, "id= ?",new String[]{String.valueOf(student.student_ID)});
          db.close();

    }

    /**
     * Saves an edited timesheet identified by student_ID. Header fields (client, rates, totals,
     * notes, overtime settings) are always written. A day group of twelve columns is written for
     * every day when day is 0, or only for the matching day when day is 1 to 7. Any other value,
     * such as 8, updates the header alone. Sent, Paid and weekstarting are never written here.
     */
    public void update(Student student, int day){
        // day: 0 = full week, 1-7 = only that day of the week
        String email = "Project : " +student.student_ID;

         SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("idxClient", student.idxClient);
        contentValues.put("age", student.age); // approval code
        contentValues.put("email", email);

        contentValues.put("ClientName", student.ClientName);
        contentValues.put("Project", student.Project);
        contentValues.put("HoursNormal", student.hoursNormal);
        contentValues.put("HoursOt", student.hoursOt);
        contentValues.put("HoursTotal", student.hoursTotal);

        contentValues.put("Distance", student.distance);
        contentValues.put("TravelRate", student.travelRate);
        contentValues.put("HourlyRate", student.hourlyRate);
        contentValues.put("OTRate", student.otRate);

        // A skipped day group keeps its stored values, so a single-day save cannot overwrite the
        // other six days with whatever the Student currently holds for them.
        if (day == 0 || day == 1){
            contentValues.put("D1_St", student.D1_St);
            contentValues.put("D1_Br", student.D1_Br);
            contentValues.put("D1_En", student.D1_En);
            contentValues.put("D1_Ot", student.D1_Ot);
            contentValues.put("D1_Comm", student.D1_Comm);
            contentValues.put("D1_Hr", student.D1_Hr);
            contentValues.put("D1_HrNormal", student.D1_HrNormal);
            contentValues.put("D1_HrOt", student.D1_HrOt);
            contentValues.put("D1_Allowance", student.D1_Allowance);
            contentValues.put("D1_OTRate", student.D1_OTRate);
            contentValues.put("D1_WorkType", student.D1_WorkType);
            contentValues.put("D1_HrLimit", student.D1_HrLimit);
        }
        if (day == 0 || day == 2){
            contentValues.put("D2_St", student.D2_St);
            contentValues.put("D2_Br", student.D2_Br);
            contentValues.put("D2_En", student.D2_En);
            contentValues.put("D2_Ot", student.D2_Ot);
            contentValues.put("D2_Comm", student.D2_Comm);
            contentValues.put("D2_Hr", student.D2_Hr);
            contentValues.put("D2_HrNormal", student.D2_HrNormal);
            contentValues.put("D2_HrOt", student.D2_HrOt);
            contentValues.put("D2_Allowance", student.D2_Allowance);
            contentValues.put("D2_OTRate", student.D2_OTRate);
            contentValues.put("D2_WorkType", student.D2_WorkType);
            contentValues.put("D2_HrLimit", student.D2_HrLimit);

        }
        if (day == 0 || day == 3){
            contentValues.put("D3_St", student.D3_St);
            contentValues.put("D3_Br", student.D3_Br);
            contentValues.put("D3_En", student.D3_En);
            contentValues.put("D3_Ot", student.D3_Ot);
            contentValues.put("D3_Comm", student.D3_Comm);
            contentValues.put("D3_Hr", student.D3_Hr);
            contentValues.put("D3_HrNormal", student.D3_HrNormal);
            contentValues.put("D3_HrOt", student.D3_HrOt);
            contentValues.put("D3_Allowance", student.D3_Allowance);
            contentValues.put("D3_OTRate", student.D3_OTRate);
            contentValues.put("D3_WorkType", student.D3_WorkType);
            contentValues.put("D3_HrLimit", student.D3_HrLimit);
        }
        if (day == 0 || day == 4){
            contentValues.put("D4_St", student.D4_St);
            contentValues.put("D4_Br", student.D4_Br);
            contentValues.put("D4_En", student.D4_En);
            contentValues.put("D4_Ot", student.D4_Ot);
            contentValues.put("D4_Comm", student.D4_Comm);
            contentValues.put("D4_Hr", student.D4_Hr);
            contentValues.put("D4_HrNormal", student.D4_HrNormal);
            contentValues.put("D4_HrOt", student.D4_HrOt);
            contentValues.put("D4_Allowance", student.D4_Allowance);
            contentValues.put("D4_OTRate", student.D4_OTRate);
            contentValues.put("D4_WorkType", student.D4_WorkType);
            contentValues.put("D4_HrLimit", student.D4_HrLimit);
        }
        if (day == 0 || day == 5) {
            contentValues.put("D5_St", student.D5_St);
            contentValues.put("D5_Br", student.D5_Br);
            contentValues.put("D5_En", student.D5_En);
            contentValues.put("D5_Ot", student.D5_Ot);
            contentValues.put("D5_Comm", student.D5_Comm);
            contentValues.put("D5_Hr", student.D5_Hr);
            contentValues.put("D5_HrNormal", student.D5_HrNormal);
            contentValues.put("D5_HrOt", student.D5_HrOt);
            contentValues.put("D5_Allowance", student.D5_Allowance);
            contentValues.put("D5_OTRate", student.D5_OTRate);
            contentValues.put("D5_WorkType", student.D5_WorkType);
            contentValues.put("D5_HrLimit", student.D5_HrLimit);
        }
        if (day == 0 || day == 6) {
            contentValues.put("D6_St", student.D6_St);
            contentValues.put("D6_Br", student.D6_Br);
            contentValues.put("D6_En", student.D6_En);
            contentValues.put("D6_Ot", student.D6_Ot);
            contentValues.put("D6_Comm", student.D6_Comm);
            contentValues.put("D6_Hr", student.D6_Hr);
            contentValues.put("D6_HrNormal", student.D6_HrNormal);
            contentValues.put("D6_HrOt", student.D6_HrOt);
            contentValues.put("D6_Allowance", student.D6_Allowance);
            contentValues.put("D6_OTRate", student.D6_OTRate);
            contentValues.put("D6_WorkType", student.D6_WorkType);
            contentValues.put("D6_HrLimit", student.D6_HrLimit);
        }
        if (day == 0 || day == 7) {
            contentValues.put("D7_St", student.D7_St);
            contentValues.put("D7_Br", student.D7_Br);
            contentValues.put("D7_En", student.D7_En);
            contentValues.put("D7_Ot", student.D7_Ot);
            contentValues.put("D7_Comm", student.D7_Comm);
            contentValues.put("D7_Hr", student.D7_Hr);
            contentValues.put("D7_HrNormal", student.D7_HrNormal);
            contentValues.put("D7_HrOt", student.D7_HrOt);
            contentValues.put("D7_Allowance", student.D7_Allowance);
            contentValues.put("D7_OTRate", student.D7_OTRate);
            contentValues.put("D7_WorkType", student.D7_WorkType);
            contentValues.put("D7_HrLimit", student.D7_HrLimit);
        }
        // notes and the overtime settings are outside the day checks, so they are written on every
        // call whatever day is.
        contentValues.put("notes", student.notes);
        contentValues.put("WeeklyOTCalc", student.WeeklyOTCalc);
        contentValues.put("WeeklyOTHours", student.WeeklyOTHours);

        contentValues.put("overtimemethod", student.OvertimeMethod);
        contentValues.put("PaidBreak", student.PaidBreak);
        contentValues.put("TOILTaken", student.TOILTaken);

        // Updating row
          db.update("TimeEntry", contentValues, "id= ?",new String[]{String.valueOf(student.student_ID)});
          // The update result is not returned, so callers cannot tell whether a row was matched.
          db.close();

    }

    /**
     * Returns an open Cursor and leaves the database open; the caller owns the cursor and has to
     * close it.
     */
    public Cursor get(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "SELECT * FROM Student ORDER BY Id ASC";
        return db.rawQuery(query, null);
    }

    /**
     * Builds one string map per TimeEntry row for list display, newest week first by weekstarting
     * text. Values come back as strings whatever the column type, and a NULL column becomes a null
     * value. Several keys differ from their column names (sent, paid, travelrate, paidbreak,
     * toiltaken), so readers must use these keys. Daily comments are selected but not copied into
     * the map.
     */
    public ArrayList<HashMap<String, String>> getStudentList() {
        //Open connection to read only
       SQLiteDatabase db = dbHelper.getReadableDatabase();
       ArrayList<HashMap<String, String>> studentList = new ArrayList<HashMap<String, String>>();
       String query = "SELECT  id,idxClient,ClientName,Project,email,weekstarting,Sent,Paid,HoursNormal,HoursOt,HoursTotal" +
       ",TravelRate" +
       ",Distance" +
       ",OTRate" +
       ",HourlyRate" +
       ",D1_St,D1_Br,D1_En,D1_Ot,D1_Comm,D1_Hr" +
       ",D2_St,D2_Br,D2_En,D2_Ot,D2_Comm,D2_Hr" +
       ",D3_St,D3_Br,D3_En,D3_Ot,D3_Comm,D3_Hr"+
       ",D4_St,D4_Br,D4_En,D4_Ot,D4_Comm,D4_Hr"+
       ",D5_St,D5_Br,D5_En,D5_Ot,D5_Comm,D5_Hr"+
       ",D6_St,D6_Br,D6_En,D6_Ot,D6_Comm,D6_Hr"+
       ",D7_St,D7_Br,D7_En,D7_Ot,D7_Comm,D7_Hr"+
       ",D1_HrNormal,D2_HrNormal,D3_HrNormal,D4_HrNormal,D5_HrNormal,D6_HrNormal,D7_HrNormal"+
       ",D1_HrOt,D2_HrOt,D3_HrOt,D4_HrOt,D5_HrOt,D6_HrOt,D7_HrOt"+
       ",notes" +
       ",D1_Allowance,D2_Allowance,D3_Allowance,D4_Allowance,D5_Allowance,D6_Allowance,D7_Allowance" +
       ",RefNo"+
       ",WeeklyOTCalc,WeeklyOTHours,PaidBreak,TOILTaken,age" +
                " FROM TimeEntry " +
        " ORDER BY weekstarting DESC ";

        // getColumnIndexOrThrow below throws IllegalArgumentException for any name missing from
        // this SELECT list, so adding a key means adding the column to the query too.
        Cursor c = db.rawQuery(query, null);

        // An empty table leaves moveToFirst false and returns an empty list, never null.
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> student = new HashMap<String, String>();
                student.put("id", c.getString(c.getColumnIndexOrThrow("id")));
                student.put("idxClient", c.getString(c.getColumnIndexOrThrow("idxClient")));
                student.put("ClientName", c.getString(c.getColumnIndexOrThrow("ClientName")));
                student.put("Project", c.getString(c.getColumnIndexOrThrow("Project")));
                student.put("age", c.getString(c.getColumnIndexOrThrow("age"))); // approval code
             student.put("email", c.getString(c.getColumnIndexOrThrow("email")));
               student.put("weekstarting", c.getString(c.getColumnIndexOrThrow("weekstarting")));
               // Key is lower-case "sent" although the column is Sent; "paid" below follows the
               // same pattern.
               student.put("sent", c.getString(c.getColumnIndexOrThrow("Sent")));
                student.put("paid", c.getString(c.getColumnIndexOrThrow("Paid")));
                student.put("hoursNormal", c.getString(c.getColumnIndexOrThrow("HoursNormal")));
                student.put("hoursOt", c.getString(c.getColumnIndexOrThrow("HoursOt")));
                student.put("hoursTotal", c.getString(c.getColumnIndexOrThrow("HoursTotal")));
                student.put("distance", c.getString(c.getColumnIndexOrThrow("Distance")));
                // The key is all lower-case "travelrate", unlike the camel-case hourlyRate and
                // otRate keys beside it.
                student.put("travelrate", c.getString(c.getColumnIndexOrThrow("TravelRate")));
                student.put("hourlyRate", c.getString(c.getColumnIndexOrThrow("HourlyRate")));
                student.put("otRate", c.getString(c.getColumnIndexOrThrow("OTRate")));
                student.put("D1_St", c.getString(c.getColumnIndexOrThrow("D1_St")));
                student.put("D1_Br", c.getString(c.getColumnIndexOrThrow("D1_Br")));
                student.put("D1_En", c.getString(c.getColumnIndexOrThrow("D1_En")));
                student.put("D1_Ot", c.getString(c.getColumnIndexOrThrow("D1_Ot")));
                student.put("D1_Hr", c.getString(c.getColumnIndexOrThrow("D1_Hr")));
                student.put("D2_St", c.getString(c.getColumnIndexOrThrow("D2_St")));
                student.put("D2_Br", c.getString(c.getColumnIndexOrThrow("D2_Br")));
                student.put("D2_En", c.getString(c.getColumnIndexOrThrow("D2_En")));
                student.put("D2_Ot", c.getString(c.getColumnIndexOrThrow("D2_Ot")));
                student.put("D2_Hr", c.getString(c.getColumnIndexOrThrow("D2_Hr")));
                student.put("D3_St", c.getString(c.getColumnIndexOrThrow("D3_St")));
                student.put("D3_Br", c.getString(c.getColumnIndexOrThrow("D3_Br")));
                student.put("D3_En", c.getString(c.getColumnIndexOrThrow("D3_En")));
                student.put("D3_Ot", c.getString(c.getColumnIndexOrThrow("D3_Ot")));
                student.put("D3_Hr", c.getString(c.getColumnIndexOrThrow("D3_Hr")));
                student.put("D4_St", c.getString(c.getColumnIndexOrThrow("D4_St")));
                student.put("D4_Br", c.getString(c.getColumnIndexOrThrow("D4_Br")));
                student.put("D4_En", c.getString(c.getColumnIndexOrThrow("D4_En")));
                student.put("D4_Ot", c.getString(c.getColumnIndexOrThrow("D4_Ot")));
                student.put("D4_Hr", c.getString(c.getColumnIndexOrThrow("D4_Hr")));
                student.put("D5_St", c.getString(c.getColumnIndexOrThrow("D5_St")));
                student.put("D5_Br", c.getString(c.getColumnIndexOrThrow("D5_Br")));
                student.put("D5_En", c.getString(c.getColumnIndexOrThrow("D5_En")));
                student.put("D5_Ot", c.getString(c.getColumnIndexOrThrow("D5_Ot")));
                student.put("D5_Hr", c.getString(c.getColumnIndexOrThrow("D5_Hr")));
                student.put("D6_St", c.getString(c.getColumnIndexOrThrow("D6_St")));
                student.put("D6_Br", c.getString(c.getColumnIndexOrThrow("D6_Br")));
                student.put("D6_En", c.getString(c.getColumnIndexOrThrow("D6_En")));
                student.put("D6_Ot", c.getString(c.getColumnIndexOrThrow("D6_Ot")));
                student.put("D6_Hr", c.getString(c.getColumnIndexOrThrow("D6_Hr")));
                student.put("D7_St", c.getString(c.getColumnIndexOrThrow("D7_St")));
                student.put("D7_Br", c.getString(c.getColumnIndexOrThrow("D7_Br")));
                student.put("D7_En", c.getString(c.getColumnIndexOrThrow("D7_En")));
                student.put("D7_Ot", c.getString(c.getColumnIndexOrThrow("D7_Ot")));
                student.put("D7_Hr", c.getString(c.getColumnIndexOrThrow("D7_Hr")));

                student.put("D1_HrOt", c.getString(c.getColumnIndexOrThrow("D1_HrOt")));
                student.put("D2_HrOt", c.getString(c.getColumnIndexOrThrow("D2_HrOt")));
                student.put("D3_HrOt", c.getString(c.getColumnIndexOrThrow("D3_HrOt")));
                student.put("D4_HrOt", c.getString(c.getColumnIndexOrThrow("D4_HrOt")));
                student.put("D5_HrOt", c.getString(c.getColumnIndexOrThrow("D5_HrOt")));
                student.put("D6_HrOt", c.getString(c.getColumnIndexOrThrow("D6_HrOt")));
                student.put("D7_HrOt", c.getString(c.getColumnIndexOrThrow("D7_HrOt")));

                student.put("D1_HrNormal", c.getString(c.getColumnIndexOrThrow("D1_HrNormal")));
                student.put("D2_HrNormal", c.getString(c.getColumnIndexOrThrow("D2_HrNormal")));
                student.put("D3_HrNormal", c.getString(c.getColumnIndexOrThrow("D3_HrNormal")));
                student.put("D4_HrNormal", c.getString(c.getColumnIndexOrThrow("D4_HrNormal")));
                student.put("D5_HrNormal", c.getString(c.getColumnIndexOrThrow("D5_HrNormal")));
                student.put("D6_HrNormal", c.getString(c.getColumnIndexOrThrow("D6_HrNormal")));
                student.put("D7_HrNormal", c.getString(c.getColumnIndexOrThrow("D7_HrNormal")));

                student.put("notes", c.getString(c.getColumnIndexOrThrow("notes")));

                student.put("D1_Allowance", c.getString(c.getColumnIndexOrThrow("D1_Allowance")));
                student.put("D2_Allowance", c.getString(c.getColumnIndexOrThrow("D2_Allowance")));
                student.put("D3_Allowance", c.getString(c.getColumnIndexOrThrow("D3_Allowance")));
                student.put("D4_Allowance", c.getString(c.getColumnIndexOrThrow("D4_Allowance")));
                student.put("D5_Allowance", c.getString(c.getColumnIndexOrThrow("D5_Allowance")));
                student.put("D6_Allowance", c.getString(c.getColumnIndexOrThrow("D6_Allowance")));
                student.put("D7_Allowance", c.getString(c.getColumnIndexOrThrow("D7_Allowance")));
                // RefNo is read for display but never written by insert or update in this class.
                student.put("RefNo", c.getString(c.getColumnIndexOrThrow("RefNo")));

                student.put("WeeklyOTCalc", c.getString(c.getColumnIndexOrThrow("WeeklyOTCalc")));
                student.put("WeeklyOTHours", c.getString(c.getColumnIndexOrThrow("WeeklyOTHours")));
                // PaidBreak and TOILTaken are stored under lower-case keys "paidbreak" and
                // "toiltaken".
                student.put("paidbreak", c.getString(c.getColumnIndexOrThrow("PaidBreak")));
                student.put("toiltaken", c.getString(c.getColumnIndexOrThrow("TOILTaken")));


                studentList.add(student);
            } while (c.moveToNext());
        }
        // The cursor is closed before its database.
        c.close();
        db.close();

        return studentList;

    }

    /**
     * Loads one TimeEntry row into a fresh Student. If no row has that id, the Student keeps its
     * constructor defaults, so callers cannot tell a missing row from a blank one. Hours, rates,
     * allowances and limits are read with getDouble; flags, codes and ids with getInt.
     */
    public Student getStudentById(int Id){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Student student = new Student();

        Cursor c = db.rawQuery(
        "SELECT " +
        " id" +
        ",idxClient" +
        ",ClientName" +
        ",Project" +
        ",email" +
        ",weekstarting" +
        ",Sent" +
        ",Paid" +
        ",HoursNormal" +
        ",HoursOt" +
        ",HoursTotal" +
        ",Distance" +
        ",TravelRate" +
        ",OTRate" +
        ",HourlyRate" +
        ",D1_St,D1_Br,D1_En,D1_Ot,D1_Comm,D1_Hr" +
        ",D2_St,D2_Br,D2_En,D2_Ot,D2_Comm,D2_Hr" +
        ",D3_St,D3_Br,D3_En,D3_Ot,D3_Comm,D3_Hr" +
        ",D4_St,D4_Br,D4_En,D4_Ot,D4_Comm,D4_Hr" +
        ",D5_St,D5_Br,D5_En,D5_Ot,D5_Comm,D5_Hr" +
        ",D6_St,D6_Br,D6_En,D6_Ot,D6_Comm,D6_Hr" +
        ",D7_St,D7_Br,D7_En,D7_Ot,D7_Comm,D7_Hr" +
        ",D1_HrNormal,D2_HrNormal,D3_HrNormal,D4_HrNormal,D5_HrNormal,D6_HrNormal,D7_HrNormal" +
        ",D1_HrOt,D2_HrOt,D3_HrOt,D4_HrOt,D5_HrOt,D6_HrOt,D7_HrOt" +
        ",notes" +
        ",D1_Allowance,D2_Allowance,D3_Allowance,D4_Allowance,D5_Allowance,D6_Allowance,D7_Allowance" +
        ",D1_OTRate,D2_OTRate,D3_OTRate,D4_OTRate,D5_OTRate,D6_OTRate,D7_OTRate" +
        ",D1_WorkType,D2_WorkType,D3_WorkType,D4_WorkType,D5_WorkType,D6_WorkType,D7_WorkType" +
        ",RefNo" +
        ",WeeklyOTCalc,WeeklyOTHours,overtimemethod" +
        ",D1_HrLimit,D2_HrLimit,D3_HrLimit,D4_HrLimit,D5_HrLimit,D6_HrLimit,D7_HrLimit" +
        ",PaidBreak,TOILTaken,age" +
                " FROM TimeEntry WHERE id=?",
                new String[]{String.valueOf(Id)});

        if (c.moveToFirst()) {
            // Matching on id normally yields one row; if several matched, the last row's values
            // would be the ones returned.
            do {
                student.student_ID = c.getInt(c.getColumnIndexOrThrow("id"));
                student.idxClient = c.getInt(c.getColumnIndexOrThrow("idxClient"));
                student.ClientName = c.getString(c.getColumnIndexOrThrow("ClientName"));
                student.Project = c.getString(c.getColumnIndexOrThrow("Project"));
                // email is read back, so a row last saved by update carries "Project : <id>" here.
                student.email = c.getString(c.getColumnIndexOrThrow("email"));
                student.weekstarting = c.getString(c.getColumnIndexOrThrow("weekstarting"));
                // Sent and Paid come back as ints; SelectDataForList compares them with exact 0
                // and 1.
                student.sent = c.getInt(c.getColumnIndexOrThrow("Sent"));
                student.paid = c.getInt(c.getColumnIndexOrThrow("Paid"));
                student.hoursNormal = c.getDouble(c.getColumnIndexOrThrow("HoursNormal"));
             student.hoursOt = c.getDouble(c.getColumnIndexOrThrow("HoursOt"));
             student.hoursTotal = c.getDouble(c.getColumnIndexOrThrow("HoursTotal"));
             student.travelRate = c.getDouble(c.getColumnIndexOrThrow("TravelRate"));
             student.distance  = c.getDouble(c.getColumnIndexOrThrow("Distance"));
             student.otRate = c.getDouble(c.getColumnIndexOrThrow("OTRate"));
             student.hourlyRate = c.getDouble(c.getColumnIndexOrThrow("HourlyRate"));
             student.D1_St = c.getString(c.getColumnIndexOrThrow("D1_St"));
             student.D1_Br = c.getString(c.getColumnIndexOrThrow("D1_Br"));
             student.D1_En = c.getString(c.getColumnIndexOrThrow("D1_En"));
             student.D1_Ot = c.getString(c.getColumnIndexOrThrow("D1_Ot"));
             student.D1_Comm = c.getString(c.getColumnIndexOrThrow("D1_Comm"));
             student.D1_Hr = c.getDouble(c.getColumnIndexOrThrow("D1_Hr"));
             student.D2_St = c.getString(c.getColumnIndexOrThrow("D2_St"));
             student.D2_Br = c.getString(c.getColumnIndexOrThrow("D2_Br"));
             student.D2_En = c.getString(c.getColumnIndexOrThrow("D2_En"));
             student.D2_Ot = c.getString(c.getColumnIndexOrThrow("D2_Ot"));
             student.D2_Comm = c.getString(c.getColumnIndexOrThrow("D2_Comm"));
             student.D2_Hr = c.getDouble(c.getColumnIndexOrThrow("D2_Hr"));
             student.D3_St = c.getString(c.getColumnIndexOrThrow("D3_St"));
             student.D3_Br = c.getString(c.getColumnIndexOrThrow("D3_Br"));
             student.D3_En = c.getString(c.getColumnIndexOrThrow("D3_En"));
             student.D3_Ot = c.getString(c.getColumnIndexOrThrow("D3_Ot"));
             student.D3_Comm = c.getString(c.getColumnIndexOrThrow("D3_Comm"));
             student.D3_Hr = c.getDouble(c.getColumnIndexOrThrow("D3_Hr"));
             student.D4_St = c.getString(c.getColumnIndexOrThrow("D4_St"));
             student.D4_Br = c.getString(c.getColumnIndexOrThrow("D4_Br"));
             student.D4_En = c.getString(c.getColumnIndexOrThrow("D4_En"));
             student.D4_Ot = c.getString(c.getColumnIndexOrThrow("D4_Ot"));
             student.D4_Comm = c.getString(c.getColumnIndexOrThrow("D4_Comm"));
             student.D4_Hr = c.getDouble(c.getColumnIndexOrThrow("D4_Hr"));
             student.D5_St = c.getString(c.getColumnIndexOrThrow("D5_St"));
             student.D5_Br = c.getString(c.getColumnIndexOrThrow("D5_Br"));
             student.D5_En = c.getString(c.getColumnIndexOrThrow("D5_En"));
             student.D5_Ot = c.getString(c.getColumnIndexOrThrow("D5_Ot"));
             student.D5_Comm = c.getString(c.getColumnIndexOrThrow("D5_Comm"));
             student.D5_Hr = c.getDouble(c.getColumnIndexOrThrow("D5_Hr"));
             student.D6_St = c.getString(c.getColumnIndexOrThrow("D6_St"));
             student.D6_Br = c.getString(c.getColumnIndexOrThrow("D6_Br"));
             student.D6_En = c.getString(c.getColumnIndexOrThrow("D6_En"));
             student.D6_Ot = c.getString(c.getColumnIndexOrThrow("D6_Ot"));
             student.D6_Comm = c.getString(c.getColumnIndexOrThrow("D6_Comm"));
             student.D6_Hr = c.getDouble(c.getColumnIndexOrThrow("D6_Hr"));
             student.D7_St = c.getString(c.getColumnIndexOrThrow("D7_St"));
             student.D7_Br = c.getString(c.getColumnIndexOrThrow("D7_Br"));
             student.D7_En = c.getString(c.getColumnIndexOrThrow("D7_En"));
             student.D7_Ot = c.getString(c.getColumnIndexOrThrow("D7_Ot"));
             student.D7_Comm = c.getString(c.getColumnIndexOrThrow("D7_Comm"));
             student.D7_Hr = c.getDouble(c.getColumnIndexOrThrow("D7_Hr"));

                student.D1_HrNormal = c.getDouble(c.getColumnIndexOrThrow("D1_HrNormal"));
                student.D2_HrNormal = c.getDouble(c.getColumnIndexOrThrow("D2_HrNormal"));
                student.D3_HrNormal = c.getDouble(c.getColumnIndexOrThrow("D3_HrNormal"));
                student.D4_HrNormal = c.getDouble(c.getColumnIndexOrThrow("D4_HrNormal"));
                student.D5_HrNormal = c.getDouble(c.getColumnIndexOrThrow("D5_HrNormal"));
                student.D6_HrNormal = c.getDouble(c.getColumnIndexOrThrow("D6_HrNormal"));
                student.D7_HrNormal = c.getDouble(c.getColumnIndexOrThrow("D7_HrNormal"));

                student.D1_HrOt = c.getDouble(c.getColumnIndexOrThrow("D1_HrOt"));
                student.D2_HrOt = c.getDouble(c.getColumnIndexOrThrow("D2_HrOt"));
                student.D3_HrOt = c.getDouble(c.getColumnIndexOrThrow("D3_HrOt"));
                student.D4_HrOt = c.getDouble(c.getColumnIndexOrThrow("D4_HrOt"));
                student.D5_HrOt = c.getDouble(c.getColumnIndexOrThrow("D5_HrOt"));
                student.D6_HrOt = c.getDouble(c.getColumnIndexOrThrow("D6_HrOt"));
                student.D7_HrOt = c.getDouble(c.getColumnIndexOrThrow("D7_HrOt"));

                // notes comes back as stored text and may be null for a NULL column.
                student.notes = c.getString(c.getColumnIndexOrThrow("notes"));

                student.D1_Allowance = c.getDouble(c.getColumnIndexOrThrow("D1_Allowance"));
                student.D2_Allowance = c.getDouble(c.getColumnIndexOrThrow("D2_Allowance"));
                student.D3_Allowance = c.getDouble(c.getColumnIndexOrThrow("D3_Allowance"));
                student.D4_Allowance = c.getDouble(c.getColumnIndexOrThrow("D4_Allowance"));
                student.D5_Allowance = c.getDouble(c.getColumnIndexOrThrow("D5_Allowance"));
                student.D6_Allowance = c.getDouble(c.getColumnIndexOrThrow("D6_Allowance"));
                student.D7_Allowance = c.getDouble(c.getColumnIndexOrThrow("D7_Allowance"));

                student.D1_OTRate = c.getDouble(c.getColumnIndexOrThrow("D1_OTRate"));
                student.D2_OTRate = c.getDouble(c.getColumnIndexOrThrow("D2_OTRate"));
                student.D3_OTRate = c.getDouble(c.getColumnIndexOrThrow("D3_OTRate"));
                student.D4_OTRate = c.getDouble(c.getColumnIndexOrThrow("D4_OTRate"));
                student.D5_OTRate = c.getDouble(c.getColumnIndexOrThrow("D5_OTRate"));
                student.D6_OTRate = c.getDouble(c.getColumnIndexOrThrow("D6_OTRate"));
                student.D7_OTRate = c.getDouble(c.getColumnIndexOrThrow("D7_OTRate"));

                student.D1_WorkType = c.getInt(c.getColumnIndexOrThrow("D1_WorkType"));
                student.D2_WorkType = c.getInt(c.getColumnIndexOrThrow("D2_WorkType"));
                student.D3_WorkType = c.getInt(c.getColumnIndexOrThrow("D3_WorkType"));
                student.D4_WorkType = c.getInt(c.getColumnIndexOrThrow("D4_WorkType"));
                student.D5_WorkType = c.getInt(c.getColumnIndexOrThrow("D5_WorkType"));
                student.D6_WorkType = c.getInt(c.getColumnIndexOrThrow("D6_WorkType"));
                student.D7_WorkType = c.getInt(c.getColumnIndexOrThrow("D7_WorkType"));
                student.RefNo = c.getInt(c.getColumnIndexOrThrow("RefNo"));
                student.WeeklyOTHours = c.getDouble(c.getColumnIndexOrThrow("WeeklyOTHours"));
                student.WeeklyOTCalc  = c.getInt(c.getColumnIndexOrThrow("WeeklyOTCalc"));
                // The lower-case overtimemethod column fills OvertimeMethod, whose values match
                // the kManualOT to kTimeInLieuOT codes above.
                student.OvertimeMethod  = c.getInt(c.getColumnIndexOrThrow("overtimemethod"));

                // DataStructureCheck creates these limits as INTEGER columns with defaults 8 or 0,
                // but they are read as double.
                student.D1_HrLimit = c.getDouble(c.getColumnIndexOrThrow("D1_HrLimit"));
                student.D2_HrLimit = c.getDouble(c.getColumnIndexOrThrow("D2_HrLimit"));
                student.D3_HrLimit = c.getDouble(c.getColumnIndexOrThrow("D3_HrLimit"));
                student.D4_HrLimit = c.getDouble(c.getColumnIndexOrThrow("D4_HrLimit"));
                student.D5_HrLimit = c.getDouble(c.getColumnIndexOrThrow("D5_HrLimit"));
                student.D6_HrLimit = c.getDouble(c.getColumnIndexOrThrow("D6_HrLimit"));
                student.D7_HrLimit = c.getDouble(c.getColumnIndexOrThrow("D7_HrLimit"));

                // PaidBreak is an int flag; on upgraded databases it was backfilled from the
                // ignorebreaktime preference.
                student.PaidBreak = c.getInt(c.getColumnIndexOrThrow("PaidBreak"));
                student.TOILTaken = c.getDouble(c.getColumnIndexOrThrow("TOILTaken"));
                student.age = c.getInt(c.getColumnIndexOrThrow("age"));

                // Debug output only; it has no effect on the returned Student.
                Log.d("LOAD","SREPO GET WeeklyOTCalc    = " + student.WeeklyOTCalc);
                Log.d("LOAD","SREPO GET OvertimeMethod  = " + student.OvertimeMethod);
                Log.d("LOAD","-------");
                Log.d("LOAD","SREPO GET WeeklyOTHours   = " + student.WeeklyOTHours + " (WEEK HOURS LIMIT FOR OT)");
                Log.d("LOAD","SREPO GET hourlyrate      = " + student.hourlyRate);
                Log.d("LOAD","SREPO GET Paid Break      = " + student.PaidBreak);
                Log.d("LOAD","SREPO GET Travel rate     = " + student.travelRate);


            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return student;
    }


    /**
     * Returns (idxClient, ClientName) pairs for a spinner. The DefaultClient row comes first, then
     * the rest by name. Columns are read by position, so the SELECT must keep idxClient before
     * ClientName.
     */
    public List<SpinnerObject> getClientLabels(){
        SpinnerObject classT;
        List<SpinnerObject> labels = new ArrayList<SpinnerObject>();
        String selectQuery = "SELECT idxClient,ClientName FROM tblClient ORDER BY DefaultClient DESC, ClientName ASC;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            do{
                // A NULL ClientName gives a null label.
                String Cname = cursor.getString(1);
                classT = new SpinnerObject(cursor.getInt(0), Cname );
                labels.add(classT);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return labels;
    }
    /**
     * Labels take the form "ClientName~Project" and sort default first, then active before
     * inactive, then by name. activeonly 1 keeps only Active = 1 rows; any other value returns all
     * clients. Example: client "Client A" with project "Site 1" gives "Client A~Site 1".
     */
    public List<SpinnerObject> getClientProjectLabels(int activeonly){
        SpinnerObject classT;
        List<SpinnerObject> labels = new ArrayList<SpinnerObject>();
        String selectQuery = " SELECT idxClient, ClientName, Project  FROM tblClient" + (activeonly == 1 ?  " WHERE Active = 1 " : "") + " ORDER BY DefaultClient DESC, Active DESC,ClientName ASC;";


        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            do{
                // Java string concatenation turns a NULL project into the text "null" after the
                // tilde.
                String Cname = cursor.getString(1) + "~" + cursor.getString(2);
                classT = new SpinnerObject(cursor.getInt(0), Cname );
                labels.add(classT);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return labels;
    }




    /**
     * Inserts one fixed sample week with primary key 1. If id 1 already exists, insert returns -1,
     * the result is ignored and the existing row stays unchanged. Values are given as strings and
     * stored according to each column's affinity.
     */
    void studenttestdata(){

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", "1"); // PK
        contentValues.put("idxClient", "1");
        contentValues.put("weekstarting", "2000-01-01");
        contentValues.put("ClientName", "My Client");
        contentValues.put("Project", "My Project");
        contentValues.put("D1_Hr", "8.0");
        contentValues.put("D1_St", "08:00");
        contentValues.put("D1_En", "16:00");
        contentValues.put("Sent", "0");
        contentValues.put("Paid", "0");
        contentValues.put("HourlyRate", "10");
        contentValues.put("OTRate", "1.5");
        contentValues.put("D1_HrNormal", "8.0");
        contentValues.put("D1_HrOt", "0");
        contentValues.put("HoursNormal", "8");
        contentValues.put("HoursTotal", "8");
        db.insert( "TimeEntry", null, contentValues);

        db.close(); // Closing database connection

    }

    ////// UTIL FUNCS   CLIENTS TABLE

    public int getClientId(String clientName){
        // Returns the idxClient of the first client whose name matches exactly, or 0 when none
        // does. With duplicate names, LIMIT 1 returns whichever matching row SQLite yields first.
        int retval = 0;
        String query = "SELECT idxClient FROM tblClient WHERE (ClientName=?) LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(clientName)});
        if(cursor.moveToFirst()){
            retval = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return retval;
    }

    /**
     * Like getClientId but matches name and project together, which separates several projects
     * under one client name; 0 when nothing matches.
     */
    public int getClientId2(String clientName, String projectName){
        int retval = 0;
        String query = "SELECT idxClient FROM tblClient WHERE (ClientName=?) AND (Project=?) LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(clientName), String.valueOf(projectName)});
        if(cursor.moveToFirst()){
            retval = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return retval;
    }

    /**
     * Returns the client's travel rate, or 0 for an unknown id. The int id is concatenated into
     * the SQL as digits. The lookups that follow share this shape and fall back to 0 or "" when no
     * row matches.
     */
    public double getClientTravelRate(int idxClient) {
        double retRate = 0;
        String query = "SELECT TravelRate FROM tblClient WHERE (idxClient=" + idxClient + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retRate = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        return retRate;
    }

    /**
     * Hourly rate for a client; 0 when the id is unknown, which SelectDataForList would treat as
     * zero pay per hour.
     */
    public double getClientHourlyRate(int idxClient){
        double retRate = 0;
        String query = "SELECT HourlyRate FROM tblClient WHERE (idxClient=" + idxClient + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retRate = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        return retRate;
    }

    /**
     * On databases upgraded by DataStructureCheck, clients created before the column existed read
     * the default 1.5 rather than 0.
     */
    public double getClientOTRate(int idxClient){
        double retRate = 0;
        String query = "SELECT OTRate FROM tblClient WHERE (idxClient=" + idxClient + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retRate = cursor.getDouble(0);
        }
        cursor.close();
        db.close();
        return retRate;
    }

    /**
     * Returns "" for an unknown id but null when the row exists and Project is NULL, since
     * getString returns null for NULL.
     */
    public String getClientProject(int idxClient){
        String retval = "";
        String query = "SELECT Project FROM tblClient WHERE (idxClient=" + idxClient + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return retval;
    }

    /**
     * Phone lookup with the same "" default for a missing client.
     */
    public String getClientPhone(int idxClient){
        String retval = "";
        String query = "SELECT ClientPhone FROM tblClient WHERE (idxClient=" + idxClient + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return retval;
    }

    /**
     * Manager name lookup with the same "" default for a missing client.
     */
    public String getClientManager(int idxClient){
        String retval = "";
        String query = "SELECT ManagerName FROM tblClient WHERE (idxClient=" + idxClient + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return retval;
    }

    /**
     * Reads the client stored on a timesheet, not from tblClient; 0 when the timesheet id is
     * unknown.
     */
    public int getClientIDFromTimeEntry(int timesheetID){
        int retval = 0;
        String query = "SELECT idxClient FROM TimeEntry WHERE (id=" + timesheetID + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return retval;
    }
    /**
     * Returns weekstarting as stored text, or "" for an unknown id.
     */
    public String getWeekStartingFromTimeEntry(int timesheetID){
        String retval = "";
        String query = "SELECT weekstarting FROM TimeEntry WHERE (id=" + timesheetID + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return retval;
    }







    /**
     * Logs the id before the lookup and the found address after it; "" when the client is not
     * found.
     */
    public String getClientEmail(int idxClient){
        String retval = "";
        Log.d("DATA", "get email for cid:" + idxClient);
        String query = "SELECT EmailAddress FROM tblClient WHERE (idxClient=" + idxClient + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getString(0);
            Log.d("DATA", "get email=" + retval + " for cid:" + idxClient);
        }
        cursor.close();
        db.close();
        return retval;
    }
    /**
     * Client name lookup; "" when the id is unknown, null when the stored name is NULL.
     */
    public String getClientName(int idxClient){
        String retval = "";
        String query = "SELECT ClientName FROM tblClient WHERE (idxClient=" + idxClient + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return retval;
    }
    /**
     * Returns the default client's id. If no client is flagged, it first marks the client with the
     * highest idxClient as default and active, then reads that back, so this read-looking call can
     * write to tblClient. With an empty table the UPDATE matches nothing and 0 is returned.
     */
    public int getDefaultClientID(){
        int retval = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT idxClient FROM tblClient WHERE defaultclient=1 LIMIT 1", null);
        // The count of flagged rows decides between reading the flag and assigning one.
        int count = cursor.getCount();

        if (count > 0){
            if(cursor.moveToFirst()){
                retval = cursor.getInt(0);
            }
        }
        else {
            // no default found so get the latest client in list for default
            String query = "UPDATE tblClient SET DefaultClient = 1, Active = 1 " +
                    "  WHERE idxClient = (SELECT idxClient FROM tblClient ORDER BY idxClient DESC LIMIT 1) ";
            // Example: ids 3, 7 and 9 with none flagged makes 9 the default and sets it active.
            db.execSQL(query);
            Cursor cursor2 = db.rawQuery("SELECT idxClient FROM tblClient WHERE defaultclient=1 LIMIT 1", null);
            if(cursor2.moveToFirst()){
                retval = cursor2.getInt(0);
            }
            cursor2.close();
            Log.d("CLIENT", "SET DEFAULT=" + retval);
        }
        cursor.close();
        db.close();
        return retval;
    }



    /**
     * Returns the default client's name, or "Name~Project" when showProject is true; "" when no
     * client is flagged. Unlike getDefaultClientID, it never assigns a default.
     */
    public String getDefaultClientName(boolean showProject){
        String retval = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ClientName, Project FROM tblClient WHERE defaultclient=1 LIMIT 1", null);

        if(cursor.moveToFirst()){
            if (showProject){
                retval = cursor.getString(0) + "~" + cursor.getString(1);
            }else {
                retval = cursor.getString(0);
            }
        }
            cursor.close();
        db.close();
        return retval;
    }



    /////


    public ArrayList<HashMap<String, String>> getAllStudents() {
         // Returns small maps for every TimeEntry row, highest id first. The "name" key holds the
         // weekstarting text, not a client name.
         SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<HashMap<String, String>> studentList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  * FROM TimeEntry ORDER BY id DESC";


        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> student = new HashMap<String, String>();
                student.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
                student.put("name", cursor.getString(cursor.getColumnIndexOrThrow("weekstarting")));
                student.put("paid", cursor.getString(cursor.getColumnIndexOrThrow("Paid")));

                studentList.add(student);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return studentList;
    }

    /**
     * Builds the timesheet list rows: one String array per TimeEntry with formatted hours, money
     * totals, status codes and display text. filter selects unpaid (0), paid (1) or all (2).
     * exppaidonly 1 drops the expense join. showtax 1 shows totals with tax added. sort chooses
     * the ORDER BY. Returns null both when no row matches and when any exception occurs.
     */
    public String[][] SelectDataForList(int filter, int exppaidonly, int showtax, String currency, String startday, String endday, String sort){

        // Filter:
        // 0=Unpaid only
        // 1=Paid only
        // 2=All
        // Expenses:
        // 0=Include
        // 1=Exclude

        try {
        // Preference values are text; Double.valueOf below throws on a non-numeric percentage, and
        // the outer catch then returns null.
        String timeTotalFormat = Prefs.Read(context, "timetotalformat");
        String taxlabel1 = Prefs.Read(context, "taxlabel1");
        String taxlabel2 = Prefs.Read(context, "taxlabel2");
        String taxpct1 = Prefs.Read(context, "taxpct1");
        String taxpct2 = Prefs.Read(context, "taxpct2");
        double dbltaxpct = 0;

        // A rate counts only when both its label and percentage are non-empty. Example: taxpct1 10
        // and taxpct2 5, both labelled, sum to 15, which becomes 0.15 after the division below.
        if (taxlabel1.length() > 0 && taxpct1.length() > 0   ){
            dbltaxpct = dbltaxpct + Double.valueOf(taxpct1);
        }
        if (taxlabel2.length() > 0 && taxpct2.length() > 0  ){
            dbltaxpct = dbltaxpct + Double.valueOf(taxpct2);
        }
        if(dbltaxpct != 0) {
            dbltaxpct = dbltaxpct / 100;
        }

        // Any stored value other than "0", including an empty one, selects format 1 for
        // GetReadableTime.
        int hoursformat = 1;
        if (timeTotalFormat.equals("0")){
            hoursformat = 0;
        }

        UtilityFunctions util = new UtilityFunctions(context);
        // Paid and not-paid display strings are fetched once and reused for every row.
        String strPaid = util.getPaidString(context);
        String strNotPaid = util.getNotPaidString(context);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Stays null unless at least one row comes back, which is what callers get for an empty
        // result.
        String[][] javaData = null;

        // The loop reads columns by position: 0-12 header fields, 13 week number, 14 expense sum,
        // 15 overtimemethod, 16-22 daily OT rates, 23-29 daily OT hours, 30 total allowance, 31
        // shift OT amount, 32 shift hours, 33 "MM YYYY", 34 TOILTaken. Both query variants must
        // keep this order. weekno adds one minus the %W week of the fourth of January, so that
        // week counts as 1.
        String selectQuery =
                    "SELECT t.id,t.weekstarting,t.ClientName,t.Project,t.HoursTotal," +
                            "t.HoursNormal,t.HoursOt," +
                            "t.HourlyRate,t.OTRate,t.Distance,t.TravelRate,t.Sent,t.Paid, " +
                            "strftime('%W', t.weekstarting) + (1 - strftime('%W', strftime('%Y', t.weekstarting) || '-01-04')) weekno " +
                            ", sum(e.Amount) " +
                            ", t.overtimemethod" +
                            ", t.D1_OTRate,t.D2_OTRate,t.D3_OTRate,t.D4_OTRate,t.D5_OTRate,t.D6_OTRate,t.D7_OTRate" +
                            ", t.D1_HrOt, t.D2_HrOt, t.D3_HrOt, t.D4_HrOt, t.D5_HrOt, t.D6_HrOt, t.D7_HrOt" +
                            ",IFNULL(shift.Shift_Allowance,0) + t.D1_Allowance+t.D2_Allowance+t.D3_Allowance+t.D4_Allowance+t.D5_Allowance+t.D6_Allowance+t.D7_Allowance as Total_Allowance " +  // daily allowance
                            ", CASE WHEN t.overtimemethod<>2 THEN " +
                            "  shift.Shift_Overtime * t.HourlyRate " +     // shift ot
                            " ELSE  " +
                            "  0    " +  // not counted for weekly ot calculation
                            "    END as ShiftOT" +
                            ", shift.Shift_Hours as ShiftHours" +         // shift hours
                            ", strftime('%m %Y', t.weekstarting) " +     // month and year
                            ", t.TOILTaken" +
                            " FROM TimeEntry t " +
                            " LEFT JOIN tblExpense e ON t.id = e.timesheetID " +
                            " LEFT JOIN (" +
                            "  SELECT IdxTimesheet, SUM(Allowance) as Shift_Allowance," +
                            "  SUM(Multiplier * HoursOvertime) as Shift_Overtime" +
                            "  ,SUM(HoursTotal) as Shift_Hours " +
                            "  FROM tblSplitShift " +
                            "  GROUP BY IdxTimesheet" +
                            ") as shift on  t.id = shift.idxTimesheet " + " " +

                            ((filter == 0) ? " WHERE t.Paid=0 " : "")
                            + ((filter == 1) ? " WHERE t.Paid=1 " : "")
                            + ((filter == 2) ? " " : "") +
                            " GROUP BY t.id,t.weekstarting,t.ClientName,t.Project,t.HoursTotal," +
                            "t.HoursNormal,t.HoursOt," +
                            "t.HourlyRate,t.OTRate,t.Distance,t.TravelRate,t.Sent,t.Paid, " +
                            "strftime('%W', t.weekstarting) + (1 - strftime('%W', strftime('%Y', t.weekstarting) || '-01-04')) ";

        // The split-shift subquery is grouped per timesheet before joining, so each timesheet
        // meets at most one shift row, and the outer GROUP BY folds expense rows into
        // sum(e.Amount). This variant, chosen when exppaidonly is 1, drops the expense join and
        // puts a literal 0 in column 14, keeping every other position.
        if (exppaidonly == 1) { // 1 = Exclude expenses
            selectQuery = " SELECT t.id,t.weekstarting,t.ClientName,t.Project,t.HoursTotal," +
                    "t.HoursNormal,t.HoursOt," +
                    "t.HourlyRate,t.OTRate,t.Distance,t.TravelRate,t.Sent,t.Paid, " +
                    "strftime('%W', t.weekstarting) + (1 - strftime('%W', strftime('%Y', t.weekstarting) || '-01-04')) weekno" +
                    ", 0" +
                    ", t.overtimemethod" +
                    ", t.D1_OTRate,t.D2_OTRate,t.D3_OTRate,t.D4_OTRate,t.D5_OTRate,t.D6_OTRate,t.D7_OTRate" +
                    ", t.D1_HrOt, t.D2_HrOt, t.D3_HrOt, t.D4_HrOt, t.D5_HrOt, t.D6_HrOt, t.D7_HrOt" +
                    ",IFNULL(shift.Shift_Allowance,0) + t.D1_Allowance+t.D2_Allowance+t.D3_Allowance+t.D4_Allowance+t.D5_Allowance+t.D6_Allowance+t.D7_Allowance as Total_Allowance " +  // daily allowance
                    ", CASE WHEN t.overtimemethod<>2 THEN " +
                    "  shift.Shift_Overtime * t.HourlyRate " +    // shift ot
                    " ELSE  " +
                    "  0    " +  // not counted for weekly ot calculation
                    "    END as ShiftOT" +
                    ", shift.Shift_Hours as ShiftHours" +         // shift hours
                    ", strftime('%m %Y', t.weekstarting) " +     // month and year
                    ", t.TOILTaken" +
                    " FROM TimeEntry t " +
                    " LEFT JOIN (" +
                    "  SELECT IdxTimesheet, SUM(Allowance) as Shift_Allowance," +
                    "  SUM(Multiplier * HoursOvertime) as Shift_Overtime" +
                    "  ,SUM(HoursTotal) as Shift_Hours " +
                    "  FROM tblSplitShift " +
                    "  GROUP BY IdxTimesheet" +
                    ") as shift on  t.id = shift.idxTimesheet " + " " +
                    ((filter == 0) ? " WHERE t.Paid=0 " : "")
                            + ((filter == 1) ? " WHERE t.Paid=1 " : "")
                            + ((filter == 2) ? " " : "") +
                            " GROUP BY t.id,t.weekstarting,t.ClientName,t.Project,t.HoursTotal," +
                            "t.HoursNormal,t.HoursOt," +
                            "t.HourlyRate,t.OTRate,t.Distance,t.TravelRate,t.Sent,t.Paid, " +
                            "strftime('%W', t.weekstarting) + (1 - strftime('%W', strftime('%Y', t.weekstarting) || '-01-04')) ";
        }

        // An unknown sort value keeps this default. "month" and "week" both order newest week
        // first with client name as tie-breaker. "client" orders names descending and then oldest
        // week first. "paid" and "sent" put 0 values first.
        String filterorder = " ORDER BY t.weekstarting DESC "; // default
        if (sort.equals("nogrouping")) {
            filterorder = " ORDER BY t.weekstarting DESC ";
        }

        else if (sort.equals("month")){
            filterorder = " ORDER BY t.weekstarting DESC,  t.ClientName ASC ";
        }
        else if  (sort.equals("week")){
            filterorder = " ORDER BY t.weekstarting DESC,  t.ClientName ASC ";
        }
        else if (sort.equals("client")){
            filterorder = " ORDER BY t.ClientName DESC,  t.weekstarting ASC ";

        }else if  (sort.equals("paid")){
            filterorder = " ORDER BY t.Paid ASC,  t.weekstarting ASC ";

        }else if (sort.equals("sent")){
            filterorder = " ORDER BY t.Sent ASC,  t.weekstarting ASC ";
        }

        // The ORDER BY goes after GROUP BY, which is where both query strings end.
        selectQuery = selectQuery +  filterorder;
        Log.d("LIST", selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, null);
        // Zero rows only logs here; javaData then stays null.
        int wrows = cursor.getCount();
        if (wrows == 0) {
            Log.d("FILT", "count is 0");
        }

        double dblNormal = 0;
        double dblNormalAmount = 0;
        double dblLabour = 0;
        double dblOT = 0; // overtime total
        double dblExpenses = 0;
        double dblOTAmount = 0; // overtime pay total
        double dblAllowance = 0;

        if (cursor != null) { // if returned weeks
            if (cursor.moveToFirst()) { // if 1 or more hits found
                // The width is the query's column count, 35, though only indices 0 to 17 are
                // filled and the rest stay null.
                javaData = new String[cursor.getCount()][cursor.getColumnCount()]; // weeks, columns
                int i = 0;
                do {  // start loop of records

                    int id = cursor.getInt(0);
                    String weekStarting = cursor.getString(1);

                    double dblHoursTotal = cursor.getDouble(4);
                    double dblTotal = 0;
                    String hoursTotal = "0";
                    // Total hours become display text in the chosen format before any money is
                    // computed.
                    hoursTotal = UtilityFunctions.GetReadableTime(dblHoursTotal, false, hoursformat, context);

                    double dblRate = cursor.getDouble(7);
                    double dblOTRate = cursor.getDouble(8);
                    dblNormal = cursor.getDouble(5);
                    dblOT = cursor.getDouble(6);

                    // Normal pay is HoursNormal × HourlyRate, e.g. 38 × 20 = 760.
                    dblNormalAmount = ((dblNormal ) * dblRate);

                    double dblDistance = cursor.getDouble(9);
                    double dblTravelRate = cursor.getDouble(10);
                    // Travel pay is distance × rate, e.g. 100 × 0.5 = 50.
                    double dblTravelAmount = (dblDistance * dblTravelRate);

                    // Column 14 is the summed expense amounts, or the literal 0 when expenses are
                    // excluded.
                    dblExpenses = cursor.getDouble(14);
                    // Column 31 holds split-shift overtime already weighted by each shift's
                    // multiplier and the hourly rate in SQL, and set to 0 when the method is 2.
                    int overtimemethod = cursor.getInt(15);
                    // shift overtime amount
                        double dblShiftOT = cursor.getDouble(31);
                    // ot rates
                    double dblD1OTRate = cursor.getDouble(16);
                    double dblD2OTRate = cursor.getDouble(17);
                    double dblD3OTRate = cursor.getDouble(18);
                    double dblD4OTRate = cursor.getDouble(19);
                    double dblD5OTRate = cursor.getDouble(20);
                    double dblD6OTRate = cursor.getDouble(21);
                    double dblD7OTRate = cursor.getDouble(22);
                    // ot hours
                    double dblD1HrOT = cursor.getDouble(23);
                    double dblD2HrOT = cursor.getDouble(24);
                    double dblD3HrOT = cursor.getDouble(25);
                    double dblD4HrOT = cursor.getDouble(26);
                    double dblD5HrOT = cursor.getDouble(27);
                    double dblD6HrOT = cursor.getDouble(28);
                    double dblD7HrOT = cursor.getDouble(29);
                    // Method 2 prices the week's HoursOt at the header multiplier: 3 h × 1.5 × 20
                    // = 90. Other methods price each day's OT hours at that day's multiplier, then
                    // add the shift amount. Example: D1 2 h × 1.5 × 20 = 60, plus 40 of shift
                    // overtime, gives 100.
                    if (overtimemethod == 2){
                        dblOTAmount = ((dblOTRate  * dblRate  ) * dblOT);
                    } else {
                        dblOTAmount = (dblD1HrOT * dblD1OTRate * dblRate)+
                                      (dblD2HrOT * dblD2OTRate * dblRate)+
                                      (dblD3HrOT * dblD3OTRate * dblRate)+
                                      (dblD4HrOT * dblD4OTRate * dblRate)+
                                      (dblD5HrOT * dblD5OTRate * dblRate)+
                                      (dblD6HrOT * dblD6OTRate * dblRate)+
                                      (dblD7HrOT * dblD7OTRate * dblRate);
                        dblOTAmount = dblOTAmount + dblShiftOT;
                    }

                    // Column 30 adds the seven daily allowances to the summed split-shift
                    // allowances; IFNULL turns a timesheet with no shifts into 0.
                    dblAllowance = cursor.getDouble(30);
                    String datemmyyyy = cursor.getString(33);
                    double tilUsed = cursor.getDouble(34);
                    // falls back to the raw "MM yyyy" value when it cannot be parsed
                    String strPeriod = datemmyyyy;
                    // Both formatters use the default locale. A parse failure is printed and the
                    // raw "MM yyyy" text kept as the period.
                    SimpleDateFormat inputdf = new SimpleDateFormat("MM yyyy");
                    SimpleDateFormat outputdf = new SimpleDateFormat("MMMM yyyy");
                    try {
                        strPeriod = outputdf.format(inputdf.parse(datemmyyyy));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Total is normal + overtime + travel + expenses + allowance. With the
                    // examples above: 760 + 90 + 50 + 30 + 20 = 950.
                    dblLabour = (dblNormalAmount + dblOTAmount);
                    dblTotal = (dblLabour  + dblTravelAmount + dblExpenses + dblAllowance);
                    int sent = cursor.getInt(11);
                    // Any sent value other than 0 shows the sent text with an envelope symbol.
                    String sentstr =  "\u2709 " +  context.getResources().getString(R.string.sent);
                    if (sent == 0){
                        sentstr =  "Not " +  context.getResources().getString(R.string.sent);
                    }
                    String paidstr =  strNotPaid;
                    int paid = cursor.getInt(12);
                    if (paid != 0){
                        paidstr =  strPaid;
                    }
                    // Codes: 0 neither sent nor paid, 1 sent only, 2 paid only, 3 both. They come
                    // only from exact 0 and 1 pairs, so other values leave 0, while paidstr above
                    // treats any non-zero paid as paid.
                    int listitemstatus = 0;
                    if (sent == 0 && paid == 0){
                        listitemstatus = 0; // 0=default
                    }
                    if (sent == 1 && paid == 0){
                        listitemstatus = 1; // 1=sent not paid
                    }
                    if (sent == 1 && paid == 1){
                        listitemstatus = 3; // 3=paid
                    }
                    if (sent == 0 && paid == 1){
                        listitemstatus = 2; // 2=not sent but paid
                    }

                    String pdfenddate = "";
                    // The start date is formatted for display, while the end date below is the raw
                    // week start advanced by seven through addDate without that formatting.
                    String pdfstartdate = UtilityFunctions.formatDateForPDF(weekStarting, "dd MMM yyyy", context);
                    String v = weekStarting;
                    v = util.addDate(v, 7);
                    pdfenddate = v;

                    if (weekStarting.equals("2022-06-13")){
                        Log.d("SREPO", "week   ="  + weekStarting );
                        Log.d("SREPO", "enddate="  + pdfenddate );
                         UtilityFunctions.formatDateForPDF(v, "dd MMM yyyy", context);
                        Log.d("SREPO", " dblLabour     ="  + dblLabour);
                        Log.d("SREPO", " dblNormal     ="  + dblNormalAmount );
                        Log.d("SREPO", " dblOT         ="  + dblOTAmount );
                        Log.d("SREPO", " dblExpenses   ="  + dblExpenses );
                        Log.d("SREPO", " dblAllowance  ="  + dblAllowance );
                        Log.d("SREPO", " dblTravelAmou ="  + dblTravelAmount );
                        Log.d("SREPO", " dblTotalAmount="  + dblTotal );
                        Log.d("SREPO", " NormalHrs......"  + dblNormal );
                        Log.d("SREPO", " overtimeHrs...."  + dblOT );
                        Log.d("SREPO", " totalHrs......."  + dblHoursTotal );
                        Log.d("SREPO", "----------");
                    }
                    // Tax is applied to the whole total: 950 with 0.15 gives 1092.5, shown as
                    // 1092.50.
                    double dbltotax = dblTotal + (dblTotal * dbltaxpct);

                    String clientName = cursor.getString(2);
                    String project = cursor.getString(3);
                    // The week number comes from SQL as text and is stored unchanged.
                    String weekNo = cursor.getString(13);

                    // day total fields
                    //  1 = normal hours
                    //  2 = ot hours
                    //  3 = normal + ot hours
                    String field1 =  String.format("%.2f",dblNormal);
                    // String.format with %.2f follows the default locale for its decimal
                    // separator.
                    String field2 =  String.format("%.2f",dblOT);
                    String field3 =  String.format("%.2f",(dblNormal + dblOT)  );
                    // Packs travel rate and header OT multiplier into one string, split by ';'.
                    String field4 =  String.format("%.2f",dblTravelRate)
                            +";"+ String.format("%.2f",dblOTRate);
                    String field5 =  ""+   String.format("%d",paid); // paid status
                    // Packs hourly rate and distance, split by ';'.
                    String field7 =  String.format("%.2f",dblRate) + ";" + String.format("%.2f",dblDistance);
                    String field8 =  strPeriod;
                    String field9 =  " ";


                    // Columns 0 to 4 hold the id, raw week start, client and project passed
                    // through CheckString, and readable total hours.
                    javaData[i][0] = Integer.toString(id);
                    javaData[i][1] = weekStarting;
                    javaData[i][2] = UtilityFunctions.CheckString(clientName);
                    javaData[i][3] = UtilityFunctions.CheckString(project);
                    javaData[i][4] = hoursTotal;
                    // With tax the amount string starts with a space before the currency; without
                    // tax it does not.
                    if(showtax == 1) {
                        javaData[i][5] = " " + currency + String.format("%.2f", dbltotax);
                    } else {
                        javaData[i][5] = currency + String.format("%.2f", dblTotal);
                    }
                    // The status code 0 to 3 from above, as text.
                    javaData[i][6] = Integer.toString(listitemstatus);

                    javaData[i][7] = pdfstartdate; // date
                    javaData[i][8] = weekNo; // week number
                    // Example: 38 normal and 3 OT hours give "38.00;3.00;41.00"; the third value
                    // sums the stored normal and OT columns rather than reading HoursTotal.
                    javaData[i][9] = field1 + ";" + field2 + ";" + field3;  // field 1, field2, field3

                    javaData[i][10] = field4; // rates
                    javaData[i][11] = field5; // paid
                    javaData[i][12] = field7; // RATE + DISTANCE
                    javaData[i][13] = field8; // month
                    javaData[i][14] = paidstr; // text value for paid
                    javaData[i][15] = sentstr; // text value for sent
                    javaData[i][16] = field9;
                    // End date from addDate, paired with the formatted start date in column 7.
                    javaData[i][17] = pdfenddate;


                    i++;
                } while (cursor.moveToNext());

            }
        }
        cursor.close();
        db.close();
        return javaData;
        } catch (Exception e) {
            // Any exception, including a null preference or sort string, ends here and yields
            // null.
            Log.d("TEST", "ERROR is " + e.getMessage());
            return null;
        }
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst needs no check.
     */
    public int getStudentCount() {
         SQLiteDatabase db = dbHelper.getReadableDatabase();
        String countQuery = "SELECT count(*) FROM TimeEntry";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count= cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }



    /**
     * Counts day slots whose work type equals leavetype, across weeks starting on or after
     * startdate; each week adds 0 to 7. Example: one week matching on D1 and D2 and another on D5
     * gives 3. Any exception returns 0, the same as finding no leave.
     */
    public int countLeaveRecords(int leavetype, String startdate){

        // startdate format yyyy-mm-dd
        int leavetotal = 0;
        try {
            // Date() normalises both sides, so startdate must be in a form SQLite's date function
            // accepts; otherwise Date(?) is NULL and no week matches.
            String query = "SELECT t.D1_worktype, t.D2_worktype,t.D3_worktype,t.D4_worktype,t.D5_worktype,t.D6_worktype,t.D7_worktype,t.weekstarting from TimeEntry t " +
                    "WHERE ( Date(t.weekstarting)>= Date(?) )";
            Log.d("DATA", " COUNT LEAVE");
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(startdate)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int D1_WorkType = cursor.getInt(0);
                        int D2_WorkType = cursor.getInt(1);
                        int D3_WorkType = cursor.getInt(2);
                        int D4_WorkType = cursor.getInt(3);
                        int D5_WorkType = cursor.getInt(4);
                        int D6_WorkType = cursor.getInt(5);
                        int D7_WorkType = cursor.getInt(6);
                        String weekstarting = cursor.getString(7);
                        // Each of the seven checks is independent, so a week can add up to seven.
                        if (D1_WorkType == leavetype) {
                            leavetotal++;
                        }
                        if (D2_WorkType == leavetype) {
                            leavetotal++;
                        }
                        if (D3_WorkType == leavetype) {
                            leavetotal++;
                        }
                        if (D4_WorkType == leavetype) {
                            leavetotal++;
                        }
                        if (D5_WorkType == leavetype) {
                            leavetotal++;
                        }
                        if (D6_WorkType == leavetype) {
                            leavetotal++;
                        }
                        if (D7_WorkType == leavetype) {
                            leavetotal++;
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            db.close();
            Log.d("DATA", "cnt=" + leavetotal);

        }catch(Exception e) {
            return 0;
        }
        return leavetotal;
    }


    /**
     * Runs one caller-supplied statement with no bind arguments and no result; failures surface as
     * SQLException.
     */
    public void exec_sql(String query) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL(query);
        db.close();
    }

    /**
     * Upgrades an existing schema in place. It adds missing TimeEntry and tblClient columns with
     * defaults, and the tblTimeEntry table. Each step runs only when its column or table is
     * absent, so repeated calls change nothing. Column lists come from cursors opened before any
     * ALTER, so every check sees the schema as it was on entry.
     */
    public void DataStructureCheck(){

        Log.d("STRUCT","DataStructureCheck()");


        // CHECK FOR MISSING FIELDS

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // SELECT * exposes column names even for an empty table, and the names are all this cursor
        // is used for.
        Cursor cursor = db.rawQuery("SELECT * FROM " + "TimeEntry",null);

        int columnWeeklyOTCalc = cursor.getColumnIndex("WeeklyOTCalc");
        if(columnWeeklyOTCalc < 0) {
             // Existing rows take the DEFAULT 0, so earlier weeks read as not using the weekly OT
             // calculation.
             db.execSQL("ALTER TABLE TimeEntry ADD COLUMN WeeklyOTCalc INTEGER DEFAULT 0;");
            Log.d("STRUCT","ADD FIELD:WeeklyOTCalc");

        }
        int columnWeeklyOTHours = cursor.getColumnIndex("WeeklyOTHours");
        if(columnWeeklyOTHours < 0) {
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN WeeklyOTHours DOUBLE DEFAULT 0;");
            Log.d("STRUCT","ADD FIELD:WeeklyOTHours");

        }
        // TABLE COLUMNS FIX
        int columnD1_OTRate = cursor.getColumnIndex("D1_WorkType");
        // The presence of D1_WorkType gates this whole group. The seven daily OT rates (default
        // 1.5), seven work types (default 0) and RefNo are added together.
        if(columnD1_OTRate < 0) {
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D1_OTRate DOUBLE DEFAULT 1.5;");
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

            String test = "ALTER TABLE TimeEntry ADD COLUMN D1_OTRate DOUBLE DEFAULT 1.5;";
            Log.d("STRUCT","ADD FIELDS:" + test);
        }



        // TABLE COLUMNS FIX
        int columnDailyOverTimeMethod = cursor.getColumnIndex("overtimemethod");
        // overtimemethod gates the daily hour limits too: D1 to D5 default to 8 and D6 and D7 to
        // 0, and existing rows take these defaults.
        if(columnDailyOverTimeMethod < 0) {
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN overtimemethod INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D1_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D2_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D3_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D4_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D5_HrLimit INTEGER DEFAULT 8;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D6_HrLimit INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN D7_HrLimit INTEGER DEFAULT 0;");
            Log.d("STRUCT","B108 ADD FIELD:overtimemethod");

        }
        else {
            Log.d("STRUCT","B108 PRESENT:overtimemethod");
        }

        if(!isTableExists("tblTimeEntry")){
             Log.d("STRUCT","ADD TABLE:" + "tblTimeEntry");
            // createTimeEntryTable_TEMP closes the helper's shared database, so a fresh handle is
            // taken before the remaining statements.
            createTimeEntryTable_TEMP();
            db = dbHelper.getReadableDatabase();
        }

        int column_bugfix_2 = cursor.getColumnIndex("PaidBreak");
        if(column_bugfix_2 < 0) {
            // add the column
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN PaidBreak INTEGER DEFAULT 0;");
            // Existing rows get PaidBreak from the ignorebreaktime preference: 1 when it is true,
            // otherwise 0.
            String query = "UPDATE TimeEntry SET PaidBreak = " + (Prefs.ReadBoolean(context,"ignorebreaktime",false) == true ? 1 : 0);
            db.execSQL(query);
            Log.d("STRUCT","B207 ADD FIELD:PaidBreak");
            Log.d("STRUCT",query);
        }
        else {
            Log.d("STRUCT","B207 PRESENT FIELD:PaidBreak");
        }



        int column_bugfix_4 = cursor.getColumnIndex("TOILTaken");
        if(column_bugfix_4 < 0) {
            // TOILTaken starts at 0, so sumAccruedAndTakenHours sees no hours taken on upgraded
            // weeks.
            db.execSQL("ALTER TABLE TimeEntry ADD COLUMN TOILTaken DOUBLE DEFAULT 0;");
            Log.d("STRUCT","B295 ADD FIELD:TOILTaken");
        }
        else {
            Log.d("STRUCT","B295 PRESENT FIELD:TOILTaken");
        }
        cursor.close();
        SQLiteDatabase db2 = dbHelper.getReadableDatabase();
        // Opened only to read tblClient's column names; the ALTER and UPDATE statements below run
        // through db.
        Cursor cursor2 = db2.rawQuery("SELECT * FROM " + "tblClient",null);

        // check here for new client field
        int columnOTRate = cursor2.getColumnIndex("OTRate");
           if(columnOTRate < 0) {
             // add the column
            String query = "ALTER TABLE tblClient ADD COLUMN OTRate DOUBLE DEFAULT(1.5) ";
            // Clients created before this column read the 1.5 default afterwards.
            db.execSQL(query);

            Log.d("STRUCT","INCASE OF IOS RESTORE - B211 ADD FIELD CLIENT.OTRate");
           }


        else{
            Log.d("STRUCT","B211 PRESENT FIELD CLIENT.OTRate");
        }


        int columnActive = cursor2.getColumnIndex("Active");
        if(columnActive < 0) {
            // add the column
            try {
                String query = "ALTER TABLE tblClient ADD COLUMN Active INTEGER DEFAULT 1 ";
                // The ALTER is wrapped so a failure is only logged and the UPDATE below still
                // runs.
                db.execSQL(query);
            } catch (Exception e) {
                Log.d("STRUCT","columnActive: " + e.toString());
            }
            // Marks every client active, so getClientProjectLabels with activeonly 1 still lists
            // them all after the upgrade.
            String query = "UPDATE tblClient SET Active=1 ";
            db.execSQL(query);
            Log.d("STRUCT","B212 ADD FIELD CLIENT.Active");
        }
        else{
            Log.d("STRUCT","B212 PRESENT FIELD CLIENT.Active");
        }


        cursor2.close();

        db.close();
        db2.close();


    }




    /**
     * Looks the name up in sqlite_master. The database handle is left open, so DataStructureCheck
     * can keep using its own handle after this call.
     */
    public boolean isTableExists(String strTableName)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(strTableName)});
        if(cursor != null)
        {
            // More than zero rows means the table exists; the cursor is closed on both paths.
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }




    public void createTimeEntryTable_TEMP(){
        // IF NOT EXISTS makes repeated calls do nothing once the table is present.
        String query = "CREATE TABLE IF NOT EXISTS tblTimeEntry(AutoID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "TimeEntryID INT, RemoteTimeEntryID INT, UserID INT, CompanyID INT, ClientID INT, ProjectID INT, " +
                "Client TEXT, Project TET, " +
                "EntryDate TEXT, StartTime TEXT, BreakTime TEXT, OverTime TEXT, FinishTime TEXT, " +
                "HoursNormal DOUBLE DEFAULT(0), HoursOverTime DOUBLE DEFAULT(0), HoursTotal DOUBLE DEFAULT(0), " +
                "Comments TEXT, Task TEXT, Submitted INT DEFAULT(0), Approved INT DEFAULT(0), HoursTimeHalf DOUBLE DEFAULT(0), " +
                "HoursDoubleTime DOUBLE DEFAULT(0), HoursNormalString TEXT, hoursTimeHalfString TEXT, HoursDoubleTimeString TEXT, " +
                "Fullname TEXT, sickleave INT DEFAULT(0), Annualleave INT DEFAULT(0), otherleave INT DEFAULT(0), lafh INT DEFAULT(0), " +
                "CostApplied DOUBLE DEFAULT(0), ChargeOutApplied DOUBLE DEFAULT(0), LAFHApplied DOUBLE DEFAULT(0), isDeleted INT DEFAULT(0), Status INT DEFAULT(0), geolong DOUBLE DEFAULT(0), geolat DOUBLE DEFAULT(0), invoiceno INT, RemoteInvoiceID INT, " +
                "Measurement DOUBLE , clientApproved INT DEFAULT(0), clientApprovalCode TEXT, OTTier1Rate DOUBLE DEFAULT(1.5), OTTier2Rate DOUBLE DEFAULT(2), " +
                "Sent INT DEFAULT(0), Paid INT DEFAULT(0), location TEXT, Encrypted INT DEFAULT(0), TravelApplied DOUBLE DEFAULT(0), " +
                "ShiftNumber INT DEFAULT(0), WorkType INT DEFAULT(0), TravelRate DOUBLE DEFAULT(0), Day TEXT, " +
                "OvertimeMethod INT DEFAULT(0), PaidBreak INT DEFAULT(0), DailyOTLimit DOUBLE DEFAULT(0), " +
                "TOILApplied DOUBLE DEFAULT(0), TOILTaken DOUBLE DEFAULT(0), PubHol INT DEFAULT(0), entrymethod NUMERIC DEFAULT(0) " +
                ")";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(query);
        Log.d("FILE", "CREATE_TABLE:" + "tblTimeEntry");
        db.close();
    }







    /**
     * Project text stored on a timesheet; "" for an unknown id.
     */
    public String getProjectFromTimeEntry(int timesheetID){
        String retval = "";
        String query = "SELECT Project FROM TimeEntry WHERE (id=" + timesheetID + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return retval;
    }


    /**
     * Sums HoursTotal over every timesheet whose weekstarting text matches exactly, across all
     * clients. An aggregate returns one row, NULL when nothing matches, so the loop runs exactly
     * once.
     */
    public double sumHoursForWeek(String weekstarting){

        String query = "SELECT sum(HoursTotal) as tot from TimeEntry WHERE weekstarting=?";
        Log.d("SQL", query);


        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query,
                new String[]{String.valueOf(weekstarting)});
        double dblTotal = 0;

         if (cursor.moveToFirst()) {
            do {
                dblTotal = cursor.getDouble(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return dblTotal;

    }


    /**
     * Same labels and ordering as getClientProjectLabels without the active filter; each added
     * entry is also logged.
     */
    public List<SpinnerObject> getClientLabelsDetailedReport(){
        SpinnerObject classT;
        List<SpinnerObject> labels = new ArrayList<SpinnerObject>();
        String selectQuery = "SELECT IdxClient,ClientName,Project FROM tblClient ORDER BY DefaultClient DESC, ClientName ASC;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            do{
                String Cname = cursor.getString(1) + "~" + cursor.getString(2);
                classT = new SpinnerObject(cursor.getInt(0), Cname );


                labels.add(classT);
                Log.d("1PDF1","ADD:" + cursor.getInt(0) + " " + Cname);


            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return labels;
    }


    /**
     * Returns the idxClient whose name and project both match exactly, or 0. Both arguments must
     * be non-null, since length() is called on each.
     */
    public int getClientProject(String client, String project){
        SQLiteDatabase wdb = dbHelper.getReadableDatabase();
        int idxClient = 0;
        String testClient = client;
        String testProject = project;
        if (client.length() == 0){
            testClient = "";
        }
        if (project.length() == 0){
            testProject = "";
        }

        String query  = "SELECT idxClient FROM tblClient  WHERE (ClientName=?)    AND (Project=?) LIMIT 1;";
        Cursor cursor = wdb.rawQuery(query, new String[]{String.valueOf(testClient), String.valueOf(testProject)});
        if (cursor.moveToFirst()) {
            idxClient = cursor.getInt(0);
            Log.d("CLIENTTEST", "RETVAL = " + idxClient  );
        }
        cursor.close();
        wdb.close();
        return idxClient;
    }


    /**
     * Reads ClientID from tblTimeEntry, the table createTimeEntryTable_TEMP creates, matching
     * TimeEntryID against the given text; 0 when absent.
     */
    public int getClientIDFromTimesheet(String timesheetID){
        int retval = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query  = "SELECT ClientID FROM tblTimeEntry WHERE ( TimeEntryID=?) ";
        Cursor cursor = db.rawQuery(query, new String[]{timesheetID});
        if(cursor.moveToFirst()){
            retval = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return retval;
    }





    /**
     * Returns "ClientName~Project" for the id, in the same shape as the spinner labels, or "" when
     * the id is unknown.
     */
    public String getClientProjectName(int client_id){
        String retval = "";
        String query = "SELECT ClientName,Project FROM tblClient WHERE (idxClient=" + client_id + ") LIMIT 1;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            retval = cursor.getString(0)  + "~" + cursor.getString(1);
        }
        cursor.close();
        db.close();
        return retval;
    }





    /**
     * Opens the named database file with a separate SQLDatabaseHelper to see which layout it has.
     * A TimeEntry table without an id column, or a query that throws, leads to CreateTables,
     * checkIfBackupFromIOS and MigrateIOSData on that database. Those cases return "IOS RECORDS:"
     * plus the migrated count; otherwise the result is "ANDROID". A missing file returns "ERROR"
     * without opening anything.
     */
    public String detectAndroidOrIOS(String dbname){

        // only an existing database file is inspected
        File dbFile = context.getDatabasePath(dbname);
        Log.d("STRUCT", "File exists = " + dbFile.exists());
        // getDatabasePath only builds a path, so this check keeps the helper from being opened on
        // a file that is not there.
        if(dbFile.exists()) {
            SQLDatabaseHelper sqlHelper = new SQLDatabaseHelper(context, dbname);
            Log.d("STRUCT", "CHECKING DATABASE PLATFORM");
            SQLiteDatabase db2 = sqlHelper.getReadableDatabase();
            Cursor cursor2 = null;
            try {

                cursor2 = db2.rawQuery("SELECT * FROM " + "TimeEntry", null);

                // CHECK IF COLUMN IS PRESENT
                int columnID2 = cursor2.getColumnIndex("id");
                // A missing id column sends the database down the migration path.
                if (columnID2 < 0) {
                    Log.d("STRUCT", "DETECTED IOS VERSION");
                    dbHelper.CreateTables(db2);
                    dbHelper.checkIfBackupFromIOS(db2);

                    int rows = dbHelper.MigrateIOSData(db2);
                    return "IOS RECORDS:"+ rows;
                }
                Log.d("STRUCT", "DETECTED ANDROID VERSION");
                return "ANDROID";
            } catch(Exception e){
                Log.d("STRUCT", "DETECTED IOS VERSION ^ - THIS WILL DISPLAY AN EXCEPTION");
                // Same migration as the branch above; if it throws as well, that exception leaves
                // the method after finally has run.
                dbHelper.CreateTables(db2);
                dbHelper.checkIfBackupFromIOS(db2);

                int rows = dbHelper.MigrateIOSData(db2);
                return "IOS RECORDS:"+ rows;
            } finally {
                // finally runs after the return value is computed on every path, closing the
                // cursor, database and helper.
                if (cursor2 != null) {
                    cursor2.close();
                }
                db2.close();
                sqlHelper.close();
            }

        }

        return "ERROR";
    }



    /**
     * Returns [accrued, taken, accrued − taken] as strings. Accrued sums HoursOt and taken sums
     * TOILTaken, over weeks whose overtimemethod is 3 or 4. Example: 10 accrued and 4 taken give
     * "10.0", "4.0", "6.0".
     */
    public ArrayList<String> sumAccruedAndTakenHours() {
        String query;
        double TOILAccrued = 0;
        double TOILTaken = 0;
        
        query = "SELECT SUM(t.HoursOt) as Accrued, SUM(t.TOILTaken) as Taken FROM TimeEntry t where t.overtimemethod in (3,4);";
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // An aggregate query returns one row even with no matching weeks, so this branch always
        // runs and the cursor is closed.
        int wrows = cursor.getCount();
        if(wrows > 0) {
            if (cursor.moveToFirst()) {
                TOILAccrued = cursor.getDouble(0);
                TOILTaken = cursor.getDouble(1);
            }
            cursor.close();
        }
        db.close();

        ArrayList<String> results = new ArrayList<String>();
        results.add(String.valueOf(TOILAccrued));
        results.add(String.valueOf(TOILTaken));
        results.add(String.valueOf(TOILAccrued - TOILTaken));
        
        return results;
    }




    /**
     * Returns [normal, OT, total, allowance, shiftOT] as strings for one timesheet. When
     * OT_Calculator_Method equals kWeeklyOT, the stored normal/OT split is replaced: normal hours
     * are capped at the weeklyothours preference and the excess becomes OT. An unknown timesheet
     * leaves all five values at 0.
     */
    public ArrayList<String> calculateWeeklyTotals(int timesheetID, int OT_Calculator_Method) {

        String query;

        double dblNormal = 0;
        double dblOT = 0; // overtime total
        double dblHoursTotal = 0;
        double dblAllowance = 0;
        double dblShiftOT = 0;
        // Allowance and ShiftOT use the same expressions as SelectDataForList, so both places give
        // the same amounts for a timesheet.
        query = "SELECT t.HoursNormal,t.HoursOt, t.HoursTotal, IFNULL(shift.Shift_Allowance,0) + D1_Allowance + D2_Allowance + D3_Allowance + D4_Allowance + D5_Allowance +D6_Allowance + D7_Allowance as Allowance, " +
                " CASE WHEN t.overtimemethod<>2 THEN " +
                "  shift.Shift_Overtime * t.HourlyRate " +
                " ELSE  " +
                "  0    " +  // not counted for weekly ot calculation
                "    END as ShiftOT" +
                " FROM TimeEntry t " +
                " LEFT JOIN ("  +
                "    SELECT IdxTimesheet, SUM(Allowance) as Shift_Allowance," +
                " SUM(Multiplier * HoursOvertime) as Shift_Overtime " +
                "    FROM tblSplitShift " +
                "    GROUP BY IdxTimesheet" +
                ") as shift on  t.id = shift.idxTimesheet" +
                " WHERE t.id = " + timesheetID;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int wrows = cursor.getCount();

        if(wrows > 0) {
            if (cursor.moveToFirst()) {

                dblNormal = cursor.getDouble(0);
                dblOT = cursor.getDouble(1);
                dblHoursTotal = cursor.getDouble(2);
                dblAllowance = cursor.getDouble(3);
                dblShiftOT = cursor.getDouble(4);


            }
        }
        cursor.close();
        db.close();

        // Example: limit 38 and total 45 give normal 38 and OT 7; total 30 gives normal 30 and OT
        // 0. The preference must parse as a number, or Double.valueOf throws.
        if (OT_Calculator_Method == kWeeklyOT) {
             dblNormal = Double.valueOf(Prefs.Read(context,"weeklyothours"));
            if (dblHoursTotal > dblNormal){
                dblOT = dblHoursTotal - dblNormal;
            }
            else {
                dblNormal = dblHoursTotal;
                dblOT = 0;
            }
        }
        // The order of the five entries is fixed; callers read them by index.
        ArrayList<String> results = new ArrayList<String>();
        results.add(String.valueOf(dblNormal));
        results.add(String.valueOf(dblOT));
        results.add(String.valueOf(dblHoursTotal));
        results.add(String.valueOf(dblAllowance));
        results.add(String.valueOf(dblShiftOT));


        return results;
    }


    /**
     * Returns the week's notes, "" for an unknown id, or null when the stored notes are NULL.
     */
    public String getWeeklyNotes(int _id){

        String notes = "";
        String query = "SELECT notes FROM TimeEntry WHERE id = " + _id + " LIMIT 1";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()){
            notes = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return notes;
    }



    /**
     * Same "ClientName~Project" labels and order as getClientLabelsDetailedReport but as plain
     * strings without ids, so list position is the only link back to a client.
     */
    public List<String> getClientSpinnerItems(){
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT idxClient,ClientName,Project FROM tblClient ORDER BY DefaultClient DESC, ClientName ASC;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if(cursor.moveToFirst()){
            do{
                String Cname = cursor.getString(1) + "~" + cursor.getString(2);

                labels.add(new String(Cname));

            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return labels;
    }

}
