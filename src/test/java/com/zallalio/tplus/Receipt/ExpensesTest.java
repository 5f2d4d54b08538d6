/*
 * Exercises the expense screens under Robolectric with native graphics: the ExpenseList, the
 * PDFCreatorMainActivity editor, the cropper screens and the PDF settings page. Flows are chained
 * by taking the intent one activity just started and building the next activity from it. Receipt
 * images are stood up by writing JPEGs to the temp image path that ReportUtils gives. The
 * SelectedClient singleton's rate chooses which stored receipt the editor opens, so @Before zeroes
 * it and tests set it before building the editor. Results are checked through ExpenseDao, receipt
 * files in the app directory, list adapters, toasts and the shared PDF's page count.
 */
package com.zallalio.tplus.Receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.client.ReportUtils;
import app.client.SelectedClient;
import app.expense.ExpenseDao;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.zallalio.tplus.R;
import com.zallalio.tplus.pdfcreator.PDFCreatorMainActivity;
import com.zallalio.tplus.pdfcreator.UserSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpensesTest {

    private final android.content.Context app = RuntimeEnvironment.getApplication();

    @Before
    public void clearSelection() {
        // SelectedClient is a singleton that lives across tests, so a rate left from one test
        // would make the next editor open an old receipt.
        SelectedClient.getInstance().setRate(0);
        SelectedClient.getInstance().setClientId(0);
    }

    /**
     * Creates missing parent folders first, then writes a single-colour JPEG of w by h at quality
     * 90.
     */
    private static void writeJpeg(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Both the editor and the cropper take their image from this file.
     */
    private File tempImage() {
        ReportUtils utils = new ReportUtils(app);
        return new File(utils.getExternalStoragePath(app) + utils.getTempImagePath());
    }

    private ExpenseList timesheetList() {
        Intent intent = new Intent(app, ExpenseList.class)
                .putExtra("student_Id", 5).putExtra("weekstarting", "2026-12-14");
        return Robolectric.buildActivity(ExpenseList.class, intent).setup().get();
    }

    /**
     * Builds the editor from the newest intent that from started.
     */
    private PDFCreatorMainActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PDFCreatorMainActivity.class, intent).setup().get();
    }

    private PDFCreatorMainActivity addExpense(ExpenseList list, String description, String amount) {
        // This action-bar button, whatever its id says, starts the editor for a new expense, which
        // next() then builds.
        list.getActionBar().getCustomView().findViewById(R.id.cu_button_delete).performClick();
        PDFCreatorMainActivity editor = next(list);
        ((TextView) editor.findViewById(R.id.category)).setText(description);
        ((EditText) editor.findViewById(R.id.amount)).setText(amount);
        return editor;
    }

    @Test
    public void addedExpenseWithImageIsListedAndDeleted() throws Exception {
        ExpenseList list = timesheetList();
        writeJpeg(tempImage(), 600, 400);
        PDFCreatorMainActivity editor = addExpense(list, "Taxi", "12.50");
        // Back press saves the expense and finishes the editor, and a fresh list then reads the
        // stored row.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        list = timesheetList();
        ListView lv = list.findViewById(R.id.lv_films);
        assertEquals(1, lv.getAdapter().getCount());
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Taxi", ((TextView) row.findViewById(R.id.tv_expenseNote)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_expenseAmount)).getText().toString().endsWith("12.50"));
        // The image copied from the temp file is kept as receipt_1.jpg in the app directory for
        // the first receipt.
        File receipt = new File(new ReportUtils(app).getAppDir(app), "receipt_1.jpg");
        assertTrue(receipt.exists());

        // Clicking the row opens the editor on that expense. Deleting through the toolbar menu and
        // confirming removes both the row and its image. With no rows left, the list sets no
        // adapter at all.
        lv.performItemClick(row, 0, 0);
        editor = next(list);
        ((androidx.appcompat.widget.Toolbar) editor.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_delete_user, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the confirm button before the file and list are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(receipt.exists());
        lv = timesheetList().findViewById(R.id.lv_films);
        assertNull(lv.getAdapter());
    }

    @Test
    public void newReceiptIsStoredOnceWithItsImageAndTodaysDate() throws Exception {
        writeJpeg(tempImage(), 600, 400);
        PDFCreatorMainActivity editor = Robolectric.buildActivity(PDFCreatorMainActivity.class).setup().get();
        ((TextView) editor.findViewById(R.id.category)).setText("Parking");
        EditText amount = editor.findViewById(R.id.amount);
        amount.setText("4.20");
        // Done is pressed twice before the back press, yet only one receipt may be stored: there
        // is no id 2 afterwards.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        editor.onBackPressed();

        ExpenseDao dao = new ExpenseDao(app);
        assertFalse(dao.hasExpense(2));
        assertEquals("receipt_1.jpg", dao.getReceipt(1).imageLink);
        assertTrue(new File(new ReportUtils(app).getAppDir(app), "receipt_1.jpg").exists());

        // Rate 1 opens receipt 1, which was saved with today's date, shown in the default locale's
        // long date form.
        SelectedClient.getInstance().setRate(1);
        editor = Robolectric.buildActivity(PDFCreatorMainActivity.class).setup().get();
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()),
                ((TextView) editor.findViewById(R.id.dateView)).getText().toString());
    }

    @Test
    public void amountWithDecimalCommaAndDateSurviveLeavingThroughSettings() {
        Locale locale = Locale.getDefault();
        // The German default locale uses a decimal comma, so 12.5 shows as "12,50". The finally
        // block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            app.expense.Expense e = new app.expense.Expense();
            // Here the description goes in receiptDate and the date in category, which is how the
            // empty-amount test reads them too.
            e.receiptDate = "Taxi";
            e.category = "2026-11-02";
            e.amount = 12.5;
            ExpenseDao dao = new ExpenseDao(app);
            SelectedClient.getInstance().setRate(dao.insertExpense(e));
            PDFCreatorMainActivity editor = Robolectric.buildActivity(PDFCreatorMainActivity.class).setup().get();
            EditText amount = editor.findViewById(R.id.amount);
            assertEquals("12,50", amount.getText().toString());
            // Losing focus makes the editor read "12,50" back. Leaving through the settings menu
            // must then store 12.5 and keep the date.
            amount.getOnFocusChangeListener().onFocusChange(amount, false);
            ((androidx.appcompat.widget.Toolbar) editor.findViewById(R.id.toolbar)).getMenu()
                    .performIdentifierAction(R.id.action_settings, 0);

            assertTrue(editor.isFinishing());
            assertEquals(12.5, dao.getReceipt(1).amount, 0.001);
            assertEquals("2026-11-02", dao.getReceipt(1).category);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rotateLabelShowsTheSettingItToggles() {
        PDFCreatorMainActivity editor = Robolectric.buildActivity(PDFCreatorMainActivity.class).setup().get();
        TextView label = editor.findViewById(R.id.rotateLabel);
        // The label starts as rotateLabelL, and one click toggles it to rotateLabel.
        assertEquals(app.getString(R.string.rotateLabelL), label.getText().toString());
        label.performClick();
        assertEquals(app.getString(R.string.rotateLabel), label.getText().toString());
    }

    @Test
    public void emptyAmountIsRefused() {
        PDFCreatorMainActivity editor = addExpense(timesheetList(), "Taxi", "");
        editor.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No amount entered"));
        // A refused amount is not saved, so receipt 1 comes back with an empty receiptDate instead
        // of "Taxi".
        assertEquals("", new ExpenseDao(app).getReceipt(1).receiptDate);
    }

    @Test
    public void cropWritesSmallerJpegThatTheEditorShows() throws Exception {
        File temp = tempImage();
        writeJpeg(temp, 1600, 1200);
        long before = temp.length();
        // Turned once before the crop, as a device rotation rebuilds the screen.
        CropperMainActivity cropper = Robolectric.buildActivity(CropperMainActivity.class).setup().recreate().get();
        // The crop action starts CropResultActivity, which is built from that intent.
        shadowOf(cropper).clickMenuItem(R.id.action_crop);
        Intent result = shadowOf(cropper).getNextStartedActivity();
        CropResultActivity cropResult = Robolectric.buildActivity(CropResultActivity.class, result).setup().get();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(temp.getPath(), bounds);
        // inJustDecodeBounds reads only the size. The 1600 by 1200 source is rewritten as 768 by
        // 576, the same 4:3 shape at a scale of 0.48, and the file gets smaller.
        assertEquals(768, bounds.outWidth);
        assertEquals(576, bounds.outHeight);
        assertTrue(temp.length() < before);

        PDFCreatorMainActivity editor = next(cropResult);
        ImageView photo = editor.findViewById(R.id.photo_image);
        // The editor started from the crop result shows the cropped bitmap, 768 pixels wide.
        assertEquals(768, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    /** Adds today's expenses, each with a receipt image when images is true. */
    private void addTodaysExpenses(int count, boolean images) throws Exception {
        ExpenseDao dao = new ExpenseDao(app);
        String appDir = new ReportUtils(app).getAppDir(app);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        for (int i = 1; i <= count; i++) {
            app.expense.Expense e = new app.expense.Expense();
            e.receiptDate = "Fuel";
            e.category = today;
            e.amount = 10 * i;
            e.imageLink = images ? "receipt_" + i + ".jpg" : "";
            dao.insertExpense(e);
            if (images) writeJpeg(new File(appDir, e.imageLink), 300, 400);
        }
    }

    /** Shares the expense report from the list and returns its page count. */
    private int sharedReportPages() throws Exception {
        ExpenseList list = Robolectric.buildActivity(ExpenseList.class).setup().get();
        // The PDF library loads in the background. This polls up to 500 times at 10 ms, about 5 s,
        // and then shares anyway.
        for (int i = 0; i < 500 && !PDFBoxResourceLoader.isReady(); i++) Thread.sleep(10);
        list.getActionBar().getCustomView().findViewById(R.id.cu_button_email).performClick();

        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first stream is a content Uri under the app's provider authority. Its last path
        // segment is used as the file name in the cache folder.
        assertEquals("com.zallalio.tplus.provider", uris.get(0).getAuthority());
        File pdf = new File(app.getCacheDir(), uris.get(0).getLastPathSegment());
        // Try-with-resources closes the loaded document after its pages are counted.
        try (PDDocument doc = PDDocument.load(pdf)) {
            return doc.getNumberOfPages();
        }
    }

    @Test
    public void expenseReportIsSharedAsPdf() throws Exception {
        addTodaysExpenses(5, true);
        // The listing and the first four receipts share page one; the fifth opens page two.
        assertEquals(2, sharedReportPages());

        // Two columns of page one hold 132 lines; the rest of a longer listing goes on to page
        // two, and the five receipts then take pages three and four.
        addTodaysExpenses(135, false);
        // The database now holds 140 expenses, 5 of them with images, so the listing runs past
        // page one's 132 lines.
        assertEquals(4, sharedReportPages());
    }

    @Test
    public void pdfSettingsAreSavedUnderTheEditorsKeys() {
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // The preference page is the fragment placed in android.R.id.content.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) page.findPreference("imageQuality")).setValue("80");
        ((CheckBoxPreference) page.findPreference("rotate")).setChecked(true);
        ((EditTextPreference) page.findPreference("title")).setText("Receipts");
        ((EditTextPreference) page.findPreference("folder")).setText("/mine/");
        ((CheckBoxPreference) page.findPreference("folderDef")).setChecked(true);

        // Values set through the Preference objects are persisted under the same keys in the
        // default SharedPreferences, where the editor reads them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("80", prefs.getString("imageQuality", null));
        assertTrue(prefs.getBoolean("rotate", false));
        assertEquals("Receipts", prefs.getString("title", null));
        // The editor (on an empty database) swaps a custom folder for its default when folderDef is set.
        Robolectric.buildActivity(PDFCreatorMainActivity.class).setup();
        assertEquals("/Android/data/org.example.pdf/", prefs.getString("folder", null));
    }
}
