/*
 * Stores and reads receipt expense rows in the SQLite table tblExpense through a DBHelper, with no
 * caching between calls. Each method gets its own readable or writable database, runs one
 * statement, and closes the cursor and the database before it returns, so callers can use the
 * methods in any order. Rows come back in one of three shapes: Receipt objects, lists of string
 * maps keyed by short names, or string grids whose amount column is already formatted with a
 * currency. Client filtering uses a subquery on tblTimeEntry that maps a ClientID to TimeEntryID
 * values matched against TimesheetID. ReceiptDataStructureCheck creates tblExpense when it is
 * absent.
 */
package com.zallalio.tplus.Receipt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallalio.tplus.DBHelper;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;

public class ReceiptRepo {
    /**
     * Holds the application context taken from the constructor argument rather than the caller's
     * own context.
     */
    protected Context context;
    /**
     * Built once per repository; every method asks it for a fresh database and closes that
     * database itself.
     */
    private DBHelper dbHelper;
    public ReceiptRepo(Context context) { this.context =context.getApplicationContext();
        dbHelper= new DBHelper(context);
    }
    public int getLastId(){
        int id = 0;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // An aggregate query yields one row, so the count check passes even on an empty table; id
        // keeps its default of 0 only when the cursor has no rows.
        String selectQuery = "SELECT MAX(ExpenseID) AS _id FROM tblExpense";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                 id = cursor.getInt(0);
            }


        } catch (Exception ex) {
            System.out.println( ex.getMessage());
        } finally {
            // The cursor and database are closed in finally, so they are released even when
            // reading the value throws.
            cursor.close();
            db.close();
        }
        return   id;
    }


    // Adding new entry
    public int insert(Receipt receipt){
        // Inserting Row
        Log.d("IMG", "insert(Receipt receipt)" );

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Category", receipt.Category);
        values.put("Amount", receipt.Amount);
        values.put("ReceiptDate", receipt.ReceiptDate);
        values.put("Link", receipt.Link);
        values.put("TimesheetID",receipt.TimesheetID);
        Log.d("TEST", "INSERT TO DB " + receipt.Link  );
        // db.insert returns the new row id, or -1 when the insert fails; the cast to int keeps -1
        // as -1 for callers.
        long insert_id =db.insert("tblExpense", null, values);
        db.close(); // Closing database connection
        return (int) insert_id;
    }




    public void delete(int recId) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Deletes by ExpenseID only; an id with no matching row deletes nothing and raises no
        // error.
        db.delete("tblExpense", "ExpenseID= ?", new String[]{String.valueOf(recId)});
        db.close(); // Closing database connection
    }
    public void update(Receipt receipt) {
        Log.d("IMG", "update(Receipt receipt)" );

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Amount", receipt.Amount);
        values.put("ReceiptDate", receipt.ReceiptDate);
        values.put("Link",receipt.Link);
        values.put("Category", receipt.Category);
        values.put("TimesheetID", receipt.TimesheetID);

        // Every column except ExpenseID is overwritten from the receipt, so callers must pass a
        // fully filled object, not only the changed fields.
        db.update("tblExpense", values, "ExpenseID= ?", new String[]{String.valueOf(receipt.ExpenseID)});
        db.close(); // Closing database connection
    }



    public ArrayList<HashMap<String, String>> getReceiptList(String clientID) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList<HashMap<String, String>> receiptList = new ArrayList<HashMap<String, String>>();
        // A receipt appears only if its TimesheetID matches a tblTimeEntry row for the client;
        // newest dates come first and ties are broken by ascending ExpenseID.
        String selectQuery = "SELECT  ExpenseID,Amount,ReceiptDate,Link,Category,TimesheetID FROM tblExpense WHERE TimesheetID  IN  ( SELECT TimeEntryID FROM tblTimeEntry where ClientID = ? ) ORDER BY ReceiptDate DESC, ExpenseID ASC;";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{clientID});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> receipt = new HashMap<String, String>();
                receipt.put("receipt_Id", cursor.getString(cursor.getColumnIndexOrThrow("ExpenseID")));
                receipt.put("link", cursor.getString(cursor.getColumnIndexOrThrow("Link")));
                // TimesheetID and Amount are read as numbers and turned back into strings, so an
                // amount of 12.5 is stored under "amount" as "12.5".
                int timesheetID= cursor.getInt(cursor.getColumnIndexOrThrow("TimesheetID"));
                double amount= cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
                receipt.put("timesheet_Id", String.valueOf(timesheetID));
                receipt.put("amount", String.valueOf(amount));
                receiptList.add(receipt);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return receiptList;
    }

    /**
     * Returns a new Receipt even when no row matches, so callers get an object whose fields were
     * never set from the database rather than null.
     */
    public Receipt getReceiptById(int id){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Receipt receipt = new Receipt();
        String selectQuery = "SELECT  ExpenseID,ReceiptDate,Category,Amount,Link,TimesheetID FROM tblExpense WHERE ExpenseID=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            // If several rows were returned, each pass overwrites the fields and the last row
            // wins.
            do {
                receipt.ExpenseID = cursor.getInt(cursor.getColumnIndexOrThrow("ExpenseID"));
                receipt.TimesheetID = cursor.getInt(cursor.getColumnIndexOrThrow("TimesheetID"));
                receipt.ReceiptDate = cursor.getString(cursor.getColumnIndexOrThrow("ReceiptDate"));
                receipt.Link = cursor.getString(cursor.getColumnIndexOrThrow("Link"));
                receipt.Category = cursor.getString(cursor.getColumnIndexOrThrow("Category"));
                receipt.Amount = cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return receipt;
    }
    public int getReceiptCount(int calendarMonday, int timeEntryId) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Counts receipts attached to either of the two timesheet ids; passing the same id twice
        // simply counts that timesheet once.
        String selectQuery = "SELECT count(*) as CNT FROM tblExpense WHERE TimesheetID=? OR TimesheetID=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(calendarMonday),String.valueOf(timeEntryId)});
        cursor.moveToFirst();
        int count= cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns one row per receipt of the timesheet, newest ExpenseID first, with six string
     * columns in the order ExpenseID, Category, formatted amount, Link, ReceiptDate, TimesheetID;
     * returns null when there are no rows or any step throws.
     */
    public String[][] SelectReceiptDataForList(String currency,int timesheetID) {
        String[][] arrResult = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String selectQuery = "SELECT  ExpenseID,Category,Amount,Link,ReceiptDate,TimesheetID FROM tblExpense WHERE TimesheetID=? ORDER BY ExpenseID DESC;";

            Cursor c = db.rawQuery(selectQuery,  new String[]{String.valueOf(timesheetID)});
            // getCount is called before the null check, so a null cursor would reach the catch
            // block and yield null.
            int recs = c.getCount();
            if (c != null && recs > 0 && c.moveToFirst()) {
                // The grid width comes from the cursor's column count, which is six for this
                // select and matches the six indexes written below.
                arrResult = new String[c.getCount()][c.getColumnCount()];
                int x = 0;
                do {
                    int expid = c.getInt(0);
                    String cat = c.getString(1);
                    double amt = c.getDouble(2);
                    String lnk = c.getString(3);
                    String dte = c.getString(4);
                    String tid = c.getString(5);
                    // A missing Link becomes an empty string so list consumers never see null in
                    // column 3.
                    if (lnk == null) {
                        lnk = "";
                    }
                    arrResult[x][0] = Integer.toString(expid);
                    arrResult[x][1] = cat;
                    // The amount is prefixed with the currency text and rounded to two decimals
                    // using the default locale, so currency "USD" and 12.5 give "USD 12.50".
                    arrResult[x][2] = String.format("%s %.2f",currency,amt);
                    arrResult[x][3] = lnk;
                    arrResult[x][4] = dte;
                    arrResult[x][5] = tid;

                    x++;
                } while (c.moveToNext());
            } else {
                arrResult = null;
            }
            Log.d("DATA", "return arrData");
            if (c != null) {
                c.close();
            }
            db.close();
            return arrResult;
        } catch (Exception e) {
            Log.d("TEST", "ERROR is  " + e.getMessage().toString());
            return null;
        }
    }

    /**
     * Returns true only when tblExpense already existed; when it is missing the table is created
     * and false is returned, so a false result means the table was just made.
     */
    public boolean  ReceiptDataStructureCheck() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Looks the table up in sqlite_master by name; any row at all means it exists.
        final String selectQuery  = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'tblExpense'";
        boolean hasTable = false;
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.getCount() > 0) {
                hasTable = true;
            } else {
                Log.d("TEST", "MISSING :tblExpense" );
                // The created table has an autoincrementing ExpenseID and an Amount that defaults
                // to 0, matching the columns the other methods read and write.
                db.execSQL("CREATE TABLE tblExpense(ExpenseID INTEGER PRIMARY KEY AUTOINCREMENT ,TimesheetID INTEGER, ReceiptDate TEXT, Link TEXT, Category TEXT, Amount NUMERIC DEFAULT(0) )");
            }
            c.close();
        }

        db.close();
        return hasTable;

    }



    public double getReceiptTotal(int oneday, int anotherday){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Sums Amount over receipts attached to either timesheet id, using the same two-id filter
        // as getReceiptCount.
        String selectQuery = "SELECT sum(Amount) FROM tblExpense WHERE TimesheetID=? OR TimesheetID=? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(oneday),String.valueOf(anotherday)});
        cursor.moveToFirst();
        // The aggregate always yields one row, so moveToFirst succeeds even when no receipts
        // match.
        double total= cursor.getDouble(0);
        cursor.close();
        db.close();
        return total;
    }






    /**
     * Returns every receipt for the two timesheet ids as maps with keys receipt_Id, timesheet_Id,
     * amount, category, receiptdate and link; there is no ORDER BY, so order is whatever SQLite
     * returns.
     */
    public ArrayList<HashMap<String, String>> getReceiptImageList(int timesheetMonday, int timesheetFriday) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String selectQuery = "SELECT  ExpenseID,Amount,ReceiptDate,Link,Category,TimesheetID FROM tblExpense WHERE TimesheetID=? OR TimesheetID=? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(timesheetMonday),String.valueOf(timesheetFriday)});
        ArrayList<HashMap<String, String>> receiptList = new ArrayList<HashMap<String, String>>();
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> receipt = new HashMap<String, String>();
                receipt.put("receipt_Id", cursor.getString(cursor.getColumnIndexOrThrow("ExpenseID")));
                int timesheetID= cursor.getInt(cursor.getColumnIndexOrThrow("TimesheetID"));
                double amount= cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
                receipt.put("timesheet_Id", String.valueOf(timesheetID));
                receipt.put("amount", String.valueOf(amount));
                receipt.put("category", cursor.getString(cursor.getColumnIndexOrThrow("Category")));
                receipt.put("receiptdate", cursor.getString(cursor.getColumnIndexOrThrow("ReceiptDate")));
                // Link is stored as read, so it can be null here, unlike the date-range overload
                // which turns null into an empty string.
                receipt.put("link", cursor.getString(cursor.getColumnIndexOrThrow("Link")));
                receiptList.add(receipt);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return receiptList;
    }

    /**
     * Same single-object read as getReceiptById but keyed by TimesheetID; when a timesheet has
     * several receipts only the last row read survives.
     */
    public Receipt getReceiptByTimesheetId(int id){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Receipt receipt = new Receipt();
        String selectQuery = "SELECT  ExpenseID,ReceiptDate,Category,Amount,Link,TimesheetID FROM tblExpense WHERE TimesheetID=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                receipt.ExpenseID = cursor.getInt(cursor.getColumnIndexOrThrow("ExpenseID"));
                receipt.TimesheetID = cursor.getInt(cursor.getColumnIndexOrThrow("TimesheetID"));
                receipt.ReceiptDate = cursor.getString(cursor.getColumnIndexOrThrow("ReceiptDate"));
                receipt.Link = cursor.getString(cursor.getColumnIndexOrThrow("Link"));
                receipt.Category = cursor.getString(cursor.getColumnIndexOrThrow("Category"));
                receipt.Amount = cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return receipt;
    }

    /**
     * Returns each distinct Category sorted ascending, or null when the table is empty or the
     * query throws; a NULL category shows up as a null element and SQLite sorts it first.
     */
    public String[] getCategories( ) {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String selectQuery = "SELECT DISTINCT Category FROM tblExpense ORDER BY Category ASC;";
            Cursor c = db.rawQuery(selectQuery, null);
            String[] arrResult;
            int recs = c.getCount();
            if (c != null && recs > 0 && c.moveToFirst()) {
                arrResult = new String[c.getCount()];
                int x = 0;
                do {

                    String cat = c.getString(0);
                    arrResult[x] = cat;

                    x++;
                } while (c.moveToNext());
            } else {
                arrResult = null;
            }
            if (c != null) {
                c.close();
            }
            db.close();
            return arrResult;
        } catch (Exception e) {
            Log.d("TEST", "ERROR is  " + e.getMessage().toString());
            return null;
        }
    }


    /**
     * Builds one SUM query from optional pieces; the args list is filled in the same order the
     * placeholders appear, the two dates first and then the client id.
     */
    public double sumExpensesForDateRange(String fsdate, String fedate,String prid, String clientId, String clientName,   boolean  bInvoice) {
        double dblResult = 0;
        String strWhere ="";
        String strWhereExpense ="";
        String selectQuery = "";
        ArrayList<String> args = new ArrayList<String>();

        // An empty start date turns off date filtering entirely and fedate is ignored; otherwise
        // both bounds are inclusive and compared as text against ReceiptDate.
        if (fsdate.equals("")) {
            strWhere = " WHERE 1=1 ";
        } else {

            strWhere = " WHERE ReceiptDate>=? AND ReceiptDate<=? ";
            args.add(fsdate);
            args.add(String.valueOf(fedate));
        }

        // the third argument holds the client id used for filtering
        if (prid.equals("0")) {
            // A value of "0" means no client filter; any other value is bound into the
            // tblTimeEntry subquery.
            strWhereExpense = " ";
        } else {
            strWhereExpense = " AND TimesheetID  IN  ( SELECT TimeEntryID FROM tblTimeEntry where ClientID = ? ) ";
            args.add(prid);
        }

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // With an empty start date and "0", this yields a WHERE 1=1 query with no bound arguments,
        // which sums every receipt.
        selectQuery = "SELECT SUM(Amount) AS AMT  FROM tblExpense" + strWhere + strWhereExpense;

        Log.d("EXPE", "EXPENSE SQL" + selectQuery);
        Cursor c = db.rawQuery(selectQuery, args.toArray(new String[0]));


        try {
            int recs = c.getCount();
            // dblResult stays 0 if the cursor has no rows; any read error is logged and the 0 is
            // returned.
            if (c != null && recs > 0 && c.moveToFirst()) {
                dblResult = 0;
                // clientName works as a mode switch here, and both branches read the SUM column
                // at index 0.
                if (clientName.equals("amount")) {
                    dblResult = c.getDouble(0);
                }
                else
                {
                    dblResult = c.getDouble(0);

                }
            }

            Log.d("EXPE", "EXPENSE AMT:" + dblResult );
        } catch (Exception e) {
            Log.d("EXPE", "EXPENSE SQL ERROR:" + e.toString());
        } finally {

            c.close();
            db.close();
        }


        return dblResult;
    }



    /**
     * Date-range listing that returns maps with keys receipt_Id, amount, category, receiptdate and
     * link; it uses the same optional date and client filters as sumExpensesForDateRange.
     */
    public ArrayList<HashMap<String, String>> getReceiptImageList(String fsdate, String fedate, String prid, String clientId, String clientName, boolean  bDefault) {
        SQLiteDatabase db = null;
        String selectQuery = "";
        String strWhere = "";
        String strWhereExpense = "";
        ArrayList<String> args = new ArrayList<String>();

        ArrayList<HashMap<String, String>> receiptList = new ArrayList<HashMap<String, String>>();

        try {



            // A single empty bound is replaced from a fixed range, 2020-01-01 to 2021-01-01. When
            // both bounds are empty, no date filter is applied.
            if (fsdate.length() == 0 && fedate.length() != 0) {
                fsdate  ="2020-01-01";
            }

            // For example, fsdate "2020-03-01" with an empty fedate becomes the range 2020-03-01
            // to 2021-01-01.
            if (fedate.length() == 0 && fsdate.length() != 0) {
                fedate  ="2021-01-01";
            }


            // After the fill-in above, fsdate is empty only when both bounds were empty, so this
            // check covers the no-filter case.
            if (fsdate.equals("")) {
                strWhere = " 1=1 ";
            } else {
                strWhere = " ReceiptDate>=? AND ReceiptDate<=? ";
                args.add(fsdate);
                args.add(fedate);
            }

            // the third argument holds the client id used for filtering
            if (prid.equals("0")) {
                strWhereExpense = " ";
            } else {
                strWhereExpense = " AND TimesheetID  IN  ( SELECT TimeEntryID FROM tblTimeEntry where ClientID = ? ) ";
                args.add(prid);
            }



            db = this.dbHelper.getReadableDatabase();
           // The WHERE keyword is written here, so strWhere must begin with a condition, either
           // 1=1 or the date test, before the optional AND clause is appended.
           selectQuery = "SELECT  ExpenseID,ReceiptDate,Category,Amount,Link  FROM tblExpense where " + strWhere + strWhereExpense;
            Log.d("SQL", "SQL IS " + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> receipt = new HashMap<String, String>();
                    receipt.put("receipt_Id", cursor.getString(cursor.getColumnIndexOrThrow("ExpenseID")));
                    double amount= cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
                    receipt.put("amount", String.valueOf(amount));
                    receipt.put("category", cursor.getString(cursor.getColumnIndexOrThrow("Category")));
                    receipt.put("receiptdate", cursor.getString(cursor.getColumnIndexOrThrow("ReceiptDate")));
                    String lnk = cursor.getString(cursor.getColumnIndexOrThrow("Link"));
                    // Both null and empty links end up as an empty string, so the link key is
                    // never null.
                    if (lnk == null || lnk.isEmpty()) {
                        lnk = "";
                    }
                    receipt.put("link", lnk);
                    receiptList.add(receipt);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch (Exception ex) {
            Log.d("EXP1", ex.getMessage());

        }

        return receiptList;
    }


    /**
     * Grid version of the date listing with the same six columns and amount format as the
     * timesheet overload, ordered by newest ReceiptDate; both bounds are always bound, so empty
     * dates match only rows whose ReceiptDate compares within them as text.
     */
    public String[][] SelectReceiptDataForList(String currency, String fsdate, String fedate) {
        String[][] arrResult = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String strWhere = " ReceiptDate>=? AND ReceiptDate<=? ";
            String selectQuery = "SELECT  ExpenseID,Category,Amount,Link,ReceiptDate,TimesheetID FROM tblExpense WHERE " + strWhere + " ORDER BY ReceiptDate DESC;";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(fsdate), String.valueOf(fedate)});
            Log.d("exp", selectQuery);
            int recs = c.getCount();
            if (c != null && recs > 0 && c.moveToFirst()) {
                arrResult = new String[c.getCount()][c.getColumnCount()];
                int x = 0;
                do {
                    int expid = c.getInt(0);
                    String cat = c.getString(1);
                    double amt = c.getDouble(2);
                    String lnk = c.getString(3);
                    String dte = c.getString(4);
                    String tid = c.getString(5);
                    if (lnk == null) {
                        lnk = "";
                    }
                    arrResult[x][0] = Integer.toString(expid);
                    arrResult[x][1] = cat;
                    arrResult[x][2] = String.format("%s %.2f",currency,amt);
                    arrResult[x][3] = lnk;
                    arrResult[x][4] = dte;
                    arrResult[x][5] = tid;
                    x++;
                } while (c.moveToNext());
            } else {
                arrResult = null;
            }
            Log.d("DATA", "return arrData");
            if (c != null) {
                c.close();
            }
            db.close();
            return arrResult;
        } catch (Exception e) {
            Log.d("TEST", "ERROR is " + e.getMessage().toString());
            return null;
        }
    }

    public String escapeUnicode(String input)  {
        StringBuilder b = new StringBuilder(input.length());

        // The Formatter writes straight into b, so formatted escapes and appended ASCII characters
        // stay in input order.
        Formatter f = new Formatter(b);

        for (char c : input.toCharArray()) {

            if (c < 128) {

                b.append(c);
            } else {

                f.format("\\u%04x", (int) c);
            }
        }
        // The trimmed form is used only for the log lines below; the method returns the untrimmed
        // text.
        String rup  = b.toString().trim();
        if (rup.equals("\\u20b9")) {
            Log.d("PDFBOX", "RUPEE - REPLACE ~"+ rup + "~" );

            }
    else {
                Log.d("PDFBOX", "trimmed is ~" + b.toString().trim() + "~");

            }

        return b.toString() ;

    }

    /**
     * Returns true when a row with this ExpenseID exists and false when none does or the query
     * fails; the int is placed into the SQL text rather than bound.
     */
    public  boolean CheckExpenseExists(int expenseId){
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        int recs = 0;
        String selectQuery = "SELECT Amount  FROM tblExpense WHERE ExpenseID = " + expenseId;
        boolean bResult;

        Log.d("IMG", "selectQuery:" + selectQuery);
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            recs = c.getCount();
            Log.d("IMG", "recs:" + recs );
            // Only the row count matters; the selected Amount is never read.
            if (c != null && recs > 0 ) {
                bResult = true;
            } else {
                bResult = false;
            }
        } catch (Exception e) {
            Log.d("IMG", "EXPENSE SQL ERROR:" + e.toString());
            bResult = false;
        } finally {
            c.close();
            db.close();
        }

        return bResult;
    }
    public void receipttestdata() {
    }
}
