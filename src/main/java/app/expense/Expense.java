/*
 * Plain data holder for one expense: receipt image link, date, category, note and amount.
 */
package app.expense;

public class Expense {

    public int position;

    public String imageLink;

    public String receiptDate;

    public int rank;

    public String category;

    public String note;

    public double amount;
}
