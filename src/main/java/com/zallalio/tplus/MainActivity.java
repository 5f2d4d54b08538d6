/*
 * Runs the main screen of a timesheet app. At startup it seeds and upgrades stored preferences and
 * database tables, then loads week entries from TimeEntryRepository into a ListView with section
 * headers. Taps lead to editing, copying, two-week PDF reports, CSV email, the client list and
 * settings. onCreate keeps a fixed order: locale and directories, then seedDefaultPreferences,
 * ensureDataStructure and loadList, then the billing query, the action bar and the slide-down
 * filter panel. The handlers share state through PrefsHelper preferences: groupingfield and the
 * paid, tax and expense filters decide which rows getTimeEntryRows returns, and the trial flag
 * with the LicenseManager subscription date decides whether new entries may be created.
 */
package com.zallalio.tplus;

import app.settings.SettingsStore;
import app.settings.ShiftDatabase;

import app.support.SlideAnimator;
import app.support.DiagnosticsTask;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zallalio.tplus.InApp.InAppPurchaseV5;
import com.zallalio.tplus.Receipt.ExpenseList;
import com.zallalio.tplus.Reports.TimesheetSinglePagePDF_TTN;
import com.zallalio.tplus.Welcome.StartupActivity;
import com.zallalio.tplus.Welcome.WelcomeActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import app.client.ClientDao;
import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.ReportUtils;
import app.client.TimeEntryRepository;
import app.expense.ExpenseDao;
import app.license.LicenseManager;
import security.SignatureVerifier;

@SuppressWarnings("unchecked")
public class MainActivity extends Activity implements PurchasesUpdatedListener, View.OnClickListener, DiagnosticsTask.DiagnosticsCallback {

    /**
     * Subscription product ids. Their order in subscriptionSkus matters, because queryPurchases
     * tracks each matched product by its index in that list.
     */
    static String SKU_12MONTH = "com.zallalio.tplus.12month";
    static String SKU_12MONTH_001 = "com.zallalio.tplus.12month.001";
    static String SKU_12MONTH_002 = "com.zallalio.tplus.12month.002";
    static String SKU_12MONTH_003 = "com.zallalio.tplus.12month.003";
    static String SKU_12MONTH_004 = "com.zallalio.tplus.12month.004";
    /**
     * Filled by an instance initializer on an anonymous ArrayList subclass, so all five ids are
     * present once the class is initialised. handlePurchases and queryPurchases loop over it by
     * index.
     */
    public static ArrayList<String> subscriptionSkus = new ArrayList<String>() {
        {
            add(SKU_12MONTH);
            add(SKU_12MONTH_001);
            add(SKU_12MONTH_002);
            add(SKU_12MONTH_003);
            add(SKU_12MONTH_004);
        }
    };

    /**
     * Name of the private preferences file that holds one boolean per product id.
     * savePurchaseState writes it through getEditor and isPurchased reads it through getPrefs.
     */
    private static final String SH_PREF_NAME = "MyPref";

    /**
     * ReportUtils instance created in onCreate. openFaq and copyWeek call it directly, so they
     * rely on onCreate having run first.
     */
    private ReportUtils helper;
    Activity activity;
    /**
     * Entry id of the row last long-pressed in loadList. It is kept as a string until the copy
     * date dialog fires copyWeek.
     */
    String selectedIdxWe;
    /**
     * Despite the name, loadList stores the long-pressed row's week start date here, and copyWeek
     * passes it to copyTimesheet as the first argument.
     */
    String selectedClientName;
    /**
     * Rows from the last getTimeEntryRows call, one String array per entry. loadList reads column
     * 0 as the entry id, 1 as the week start, 2 as the client name and 17 as the week end. The PDF
     * button reads the first row to choose its date range.
     */
    String[][] weekRows;
    TextView tvAppStatus;
    ImageButton btnTickAll;
    /**
     * Tracks whether the filter panel is up or down. It must be created before bindViews, which
     * sets its flags.
     */
    SlideAnimator slideViewController;
    private View topView;
    private RelativeLayout topLayout;
    /*
    date picker
     */
    private int year;
    /**
     * Date picker state that two places write with different month ranges. onCreateDialog stores
     * Calendar's zero-based month, while onDateSet stores the month plus one.
     */
    private int month;
    private int day;
    ListView listView;
    /**
     * Replaced by a new adapter on every loadList call. Click and checkbox handlers read
     * adapter.items by list position, so positions always refer to the latest rebuild.
     */
    private WeekEntryAdapter adapter;
    /**
     * One of nogrouping, week, month, client, paid or sent. loadList maps it to the row column
     * whose change starts a new section, and emailCsv passes it to the query as well.
     */
    private String groupingField;
    /**
     * Created in queryPurchases. handlePurchases and onPurchasesUpdated use it afterwards to
     * acknowledge purchases and to query them again.
     */
    private BillingClient billingClient;
    int versionCode;
    String versionName;
    private Context context;
    /**
     * Request code that requestStoragePermission sends. onRequestPermissionsResult accepts this
     * code and also 333.
     */
    private final int PERMISSION_REQUEST_STORAGE = 125;
    /**
     * When true, each bound row shows its checkbox so two entries can be ticked for a two-week
     * report. The filter menu item toggles it, and the second tick resets it to false.
     */
    private boolean showCheckboxes = false;
    /**
     * Number of ticked rows. The checkbox handler records the first entry when this reaches 1,
     * launches the report at 2, and then resets it to 0.
     */
    private int selectedCount = 0;
    /**
     * Entry ids and list positions of the first and second ticks. The positions decide which of
     * the two entries is passed as the first week.
     */
    private int firstSelectedIdxWe = 0;
    private int secondSelectedIdxWe = 0;
    private int firstSelectedPos = 0;
    private int secondSelectedPos = 0;
    private final boolean isFirstRun = true;

    /**
     * Both date dialogs share this listener. The tag that onCreateDialog puts on each DatePicker
     * picks the action: 100 inserts a new entry for the picked week, 101 copies the long-pressed
     * entry to it.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                    Log.d("LONG", "VIEW ID : " + view.getId());
                    Log.d("LONG", "VIEW TAG : " + view.getTag());
                    year = selectedYear;
                    // DatePicker months are zero-based. Adding 1 turns a picked index of 2 into 3,
                    // which twoDigits then writes as 03 in selectedDate.
                    month = selectedMonth + 1;
                    day = selectedDay;

                    // Builds a yyyy-MM-dd string with zero-padded month and day. This is the
                    // format insertNewEntry and copyWeek expect for a week start.
                    String selectedDate = year + "-" + ReportUtils.twoDigits(month) + "-" + ReportUtils.twoDigits(day);
                    // The tag was stored as an Integer in onCreateDialog. It is read back through
                    // toString, so a picker without a tag would fail here.
                    int tag = Integer.parseInt(view.getTag().toString());

                    Log.d("DATE", " SELECTED DATE IS " + selectedDate + " TAG IS " + tag);
                    switch (tag) {
                        case 100:
                            Log.d("INS", " DATEPICKER INSERT");
                            // The action runs only while the picker view is on screen.
                            if (view.isShown()) {
                                insertNewEntry(selectedDate);
                            }
                            break;
                        case 101:
                            Log.d("COPY", " DATEPICKER COPY");
                            if (view.isShown()) {
                                copyWeek(selectedDate);
                            }
                            break;
                    }

                }
            };


    /*******************************************
     * Action Bar
     *******************************************/
    private void setupActionBar() {
        // Replaces the standard action bar title and icon with a custom layout holding the
        // new-entry, PDF, client, settings and tick-all buttons. Each button gets the same
        // gradient background and a touch tint.
        ActionBar bar = getActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.actionbar, null);
        ImageButton btnSettings = (ImageButton) v.findViewById(R.id.id_button_settings);
        ImageButton btnNew = (ImageButton) v.findViewById(R.id.id_button_new_video);
        ImageButton btnPdf = (ImageButton) v.findViewById(R.id.id_button_pdf);
        Button btnClient = (Button) v.findViewById(R.id.id_button_client);
        btnTickAll = (ImageButton) v.findViewById(R.id.id_button_tickall);
        btnTickAll.setBackgroundResource(R.drawable.button_gradient);
        bar.setCustomView(v);
        bar.setDisplayShowCustomEnabled(true);
        btnNew.setBackgroundResource(R.drawable.button_gradient);
        btnSettings.setBackgroundResource(R.drawable.button_gradient);
        btnPdf.setBackgroundResource(R.drawable.button_gradient);
        btnClient.setBackgroundResource(R.drawable.button_gradient);

        // An empty stored client label falls back to the client string resource.
        String clientLabel = PrefsHelper.getStringPref(context, "client_label");
        if (clientLabel.isEmpty()) {
            clientLabel = getString(R.string.client);
        }else{
            clientLabel = clientLabel.length() > 16 ? clientLabel.substring(0, 15) : clientLabel;
        }
        btnClient.setText(clientLabel);
        // checkSubscription runs before the client count, so its expiry toast can appear even when
        // no client exists. With no clients, StartupActivity opens to create one. With an active
        // trial or subscription, date dialog 100 opens. Otherwise the purchase screen opens with
        // request code 97, which onActivityResult handles.
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isInPro = checkSubscription();
                ClientDao databaseHelper = new ClientDao(MainActivity.this.context);
                int recordcount = databaseHelper.countClients(false);
                if (recordcount == 0) {
                    String msg = "Please create a Client before adding time entries.";
                    int duration = 5;
                    ReportUtils u = new ReportUtils((Context) MainActivity.this.context);
                    u.showToast(MainActivity.this.context, msg, duration, true);
                    Intent intent = new Intent(MainActivity.this.context, StartupActivity.class);
                    String title = getString(R.string.new_client);
                    intent.putExtra("title", title);
                    intent.putExtra("client_Id", 0);
                    MainActivity.this.startActivity(intent);
                } else if (isInPro) {
                    showDialog(100);
                } else {
                    Intent intent = new Intent(getApplicationContext(), InAppPurchaseV5.class);
                    startActivityForResult(intent, 97);
                }
            }
        });
        // Tints the button while it is pressed and clears the tint on release. It returns false so
        // the click listener still receives the tap.
        btnNew.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnNew.setColorFilter(android.graphics.Color.argb(155, 255, 255, 255));
                        return false;
                    case MotionEvent.ACTION_UP:
                        btnNew.clearColorFilter();
                        return false;
                }
                return false;
            }
        });
        // Same press tint as the new-entry button. Returning false lets the PDF click listener
        // run.
        btnPdf.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnPdf.setColorFilter(android.graphics.Color.argb(155, 255, 255, 255));
                        return false;
                    case MotionEvent.ACTION_UP:
                        btnPdf.clearColorFilter();
                        return false;
                }
                return false;
            }
        });
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Settings opens on the press itself, not on release. Both branches return true, which
        // consumes the touch, so the empty click listener above never receives it.
        btnSettings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnSettings.setColorFilter(android.graphics.Color.argb(155, 255, 255, 255));
                        Intent intent = new Intent(context, SettingsActivity.class);
                        startActivity(intent);
                        return true;
                    case MotionEvent.ACTION_UP:
                        btnSettings.clearColorFilter();
                        return true;
                }
                return false;
            }
        });
        // Press tint only. No click listener is attached to this button.
        btnTickAll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnTickAll.setColorFilter(android.graphics.Color.argb(155, 255, 255, 255));
                        return false;
                    case MotionEvent.ACTION_UP:
                        btnTickAll.clearColorFilter();
                        return false;
                }
                return false;
            }
        });

        // Chooses a seven-day report range. With rows loaded, it runs from the first row's week
        // start to seven days later, so a week starting on the 1st gives the 1st to the 8th. With
        // no rows, it is the seven days ending today.
        btnPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromDate, toDate;
                if (weekRows != null) {
                    String dateString = weekRows[0][1];
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    try {
                        // If the stored date does not parse, the stack trace is printed and the
                        // calendar keeps today's date. Only fromDate keeps the stored string.
                        c.setTime(sdf.parse(dateString));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // toDate is seven days after the start, not six.
                    c.add(Calendar.DATE, 7);  // number of days to add

                    fromDate = dateString;
                    toDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                    Log.d("TEST", "1 FROM " + fromDate + " TO " + toDate);

                } else {
                    // The no-rows path formats today, parses it back and steps back seven days to
                    // get the start.
                    Date date = Calendar.getInstance().getTime();
                    toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Calendar c = Calendar.getInstance();
                    try {
                        c.setTime(sdf.parse(toDate));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    c.add(Calendar.DATE, -7);  // number of days to subtract
                    fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());

                    Log.d("TEST", "2 FROM " + fromDate + " TO " + toDate);
                }
                Log.d("TEST", "FROM " + fromDate + " TO " + toDate);
                String sourceActivity = "mainactivity";
                Intent intent = new Intent(context, TimesheetPDFDetailed.class);
                intent.putExtra("sourceactivity", sourceActivity);
                intent.putExtra("idxwe", "0");
                intent.putExtra("clientId", "0");
                intent.putExtra("projectId", "0");
                // The range is passed twice: as a single "week" label of the form "from to to",
                // and as separate start and end extras.
                intent.putExtra("week", String.format("%s to %s", fromDate, toDate));
                intent.putExtra("reporttype", "week");
                intent.putExtra("weeknumber", "0");
                intent.putExtra("weekstartdate", fromDate);
                intent.putExtra("weekenddate", toDate);

                // Request code 2 has no branch in onActivityResult, so returning from the PDF
                // screen only triggers onResume's list reload.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.center_to_left, R.anim.right_to_center);
            }
        });

        btnClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ClientList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.center_to_left, R.anim.right_to_center);
            }
        });

        // Shows a lighter background while pressed and restores the gradient resource on release.
        // It returns false so the click still opens the client list.
        btnClient.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        btnClient.setBackgroundColor(Color.argb(155, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnClient.setBackgroundColor(Color.argb(1, 220, 220, 220));
                        btnClient.setBackgroundResource(R.drawable.button_gradient);
                }
                return false;
            }
        });
        // Makes sure paidfilter holds a value before loadList and the filter handlers parse it. 2
        // is also the value the no-grouping and sent buttons write back.
        String paidFilter = PrefsHelper.getStringPref(MainActivity.this, "paidfilter");
        if (paidFilter == null || "".equals(paidFilter)) {
            PrefsHelper.putStringPref(MainActivity.this, "paidfilter", "2");
        }
    }

    /*******************************************
     * DEFAULT PREFERENCES
     ********************************************/
    private void seedDefaultPreferences() {
        // Runs on every start. The my_first_time flag in MyPrefsFile gates the full set of
        // defaults, and several of them are chosen by the device locale's country code.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        Locale locale = getResources().getConfiguration().locale;
        String counryCode = locale.getCountry();
        Log.d("LANG", "COUNTRY IS " + counryCode);

        // The flag defaults to true, so a fresh install enters this block. It is cleared further
        // down with commit before WelcomeActivity starts.
        if (prefs.getBoolean("my_first_time", true)) {
            // first launch of the app
            Log.d("TEST", "First time run");
            /*------------------------------*/
            PrefsHelper.putStringPref(MainActivity.this, "yourname", getString(R.string.your_name));
            PrefsHelper.putStringPref(MainActivity.this, "yourphone", getString(R.string.your_phone));
            PrefsHelper.putStringPref(MainActivity.this, "line1", getString(R.string.my_documents));
            PrefsHelper.putStringPref(MainActivity.this, "line2", "");
            PrefsHelper.putStringPref(MainActivity.this, "line3", "");
            PrefsHelper.putStringPref(MainActivity.this, "heading", getString(R.string.timesheet));
            PrefsHelper.putStringPref(MainActivity.this, "subheading", " ");
            PrefsHelper.putStringPref(MainActivity.this, "nametitle", getString(R.string.employee));
            PrefsHelper.putStringPref(MainActivity.this, "sigtitle", getString(R.string.sig_employee));
            // pdftimeformat 12 and timetotalformat 0 are the base values; the country branches
            // below overwrite them.
            PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "12");
            PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "0");
            PrefsHelper.putBooleanPref(MainActivity.this, "showblanklines", true);
            /*------------------------------*/
            if (counryCode.equals("US")) {
                PrefsHelper.putStringPref(MainActivity.this, "units", "Mi");
                PrefsHelper.putStringPref(MainActivity.this, "disclaimer", "I am an authorised representative and by signing this timesheet I authorise payment.");
                PrefsHelper.putStringPref(MainActivity.this, "symbol", "$");
            } else {
                if (counryCode.equals("GB")) {
                    PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                    PrefsHelper.putStringPref(MainActivity.this, "disclaimer", "I am an authorised representative and by signing this timesheet I authorise payment.");
                    PrefsHelper.putStringPref(MainActivity.this, "symbol", "£");
                } else {
                    if (counryCode.equals("FR")) {
                        PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                        PrefsHelper.putStringPref(MainActivity.this, "disclaimer", "Je suis un représentant autorisé et en signant cette feuille de temps j'autorise le paiement.");
                        PrefsHelper.putStringPref(MainActivity.this, "symbol", "€");
                        PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                        PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "0");
                    } else {
                        // IT, CH, NL and BE share one set: KM, euro, an empty disclaimer, 24-hour
                        // PDF times and timetotalformat 1.
                        if (counryCode.equals("IT") || counryCode.equals("CH") || counryCode.equals("NL") || counryCode.equals("BE")) {
                            PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                            PrefsHelper.putStringPref(MainActivity.this, "disclaimer", "");
                            PrefsHelper.putStringPref(MainActivity.this, "symbol", "€");
                            PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                            PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                        } else {
                            if (counryCode.equals("HR")) {
                                PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                                PrefsHelper.putStringPref(MainActivity.this, "disclaimer", "");
                                PrefsHelper.putStringPref(MainActivity.this, "symbol", "kn");
                                PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                            } else {
                                if (counryCode.equals("DE")) {
                                    PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                                    PrefsHelper.putStringPref(MainActivity.this, "disclaimer", "");
                                    PrefsHelper.putStringPref(MainActivity.this, "symbol", "€");
                                    PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                    PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                                } else {
                                    if (counryCode.equals("CN")) {
                                        PrefsHelper.putStringPref(MainActivity.this, "units", "公里");
                                        PrefsHelper.putStringPref(MainActivity.this, "symbol", "¥");
                                        PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                        PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                                    } else {
                                        if (counryCode.equals("RU")) {
                                            PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                                            PrefsHelper.putStringPref(MainActivity.this, "symbol", "R");
                                            PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                            PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                                        } else {
                                            if (counryCode.equals("PL")) {
                                                PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                                                PrefsHelper.putStringPref(MainActivity.this, "symbol", "zł");
                                                PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                                PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                                            } else {
                                                if (counryCode.equals("ID")) {
                                                    PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                                                    PrefsHelper.putStringPref(MainActivity.this, "symbol", "Rp");
                                                    PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                                    PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                                                } else {
                                                    if (counryCode.equals("DK")) {
                                                        PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                                                        PrefsHelper.putStringPref(MainActivity.this, "symbol", "kr");
                                                        PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                                        PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                                                    } else {
                                                        if (counryCode.equals("EG")) {
                                                            PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                                                            PrefsHelper.putStringPref(MainActivity.this, "symbol", "د.");
                                                            PrefsHelper.putStringPref(MainActivity.this, "disclaimer", " ");
                                                            PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                                            PrefsHelper.putStringPref(MainActivity.this, "timetotalformat", "1");
                                                        } else {
                                                            PrefsHelper.putStringPref(MainActivity.this, "units", "KM");
                                                            PrefsHelper.putStringPref(MainActivity.this, "disclaimer", "I am an authorised representative and by signing this timesheet I authorise payment.");
                                                            PrefsHelper.putStringPref(MainActivity.this, "symbol", "$");
                                                            PrefsHelper.putStringPref(MainActivity.this, "pdftimeformat", "24");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }

            /*------------------------------*/
            PrefsHelper.putStringPref(MainActivity.this, "starttime", "09:00");
            // The default day runs from 09:00 to 17:30 with a 30-minute break, which gives 8
            // working hours. interval 15 and paidfilter 2 are set alongside it.
            PrefsHelper.putStringPref(MainActivity.this, "breaktime", "00:30");
            PrefsHelper.putStringPref(MainActivity.this, "finishtime", "17:30");
            PrefsHelper.putStringPref(MainActivity.this, "overtime", "");
            PrefsHelper.putStringPref(MainActivity.this, "interval", "15");
            PrefsHelper.putStringPref(MainActivity.this, "paidfilter", "2");
            PrefsHelper.putBooleanPref(MainActivity.this, "showamount", true);
            /*------------------------------*/
            PrefsHelper.putStringPref(MainActivity.this, "managernametitle", getString(R.string.manager));
            PrefsHelper.putStringPref(MainActivity.this, "managersigtitle", getString(R.string.sig_manager));
            PrefsHelper.putStringPref(MainActivity.this, "labourtitle", getString(R.string.labour_hire));
            /*------------------------------*/
            PrefsHelper.putBooleanPref(MainActivity.this, "showreceipt", false);
            PrefsHelper.putStringPref(MainActivity.this, "expensefilter", "0");
            PrefsHelper.putStringPref(MainActivity.this, "expenselabel", getString(R.string.expenses));

            /*------------------------------*/
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // Leave allowances of 10 sick days and 20 annual days, counted from today, which is
            // written as allocationstartdate.
            PrefsHelper.putStringPref(MainActivity.this, "sickleaveallocation", "10");
            PrefsHelper.putStringPref(MainActivity.this, "annualleaveallocation", "20");
            PrefsHelper.putStringPref(MainActivity.this, "allocationstartdate", date);
            PrefsHelper.putStringPref(MainActivity.this, "allowancelabel", getString(R.string.allow));
            PrefsHelper.putStringPref(MainActivity.this, "refvalue", "1");
            PrefsHelper.putStringPref(MainActivity.this, "lastday", "1");
            PrefsHelper.putBooleanPref(MainActivity.this, "showdailytotal", true);
            PrefsHelper.putBooleanPref(MainActivity.this, "showleave", false);
            PrefsHelper.putBooleanPref(MainActivity.this, "showovertimebreakdown", true);

            /*------------------------------*/
            try {
                // The trial ends today plus 2 × 7 + 2 = 16 days. That date is stored as subdate
                // with trial set to YES, and LicenseManager.daysUntilSubDate later counts against
                // it. If parsing fails, the catch stores a fixed subdate instead and leaves trial
                // unset.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(sdf.parse(date));
                c.add(Calendar.DATE, 2 * 7 + 2);  // trial length in days

                String newdate = sdf.format(c.getTime());

                PrefsHelper.putStringPref(MainActivity.this, "subdate", newdate);
                PrefsHelper.putStringPref(MainActivity.this, "trial", "YES");
                PrefsHelper.putBooleanPref(MainActivity.this, "isredeemcode", false);
            } catch (Exception e) {
                PrefsHelper.putStringPref(MainActivity.this, "subdate", "2016-01-01");
            }
            /*------------------------------*/
            // mark the first run as done so this block only runs once
            prefs.edit().putBoolean("my_first_time", false).commit();
            // now run the intro activity
            Intent intent = new Intent(this.getApplicationContext(), WelcomeActivity.class);
            // The firsttimerun extra marks the launch as the first one for WelcomeActivity.
            // startActivity does not stop onCreate, so the rest of the main screen's setup still
            // runs underneath.
            intent.putExtra("firsttimerun", 1);
            startActivity(intent);
            Log.d("BKP", "1st RUN - DONT BACKUP DB");

        } else {
            // back up the database once on an existing install
            if (PrefsHelper.getStringPref(MainActivity.this, "b136").length() == 0) {
                // The marker is written before the backup is tried, so a backup that throws is
                // logged once and not retried on later starts.
                PrefsHelper.putStringPref(MainActivity.this, "b136", "done");
                try {
                    new ReportUtils(this).backupDatabase(context);
                    Log.d("BKP", "BACKUP DB ON UPDATED VERSION THAT IS IMPLEMENTING AUTO BACKUP");
                } catch (Exception e) {
                    Log.d("BKP", "BACKUP ERROR:" + e.getMessage());
                }
            }
        }


        // Each build_ flag defaults to true and is cleared as soon as it is read, so its block
        // runs once per install. On a fresh install both this block and the first-run block run,
        // writing the same leave defaults twice.
        if (prefs.getBoolean("build_114", true)) {
            prefs.edit().putBoolean("build_114", false).commit();
            // run on first app launch after update
            PrefsHelper.putStringPref(MainActivity.this, "sickleaveallocation", "10");
            PrefsHelper.putStringPref(MainActivity.this, "annualleaveallocation", "20");
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            PrefsHelper.putStringPref(MainActivity.this, "allocationstartdate", date);
            PrefsHelper.putStringPref(MainActivity.this, "allowancelabel", getString(R.string.allow));
            PrefsHelper.putStringPref(MainActivity.this, "refvalue", "1");
        }

        /*-------------------*
         * TAX FILTER
         *-------------------*/
        if(PrefsHelper.getStringPref(MainActivity.this,"taxfilter").length()==0){
            // loadList and the tax toggle parse taxfilter as an integer, so it must not stay
            // empty.
            PrefsHelper.putStringPref(MainActivity.this,"taxfilter","0");
        }

        // Turns showovertime on once per install, in the same way as build_114.
        if (prefs.getBoolean("build_290", true)) {
            prefs.edit().putBoolean("build_290", false).commit();
            Log.d("SETTT", "SETT showovertime");

            PrefsHelper.putBooleanPref(MainActivity.this, "showovertime", true);
        }
    }

    /**************************
     /* STORAGE PERMISSIONS
     /***************************/
    private boolean hasStoragePermission() {

        // Returns true only when both write and read external storage are granted. onCreate shows
        // its warning on SDK levels below 33 when this is false.
        int i1 = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int i2 = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (i1 != PackageManager.PERMISSION_GRANTED || i2 != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Brings the database tables and stored preferences up to the shape the rest of the screen
     * expects. Each step is guarded either by an empty-key check or by a marker key that is
     * written as done, so each runs once per install.
     */
    private void ensureDataStructure() {
        TimeEntryRepository timeEntryRepository = new TimeEntryRepository(this);
        timeEntryRepository.checkDataStructure();

        // Two different classes are named TimeEntryRepository. The app.settings one holds the
        // temporary week data that refreshTempData fills before an entry or report opens, and
        // clearAllEntries empties it at every start.
        app.settings.TimeEntryRepository tempDataRepository = new app.settings.TimeEntryRepository(this);
        tempDataRepository.ensureColumns();
        tempDataRepository.clearAllEntries();

        // Table setup for shifts and settings. Both are called on every start and are expected to
        // leave existing tables in place.
        ShiftDatabase shiftDatabase = new ShiftDatabase(this);
        shiftDatabase.createShiftTable();

        SettingsStore settingsStore = new SettingsStore(this);
        settingsStore.ensureTable();


        // An empty weeklyothours means weekly overtime was never configured. It then starts at a
        // 40-hour limit with weekly calculation off.
        if( PrefsHelper.getStringPref(MainActivity.this,"weeklyothours").isEmpty() ) {
            PrefsHelper.putStringPref(MainActivity.this,"weeklyothours","40");
            PrefsHelper.putBooleanPref(MainActivity.this,"weeklyotcalc",false);
            Log.d("STRUCT", "SET DEFAULTS othours=" + PrefsHelper.getStringPref(MainActivity.this,"weeklyothours") + " otcalc=" + PrefsHelper.getBooleanPref(MainActivity.this, "weeklyotcalc", false));
        }

        if( PrefsHelper.getStringPref(MainActivity.this, "timeinterval").isEmpty()){
            PrefsHelper.putStringPref(MainActivity.this,"timeinterval","1");
            Log.d("STRUCT", "SET DEFAULTS timeinterval=1");
        }

        // When ensureExpenseTable returns false, receipts are hidden and the expense filter goes
        // back to 0.
        ExpenseDao expenseDao = new ExpenseDao(this);
        if( !expenseDao.ensureExpenseTable()){
            PrefsHelper.putBooleanPref(MainActivity.this,"showreceipt",false);
            PrefsHelper.putStringPref(MainActivity.this,"expensefilter","0");
        }

        if(PrefsHelper.getStringPref(MainActivity.this,"expenselabel").isEmpty()){
            Log.d("STRUCT", "WRITE EXPENSE LABEL");
            PrefsHelper.putStringPref(MainActivity.this,"expenselabel",getString(R.string.expenses));
        }

        if(PrefsHelper.getStringPref(MainActivity.this,"lastday").isEmpty()){
            Log.d("STRUCT", "WRITE LAST DAY");
            PrefsHelper.putStringPref(MainActivity.this,"lastday","1");
        }
        if(PrefsHelper.getStringPref(MainActivity.this,"timetotalformat").isEmpty()){

            PrefsHelper.putStringPref(MainActivity.this,"timetotalformat","0");
            Log.d("STRUCT", "timetotalformat");
        }

        // Marker-guarded one-off step that turns blank PDF lines off for existing installs,
        // overriding the first-run value of true.
        if(PrefsHelper.getStringPref(MainActivity.this,"b94").length()==0){
            PrefsHelper.putStringPref(MainActivity.this,"b94","done");
            PrefsHelper.putBooleanPref(MainActivity.this,"showblanklines",false);
            Log.d("STRUCT", "showblanklines");
        }
        // Sets daily overtime thresholds of 8 hours Monday to Friday and 0 at weekends. Installs
        // that had weekly calculation on get overtime method 2, the others get 1. Stored entries
        // flagged WeeklyOTCalc=1 are rewritten to method 2 to match.
        if(PrefsHelper.getStringPref(MainActivity.this,"b108").length()==0){
            PrefsHelper.putStringPref(MainActivity.this,"b108","done");
            PrefsHelper.putStringPref(MainActivity.this,"hourExceedingMon","8");
            PrefsHelper.putStringPref(MainActivity.this,"hourExceedingMon","8");
            PrefsHelper.putStringPref(MainActivity.this,"hourExceedingTue","8");
            PrefsHelper.putStringPref(MainActivity.this,"hourExceedingWed","8");
            PrefsHelper.putStringPref(MainActivity.this,"hourExceedingThu","8");
            PrefsHelper.putStringPref(MainActivity.this,"hourExceedingFri","8");
            PrefsHelper.putStringPref(MainActivity.this,"hourExceedingSat","0");
            PrefsHelper.putStringPref(MainActivity.this,"hourExceedingSun","0");

            String sql = "";
            String strOverTimeMethod = "1";
            if( PrefsHelper.getBooleanPref(MainActivity.this,"weeklyotcalc",false ) == true) {
                Log.d("STRUCT", "WAS AUTOOT ->SET OVERTIME METHOD = WEEKLY");
                strOverTimeMethod = "2";
            }
            PrefsHelper.putStringPref(MainActivity.this,"overtimemethod",strOverTimeMethod);
            Log.d("STRUCT", "SET DEFAULT DAILY OT LIMITS");

            // Runs once through the repository's raw SQL call, inside the same marker guard.
            sql = "UPDATE TimeEntry SET overtimemethod=2 WHERE WeeklyOTCalc=1";
            timeEntryRepository.executeSql(sql);
            Log.d("STRUCT", "UPDATED records with auto to OVERTIME METHODS WEEKLY");
        }
        if(PrefsHelper.getStringPref(MainActivity.this,"b118").length()==0){
            PrefsHelper.putStringPref(MainActivity.this,"b118","done");
            // HH and MM labels come from string resources. loadList and emailCsv pass them to
            // getTimeEntryRows to format hours.
            String hhLabel = getString(R.string.hh);
            String mmLabel = getString(R.string.mm);
            PrefsHelper.putStringPref(MainActivity.this,"HHlabel",hhLabel);
            PrefsHelper.putStringPref(MainActivity.this,"MMlabel",mmLabel);
            Log.d("STRUCT", "UPDATED HH and MM label");
        }

        if(PrefsHelper.getStringPref(MainActivity.this,"annualleavelabel").length() == 0 ){
            PrefsHelper.putStringPref(MainActivity.this,"annualleavelabel",getString(R.string.annual_leave));
            Log.d("TEST", "SET AL LABEL");
        }

        if(PrefsHelper.getStringPref(MainActivity.this,"b133").length() == 0 ){
            PrefsHelper.putStringPref(MainActivity.this,"b133","done");
            PrefsHelper.putBooleanPref(MainActivity.this,"attachcsv",false);
            Log.d("TEST", "SET CSV FALSE");
        }

        if(PrefsHelper.getStringPref(MainActivity.this,"b153").length() == 0 ){
            PrefsHelper.putStringPref(MainActivity.this,"b153","done");
            PrefsHelper.putStringPref(MainActivity.this,"overtime_label",getString(R.string.ot_label));
            Log.d("TEST", "SAVE OVERTIME LABEL");
        }

        if(PrefsHelper.getStringPref(MainActivity.this,"b156").length() == 0 ){
            PrefsHelper.putStringPref(MainActivity.this,"b156","done");
            PrefsHelper.putStringPref(MainActivity.this,"client_label",getString(R.string.client));
            Log.d("TEST", "SAVE CLIENT LABEL");
        }

        // Besides the stored key, this also sets the in-memory groupingField. onCreate read
        // groupingfield from preferences before this method ran, and without the assignment it
        // would stay empty for the first loadList.
        if(PrefsHelper.getStringPref(MainActivity.this,"b164.1").length() == 0 ){
            PrefsHelper.putStringPref(MainActivity.this,"b164.1","done");
            groupingField = "nogrouping";  // default grouping
            PrefsHelper.putStringPref(MainActivity.this,"groupingfield", "nogrouping");
            if(PrefsHelper.getStringPref(MainActivity.this,"expensefilter").length() == 0 ){
                PrefsHelper.putStringPref(MainActivity.this,"expensefilter","0");
            }
            Log.d("STRUCT", "SAVE EXPENSE FILTER LABEL");
        }

        if(PrefsHelper.getStringPref(MainActivity.this,"b171").length() == 0 ){
            PrefsHelper.putStringPref(MainActivity.this,"b171","done");
            PrefsHelper.putStringPref(MainActivity.this,"pdfpassword","");
            Log.d("STRUCT", "PDF PASSWORD SET");
        }

        if(PrefsHelper.getStringPref(MainActivity.this,"b196").length() == 0 ){
            PrefsHelper.putStringPref(MainActivity.this,"b196","done");
            PrefsHelper.putStringPref(MainActivity.this,"clockstyle","0");
        }

        // Date buttons are turned on once for existing installs.
        if(PrefsHelper.getStringPref(MainActivity.this,"b215.0").length() == 0) {
            PrefsHelper.putStringPref(MainActivity.this, "b215.0", "done");
            PrefsHelper.putBooleanPref(MainActivity.this, "showdatebuttons", true);
            Log.d("STRUCT", "SET SHOW DATE BUTTONS");
        }
        if(PrefsHelper.getStringPref(MainActivity.this,"b281.0").length() == 0){
            PrefsHelper.putStringPref(MainActivity.this,"b281.0","done");
            PrefsHelper.putBooleanPref(MainActivity.this,"hidesignaturesection",false);
            Log.d("STRUCT", "SET SHOW SIGNATURE SECTIOn");
        }

        // The TOIL taken label is built from two resource strings joined by a space.
        if ( PrefsHelper.getStringPref(MainActivity.this,"b295.0").length() == 0){
            PrefsHelper.putStringPref(MainActivity.this,"b295.0","done");
            PrefsHelper.putStringPref(MainActivity.this,"toiltakenlabel",getString(R.string.toil) + " " + getString(R.string.taken));
            Log.d("STRUCT", "TOIL TAKEN LABEL SET");
        }

        if ( PrefsHelper.getStringPref(MainActivity.this,"b298.0").length() == 0){
            PrefsHelper.putStringPref(MainActivity.this,"b298.0","done");
            PrefsHelper.putStringPref(MainActivity.this,"normalhours_label",getString(R.string.normal_hours));
            PrefsHelper.putStringPref(MainActivity.this,"totalhours_label",getString(R.string.total_hours));
            Log.d("STRUCT", "NORMAL & TOTAL TIME LABELS SET");
        }

        if ( PrefsHelper.getStringPref(MainActivity.this,"b299.1").length() == 0){
            PrefsHelper.putStringPref(MainActivity.this,"b299.1","done");
            PrefsHelper.putStringPref(MainActivity.this,"start_label",getString(R.string.start_time));
            PrefsHelper.putStringPref(MainActivity.this,"finish_label",getString(R.string.finish_time));
            PrefsHelper.putStringPref(MainActivity.this,"breaks_label",getString(R.string.breaks_label));
            PrefsHelper.putStringPref(MainActivity.this,"hours_label",getString(R.string.hours));
            Log.d("STRUCT", "START/FINISH/BREAK/HOURS LABELS");
        }

        // Daily overtime multipliers: 1.5 on weekdays, 2.0 on Saturday and 2.5 on Sunday.
        if ( PrefsHelper.getStringPref(MainActivity.this,"b300.1").length() == 0){
            PrefsHelper.putStringPref(MainActivity.this,"b300.1","done");
            PrefsHelper.putStringPref(MainActivity.this,"OTMult_Mon","1.5");
            PrefsHelper.putStringPref(MainActivity.this,"OTMult_Tue","1.5");
            PrefsHelper.putStringPref(MainActivity.this,"OTMult_Wed","1.5");
            PrefsHelper.putStringPref(MainActivity.this,"OTMult_Thu","1.5");
            PrefsHelper.putStringPref(MainActivity.this,"OTMult_Fri","1.5");
            PrefsHelper.putStringPref(MainActivity.this,"OTMult_Sat","2.0");
            PrefsHelper.putStringPref(MainActivity.this,"OTMult_Sun","2.5");
            Log.d("STRUCT", "SET DAILY OT MULTIPLIERS");
        }

        // A single marker sets three values together: font size 14, automatic sent flag on,
        // quick-fill confirmation off.
        if ( PrefsHelper.getStringPref(MainActivity.this,"b314.3").length() == 0){
            PrefsHelper.putStringPref(MainActivity.this,"b314.3","done");
            PrefsHelper.putStringPref(MainActivity.this,"CustomFontSize","14");
            PrefsHelper.putBooleanPref(MainActivity.this,"auto_flag_as_sent",true);
            PrefsHelper.putBooleanPref(MainActivity.this,"confirm_quickfill",false);
            Log.d("STRUCT", "SET CUSTOM FONT SIZE=14");
        }

    }

    /**
     * Acts only on Android release 12 and at most once per install. It reads the current WebView
     * package version, and when compareVersions returns -1 against a fixed minimum it shows a
     * toast and writes the same text to the status line. Any exception, such as a null package, is
     * logged and ignored.
     */
    private void checkWebViewVersion() {

        try {
            String sdkVersion = Build.VERSION.RELEASE;

            Log.d("WEBX", "Build.VERSION.RELEASE: " + sdkVersion);
            // RELEASE is the user-visible version string, so only an exact "12" matches. Other
            // releases skip the check and never set the flag.
            if( sdkVersion.equals("12")) {
                SharedPreferences prefs = this.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                if( prefs.getBoolean("checkwebviewversion", true ) == true ){
                    Log.d("WEBX", "CHECKING WEB VIEW" );
                    // The flag is cleared before the check runs, so a check that throws is not
                    // repeated on later starts.
                    prefs.edit().putBoolean("checkwebviewversion", false).commit();
                    new WebView(context);
                    PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
                    final ReportUtils u = new ReportUtils(context);
                    String webViewVersion = webViewPackageInfo.versionName;
                    String webViewMinimum =  "89.0.4389.105";

                    Log.d("WEBX", "WebView Version: " + webViewVersion);
                    Log.d("WEBX", "WebView Min    : " + webViewMinimum);
                    // compareVersions returns -1 when the installed version is lower. Any other
                    // result leaves the status line as it is.
                    int i = u.compareVersions(webViewVersion, webViewMinimum);
                    Log.d("WEBX", "i : " + i);

                    if (i == -1) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String msg = "Please update Android System WebView.\nSee Settings>Info for instructions";
                                u.showToast(context, msg, 3, true);
                                tvAppStatus.setText(msg);
                            }
                        });
                    }

                }else{
                    Log.d("WEBX", "ALREADY CHECKED WEB VIEW" );
                }
            }
        }catch(Exception ex){
            Log.d("WEBX", "ex:" + ex.getMessage() );
        }
    }

    /************************************************************/
    // IN APP SUBSCRIPTION
    /************************************************************/
    public boolean isPurchased(String productId) {
        // Reads the per-product flag written by savePurchaseState. It is false for a product never
        // written. handlePurchases uses it to tell a restored purchase from one already recorded.
        SharedPreferences sp = getPrefs();
        return sp.getBoolean(productId, false);
    }

    /**
     * Both helpers open the same private MyPref file, which is separate from the MyPrefsFile used
     * for first-run flags.
     */
    private SharedPreferences getPrefs() {
        return getApplicationContext().getSharedPreferences(SH_PREF_NAME, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getApplicationContext().getSharedPreferences(SH_PREF_NAME, MODE_PRIVATE).edit();
    }


    /**
     * Builds a ProductRecord for the week starting at dateOfSelectedWeek, using the default
     * client's rates and the current overtime settings. It inserts the record, fills the temporary
     * week data, and opens TimeEntryActivity on the new id when the insert returns a positive id.
     */
    private void insertNewEntry(String dateOfSelectedWeek) {

        Log.d("TEST", "INSERT NEW ENTRY");
        TimeEntryRepository timeEntryRepository = new TimeEntryRepository(this);
        ProductRecord pr = new ProductRecord();
        double totalh = timeEntryRepository.getTotalHoursForWeek(dateOfSelectedWeek);
        // 168 is 7 × 24, the number of hours in a week. Going over it only shows a warning toast;
        // the insert still goes ahead.
        if (totalh  > 168.0) {
            String errorstr = String.format("Total Hours (%.1f) exceeds hours in one week. Please note this will be an error in future release." ,   totalh );
            Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG).show();
        }

        // the week dates stay empty when the entry could not be prepared up to the end date
        String startDateyyyy = "";
        // Assigned only after all the day lookups succeed, so an exception before that point
        // leaves both dates empty for refreshTempData and the intent.
        String endDateyyyy = "";
        int defaultClientId = 0;

        try {
            defaultClientId = timeEntryRepository.getDefaultClientId();

            pr.weekStarting = dateOfSelectedWeek;
            pr.clientName = timeEntryRepository.getClientName(defaultClientId);
            pr.clientId = defaultClientId;
            pr.project = timeEntryRepository.getClientProject(defaultClientId);
            pr.hourlyRate = timeEntryRepository.getClientHourlyRate(defaultClientId);
            pr.travelRate = timeEntryRepository.getClientTravelRate(defaultClientId);
            double otRate = timeEntryRepository.getClientOtRate(defaultClientId);
            // A non-numeric overtimemethod throws here. Control jumps to the catch, the rest of pr
            // keeps its defaults, and the insert below still runs.
            int overTimeMethod = Integer.parseInt(PrefsHelper.getStringPref(context, "overtimemethod"));
            pr.overtimeMethod = overTimeMethod;

            // Methods 3 and 4 store an overtime rate of 0, both for the entry and for each of the
            // seven days.
            if (overTimeMethod == 3 || overTimeMethod == 4) {
                otRate = 0.0;
            }

            // The rate is first copied to all seven days. Method 1 replaces the daily copies
            // further down.
            pr.otRate = otRate;
            pr.d1OtRate = otRate;
            pr.d2OtRate = otRate;
            pr.d3OtRate = otRate;
            pr.d4OtRate = otRate;
            pr.d5OtRate = otRate;
            pr.d6OtRate = otRate;
            pr.d7OtRate = otRate;

            pr.hoursNormal = 0.00;
            pr.hoursOt = 0.00;
            pr.sent = 0;
            pr.paid = 0;
            pr.hoursTotal = 0.00;
            pr.distance = 0.00;
            pr.notes = "";
            pr.d1Start = "";
            pr.d1Break = "";
            pr.d1End = "";
            pr.d1Comment = "";
            pr.d1Ot = "";
            pr.d2Comment = "";
            pr.email = "";

            ReportUtils u = new ReportUtils(this);
            // dd1 to dd6 are the six days after the start, so dd6 is the last day of the seven-day
            // week. A week starting on the 1st ends on the 7th.
            String dd1 = u.addDays(dateOfSelectedWeek, 1);
            String dd2 = u.addDays(dateOfSelectedWeek, 2);
            String dd3 = u.addDays(dateOfSelectedWeek, 3);
            String dd4 = u.addDays(dateOfSelectedWeek, 4);
            String dd5 = u.addDays(dateOfSelectedWeek, 5);
            String dd6 = u.addDays(dateOfSelectedWeek, 6);
            startDateyyyy = dateOfSelectedWeek;
            endDateyyyy = dd6;

            Log.d("HEADER1", "     dd5 = " + dd4);
            Log.d("HEADER1", "end date = " + dd6);

            // Each day gets its own hour limit, looked up by that day's date.
            pr.d1HourLimit = u.getDailyHourLimit(context, dateOfSelectedWeek);
            pr.d2HourLimit = u.getDailyHourLimit(context, dd1);
            pr.d3HourLimit = u.getDailyHourLimit(context, dd2);
            pr.d4HourLimit = u.getDailyHourLimit(context, dd3);
            pr.d5HourLimit = u.getDailyHourLimit(context, dd4);
            pr.d6HourLimit = u.getDailyHourLimit(context, dd5);
            pr.d7HourLimit = u.getDailyHourLimit(context, dd6);

            // Under method 1 each day's overtime rate comes from the multiplier for that date
            // rather than from the client's rate.
            if (overTimeMethod == 1) { //AUTOMATIC

                pr.d1OtRate = u.getOvertimeMultiplier(context, dateOfSelectedWeek);
                pr.d2OtRate = u.getOvertimeMultiplier(context, dd1);
                pr.d3OtRate = u.getOvertimeMultiplier(context, dd2);
                pr.d4OtRate = u.getOvertimeMultiplier(context, dd3);
                pr.d5OtRate = u.getOvertimeMultiplier(context, dd4);
                pr.d6OtRate = u.getOvertimeMultiplier(context, dd5);
                pr.d7OtRate = u.getOvertimeMultiplier(context, dd6);
            }
            // paidBreak is 1 when the ignorebreaktime preference is on, otherwise 0.
            int pdfOvertimeBreakDownMsg = PrefsHelper.getBooleanPref(context, "ignorebreaktime", false) ? 1 : 0;
            pr.paidBreak = pdfOvertimeBreakDownMsg;

            // Parsed from the stored string. ensureDataStructure writes 40 when the key is empty.
            double weeklyOtHours = Double.parseDouble(PrefsHelper.getStringPref(context,"weeklyothours"));
            // Methods 2 and 3 use the weekly calculation and store weeklyOtCalc as 1; methods 1
            // and 4 store 0.
            if (overTimeMethod == 2 || overTimeMethod == 3) {
                pr.weeklyOtCalc = 1;
            }else{
                pr.weeklyOtCalc = 0;
            }
            pr.weeklyOtHours = weeklyOtHours;
            Log.d("INS", "INSERT RECORD WITH DATE:" + dateOfSelectedWeek + "OT LIMIT=" + weeklyOtHours + "paidbreak=" + pdfOvertimeBreakDownMsg);


        } catch (Exception e) {
            Log.d("TEST", "MAIN ERROR INSERT + " + e.getMessage());
        }

        // insertTimeEntry's result becomes the new entry id. It is kept as a string for the intent
        // extras and parsed back for the temporary data and the guard below.
        String idxWeNow = String.valueOf(timeEntryRepository.insertTimeEntry(pr, false));

        app.settings.TimeEntryRepository tempRepo = new app.settings.TimeEntryRepository(context);
        // Fills the temporary week table for the new entry's range. The second id is 0 here,
        // whereas the two-week report passes a second entry id.
        tempRepo.refreshTempData(startDateyyyy, endDateyyyy, Integer.valueOf(idxWeNow), 0);

        Intent intent = new Intent(MainActivity.this.context, TimeEntryActivity.class);
        intent.putExtra("idxWe", idxWeNow);
        String weekNumber = "0";
        intent.putExtra("weeknumber", weekNumber);
        intent.putExtra("clientId", String.valueOf(defaultClientId));
        intent.putExtra("projectId", "0");
        intent.putExtra("weekstartdate", startDateyyyy);
        intent.putExtra("weekenddate", endDateyyyy);
        intent.putExtra("insertedId", "0");
        intent.putExtra("insertedDate", "");
        intent.putExtra("dayOffset", "");
        intent.putExtra("newentry", 1);
        overridePendingTransition(R.anim.center_to_left, R.anim.right_to_center);
        intent.putExtra("student_Id", Integer.parseInt(idxWeNow));
        intent.putExtra("weekstarting", pr.weekStarting);
        // only open the entry when the insert succeeded
        if (Integer.valueOf(idxWeNow) > 0) {
            startActivity(intent);
        }
    }

    /**
     * Returns false, with a toast, when the stored subscription date is today or already past,
     * that is when daysUntilSubDate is 0 or less. With 3 days left it returns true; with 0 it
     * returns false. The trial and paid paths differ only in the toast text, and the redeem-code
     * and plain-subscription branches are identical.
     */
    private boolean checkSubscription() {

        boolean isInPro = true;
        int daysRemaining = 0;
        LicenseManager licenseManager = new LicenseManager(MainActivity.this);
        daysRemaining = licenseManager.daysUntilSubDate();

        // toUpperCase lets a stored "yes" in any letter case count as a trial.
        boolean isTrial = PrefsHelper.getStringPref(context, "trial").toUpperCase().equals("YES");
        if (isTrial == true) {
            Log.d("SUBS", "Trial=YES days=" + daysRemaining + " expdate=" + licenseManager.getSubDate());
            if (daysRemaining <= 0) {
                String msg = getString(R.string.trial) + " ";
                msg += "  " + getString(R.string.expired);
                Toast.makeText(MainActivity.this.context, msg, Toast.LENGTH_LONG).show();
                isInPro = false;
            }

        } else {
            boolean bIsRedeemCode = PrefsHelper.getBooleanPref(context, "isredeemcode", false);
            Log.d("SUBS", "Trial=NO days=" + daysRemaining + " expdate=" + licenseManager.getSubDate());
            Log.d("SUBS", "bIsRedeemCode = " + bIsRedeemCode);
            if (bIsRedeemCode) {
                if (daysRemaining <= 0) {
                    Toast.makeText(MainActivity.this.context, "Subscription expired. Please subscribe to continue!", Toast.LENGTH_LONG).show();
                    isInPro = false;
                }
            } else {
                if (daysRemaining <= 0) {
                    Toast.makeText(MainActivity.this.context, "Subscription expired. Please subscribe to continue!", Toast.LENGTH_LONG).show();
                    isInPro = false;
                }
            }
        }

        return isInPro;
    }

    /************************
     * OPEN EXPENSE LIST
     ************************/
    private void openExpenseList() {

        // Request code 3 leads to the branch in onActivityResult that only logs.
        Intent i = new Intent(MainActivity.this, ExpenseList.class);
        i.putExtra("student_Id", 0);
        startActivityForResult(i, 3);
    }

    /**
     * Wires the slide-down panel of grouping and filter buttons. The panel starts invisible with
     * the animator flagged as up, which is the state onTopSlideViewButtonClick expects. Each
     * button stores its grouping, and some also store a paid filter, then reload the list and
     * slide the panel away.
     */
    private void bindViews() {
        topLayout = (RelativeLayout) findViewById(R.id.topPanel);
        topView = findViewById(R.id.content);
        topView.setVisibility(View.INVISIBLE);
        // Flags must match the hidden panel, or the first toggle would slide in the wrong
        // direction.
        slideViewController.isUp = true;
        slideViewController.isDown = false;


        ImageButton groupNoGrouping = (ImageButton) findViewById(R.id.id_button_group_none);
        ImageButton groupSent = (ImageButton) findViewById(R.id.id_button_group_sent);
        ImageButton groupWeek = (ImageButton) findViewById(R.id.id_button_group_week);
        ImageButton groupMonth = (ImageButton) findViewById(R.id.id_button_group_month);
        ImageButton groupClient = (ImageButton) findViewById(R.id.id_button_group_client);
        ImageButton groupPaid = (ImageButton) findViewById(R.id.id_button_group_paid);
        ImageButton groupUnPaid = (ImageButton) findViewById(R.id.id_button_group_unpaid);
        ImageButton groupFilter = (ImageButton) findViewById(R.id.id_button_filter);

        TextView tvClientName = (TextView) findViewById(R.id.id_text_client_name);
        groupNoGrouping.setBackgroundResource(R.drawable.group_button_gradient);
        groupWeek.setBackgroundResource(R.drawable.group_button_gradient);
        groupMonth.setBackgroundResource(R.drawable.group_button_gradient);
        groupClient.setBackgroundResource(R.drawable.group_button_gradient);

        groupPaid.setBackgroundResource(R.drawable.group_button_gradient);
        groupUnPaid.setBackgroundResource(R.drawable.group_button_gradient);
        groupSent.setBackgroundResource(R.drawable.group_button_gradient);
        groupFilter.setBackgroundResource(R.drawable.group_button_gradient);

        String clientLabel =  PrefsHelper.getStringPref(MainActivity.this,"client_label");
        if(  clientLabel.length()>10){
            clientLabel = clientLabel.substring(0 , 9);
        }
        tvClientName.setText(clientLabel);
        // One ReportUtils instance is shared by all the panel buttons for their toasts.
        final ReportUtils u = new ReportUtils(MainActivity.this);


        // Clears grouping and also resets the paid filter to 2, so both grouping and the paid
        // filter are removed in one tap.
        groupNoGrouping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupingField = "nogrouping";  // default grouping
                PrefsHelper.putStringPref(MainActivity.this, "groupingfield", groupingField);
                PrefsHelper.putStringPref(MainActivity.this, "paidfilter", "2");
                String msg = " No Grouping or filters applied";

                u.showToast(MainActivity.this, msg, 3, false);
                PrefsHelper.getStringPref(MainActivity.this, "expensefilter");
                PrefsHelper.getStringPref(MainActivity.this, "taxfilter");

                refreshList();
                slideViewController.slideUp(topView);
                tvAppStatus.setText("");
            }
        });


        // Grouping by client uses column 2 in loadList. The toast uses the user's own client
        // label.
        groupClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupingField = "client";
                PrefsHelper.putStringPref(MainActivity.this, "groupingfield", groupingField);
                String msg = "Grouping by " + PrefsHelper.getStringPref(MainActivity.this,"client_label");
                u.showToast(MainActivity.this, msg, 3, false);
                PrefsHelper.getStringPref(MainActivity.this, "expensefilter");
                PrefsHelper.getStringPref(MainActivity.this, "taxfilter");

                refreshList();
                slideViewController.slideUp(topView);
            }
        });
        // Week and month grouping change only groupingField and keep the current paid filter.
        groupWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupingField = "week";
                PrefsHelper.putStringPref(MainActivity.this, "groupingfield", groupingField);
                String msg = "Grouping by week";
                u.showToast(MainActivity.this, msg, 3, false);
                PrefsHelper.getStringPref(MainActivity.this, "expensefilter");
                PrefsHelper.getStringPref(MainActivity.this, "taxfilter");

                refreshList();
                slideViewController.slideUp(topView);
            }
        });

        groupMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupingField = "month";
                PrefsHelper.putStringPref(MainActivity.this, "groupingfield", groupingField);
                String msg = "Grouping by Month of start date";
                u.showToast(MainActivity.this, msg, 3, false);
                PrefsHelper.getStringPref(MainActivity.this, "expensefilter");
                PrefsHelper.getStringPref(MainActivity.this, "taxfilter");

                refreshList();
                slideViewController.slideUp(topView);
            }
        });

        // Paid and unpaid share groupingField paid and differ only in paidfilter: 1 for paid
        // entries, 0 for unpaid. getTimeEntryRows receives this value as its filter code.
        groupPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupingField = "paid";
                PrefsHelper.putStringPref(MainActivity.this, "groupingfield", groupingField);
                PrefsHelper.putStringPref(MainActivity.this, "paidfilter", "1");
                String msg = "Showing " + getString(R.string.paidfilter_1)+" entries";
                u.showToast(MainActivity.this, msg, 3, false);
                PrefsHelper.getStringPref(MainActivity.this, "expensefilter");
                PrefsHelper.getStringPref(MainActivity.this, "taxfilter");

                refreshList();
                slideViewController.slideUp(topView);
                tvAppStatus.setText(msg);
            }
        });
        groupUnPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupingField = "paid";
                PrefsHelper.putStringPref(MainActivity.this, "groupingfield", groupingField);
                PrefsHelper.putStringPref(MainActivity.this, "paidfilter", "0");
                String msg = "Showing entries " + getString(R.string.paidfilter_0)+" ";
                u.showToast(MainActivity.this, msg, 3, false);
                PrefsHelper.getStringPref(MainActivity.this, "expensefilter");
                PrefsHelper.getStringPref(MainActivity.this, "taxfilter");

                refreshList();
                slideViewController.slideUp(topView);

                tvAppStatus.setText(msg);
            }
        });
        // Sent grouping puts paidfilter back to 2, like the no-grouping button.
        groupSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupingField = "sent";
                PrefsHelper.putStringPref(MainActivity.this, "groupingfield", groupingField);
                PrefsHelper.putStringPref(MainActivity.this, "paidfilter", "2");
                String msg = "Grouping by Sent Status";
                u.showToast(MainActivity.this, msg, 3, false);

                Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "expensefilter"));
                Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "taxfilter"));

                refreshList();
                slideViewController.slideUp(topView);
                tvAppStatus.setText("Grouping by Sent Status");
            }
        });
    }
    /***********************
     * ON CLICK
     ***********************/
    @Override
    public void onClick(View v) {
    }


    /************************
     * OPEN FAQ
     ************************/
    private void openFaq(){

        // Offers a browser chooser when some activity can handle the link, and otherwise tries the
        // plain view intent. Any exception, such as no activity being found, ends in a long toast
        // through helper.
        try {
            Intent Test = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/faq.html"));
            Intent TestIntent = Intent.createChooser(Test, "Choose Your Browser");
            if (Test.resolveActivity(getPackageManager()) != null) {
                startActivity(TestIntent); //choose browser
            } else {
                Test.setData(Uri.parse("http://www.vendor.example/faq.html"));
                startActivity(Test); //start default
            }
        } catch (Exception e) {
            String msg = "No Web Browser Found. Please visit http://www.vendor.example/faq.html to view faq";
            helper.showToast(context,msg,10,true);
        }

    }

    /*******************************************************
     * REFRESH
     ********************************************************/
    private void refreshList() {
        // Refreshing always rebuilds the whole list. loadList creates a fresh adapter and queries
        // the rows again.
        loadList();
    }

    /**
     * Adapter over one flat list that mixes section headers and entry rows. sectionPositions
     * records which indexes are headers, so getItemViewType can choose the header or row layout
     * for each position.
     */
    public class WeekEntryAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        /**
         * Two view types, so TYPE_MAX_COUNT is 2 and the ListView recycles header views and row
         * views separately.
         */
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
        private ArrayList<ListRow> items = new ArrayList<ListRow>();
        private TreeSet<Integer> sectionPositions = new TreeSet<Integer>();
        private LayoutInflater inflater;

        public WeekEntryAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final ListRow rec) {
            items.add(rec);
            notifyDataSetChanged();
        }

        /**
         * The header's index is size − 1 right after it is added. The first header ever added sits
         * at index 0.
         */
        public void addSectionHeader(final ListRow rec) {
            Log.d("SECT", "addSectionHeader:" + rec.weekStartDate);
            items.add(rec);
            sectionPositions.add(items.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public ListRow getItem(int position) {
            // Logs and then returns the row. An out-of-range position throws from the list.
            Log.d("SECT", "getitem pos : " + position + " wk:" + items.get(position).weekStartDate);
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return sectionPositions.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Views are inflated and wired only when no recycled view is given. The data for the
            // position is bound afterwards on every call, because a recycled view may have shown
            // another row before.
            ViewHolder holder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case 0:

                        convertView = inflater.inflate(R.layout.timeentries_row, null);
                        holder.clientNameView = (TextView) convertView.findViewById(R.id.id_client_name);
                        holder.hourlyRateView = (TextView) convertView.findViewById(R.id.id_hourly_rate);
                        holder.sectionLabelView = (TextView) convertView.findViewById(R.id.id_section_date);
                        holder.totalHoursView = (TextView) convertView.findViewById(R.id.id_total_hours);
                        holder.normalHoursView = (TextView) convertView.findViewById(R.id.id_normal_hours);
                        holder.weekNumberView = (TextView) convertView.findViewById(R.id.id_week_number);
                        holder.extraView = (TextView) convertView.findViewById(R.id.id_extra);
                        holder.statusIcon = (ImageView) convertView.findViewById(R.id.id_paid_icon);
                        holder.extraIcon = (ImageView) convertView.findViewById(R.id.id_extra_icon);
                        holder.checkbox = (CheckBox) convertView.findViewById(R.id.id_checkbox_row);

                        // Reads the position from the checkbox tag set during binding, so it
                        // follows whichever row the recycled view currently shows.
                        holder.checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox cb = (CheckBox) v;
                                int position = (Integer) v.getTag();
                                boolean isChecked = cb.isChecked();
                                if (isChecked == true) {
                                    MainActivity.this.selectedCount += 1;
                                } else {
                                    MainActivity.this.selectedCount -= 1;
                                }

                                if (isChecked == false) {
                                    Log.d("BIW", "NOT CHECKED " + position);
                                }

                                // The first tick records its entry id and list position. Unticking
                                // lowers the count, so a later tick can become the first again.
                                if (MainActivity.this.selectedCount == 1) {
                                    MainActivity.this.firstSelectedIdxWe = MainActivity.this.adapter.items.get(position).getIdxWe();
                                    MainActivity.this.firstSelectedPos = position;
                                }
                                // two entries ticked: build the two-week report
                                if (MainActivity.this.selectedCount == 2) {
                                    MainActivity.this.secondSelectedIdxWe = MainActivity.this.adapter.items.get(position).getIdxWe();
                                    MainActivity.this.secondSelectedPos = position;
                                    // When the first tick sits above the second in the list, the
                                    // ids are swapped. Ticks at positions 2 then 5 therefore make
                                    // the entry at position 5 the first week and the entry at 2
                                    // the second.
                                    if (MainActivity.this.firstSelectedPos < MainActivity.this.secondSelectedPos) {
                                        int temp = MainActivity.this.secondSelectedIdxWe;
                                        MainActivity.this.secondSelectedIdxWe = MainActivity.this.firstSelectedIdxWe;
                                        MainActivity.this.firstSelectedIdxWe = temp;
                                    }

                                    String weekStarting = "";
                                    int firstClientId, secondClientId;

                                    // Looks up each entry's client id and week start by id,
                                    // because the list row holds neither the client id nor a raw
                                    // date to pass on.
                                    TimeEntryRepository timeEntryRepository = new TimeEntryRepository(MainActivity.this);
                                    firstClientId = timeEntryRepository.getClientIdForEntry(MainActivity.this.firstSelectedIdxWe);
                                    secondClientId = timeEntryRepository.getClientIdForEntry(MainActivity.this.secondSelectedIdxWe);

                                    weekStarting = timeEntryRepository.getWeekStarting(MainActivity.this.firstSelectedIdxWe);
                                    // The second entry's week start is passed on as the report's
                                    // weekenddate and as week2.
                                    String weekEnding = timeEntryRepository.getWeekStarting(MainActivity.this.secondSelectedIdxWe);
                                    new Intent(MainActivity.this.context, TimesheetPDFSinglePage.class);

                                    app.settings.TimeEntryRepository tempRepo = new app.settings.TimeEntryRepository(context);
                                    // The temporary week data is filled with both entry ids before
                                    // the report opens.
                                    tempRepo.refreshTempData(weekStarting, weekEnding, MainActivity.this.firstSelectedIdxWe, MainActivity.this.secondSelectedIdxWe);

                                    Intent intent = new Intent(MainActivity.this.context, TimesheetSinglePagePDF_TTN.class);
                                    Log.d("BIW", "selectedClientId " + firstClientId);
                                    Log.d("BIW", "selectedClientId2 " + secondClientId);
                                    Log.d("BIW", "week1 " + weekStarting);
                                    Log.d("BIW", "week2 " + weekEnding);
                                    intent.putExtra("mIdxWe", MainActivity.this.firstSelectedIdxWe);
                                    intent.putExtra("mIdxWe2", MainActivity.this.secondSelectedIdxWe);
                                    intent.putExtra("clientId", String.valueOf(firstClientId));
                                    intent.putExtra("clientId2", String.valueOf(secondClientId));
                                    intent.putExtra("week", weekStarting);
                                    intent.putExtra("week2", weekEnding);
                                    intent.putExtra("reporttype", "biweek");
                                    intent.putExtra("weekstartdate", weekStarting);
                                    intent.putExtra("weekenddate", weekEnding);
                                    startActivityForResult(intent, 2);
                                    // Selection is reset right after launch. The checkboxes
                                    // disappear the next time rows are bound, since showCheckboxes
                                    // is now false.
                                    MainActivity.this.selectedCount = 0;
                                    MainActivity.this.showCheckboxes = false;
                                }
                            }
                        });

                        // The amber marker is added only when the row view is inflated. A recycled
                        // view keeps whatever marker it had when it was created.
                        String taxFilterString = PrefsHelper.getStringPref(MainActivity.this, "taxfilter");

                        Drawable img = MainActivity.this.getResources().getDrawable( R.drawable.amber_ball );
                        if( taxFilterString.equals("1")) {
                            img.setBounds( 0, 0, 20, 20 );
                            holder.sectionLabelView.setCompoundDrawables( img, null, null, null );
                        }


                        // tapping the amount toggles the tax calculation
                        holder.sectionLabelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "paidfilter"));
                                Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "expensefilter"));
                                // Only the tax filter value is used. It flips between 0 and 1, and
                                // the list is rebuilt so amounts are recomputed.
                                int taxFilter = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "taxfilter"));

                                String msg = "";
                                if( taxFilter==0){
                                    PrefsHelper.putStringPref(MainActivity.this,"taxfilter","1");
                                    msg = String.format("%s" , "Displaying amount with Tax calc included" );
                                }else{
                                    PrefsHelper.putStringPref(MainActivity.this, "taxfilter", "0");
                                    msg = String.format("%s" , "Displaying amount with Tax calc excluded" );
                                }
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                                refreshList();
                            }
                        });

                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.list_item_section, null);
                        holder.headerText = (TextView) convertView.findViewById(R.id.id_header_text);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            switch (type) {
                case 0:
                    // Binds each field of the row's ListRow. sectionLabelView shows sectionLabel,
                    // which loadList fills with the formatted amount.
                    holder.normalHoursView.setText(items.get(position).getNormalHours());
                    holder.weekNumberView.setText(items.get(position).getWeekNumber());
                    holder.clientNameView.setText(items.get(position).getClientName());
                    holder.hourlyRateView.setText(items.get(position).getHourlyRate());
                    holder.totalHoursView.setText(String.valueOf(items.get(position).getTotalHours()));
                    holder.sectionLabelView.setText(items.get(position).getSectionLabel());
                    // Status codes 0, 1, 2 and 3 pick the new, email, paid and orange icons.
                    int status = items.get(position).getStatus();
                    ImageView img = (ImageView) convertView.findViewById(R.id.id_paid_icon);
                    img.setPadding(5,5,5,5);
                    if( status==0) img.setBackgroundResource(R.drawable.button_new);
                    if(status == 1) img.setBackgroundResource(R.drawable.button_email);
                    if(status == 2) img.setBackgroundResource(R.drawable.paid);
                    if(status == 3) img.setBackgroundResource(R.drawable.orange_ball);

                    // The tag is refreshed on every bind so the checkbox handler gets the current
                    // position.
                    holder.checkbox.setTag(position);
                    if( MainActivity.this.showCheckboxes){
                        holder.checkbox.setVisibility(View.VISIBLE);
                    }else{
                        holder.checkbox.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // Headers show the clientName field, which loadList fills with the grouping
                    // label.
                    holder.headerText.setText(items.get(position).getClientName());
                    break;
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        /**
         * Holds the views found at inflation. Only the fields for the row's type are set; the
         * others stay null.
         */
        public class ViewHolder {
            public TextView headerText;
            public TextView clientNameView;
            public TextView hourlyRateView;
            public TextView totalHoursView;
            public TextView sectionLabelView;
            public TextView normalHoursView;
            public TextView extraView;
            public TextView weekNumberView;
            public ImageView statusIcon;
            public ImageView extraIcon;
            public CheckBox checkbox;

        }

    }

    /**
     * One list entry. Headers are built with idxWe 0 and the grouping label in clientName, and the
     * click and long-click handlers check for that id.
     */
    public class ListRow {
        private int idxWe;
        private String weekStartDate;
        private String normalHours;
        private String weekNumber;
        private String clientName;
        private String hourlyRate;
        private String totalHours;
        private String sectionLabel;
        private int status;
        private String weekEndDate;

        /**
         * sectionLabel comes before totalHours in the parameter list. loadList passes the amount
         * column in that slot, so sectionLabel holds the amount shown in the row.
         */
        public ListRow(int idxWe , String weekStartDate, String normalHours, String weekNumber, String clientName, String hourlyRate, String sectionLabel, String totalHours, int status, String weekEndDate){
            this.idxWe = idxWe;
            this.weekStartDate = weekStartDate;
            this.normalHours = normalHours;
            this.weekNumber = weekNumber;
            this.clientName = clientName;
            this.hourlyRate = hourlyRate;
            this.totalHours = totalHours;
            this.sectionLabel = sectionLabel;
            this.status = status;
            this.weekEndDate = weekEndDate;
        }

        public String getSectionLabel(){
            return sectionLabel ;
        }
        public String getClientName(){
            return clientName;
        }
        public String getNormalHours() {
            return normalHours;
        }
        public String getTotalHours() {
            return totalHours;
        }
        public int getIdxWe() {
            return idxWe;
        }
        public String getHourlyRate() {
            return hourlyRate;
        }
        public int getStatus() {
            return status;
        }
        public String getWeekNumber() {
            return weekNumber;
        }
        public String getWeekEndDate() {
            return weekEndDate;
        }
        public String getWeekStartDate() {
            return weekStartDate;
        }
    }

    /*******************************************************
     * LOAD LIST
     *******************************************************/
    private void loadList() {

        // Rebuilds the list from scratch. It reads the filters from preferences, fetches rows, and
        // inserts a header whenever the grouping column differs from the previous row's.
        listView  = (ListView) findViewById(R.id.main_list);
        adapter   = new WeekEntryAdapter(this);
        listView.setLongClickable(true);
        // A long press needs an active trial or subscription. Header rows, whose id is 0 or less,
        // are ignored. For an entry it stores the id and week start, then opens date dialog 101 to
        // copy that week. It always returns true, so no ordinary click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                boolean isInPro=checkSubscription();
                if( isInPro==true)
                {
                    if (adapter.items.get(position).getIdxWe() <= 0) {
                        return true;
                    }
                    MainActivity.this.selectedIdxWe = String.valueOf(adapter.items.get(position).getIdxWe());
                    MainActivity.this.selectedClientName = adapter.items.get(position).getWeekStartDate();
                    Log.d("LONG", "pos: "+position+" idxWe: "+MainActivity.this.selectedIdxWe+" "+MainActivity.this.selectedClientName);

                    showDialog(101);
                }

                return true;
            }
        });

        TimeEntryRepository timeEntryRepository = new TimeEntryRepository(this);


        // Unlike taxfilter and paidfilter below, expensefilter is parsed outside the try, so a
        // non-numeric value throws from loadList.
        int expenseFilter = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "expensefilter"));
        String symbol = PrefsHelper.getStringPref(MainActivity.this, "symbol");
        String hhlabel = PrefsHelper.getStringPref(MainActivity.this, "HHlabel");
        String mmlabel = PrefsHelper.getStringPref(MainActivity.this, "MMlabel");

        int taxFilter = 0;  //0 hidden
        int filterCode;
        // If either value fails to parse, both preferences are reset to their defaults and this
        // load uses paid filter 2.
        try{
            taxFilter = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "taxfilter"));
            filterCode = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "paidfilter"));
        }catch(Exception e){
            PrefsHelper.putStringPref(MainActivity.this,"paidfilter","2");
            PrefsHelper.putStringPref(MainActivity.this,"taxfilter","0");
            filterCode = 2;
        }


        weekRows = timeEntryRepository.getTimeEntryRows(filterCode, expenseFilter, taxFilter, symbol, hhlabel, mmlabel, groupingField);

        // With no rows, an empty adapter is still set so the list clears.
        if (weekRows == null) {
            Log.d("LIST", "arrListData null");
            listView.setAdapter(adapter);
            return;
        }

        int nWeeks = weekRows.length;
        // column of a row that starts a new section
        int indexToGroup = 2; //default to clientname
        // Any value not listed keeps column 2, the client name.
        if( groupingField.equals("nogrouping")){
            indexToGroup = 16;
        }else if( groupingField.equals("week")){
            indexToGroup = 7;
        }else if( groupingField.equals("month")){
            indexToGroup = 13;
        }else if( groupingField.equals("client")){
            indexToGroup = 2;
        }else if( groupingField.equals("paid")){
            indexToGroup = 14;
        }else if( groupingField.equals("sent")){
            indexToGroup = 15;
        }
        // Starting value for the previous label, so that the first row opens a section.
        String groupingLabelPrev = "01-FORCE~HEADER~RECORD~01";

        for (int i = 0; i < nWeeks; i++) {

            // weekRows[i][7] is read as normal hours and weekRows[i][8] as the week number. Column
            // 5 holds the amount shown in the row.
            int idxWe = Integer.valueOf(weekRows[i][0]);
            String groupingLabel = weekRows[i][indexToGroup];
            String itemWeekStartDate = weekRows[i][1];
            String clientName = weekRows[i][2];
            String hourlyRate = weekRows[i][3];
            String totalHours = weekRows[i][4];
            String totalAmount = weekRows[i][5];
            int status = Integer.valueOf(weekRows[i][6]);
            String normalHours = weekRows[i][7];
            String weekNumber = weekRows[i][8];
            String weekEndDate = weekRows[i][17];


            // A header row gets id 0 and the grouping label in its name slot. With client
            // grouping, rows A, A, B give header A, A, A, header B, B.
            if (groupingLabelPrev.equals(groupingLabel) == false) {
                adapter.addSectionHeader(new ListRow(0, itemWeekStartDate,normalHours, weekNumber, groupingLabel, hourlyRate, totalAmount, totalHours, status,weekEndDate));
            }
            adapter.addItem(new ListRow(idxWe , itemWeekStartDate,normalHours, weekNumber, clientName, hourlyRate, totalAmount, totalHours, status,weekEndDate));

            // Reassigned on every pass through the loop. All passes install the same behaviour,
            // which reads adapter.items by the clicked position.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TimeEntryRepository timeEntryRepository = new TimeEntryRepository(MainActivity.this.context);
                    String idxWe = String.valueOf(adapter.items.get(position).getIdxWe());
                    String weekStarting = adapter.items.get(position).getWeekStartDate();
                    String weekNumber = adapter.items.get(position).getWeekNumber();
                    String dateToOpen = adapter.items.get(position).getWeekStartDate();
                    String weekEndDate = adapter.items.get(position).getWeekEndDate();
                    String clientName = adapter.items.get(position).getClientName();
                    String hourlyRate = adapter.items.get(position).getHourlyRate();

                    app.settings.TimeEntryRepository tempRepo = new app.settings.TimeEntryRepository(MainActivity.this.context);
                    // Fills the temporary week data for the tapped entry before TimeEntryActivity
                    // opens on it. A header row reaches this call with id 0.
                    tempRepo.refreshTempData(dateToOpen, weekEndDate, Integer.valueOf(idxWe), 0);
                    Log.d("TEST", "weekstartdate = " + dateToOpen);
                    Log.d("TEST", "weekenddate   = " + weekEndDate);
                    Log.d("TEST", "idxWe         = " + idxWe);

                    int clientId = timeEntryRepository.getClientIdByTimeEntryId(idxWe);

                    ReportUtils u = new ReportUtils((Context) MainActivity.this.context);
                    // The end date passed to the entry screen is the stored week end moved back
                    // one day. The temporary data above uses the stored end date unchanged.
                    String endDate = u.addDays(weekEndDate, -1);

                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), TimeEntryActivity.class);
                    intent.putExtra("idxWe", idxWe);
                    intent.putExtra("weeknumber", weekNumber);
                    intent.putExtra("clientId", String.valueOf(clientId));
                    intent.putExtra("projectId", "0");
                    intent.putExtra("weekstartdate", dateToOpen);
                    intent.putExtra("weekenddate", endDate);
                    intent.putExtra("insertedId", "0");
                    intent.putExtra("insertedDate", "");
                    intent.putExtra("dayOffset", "");
                    intent.putExtra("newentry", 0);
                    // section headers carry no entry id
                    if (Integer.valueOf(idxWe) > 0) {
                        startActivityForResult(intent, 3);
                    }
                    // The transition is applied even when a header was tapped and no activity
                    // starts.
                    overridePendingTransition(R.anim.center_to_left, R.anim.right_to_center);
                }
            });

            groupingLabelPrev = groupingLabel;
        }
        listView.setAdapter(adapter);

    }


    /**
     * Copies the long-pressed entry to the week starting at the picked date. It fills the
     * temporary data for that seven-day range and opens the copy for editing.
     */
    private void copyWeek(String new_week) {

        String selectedDate = new_week;

        app.settings.TimeEntryRepository tempDataRepository = new app.settings.TimeEntryRepository(context);
        // Passes the source entry's week start, the new start date and the source id. The result
        // is the copy's id, which is used for the client lookup and the intent.
        int newIdxWe = tempDataRepository.copyTimesheet(MainActivity.this.selectedClientName, selectedDate, MainActivity.this.selectedIdxWe);

        Log.d("COPY", "OPEN newIdxWe = " + newIdxWe);
        Log.d("COPY", "OPEN weekstarting = " + selectedDate);
        TimeEntryRepository timeEntryRepositoryClient = new TimeEntryRepository(context);
        int clientId = timeEntryRepositoryClient.getClientIdByTimeEntryId(String.valueOf(newIdxWe));
        // The end is start plus 6 days, so a copy starting on the 1st covers the 1st to the 7th.
        // It relies on helper having been created in onCreate.
        String endDate = helper.addDays(selectedDate, 6);

        app.settings.TimeEntryRepository tempRepo = new app.settings.TimeEntryRepository(context);
        tempRepo.refreshTempData(selectedDate, endDate, newIdxWe, 0);

        Intent intent = new Intent(getApplicationContext(), TimeEntryActivity.class);
        intent.putExtra("idxWe", String.valueOf(newIdxWe));
        intent.putExtra("weeknumber", "4");
        intent.putExtra("clientId", String.valueOf(clientId));
        intent.putExtra("projectId", "0");
        intent.putExtra("weekstartdate", selectedDate);
        intent.putExtra("weekenddate", endDate);
        intent.putExtra("insertedId", "0");
        intent.putExtra("insertedDate", "");
        intent.putExtra("dayOffset", "");
        intent.putExtra("newentry", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.center_to_left, R.anim.right_to_center);

    }

    /******************************************************
     * Show about
     ******************************************************/
    private void showAbout() {
        // Shows a fixed image inside an alert dialog with a single OK button that only dismisses
        // it.
        ImageView image = new ImageView(this);
        int id = R.drawable.about;
        image.setImageResource(id);
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_info)).setIcon(R.drawable.ic_time_entry).
                setView(image)
                .setNeutralButton(getString(R.string.ok), null
                )
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // From API 35 apps draw edge to edge, so the root layout is padded by the system bar and
        // display cutout insets. The insets are then consumed.
        if( Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener((RelativeLayout) findViewById(R.id.rl_main), (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
                v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }


        // context and activity are set before anything else, because setupActionBar, the handlers
        // and the billing callbacks read them.
        context = this;
        activity = this;
        // The saved locale is applied only when a language preference exists.
        if (PrefsHelper.getStringPref(MainActivity.this, "language").length() > 0) {
            ReportUtils.loadLocale(this);
        }
        helper = new ReportUtils(context);
        helper.createPublicDirectories();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Read before the seeding steps, which may overwrite it. loadList below depends on a value
        // being present.
        groupingField = PrefsHelper.getStringPref(MainActivity.this,"groupingfield");
        seedDefaultPreferences();
        ensureDataStructure();
        // Builds the list once here. onResume runs right after onCreate and builds it again.
        loadList();

        // The status view is bound before queryPurchases, because billing callbacks may call
        // updateSubscriptionState, which writes to it.
        tvAppStatus = (TextView) findViewById(R.id.id_app_status);
        tvAppStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });

        /********************************************
         * SPECS
         *******************************************/
        requestStoragePermission();

        int sdkInt = Build.VERSION.SDK_INT;
        Log.d("SPECS", "Build.VERSION.SDK_INT=" + sdkInt);
        Log.d("SPECS", "Build.VERSION.RELEASE=" + Build.VERSION.RELEASE);

        // Default status text showing the version name and build code. The checks below may
        // replace it.
        String status =  String.format("  v%s b%s", versionName, versionCode);
        Log.d("SPECS", "AppVersion=" + status);

        queryPurchases();
        setupActionBar();


        // Created before bindViews, which sets its up and down flags.
        slideViewController = new SlideAnimator(this);
        bindViews();


        int daysRemaining = 0;
        LicenseManager licenseManager = new LicenseManager(this);
        daysRemaining = licenseManager.daysUntilSubDate();
        String isTrial = PrefsHelper.getStringPref(MainActivity.this, "trial");
        // A trial with 0 or negative days left asks the user to subscribe. With 5 days left the
        // line reads the trial text followed by "in 5 days".
        if (isTrial.equals("YES")) {

            if( daysRemaining < 0 ){
                status = getString(R.string.trial) + ". " +getString(R.string.pleasesubscribe);
            }else if (daysRemaining ==0){
                status = getString(R.string.trial) + ". " + getString(R.string.pleasesubscribe);
            }else{
                status = getString(R.string.trial) + ". " + getString(R.string.trialexpirein) + " in " + daysRemaining + " " + getString(R.string.days);
            }


        } else {
            tvAppStatus.setGravity(Gravity.START);
            // Outside a trial, a date already past clears the version text. Otherwise the version
            // text stays, left-aligned.
            if( daysRemaining < 0 ) {
                status = "";
            }
        }
        tvAppStatus.setText(status);

        String filter = PrefsHelper.getStringPref(MainActivity.this, "paidfilter");
        // A paid filter of 0 or 1 replaces any earlier status with the filter description.
        if( filter.equals("0")){
            String filterStatus = "Showing entries " + getString(R.string.paidfilter_0) +" ";
            tvAppStatus.setText(filterStatus);
        }else if( filter.equals("1")){

            String filterStatus = "Showing entries "+ getString(R.string.paidfilter_1) +" ";
            tvAppStatus.setText(filterStatus);
        }

        // The storage warning takes over the status line only below SDK 33 and only when either
        // storage permission is missing.
        if (!hasStoragePermission()) {
            if( sdkInt < 33){
                tvAppStatus.setTextColor(getResources().getColor(R.color.warning_text_color));
                tvAppStatus.setBackgroundColor(getResources().getColor(R.color.warning));

                status = "Please allow files permissions via device settings to allow sending reports";
                tvAppStatus.setText(status);
            }
        }

        checkWebViewVersion();


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog caches one dialog per id, so this runs once per id. The date set here is only
        // the initial date the first time each dialog opens.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case 100:
                DatePickerDialog dialog = new DatePickerDialog(this, R.style.MyDialogTheme, dateSetListener, year, month, day);
                dialog.setTitle(getString(R.string.enter_date));
                // The tag tells dateSetListener to insert a new entry.
                dialog.getDatePicker().setTag(100);
                // The dialog is passed as its own positive-button listener, so pressing OK reports
                // the picked date through dateSetListener.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), dialog);
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            Log.d("TEST", "Cancel");
                        }
                    }
                });
                return dialog;

            case 101:
                Calendar.getInstance();
                DatePickerDialog dialog101 = new DatePickerDialog(this, R.style.MyDialogTheme, dateSetListener, year, month, day);
                // The tag tells dateSetListener to copy the selected entry. The positive button is
                // labelled Copy.
                dialog101.getDatePicker().setTag(101);
                dialog101.setTitle("Select New Date");
                dialog101.setButton(AlertDialog.BUTTON_POSITIVE, "Copy", dialog101);
                dialog101.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            Log.d("TEST", "Cancel");
                        }
                    }
                });
                return dialog101;
        }
        return null;
    }

    /*******************************************************
     * MENU
     ********************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_main, menu);
        super.onCreateOptionsMenu(menu);

        // Every menu title is shrunk to 75% size with a span. The expense list title is rebuilt
        // from two strings first, and the expense filter item is hidden.
        for( int i=0; i<menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            if(mi.getItemId() == R.id.action_expense_list ) {
                mi.setTitle(getString(R.string.menu_expenses) + " " + getString(R.string.expenses));
            }
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            int length = s.length();
            s.setSpan(new RelativeSizeSpan(0.75f), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mi.setTitle(s);

            if( mi.getItemId() == R.id.action_expense_filter){
                mi.setVisible(false);
            }

        }
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // show the icons of the overflow menu
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Reflection calls MenuBuilder's hidden setOptionalIconsVisible so that overflow items
            // show icons. A missing method is only logged, while any other reflection error is
            // rethrown as a RuntimeException.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Log.d("MENU", "HERE");
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    Log.e("PDF", "onMenuOpened", e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks run one after another without else, and each compares the id against one menu
        // item.
        int id = item.getItemId();


        if (id == R.id.action_expense_list) {
            openExpenseList();
        }

        if (id == R.id.action_filter) {

            // Toggles checkbox mode and rebuilds the list so every row shows or hides its
            // checkbox. Turning it on prompts the user to pick two entries.
            showCheckboxes = !showCheckboxes;
            if( showCheckboxes == true){
                String msg = getString(R.string.select_two_entries);
                new ReportUtils(this).showToast(MainActivity.this,msg,5,false);
            }
            refreshList();
        }

        if( id == R.id.action_save_csv) {
            emailCsv();
        }

        //IN APP PURCHASE
        if (id == R.id.action_iap) {
            // Request code 97, the same one the new-entry button uses, so onActivityResult treats
            // both alike.
            Intent intent = new Intent(getApplicationContext(), InAppPurchaseV5.class);
            startActivityForResult(intent, 97);

        }
        /********************************************
         * CONTACT US
         *******************************************/
        if (id == R.id.action_enquirey) {
            helper.showToast(context,"\uD83C\uDF18Please enter your enquiry.\n We will endeavour to get back to you ASAP\n\n Please note as time zones may differ, it can take up to 24 hours.",7,false);
            emailEnquiry();
        }
        if (id == R.id.get_started) {
            openWelcome();

        }
        /********************************************
         * ABOUT
         *******************************************/
        if (id == R.id.action_about) {
            showAbout();

        }
        /********************************************
         * FAQ
         *******************************************/

        if (id == R.id.faq) {
            openFaq();

        }

        /********************************************
         * EXPENSE FILTER
         *******************************************/
        if (id == R.id.action_expense_filter) {
            // Flips the expense filter between 0 and 1 and rebuilds the list. The menu item itself
            // is hidden in onCreateOptionsMenu.
            int paidFilterCode = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "paidfilter"));
            int expenseFilterCode = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "expensefilter"));
            String msg = "";
            if (expenseFilterCode == 0) {
                expenseFilterCode = 1;
                msg = getString(R.string.hidden);
            } else if (expenseFilterCode == 1) {
                expenseFilterCode = 0;
                msg = getString(R.string.shown);
            }
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            String expenseFilter = String.valueOf(expenseFilterCode);
            int taxFilter = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "taxfilter"));
            PrefsHelper.putStringPref(MainActivity.this, "expensefilter",expenseFilter);
            refreshList();

        }
        /********************************************
         * PRIVACY
         *******************************************/
        if (id == R.id.action_privacy) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://www.vendor.example/privacy.html"));
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }


    /**************************
     /*EMAIL CSV
     /***************************/
    protected void emailCsv() {

        // Builds semicolon-separated text from the same rows, filters and grouping the list uses,
        // and hands it to an email app through a chooser. Any exception, including a parse failure
        // on a filter preference, ends in the no-email toast.
        try {
            String overtimeStr = PrefsHelper.getStringPref(MainActivity.this, "overtime_label");
            String otlabel = getString(R.string.ot);
            String clientLabel = PrefsHelper.getStringPref(MainActivity.this, "client_label");
            String timeIntervalHH = PrefsHelper.getStringPref(MainActivity.this, "HHlabel");
            String timeIntervalMM = PrefsHelper.getStringPref(MainActivity.this, "MMlabel");

            int paidFilter = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "paidfilter"));
            int expenseFilter = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "expensefilter"));
            int taxFilter = Integer.parseInt(PrefsHelper.getStringPref(MainActivity.this, "taxfilter"));
            String symbol = PrefsHelper.getStringPref(MainActivity.this, "symbol");
            TimeEntryRepository timeEntryRepository = new TimeEntryRepository(MainActivity.this);
            String[][] arrListData = timeEntryRepository.getTimeEntryRows(paidFilter, expenseFilter, taxFilter, symbol, timeIntervalHH, timeIntervalMM, groupingField);

            String subject = "Week Beginning;" +
                    "Normal Hours;" +
                    overtimeStr + ";" +
                    "Total Hours;" +
                    clientLabel+";" +
                    otlabel+";" +
                    "Paid;"  +
                    "Hourly Rate;" +
                    "Distance;" +
                    "TravelRate;" +
                    "OTMult;" +
                    "Total";

            String body = "";
            // A null result gives a CSV with only the header line.
            if (arrListData != null) {

                for (int i = 0; i < arrListData.length; i++) {

                    String data = "";
                    data += arrListData[i][1] + ";";
                    data += arrListData[i][9] + ";";
                    data += arrListData[i][2] + ";";
                    data += arrListData[i][3] + ";";
                    // Column 11 is written as Y when it equals "1", and N for any other value.
                    data += ((arrListData[i][11].equals("1")) ? "Y" : "N") + ";";  //paid status
                    data += arrListData[i][12] + ";";
                    data += arrListData[i][10] + ";";
                    data += arrListData[i][5];
                    Log.d("TEST", i + ":" + data);
                    // Rows end with CRLF, the same as the header line.
                    body += data + "\r\n";
                }

            }

            String csv = subject+"\r\n";
            csv += body;
            // The recipient list is empty, so the user chooses the address in the email app.
            String[] toArr = {""};

            Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, toArr);
            email.putExtra(Intent.EXTRA_SUBJECT, "Timesheet PDF Data");
            email.putExtra(Intent.EXTRA_TEXT, csv);
            startActivity(Intent.createChooser(email, "Choose an email client from..."));

        } catch (Exception e) {
            Toast.makeText(this, "No email client installed.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResult(Boolean result) {
        // Only logs the diagnostics result; both branches log the same text.
        Log.d("DIAG", "postDiagnosticsResult = " + result);

        if(result){
            Log.d("DIAG", "RESULT\n"+result);
        } else {
            Log.d("DIAG", "RESULT\n"+result);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {


        // Play Billing callback for purchase flows started on this client. OK with a list goes to
        // handlePurchases. ITEM_ALREADY_OWNED queries in-app and subscription purchases again and
        // passes any subscriptions found to handlePurchases. A cancel or any other code shows a
        // short toast.
        Log.d("IN-APP", "onPurchasesUpdated");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {

                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchasesList.size();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            });
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {

                    // Only the subscription query feeds handlePurchases; the in-app query result
                    // is not used.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchasesList.size() > 0) {
                            handlePurchases(purchasesList);
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            });
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }



    /*******************************************************
     * SAVE PURCHASE STATE
     ********************************************************/
    private void savePurchaseState(String SKU, boolean purchaseStatus) {
        // commit writes synchronously, so isPurchased sees the new value right away.
        Log.d("IN-APP", "PURCHASE_KEY:" + SKU + " VALUE:" + purchaseStatus);
        getEditor().putBoolean(SKU, purchaseStatus).commit();
    }

    /*******************************************************
     * QUERY PURCHASES
     ******************************************************/
    private void queryPurchases() {

        // Creates the billing client with this activity as the purchase listener. Once setup
        // succeeds, it makes the stored per-product flags match the subscriptions Play Billing
        // reports. The trial and day values are only logged.
        int day= 0;
        LicenseManager licenseManager = new LicenseManager(this);
        day = licenseManager.daysUntilSubDate();
        String trial = PrefsHelper.getStringPref(MainActivity.this, "trial");
        boolean bIsRedeemCode = PrefsHelper.getBooleanPref(MainActivity.this, "isredeemcode", false);
        Log.d("IN-APP", "*IN APP CHECK V7");
        Log.d("IN-APP", "*TRIAL IS          :" + trial);
        Log.d("IN-APP", "*IS REDEEM CODE IS :" + bIsRedeemCode);
        Log.d("IN-APP", "*DAYS REM IS       :" + day);


        // Play Billing requires enablePendingPurchases on the builder. setListener routes later
        // purchase updates to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        // once connected, query the subscriptions the user holds
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    //GET SUBSCRIPTIONS
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                Log.d("IN-APP", "QUERY PURCHASES:\n" + purchasesList.toString());
                                // Holds the indexes into subscriptionSkus of every known product
                                // found among the returned purchases.
                                ArrayList<Integer> iSubscribed = new ArrayList<Integer>();
                                if (purchasesList.size() > 0) {
                                    for (int i = 0; i < purchasesList.size(); i++) {
                                        String purchasedSku = "";
                                        // If one purchase lists several known products, the last
                                        // match in list order wins.
                                        for (int z = 0; z < subscriptionSkus.size(); z++) {
                                            if (((Purchase) purchasesList.get(i)).getSkus().contains(subscriptionSkus.get(z))) {
                                                purchasedSku = subscriptionSkus.get(z);
                                            }
                                        }
                                        int idx = subscriptionSkus.indexOf(purchasedSku);
                                        // idx is -1 when no known product matched, because the
                                        // empty purchasedSku is not in the list.
                                        if (idx > -1) {
                                            iSubscribed.add(idx);
                                            // A purchased state with a valid signature sets the
                                            // product's flag and extends the subscription date.
                                            // Any other state or a failed signature clears the
                                            // flag.
                                            if (((Purchase) purchasesList.get(i)).getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                                    && verifySignature(((Purchase) purchasesList.get(i)).getOriginalJson(), ((Purchase) purchasesList.get(i)).getSignature())) {
                                                savePurchaseState(subscriptionSkus.get(idx), true);
                                                updateSubscriptionState(true);
                                            } else {
                                                Log.d("IN-APP", "**** User Is No Longer Subscribed");
                                                updateSubscriptionState(false);
                                                savePurchaseState(subscriptionSkus.get(idx), false);
                                            }
                                        }
                                    }
                                    // any subscription not returned is no longer held
                                    for (int z = 0; z < subscriptionSkus.size(); z++) {
                                        // -1 means product z appeared in no returned purchase, so
                                        // its flag is cleared. Purchases matching indexes 0 and 3
                                        // clear the flags for 1, 2 and 4.
                                        int idx = iSubscribed.indexOf(z);
                                        if (idx == -1) {
                                            savePurchaseState(subscriptionSkus.get(z), false);
                                        }
                                    }
                                } else {
                                    // No subscriptions returned clears every product flag. The
                                    // trial setting and subscription date are left as they are.
                                    for (int z = 0; z < subscriptionSkus.size(); z++) {
                                        savePurchaseState(subscriptionSkus.get(z), false);
                                    }
                                }
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }


    /*******************************************************
     * CONTACT US
     * Sends an enquiry email with support details
     ********************************************************/
    protected void emailEnquiry(){
        // Builds support text from buildSupportInfo, adds the subscription check as VU and the
        // client count as CC, and turns <BR> markers into newlines. checkSubscription can show its
        // expiry toast during this.
        Log.d("EMAIL", "SEND EMAIL");
        String msg = new ReportUtils(this).buildSupportInfo(context);

        boolean b = checkSubscription();
        msg += " VU:="+b ;

        ClientDao db = new ClientDao(context);
        int cc = db.countClients(false);
        msg += " CC:=" + cc;

        Log.d("EMAIL", msg);

        try {

            String[] TO = new String[]{"support@vendor.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Online Contact Request: TPDF Android");
            String data = msg ;
            emailIntent.putExtra(Intent.EXTRA_TEXT, data.replace("<BR>"  ,  "\n" ));
            emailIntent.setType("text/html");
            startActivity(Intent.createChooser(emailIntent, "Choose email client"));

        } catch (Exception e) {
            Toast.makeText(this, "No email client installed.", Toast.LENGTH_LONG).show();
        }
    }



    /*******************************************************
     * Verify a signed purchase
     *******************************************************/
    private boolean verifySignature(String message, String signature) {
        try {
            // Any exception from loading the key or verifying counts as not verified, so the
            // caller treats the purchase as invalid.
            return SignatureVerifier.verify(ReportUtils.getPublicKey(), message, signature);
        }catch (Exception e){
            Log.d("IN-APP","verifyValidSignature ERROR");
            return false;
        }
    }

    /********************************************
     * CHECK FOR PURCHASED
     *******************************************/
    void handlePurchases(List purchases) {

        // Looks at each purchase against each known product it contains. Purchased ones are
        // signature-checked. A valid purchase that is not yet acknowledged is acknowledged, and
        // the date is extended only when that returns OK. An already acknowledged one extends the
        // date only when no local flag is stored for that product. Pending and unspecified states
        // do nothing, and this method never writes the product flags itself.
        Log.d("IN-APP", "handleSusbcriptionPurchases");

        for (int i = 0; i < purchases.size(); i++) {

            for (int z = 0; z < subscriptionSkus.size(); z++) {

                if (((Purchase) purchases.get(i)).getSkus().contains(subscriptionSkus.get(z))) {

                    if (((Purchase) purchases.get(i)).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        boolean verified = verifySignature(((Purchase) purchases.get(i)).getOriginalJson(), ((Purchase) purchases.get(i)).getSignature());
                        if (verified == false) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                                }
                            });


                        } else {

                            // a new purchase has to be acknowledged
                            if (((Purchase) purchases.get(i)).isAcknowledged() == false) {

                                // Play Billing refunds purchases that stay unacknowledged for
                                // three days, so every new verified purchase is acknowledged with
                                // its token.
                                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(((Purchase) purchases.get(i)).getPurchaseToken()).build();
                                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    updateSubscriptionState(true);
                                                }
                                            });
                                        }
                                    }
                                };
                                billingClient.acknowledgePurchase(acknowledgeParams, listener);
                            } else {
                                // restored purchase
                                if (isPurchased(subscriptionSkus.get(z)) == false) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            updateSubscriptionState(true);
                                        }
                                    });
                                }
                            }
                        }


                    } else if (((Purchase) purchases.get(i)).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });

                    } else if (((Purchase) purchases.get(i)).getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Acts only when userSubscribed is true. It resets the status line to the version text, marks
     * the trial as NO and moves the subscription date forward. When the date is N days past it
     * extends by N + 15, so 4 days overdue gives 19. With fewer than 30 days left it adds 45, and
     * with 30 or more it changes nothing.
     */
    private void updateSubscriptionState(boolean userSubscribed) {
        Log.d("IN-APP", "UserIsSubscribed : " + userSubscribed);
        Log.d("IN-APP", "orderid          : "+PrefsHelper.getStringPref(context,"gpaorderid"));

        if (userSubscribed == true) {

            int daysRemaining = 0;
            LicenseManager licenseManager = new LicenseManager(context);
            daysRemaining = licenseManager.daysUntilSubDate();

            String stat = String.format("  V%s b%s", versionName, versionCode);
            tvAppStatus.setText(stat);
            /****************************************************
             * UPDATE SUB DATE
             ****************************************************/
            if (daysRemaining < 0) {
                int extendByDays = 15;
                int addDays = (Math.abs(daysRemaining)+extendByDays);
                Log.d("IN-APP", "Still Subscribed : increment sub date by "+addDays+" days");
                licenseManager.extendSubDate(addDays);
            } else if (daysRemaining < 30) {
                Log.d("IN-APP", "Still Subscribed : increment sub date by 45 days");
                licenseManager.extendSubDate(45);
            } else {
                Log.d("IN-APP", "days remaining   : " + daysRemaining);
            }

            // Setting trial to NO switches checkSubscription and onCreate to their
            // paid-subscription paths.
            PrefsHelper.putStringPref(context,"trial","NO");
        }

    }

    /*******************************************************
     * ON RESUME
     ********************************************************/
    @Override
    public void onResume() {
        // Rebuilds the list whenever the screen returns, for example after an entry was edited or
        // copied, so stored changes show up. It also clears currentmanager.
        super.onResume();
        refreshList();
        PrefsHelper.putStringPref(MainActivity.this,"currentmanager","");
    }

    /*******************************************************
     * SLIDE VIEW
     ********************************************************/
    public void onTopSlideViewButtonClick(View view) {
        // Toggles the panel based on the animator's isUp flag: it slides down when up and up
        // otherwise.
        boolean isUpTop = slideViewController.isUp;
        Log.d("SLIDE", "-------------");
        Log.d("SLIDE", "SLIDE CLICK  isUpTop             = " + slideViewController.isUp);
        Log.d("SLIDE", "SLIDE CLICK  ViewTop.isClickable = " + view.isClickable());
        Log.d("SLIDE", "SLIDE CLICK  ViewTop.height      = " + view.getHeight());
        Log.d("SLIDE", "SLIDE CLICK  ViewTop.isEnabled   = " + view.isEnabled());
        if (isUpTop) {
            slideViewController.slideDown(topView);
            Log.d("SLIDE", "VIEW SHOWN setClickable(true)");
        } else {
            slideViewController.slideUp(topView);
            Log.d("SLIDE", "VIEW GONE ViewTop.getHeight setClickable(false)");
            Log.d("SLIDE", "VIEW HEIGHT ViewTop.getHeight" + topView.getHeight());
        }
    }


    /*******************************************************
     * ONACTIVITY RESULT
     *******************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request code 3 only logs. Codes 97 and 2000, from the purchase screen, clear the status
        // line. Other codes, such as 2 from the PDF screens, do nothing here.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 3 ) {
            Log.d("TEST", "INSERT_RECORD_ACTIVITY");
        } else if ( requestCode == 97 || requestCode == 2000) {

            Log.d("IN-APP", "PURCHASE ACTIVITY:"+resultCode);
            int daysRemaining = 0;
            LicenseManager licenseManager = new LicenseManager(context);
            daysRemaining = licenseManager.daysUntilSubDate();
            String trial = PrefsHelper.getStringPref(MainActivity.this,"trial");
            Log.d("IN-APP", "TRIAL:"+trial);
            if (daysRemaining > 0) {
                trial.equals("YES");
            }
            tvAppStatus.setText("");

        }


    }

    private void openWelcome(){
        // Opens the welcome screen without the firsttimerun extra that the first-run launch
        // passes.
        Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
        startActivity(i);
    }



    private void requestStoragePermission() {

        // Asks only for write access, and only when it is not already granted. The answer arrives
        // in onRequestPermissionsResult with code 125.
        Log.d("PERM", "storage permission - Main" );
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for any code other than 125 or 333 are ignored.
        if (requestCode != PERMISSION_REQUEST_STORAGE) {
            if (requestCode != 333) {
                return;
            }
            if (grantResults.length > 0) {
                int firstResult = grantResults[0];
                int secondResult = grantResults[1];
            }
        }
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            tvAppStatus.setText("");
            tvAppStatus.setTextColor(getResources().getColor(R.color.warning_text_color));
            tvAppStatus.setBackgroundColor(getResources().getColor(R.color.success));
        }

    }

}
