/*
 * Robolectric tests of the data layer. They write through the app's helpers and DAOs and read back
 * through the same classes or through raw SQL counts. count() opens its own readable database for
 * each query and closes the cursor and the database afterwards, so a test can check rows that
 * another class committed. The tests cover tables, clients, weekly rows and their hour summaries,
 * schema repair, leave totals, split shifts, expenses and the licence day count.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.expense.Expense;
import app.expense.ExpenseDao;
import app.license.LicenseManager;
import app.settings.ShiftDatabase;
import app.settings.ShiftEntry;
import app.settings.ShiftRecord;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the number of matching rows is returned. The args bind to the ? placeholders in order.
     */
    private int count(String sql, String... args) {
        SQLiteDatabase db = new TimesheetDbHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void databaseIsMadeWithItsTables() {
        for (String table : new String[]{"TimeEntry", "tblClient", "tblExpense", "tblSplitShift", "tblSettings"}) {
            // The table name is the assertion message, so a failure names the missing table.
            assertEquals(table, 1, count("SELECT name FROM sqlite_master WHERE type='table' AND name=?", table));
        }
    }

    @Test
    public void clientSavedReadsBack() {
        SettingsRecord client = new SettingsRecord();
        client.clientName = "Acme";
        client.project = "Depot";
        client.hourlyRate = 42.5;
        client.active = 1;
        ClientDao dao = new ClientDao(context);
        int id = dao.insertClient(client);
        SettingsRecord read = dao.getClient(id);
        assertEquals("Acme", read.clientName);
        assertEquals("Depot", read.project);
        assertEquals(42.5, read.hourlyRate, 0.001);
    }

    @Test
    public void weekReadsBackAndWeeklyOvertimeFollowsTheSetting() {
        ProductRecord week = new ProductRecord();
        week.weekStarting = "2026-12-07";
        week.clientName = "Acme";
        week.d1Start = "09:00";
        week.d1End = "18:00";
        week.d1Hours = 9;
        week.hoursNormal = 45;
        week.hoursTotal = 45;
        TimeEntryRepository repo = new TimeEntryRepository(context);
        int id = repo.insertTimeEntry(week, false);
        ProductRecord read = repo.getTimeEntry(id);
        assertEquals("09:00", read.d1Start);
        assertEquals(9, read.d1Hours, 0.001);
        assertEquals(45, read.hoursTotal, 0.001);

        // With weeklyothours at 38, mode 2 splits the stored 45 hours into 38 normal and 7
        // overtime (45 − 38). Mode 1 returns the stored 45 as normal and 0 overtime. Each value
        // comes back as text such as "38.0".
        PrefsHelper.putStringPref(context, "weeklyothours", "38");
        ArrayList weekly = repo.getHoursSummary(id, 2);
        assertEquals("38.0", weekly.get(0));
        assertEquals("7.0", weekly.get(1));
        ArrayList manual = repo.getHoursSummary(id, 1);
        assertEquals("45.0", manual.get(0));
        assertEquals("0.0", manual.get(1));
    }

    @Test
    public void storedApprovalCodeSurvivesALoadAndSave() {
        TimeEntryRepository repo = new TimeEntryRepository(context);
        int id = repo.insertTimeEntry(new ProductRecord(), false);
        SQLiteDatabase db = new TimesheetDbHelper(context).getWritableDatabase();
        // The age column is set by raw SQL, outside the record. The test then checks that loading
        // and saving the record through updateTimeEntry keeps the value 7 and does not overwrite
        // it.
        db.execSQL("UPDATE TimeEntry SET age=7 WHERE id=?", new Object[]{id});
        db.close();
        repo.updateTimeEntry(repo.getTimeEntry(id), 0);
        assertEquals(1, count("SELECT id FROM TimeEntry WHERE age=7"));
    }

    @Test
    public void dailyAllowancesCountWithoutSplitShifts() {
        ProductRecord week = new ProductRecord();
        week.weekStarting = "2026-12-07";
        week.d1Allowance = 20;
        TimeEntryRepository repo = new TimeEntryRepository(context);
        int id = repo.insertTimeEntry(week, false);
        // Index 3 of the summary holds the allowance total. The single daily allowance of 20 has
        // to count even though no split-shift rows exist.
        assertEquals("20.0", repo.getHoursSummary(id, 1).get(3));
    }

    @Test
    public void structureCheckAddsMissingColumnsWhenTheShiftTableIsMissing() {
        SQLiteDatabase db = new TimesheetDbHelper(context).getWritableDatabase();
        // The per-shift table is dropped and the PaidBreak column is removed from TimeEntry.
        // checkDataStructure must then restore the column even with tblTimeEntry absent.
        db.execSQL("DROP TABLE IF EXISTS tblTimeEntry");
        db.execSQL("ALTER TABLE TimeEntry DROP COLUMN PaidBreak");
        db.close();
        new TimeEntryRepository(context).checkDataStructure();
        assertEquals(1, count("SELECT name FROM pragma_table_info('TimeEntry') WHERE name='PaidBreak'"));
    }

    @Test
    public void leaveDaysCountInTheLeaveTotals() {
        ProductRecord week = new ProductRecord();
        week.weekStarting = "2026-12-07";
        week.d1Start = "09:00";
        week.d1End = "17:00";
        week.d1Hours = 8;
        week.d1WorkType = 2;
        TimeEntryRepository repo = new TimeEntryRepository(context);
        repo.createTimeEntryTable();
        int id = repo.insertTimeEntry(week, false);
        app.settings.TimeEntryRepository shifts = new app.settings.TimeEntryRepository(context);
        // refreshTempData copies the week into the per-shift table. The 8 hours of the day with
        // work type 2 then appear at index 1 of the leave totals.
        shifts.refreshTempData("2026-12-07", "2026-12-13", id, id);
        assertEquals("8.0", shifts.getLeaveTotals(id).get(1));
    }

    @Test
    public void shiftSavedReadsBackAndIsDeleted() {
        new TimeEntryRepository(context).createTimeEntryTable();
        app.settings.TimeEntryRepository shifts = new app.settings.TimeEntryRepository(context);
        ShiftEntry entry = new ShiftEntry();
        entry.idxTimesheet = 7;
        entry.entryDate = "2026-12-08";
        entry.day = "2";
        entry.startTime = "13:00";
        entry.finishTime = "17:00";
        entry.hoursTotal = 4;
        entry.shiftNumber = 2;
        // The autoId returned here links the split-shift record below to this shift row.
        // ShiftDatabase.insertShift must return a positive id.
        int autoId = shifts.insertShift(entry, 0);
        ShiftRecord split = new ShiftRecord();
        split.idxTimesheet = 7;
        split.autoId = autoId;
        split.entryDate = "2026-12-08";
        split.shiftNumber = 2;
        split.hoursTotal = 4;
        assertTrue(new ShiftDatabase(context).insertShift(split) > 0);

        ShiftEntry read = shifts.loadEntry("2026-12-08", 7, 2);
        assertEquals("13:00", read.startTime);
        assertEquals(4, read.hoursTotal, 0.001);

        // Two deletes run, one by timesheet, date and shift number and one by autoId. Both tables
        // are then checked empty for timesheet 7 under their own column names.
        shifts.deleteShift(7, "2026-12-08", 2);
        shifts.deleteEntries(autoId);
        assertEquals(0, count("SELECT * FROM tblSplitShift WHERE IdxTimesheet=7"));
        assertEquals(0, count("SELECT * FROM tblTimeEntry WHERE TimeEntryID=7"));
    }

    @Test
    public void expenseSavesAndListsForItsTimesheet() {
        Expense expense = new Expense();
        expense.position = 3;
        expense.category = "Fuel";
        expense.amount = 12.5;
        expense.imageLink = "receipt_1.jpg";
        ExpenseDao dao = new ExpenseDao(context);
        dao.insertExpense(expense);
        // "$" is the currency symbol and 3 is the timesheet position. Index 3 of the returned row
        // holds the image link.
        String[][] rows = dao.getTimesheetExpenses("$", 3);
        assertEquals(1, rows.length);
        assertEquals("receipt_1.jpg", rows[0][3]);
        assertEquals(12.5, dao.sumExpenseAmounts(3, 3), 0.001);
    }

    @Test
    public void daysLeftCountDownToTheStoredDateAndNoDateIsExpired() {
        LicenseManager licence = new LicenseManager(context);
        // With no subdate stored, the day count must not be positive. A date ten days ahead must
        // then give exactly 10.
        assertFalse(licence.daysUntilSubDate() > 0);
        Calendar in10 = Calendar.getInstance();
        in10.add(Calendar.DATE, 10);
        PrefsHelper.putStringPref(context, "subdate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in10.getTime()));
        assertEquals(10, licence.daysUntilSubDate());
    }
}
