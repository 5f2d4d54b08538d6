/*
 * Holds one expense record: the constants name the tblExpense table and its columns, and the
 * public fields carry one row, with Amount as a double and ReceiptDate as text.
 */
package com.zallalio.tplus.Receipt;

public class Receipt {
    public static final String TABLE = "tblExpense";
    public static final String KEY_ID = "ExpenseID";
    public static final String KEY_Amount = "Amount";
    public static final String KEY_Notes = "Notes";
    public static final String KEY_TimesheetID = "TimesheetID";
    public static final String KEY_Category = "Category";
    public static final String KEY_ReceiptDate = "ReceiptDate";
    public static final String KEY_Link = "Link";

    public int ExpenseID;
    public double Amount;
    public int TimesheetID;
    public String Category;
    public String ReceiptDate;
    public String Notes;
    public String Link;
}
