/*
 * Stores and reads timesheet rows in the SQLite table tblTimesheet through a database helper
 * created once per repository. Each database method opens a connection from the helper, runs one
 * insert, delete, update or query keyed on idxTimeSheet, and closes it before returning, so no
 * connection is kept between calls. Only the Monday columns are written and read, and two methods
 * return constant hour figures without touching the database.
 */
package com.zallalio.tplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.client.TimesheetDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TimesheetRepo {
    private TimesheetDbHelper dbHelper;

    public TimesheetRepo(Context context) {
        dbHelper = new TimesheetDbHelper(context);
    }

    public int insert(Timesheet timesheet) {

        //open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The key goes in with the other values, so the row is stored under the caller's
        // idxTimeSheet as given.
        values.put("idxTimeSheet", timesheet.idxTimeSheet);
        values.put("idxClient", timesheet.idxClient);
        values.put("Weekstarting", timesheet.Weekstarting);
        values.put("Mo_St", timesheet.Mo_St);
        values.put("Mo_En", timesheet.Mo_En);
        values.put("Mo_Br", timesheet.Mo_Br);
        values.put("Mo_Ot", timesheet.Mo_Ot);
        values.put("Mo_Hr", timesheet.Mo_Hr);
        values.put("Mo_Comm", timesheet.Mo_Comm);

        // Inserting Row
        long timesheet_Id = db.insert("tblTimesheet", null, values);
        db.close(); // Closing database connection
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed, and the cast
        // to int keeps -1 as the failure value.
        return (int) timesheet_Id;
    }

    public void delete(int timesheet_Id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is passed as a bound argument, and an id with no matching row deletes nothing.
        db.delete("tblTimesheet", "idxTimeSheet= ?", new String[] { String.valueOf(timesheet_Id) });
        db.close(); // Closing database connection
    }

    public void update(Timesheet timesheet) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idxTimeSheet", timesheet.idxTimeSheet);
        values.put("idxClient", timesheet.idxClient);
        values.put("Weekstarting", timesheet.Weekstarting);
        values.put("Mo_St", timesheet.Mo_St);
        values.put("Mo_En", timesheet.Mo_En);
        values.put("Mo_Br", timesheet.Mo_Br);
        values.put("Mo_Ot", timesheet.Mo_Ot);
        values.put("Mo_Hr", timesheet.Mo_Hr);
        values.put("Mo_Comm", timesheet.Mo_Comm);

        // The row is matched on the object's own idxTimeSheet, so an id not yet in the table
        // updates zero rows and inserts nothing.
        db.update("tblTimesheet", values, "idxTimeSheet= ?", new String[] { String.valueOf(timesheet.idxTimeSheet) });
        db.close(); // Closing database connection
    }

    public ArrayList<HashMap<String, String>> getTimesheetList() {
        //open connection to read only
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selectQuery = "SELECT  idxTimeSheet,Weekstarting,Mo_St,Mo_En FROM tblTimesheet";

        ArrayList<HashMap<String, String>> TimesheetList = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst is false, so an empty list is returned rather than null.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> Timesheet = new HashMap<String, String>();
                // The map key is spelled idxTimesheet, which differs in case from the column, so
                // callers must read it under this key, and only two of the four selected columns
                // are copied.
                Timesheet.put("idxTimesheet", cursor.getString(cursor.getColumnIndex("idxTimeSheet")));
                Timesheet.put("Weekstarting", cursor.getString(cursor.getColumnIndex("Weekstarting")));
                TimesheetList.add(Timesheet);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return TimesheetList;

    }

    public Timesheet getTimesheetById(int Id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selectQuery = "SELECT  idxTimeSheet,Weekstarting,Mo_St,Mo_En,Mo_Hr FROM tblTimesheet WHERE idxTimeSheet=?";

        // A fresh object is returned even when no row matches, in which case its fields keep their
        // default values.
        Timesheet Timesheet = new Timesheet();

        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(Id) });

        if (cursor.moveToFirst()) {
            // Each matching row overwrites the same object, so if several rows matched, the last
            // one read is returned.
            do {
                Timesheet.idxTimeSheet =cursor.getInt(cursor.getColumnIndex("idxTimeSheet"));
                Timesheet.Weekstarting =cursor.getString(cursor.getColumnIndex("Weekstarting"));
                Timesheet.Mo_St =cursor.getString(cursor.getColumnIndex("Mo_St"));
                Timesheet.Mo_En =cursor.getString(cursor.getColumnIndex("Mo_En"));
                Timesheet.Mo_Hr =cursor.getDouble(cursor.getColumnIndex("Mo_Hr"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return Timesheet;
    }

    // Fixed value
    public double getMondayHours() {
        // No query is made, so the result is unaffected by any stored Mo_Hr value.
        return 8;
    }

    // Fixed value
    public double getTotalHours() {
        return 40;
    }
}
