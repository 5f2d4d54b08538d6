/*
 * Stores split shifts for timesheets in the SQLite table tblSplitShift through the shared helper,
 * with one row per shift number of a timesheet's entry date. createShiftTable has to run before
 * the insert, update and delete methods, since they assume the table exists. Each method opens its
 * own database handle from the helper and closes it before returning, so no handle is kept between
 * calls. Changes find rows by IdxTimesheet, EntryDate and ShiftNumber, not by the generated
 * ShiftID.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.client.TimesheetDbHelper;

public class ShiftDatabase {
	private TimesheetDbHelper dbHelper;
	protected Context appContext;	
	
	public ShiftDatabase(Context context) {
		dbHelper = new TimesheetDbHelper(context);
        appContext = context.getApplicationContext();
	}
	
		
	/**
	 * Checks sqlite_master first through tableExists, which opens and closes its own handle, then
	 * creates the table only when it is absent; IF NOT EXISTS keeps a repeated call harmless.
	 * Columns given no value get 0, except Multiplier, which defaults to 1.
	 */
	public void createShiftTable() {
		boolean t = tableExists("tblSplitShift");
		Log.d("FILE", "SHIFT EXISTS:"+t);
		if (!t) {
			Log.d("FILE", "CreateShiftTable");
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			db.execSQL("CREATE TABLE IF NOT EXISTS tblSplitShift("
					+"ShiftID INTEGER PRIMARY KEY AUTOINCREMENT"+" ,"
					+"AutoID INTEGER" 		+", "
					+"IdxTimesheet INTEGER" 		+", "
					+"IdxClient INTEGER" 			+", "
					+"EntryDate TEXT" 				+", "
					+"Day VARCHAR (5)" 				+", "
					+"StartTime VARCHAR (5)" 		+", "
					+"FinishTime VARCHAR (5)" 		+", "
					+"BreakTime VARCHAR (5)"		+", "
					+"OverTime VARCHAR (5)"			+", "
					+"Comments TEXT"				+", "
					+"HoursNormal DOUBLE DEFAULT 0"+", "
					+"HoursOvertime DOUBLE DEFAULT 0" +", "
					+"HoursTotal DOUBLE DEFAULT 0" +", "
					+"WorkType INTEGER DEFAULT 0"+", "
					+"Multiplier DOUBLE DEFAULT 1" +", "
					+"Allowance DOUBLE DEFAULT 0"+", "
					+"DailyHourLimit DOUBLE DEFAULT 0"+", "
					+"ShiftNumber INTEGER DEFAULT 0"+", "
					+"OvertimeMethod INTEGER DEFAULT 0"
					+")");
			db.close();
		}
	}

	
	/**
	 * Removes that shift number of one EntryDate of the timesheet.
	 */
	public void deleteShift(int parentID, int shiftNumber, String entryDate) {
		Log.d("DELETE", "DELETE from tblShift");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The timesheet ID and shift number are joined into the SQL as integers while the date is
		// bound as an argument; every row matching all three is removed, so duplicates for that
		// key go together.
		db.execSQL("delete from tblSplitShift WHERE IdxTimesheet"+"="+parentID+" AND ShiftNumber"+"="+shiftNumber+" AND EntryDate=?", new Object[]{entryDate});
		db.close();
	}

	
	/**
	 * Copies every column except ShiftID, which SQLite assigns, and returns the new row ID; insert
	 * yields -1 on failure, which stays -1 after the narrowing to int.
	 */
	public int insertShift(ShiftRecord shift) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

			cv.put("IdxTimesheet" 		, shift.idxTimesheet);
			cv.put("AutoID" 			, shift.autoId);
			cv.put("IdxClient" 			, shift.idxClient);
			cv.put("EntryDate" 			, shift.entryDate);
			cv.put("StartTime" 			, shift.startTime);
			cv.put("FinishTime" 		, shift.finishTime);
			cv.put("BreakTime" 			, shift.breakTime);
			cv.put("OverTime" 			, shift.overTime);
			cv.put("Comments" 			, shift.comments);
			cv.put("HoursNormal" 		, shift.hoursNormal);
			cv.put("HoursOvertime" 		, shift.hoursOvertime);
			cv.put("HoursTotal" 		, shift.hoursTotal);
			cv.put("WorkType" 			, shift.workType);
			cv.put("Multiplier" 		, shift.multiplier);
			cv.put("Allowance" 			, shift.allowance);
			cv.put("DailyHourLimit" 	, shift.dailyHourLimit);
			cv.put("ShiftNumber" 		, shift.shiftNumber);
			cv.put("OvertimeMethod" 	, shift.overtimeMethod);
			cv.put("Day" 				, shift.day);

		long rowID = db.insert("tblSplitShift", null, cv); 
		db.close();
		int nInsertedID= (int)rowID;
		return nInsertedID;
	}
	
	
	public boolean tableExists(String table) {
		boolean found = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Indexes on a table also list its name in tbl_name, so DISTINCT collapses such matches to
		// one row; any count above zero means the name is in the schema.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(table)});
		if(cursor!=null) {
			if(cursor.getCount()>0) { found = true; }
		}
 		cursor.close();
		db.close();
		Log.d("DATAB", table+" EXISTS = "+found);
		return found;
	}
	

	
	public void updateShift(ShiftRecord shift) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("IdxTimesheet" 		, shift.idxTimesheet);
		cv.put("AutoID" 			, shift.autoId);
		cv.put("IdxClient" 			, shift.idxClient);
		cv.put("EntryDate" 			, shift.entryDate);
		cv.put("StartTime" 			, shift.startTime);
		cv.put("FinishTime" 		, shift.finishTime);
		cv.put("BreakTime" 			, shift.breakTime);
		cv.put("OverTime" 			, shift.overTime);
		cv.put("Comments" 			, shift.comments);
		cv.put("HoursNormal" 		, shift.hoursNormal);
		cv.put("HoursOvertime" 		, shift.hoursOvertime);
		cv.put("HoursTotal" 		, shift.hoursTotal);
		cv.put("WorkType" 			, shift.workType);
		cv.put("Multiplier" 		, shift.multiplier);
		cv.put("Allowance" 			, shift.allowance);
		cv.put("DailyHourLimit" 	, shift.dailyHourLimit);
		cv.put("ShiftNumber" 		, shift.shiftNumber);				
		cv.put("OvertimeMethod" 	, shift.overtimeMethod);
		cv.put("Day" , shift.day);
		// EntryDate is part of the filter so that split shifts do not overwrite each other
		String strFilter = "IdxTimesheet=? and EntryDate=? and ShiftNumber=?";
		String[] args = {String.valueOf(shift.idxTimesheet), shift.entryDate, String.valueOf(shift.shiftNumber)};
		// Rewrites all columns, including the three filter columns with their unchanged values; if
		// no row matches, nothing is written and no row is added. For example, timesheet 7, shift
		// 2 on one date changes only that date's shift 2.
		db.update("tblSplitShift", cv, strFilter, args);	
		db.close();
	}

	
	/**
	 * Sets the client and multiplier on every row of the timesheet, across all dates and shift
	 * numbers.
	 */
	public void updateShiftClient(ShiftRecord shift) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("IdxClient" 		, shift.idxClient);
		cv.put("Multiplier" 	, shift.multiplier);
		String strFilter = "IdxTimesheet"+ "= ?";
		String[] args = {String.valueOf(shift.idxTimesheet)};
		db.update("tblSplitShift", cv, strFilter, args);
		db.close();
		 Log.d("SAVE", "UPDATE SHIFT idx="+shift.idxTimesheet);
	}

}
