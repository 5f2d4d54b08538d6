/*
 * Screen for creating, editing and deleting one expense record: a description with category
 * suggestions, an amount, a date and an optional receipt image shown through a single-page
 * ViewPager. The record id and its client id come from the SelectedClient singleton in initViews.
 * A nonzero id loads the stored row, and zero starts a new record dated today. Losing focus or
 * pressing Done in either field saves through updateReceipt2. Back or Up runs validateInput and
 * then discardReceipt, which saves through saveExpense2, copies any temp image to receipt_<id>.jpg
 * in the app directory and deletes the temp file. On API 23 to 32, onCreate may stop early to ask
 * for storage permission before it builds the form.
 */
package com.zallalio.tplus.pdfcreator;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.zallalio.tplus.R;

import app.client.ReportUtils;
import app.client.SelectedClient;
import app.expense.Expense;
import app.expense.ExpenseDao;
import app.photo.ImageFragment;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the form state between callbacks. expenseId stays 0 until a row is inserted, and
 * saveExpense2 then updates that row.
 */
public class PDFCreatorMainActivity extends AppCompatActivity {
    /**
     * These request codes tell the storage result apart from the camera result in
     * onRequestPermissionsResult.
     */
    private final int WRITE_STORAGE_REQUEST_CODE = 123;
    private String logTag = "IMG";
    AutoCompleteTextView descriptionInput;
    Button dateButton;
    /**
     * The record's date as yyyy-MM-dd, the form that loadExpense parses and dateSetListener
     * builds. The save methods store it in the Expense category field.
     */
    private String expenseDate;
    /**
     * These are set to today each time onCreateDialog runs. dateSetListener overwrites them with
     * the pick and stores the month 1-based.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    /**
     * Dropdown suggestions used when ExpenseDao.getCategories returns null or an empty array.
     */
    private static final String[] DEFAULT_CATEGORIES = { "Fuel", "Meals", "Miscellaneous" };
    private final int CAMERA_REQUEST_CODE = 124;
    EditText amountInput;
    private String folderPath;
    TextView dateView;
    /**
     * Both stay empty until loadExpense or saveExpense2 fills them. updateReceipt2 links an image
     * only when together they name an existing file.
     */
    String receiptFolder = "";
    /**
     * The relative name from getTempImagePath. It is appended to the external storage path to find
     * the working copy of the receipt.
     */
    private String tempImageName;
    /**
     * Row id, 0 for a record not yet stored. It is read from SelectedClient.getRate in initViews
     * and replaced by the value insertExpense returns.
     */
    private int expenseId;
    /**
     * Read from SelectedClient.getClientId and stored in the Expense position field.
     */
    private int timesheetId;
    String receiptFileName = "";
    String receiptExtension =".jpg";

    /**
     * Holds the intent extra "status". When it is 1, loadExpense copies the stored receipt to the
     * temp path.
     */
    private int status = 0;

    /**
     * Asks before removing the record. Yes deletes the row, the permanent receipt_<id>.jpg in the
     * app directory and the temp image, then closes the screen. No shows a toast and keeps the
     * screen open.
     */
    private void showDeleteDialog()
    {
        new AlertDialog.Builder(this, R.style.ThemeDialog)
                .setTitle(getString(R.string.action_delete_record))
                .setMessage(getString(R.string.action_delete))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExpenseDao repo = new ExpenseDao(PDFCreatorMainActivity.this);
                        repo.deleteExpense(expenseId);

                        //Delete their image
                        ReportUtils utils = new ReportUtils(PDFCreatorMainActivity.this);
                        String appDir = utils.getAppDir(PDFCreatorMainActivity.this);
                        // This is the same name pattern that saveExpense2 and loadExpense use, so
                        // the file found is this record's receipt.
                        String filename = appDir + "/receipt_" + expenseId + receiptExtension;
                        File file2 = new File(filename);
                        if (file2.exists()) {
                            Log.d(logTag,"DELETE IMG:" + filename);
                            file2.delete();
                        }
                        // delete temp image
                        File file3 = new File(utils.getExternalStoragePath(PDFCreatorMainActivity.this) + tempImageName);
                        if (file3.exists())
                        {
                            file3.delete();
                            Log.d(logTag,"DELETE TEMP IMAGE " + file3.toString());
                        }
                        Toast.makeText(PDFCreatorMainActivity.this, "Record Deleted", Toast.LENGTH_SHORT).show();

                        finish();
                        overridePendingTransition(R.anim.trans_right_out, R.anim.trans_right_in);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(PDFCreatorMainActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Returns true only when both the description and the amount are filled. If either is missing,
     * the result is false. When the description is empty and the amount truncates to 0, the
     * unfinished record and its temp image are removed and the screen closes. Otherwise a toast
     * lists the missing fields.
     */
    private boolean validateInput()
    {
        boolean flag = true;
        try{
            Log.d(logTag,"VALIDATE");
            // The views are looked up again here, so the check works even when onCreate returned
            // before initViews.
            descriptionInput = findViewById(R.id.category);
            amountInput = findViewById(R.id.amount);

            boolean validFields = true;
            String  msg = "";
            String category  = descriptionInput.getText().toString();
            String amount = amountInput.getText().toString();
            if (category.length() == 0) {
                validFields = false;
                msg +=  "No description entered.\n";
            }
            if (amount.length() == 0) {
                validFields = false;
                msg +=  "No amount entered\n";
            }

             if (!validFields) {
                 // The amount is parsed only when a field is missing. With an empty description
                 // and amount 0.5, intAmount is 0, which counts as empty, so the record is
                 // deleted. With amount 3, intAmount is 3 and the toast is shown instead.
                 int intAmount = amount.length() == 0 ? 0 : (int)Double.valueOf(amount).doubleValue();
                 Log.d(logTag, "intAmount=" + intAmount);
                 Log.d(logTag, "m_ExpenseId=" + expenseId);

                 boolean bothFieldsEmpty = (category.length() == 0 ) && (intAmount == 0);
                 if (bothFieldsEmpty) {
                     ExpenseDao dao = new ExpenseDao(this);
                     dao.deleteExpense(expenseId);
                     Log.d(logTag,"delete expenseID:" + expenseId);

                     // delete temp image
                     ReportUtils utils = new ReportUtils(this);
                     String sandboxExternalProject = utils.getExternalStoragePath(this);
                     File file = new File(sandboxExternalProject + tempImageName);
                     if (file.exists()) {
                         file.delete();
                         Log.d(logTag,"DELETE TEMP IMAGE " + file.toString());
                     }
                     this.finish();
                     overridePendingTransition(R.anim.trans_right_out, R.anim.trans_right_in);
                 } else {
                     Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                 }

             }
             // Reached only if nothing above threw. A parse failure, such as an amount that is not
             // a number, leaves flag at its initial true.
             flag = validFields;
        } catch(Exception e){
            Log.d(logTag,"PDF EXCEPTION:" + e.getMessage().toString());

        } finally
        {
            Log.d(logTag,"RETURN VALIDATE = " + flag);
            // Returning from finally hands the caller a boolean even after a caught exception.
            return flag;
        }

    }

    private void requestCameraPermission(){
        Log.d(logTag,"camera permission");
        //and then if(isGranted) in the onRequestPermissionsResult to handle it

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Asks only when the permission is not yet granted. The answer arrives in the
        // CAMERA_REQUEST_CODE branch of onRequestPermissionsResult, which only shows a toast.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);

    }

    /**
     * Saves the form and closes the screen. The save must come first: saveExpense2 copies the temp
     * image to the record's permanent file, and only then is the temp file deleted, so the receipt
     * is kept.
     */
    private void discardReceipt()
    {
          saveExpense2();

          //check to see if a temp image besides the permanent one exists
         ReportUtils utils = new ReportUtils(this);
         String sandboxExternalProject = utils.getExternalStoragePath(this);
         File file = new File(sandboxExternalProject + tempImageName);
          if (file.exists())
          {
              file.delete();
              Log.d(logTag,"DELETE TEMP IMAGE:" + file.toString());
          }
         this.finish();
         overridePendingTransition(R.anim.trans_right_out, R.anim.trans_right_in);
    }

    /**
     * Reads the ids, wires the form and fills it. loadExpense needs amountInput, descriptionInput
     * and dateView, so it runs only after they are looked up. Its setText calls do not change
     * focus, so the focus listeners set before it do not fire.
     */
    private void initViews() {

        SelectedClient client = SelectedClient.getInstance();
        // expenseId comes from getRate and timesheetId from getClientId of the shared selection.
        // An expenseId of 0 means there is no stored record.
        this.expenseId = client.getRate();
        this.timesheetId = client.getClientId();
        Log.d(logTag,"m_TimesheetId=" + this.timesheetId);

        Log.d(logTag,"Init   expense id = " + this.expenseId);
        Log.d(logTag,"Init timesheet id = " + this.timesheetId);
        descriptionInput = findViewById(R.id.category);
        amountInput = findViewById(R.id.amount);
        descriptionInput.setGravity(Gravity.START);
        amountInput.setGravity(Gravity.CENTER);

        dateView = findViewById(R.id.dateView);
        dateButton = findViewById(R.id.dateButton);
        dateButton.setBackgroundResource(R.drawable.button_shadow);

        ExpenseDao dao = new ExpenseDao(this);

        // Existing categories only feed the dropdown suggestions; the user can still type any
        // description.
        String[] categories = dao.getCategories();
        if (categories == null || categories.length == 0) {
            categories = DEFAULT_CATEGORIES;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, categories);
        descriptionInput = findViewById(R.id.category);
        descriptionInput.setAdapter(adapter);
        amountInput.setBackgroundResource(R.drawable.edittext_selector);
        descriptionInput.setBackgroundResource(R.drawable.edittext_selector);

            descriptionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // Leaving the description field saves at once through updateReceipt2, so the
                    // row is written even if the user never presses back.
                    if (!focused) {
                        Log.d(logTag,"SAVE CATEGORY..");
                        updateReceipt2();
                    }
                }
            });

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    // An amount of exactly "0.0" is cleared when the field gains focus. Any other
                    // text, including "0.00", stays.
                    if (amountInput.getText().toString().equals("0.0"))
                        amountInput.setText("");
                } else {
                    Log.d(logTag,"SAVE AMOUNT..");
                    updateReceipt2();
                }
            }

        });

        if (this.expenseId != 0) {
            loadExpense();
        } else {
            // A new record is dated today until a date is picked.
            this.expenseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        }

        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done saves and hides the keyboard. Returning true consumes the action, and other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateReceipt2();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });

        descriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The description field gets the same Done handling as the amount field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateReceipt2();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(descriptionInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Pads the view by the combined system bar and keyboard insets, so the app bar content stays
     * clear of both.
     */
    private static final WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insetsCompat) {
        final Insets systemBars = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() |
                WindowInsetsCompat.Type.ime()).toPlatformInsets();
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

        // Return CONSUMED if we don't want the window insets to keep being
        // passed down to descendant views.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Fills the form from the stored row. The Expense receiptDate field carries the description
     * and category carries the yyyy-MM-dd date, the same layout that saveExpense2 and
     * updateReceipt2 write.
     */
    private void loadExpense()
    {
        Log.d(logTag,"START:LOADEXPENSE expenseId=" + this.expenseId);

        ExpenseDao dao = new ExpenseDao(this);
        Expense expense = dao.getReceipt(this.expenseId);
        String category = expense.receiptDate;
        // Shown with two decimals, so 12.5 becomes "12.50". String.format uses the default locale,
        // so the mark may be a comma, which the save methods turn back into a point.
        String amount = String.format("%.2f", expense.amount);
        this.expenseDate = expense.category;

        amountInput.setText(amount);
        descriptionInput.setText(category);

        DateFormat sdfDB = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Date date = null;
        try {
            // A parse failure is swallowed here and leaves date null.
            date = sdfDB.parse(this.expenseDate);
        } catch (ParseException e) {
        }

        // The date is shown in the device locale's long style, while expenseDate keeps the
        // yyyy-MM-dd form for storage.
        DateFormat sdf = DateFormat.getDateInstance(DateFormat.LONG);

        String dateStr = sdf.format(date);
        dateView.setText(dateStr);

        ReportUtils utils = new ReportUtils(this);
        String appDir = utils.getAppDir(this);
        String filename =  appDir + "/receipt_" + expenseId + receiptExtension;
        File file = new File(filename);
        // receiptFolder and receiptFileName are set here for a loaded record, and in saveExpense2
        // for a new one.
        this.receiptFolder = utils.getAppDir(this);
        this.receiptFileName = "receipt_" + expenseId + receiptExtension;
        Log.d("IMG","receiptFile=" + filename);
        Log.d("CROP","2 = m_Status=" + this.status);

        if (file.exists())
        {
            // The saved receipt is copied to the temp path only when the intent gave status 1.
            // saveExpense2 and the delete paths look for the working image at that temp path.
            if (this.status == 1)
            {
                Log.d(logTag,"SRC IMG Exists:" + file.toString());

                String receiptPath = receiptFolder + "/" + receiptFileName;
                String tempPath =  utils.getExternalStoragePath(this) + tempImageName;

                ReportUtils.copyFile(receiptPath, tempPath);
            }
        }
        else
        {
            Log.d(logTag,"NO IMG:" + file.toString());
        }

        Log.d(logTag,"FIN: LOADEXPENSE expenseId=" + this.expenseId);

    }


    /**
     * Writes the form to the database and moves the temp image into place. Any exception is caught
     * and logged. An empty or non-numeric amount throws at parseDouble, before anything is
     * written.
     */
    private void saveExpense2()
    {
        try{
            Log.d(logTag,"saveExpense()");
            ExpenseDao repo = new ExpenseDao(this);
            Expense newExpense = new Expense();
            String category = this.descriptionInput.getText().toString();
            String amt = this.amountInput.getText().toString();
            // Either decimal mark is accepted, so "12,50" becomes "12.50" and parses to 12.5.
            amt = amt.replace(",",".");
            double amount = Double.parseDouble(amt);
            // replace apostrophes in category
            category = category.replace('\'', '`');

            newExpense.rank = this.expenseId;
            newExpense.position = this.timesheetId;
            newExpense.receiptDate = category;
            newExpense.amount = amount;
            newExpense.category = this.expenseDate;

            //check to see if a temp image exists
            ReportUtils utils = new ReportUtils(this);
            String sandboxExternalProject = utils.getExternalStoragePath(this);
            File file = new File(sandboxExternalProject + tempImageName);
            Log.d("IMG"," SRC:" + file);

            if (file.exists())
            {
                // A new record is stored first, so that its receipt is named by its id.
                if (this.expenseId == 0) {
                    newExpense.rank = this.expenseId = repo.insertExpense(newExpense);
                    Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                }
                this.receiptFolder = utils.getAppDir(this);
                this.receiptFileName = "receipt_" + expenseId + receiptExtension;

                // Trace for a new record with an image: insertExpense returns 7, so the image is
                // copied to receipt_7.jpg. Since expenseId is no longer 0, the row is then updated
                // with imageLink set.
                String destPath = receiptFolder + "/" + receiptFileName;
                Log.d("IMG","DEST:" + destPath);
             ReportUtils.copyFile(file.getAbsolutePath().toString(), destPath);

                // Only the file name is stored. The folder is always the app directory, rebuilt
                // wherever the file is needed.
                newExpense.imageLink = this.receiptFileName;
            }
            else {
                Log.d("IMG"," SRC DOESNT EXIST");
                newExpense.imageLink = "";
            }

            // m_ExpenseId == 0 has to mean this is a new record
            if (this.expenseId == 0) {
                // This insert runs only when there was no temp image, so a new record without a
                // receipt gets an empty imageLink.
                this.expenseId = repo.insertExpense(newExpense);
                Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                Log.d(logTag,"repo.insert " +  this.expenseId);
            } else {
                repo.hasExpense(this.expenseId);
                repo.updateExpense(newExpense);
                Log.d(logTag, "repo.update id:" + this.expenseId );
            }
            Log.d(logTag,"saveExpense() " + this.expenseId);
        } catch (Exception ex)
        {
            Log.d(logTag,"ERROR:SAVEEXPENSE:" + ex.getMessage().toString());
        }

    }



    /**
     * Builds the pager with one image page and opens the index stored under startFragment.
     * onCreate sets that index from a shared intent's type, and onBackPressed resets it to 0.
     * ViewPager clamps an index past the last page, so with one page any stored value shows that
     * page.
     */
    private void setupViewPager(ViewPager viewPager) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        int startFragment = sharedPrefs.getInt("startFragment", 0);

        ReceiptPagerAdapter adapter = new ReceiptPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new ImageFragment(), String.valueOf(getString(R.string.pdf_activity_title)));

        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(startFragment);

    }

    /**
     * Supplies pages from two parallel lists. addFragment appends to both, so index i pairs the
     * i-th fragment with the i-th title. A position outside the lists makes get throw
     * IndexOutOfBoundsException.
     */
    class ReceiptPagerAdapter extends FragmentPagerAdapter {

        private final List fragments = new ArrayList();

        private final List titles = new ArrayList();



        public ReceiptPagerAdapter(FragmentManager fm) {

            super(fm);

        }



        @Override

        public int getCount() {

            // The count equals the number of addFragment calls.
            return fragments.size();

        }


        @Override

        public CharSequence getPageTitle(int position) {

            return (CharSequence) titles.get(position);

        }



        @Override

        public Fragment getItem(int position) {

            return (Fragment) fragments.get(position);

        }



        public void addFragment(Fragment fragment, String title) {

            fragments.add(fragment);

            titles.add(title);

        }

    }

    /**
     * Like saveExpense2, this accepts either decimal mark. An empty or unparseable amount is
     * stored as 0. The date is the one loaded or picked, or today's for a new record.
     */
    private void updateReceipt2()
    {
        Log.d(logTag,"updateReceipt() m_ExpenseId=" + this.expenseId);

        ExpenseDao repo = new ExpenseDao(this);
        Expense newExpense = new Expense();
        String category = this.descriptionInput.getText().toString();
        double amount = 0;
        String amountStr = this.amountInput.getText().toString();
        try {
            if (amountStr.length() > 0)
                amount = Double.parseDouble(amountStr.replace(",", "."));
        } catch (Exception ex)
        {}
        // replace apostrophes in category
        category = category.replace('\'', '`');

        // rank carries the record id and position the client id, the same layout as in
        // saveExpense2.
        newExpense.rank = this.expenseId;
        newExpense.position = this.timesheetId; // this is client id by design
        newExpense.receiptDate = category;
        newExpense.amount = amount;
        // The image link is set only if the permanent receipt named by receiptFolder and
        // receiptFileName exists. Unlike saveExpense2, this method never copies the temp image.
        File file = new File( receiptFolder, receiptFileName);
        if (file.exists())
            newExpense.imageLink = this.receiptFileName;
        else
            newExpense.imageLink = "";
        newExpense.category = this.expenseDate;

         // hasExpense chooses between update and insert. After an insert the returned id is kept,
         // so later focus changes and Done presses update the same row instead of adding new ones.
         if (repo.hasExpense(this.expenseId))
        {
             repo.updateExpense(newExpense);
            Log.d(logTag,"repo.update " +  this.expenseId);
         }
        else
            {
                this.expenseId = repo.insertExpense(newExpense);
                Log.d(logTag,"repo.insert " +  this.expenseId);
        }


    }

    /**
     * Back validates first. Valid input is saved and the screen closed through discardReceipt,
     * which skips the cleanup below. Otherwise the temp folder is removed, the start page is reset
     * and default back handling runs. This also happens after validateInput has already deleted an
     * empty record and called finish.
     */
    @Override
    public void onBackPressed() {

        boolean entriesValid = validateInput();
          if (entriesValid) {
               discardReceipt();
             return;
        }

        ReportUtils util = new ReportUtils(this);
        String externalPhotoDirPath = util.getExternalStoragePath(this);
        externalPhotoDirPath = externalPhotoDirPath + "/Pictures/.pdf_temp/";

        File dir = new File(externalPhotoDirPath);

        if (dir.exists()){
            // Removes the temp folder and everything in it with a shell rm -r. exec starts the
            // process without waiting for it, and an IOException only prints a stack trace.
            String deleteCmd = "rm -r " + dir;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        getSupportFragmentManager().popBackStack();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(PDFCreatorMainActivity.this);

        // startFragment is reset to page 0 and appStarted is set to true, the values onCreate
        // reads on the next start.
        sharedPrefs.edit().putInt("startFragment", 0).putBoolean("appStarted", true).apply();
        System.gc();
        super.onBackPressed();
    }

    /**
     * Sets up the window, reads the intent, picks the start page, checks storage permission,
     * creates the folders and then builds the form. tempImageName must be set before initViews,
     * because loadExpense may copy the receipt to that temp path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pdf_creator_main);

            // From API 35, the app bar pads itself by the system bar and keyboard insets through
            // applyInsets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
                    ViewCompat.setOnApplyWindowInsetsListener((AppBarLayout) findViewById(R.id.app_bar_layout), (v, insetsCompat) -> applyInsets(v, insetsCompat));
        Log.d(logTag,"PDFCreator-onCreate");
        ReportUtils util = new ReportUtils(this);
         tempImageName = util.getTempImagePath();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //CROP RECEIPT
        Intent callerIntent = getIntent();
        String action = callerIntent.getAction();
        String type = callerIntent.getType();
        // The extra "status" defaults to 0 when absent. Only the value 1 triggers the receipt copy
        // in loadExpense.
        status = callerIntent.getIntExtra("status", 0);
        Log.d("CROP","1 = m_Status=" + this.status);
        //END CROP

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // appStarted defaults to true, and onBackPressed stores true.
        boolean firstStart = sharedPrefs.getBoolean("appStarted", true);

        if (firstStart) {

            // A shared item picks the start page by MIME type: image gives 0, text gives 1 and PDF
            // gives 3. Any other type keeps the stored value.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    sharedPrefs.edit().putInt("startFragment", 0).apply();
                }
                if (type.startsWith("text/")) {
                    sharedPrefs.edit().putInt("startFragment", 1).apply();
                } else if (type.startsWith("application/pdf")) {
                    sharedPrefs.edit().putInt("startFragment", 3).apply();
                }
            }
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setTitleTextColor(getResources().getColor(R.color.md_white_1000));

        // Storage permission is checked only on API 23 through 32.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {//TIRAMISU
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // When no rationale is to be shown, this branch returns from onCreate. The
                // folders, initViews, the date button listener and the camera request below are
                // then set up only once storage is granted, when onRequestPermissionsResult
                // starts the screen again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.permission_1)
                            .setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                    return;
                }

                // When a rationale is due, the request is made directly and setup continues
                // without waiting for the answer.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
            }
        }
        //use default folder if preference is not set
        boolean switch_folderDef = sharedPrefs.getBoolean("folderDef", false);
        // When folderDef is on, the folder preference is reset to the default path, which the next
        // line then reads.
        if (switch_folderDef) {
            sharedPrefs.edit().putString("folder", "/Android/data/org.example.pdf/").apply();
        }

        folderPath = sharedPrefs.getString("folder", "/Android/data/org.example.pdf/");

        String path = util.getExternalStoragePath(this);
        // The backup folder sits under the external storage path and the chosen folder. mkdirs
        // creates any missing parents, and its result is ignored.
        File backup_dir = new File(path + folderPath + "/pdf_backups/");
        if (!backup_dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            backup_dir.mkdirs();
        }
            // This is the same temp folder that onBackPressed deletes. It is created again here if
            // missing.
            String tmpDir = path + "/Pictures/.pdf_temp/";
            File tmp_dir = new File(tmpDir);
            if (!tmp_dir.exists()) {
              tmp_dir.mkdirs();
            }

        Log.d("TEST", "ONCREATE--PDFCREATOR");

        initViews();

        // When a description was loaded, focus moves to the amount field.
        if (descriptionInput.getText().toString().length() > 0) {
            amountInput.requestFocus();
        }

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 100 is the only id for which onCreateDialog builds a dialog, the date picker.
                showDialog(100);
            }
        });

        requestCameraPermission();
    }

    /**
     * Builds the date picker for id 100 and returns null for any other id. The picker starts on
     * today, not on the stored date. OK reuses the dialog as its own listener, so pressing it runs
     * DatePickerDialog's handling, which reports the date to dateSetListener. Cancel only logs.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        Calendar today = Calendar.getInstance();
        this.year = today.get(Calendar.YEAR);
        this.month = today.get(Calendar.MONTH);
        this.dayOfMonth = today.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case 100:
                dialog = new DatePickerDialog(this, R.style.ThemeDialog, dateSetListener, year, month, dayOfMonth);
                ((DatePickerDialog) dialog).setTitle(getString(R.string.set_date));
                ((DatePickerDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_ok), ((DatePickerDialog) dialog));
                ((DatePickerDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) Log.d(logTag,"Cancel");
                    }
                });

                break;

            default:
                dialog = null;

                break;

        }

        return dialog;

    }

    /**
     * Turns the picked date into yyyy-MM-dd and shows it in long form. DatePicker months start at
     * 0, so selectedMonth 2 becomes month 3 before twoDigits formats it. The year and the
     * two-digit parts are joined with hyphens.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    year = selectedYear;
                    month = selectedMonth + 1;
                    dayOfMonth = selectedDay;

                    String strMonth = ReportUtils.twoDigits(month);
                    String strDay = ReportUtils.twoDigits(dayOfMonth);
                    String formattedDate = year + "-"+ strMonth + "-" + strDay;
                    Log.d(logTag," SELECTED DATE IS "  + formattedDate);
                    // expenseDate changes only in memory here. It reaches the database on the next
                    // save.
                    if (view.isShown()){
                        expenseDate = formattedDate;

                        DateFormat sdfDB = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                        Date selectedDate = null;
                        try {
                            selectedDate = sdfDB.parse(expenseDate);
                        } catch (ParseException e) {
                        }

                        DateFormat sdf = DateFormat.getDateInstance(DateFormat.LONG);

                        String dateStr = sdf.format(selectedDate);
                        dateView.setText(dateStr);

                    }
                }
            };

    /**
     * Returning true shows the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_adduser, menu);

        super.onCreateOptionsMenu(menu);

        return true;

    }

    /**
     * Up behaves like back, including validation and saving. Delete opens the confirmation dialog.
     * Settings opens UserSettingsActivity and closes this screen without saving. Both delete and
     * settings then fall through to the superclass call.
     */
    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_delete_user) {
            showDeleteDialog();
        }

        if (id == R.id.action_settings) {
            Intent intent3 = new Intent(this, UserSettingsActivity.class);
            startActivity(intent3);
            // The zero animations suppress the transition into settings. The later call sets the
            // exit animation for finish.
            overridePendingTransition(0,0);
            this.finish();
            overridePendingTransition(R.anim.trans_right_out, R.anim.trans_right_in);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case WRITE_STORAGE_REQUEST_CODE:
                // onCreate stopped before initViews to ask for storage; it runs again once granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && dateButton == null)
                    recreate();
                break;
            case CAMERA_REQUEST_CODE: {

                // The camera result only shows a toast; nothing else changes on grant or denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Camera Permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Camera Permission denied", Toast.LENGTH_SHORT).show();

                }


            }
        }
    }

}
