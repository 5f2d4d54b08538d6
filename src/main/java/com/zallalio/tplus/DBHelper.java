/*
 * Builds and opens the app's local SQLite database and converts a restored iOS backup into the
 * Android table layout. onCreate creates four tables through CreateTables. checkIfBackupFromIOS
 * inspects tblClient and adds missing columns. When the DefaultClient column is absent, it renames
 * the old tables with an IOS suffix and recreates empty Android ones. MigrateIOSData relies on
 * that having happened: it copies clients and expenses with SQL, rebuilds each weekly timesheet
 * row as a Student inserted through StudentRepo, and reinserts split shifts with their timesheet
 * ids remapped through a map of old to new ids, converting h:mm overtime text to decimal hours
 * along the way.
 */
package com.zallalio.tplus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zallalio.tplus.Structs.SplitShift;
import com.zallalio.tplus.Structs.SplitShiftRepo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLiteOpenHelper subclass: the framework calls onCreate when the database file has no stored
 * version yet, and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Kept so the migration code can build the StudentRepo and SplitShiftRepo instances it inserts
	 * through.
	 */
	private Context mContext;
	private String TAG = "STRUCT";

	private static final String DATABASE_NAME = "tplus.sql";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it is what makes
	 * onUpgrade run on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * SQLiteOpenHelper runs this inside its own transaction, so the four tables created by
	 * CreateTables appear together or not at all.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		CreateTables(db);

	}// end OnCreate

	
	/**
	 * With version 1 as the only version, this never changes the schema; the ALTER text is built
	 * and logged only.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only logs the statement; it is not executed
		String ALTtblStudentStudent_add1 = "ALTER TABLE TimeEntry " + " ADD COLUMN weeklyotcalc integer DEFAULT 0;";
		
		Log.d(TAG, "onupgrade ADD:" + ALTtblStudentStudent_add1);

	}

	/**
	 * Creates the client table if absent; it is called again after the iOS tables are renamed,
	 * when the name is free.
	 */
	public void CreateTable_tblClient(SQLiteDatabase db) {
		// 2 --------------tblclient------------------
		String CREATE_TABLE2 = "CREATE TABLE IF NOT EXISTS ";
		// Columns left out of an INSERT take these defaults, so clients copied by MigrateIOSData
		// get DefaultClient 0, OTRate 1.5 and Active 1 because that copy does not list those
		// columns.
		String tblClient = "tblClient(" + "idxClient INTEGER PRIMARY KEY AUTOINCREMENT ," + "ClientName TEXT, "
				+ "Project TEXT, " + "ClientPhone TEXT, " + "ManagerName TEXT, " + "EmailAddress TEXT, "
				+ "OTRate DOUBLE DEFAULT(1.5), " + "TravelRate DOUBLE DEFAULT(1.0), "
				+ "DefaultClient INT DEFAULT(0), " + "Active INT DEFAULT(1), " + "HourlyRate NUMERIC DEFAULT(0) )";
		db.execSQL(CREATE_TABLE2 + tblClient);
		Log.d(TAG, "2-CREATE_TABLE:tblClient");
	}

	/**
	 * Creates the expense table; TimesheetID is a plain integer column with no foreign key, so the
	 * database itself does not check that the timesheet exists.
	 */
	public void CreateTable_tblExpense(SQLiteDatabase db) {
		// 4-------------tblExpense-------------------
		String CREATE_TABLE4 = "CREATE TABLE IF NOT EXISTS ";
		String tblExpense = "tblExpense(" + "ExpenseID INTEGER PRIMARY KEY AUTOINCREMENT ," + 
				"TimesheetID INTEGER, " + "ReceiptDate TEXT, "
				+ "Link TEXT, " + "Category TEXT, " + "Notes TEXT, " + "Amount NUMERIC DEFAULT(0) )";

		db.execSQL(CREATE_TABLE4 + tblExpense);
		Log.d(TAG, "4-CREATE_TABLE:tblExpense");
	}

	/**
	 * Creates the split-shift table; IdxTimesheet links a shift to its timesheet and, during
	 * migration, receives the id returned when that timesheet was reinserted.
	 */
	public void CreateTable_tblSplitShift(SQLiteDatabase db) {
		// 5-------------tblSplitShift-------------------
		String CREATE_TABLE5 = "CREATE TABLE IF NOT EXISTS ";
		// ShiftID is autoincremented and not set during migration, so migrated shifts get fresh
		// ids while AutoID keeps the value read from the iOS table.
		String tblSplitShift = "tblSplitShift("
				+ "ShiftID INTEGER PRIMARY KEY AUTOINCREMENT ," + "AutoID INTEGER, "
				+ "IdxTimesheet INTEGER, " + "IdxClient INTEGER, " + "EntryDate TEXT, " + "Day TEXT, "				
				+ "StartTime TEXT, " + "FinishTime TEXT, " + "BreakTime TEXT, " + "OverTime TEXT, "
				+ "Comments TEXT, " + "HoursNormal DOUBLE DEFAULT 0, " + "HoursOvertime DOUBLE DEFAULT 0, "
				+ "HoursTotal DOUBLE DEFAULT 0, " + "WorkType INTEGER DEFAULT 0, " + "Multiplier DOUBLE DEFAULT 0, "
				+ "Allowance DOUBLE DEFAULT 0, " + "DailyHourLimit DOUBLE DEFAULT 0, " + "ShiftNumber INTEGER DEFAULT 0, " 
				+ "OvertimeMethod INTEGER DEFAULT 0" + ")";

		db.execSQL(CREATE_TABLE5 + tblSplitShift);
		Log.d(TAG, "5-CREATE_TABLE:tblSplitShift");
	}

	/**
	 * Creates TimeEntry, then the client, expense and split-shift tables; every statement uses IF
	 * NOT EXISTS, so running it on an existing database leaves tables and data as they are.
	 */
	public void CreateTables(SQLiteDatabase db) {

		// Shadows the TAG field with the same value.
		String TAG = "STRUCT";
		Log.d(TAG, "DBHELPER CREATE TABLES");

		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
		// One row holds a whole week: the D1 to D7 groups repeat the same fields per day, so a new
		// per-day field needs seven columns here. Daily hour limits default to 8 for D1 to D5 and
		// to 0 for D6 and D7.
		String tblTimeSheet = "TimeEntry(" + "id INTEGER PRIMARY KEY AUTOINCREMENT ," +

				"idxClient INTEGER, " + "ClientName TEXT, " + "Project TEXT, " + "age INTEGER, "
				+ "weekstarting TEXT, " + "Sent INTEGER DEFAULT (0), " + "Paid INTEGER DEFAULT (0), "
				+ "HoursNormal DOUBLE DEFAULT (0), " + "HoursTotal DOUBLE DEFAULT (0), "
				+ "HoursOt DOUBLE DEFAULT (0), " + "HourlyRate DOUBLE DEFAULT (0.0), "
				+ "OTRate DOUBLE DEFAULT (0.0), " + "TravelRate DOUBLE DEFAULT (0.0), "
				+ "Distance DOUBLE DEFAULT (0.0), "
				+ "D1_St TEXT, D1_Br TEXT, D1_En TEXT, D1_Ot TEXT, D1_Comm TEXT, D1_Hr DOUBLE DEFAULT (0), "
				+ "D2_St TEXT, D2_Br TEXT, D2_En TEXT, D2_Ot TEXT, D2_Comm TEXT, D2_Hr DOUBLE DEFAULT (0), "
				+ "D3_St TEXT, D3_Br TEXT, D3_En TEXT, D3_Ot TEXT, D3_Comm TEXT, D3_Hr DOUBLE DEFAULT (0), "
				+ "D4_St TEXT, D4_Br TEXT, D4_En TEXT, D4_Ot TEXT, D4_Comm TEXT, D4_Hr DOUBLE DEFAULT (0), "
				+ "D5_St TEXT, D5_Br TEXT, D5_En TEXT, D5_Ot TEXT, D5_Comm TEXT, D5_Hr DOUBLE DEFAULT (0), "
				+ "D6_St TEXT, D6_Br TEXT, D6_En TEXT, D6_Ot TEXT, D6_Comm TEXT, D6_Hr DOUBLE DEFAULT (0), "
				+ "D7_St TEXT, D7_Br TEXT, D7_En TEXT, D7_Ot TEXT, D7_Comm TEXT, D7_Hr DOUBLE DEFAULT (0), "
				+ "D1_HrNormal DOUBLE DEFAULT (0), D2_HrNormal DOUBLE DEFAULT (0), D3_HrNormal DOUBLE DEFAULT (0), D4_HrNormal DOUBLE DEFAULT (0), D5_HrNormal DOUBLE DEFAULT (0), D6_HrNormal DOUBLE DEFAULT (0), D7_HrNormal DOUBLE DEFAULT (0), "
				+ "D1_HrOt DOUBLE DEFAULT (0), D2_HrOt DOUBLE DEFAULT (0), D3_HrOt DOUBLE DEFAULT (0), D4_HrOt DOUBLE DEFAULT (0), D5_HrOt DOUBLE DEFAULT (0), D6_HrOt DOUBLE DEFAULT (0), D7_HrOt DOUBLE DEFAULT (0), "
				+ "notes TEXT, "
				+ "D1_Allowance DOUBLE DEFAULT (0), D2_Allowance DOUBLE DEFAULT (0), D3_Allowance DOUBLE DEFAULT (0), D4_Allowance DOUBLE DEFAULT (0), D5_Allowance DOUBLE DEFAULT (0), D6_Allowance DOUBLE DEFAULT (0), D7_Allowance DOUBLE DEFAULT (0), "
				+ "D1_OTRate DOUBLE DEFAULT (1.5), D2_OTRate DOUBLE DEFAULT (1.5), D3_OTRate DOUBLE DEFAULT (1.5), D4_OTRate DOUBLE DEFAULT (1.5), D5_OTRate DOUBLE DEFAULT (1.5), D6_OTRate DOUBLE DEFAULT (1.5), D7_OTRate DOUBLE DEFAULT (1.5), "
				+ "D1_WorkType INTEGER DEFAULT (0), D2_WorkType INTEGER DEFAULT (0), D3_WorkType INTEGER DEFAULT (0), D4_WorkType INTEGER DEFAULT (0), D5_WorkType INTEGER DEFAULT (0), D6_WorkType INTEGER DEFAULT (0), D7_WorkType INTEGER DEFAULT (0), "
				+ "RefNo INTEGER DEFAULT (0), WeeklyOTCalc INTEGER DEFAULT (0), WeeklyOTHours DOUBLE DEFAULT (0), overtimemethod INTEGER DEFAULT (0), "
				+ "D1_HrLimit DOUBLE DEFAULT (8), D2_HrLimit DOUBLE DEFAULT (8), D3_HrLimit DOUBLE DEFAULT (8), D4_HrLimit DOUBLE DEFAULT (8), D5_HrLimit DOUBLE DEFAULT (8), D6_HrLimit DOUBLE DEFAULT (0), D7_HrLimit DOUBLE DEFAULT (0), PaidBreak INT DEFAULT (0), TOILTaken DOUBLE DEFAULT (0), email TEXT )";

		db.execSQL(CREATE_TABLE + tblTimeSheet);

		Log.d(TAG, "1-CREATE_TABLE:TimeEntry");

		CreateTable_tblClient(db); //2
		CreateTable_tblExpense(db);//4
		CreateTable_tblSplitShift(db);//5

		Log.d(TAG, "CREATE TABLES COMPLETED");
	}

	/*
	 * Checks tblClient for the columns an Android database has. A missing
	 * DefaultClient column marks an iOS backup: its tables are renamed to
	 * *IOS and recreated in the Android format.
	 */
	public boolean checkIfBackupFromIOS(SQLiteDatabase db) {
	
		Log.d(TAG, "checkIfBackupFromIOS");
		// Select All Query
		
		Cursor cursor;
		// Becomes true only when DefaultClient is missing, and that same flag is the return value,
		// telling the caller whether the renamed IOS tables exist for MigrateIOSData.
		boolean migration_isIOS = false;
			{

			// tblClient
			cursor = db.rawQuery("SELECT * FROM tblClient", null);
			// SELECT * reports column names even when the table has no rows, so the column checks
			// below also work on an empty table.
			Log.d(TAG, "cursor");

			//Client>>>>>>>>>>>>>>>>>>>>>>>>>
			int column1 = cursor.getColumnIndex("DefaultClient");
			Log.d(TAG, "column1 = " + column1);

			// getColumnIndex returns -1 for an absent column, so each negative index below means
			// that column has to be added.
			int col_otrate = 0;
			// DefaultClient is added before the rename below, so the renamed tblClientIOS also
			// carries it with value 0.
			if (column1 < 0) {
				migration_isIOS = true; //need to rename tables and extract data from them
				Log.d(TAG, "ADD FIELD: DefaultClient");
				String ALTtblClient_add1 = "ALTER TABLE tblClient " + " ADD COLUMN DefaultClient INTEGER DEFAULT 0;";
				db.execSQL(ALTtblClient_add1);
			} else {
				Log.d(TAG, "DefaultClient PRESENT");
			}
			// The cursor was opened before any ALTER ran, so this check and the Active check see
			// the table's original columns, not the ones just added.
			col_otrate = cursor.getColumnIndex("OTRate");
			if (col_otrate < 0) {
				Log.d(TAG, "ADD FIELD: otrate");
				// Added with default 1 to the table about to be renamed on the iOS path; the
				// recreated Android table has its own 1.5 default.
				String sql1 = "ALTER TABLE tblClient " + " ADD COLUMN OTRate INTEGER DEFAULT 1;";
				db.execSQL(sql1);
			}
			int columnActive = cursor.getColumnIndex("Active");
			Log.d(TAG, "columnActive = " + columnActive);
			// The ALTER sits in a try so that a failure there still lets the UPDATE run, which
			// sets Active to 1 on every existing client row.
			if (columnActive < 0) {
				try {
					String sql2 = "ALTER TABLE tblClient " + " ADD COLUMN Active INTEGER DEFAULT 1 ";
					db.execSQL(sql2);
				} catch (Exception exc) {
					Log.d(TAG, "column Client.Active = " + exc.toString());
				}
				db.execSQL("UPDATE tblClient SET Active=1 ");
				Log.d(TAG, "ADD FIELD CLIENT.Active");
			} else {
				Log.d(TAG, "PRESENT FIELD CLIENT.Active");
			}
			cursor.close();

			// Renaming must come before recreation: CreateTable_* use IF NOT EXISTS, so while the
			// old names still exist no Android table would be created.
			if (migration_isIOS) {
				Log.d(TAG, "RENAME TO tblExpenseIOS");

				db.execSQL("ALTER TABLE tblExpense RENAME TO tblExpenseIOS");

				Log.d(TAG, "RENAME TO tblClientIOS");
				db.execSQL("ALTER TABLE tblClient RENAME TO tblClientIOS");

				Log.d(TAG, "RENAME TO tblSplitShiftIOS");
				db.execSQL("ALTER TABLE tblSplitShift RENAME TO tblSplitShiftIOS");
                Log.d(TAG, "RENAME TO tblTimeSheetIOS");
				db.execSQL("ALTER TABLE tblTimeSheet RENAME TO tblTimeSheetIOS");
				// Gives the renamed timesheet table a paidbreak column if absent, because
				// MigrateIOSData selects PaidBreak from it; SQLite matches column names regardless
				// of case.
				try {
					Cursor cursor10 = db.rawQuery("SELECT * FROM tblTimesheetIOS", null);
					int paidBreak = cursor10.getColumnIndex("paidbreak");
					if (paidBreak<0){  
                     db.execSQL("ALTER TABLE tblTimeSheetIOS ADD COLUMN paidbreak INTEGER DEFAULT 0;");
					 Log.d(TAG, "tblTimeSheetIOS add paid break");
					}
					cursor10.close();
				} catch (Exception hh) {
					// Any failure in this block, including a missing table, is only logged and the
					// recreation below still runs.
					Log.d(TAG, "tblTimeSheetIOS paid break exists");
				}
				// add tables in tplus format
				Log.d(TAG, "CREATE IN ANDROID FORMAT");
				// Recreates the three renamed tables empty in Android format, ready for the INSERT
				// statements in MigrateIOSData.
				CreateTable_tblClient(db); //2
				CreateTable_tblExpense(db);//4
				CreateTable_tblSplitShift(db);//5

			}
		}

        // Drop tblTimeEntry and let StudentRepo recreate it
        db.execSQL("DROP TABLE IF EXISTS tblTimeEntry");
        // This part runs on every call, whether or not a backup was detected.
        StudentRepo db0 = new StudentRepo(mContext);
        db0.createTimeEntryTable_TEMP();

		
		return migration_isIOS; 
	}


/**
 * Copies the renamed iOS tables into the fresh Android tables and returns the number of timesheet
 * rows inserted. It expects checkIfBackupFromIOS to have renamed the tables first, and it closes
 * db before returning, so the caller must not reuse that handle.
 */
public int MigrateIOSData(SQLiteDatabase db) {

			Log.d(TAG, "MIGRATE IOS DATA TBLCLIENT");
			// idxClient is copied unchanged, so client ids carried by timesheets and shifts still
			// match without remapping.
			String sql2 ="INSERT INTO tblClient " +
				"(idxClient,ClientName,ClientPhone,Project,ManagerName,HourlyRate,TravelRate,emailAddress) "+
				" SELECT " +
		        " idxClient,ClientName,ClientPhone,Project,ManagerName,HourlyRate,TravelRate,emailAddress "+
				" FROM tblClientIOS ";
		db.execSQL(sql2);
		

			Log.d(TAG, "MIGRATE IOS DATA TBLEXP");
        // ExpenseID and TimesheetID are copied as they are; TimesheetID is not passed through the
        // old-to-new id map used for shifts below.
        String sql4 ="INSERT INTO tblExpense "+
					"(ExpenseID,TimesheetID,ReceiptDate,Link,Category,Notes,Amount) "+
			" SELECT  "+
				"ExpenseID,TimesheetID,ReceiptDate,Link,Category,Notes,Amount "+
				 " FROM tblExpenseIOS ";
		db.execSQL(sql4);

		Log.d(TAG, "MIGRATE SHIFT DATA");
		
		// 3-------------tblTimeEntry-------------------
		//STORE DOWN THE MIGRATION ID BUT HAVE TO MATCH IT TO THE TIME ENTRY TABLE.
		
		Log.d(TAG, "MIGRATE IOSDATA TBLTIMESHEET");
		
		// Read strictly by position: 19 header columns at indexes 0 to 18, then ten per day from
		// Monday to Sunday (start, break, end, overtime, comment, hours, allowance, OT rate, work
		// type, hour limit) at 19 to 88, then PaidBreak at 89. Ordering by idxTimesheet inserts
		// rows in old id order.
		String getAllTimeEntries = "SELECT idxTimeSheet,weekstarting,idxClient,Client,Project,"+
				"Sent,Paid,Hours_Normal,Hours_OT,hourlyRate,Distance,TravelRate,OTRate,Hours,Notes,"+
				"overtimemethod,weeklyothours,refno,emailAddress,"+
								"Mo_St,Mo_Br,Mo_En,Mo_OT,Mo_Com,Mo_Hr,Mon_Allowance,MonOTRate,MonWorkType,MonHrLimit,"+
								"Tu_St,Tu_Br,Tu_En,Tu_OT,Tu_Com,Tu_Hr,Tue_Allowance,TueOTRate,TueWorkType,TueHrLimit,"+
								"We_St,We_Br,We_En,We_OT,We_Com,We_Hr,Wed_Allowance,WedOTRate,WedWorkType,WedHrLimit,"+
								"Th_St,Th_Br,Th_En,Th_OT,Th_Com,Th_Hr,Thu_Allowance,ThuOTRate,ThuWorkType,ThuHrLimit,"+
								"Fr_St,Fr_Br,Fr_En,Fr_OT,Fr_Com,Fr_Hr,Fri_Allowance,FriOTRate,FriWorkType,FriHrLimit,"+
								"Sa_St,Sa_Br,Sa_En,Sa_OT,Sa_Com,Sa_Hr,Sat_Allowance,SatOTRate,SatWorkType,SatHrLimit,"+
								"Su_St,Su_Br,Su_En,Su_OT,Su_Com,Su_Hr,Sun_Allowance,SunOTRate,SunWorkType,SunHrLimit,PaidBreak" +
								" FROM tblTimesheetIOS order by idxTimesheet ";

		// The reads below must stay in step with this select list; inserting a column in the
		// middle shifts every later index.
		Cursor cursor = db.rawQuery(getAllTimeEntries, null);
		cursor.moveToFirst(); //moveToFirst and then I can access colum(0) etc similar to IOS

		
		StudentRepo dbx = new StudentRepo(mContext);
		Log.d(TAG, "CURSOR LENGTH=" + cursor.getCount());

		List<Student> StudentList = new ArrayList<Student>();
		// Keys are old iOS timesheet ids as text, values the ids returned by StudentRepo.insert as
		// text; the shift loop uses it to reattach shifts.
		Map<String, String> oldNewIDX = new HashMap<String, String>();
		int counter = 0;
		
		// On an empty table moveToFirst returns false and the loop is skipped, leaving counter at
		// 0 and the map empty.
		if (cursor.moveToFirst()) {
			do {
				Student contact = new Student();
				// col advances by one per read, so each assignment consumes the next select column
				// in order.
				int col=0;
				contact.student_ID = cursor.getInt(col++);					
				contact.weekstarting = cursor.getString(col++);
				contact.idxClient = cursor.getInt(col++);
				contact.ClientName = cursor.getString(col++);
				contact.Project = cursor.getString(col++);
				contact.sent = cursor.getInt(col++);
				contact.paid = cursor.getInt(col++);
				contact.hoursNormal = cursor.getDouble(col++);
				contact.hoursOt = cursor.getDouble(col++);
				contact.hourlyRate = cursor.getDouble(col++);
				contact.distance = cursor.getDouble(col++);
				contact.travelRate = cursor.getDouble(col++);
				contact.otRate = cursor.getDouble(col++);
				contact.hoursTotal = cursor.getDouble(col++);	
				contact.notes = cursor.getString(col++);
				contact.OvertimeMethod = cursor.getInt(col++);
				contact.WeeklyOTHours = cursor.getDouble(col++);
				contact.RefNo = cursor.getInt(col++);
				contact.email = cursor.getString(col++);

					// After these six reads col is one past the hours column, so col - 3 is the
					// overtime column: Monday's reads cover 19 to 24, col becomes 25 and col - 3
					// is 22, Mo_OT.
					contact.D1_St = cursor.getString(col++); contact.D1_Br = cursor.getString(col++); contact.D1_En = cursor.getString(col++); contact.D1_Ot = cursor.getString(col++); contact.D1_Comm = cursor.getString(col++); contact.D1_Hr = cursor.getDouble(col++); 
					
					//D1_HrNormal,D1_HrOt...FUNCTION TO DETERMINE NORMAL HOUR AND OVERTIME
					String value;
					double norm = 0.0;
					double ot = 0.0;
					 // A null overtime becomes "0", which has no colon and therefore converts to 0
					 // hours.
					 value = cursor.getString(col - 3); // overtime column
			        // parses out to 2 .5 = 2 hrs 30
					if (value==null) { value = "0"; }
					 ot = calcOvertime(value); 
				     // iOS stores the day's total hours in Hr and overtime as h:mm text, so normal
				     // hours are total minus overtime: D1_Hr 9.5 with overtime "2:30" gives ot 2.5
				     // and norm 7.0.
				     norm = calcNormalHour(contact.D1_Hr, ot);
				    //so in IOS HoursOT 2:30 = 2:30 as text , and Hr = the full amount
					//in Android, 2:30 = 2.5 or 2.50..full amount
				    
				   
					contact.D1_HrOt = ot;
					contact.D1_HrNormal = norm;
					
					// These four reads move col past allowance, OT rate, work type and hour limit,
					// to index 29 where Tuesday starts.
					contact.D1_Allowance = cursor.getDouble(col++); contact.D1_OTRate = cursor.getDouble(col++);
					contact.D1_WorkType = cursor.getInt(col++); contact.D1_HrLimit = cursor.getDouble(col++);
					
					// Tuesday repeats the same ten-column pattern from 29; each later day starts
					// ten columns further on.
					contact.D2_St = cursor.getString(col++); contact.D2_Br = cursor.getString(col++); contact.D2_En = cursor.getString(col++); contact.D2_Ot = cursor.getString(col++); contact.D2_Comm = cursor.getString(col++); contact.D2_Hr = cursor.getDouble(col++); 

					//NOW CALCULATE THE NORMAL AND OVERTIME HOURS IN ANDROID FORMAT

					value = cursor.getString(col - 3);
					if (value==null) { value = "0"; }
					 ot = calcOvertime(value); 
				     norm = calcNormalHour(contact.D2_Hr,ot);
				    //so in IOS HoursOT 2:30 = 2:30 as text , and Hr = the full amount
					//in Android, 2:30 = 2.5 or 2.50..full amount
					contact.D2_HrOt = ot;
					contact.D2_HrNormal = norm; 
					
					contact.D2_Allowance = cursor.getDouble(col++); contact.D2_OTRate = cursor.getDouble(col++);
					contact.D2_WorkType = cursor.getInt(col++); contact.D2_HrLimit = cursor.getDouble(col++);
					
					contact.D3_St = cursor.getString(col++); contact.D3_Br = cursor.getString(col++); contact.D3_En = cursor.getString(col++); contact.D3_Ot = cursor.getString(col++); contact.D3_Comm = cursor.getString(col++); contact.D3_Hr = cursor.getDouble(col++); 
					
					value = cursor.getString(col - 3);
					if (value==null) { value = "0"; }
					 ot = calcOvertime(value); 
				     norm = calcNormalHour(contact.D3_Hr,ot);
				    //so in IOS HoursOT 2:30 = 2:30 as text , and Hr = the full amount
					//in Android, 2:30 = 2.5 or 2.50..full amount
					contact.D3_HrOt = ot;
					contact.D3_HrNormal = norm; 

					contact.D3_Allowance = cursor.getDouble(col++); contact.D3_OTRate = cursor.getDouble(col++);
					contact.D3_WorkType = cursor.getInt(col++); contact.D3_HrLimit = cursor.getDouble(col++);
					
					contact.D4_St = cursor.getString(col++); contact.D4_Br = cursor.getString(col++); contact.D4_En = cursor.getString(col++); contact.D4_Ot = cursor.getString(col++); contact.D4_Comm = cursor.getString(col++); contact.D4_Hr = cursor.getDouble(col++); 

					value = cursor.getString(col - 3);
					if (value==null) { value = "0"; }
					 ot = calcOvertime(value); 
				     norm = calcNormalHour(contact.D4_Hr,ot);
				    //so in IOS HoursOT 2:30 = 2:30 as text , and Hr = the full amount
					//in Android, 2:30 = 2.5 or 2.50..full amount
					contact.D4_HrOt = ot;
					contact.D4_HrNormal = norm; 
					
					contact.D4_Allowance = cursor.getDouble(col++); contact.D4_OTRate = cursor.getDouble(col++);
					contact.D4_WorkType = cursor.getInt(col++); contact.D4_HrLimit = cursor.getDouble(col++);
					
					contact.D5_St = cursor.getString(col++); contact.D5_Br = cursor.getString(col++); contact.D5_En = cursor.getString(col++); contact.D5_Ot = cursor.getString(col++); contact.D5_Comm = cursor.getString(col++); contact.D5_Hr = cursor.getDouble(col++); 
					
					value = cursor.getString(col - 3);
					if (value==null) { value = "0"; }
					 ot = calcOvertime(value); 
				     norm = calcNormalHour(contact.D5_Hr,ot);
				    //so in IOS HoursOT 2:30 = 2:30 as text , and Hr = the full amount
					//in Android, 2:30 = 2.5 or 2.50..full amount
					contact.D5_HrOt = ot;
					contact.D5_HrNormal = norm; 

					contact.D5_Allowance = cursor.getDouble(col++); contact.D5_OTRate = cursor.getDouble(col++);
					contact.D5_WorkType = cursor.getInt(col++); contact.D5_HrLimit = cursor.getDouble(col++);
					
					contact.D6_St = cursor.getString(col++); contact.D6_Br = cursor.getString(col++); contact.D6_En = cursor.getString(col++); contact.D6_Ot = cursor.getString(col++); contact.D6_Comm = cursor.getString(col++); contact.D6_Hr = cursor.getDouble(col++);
					
					value = cursor.getString(col - 3);
					if (value==null) { value = "0"; }
					 ot = calcOvertime(value); 
				     norm = calcNormalHour(contact.D6_Hr,ot);
				    //so in IOS HoursOT 2:30 = 2:30 as text , and Hr = the full amount
					//in Android, 2:30 = 2.5 or 2.50..full amount
					contact.D6_HrOt = ot;
					contact.D6_HrNormal = norm; 

					contact.D6_Allowance = cursor.getDouble(col++); contact.D6_OTRate = cursor.getDouble(col++);
					contact.D6_WorkType = cursor.getInt(col++); contact.D6_HrLimit = cursor.getDouble(col++);
					
					contact.D7_St = cursor.getString(col++); contact.D7_Br = cursor.getString(col++); contact.D7_En = cursor.getString(col++); contact.D7_Ot = cursor.getString(col++); contact.D7_Comm = cursor.getString(col++); contact.D7_Hr = cursor.getDouble(col++);
					
					value = cursor.getString(col - 3);
					if (value==null) { value = "0"; }
					 ot = calcOvertime(value); 
				     norm = calcNormalHour(contact.D7_Hr,ot);
				    //so in IOS HoursOT 2:30 = 2:30 as text , and Hr = the full amount
					//in Android, 2:30 = 2.5 or 2.50..full amount
					contact.D7_HrOt = ot;
					contact.D7_HrNormal = norm; 
					
					contact.D7_Allowance = cursor.getDouble(col++); contact.D7_OTRate = cursor.getDouble(col++);
					contact.D7_WorkType = cursor.getInt(col++); contact.D7_HrLimit = cursor.getDouble(col++);
					
					// After Sunday's group, which spans 79 to 88, col is 89, the PaidBreak column.
					contact.PaidBreak = cursor.getInt(col++);
					
					//need to store down old and new ID
				 	int newID = dbx.insert(contact);
					// The int returned by insert is taken as the new row's id.
					String newIDx = String.valueOf(newID);
					
					// Column 0 is read again as text, the same old id stored in student_ID, so the
					// key has the same string form that getString gives for the shift table's id.
					oldNewIDX.put(cursor.getString(0), newIDx);
					counter++;

			} while (cursor.moveToNext());
		}
		// counter grows once per inserted timesheet and is the method's return value.
		Log.d(TAG, "INSERTED:" + counter + " RECORDS");
		
		// Split shifts from the iOS table
		String getAllTimeEntries2 = "SELECT idxtimesheet,idxclient,autoid,entrydate,day,starttime,"+
				" finishtime, breaktime, overtime, comments, hoursnormal, hoursovertime, hourstotal,worktype, multiplier, allowance,  "+
				"dailyhourlimit, overtimemethod, shiftnumber  "+
				"FROM tblSplitShiftIOS";
		
		// Also read by position: index 0 is the old timesheet id, then the shift fields in the
		// order they are assigned below.
		Cursor shiftCursor = db.rawQuery(getAllTimeEntries2, null);
		shiftCursor.moveToFirst(); //moveToFirst and then I can access colum(0) etc similar to IOS

		SplitShiftRepo db6= new SplitShiftRepo(mContext);

		Log.d(TAG, "SHIFT CURSOR LENGTH=" + shiftCursor.getCount());
		// Nothing is inserted when the iOS shift table is empty.
		if (shiftCursor.getCount()>0) {
		if (shiftCursor.moveToFirst()) {
			do {
				SplitShift contact =  new SplitShift();
				//first column is the old timesheet id, looked up in the map of old to new ids
				String stId = shiftCursor.getString(0);
				
				String matchID;
				// A shift whose old timesheet id is not in the map, for example one whose
				// timesheet row was not migrated, gets IdxTimesheet 0.
				if (oldNewIDX.containsKey(stId)) {
					matchID = oldNewIDX.get(stId);
				} else {
				    matchID="0";
				}
				// Integer.valueOf parses text that is either String.valueOf of an int or the
				// literal "0", so it is always numeric.
				contact.IdxTimesheet = Integer.valueOf(matchID);
				contact.IdxClient = shiftCursor.getInt(1);
				contact.AutoID = shiftCursor.getInt(2);
				contact.EntryDate = shiftCursor.getString(3);
				contact.Day = shiftCursor.getString(4);
				contact.StartTime = shiftCursor.getString(5);
				contact.FinishTime = shiftCursor.getString(6);
				contact.BreakTime = shiftCursor.getString(7);
				contact.OverTime = shiftCursor.getString(8);				
				contact.Comments = shiftCursor.getString(9);
				contact.HoursNormal = shiftCursor.getDouble(10);
				contact.HoursOvertime = shiftCursor.getDouble(11);
				contact.HoursTotal = shiftCursor.getDouble(12);
				contact.Worktype = shiftCursor.getInt(13);
				contact.Multiplier = shiftCursor.getDouble(14);
				contact.Allowance = shiftCursor.getDouble(15);
				contact.DailyHourLimit = shiftCursor.getDouble(16);	
				
				contact.OvertimeMethod = shiftCursor.getInt(17);
				contact.ShiftNumber = shiftCursor.getInt(18);				

				// Each shift is inserted through SplitShiftRepo without a ShiftID.
				db6.insert(contact);
				} while (shiftCursor.moveToNext());
		}	
			Log.d(TAG, "SHIFT ADJUSTMENTS");
		}
			
		// Both cursors are closed only after both loops have finished reading.
		cursor.close();
		shiftCursor.close();
			
			// db is closed first; getDefaultClientID is then called on the StudentRepo built
			// earlier.
			db.close();
			dbx.getDefaultClientID();
			Log.d(TAG, "COMPLETED MigrateIOSDAta");
			return counter;
	}



	/**
	 * Rounds half-up to the given number of decimal places; a negative count throws
	 * IllegalArgumentException. new BigDecimal(double) keeps the exact binary value, so rounding
	 * acts on that value.
	 */
	private static double round(double value, int places) {
	  if (places < 0) throw new IllegalArgumentException();

	  BigDecimal bd = new BigDecimal(value);
	  // Example: 20 minutes give 0.33333..., which becomes 0.3333 at four places.
	  bd = bd.setScale(places, RoundingMode.HALF_UP);
	  return bd.doubleValue();
	}

	/**
	 * Converts h:mm text to decimal hours; text without a colon, including an empty string,
	 * returns 0.0. Only the first two parts of the split are used, and parts that are not whole
	 * numbers make Integer.parseInt throw NumberFormatException, which is not caught here or in
	 * MigrateIOSData.
	 */
	private double calcOvertime(String ot) {
		double igx=0.0;
		if ((ot.length()>0) && (ot.contains(":"))){
			String[] splitstr = ot.split(":");
			String hr = splitstr[0];
			String mins = splitstr[1];

            int hrInt = Integer.parseInt(hr);
            int minsInt = Integer.parseInt(mins);

            // Works in total minutes: "2:30" gives 2*60 + 30 = 150.
            igx = (hrInt*60) + minsInt ;

            // igx is a double, so this division keeps the fraction: 150 / 60 = 2.5 hours.
            igx = igx/60;
            igx = round(igx,4);

		}

		return igx; //0:30 = 0.5
	}

	/**
	 * Returns hr minus ot with no lower bound, so overtime above the day's total gives a negative
	 * result: 1.0 minus 2.5 is -1.5.
	 */
	private double calcNormalHour(double hr, double ot) {
		//hr is the main feature. ot subtracts from this
		double normal = hr - ot;
		return normal;
		
	}

	
}// END dbHelper
