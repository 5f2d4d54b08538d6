/*
 * Reads and writes SplitShift rows in tblSplitShift through DBHelper. Each method except get()
 * opens its own database connection and closes it before returning; get() hands back an open
 * Cursor for the caller to close. Rows are addressed either by the autoincrement ShiftID or by a
 * timesheet id combined with EntryDate and ShiftNumber. CreateShiftTable has to run before the
 * other methods wherever the table may not exist yet, because they query it directly.
 */
package com.zallalio.tplus.Structs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallalio.tplus.DBHelper;

import java.util.ArrayList;

import static com.zallalio.tplus.Structs.SplitShift.*;

public class SplitShiftRepo {
    /**
     * Each method asks this helper for a fresh database and closes it afterwards, so no open
     * connection is kept between calls.
     */
    private DBHelper dbHelper;

    protected Context context;


    public SplitShiftRepo (Context context)    {
        dbHelper = new DBHelper(context);
        // Kept as the application context so the repository never holds an activity-scoped
        // context.
        this.context = context.getApplicationContext();

    }

    /**
     * Copies every SplitShift column except ShiftID, which SQLite generates, and returns the new
     * row id. SQLiteDatabase.insert reports a failed insert as -1, so a caller sees -1 in that
     * case.
     */
    public int insert(SplitShift shift)   {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();

        values.put(KEY_IDXWE, shift.IdxTimesheet);
        values.put(KEY_AutoID, shift.AutoID);
        values.put(KEY_ClientID, shift.IdxClient);
        values.put(KEY_EntryDate, shift.EntryDate);
        values.put(KEY_StartTime, shift.StartTime);
        values.put(KEY_FinishTime, shift.FinishTime);
        values.put(KEY_BreakTime, shift.BreakTime);
        values.put(KEY_OverTime, shift.OverTime);
        values.put(KEY_Comments, shift.Comments);
        values.put(KEY_HoursNormal, shift.HoursNormal);
        values.put(KEY_HoursOvertime, shift.HoursOvertime);
        values.put(KEY_HoursTotal, shift.HoursTotal);
        values.put(KEY_WorkType, shift.Worktype);
        values.put(KEY_Multiplier, shift.Multiplier);
        values.put(KEY_Allowance, shift.Allowance);
        values.put(KEY_DailyHourLimit, shift.DailyHourLimit);
        values.put(KEY_ShiftNumber, shift.ShiftNumber);
        values.put(KEY_OvertimeMethod, shift.OvertimeMethod);
        values.put(KEY_Day, shift.Day);

        // Inserting Row
        long entryID = db.insert(TABLE, null, values);
        db.close(); // Closing database connection
        // The long row id is narrowed to int, which is only exact while ids stay at or below
        // Integer.MAX_VALUE.
        return (int) entryID;
    }

    /**
     * A shiftID of 0 acts as "all": it clears the whole table. Any other value deletes only the
     * row with that ShiftID, so delete(12) removes just row 12. Autoincrement ids start at 1, so 0
     * cannot name a real row.
     */
    public void delete(int shiftID )  {
        Log.d("DELETE","DELETE from tblShift");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (shiftID==0){
            db.execSQL("delete from "+ TABLE);
        }else {
            db.delete(TABLE, KEY_SHIFTID + "= ?", new String[]{String.valueOf(shiftID)});

        }
        db.close();
    }

    /**
     * Removes every row for timesheet weID that has this shift number, across all entry dates. For
     * example, (7, 2) deletes shift 2 on every day of timesheet 7. Both ints are concatenated
     * directly into the SQL.
     */
    public void deleteShift(int weID, int shiftnumber)  {
        Log.d("DELETE","DELETE from tblShift");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from "+ TABLE + " WHERE "+ KEY_IDXWE + "=" + weID + " AND "+KEY_ShiftNumber + "=" + shiftnumber);
        db.close();
    }

    /**
     * Matches rows on IdxTimesheet, EntryDate and ShiftNumber rather than on ShiftID, and
     * overwrites every row that matches with all of this shift's columns. If nothing matches,
     * nothing is written; the method never falls back to an insert.
     */
    public void update(SplitShift shift) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(KEY_IDXWE, shift.IdxTimesheet);
        values.put(KEY_AutoID, shift.AutoID);
        values.put(KEY_ClientID, shift.IdxClient);
        values.put(KEY_EntryDate, shift.EntryDate);
        values.put(KEY_StartTime, shift.StartTime);
        values.put(KEY_FinishTime, shift.FinishTime);
        values.put(KEY_BreakTime, shift.BreakTime);
        values.put(KEY_OverTime, shift.OverTime);
        values.put(KEY_Comments, shift.Comments);
        values.put(KEY_HoursNormal, shift.HoursNormal);
        values.put(KEY_HoursOvertime, shift.HoursOvertime);
        values.put(KEY_HoursTotal, shift.HoursTotal);
        values.put(KEY_WorkType, shift.Worktype);
        values.put(KEY_Multiplier, shift.Multiplier);
        values.put(KEY_Allowance, shift.Allowance);
        values.put(KEY_DailyHourLimit, shift.DailyHourLimit);
        values.put(KEY_ShiftNumber, shift.ShiftNumber);
        values.put(KEY_OvertimeMethod, shift.OvertimeMethod);
        values.put(KEY_Day, shift.Day);

        db.update(TABLE, values, KEY_IDXWE + "=? and " + KEY_EntryDate + "=? and " + KEY_ShiftNumber + "=?", new String[]{String.valueOf(shift.IdxTimesheet), shift.EntryDate, String.valueOf(shift.ShiftNumber)});
        db.close();

    }

    /**
     * Returns all rows ordered by ShiftID, ascending. The database is left open because the Cursor
     * reads from it, so the caller must close the Cursor when done.
     */
    public Cursor get() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return  db.rawQuery("SELECT * FROM " + TABLE + " ORDER BY "+ KEY_SHIFTID + " ASC", null);

    }

    /**
     * Used as a schema probe. getColumnIndexOrThrow throws IllegalArgumentException when the
     * ShiftID column is absent, and the finally block still closes the cursor and database before
     * that exception reaches the caller. If the table itself is missing, rawQuery throws first.
     */
    public void DataStructureCheckTimeEntry() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c;
        c = db.rawQuery("SELECT * FROM "+ TABLE, null);
        try {
            // Throws if the ShiftID column is missing
            c.getColumnIndexOrThrow(KEY_SHIFTID);
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * A count(*) query always yields exactly one row, so moveToFirst succeeds even when nothing
     * matches. The result is true for a count of one or more. The timesheet id is concatenated
     * into the SQL, while the date is bound as a parameter.
     */
    public boolean checkRecordExists(int idxTS, String weday) {
        String sql = "SELECT count(*) FROM "+ TABLE +" WHERE "+KEY_IDXWE + " = " + idxTS + " AND "+KEY_EntryDate+" = ?";
        SQLiteDatabase writableDatabase=dbHelper.getReadableDatabase();
        Cursor cursor = writableDatabase.rawQuery(sql, new String[]{String.valueOf(weday)});
        cursor.moveToFirst();
        boolean exists = (cursor.getInt(0) != 0);
        cursor.close();
        writableDatabase.close();
        return exists;
    }


    /**
     * Creates the table only when isTableExists reports it missing. CREATE TABLE IF NOT EXISTS
     * keeps a second call harmless even without that check.
     */
    public void CreateShiftTable(){
        boolean exists=isTableExists(TABLE);
        Log.d("FILE","SHIFT EXISTS:" +exists);

        if (!exists) {
            Log.d("FILE","CreateShiftTable");
            SQLiteDatabase writableDatabase=dbHelper.getReadableDatabase();
            // SQLite does not enforce VARCHAR lengths, so the (5) limits do not truncate or reject
            // longer text. The DEFAULT values apply only to columns left out of an insert;
            // insert() here always supplies every column.
            String createEntry = "CREATE TABLE IF NOT EXISTS "+ TABLE +"(" +
                    KEY_SHIFTID+ " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    KEY_AutoID+ " INTEGER, " +
                    KEY_IDXWE+ " INTEGER, " +
                    KEY_ClientID+ " INTEGER, " +
                    KEY_EntryDate+ " TEXT, " +
                    KEY_Day+ " VARCHAR (5), " +
                    KEY_StartTime+ " VARCHAR (5), " +
                    KEY_FinishTime+ " VARCHAR (5), " +
                    KEY_BreakTime+ " VARCHAR (5), " +
                    KEY_OverTime+ " VARCHAR (5), " +
                    KEY_Comments+ " TEXT, " +
                    KEY_HoursNormal+ " DOUBLE DEFAULT 0, " +
                    KEY_HoursOvertime+ " DOUBLE DEFAULT 0, " +
                    KEY_HoursTotal+ " DOUBLE DEFAULT 0, " +
                    KEY_WorkType+ " INTEGER DEFAULT 0, " +
                    KEY_Multiplier+ " DOUBLE DEFAULT 1, " +
                    KEY_Allowance+ " DOUBLE DEFAULT 0, " +
                    KEY_DailyHourLimit+ " DOUBLE DEFAULT 0, " +
                    KEY_ShiftNumber+ " INTEGER DEFAULT 0, " +
                    KEY_OvertimeMethod+ " INTEGER DEFAULT 0" + ")";



            writableDatabase.execSQL(createEntry);
            writableDatabase.close();
        }
    }

    /**
     * sqlite_master also lists indexes and triggers under the tbl_name of their table, so DISTINCT
     * collapses them into at most one row. Any row at all means the table exists.
     */
    public boolean isTableExists( String tableName) {
        SQLiteDatabase  writableDatabase = dbHelper.getReadableDatabase();
        Cursor  cursor = writableDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        boolean exists=false;
        if (cursor != null)
            if(cursor.getCount() > 0) exists = true;
        cursor.close();
        writableDatabase.close();
        Log.d("DATAB",tableName + " EXISTS = "+exists);
        return exists;
    }

    /**
     * Rewrites the client id and multiplier on every split shift of the timesheet, whatever its
     * date or shift number. All other columns are left as they are.
     */
    public void update_client(SplitShift shift) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(KEY_ClientID, shift.IdxClient);
        values.put(KEY_Multiplier, shift.Multiplier);
        db.update(TABLE, values, KEY_IDXWE + "= ?",new String[]{String.valueOf(shift.IdxTimesheet)});
        db.close();
        Log.d("SAVE","UPDATE SHIFT idx="+shift.IdxTimesheet);
    }

    /**
     * Returns three strings for one timesheet: the summed normal hours at index 0, overtime hours
     * at index 1 and total hours at index 2. For example, two rows with HoursNormal of 7.5 and 8
     * give "15.5" at index 0. Any sum not read from the cursor stays at 0.0, which becomes "0.0".
     */
    public ArrayList<String> calculateWeeklyShiftTotals(String TimesheetId) {
        ArrayList<String> arrayList = new ArrayList<>();

        String countQuery = "SELECT " +
                "SUM(s." + KEY_HoursNormal + "), " +
                "SUM(s." + KEY_HoursOvertime + "), " +
                "SUM(s." + KEY_HoursTotal + ") " +
                " FROM " + TABLE + " s" +
                " WHERE s." + KEY_IDXWE + " = ?";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(TimesheetId)});
        double t1 = 0.0;
        double t2 = 0.0;
        double t3 = 0.0;

        // An aggregate query without GROUP BY returns a single row, so this branch is taken
        // whenever the query runs.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                t1 = cursor.getDouble(0);
                t2 = cursor.getDouble(1);
                t3 = cursor.getDouble(2);

            }
            cursor.close();
        }

        db.close();
        // Add the result to the ArrayList
        arrayList.add(String.valueOf(t1));
        arrayList.add(String.valueOf(t2));
        arrayList.add(String.valueOf(t3));

        return arrayList;
    }
}
