/*
 * Reads and writes expense rows in the tblExpense SQLite table through TimesheetDbHelper. Each
 * method opens a database from the helper, runs one query or change, then closes the cursor and
 * the database, so no connection is held between calls. Results come back as String[][] rows,
 * lists of string-valued HashMaps, a single Expense, or a count or sum. ensureExpenseTable creates
 * the table when it is missing. searchExpenses and getTotalAmount filter by client through a
 * subquery on tblTimeEntry.
 */
package app.expense;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import app.client.TimesheetDbHelper;

public class ExpenseDao {

    /**
     * Built once in the constructor and shared by every method, each of which opens and closes its
     * own database handle.
     */
    private TimesheetDbHelper dbHelper;
    protected Context appContext;

    public ExpenseDao(Context appContext){

        // Keeps the application context rather than the caller's, so holding this DAO does not
        // keep an Activity alive; the helper is still built from the context passed in.
        this.appContext=appContext.getApplicationContext();
        dbHelper = new TimesheetDbHelper(appContext);

    }

    /**
     * Reports whether a row with this ExpenseID exists, from the cursor's row count; an error
     * while counting is logged and reported as false.
     */
    public boolean hasExpense(int expenseID){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        boolean out=false;
        String selectQuery = "SELECT Amount  FROM tblExpense WHERE ExpenseID = "+expenseID;
        Log.d( "IMG","selectQuery:"+ selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            int recs=cursor.getCount();
            Log.d( "IMG","recs:"+ recs);
            out=(recs>0);
        } catch (Exception e) {
            out=false;
            Log.d( "IMG","EXPENSE SQL ERROR:"+ e.toString());
        }
        cursor.close();
        db.close();
        return out;
    }

    /**
     * Returns true only if tblExpense already existed. When it is missing, the table is created
     * and false is returned, so a false result on one call is followed by true on the next.
     */
    public boolean ensureExpenseTable(){
        SQLiteDatabase db    = this.dbHelper.getReadableDatabase();
        boolean        check = false;
        Cursor         cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+"tblExpense"+"'", null);
        if(cursor!= null) {
            if(cursor.getCount()>0) {
                check = true;
            } else {
                Log.d("TEST", "MISSING :tblExpense");
                db.execSQL("CREATE TABLE tblExpense(ExpenseID INTEGER PRIMARY KEY AUTOINCREMENT "
                        +",TimesheetID INTEGER"
                        +", ReceiptDate TEXT"
                        +", Link TEXT"
                        + ", Category TEXT, Amount NUMERIC DEFAULT(0) )");
            }
            cursor.close();
        }
        db.close();
        return check;
    }

    /**
     * Returns one row per expense of the given timesheet, newest ExpenseID first, or null when
     * there are none or the query fails. Columns are ID, category, formatted amount, link, receipt
     * date, timesheet ID.
     */
    public String[][] getTimesheetExpenses(String strCurr,int timesheet_id) {
        String[][] arrData=null;
        SQLiteDatabase db;
        try {
            db = this.dbHelper.getReadableDatabase();

            String selectQuery = "SELECT  ExpenseID,Category,Amount,Link,ReceiptDate,TimesheetID"
                    + " FROM tblExpense WHERE TimesheetID=?"
                    + " ORDER BY ExpenseID DESC;";
            final Cursor c = db.rawQuery(selectQuery, new String[] {String.valueOf(timesheet_id)});
            final int records = c.getCount();
            if(records>0 && c.moveToFirst()){
                // The array is sized from the cursor, and the six selected columns fill indexes 0
                // to 5 below.
                arrData = new String[ c.getCount()][c.getColumnCount() ];
                int cnt=0;
                do {
                    int exp_id=c.getInt(0);
                    String category=c.getString(1);
                    double amount=c.getDouble(2);
                    String imageLink=c.getString(3);
                    String receipt_date=c.getString(4);
                    String timesheetId=c.getString(5);
                    // A missing link becomes an empty string so callers can show it without a null
                    // check; other columns may still be null.
                    if(imageLink==null)imageLink="";
                    arrData[cnt][0]=Integer.toString( exp_id);
                    arrData[cnt][1]=category;
                    // Amount is prefixed with the currency text and rounded to two places, e.g.
                    // "$" and 12.5 give "$ 12.50"; the decimal mark follows the default locale.
                    arrData[cnt][2]= String.format("%s %.2f", strCurr, amount);
                    arrData[cnt][3]=imageLink ;
                    arrData[cnt][4]=  receipt_date;
                    arrData[cnt][5]=  timesheetId;
                    cnt++;
                } while (c.moveToNext());
            }
            Log.d( "DATA" ,"return arrData");

            c.close();
            db.close();
            return arrData;
        } catch (Exception e) {
            // Any failure, including a missing table, lands here and the method returns null, the
            // same result as for no rows.
            Log.d( "TEST" ,"ERROR is  " +e.getMessage().toString() );
        }
        return null;
    }


    /**
     * Same row layout as getTimesheetExpenses, but selects every expense whose ReceiptDate falls
     * between sDate and eDate inclusive, ordered by ReceiptDate descending.
     */
    public String[][] getExpensesByDateRange(String strCurr,String sDate,String eDate) {
        String[][] arrData=null;
        SQLiteDatabase db;
        try {
            db = this.dbHelper.getReadableDatabase();
            // ReceiptDate is TEXT, so both bounds are compared as strings; ranges hold only while
            // dates are stored year first with fixed widths, like the defaults in searchExpenses.
            String dateFilter=  " ReceiptDate>=? AND ReceiptDate<=? ";

            String selectQuery = "SELECT  ExpenseID,Category,Amount,Link,ReceiptDate,TimesheetID"
                    + " FROM tblExpense WHERE "+dateFilter
                    + " ORDER BY ReceiptDate DESC;";
            final Cursor c = db.rawQuery(selectQuery, new String[] {String.valueOf(sDate), String.valueOf(eDate)});
            Log.d("exp",selectQuery);
            final int records = c.getCount();
            if(records>0 && c.moveToFirst()){

                arrData = new String[ c.getCount()][c.getColumnCount() ];
                int cnt=0;
                do {
                    int exp_id=c.getInt(0);
                    String category=c.getString(1);
                    double amount=c.getDouble(2);
                    String imageLink=c.getString(3);
                    String receipt_date=c.getString(4);
                    String timesheetId=c.getString(5);
                    if(imageLink==null)imageLink="";
                    arrData[cnt][0]=Integer.toString( exp_id);
                    arrData[cnt][1]=category;
                    arrData[cnt][2]= String.format("%s %.2f", strCurr, amount);
                    arrData[cnt][3]=imageLink ;
                    arrData[cnt][4]=  receipt_date;
                    arrData[cnt][5]=  timesheetId;
                    cnt++;
                } while (c.moveToNext());
            }
            Log.d( "DATA" ,"return arrData");

            c.close();
            db.close();
            return arrData;
        } catch (Exception e) {
            Log.d( "TEST" ,"ERROR is " +e.getMessage().toString() );
        }
        return null;
    }


    /**
     * Deletes by ExpenseID with a bound argument; an ID with no row leaves the table unchanged.
     */
    public void deleteExpense(int expense_id ) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("tblExpense", "ExpenseID= ?", new String[] { String.valueOf( expense_id )  });
        db.close();
    }


    /**
     * Returns each distinct category in ascending order, or null when the table is empty or the
     * query fails. A NULL Category shows up as one null entry.
     */
    public  String[] getCategories(){
        String[] arrData=null;
        SQLiteDatabase db;
        try {
            db = this.dbHelper.getReadableDatabase();
            String selectQuery = "SELECT DISTINCT Category FROM tblExpense ORDER BY Category ASC;";

            final Cursor c = db.rawQuery(selectQuery, null);
            final int records = c.getCount();

            if(records>0 && c.moveToFirst()){
                arrData = new String[c.getCount()];
                int cnt=0;
                do {
                    String category=c.getString(0);
                    arrData[cnt]=category;
                    cnt++;
                } while (c.moveToNext());
            }
            c.close();
            db.close();
            return arrData;

        } catch (Exception e) {
            Log.d( "TEST" ,"ERROR is  " +e.getMessage().toString() );
        }
        return null;
    }

    /**
     * Always returns an Expense; when no row has this ID its fields keep their defaults. Columns
     * map to fields as rank from ExpenseID, position from TimesheetID, category from ReceiptDate
     * and receiptDate from Category.
     */
    public Expense getReceipt(int intId) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Expense expense = new Expense();
        String selectQuery = "SELECT  ExpenseID,ReceiptDate,Category,Amount,Link,TimesheetID FROM tblExpense WHERE ExpenseID=?";
        final Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf( intId ) });
        if (c.moveToFirst()) {
            do {

                expense.rank=  c.getInt( c.getColumnIndexOrThrow("ExpenseID"));
                expense.position=  c.getInt( c.getColumnIndexOrThrow("TimesheetID"));
                // insertExpense and updateExpense write these two fields back to the same columns,
                // so a read, change and save keeps the values where they were; changing only one
                // side would swap them.
                expense.category = c.getString( c.getColumnIndexOrThrow("ReceiptDate"));
                expense.imageLink = c.getString( c.getColumnIndexOrThrow("Link"));
                expense.receiptDate = c.getString( c.getColumnIndexOrThrow("Category"));
                expense.amount = c.getDouble( c.getColumnIndexOrThrow("Amount"));

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return expense;
    }

    /**
     * Counts expenses belonging to either timesheet. Passing the same ID twice counts that one
     * timesheet. count(*) always yields one row, so reading column 0 after moveToFirst is fine
     * even when nothing matches.
     */
    public int countExpensesForTimesheets( int timesheetID1,int timesheetID2  ){

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String selectQuery =  "SELECT count(*) as CNT FROM tblExpense WHERE TimesheetID=? OR TimesheetID=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf( timesheetID1 ), String.valueOf(  timesheetID2 ) });
        cursor.moveToFirst();
        int result = cursor.getInt(0);

        cursor.close();
        db.close();
        return result;
    }

    /**
     * Returns one HashMap per expense of either timesheet, in no set order. Every value is a
     * string, amount via String.valueOf, so 12.5 becomes "12.5" with no currency or rounding. Link
     * may be null here.
     */
    public ArrayList getExpenseMapsForTimesheets( int timesheetID1,int timesheetID2 ){


        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        String selectQuery = "SELECT  ExpenseID,Amount,ReceiptDate,Link,Category,TimesheetID"
                + " FROM tblExpense WHERE TimesheetID=? OR TimesheetID=? ";
        final Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf( timesheetID1 ), String.valueOf(  timesheetID2 ) });
        ArrayList arrData = new ArrayList();
        if (c.moveToFirst()) {
            do {
                HashMap temp = new HashMap();
                String expenseID=c.getString( c.getColumnIndexOrThrow("ExpenseID"));
                int timesheetID=c.getInt( c.getColumnIndexOrThrow("TimesheetID"));
                double amount=c.getDouble( c.getColumnIndexOrThrow("Amount"));
                String category=c.getString( c.getColumnIndexOrThrow("Category"));
                String receiptDate=c.getString( c.getColumnIndexOrThrow("ReceiptDate"));
                String imageLink=c.getString( c.getColumnIndexOrThrow("Link"));

                temp.put("receipt_Id",expenseID);
                temp.put("timesheet_Id",String.valueOf( timesheetID));
                temp.put("amount", String.valueOf( amount));
                temp.put("category",category );
                temp.put("receiptdate",receiptDate);
                temp.put("link", imageLink );


                arrData.add(temp);

            } while (c.moveToNext());
        }

        // Free up resources
        c.close();
        db.close();

        return arrData;
    }


    /**
     * Returns maps like getExpenseMapsForTimesheets, minus timesheet_Id, filtered by date range
     * and client. A client_id of "0" means all clients. appCode, appName and isID do not affect
     * the query.
     */
    public ArrayList searchExpenses(String fromDate, String toDate,String client_id,String appCode, String appName,boolean isID){
        ArrayList arrData=new ArrayList();
        try {

            // A single empty date is replaced by a fixed default. When both are empty, no date
            // filter is applied. The client filter's leading AND then follows it.
            if (fromDate.length()==0 && toDate.length()!=0)fromDate = "2020-01-01";
            if (toDate.length()==0 && fromDate.length()!=0)  toDate = "2021-01-01";
            // With no date filter, " 1=1 " keeps the WHERE clause valid so the client filter's
            // leading AND still parses.
            String dateFilter=!fromDate.equals("") ? " ReceiptDate>=? AND ReceiptDate<=? " : " 1=1 ";
            // Expenses are matched to a client by comparing their TimesheetID with TimeEntryID
            // rows of tblTimeEntry that carry that ClientID.
            String clientFilter= !client_id.equals("0") ?   " AND TimesheetID  IN  ( SELECT TimeEntryID FROM tblTimeEntry where ClientID = ? ) " : " ";
            // Arguments are added in the same order as the placeholders: the two dates first, then
            // the client ID.
            ArrayList<String> args = new ArrayList<>();
            if (!fromDate.equals("")) {
                args.add(fromDate);
                args.add(toDate);
            }
            if (!client_id.equals("0")) args.add(client_id);

            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String selectQuery = "SELECT  ExpenseID,ReceiptDate,Category,Amount,Link  FROM tblExpense where " + dateFilter + clientFilter ;
            Log.d("SQL","SQL IS "+selectQuery);
            final Cursor c = db.rawQuery(selectQuery, args.toArray(new String[0]));


            if (c.moveToFirst()) {
                do {
                    HashMap temp = new HashMap();
                    String expenseID=c.getString( c.getColumnIndexOrThrow("ExpenseID"));
                    String category=c.getString( c.getColumnIndexOrThrow("Category"));
                    String receiptDate=c.getString( c.getColumnIndexOrThrow("ReceiptDate"));
                    double amount=c.getDouble( c.getColumnIndexOrThrow("Amount"));
                    String link=c.getString( c.getColumnIndexOrThrow("Link"));
                    // Null links become "" so every map holds a string under "link".
                    if(link==null || link.isEmpty())link="";

                    temp.put("receipt_Id",expenseID);
                    temp.put("amount", String.valueOf( amount));
                    temp.put("category",category );
                    temp.put("receiptdate",receiptDate);
                    temp.put("link", link );
                    arrData.add(temp);

                } while (c.moveToNext());
            }

            c.close();
            db.close();
        }catch (Exception e){
            // On failure the list is returned as filled so far, often empty.
            Log.d("EXP1",e.getMessage());
        }

        return arrData;
    }


    /**
     * Adds up Amount over both timesheets; as with the count, passing one ID twice sums that
     * timesheet alone.
     */
    public double sumExpenseAmounts( int timesheet_id1,int timesheet_id2){

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String selectQuery =  "SELECT sum(Amount) FROM tblExpense WHERE TimesheetID=? OR TimesheetID=? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf( timesheet_id1 ),  String.valueOf( timesheet_id2 ) });
        cursor.moveToFirst();
        double result = cursor.getDouble(0);

        cursor.close();
        db.close();
        return result;

    }



    /**
     * Returns the new ExpenseID from db.insert, narrowed to int; insert gives -1 when the row
     * cannot be added. ExpenseID is left out so AUTOINCREMENT assigns it.
     */
    public int insertExpense(Expense r ) {
        Log.d( "IMG","insert(Receipt receipt)");
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Field-to-column mapping matches getReceipt and updateExpense: receiptDate goes to
        // Category, category to ReceiptDate, position to TimesheetID.
        values.put("Category", r.receiptDate);
        values.put("Amount", r.amount);
        values.put("ReceiptDate", r.category);
        values.put("Link", r.imageLink);
        values.put("TimesheetID", r.position);
        Log.d( "TEST" ,"INSERT TO DB "+r.imageLink);
        long  newid = db.insert("tblExpense", null, values);
        db.close();
        return (int) newid;
    }

    /**
     * Sums Amount with the same date and client rules as searchExpenses, but with no default for a
     * single empty date: an empty fromDate drops the date filter whatever toDate holds. appCode
     * and isID do not affect the query.
     */
    public double getTotalAmount(String fromDate, String toDate,String client_id,String appCode,String appName,boolean isID){

        String dateFilter=!fromDate.equals("") ? " WHERE ReceiptDate>=? AND ReceiptDate<=? " : " ";
        // The client filter starts with WHERE when there is no date filter and with AND after one,
        // e.g. no dates and client "7" gives " WHERE TimesheetID IN (...)" with one argument.
        String clientFilter= !client_id.equals("0") ?   (!fromDate.equals("") ? " AND" : " WHERE") + " TimesheetID  IN  ( SELECT TimeEntryID FROM tblTimeEntry where ClientID = ? ) " : " ";
        ArrayList<String> args = new ArrayList<>();
        if (!fromDate.equals("")) {
            args.add(fromDate);
            args.add(String.valueOf(toDate));
        }
        if (!client_id.equals("0")) args.add(client_id);

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String selectQuery =  "SELECT SUM(Amount) AS AMT  FROM tblExpense" + dateFilter+clientFilter;
        Log.d("EXPE","EXPENSE SQL"+selectQuery );
        final Cursor c = db.rawQuery(selectQuery, args.toArray(new String[0]));
        double expense_amount=0;
        try {
            if (c.getCount() > 0  && c.moveToFirst()) {
                if(appName.equals("amount")){
                    expense_amount=  c.getDouble(0);
                }else{
                    expense_amount=  c.getDouble(0);
                }

            }

            Log.d("EXPE","EXPENSE AMT:"+expense_amount );
        } catch (Exception e) {
            // A read failure is reported as a zero total rather than thrown.
            expense_amount=0;
            Log.d("EXPE","EXPENSE SQL ERROR:"+e.toString() );
        }
        c.close();
        db.close();
        return expense_amount;
    }

    /**
     * Overwrites every stored column of the row whose ExpenseID equals r.rank, using the same
     * mapping as insertExpense; if no row has that ID nothing changes.
     */
    public void  updateExpense(Expense r ) {
        Log.d("IMG","update(Receipt receipt)");
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Amount", r.amount);
        values.put("ReceiptDate", r.category);
        values.put("Link", r.imageLink);
        values.put("Category", r.receiptDate);
        values.put("TimesheetID", r.position);

        db.update("tblExpense", values, "ExpenseID= ?", new String[] { String.valueOf( r.rank )  });
        db.close();
    }

}
