/*
 * Reads and writes tblTimesheet rows for Timesheet objects through DBHelper, opening and closing a
 * database in each method. Only the week start, client and Monday columns are written, and only
 * some of those are read back. getMondayHours and getTotalHours return fixed numbers and never
 * query the table.
 */
package com.zallalio.tplus.Structs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallalio.tplus.DBHelper;
import com.zallalio.tplus.Timesheet;

import java.util.ArrayList;
import java.util.HashMap;

public class TimesheetRepo  {
    private DBHelper dbHelper;

    public TimesheetRepo(Context context)    {
        dbHelper = new DBHelper(context);

    }

    /**
     * The caller supplies idxTimeSheet, so the key is written explicitly. The return value is the
     * SQLite row id, or -1 if the insert fails.
     */
    public int insert(Timesheet Timesheet)   {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("idxTimeSheet", Timesheet.idxTimeSheet);
        values.put("idxClient", Timesheet.idxClient);
        values.put("Weekstarting", Timesheet.Weekstarting);
        values.put("Mo_St", Timesheet.Mo_St);
        values.put("Mo_En", Timesheet.Mo_En);
        values.put("Mo_Br", Timesheet.Mo_Br);
        values.put("Mo_Ot", Timesheet.Mo_Ot);
        values.put("Mo_Hr", Timesheet.Mo_Hr);
        values.put("Mo_Comm", Timesheet.Mo_Comm);

        // Inserting Row
        long Timesheet_Id=db.insert("tblTimesheet", null, values);
        db.close(); // Closing database connection
        return (int) Timesheet_Id;
    }

    /**
     * Deletes by idxTimeSheet; an id with no matching row changes nothing.
     */
    public void delete(int Timesheet_Id) {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.delete("tblTimesheet", "idxTimeSheet= ?", new String[]{String.valueOf(Timesheet_Id)});
        db.close();
    }

    /**
     * Overwrites the row whose idxTimeSheet matches. The key is also written back, with the same
     * value, so it does not change. If no row matches, nothing is inserted.
     */
    public void update(Timesheet Timesheet) {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("idxTimeSheet", Timesheet.idxTimeSheet);
        values.put("idxClient", Timesheet.idxClient);
        values.put("Weekstarting", Timesheet.Weekstarting);
        values.put("Mo_St", Timesheet.Mo_St);
        values.put("Mo_En", Timesheet.Mo_En);
        values.put("Mo_Br", Timesheet.Mo_Br);
        values.put("Mo_Ot", Timesheet.Mo_Ot);
        values.put("Mo_Hr", Timesheet.Mo_Hr);
        values.put("Mo_Comm", Timesheet.Mo_Comm);
        db.update("tblTimesheet", values, "idxTimeSheet= ?",new String[]{String.valueOf(Timesheet.idxTimeSheet)});
        db.close();
    }

    /**
     * Builds one map per row. An empty table skips the loop because moveToFirst returns false,
     * which yields an empty list.
     */
    public ArrayList<HashMap<String, String>> getTimesheetList() {
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        ArrayList<HashMap<String, String>> TimesheetList = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  idxTimeSheet,Weekstarting,Mo_St,Mo_En FROM tblTimesheet";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> Timesheet = new HashMap<String, String>();
                // The map key is spelled "idxTimesheet" with a lower-case s, unlike the column
                // name, so callers must read it under that exact key.
                Timesheet.put("idxTimesheet", cursor.getString(cursor.getColumnIndexOrThrow("idxTimeSheet")));
                Timesheet.put("Weekstarting", cursor.getString(cursor.getColumnIndexOrThrow("Weekstarting")));

                TimesheetList.add(Timesheet);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return Timesheet list
        return TimesheetList;

    }



    /**
     * Always returns a new Timesheet. When no row has this id, its fields keep the Timesheet
     * defaults. If several rows matched, each pass of the loop overwrites the fields, so the last
     * row wins.
     */
    public Timesheet getTimesheetById(int Id){
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Timesheet timesheet =new Timesheet();
        String selectQuery = "SELECT  idxTimeSheet,Weekstarting,Mo_St,Mo_En,Mo_Hr FROM tblTimesheet WHERE idxTimeSheet=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(Id) });
        if (cursor.moveToFirst()) {
            do {
                timesheet.idxTimeSheet =cursor.getInt(cursor.getColumnIndexOrThrow("idxTimeSheet"));
                timesheet.Weekstarting=cursor.getString(cursor.getColumnIndexOrThrow("Weekstarting"));
                timesheet.Mo_St=cursor.getString(cursor.getColumnIndexOrThrow("Mo_St"));
                timesheet.Mo_En=cursor.getString(cursor.getColumnIndexOrThrow("Mo_En"));
                timesheet.Mo_Hr =cursor.getDouble(cursor.getColumnIndexOrThrow("Mo_Hr"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return timesheet;
    }

    /**
     * Returns a constant 8 without touching the database.
     */
    public double getMondayHours() {
        return 8;
    }

    /**
     * Returns a constant 40 without touching the database.
     */
    public double getTotalHours() {
        return 40;
    }
}
