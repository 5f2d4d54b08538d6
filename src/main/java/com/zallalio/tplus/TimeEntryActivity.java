/*
 * Shows and edits the shifts of one weekly timesheet. onCreate reads the timesheet id, week
 * bounds, client and project from the launching Intent, loads the header record into the client
 * spinner, rate, flags and overtime labels, then fills a ListView through ShiftAdapter with rows
 * from TimeEntryRepository.getTimeEntryCells. Tapping a row field opens a time or duration picker
 * whose result goes through timeSetListener into updateTimeDisplay, which recalculates the shift,
 * requeries the rows and refreshes the summary and day buttons. The tapped row's context travels
 * to the picker callback in shared fields (autoId, rowIndex, shiftNumber, fieldType, the four time
 * texts, activeField), so these must be set before a picker opens. Day buttons narrow weekStart
 * and weekEnd to one day or reset them to the whole week, and every later requery uses those two
 * fields.
 */
package com.zallalio.tplus;

import app.settings.ShiftDatabase;
import app.settings.ShiftEntry;
import app.settings.ShiftRecord;
import app.settings.TimeEntryRepository;

import app.support.ItemAdapter;
import app.support.SpinnerItem;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.zallalio.tplus.Receipt.ExpenseList;
import com.zallalio.tplus.Reports.TimesheetSinglePagePDF_TTN;

import app.expense.ExpenseDao;
import app.client.ProductRecord;
import app.client.ReportUtils;
import app.client.ClientDao;
import app.client.PrefsHelper;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Suppresses the lint check for Resources.getDrawable calls, which the class makes for button
 * backgrounds, row icons and dialog icons.
 */
@SuppressLint("UseCompatLoadingForDrawables")
public class TimeEntryActivity extends Activity implements View.OnClickListener {

    /**
     * Largest shift number, exclusive, for which a row can show its add-shift (info) button:
     * getView hides that button when a row's column 35 is 9 or more.
     */
    private static int editLimit = 9;
    private static final String[] expenseTypes = {"Fuel", "Meals", "Miscellaneous"};

    /**
     * Calendar seeded from the parsed field time each time a start, finish, break or overtime
     * field is tapped, then handed to the picker as activeCalendar.
     */
    private Calendar timeCalendar;
    /**
     * Calendar given to showTimeDialog or showDurationDialog; timeSetListener writes the chosen
     * hour and minute into it, and clearActiveField drops it.
     */
    private Calendar activeCalendar;
    /**
     * Set true by spinner selection, paid/sent flag changes and dialog saves; saveClient returns
     * without writing while this is false.
     */
    private boolean dataChanged = false;
    private Spinner clientSpinner;

    //----------------------------------------------------------------------------
    private Context context;
    private String versionName;
    private int versionCode;
    /**
     * Shift number of the row last tapped, taken from column 35. It controls previous-finish
     * validation in updateTimeDisplay and whether the shift dialog offers a delete button, and
     * insertNewEntry overwrites it with the new shift's number.
     */
    private int shiftNumber;
    /**
     * Paid-break flag of the tapped row from column 36, where 1 means paid; copied into new shifts
     * and used by updateSummary to show the paid-break label.
     */
    int paidBreak;
    /**
     * EditText that the next time-picker result or Clear action is written into; set by
     * showTimeDialog and showDurationDialog.
     */
    private EditText activeField;
    /**
     * Which row field is being edited: 5 start, 6 finish, 7 break, 8 overtime, 0 while the shift
     * dialog is open. updateTimeDisplay uses it to pick which of the four time texts to update.
     */
    private int fieldType;
    /**
     * List position of the tapped row; view ids are built as field digit followed by this
     * position, so it locates the row's fields and, for position minus one, the previous row's
     * finish.
     */
    private int rowIndex;
    /**
     * Value of the "newentry" Intent extra, defaulting to 0, passed to
     * ClientDao.getClientListItems when building the spinner items.
     */
    private int newEntryFlag;
    /**
     * Timesheet id as text from the "idxWe" extra; it is parsed to int in many places, so a
     * missing or non-numeric value makes those calls throw.
     */
    private String timesheetIndex;
    private String clientId;
    private String projectId;
    /**
     * Starts as "0", is replaced by the "insertedId" extra (null when absent) and later by the id
     * insertNewEntry receives; saveClient stops when it is null.
     */
    private String insertedId = "0";
    private String insertedDateText = "0";
    /**
     * Row id (column 0) of the tapped row; updateTimeDisplay and refreshAfterDelete parse it, so a
     * row must be tapped before either runs.
     */
    private String autoId;
    private String insertedDate;
    private String dayOffset;
    private String weekNumber;
    /**
     * weekStart and weekEnd are the date range every row query uses; a day button sets both to one
     * date and the total button restores the full week.
     */
    private String weekStart;
    private String weekEnd;
    /**
     * Search text passed to every getTimeEntryCells call; nothing in this class assigns it after
     * its empty initial value.
     */
    private String searchFilter = "";
    boolean saveRequested = false;
    boolean refreshRequested = false;
    /**
     * While false, tapping a list item opens StudentDetail for this timesheet.
     */
    private boolean itemClickBlocked = false;
    private int counter = 0;

    /**
     * Full-week bounds copied from the Intent in onCreate; unlike weekStart and weekEnd they stay
     * fixed and feed the day labels, the date-picker limits and the summary report.
     */
    private String weekStartDate;
    private String weekEndDate;
    /**
     * Title for the next time picker; each field click handler sets it from a label preference
     * before opening the picker.
     */
    String dialogTitle = "";
    /**
     * clearLabel and cancelLabel are filled from string resources in onCreate and used as captions
     * of the picker's neutral and negative buttons.
     */
    String clearLabel = "";
    String cancelLabel = "";
    private String currencySymbol;
    /**
     * hhLabel and mmLabel build the zero-hours text " 0" + hhLabel + " 0" + mmLabel that the hours
     * field click handler treats as an empty shift.
     */
    private String hhLabel;
    private String mmLabel;
    /**
     * 0 when the "timetotalformat" preference is "0", otherwise 1; passed to every
     * ReportUtils.formatHours call.
     */
    private int durationFormat = 0;
    /**
     * Timesheet notes; loadEntry sets it, showNotesDialog prefills from it and updates it, and
     * updateNotesIcon shows a badge while it is non-empty.
     */
    private String notes = "";
    /**
     * From the "showdatebuttons" preference, default true. The day buttons are only looked up when
     * true, so refreshDateButtons must return early when it is false.
     */
    private boolean showDateButtons;
    /**
     * Passed as the 24-hour flag of the clock picker: false when "pdftimeformat" is "12", true
     * otherwise.
     */
    boolean use12Hour;
    /**
     * HH:mm texts of the tapped row's start, finish, break and overtime, loaded from columns 5 to
     * 8 before a picker or dialog opens; updateTimeDisplay replaces the one matching fieldType,
     * and the shift dialog passes all four to calcHoursForShift.
     */
    private String startTimeText;
    private String finishTimeText;
    private String breakTimeText;
    private String overtimeText;
    /**
     * Rows from getTimeEntryCells for the current range, each a String array read by fixed column
     * index; null when the range has no entries, which the report buttons check before starting.
     */
    String[][] reportRows;
    /**
     * Created once, by showRows or loadShifts, and afterwards given new rows through updateData
     * rather than rebuilt.
     */
    ShiftAdapter adapter;
    /**
     * Created in onCreate before setupActionBar and the list load, both of which reach code that
     * uses it.
     */
    ReportUtils reportUtils;

    /**
     * m_movements and toilLayout are the hint wrappers of the distance and time-off fields;
     * loadEntry sets their hints from the "units" and "toiltakenlabel" preferences.
     */
    TextInputLayout m_movements;
    EditText distanceField;
    TextInputLayout toilLayout;
    EditText toilField;

    private double m_HourlyRate;
    private int m_clientId;
    /**
     * Hour limit from the header record's weeklyOtHours; shown in the weekly-overtime label and in
     * the shift dialog's rate text.
     */
    private double dailyOtLimit;
    /**
     * Set true in onCreate before the spinner listener is attached. The spinner's first selection
     * event during loading reaches saveClient, which clears the flag and skips saving, so opening
     * the screen writes nothing.
     */
    private boolean m_blFormIsLoading;

    /**
     * Toast texts shown when an overtime field is tapped while overtime is calculated
     * automatically; the matching method decides which one appears.
     */
    private final String noteDailyOt = "\u26a0\ufe0fOvertime is automatically calculated using Daily OT Settings.\n" +
            "Change to Manual via Settings>Overtime";

    private final String noteWeeklyOt = "\u26a0\ufe0fOvertime is automatically calculated using Weekly OT Settings.\n" +
            "Change to Manual via Settings>Overtime";

    private final String noteTimeInLieu = "\u26a0\ufe0fOvertime is automatically calculated using Time In lieu.\n" +
            "Change to Manual via Settings>Overtime";

    private final String noteDailyLimits = "\u26a0\ufe0fOvertime is automatically accrued using Daily Limits.\n" +
            "Change to Manual via Settings>Overtime";

    private final String noteWeeklyLimit = "\u26a0\ufe0fOvertime is automatically accrued using Weekly Limit.\n" +
            "Change to Manual via Settings>Overtime";

    /**
     * The code also branches on 3, 4 and 5: 5 is labelled Time In Lieu, 3 and 4 block manual
     * overtime entry and show the time-off field, and only method 0 lets the overtime field open a
     * picker.
     */
    private int m_OvertimeMethod; //0-manual,1-Daily OT,2-Weekly OT
    //-----------
    // fields for selecting time of day (start,finish,break etc )
    private Boolean useIntervalPicker;
    /**
     * Minutes per picker step from the "timeinterval" preference; with useIntervalPicker the
     * minute spinner offers only multiples of it. A value of 1 turns interval mode off, and
     * release "7.0" forces it off.
     */
    private int timeInterval;
    /**
     * Date parts filled by onCreateDialog from today and by dateSetListener from the chosen date;
     * pickedDay is also passed to showShiftDialog.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    /**
     * pickedHour and pickedMinute hold the time the picker opens with and the time it returned; in
     * interval mode with clock style 1 pickedMinute briefly holds an index into the interval
     * values.
     */
    private int pickedHour;
    private int pickedMinute;

    /**
     * Shows the overtime method description built in loadEntry.
     */
    TextView overtimeDescView;
    private TextView blankView;
    /**
     * Weekly hours and overtime line written by updateSummary.
     */
    TextView summaryView;
    TextView breaksLabelView;
    TextView startLabelView;
    TextView finishLabelView;
    TextView hoursLabelView;
    TextView overtimeLabelView;
    /**
     * paidCheckBox and sendCheckBox mirror the timesheet's paid and sent flags; clicking either
     * makes savePaidFlags write both.
     */
    private CheckBox paidCheckBox;
    private CheckBox sendCheckBox;
    /**
     * clientAdapter wraps clientItems, whose titles have the form client~project;
     * findClientPosition searches those titles.
     */
    private ItemAdapter clientAdapter;
    private SpinnerItem[] clientItems;
    /**
     * Shows the client's hourly rate with the currency symbol.
     */
    private TextView amountView;

    /**
     * Seven day buttons and, as dayButton8, a total button for the whole week; only looked up when
     * showDateButtons is true.
     */
    private Button dayButton1;
    private Button dayButton2;
    private Button dayButton3;
    private Button dayButton4;
    private Button dayButton5;
    private Button dayButton6;
    private Button dayButton7;
    private Button dayButton8;

    public TimeEntryActivity() {
    }

    //******************************************************************************************************
    private void setupActionBar() {
        // Builds the custom action bar and its buttons. Call it after timesheetIndex and
        // currencySymbol are set, because updateTotals below reads both.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        // The inflated view replaces the standard title through setCustomView, so the default home
        // icon and title are switched off first.
        View v = inflator.inflate(R.layout.actionbar, null);
        //
        ImageButton btnMaps = v.findViewById(R.id.btnMaps);
        ImageButton btnhidden = v.findViewById(R.id.btnhidden);
        ImageButton btnsave = v.findViewById(R.id.btnsave);
        ImageButton btnpdfdetailed = v.findViewById(R.id.btnpdfdetailed);
        ImageButton btnpdfsummary = v.findViewById(R.id.btnpdfsummary);
        ImageButton btnexpenses = v.findViewById(R.id.btnexpenses);
        ImageButton btnnotes = v.findViewById(R.id.btnnotes);
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);
        //
        btnexpenses.setBackgroundResource(R.drawable.blurbuttonneat);
        btnnotes.setBackgroundResource(R.drawable.blurbuttonneat);
        btnhidden.setBackgroundResource(R.drawable.blurbuttonneat);
        btnMaps.setBackgroundResource(R.drawable.blurbuttonneat);
        btnsave.setBackgroundResource(R.drawable.blurbuttonneat);
        // The save button is hidden; its touch handler below would open the date dialog
        // (onCreateDialog id 0) for adding a shift.
        btnsave.setVisibility(View.GONE);
        btnpdfdetailed.setBackgroundResource(R.drawable.blurbuttonneat);
        btnpdfsummary.setBackgroundResource(R.drawable.blurbuttonneat);
        // --------
        // expense count and total
        updateTotals();
        // open expenses list
        btnexpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpenses();
            }
        });
        // manage notes
        btnnotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotesDialog(notes);
            }
        });
        // Each touch listener tints its button while pressed and clears the tint on release;
        // returning false lets the click listener still fire.
        btnnotes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnnotes.setColorFilter(Color.argb(155, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnnotes.clearColorFilter();
                        break;
                }
                return false;
            }
        });
        btnexpenses.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnexpenses.setColorFilter(Color.argb(155, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnexpenses.clearColorFilter();
                        break;
                }
                return false;
            }
        });

        btnpdfsummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Null rows mean the current range has no entries, so a toast is shown instead of
                // starting the report.
                if (reportRows == null) {
                    String noEntries = "No entries for selected date.";
                    Toast.makeText(getApplicationContext(), noEntries, Toast.LENGTH_LONG).show();
                } else {
                    // The summary report gets the fixed full-week bounds, while the detailed
                    // report below gets weekStart and weekEnd, which hold a single day after a day
                    // button was pressed.
                    String theWeek = weekStartDate;
                    Intent intento = new Intent(context, TimesheetSinglePagePDF_TTN.class);
                    // The report reads the timesheet id as an int under "mIdxWe"; "mIdxWe2" is
                    // always 0 here.
                    intento.putExtra("mIdxWe", Integer.parseInt(timesheetIndex));
                    intento.putExtra("mIdxWe2", 0);
                    intento.putExtra("week", theWeek);
                    intento.putExtra("weeknumber", weekNumber);
                    intento.putExtra("clientId", clientId);
                    intento.putExtra("projectId", projectId);
                    intento.putExtra("weekstartdate", weekStartDate);
                    intento.putExtra("weekenddate", weekEndDate);
                    intento.putExtra("reporttype", "single");
                    // Request code 2: onActivityResult ticks the sent box and reloads the rows
                    // when the report returns RESULT_OK.
                    startActivityForResult(intento, 2);
                    overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
                }

            }
        });
        btnpdfdetailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (reportRows == null) {
                    String noEntries = "No entries for selected date.";
                    Toast.makeText(getApplicationContext(), noEntries, Toast.LENGTH_LONG).show();
                } else {
                    // The detailed report receives the timesheet id as text under "idxwe" and the
                    // current range, so after a day button it covers only that day.
                    Intent intento = new Intent(context, TimesheetPDFDetailed.class);
                    intento.putExtra("clientId", clientId);
                    String theWeek = weekStart;
                    intento.putExtra("sourceactivity", "timeentryactivity");
                    intento.putExtra("week", theWeek);
                    intento.putExtra("reporttype", "week");
                    intento.putExtra("idxwe", timesheetIndex);
                    intento.putExtra("weeknumber", weekNumber);
                    intento.putExtra("projectId", projectId);
                    intento.putExtra("weekstartdate", weekStart);
                    intento.putExtra("weekenddate", weekEnd);
                    startActivityForResult(intento, 2);
                    overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
                }

            }
        });
        btnpdfdetailed.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnpdfdetailed.setColorFilter(Color.argb(155, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnpdfdetailed.clearColorFilter();
                        break;
                }
                return false;
            }
        });
        btnpdfsummary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnpdfsummary.setColorFilter(Color.argb(155, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnpdfsummary.clearColorFilter();
                        break;
                }
                return false;
            }
        });

        // The hidden button has an empty click handler and is set GONE below; only its press tint
        // is wired.
        btnhidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnhidden.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnhidden.setColorFilter(Color.argb(155, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        btnhidden.clearColorFilter();
                        break;
                }
                return false;
            }
        });
        btnhidden.setVisibility(View.GONE);

        //------

        btnsave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnsave.setColorFilter(Color.argb(155, 255, 0, 0));
                        if (canEdit()) {
                            if (weekStart != weekEnd) {
                                showDialog(0);
                            }
                        } else {
                            // Read-only message shown when canEdit returns false.
                            String readonly = getString(R.string.readonly);
                            reportUtils.showToast(context, readonly, 3, true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        btnsave.clearColorFilter();
                        break;
                }
                return false;

            }
        });

    }

    // -------------------------------------------------------------------------------------------------------------------
    private void setupListeners() {
        // Attaches the spinner, checkbox, distance and time-off listeners. onCreate calls it after
        // the views are found and before the spinner gets its adapter.
        Log.d("SAVE", "Add Listener m_blFormIsLoading=" + m_blFormIsLoading);
        timeCalendar = Calendar.getInstance();

        // Selecting a client stores its code in clientId before saveClient runs, because
        // saveClient reads clientId rather than the arguments for the client id.
        clientSpinner.setOnItemSelectedListener(
                new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
                        SpinnerItem selected = clientAdapter.getItem(pos);
                        dataChanged = true;
                        clientId = String.valueOf(selected.getCode());

                        Log.d("SAVE", "setOnItemSelectedListener m_blFormIsLoading=" + m_blFormIsLoading);
                        Log.d("SAVE", "setOnItemSelectedListener  m_clientId=" + clientId);
                        String text1 = selected.getTitle();
                        String text2 = selected.getSubtitle();
                        // The title has the form client~project; saveClient splits it on the
                        // tilde.
                        saveClient(text1, text2);
                    }

                    @Override
                    public void onNothingSelected(AdapterView arg0) {
                    }
                });

        // savePaidFlags reads both checkboxes itself, so either box writes the current state of
        // both.
        paidCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckBox) view).isChecked();
                savePaidFlags();
            }
        });
        sendCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckBox) view).isChecked();
                savePaidFlags();
            }
        });
//------------------
        distanceField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentVal = distanceField.getText().toString();
                String prompt = "distance";
                showDistanceDialog(currentVal, prompt);
            }
        });

        toilField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentVal = toilField.getText().toString();
                String prompt = "toil";
                showDistanceDialog(currentVal, prompt);
            }
        });
    }

    // -------------------------------------------------------------------------------------------------------------------
    private boolean deleteEntry(String entryDate, int shiftn) {
        // Removes the shift for the date and shift number through deleteShift, then reloads the
        // weekly totals; returns true in every case.
        Log.d("DELETE", "deleteEntry " + entryDate);
        // delete the record from the database then reload the weekly summary
        TimeEntryRepository psrepo = new TimeEntryRepository(context);
        // timesheetIndex must be numeric here, or Integer.valueOf throws before anything is
        // deleted.
        psrepo.deleteShift(Integer.valueOf(timesheetIndex), entryDate, shiftn);

        // update running summary - overtime and normal
        ArrayList<String> values = psrepo.getWeeklySummary(Integer.parseInt(timesheetIndex), m_OvertimeMethod);
        double theOvertime = Double.parseDouble(values.get(1));
        double theHours = Double.parseDouble(values.get(2));
        updateSummary(theOvertime, theHours);

        String msg = "\u2139\ufe0f Shift " + shiftn + " deleted";
        reportUtils.showToast(context, msg, 3, true);

        return true;
    }

    /**
     * Linear search of clientItems for an exact title match; with no match it returns 0, so the
     * first spinner item is selected. The spinner is only used for logging.
     */
    private int findClientPosition(Spinner spinner, String clientName) {
        int pos = 0;
        Log.d("LOAD", "myString : " + clientName);
        for (int i = 0; i < clientItems.length; i++) {
            SpinnerItem item = clientItems[i];
            if (item.getTitle().equals(clientName)) {
                pos = i;
                break;
            }
        }
        Log.d("LOAD", "DEFAULT CLIENT POS : " + pos + " SPINER COUNT : " + spinner.getCount());
        return pos;
    }


    /**
     * Builds eight HTML labels: one per day from startDate as "DAY<br>day-of-month<br>hours", then
     * a total label with weeklyHours[7]. getWeeklyHours must return at least eight entries. A
     * Monday that falls on the 3rd gives "MON<br>3<br>" followed by that day's hours text.
     */
    private String[] buildWeekDayLabels(Date startDate) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        String[] dayOfWeek = new String[8];
        TimeEntryRepository ds = new TimeEntryRepository(context);
        String[] weeklyHours = ds.getWeeklyHours(weekStartDate, weekEndDate);

        // Use a formatter for the day name like "Mon", "Tue"
        DateFormat dayNameFormat = new SimpleDateFormat("EEE");

        for (int i = 0; i < 7; i++) {
            int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            String dayWeek = dayNameFormat.format(cal.getTime()).toUpperCase();
            String hour = weeklyHours[i];

            dayOfWeek[i] = String.format("%s<br>%d<br>%s", dayWeek, dayOfMonth, hour);

            // Calendar.add rolls over month and year ends, so a week crossing a month boundary
            // still gets the right day numbers.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Append the 8th element separately
        dayOfWeek[7] = String.format("%s<br>%s", getString(R.string.button1), weeklyHours[7]);
        Log.d("DIMX", "7:string=" + dayOfWeek[7]);
        return dayOfWeek;
    }

    // get the default start time,finish time or break time from timesheet setup
    // get existing time from the field and set the time picker to it
    private Date parseTimeField(
            int thePart, EditText theTextView, int shiftNumber, String previousFinishTime
    ) {

        // Works out the time a picker should open with for one row field. thePart 1 is start, 2
        // finish, 3 break, 4 overtime; a filled field is parsed as it stands, an empty one gets a
        // default. It sets pickedHour and pickedMinute, which the picker actually opens with, and
        // returns a Date carrying only that hour and minute.
        int theLen = theTextView.getText().length();
        String theTime = theTextView.getText().toString();
        Date fullDate = null;
        String timeformat = PrefsHelper.getStringPref(context, "pdftimeformat");
        // Text longer than five characters is taken as 12-hour text and converted to 24-hour form
        // through convert12To24 before splitting.
        if (theTime.length() > 5) {
            theTime = ReportUtils.convert12To24(theTime);// for 12 hour
            Log.d("TIME2", "getDefaultTime convert time");
            Log.d("TIME2", "getDefaultTime option=" + thePart + " field value=" + theTime);
        }
        // An empty field takes a default chosen by part; any non-empty field skips all defaults
        // below.
        if (theTime.matches("")) {
            String startTime = null;

            if (thePart == 1) {
                Log.d("TIME2", "shift  =" + shiftNumber);
                Log.d("TIME2", "thetime =" + startTime);
                Log.d("TIME2", "starttime =" + previousFinishTime);
                // The first shift starts at the "starttime" preference; a later shift starts at
                // the previous finish time the caller passes in.
                if (shiftNumber == 1) {
                    theTime = PrefsHelper.getStringPref(this, "starttime");
                } else {
                    theTime = previousFinishTime;
                }
                // Missing, empty or literal "null" values fall back to 08:30, which is also stored
                // as the preference so later calls find it.
                if (theTime == null ||
                        theTime.isEmpty() ||
                        theTime.equals("null")) {
                    theTime = "08:30";
                    PrefsHelper.putStringPref(this, "starttime", "08:30");
                }
            } else {
                // For parts other than 1 the value is reset to null, so each of the blocks below
                // must supply its own value.
                theTime = null;
            }
            if (thePart == 2) {
                if (shiftNumber == 1) {
                    theTime = PrefsHelper.getStringPref(this, "finishtime");
                } else {
                    // A later shift's finish defaults to one hour after the time passed in; the
                    // finish click handler passes the row's own start text.
                    theTime = reportUtils.addHours(previousFinishTime, 1);
                    Log.d("TIME2", "add time to starttime =" + previousFinishTime + " = " + theTime);

                }

                if (theTime == null ||
                        theTime.isEmpty() ||
                        theTime.equals("null")) {
                    // Finish falls back to 17:00, break to 00:30 and overtime to 00:00, each
                    // written back to its preference.
                    theTime = "17:00";
                    PrefsHelper.putStringPref(this, "finishtime", "17:00");
                }
            }
            if (thePart == 3) {
                theTime = PrefsHelper.getStringPref(this, "breaktime");
                if (theTime == null ||
                        theTime.isEmpty() ||
                        theTime.equals("null")
                ) {
                    theTime = "00:30";
                    PrefsHelper.putStringPref(this, "breaktime", "00:30");
                }
            }
            if (thePart == 4) {
                theTime = PrefsHelper.getStringPref(this, "overtime");
                if (theTime == null ||
                        theTime.isEmpty() ||
                        theTime.equals("null")
                ) {
                    theTime = "00:00";
                    PrefsHelper.putStringPref(this, "overtime", "00:00");
                }
            }
        } else {
            Log.d("TIME", "1- thetime =" + theTime);
        }

        Log.d("TIME2", "thetime =" + theTime);
        // An empty but non-null value, such as a blank previous finish, becomes 12:00.
        if (theTime.length() == 0) {
            theTime = "12:00";
        }
        String[] hourmin = theTime.split(":");

        DateFormat formatter = new SimpleDateFormat("hh:mm", Locale.US);
        try {
            // Splits on the colon and parses both parts, so "08:30" gives hour 8 and minute 30.
            // Text without a colon throws inside the try, shows the message as a toast, and the
            // fallback below takes over.
            pickedHour = Integer.valueOf(hourmin[0]);
            pickedMinute = Integer.valueOf(hourmin[1]);
            fullDate = formatter.parse(pickedHour + ":" + pickedMinute);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // When parsing failed, the picker opens at a fixed hour per part with minute 0: 8 for
        // start, 17 for finish, 0 for break and overtime.
        if (fullDate == null) {
            // fall back to a default time for the field
            pickedMinute = 0;
            if (thePart == 1) {
                pickedHour = 8;
            } else if (thePart == 2) {
                pickedHour = 17;
            } else if (thePart == 3) {
                pickedHour = 0;
            } else if (thePart == 4) {
                pickedHour = 0;
            }
            try {
                fullDate = formatter.parse(pickedHour + ":" + pickedMinute);
            } catch (Exception e) {
            }
        }
        return fullDate;
    }

    /**
     * Left-pads to two digits, so 7 gives "07" and 12 stays "12"; any value below 10, including
     * negatives, gets the "0" prefix, so -3 gives "0-3".
     */
    private static String pad2(int d) {
        if (d >= 10) {
            return String.valueOf(d);
        }
        return ("0" + String.valueOf(d));
    }

    /**
     * Trims and parses the text, returning the fallback on any exception (null or unparseable
     * text) and also for NaN or infinite results. " 1.5 " gives 1.5, "abc" gives the fallback, and
     * "NaN" parses but still returns the fallback.
     */
    private static double parseNumber(String text, double fallback) {
        try {
            double value = Double.parseDouble(text.trim());
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return fallback;
            }
            return value;
        } catch (Exception e) {
            return fallback;
        }
    }

    // -----------------------------------------------------------
    // insert a new shift entry for the given date
    private void insertNewEntry(
            String date, String nullString, double m_dailyOtLimit, int sicklineNumber, String sickleave) {
        // Adds a shift for the given date and mirrors it into the shift history. The second
        // argument is stored as the row's day value, and sicklineNumber is the shift number of the
        // row the new one follows, 0 when coming from the date picker.
        String note = nullString;

        TimeEntryRepository timeRepo = new TimeEntryRepository(this);
        app.client.TimeEntryRepository clientRepo = new app.client.TimeEntryRepository(context);

        // clientId must hold a numeric client code; every rate and name lookup below uses the
        // parsed value.
        int cid = Integer.parseInt(clientId);

        String clientname = clientRepo.getClientName(cid);
        String projectname = clientRepo.getClientProject(cid);
        double otRate = clientRepo.getClientOtRate(cid);

        // daily overtime uses the multiplier for the date
        if (m_OvertimeMethod == 1) {
            otRate = reportUtils.getOvertimeMultiplier(context, date);
        }

        double hourlyrate = clientRepo.getClientHourlyRate(cid);

        Log.d("INS", "INSERT NEW ENTRY with date      =" + date);
        Log.d("INS", "INSERT NEW ENTRY with client    =" + clientname);
        Log.d("INS", "INSERT NEW ENTRY with idxWe     =" + timesheetIndex);
        Log.d("INS", "INSERT NEW ENTRY with paidbreak =" + paidBreak);
        Log.d("INS", "INSERT NEW ENTRY with otmethod  =" + m_OvertimeMethod);
//
        ShiftEntry row = new ShiftEntry();
        row.autoId = 0;
        row.idxTimesheet = Integer.valueOf(timesheetIndex);
        row.clientId = cid;
        // The user id is fixed at 1 for rows created here.
        row.userId = 1;
        row.entryDate = date;
        row.project = projectname;
        row.client = clientname;
        row.overtimeMethod = m_OvertimeMethod;
        row.paidBreak = paidBreak;
        row.dailyOtLimit = m_dailyOtLimit;
        row.day = note;
        Log.d("INS", "INSERT NEW ENTRY with dailyotlimit =" + m_dailyOtLimit);
//------------------------------------------------------------------------------------
        // use preferences for times
        String startTime = PrefsHelper.getStringPref(context, "starttime");
        String finishTime = PrefsHelper.getStringPref(context, "finishtime");
        String breakTime = PrefsHelper.getStringPref(context, "breaktime");

        // a later shift starts at the latest finish time of the day
        String latestFinishTime = timeRepo.getLatestFinishTime(timesheetIndex, date);
        if (!latestFinishTime.equals("")) {

            startTime = latestFinishTime;
            finishTime = "";
            breakTime = "";
        }
        // From the date picker (0) the new shift is number 2; from a row's add-shift button it is
        // one more than that row's number, so a row with shift 2 yields shift 3.
        if (sicklineNumber == 0) {
            shiftNumber = 2;
        } else {
            shiftNumber = sicklineNumber + 1;
        }

        row.startTime = startTime;
        row.breakTime = breakTime;
        row.finishTime = finishTime;
        row.overTime = "";
        row.shiftNumber = shiftNumber;
        row.task = "";
        row.comments = "";
        row.lafhApplied = 0.0;
        row.measurement = 0.0;
        row.toilTaken = 0.0;
        row.workType = 0;
        row.otTier1Rate = otRate;
        row.chargeOutApplied = hourlyrate;
        row.project = projectname;
        row.client = clientname;
        // The second overtime tier rate is always written as 1.0 for new shifts.
        row.otTier2Rate = 1.0;
        row.fullname = "";
        row.hoursTimeHalf = 0.0;
        row.sickLeave = 0;
        row.annualLeave = 0;
        row.pubHol = 0;
        row.otherLeave = 0;

        Log.d("INS", "nextStartTime                 =" + latestFinishTime);
        Log.d("INS", "INSERT NEW ENTRY with client  =" + clientname);
        Log.d("INS", "INSERT NEW ENTRY with shiftn  =" + shiftNumber);

//------------------------------------------------------------------------------------
        insertedId = String.valueOf(timeRepo.insertShift(row, 0));

        // The history record starts with zero hours, overtime and allowance; it carries the same
        // times, multiplier, method and daily limit as the new shift.
        ShiftDatabase historyRepo = new ShiftDatabase(context);
        ShiftRecord histRow = new ShiftRecord();
        histRow.idxTimesheet = Integer.parseInt(timesheetIndex);
        histRow.autoId = Integer.parseInt(insertedId);
        histRow.idxClient = cid;
        histRow.entryDate = date;
        histRow.startTime = startTime;
        histRow.finishTime = finishTime;
        histRow.breakTime = breakTime;
        histRow.overTime = "";
        histRow.comments = "";
        histRow.hoursTotal = 0.0;
        histRow.hoursOvertime = 0.0;
        histRow.allowance = 0.0;
        histRow.workType = 0;
        histRow.multiplier = otRate;
        histRow.overtimeMethod = m_OvertimeMethod;
        histRow.dailyHourLimit = m_dailyOtLimit;
        histRow.shiftNumber = shiftNumber;

        int shiftId = historyRepo.insertShift(histRow);
        Log.d("INS", "INSERTED SHIFTID:=" + shiftId);

//------------------------------------------------------------------------------------

        String[][] results = timeRepo.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);
        reportRows = results;

        showRows();
        //--------------
        refreshDateButtons();

    }

    // ------------------------------- end of date and time handling functions----------------------------------------------------
    private boolean canEdit() {
        return (true);
    }

    /**
     * Pads the root view by the union of system-bar and display-cutout insets and returns CONSUMED
     * so child views do not apply them again; onCreate registers it only when SDK_INT is 35 or
     * higher.
     */
    private static WindowInsetsCompat applyInsets(View rootView, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
        rootView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    // ------------------------------------------------------------------
    private void loadEntry(ProductRecord pr) {

        // Fills the header area from the timesheet's stored record: client selection, rate,
        // overtime method and limit, notes, paid/sent flags, labels, distance and time-off, then
        // the weekly totals. setupClientSpinner must have run first because this selects a spinner
        // position.
        String clientname = pr.clientName;
        String projectname = pr.project;
        Log.d("LOAD", "clientname=" + clientname);
        Log.d("LOAD", "project   =" + projectname);
        try {
            // if no client then assign default client
            if (clientname == null || clientname.isEmpty()) {
                clientname = new app.client.TimeEntryRepository(this).getDefaultClientName(true);
                Log.d("2TEST", "HERE selectedClient=" + clientname);
            }
        } catch (Exception e) {
            Log.d("ERROR", e.getMessage());
        }
        // Spinner titles are stored as client~project, so the lookup key is built the same way;
        // with no match position 0 is selected.
        String m_selectedClient = clientname + "~" + projectname;
        // This selection fires the spinner's item-selected listener, which is why onCreate sets
        // m_blFormIsLoading beforehand.
        clientSpinner.setSelection(findClientPosition(clientSpinner, m_selectedClient));

        double hourlyrate = pr.hourlyRate;
        m_HourlyRate = hourlyrate;
        m_OvertimeMethod = pr.overtimeMethod;
        dailyOtLimit = pr.weeklyOtHours;
        notes = pr.notes;
        double overtimerate = pr.otRate;

        //------------------------------------------
        String displaytotal = String.format("%s%.2f", currencySymbol, hourlyrate);
        amountView.setText(displaytotal);
//------------------------------------------------
        // paid and sent flags
        paidCheckBox.setChecked(pr.paid != 0);
        sendCheckBox.setChecked(pr.sent != 0);
        // -----------------------------------------------------------------------------
        String daylabel = "";

        // Description per method. For weekly overtime, a limit of 38 and rate 1.5 give the
        // weeklyOTS text followed by " ( >38.0 hr = 1.50x)". Methods 3 and 4 match no branch and
        // leave the text empty.
        if (m_OvertimeMethod == 2) {
            daylabel = String.format("%s ( >%.1f hr = %.2fx)",
                    getString(R.string.weeklyOTS),
                    dailyOtLimit,
                    overtimerate);
        } else if (m_OvertimeMethod == 1) {
            daylabel = String.format("%s", "Daily overtime");
        } else if (m_OvertimeMethod == 0) {
            daylabel = String.format("%s", "Manual overtime entry");
        } else if (m_OvertimeMethod == 5) {
            daylabel = String.format("%s", "Time In Lieu");
        }
        overtimeDescView.setText(daylabel);

        String overtimestring = getString(R.string.overtime);
        String overtimecustomvalue = PrefsHelper.getStringPref(this, "overtime_label");
        String label = overtimestring + "\n" + overtimecustomvalue;

        // The label is the overtime string and the custom "overtime_label" preference on two
        // lines; method 5 replaces it and method 3 blanks it.
        overtimeLabelView.setText(label);
        if (m_OvertimeMethod == 5) {
            overtimeLabelView.setText("\nTime in Lieu");
        }
        if (m_OvertimeMethod == 3) {
            overtimeLabelView.setText("");
        }
        String movements_label = PrefsHelper.getStringPref(context, "units");
        m_movements.setHint(movements_label);

        String toillabel = PrefsHelper.getStringPref(context, "toiltakenlabel");
        toilLayout.setHint(toillabel);

        // Double.toString keeps a decimal part, so a stored 12 shows as "12.0".
        String distance = Double.toString(pr.distance);
        distanceField.setText(distance);
// update total hours
        TimeEntryRepository controller = new TimeEntryRepository(context);
        // Weekly totals come from the repository rather than the list rows, so they cover the
        // whole timesheet whatever day is selected.
        ArrayList<String> values = controller.getWeeklySummary(Integer.parseInt(timesheetIndex), m_OvertimeMethod);
        double theOvertime = Double.parseDouble(values.get(1));
        double theHours = Double.parseDouble(values.get(2));
        updateSummary(theOvertime, theHours);

        Log.d("LOAD", "selectedClientId=" + m_clientId);
        Log.d("LOAD", "m_HourlyRate    =" + m_HourlyRate);
        Log.d("LOAD", "m_OvertimeMethod=" + m_OvertimeMethod);
        // The time-off field stays visible only for methods 3 and 4, which also get its stored
        // value; for other methods the field is hidden and left without text.
        if (m_OvertimeMethod != 3 && m_OvertimeMethod != 4) {
            toilField.setVisibility(View.GONE);
        } else {
            String toilstring = Double.toString(pr.toilTaken);
            toilField.setText(toilstring);
        }
    }

    // ------------------------------------------------------------------
    private void setupClientSpinner() {
        // Builds the client list and attaches it to the spinner. Attaching the adapter is what
        // later produces the first selection event during loading.
        ClientDao clients = new ClientDao(context);
        clientItems = clients.getClientListItems(newEntryFlag, currencySymbol);

        clientAdapter = new ItemAdapter(context, android.R.layout.simple_spinner_item, clientItems);
        clientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clientSpinner = findViewById(R.id.clientspinner);
        clientSpinner.setAdapter(clientAdapter);
    }

    /**
     * Opens the expense list with request code 4. onActivityResult's switch has no case for 4 and
     * returns, and onResume's updateTotals refreshes the badges instead.
     */
    private void openExpenses() {
        Intent intento = new Intent(context, ExpenseList.class);
        intento.putExtra("student_Id", Integer.parseInt(timesheetIndex));
        intento.putExtra("weekstarting", weekStart);
        startActivityForResult(intento, 4);
        Log.d("EXP", "OPEN EXPENSES WEEK START = " + weekStart + " m_idxWe:" + timesheetIndex);

    }

    // expense count and total for this timesheet
    private void updateTotals() {
        // Sets the expense count badge (grey for zero, green otherwise) and the total badge (empty
        // and grey when the sum is exactly 0.0, the formatted amount otherwise), both for this
        // timesheet with a second argument of 0.
        ExpenseDao receipsdata = new ExpenseDao(this);
        int countexpentries = receipsdata.countExpensesForTimesheets(Integer.parseInt(timesheetIndex), 0);

        TextView txtexpnumber = (TextView) findViewById(R.id.txtexpnumber);
        txtexpnumber.setText(String.valueOf(countexpentries));
        if (countexpentries == 0) {
            txtexpnumber.setBackgroundResource(R.drawable.badge_zero);
        } else {
            txtexpnumber.setBackgroundResource(R.drawable.ctrgreen16);
        }
        double totexpenses = receipsdata.sumExpenseAmounts(Integer.parseInt(timesheetIndex), 0);
        String expensetot = String.format("%s%.2f", currencySymbol, totexpenses);
        TextView txtexptotal = (TextView) findViewById(R.id.txtexptotal);
        if (totexpenses == 0.0) {
            txtexptotal.setText("");
            txtexptotal.setBackgroundResource(R.drawable.ctrgreylt16);
        } else {
            txtexptotal.setText(expensetot);
            txtexptotal.setBackgroundResource(R.drawable.badge_amount);
        }
        // ---------------
    }

    /**
     * Writes the weekly summary line: total hours alone, or, when overtime is above zero, hours
     * then the overtime label, overtime and custom overtime label on a second line.
     */
    private void updateSummary(double theOvertime, double theHours) {
        String hoursLabel = PrefsHelper.getStringPref(this, "totalhours_label") + " ";
        String overTimeLabel = getString(R.string.overtime);
        String overTimeLabelNew = " " + PrefsHelper.getStringPref(this, "overtime_label") + " ";
        String theval = "";
        if (theOvertime > 0) {
            theval = hoursLabel +
                    ReportUtils.formatHours(theHours, false, durationFormat, context) +
                    " \r\n" +
                    overTimeLabel + " " +
                    ReportUtils.formatHours(theOvertime, false, durationFormat, context) +
                    overTimeLabelNew;

        } else {
            theval = hoursLabel +
                    ReportUtils.formatHours(theHours, false, durationFormat, context);
        }
        summaryView.setText(theval);
        // The breaks label is only rewritten when paidBreak is 1; otherwise it keeps whatever text
        // it already has.
        if (paidBreak == 1) {
            String paidbreakindicator = getString(R.string.paidbreak) + " " + PrefsHelper.getStringPref(context, "breaks_label");
            breaksLabelView.setText(paidbreakindicator);
        }
    }

    // ----------------------------------------------------------------------
    private void loadEntriesList(int filter, int efilter) {

        // Stores the paid filter preference, requeries the current range and attaches the list
        // click handler. onResume calls it with values read from the filter preferences.
        try {
            PrefsHelper.putStringPref(this, "paidfilter", String.valueOf(filter));
        } catch (IllegalStateException ex) {
            Log.d("TEST", "ERR:" + ex.getMessage());
        } catch (Exception e) {
            Log.d("TEST", "ERROR:" + e.getMessage());
        }

        TimeEntryRepository controller = new TimeEntryRepository(this);
        // Rows always come from the current weekStart to weekEnd range, so after a day button the
        // list still shows that one day.
        reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);

        ListView lView1 = (ListView) findViewById(R.id.list);
        if (reportRows != null) {
            showRows();
            // Divider and click handler are set on every call; each row tap opens StudentDetail
            // for this timesheet and the fixed week start.
            lView1.setDivider(new ColorDrawable(0x99AAAAAA));
            lView1.setDividerHeight(1);
            lView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {

                    if (itemClickBlocked == false) {
                        String[] curstudent = reportRows[position];
                        String klient = curstudent[0];
                        String klient2 = curstudent[1];
                        Intent in = new Intent(getApplicationContext(), StudentDetail.class);
                        in.putExtra("student_Id", Integer.parseInt(timesheetIndex));
                        in.putExtra("weekstarting", weekStartDate);
                        Log.d("TEST", "lView1 listener" + klient2 + Integer.parseInt(klient));
                        startActivity(in);
                    }

                }

            });
        } else {
            // With no rows the list's adapter is removed; the adapter field is kept, and showRows
            // reattaches it once rows exist again.
            lView1.setAdapter(null);
        }

    }

    // hand the current rows to the list, creating the adapter when needed
    private void showRows() {
        // Reuses the single adapter so scroll position and recycled views survive a refresh. The
        // list is only reattached when it holds a different adapter, such as after loadEntriesList
        // set it to null.
        if (adapter == null) {
            adapter = new ShiftAdapter(this, reportRows);
        } else {
            adapter.updateData(reportRows);
        }
        ListView lView1 = (ListView) findViewById(R.id.list);
        if (lView1.getAdapter() != adapter) {
            lView1.setAdapter(adapter);
        }
    }

    /**
     * Shows a green badge with a marker while notes exist and an empty grey badge otherwise.
     */
    private void updateNotesIcon() {
        TextView intNotesNumber = (TextView) findViewById(R.id.textViewNotesC);
        String test = notes;

        if (test != null && test.length() > 0) {
            intNotesNumber.setBackgroundResource(R.drawable.ctrgreen16);
            intNotesNumber.setText("\u2605\ufe0f");
        } else {
            intNotesNumber.setBackgroundResource(R.drawable.ctrgreylt16);
            intNotesNumber.setText("");
        }
    }

    //------------------------------
    private boolean saveClient(String dbclientname, String dbclientproject) {
        // Applies a newly selected client to the whole timesheet: rates on the shift rows, the
        // header record and the shift history, then requeries. It returns false without writing
        // for the load-time selection, when nothing changed, or when insertedId is null.
        String projectname = "";

        Log.d("SAVE", "SAVING CLIENT m_blFormIsLoading=" + m_blFormIsLoading);

        // The first call during loading only clears the loading flag, so exactly one selection
        // event is swallowed; every later one is saved.
        if (m_blFormIsLoading == true) {
            Log.d("SAVE", "SKIP SAVING CLIENT");
            // if form is loading do not save the data
            m_blFormIsLoading = false;
            return false;
        }

        Log.d("SAVE", "save client bHasDataChanged=" + dataChanged);

        if (!dataChanged) {
            return false;
        }

        if (insertedId == null) {
            return false;
        }

        if (!dataChanged) {
            return false;
        }

        // Splits client~project. Without a tilde, index 1 throws after the client part is
        // assigned, so "Site A" gives client "Site A" and an empty project.
        String clientname = "";
        try {
            String[] myArray = dbclientname.split("~");
            clientname = myArray[0];
            projectname = myArray[1];
        } catch (Exception e) {
            Log.d("ERROR", e.getMessage());
        }
// get client rate, travel rate
        app.client.TimeEntryRepository clientsdata = new app.client.TimeEntryRepository(this);

        // The client code comes from clientId, which the spinner listener set from the selected
        // item just before this call.
        Integer cidValue = Integer.valueOf(clientId);
        int cid = cidValue;

        double travelrate = clientsdata.getClientTravelRate(cid);
        double hourlyrate = clientsdata.getClientHourlyRate(cid);
        double otRate = clientsdata.getClientOtRate(cid);

        String displaytotal = String.format("%s%.2f", currencySymbol, hourlyrate);
        amountView.setText(displaytotal);

//-------------------------------------------------------------------------------------------------------
        TimeEntryRepository psrepo = new TimeEntryRepository(context);

        ShiftEntry row = new ShiftEntry();

        row.idxTimesheet = Integer.parseInt(timesheetIndex);
        row.clientId = cid;
        row.client = clientname;
        row.project = projectname;
        row.chargeOutApplied = hourlyrate;
        row.travelRate = travelrate;
        row.otTier1Rate = otRate;
        // Writes the client, project, charge-out, travel and overtime rates onto this timesheet's
        // shift rows.
        psrepo.updateClientProject(row);
        //-------------------------------------------------------------------------------------------------------

        clientId = String.valueOf(cid);

        ProductRecord cr = new ProductRecord();

        cr.id = Integer.parseInt(timesheetIndex);
        cr.clientId = cid;
        cr.clientName = clientname;
        cr.project = projectname;
        cr.hourlyRate = hourlyrate;
        cr.travelRate = travelrate;
        cr.otRate = otRate;
        // All seven per-day overtime rates get the client's single overtime rate, replacing any
        // earlier per-day values.
        cr.d1OtRate = otRate;
        cr.d2OtRate = otRate;
        cr.d3OtRate = otRate;
        cr.d4OtRate = otRate;
        cr.d5OtRate = otRate;
        cr.d6OtRate = otRate;
        cr.d7OtRate = otRate;

        clientsdata.updateClientRates(cr);
// update client and rate in shift history
        ShiftDatabase psrepo2 = new ShiftDatabase(context);
        ShiftRecord row2 = new ShiftRecord();

        row2.idxTimesheet = Integer.parseInt(timesheetIndex);
        row2.idxClient = cidValue;
        row2.multiplier = otRate;

        // History rows of this timesheet get the new client id and the overtime rate as
        // multiplier.
        psrepo2.updateShiftClient(row2);

        Log.d("SAVE", "Saving Client");
        Log.d("SAVE", "Save Client CID:" + cid + " CLIENT:" + clientname + " " + projectname);
        Log.d("SAVE", "hourlyRate = " + hourlyrate);
        Log.d("SAVE", "otRate     = " + otRate);

        reportRows = psrepo.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);
        showRows();

        //--------------
        return true;
    }

    /**
     * Saves the shift identified by autoId with the given date and shift number, then reloads the
     * weekly totals; autoId must hold a numeric row id.
     */
    public boolean refreshAfterDelete(String thesick, int sicklineno) {
        TimeEntryRepository timesheetData = new TimeEntryRepository(context);

        timesheetData.saveShift(
                Integer.valueOf(autoId).intValue(),
                Integer.valueOf(timesheetIndex),
                thesick,
                sicklineno
        );
        ArrayList<String> values = timesheetData.getWeeklySummary(Integer.parseInt(timesheetIndex), m_OvertimeMethod);
        double theOvertime = Double.parseDouble(values.get(1));
        double theHours = Double.parseDouble(values.get(2));
        updateSummary(theOvertime, theHours);
        return true;
    }

    // refresh also for use on edit
    private void refreshDateButtons() {
        // Rewrites the eight day-button labels with current hours. It must return while the
        // buttons are disabled because they were never looked up and are still null.
        if (showDateButtons == false) {
            return;
        }

        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String[] str;

        // Parses the fixed week start as yyyy-MM-dd with the US locale so the format does not
        // depend on the device language.
        try {
            Date date1 = sdformat.parse(weekStartDate);
            str = buildWeekDayLabels(date1);
        } catch (Exception e) {
            Log.d("TEST", e.toString());
            str = null;
        }

        //
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dayButton1.setText((Html.fromHtml(str[0], Html.FROM_HTML_MODE_LEGACY)));
            dayButton2.setText(Html.fromHtml(str[1], Html.FROM_HTML_MODE_LEGACY));
            dayButton3.setText(Html.fromHtml(str[2], Html.FROM_HTML_MODE_LEGACY));
            dayButton4.setText(Html.fromHtml(str[3], Html.FROM_HTML_MODE_LEGACY));
            dayButton5.setText(Html.fromHtml(str[4], Html.FROM_HTML_MODE_LEGACY));
            dayButton6.setText(Html.fromHtml(str[5], Html.FROM_HTML_MODE_LEGACY));
            dayButton7.setText(Html.fromHtml(str[6], Html.FROM_HTML_MODE_LEGACY));
            dayButton8.setText(Html.fromHtml(str[7], Html.FROM_HTML_MODE_LEGACY));
        } else {
            dayButton1.setText((Html.fromHtml(str[0])));
            dayButton2.setText(Html.fromHtml(str[1]));
            dayButton3.setText(Html.fromHtml(str[2]));
            dayButton4.setText(Html.fromHtml(str[3]));
            dayButton5.setText(Html.fromHtml(str[4]));
            dayButton6.setText(Html.fromHtml(str[5]));
            dayButton7.setText(Html.fromHtml(str[6]));
            dayButton8.setText(Html.fromHtml(str[7]));
        }
        // draw a background for "TOTAL" button
        Drawable buttonDrawable = getResources().getDrawable(R.drawable.blurbuttonpressed);
        buttonDrawable.setColorFilter(Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);
        dayButton8.setBackground(buttonDrawable);
    }

    // ---------------------------------------------------------------
    private void bindDateButtonListeners() {
        // Each day button highlights itself, resets the other seven, narrows weekStart and weekEnd
        // to the week start plus its offset (button n uses n minus 1 days, so button 3 uses
        // addDays with 2) and requeries. Exceptions from showRows are ignored.
        dayButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Drawable buttonDrawable = getResources().getDrawable
                        (R.drawable.blurbuttonpressed);
                buttonDrawable.setColorFilter
                        (Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);
                dayButton1.setBackground(buttonDrawable);
                dayButton2.setBackgroundResource(R.drawable.blurbutton);
                dayButton3.setBackgroundResource(R.drawable.blurbutton);
                dayButton4.setBackgroundResource(R.drawable.blurbutton);
                dayButton5.setBackgroundResource(R.drawable.blurbutton);
                dayButton6.setBackgroundResource(R.drawable.blurbutton);
                dayButton7.setBackgroundResource(R.drawable.blurbutton);
                dayButton8.setBackgroundResource(R.drawable.blurbutton);
                //
                String theWeek = weekStartDate;
                weekStart = theWeek;
                weekEnd = theWeek;

                TimeEntryRepository controller = new TimeEntryRepository(context);
                // weekStart and weekEnd are assigned before the query so later refreshes such as
                // updateTimeDisplay keep showing the same day.
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, theWeek, theWeek, false);
                try {
                    showRows();
                } catch (Exception e) {
                }

            }
        });
        dayButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Drawable buttonDrawable = getResources().getDrawable
                        (R.drawable.blurbuttonpressed);
                buttonDrawable.setColorFilter
                        (Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);

                dayButton2.setBackground(buttonDrawable);
                dayButton1.setBackgroundResource(R.drawable.blurbutton);
                dayButton3.setBackgroundResource(R.drawable.blurbutton);
                dayButton4.setBackgroundResource(R.drawable.blurbutton);
                dayButton5.setBackgroundResource(R.drawable.blurbutton);
                dayButton6.setBackgroundResource(R.drawable.blurbutton);
                dayButton7.setBackgroundResource(R.drawable.blurbutton);
                dayButton8.setBackgroundResource(R.drawable.blurbutton);

                int nDays = 1;

                String theWeek = reportUtils.addDays(weekStartDate, nDays);

                weekStart = theWeek;
                weekEnd = theWeek;

                TimeEntryRepository controller = new TimeEntryRepository(context);
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, theWeek, theWeek, false);
                try {
                    showRows();
                } catch (Exception e) {
                }

            }

        });
        dayButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Drawable buttonDrawable = getResources().getDrawable
                        (R.drawable.blurbuttonpressed);
                buttonDrawable.setColorFilter
                        (Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);
                dayButton3.setBackground(buttonDrawable);

                dayButton1.setBackgroundResource(R.drawable.blurbutton);
                dayButton2.setBackgroundResource(R.drawable.blurbutton);
                dayButton4.setBackgroundResource(R.drawable.blurbutton);
                dayButton5.setBackgroundResource(R.drawable.blurbutton);
                dayButton6.setBackgroundResource(R.drawable.blurbutton);
                dayButton7.setBackgroundResource(R.drawable.blurbutton);
                dayButton8.setBackgroundResource(R.drawable.blurbutton);

                int nDays = 2;
                String theDate = reportUtils.addDays(weekStartDate, nDays);

                String theWeek = theDate;
                weekStart = theWeek;
                weekEnd = theWeek;

                TimeEntryRepository controller = new TimeEntryRepository(context);
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, theWeek, theWeek, false);
                try {
                    showRows();
                } catch (Exception e) {
                }

            }
        });
        dayButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable buttonDrawable = getResources().getDrawable
                        (R.drawable.blurbuttonpressed);
                buttonDrawable.setColorFilter
                        (Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);
                dayButton4.setBackground(buttonDrawable);

                dayButton1.setBackgroundResource(R.drawable.blurbutton);
                dayButton2.setBackgroundResource(R.drawable.blurbutton);
                dayButton3.setBackgroundResource(R.drawable.blurbutton);
                dayButton5.setBackgroundResource(R.drawable.blurbutton);
                dayButton6.setBackgroundResource(R.drawable.blurbutton);
                dayButton7.setBackgroundResource(R.drawable.blurbutton);
                dayButton8.setBackgroundResource(R.drawable.blurbutton);

                int nDays = 3;
                String theDate = reportUtils.addDays(weekStartDate, nDays);
                String theWeek = theDate;
                Log.d("TEST", "theDate:" + theDate);

                weekStart = theWeek;
                weekEnd = theWeek;
                TimeEntryRepository controller = new TimeEntryRepository(context);
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, theWeek, theWeek, false);
                try {
                    showRows();
                } catch (Exception e) {
                }

            }
        });

        dayButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Drawable buttonDrawable = getResources().getDrawable
                        (R.drawable.blurbuttonpressed);
                buttonDrawable.setColorFilter
                        (Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);
                dayButton5.setBackground(buttonDrawable);

                dayButton1.setBackgroundResource(R.drawable.blurbutton);
                dayButton2.setBackgroundResource(R.drawable.blurbutton);
                dayButton3.setBackgroundResource(R.drawable.blurbutton);
                dayButton4.setBackgroundResource(R.drawable.blurbutton);
                dayButton6.setBackgroundResource(R.drawable.blurbutton);
                dayButton7.setBackgroundResource(R.drawable.blurbutton);
                dayButton8.setBackgroundResource(R.drawable.blurbutton);

                int nDays = 4;
                String theDate = reportUtils.addDays(weekStartDate, nDays);

                String theWeek = theDate;
                weekStart = theWeek;
                weekEnd = theWeek;

                Log.d("TEST", "theDate:" + theDate);
                TimeEntryRepository controller = new TimeEntryRepository(context);
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, theWeek, theWeek, false);
                try {
                    showRows();
                } catch (Exception e) {
                }

            }
        });
        dayButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Drawable buttonDrawable = getResources().getDrawable
                        (R.drawable.blurbuttonpressed);
                buttonDrawable.setColorFilter
                        (Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);
                dayButton6.setBackground(buttonDrawable);

                dayButton1.setBackgroundResource(R.drawable.blurbutton);
                dayButton2.setBackgroundResource(R.drawable.blurbutton);
                dayButton3.setBackgroundResource(R.drawable.blurbutton);
                dayButton4.setBackgroundResource(R.drawable.blurbutton);
                dayButton5.setBackgroundResource(R.drawable.blurbutton);
                dayButton7.setBackgroundResource(R.drawable.blurbutton);
                dayButton8.setBackgroundResource(R.drawable.blurbutton);

                int nDays = 5;
                String theDate = reportUtils.addDays(weekStartDate, nDays);

                String theWeek = theDate;
                weekStart = theWeek;
                weekEnd = theWeek;
                TimeEntryRepository controller = new TimeEntryRepository(context);
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, theWeek, theWeek, false);
                try {
                    showRows();
                } catch (Exception e) {
                }

            }
        });
        dayButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable buttonDrawable = getResources().getDrawable
                        (R.drawable.blurbuttonpressed);
                buttonDrawable.setColorFilter
                        (Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);
                dayButton7.setBackground(buttonDrawable);

                dayButton1.setBackgroundResource(R.drawable.blurbutton);
                dayButton2.setBackgroundResource(R.drawable.blurbutton);
                dayButton3.setBackgroundResource(R.drawable.blurbutton);
                dayButton4.setBackgroundResource(R.drawable.blurbutton);
                dayButton5.setBackgroundResource(R.drawable.blurbutton);
                dayButton6.setBackgroundResource(R.drawable.blurbutton);
                dayButton8.setBackgroundResource(R.drawable.blurbutton);

                int nDays = 6;
                String theDate = reportUtils.addDays(weekStartDate, nDays);

                String theWeek = theDate;
                weekStart = theWeek;
                weekEnd = theWeek;
                TimeEntryRepository controller = new TimeEntryRepository(context);
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, theWeek, theWeek, false);
                try {
                    showRows();
                } catch (Exception e) {
                }

            }
        });
        dayButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The total button restores the full range from the fixed week bounds, undoing any
                // single-day selection.
                Drawable buttonDrawable = getResources().getDrawable
                        (R.drawable.blurbuttonpressed);
                buttonDrawable.setColorFilter
                        (Color.parseColor("#3b5998"), PorterDuff.Mode.SRC_ATOP);
                dayButton8.setBackground(buttonDrawable);

                dayButton1.setBackgroundResource(R.drawable.blurbutton);
                dayButton2.setBackgroundResource(R.drawable.blurbutton);
                dayButton3.setBackgroundResource(R.drawable.blurbutton);
                dayButton4.setBackgroundResource(R.drawable.blurbutton);
                dayButton5.setBackgroundResource(R.drawable.blurbutton);
                dayButton6.setBackgroundResource(R.drawable.blurbutton);
                dayButton7.setBackgroundResource(R.drawable.blurbutton);

                // total button shows the whole week
                weekStart = weekStartDate;
                weekEnd = weekEndDate;
                TimeEntryRepository controller = new TimeEntryRepository(context);
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStartDate, weekEndDate, false);
                try {
                    showRows();
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Finds the eight buttons and gives them the normal background and text colour. On screens
     * under 700 pixels wide they use a fixed 8sp; otherwise the custom font size minus 4, minus 5
     * for the total button, so a size of 14 gives 10sp and 9sp.
     */
    private void setupDateButtons() {
        dayButton1 = findViewById(R.id.dayButton1);
        dayButton2 = findViewById(R.id.dayButton2);
        dayButton3 = findViewById(R.id.dayButton3);
        dayButton4 = findViewById(R.id.dayButton4);
        dayButton5 = findViewById(R.id.dayButton5);
        dayButton6 = findViewById(R.id.dayButton6);
        dayButton7 = findViewById(R.id.dayButton7);
        dayButton8 = findViewById(R.id.dayButton8);

        dayButton1.setBackgroundResource(R.drawable.blurbutton);
        dayButton2.setBackgroundResource(R.drawable.blurbutton);
        dayButton3.setBackgroundResource(R.drawable.blurbutton);
        dayButton4.setBackgroundResource(R.drawable.blurbutton);
        dayButton5.setBackgroundResource(R.drawable.blurbutton);
        dayButton6.setBackgroundResource(R.drawable.blurbutton);
        dayButton7.setBackgroundResource(R.drawable.blurbutton);
        dayButton8.setBackgroundResource(R.drawable.blurbutton);

        dayButton1.setTextColor(getResources().getColor(R.color.GT_Blue_Medium));
        dayButton2.setTextColor(getResources().getColor(R.color.GT_Blue_Medium));
        dayButton3.setTextColor(getResources().getColor(R.color.GT_Blue_Medium));
        dayButton4.setTextColor(getResources().getColor(R.color.GT_Blue_Medium));
        dayButton5.setTextColor(getResources().getColor(R.color.GT_Blue_Medium));
        dayButton6.setTextColor(getResources().getColor(R.color.GT_Blue_Medium));
        dayButton7.setTextColor(getResources().getColor(R.color.GT_Blue_Medium));
        dayButton8.setTextColor(getResources().getColor(R.color.GT_Blue_Medium));

        // small screens get a fixed text size
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int myWidth = dm.widthPixels;
        Log.d("DIMX", "w=" + myWidth);
        if (myWidth < 700) {
            dayButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dayButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dayButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dayButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dayButton5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dayButton6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dayButton7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            dayButton8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else {
            setTextSizeOffset(dayButton1, -4);
            setTextSizeOffset(dayButton2, -4);
            setTextSizeOffset(dayButton3, -4);
            setTextSizeOffset(dayButton4, -4);
            setTextSizeOffset(dayButton5, -4);
            setTextSizeOffset(dayButton6, -4);
            setTextSizeOffset(dayButton7, -4);
            setTextSizeOffset(dayButton8, -5);
        }
    }

    /**
     * Shows a dialog with an image explaining the custom font-size menu option; onCreate shows it
     * once and the menu can show it again.
     */
    private void showWhatsNew() {
        ImageView jj = new ImageView(this);
        jj.setImageResource(R.drawable.settingscustomfont);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.customfont))
                .setIcon(R.drawable.whatsnew)
                .setMessage("Adjust the font size to your liking via Top Right Menu>Change Font Size")
                .setView(jj)
                .setNeutralButton(getString(R.string.ok), null)
                .show();
    }

    /**
     * Drops the picker target and its calendar; pickerdateSetListener calls this after writing its
     * result.
     */
    private void clearActiveField() {
        activeField = null;
        activeCalendar = null;
    }

    /**
     * Applies a picker result to a row. It writes HH:mm (or blank on reset) into the field,
     * records the text matching fieldType, recalculates the shift through calcHoursForShift, then
     * requeries rows and refreshes the summary, the row's hours field and the day buttons.
     * rowIndex, shiftNumber, autoId and fieldType must already describe the tapped row.
     */
    private void updateTimeDisplay(EditText theView, boolean isReset) {

        String timeformat = PrefsHelper.getStringPref(context, "pdftimeformat");
        Log.d("CALC2", "---- updateDisplay " + pickedHour + "h " + pickedMinute + "m field:" + theView.getTag().toString());

        try {

            if (isReset == true) {

                theView.setText("");
            } else {

                // Hour 9 and minute 5 are written as "09:05".
                theView.setText(new StringBuilder().append(pad2(pickedHour)).append(":")
                        .append(pad2(pickedMinute)).append(""));
            }

            String previousFinishTime;

            if (fieldType == 5) {

                if (isReset == false) {

                    startTimeText = pad2(pickedHour) + ":" +
                            pad2(pickedMinute);

                    // For a later shift the previous row's finish field is found by id "4"
                    // followed by rowIndex minus 1, so rowIndex 3 looks up view id 42.
                    if (shiftNumber > 1) {
                        // finish field of the previous row
                        String previousFinishId = String.format("%d%d", 4, rowIndex - 1);
                        EditText txtPreviousFinish = findViewById(Integer.parseInt(previousFinishId));

                        previousFinishTime = txtPreviousFinish.getText().toString();
                        // The previous finish is converted from 12-hour text only when the time
                        // format preference is "12" and the text is longer than HH:mm.
                        if (timeformat.equals("12") && previousFinishTime.length() > 5) {
                            previousFinishTime = ReportUtils.convert12To24(previousFinishTime);
                        }
                        Log.d("CALC2", "---- updateDisplay previous finish =" + previousFinishTime);
                    } else {
                        previousFinishTime = "";
                    }
                } else {
                    startTimeText = "";
                    previousFinishTime = "";
                }
            } else {
                previousFinishTime = "";
            }
            if (fieldType == 6) {
                if (isReset == false) {
                    finishTimeText = pad2(pickedHour) + ":" +
                            pad2(pickedMinute);
                } else {
                    finishTimeText = "";
                }
            }
            if (fieldType == 7) {
                if (isReset == false) {
                    breakTimeText = pad2(pickedHour) + ":" +
                            pad2(pickedMinute);
                } else {
                    breakTimeText = "";
                }
            }
            if (fieldType == 8) {
                if (isReset == false) {
                    overtimeText = pad2(pickedHour) + ":" +
                            pad2(pickedMinute);
                } else {
                    overtimeText = "";
                }
            }

            // Ids use the same scheme getView assigns: field digit followed by row position, so
            // row 2's start, finish, break, overtime and date views are 32, 42, 52, 62 and 92.
            String startIdString = String.format("%d%d", 3, rowIndex);
            String finishIdString = String.format("%d%d", 4, rowIndex);
            String breakIdString = String.format("%d%d", 5, rowIndex);
            String overtimeIdString = String.format("%d%d", 6, rowIndex);
            String dateIdString = String.format("%d%d", 9, rowIndex);

            EditText txtStart = (EditText) findViewById(Integer.parseInt(startIdString));
            EditText txtFinish = (EditText) findViewById(Integer.parseInt(finishIdString));
            EditText txtBreak = (EditText) findViewById(Integer.parseInt(breakIdString));
            EditText txtOvertime = (EditText) findViewById(Integer.parseInt(overtimeIdString));
            TextView txtDate = (TextView) findViewById(Integer.parseInt(dateIdString));

            // obtain field values
            String starttime = txtStart.getText().toString();
            String finishtime = txtFinish.getText().toString();
            String breakhhmm = txtBreak.getText().toString();
            String overtimehhmm = txtOvertime.getText().toString();
            String entryDate = txtDate.getText().toString();

            // Only start and finish can carry 12-hour text; break and overtime are durations and
            // are used as they stand.
            if (timeformat.equals("12")) {
                if (starttime.length() > 5) {
                    starttime = ReportUtils.convert12To24(starttime);
                }
                if (finishtime.length() > 5) {
                    finishtime = ReportUtils.convert12To24(finishtime);
                }
            }

            // a later shift may not start before the previous shift finished;
            // an invalid start keeps the previous finish time for the calculation
            if (shiftNumber > 1 && fieldType == 5) {
                Log.d("CALC2", "---- updateDisplay VALIDATE START TIME SHIFT 2 starttime=" + starttime + " previousFinishTime=" + previousFinishTime);
                boolean blValidTime = reportUtils.isTimeBeforeOrEqual(previousFinishTime, starttime);
                Log.d("CALC2", "---- updateDisplay blValidTime = " + blValidTime);
                // For example, a previous finish of 17:00 and a new start of 16:30 shows the
                // warning, and the hours are computed from 17:00 while the field still shows
                // 16:30.
                if (blValidTime == false) {
                    String beforetimewarning = getString(R.string.beforetimewarning);
                    reportUtils.showToast(context, beforetimewarning, 3, true);
                } else {
                    previousFinishTime = starttime;
                }
            } else {
                previousFinishTime = starttime;
            }

            TimeEntryRepository timesheetData = new TimeEntryRepository(context);

            // The returned list gives the shift's overtime at index 1 and total hours at index 2,
            // both as numeric text.
            ArrayList<String> nums = timesheetData.calcHoursForShift(
                    Integer.parseInt(autoId), Integer.parseInt(timesheetIndex), shiftNumber, previousFinishTime, finishtime, breakhhmm, overtimehhmm, entryDate);

            double formattedoth = Double.parseDouble(nums.get(1));
            double calculatedtt = Double.parseDouble(nums.get(2));

            // Positive overtime is shown as the field's hint, not its text; weekly overtime
            // (method 2) shows a clock hint instead, and other methods clear the field.
            if (formattedoth > 0) {
                txtOvertime.setHint(ReportUtils.formatHours(formattedoth, true, durationFormat, context));
            } else if (m_OvertimeMethod == 2) {
                txtOvertime.setText("");
                txtOvertime.setHint("\ud83d\udd57");
            } else {
                txtOvertime.setHint("");
                txtOvertime.setText("");
            }

            // In manual mode overtime cannot exceed the shift's hours, so overtime 3.0 with 2.5
            // total hours writes 2.5 into the field.
            if (m_OvertimeMethod == 0 && formattedoth > calculatedtt) {
                txtOvertime.setText(ReportUtils.formatHours(calculatedtt, true, durationFormat, context));
            }

            // update the total hours
            String TotalidString = String.format("%d%d", 7, rowIndex);
            TextView textViewTotal = (EditText) findViewById(Integer.parseInt(TotalidString));

            ArrayList<String> toth = timesheetData.getWeeklySummary(Integer.parseInt(timesheetIndex), m_OvertimeMethod);
            double theOvertime = Double.parseDouble(toth.get(1));
            double theHours = Double.parseDouble(toth.get(2));

            // Rows are requeried after the recalculation so the list shows the stored values; the
            // hours field text is set afterwards.
            reportRows = timesheetData.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);

            if (reportRows != null) {
                showRows();
            }
            //--------------
            updateSummary(theOvertime, theHours);

            textViewTotal.setText(ReportUtils.formatHours(calculatedtt, true, durationFormat, context));
            refreshDateButtons();
        } catch (Exception e) {
            Log.d("CALC2", "UPDATE DISPLAY ERROR:" + e.getMessage().toString());
        }
    }

    /**
     * Writes both paid and sent flags (1 or 0) to the timesheet record and marks data changed; a
     * non-numeric timesheet id makes it skip the write silently.
     */
    private void savePaidFlags() {
        Log.d("TEST", "updateSendPaid");
        app.client.TimeEntryRepository clientsdata = new app.client.TimeEntryRepository(this);

        ProductRecord cr = new ProductRecord();

        try {
            cr.id = Integer.valueOf(timesheetIndex);
            cr.paid = paidCheckBox.isChecked() ? (1) : (0);
            cr.sent = sendCheckBox.isChecked() ? (1) : (0);
            clientsdata.updateSentPaid(cr);
            dataChanged = true;
        } catch (Exception e) {
        }

    }

    /**
     * Shows the per-shift dialog for leave type, overtime rate, allowance, daily limit and
     * comments, plus delete for later shifts. OK writes these to the row with theautoId,
     * recalculates it with the field texts the click handler loaded, and refreshes list, summary
     * and day buttons. leaveType must be a valid child index of the radio group.
     */
    public void showShiftDialog(
            final String theautoId, String dialogTitleText,
            int pickDay, int leaveType, double allowance,
            double otRate, double dailyLimit,
            final String commentsTxt,
            final double hourlyRate,
            final int sicklineNumber,
            final String entryDate,
            final String source) {

        fieldType = 0;
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View promptView = layoutInflaterAndroid.inflate(R.layout.dialog_shift_details, null, false);
        final RadioGroup radioGroup = (RadioGroup) promptView.findViewById(R.id.radioGroup);
        ((RadioButton) radioGroup.getChildAt(leaveType)).setChecked(true);

        String annualleavelabel = PrefsHelper.getStringPref(context, "annualleavelabel");
        //
        RadioButton rb = promptView.findViewById(R.id.myradio1);
        rb.setText(annualleavelabel);

        // leave types only apply to the first shift
        if (sicklineNumber > 1) {
            radioGroup.setVisibility(View.GONE);

        }
        // Overtime rate entry is disabled for methods 3 and 4, whose overtime is accrued
        // automatically.
        final EditText otRateEditText = (EditText) promptView.findViewById(R.id.editText0);

        final TextView allowanceTV = (TextView) promptView.findViewById(R.id.textViewamount);
        final TextView nntt3 = (TextView) promptView.findViewById(R.id.textView30);
        final TextView allowanceTotalTV = (TextView) promptView.findViewById(R.id.textView34);
        final EditText dailyLimitEditText = (EditText) promptView.findViewById(R.id.daily_limit_field);
        final AutoCompleteTextView autoCompleteHint = promptView.findViewById(R.id.autoComplete);

        autoCompleteHint.setBackgroundResource(R.drawable.bordergrey);
        autoCompleteHint.setText(commentsTxt);
        autoCompleteHint.setHorizontallyScrolling(false);
        autoCompleteHint.setMaxLines(Integer.MAX_VALUE);
        if (m_OvertimeMethod == 4 || m_OvertimeMethod == 3) {
            otRateEditText.setEnabled(false);
        }
        TimeEntryRepository controller = new TimeEntryRepository(context);
        // Comment suggestions are only attached when the repository returns an array.
        String[] autocomplete = controller.getCommentSuggestions();
        if (autocomplete != null) {

            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_dropdown_item_1line, autocomplete);
            autoCompleteHint.setAdapter(adapter);
        }
        String mylabel = PrefsHelper.getStringPref(this, "allowancelabel");
        allowanceTV.setText(mylabel);
        String otRateText = String.valueOf(otRate);
        otRateEditText.setText(otRateText);
        dailyLimitEditText.setText(String.valueOf(dailyLimit));
        final EditText allowanceEditText = promptView.findViewById(R.id.editTextHr);
        allowanceEditText.setText(String.valueOf(allowance));
        allowanceEditText.setBackgroundResource(R.drawable.bordergrey);
        //
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cast applies to density before multiplying, so a density of 2.75 gives 2 times 17,
        // that is 34 pixels.
        int heightValue = (int) metrics.density * 17;

        Drawable myIcon2 = getResources().getDrawable(R.drawable.clockgrey);
        myIcon2.setBounds(0, 0, heightValue, heightValue);
        //
        String displaytotal = String.format("%s%.2f%s", currencySymbol, hourlyRate, " / hr");

        // Overtime pay per hour is rate times hourly rate, so 1.5 and 30 give 45.00. The hourly
        // rate is printed with %s, so it appears as 30.0 while the product gets two decimals.
        double totalOvertime = Double.parseDouble(otRateText) * hourlyRate;
        String totalTitle = PrefsHelper.getStringPref(this, "overtime_label");
        String atitle = getString(R.string.rate_label);
        String displayallowancestring = String.format("%s %s (%s x %s%s= %s%.2f)",
                totalTitle,
                atitle,
                otRateText,
                currencySymbol,
                hourlyRate,
                currencySymbol,
                totalOvertime
        );
        // Weekly overtime appends the weekly hour limit, as in "hrs>38.0".
        if (m_OvertimeMethod == 2) {
            displayallowancestring = String.format("%s %s (%s x %s%s=%s%.2f) hrs>%.1f",
                    totalTitle,
                    getString(R.string.rate_label),
                    otRateText,
                    currencySymbol,
                    hourlyRate,
                    currencySymbol,
                    totalOvertime,
                    dailyOtLimit
            );
        }
        allowanceTotalTV.setText(displayallowancestring);

        // When opened from the amount field the comment box gets focus; from the more button the
        // allowance box does. Either way the keyboard is forced open.
        if (source.equals("comments")) {
            autoCompleteHint.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        } else {
            allowanceEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        otRateEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // recalculate the overtime pay shown
                try {
                    String test = otRateEditText.getText().toString();

                    if (test.length() == 0) {
                        test = "0";
                    }

                    double dblTotalPay = Double.parseDouble(test) * hourlyRate;
                    String mystring = String.format("%s (%s x %s%s= %s%.2f) ",
                            getString(R.string.rate_label),
                            test,
                            currencySymbol,
                            hourlyRate,
                            currencySymbol,
                            dblTotalPay
                    );
                    allowanceTotalTV.setText(mystring);

                } catch (Exception e) {
                    Log.d("ERROR", e.getMessage());
                }

            }
        });

//----------------------------------------

        if (m_OvertimeMethod == 2) {
            otRateEditText.setEnabled(false);
            otRateEditText.setText(String.valueOf(otRate));
            otRateEditText.setInputType(InputType.TYPE_NULL);
            otRateEditText.setBackgroundResource(R.drawable.bordergreydisabled);
            dailyLimitEditText.setBackgroundResource(R.drawable.bordergreydisabled);
            dailyLimitEditText.setEnabled(false);

            dailyLimitEditText.setCompoundDrawables(myIcon2, null, null, null);
            otRateEditText.setCompoundDrawables(myIcon2, null, null, null);

            dailyLimitEditText.setVisibility(View.GONE);
            nntt3.setVisibility(View.GONE);
        } else if (m_OvertimeMethod == 5) {
            otRateEditText.setVisibility(View.GONE);
            allowanceTotalTV.setVisibility(View.GONE);
            dailyLimitEditText.setEnabled(false);
            dailyLimitEditText.setBackgroundResource(R.drawable.bordergreydisabled);
            nntt3.setText("Normal Hours - Any Additional Hours calculated as Time In lieu");
        } else {
            otRateEditText.setBackgroundResource(R.drawable.bordergrey);
            dailyLimitEditText.setBackgroundResource(R.drawable.bordergrey);
        }

        // Manual overtime has no daily limit, so the limit box and its caption are hidden.
        if (m_OvertimeMethod == 0) {
            dailyLimitEditText.setVisibility(View.GONE);
            nntt3.setVisibility(View.GONE);
        }
        // The neutral button only gets the delete caption for shifts after the first; AlertDialog
        // hides a button whose text is empty, so first shifts offer no delete.
        String NegativeButtonText = "";
        if (shiftNumber > 1) {
            NegativeButtonText = getString(R.string.delete);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setView(promptView)
                .setTitle(dialogTitleText)
                .setNeutralButton(NegativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (shiftNumber > 1) {
                            Log.d("SQLL", "m_shiftnumber=" + shiftNumber);
                            hideSoftKeyboard(TimeEntryActivity.this);
                            // Deletes the row by its id with SQL built from theautoId, then
                            // deleteEntry removes the shift by date and shift number and reloads
                            // the weekly totals.
                            String updateQuery = "DELETE FROM tblTimeEntry" +
                                    " WHERE AutoID = " + theautoId;
                            //
                            Log.d("SQLL", updateQuery);
                            TimeEntryRepository psrepo = new TimeEntryRepository(context);
                            psrepo.execSql(updateQuery);

                            deleteEntry(entryDate, sicklineNumber);
                            Log.d("DELETE", "tsrepo timeentry");
                            reportRows = psrepo.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);
                            showRows();
                            //
                            dataChanged = true;
                            dialog.cancel();
                            refreshDateButtons();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface animalDialog, int id) {

                        // With no radio checked the id is -1, findViewById returns null and
                        // indexOfChild gives -1, which reaches the default cases below.
                        int selectedButtonId = radioGroup.getCheckedRadioButtonId();
                        RadioButton selectedButton = (RadioButton) promptView.findViewById(selectedButtonId);

                        String selectedOtRate = otRateEditText.getText().toString();
                        String selectedAllowance = allowanceEditText.getText().toString();
                        String selectedDailyLimit = dailyLimitEditText.getText().toString();
                        String selectedcomments = autoCompleteHint.getText().toString();
                        int selectedRadio = radioGroup.indexOfChild(selectedButton);

                        // Empty boxes become allowance 0, rate 1 and daily limit 8, and
                        // parseNumber falls back to the same values for unparseable text.
                        if (selectedAllowance.length() == 0) {
                            selectedAllowance = "0";
                        }
                        if (selectedOtRate.length() == 0) {
                            selectedOtRate = "1";
                        }
                        if (selectedDailyLimit.length() == 0) {
                            selectedDailyLimit = "8";
                        }
                        double allowanceValue = parseNumber(selectedAllowance, 0);
                        double otRateValue = parseNumber(selectedOtRate, 1);
                        double dailyLimitValue = parseNumber(selectedDailyLimit, 8);
                        // The daily limit is capped at 24, so an entry of 30 is stored as 24.
                        if (dailyLimitValue > 24) {
                            selectedDailyLimit = "24";
                            dailyLimitValue = 24;
                        }

                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int heightValue = (int) metrics.density * 32;

                        // leave types replace the comment with their label
                        String leavetaken = PrefsHelper.getStringPref(context, "annualleavelabel");

                        // Index 0 clears the leave text; 1, 3 and 4 use their string resources; 2
                        // keeps the annual-leave label read from preferences above.
                        switch (selectedRadio) {
                            case 0:

                                leavetaken = "";
                                break;
                            case 1:

                                Drawable myIcon1 = getResources().getDrawable(R.drawable.sickf);
                                myIcon1.setBounds(0, 0, heightValue, heightValue);
                                leavetaken = getString(R.string.sickleave);
                                break;

                            case 2:

                                Drawable myIcon2 = getResources().getDrawable(R.drawable.annualleavexx);
                                myIcon2.setBounds(0, 0, heightValue, heightValue);
                                break;

                            case 3:

                                Drawable myIcon5 = getResources().getDrawable(R.drawable.leavemisc);
                                myIcon5.setBounds(0, 0, heightValue, heightValue);
                                leavetaken = getString(R.string.leavedesc);

                                break;
                            case 4:
                                Drawable myIcon6 = getResources().getDrawable(R.drawable.leavemisc);
                                myIcon6.setBounds(0, 0, heightValue, heightValue);
                                leavetaken = getString(R.string.pubholdesc);
                                break;
                            default:
                                leavetaken = "";
                                break;
                        }

                        if (leavetaken.length() > 0) {
                            selectedcomments = leavetaken;

                        }
                        int selected = radioGroup.indexOfChild(selectedButton);
                        int sickleave = 0;

                        int annualleave = 0;

                        int otherleave = 0;

                        int pubhol = 0;

                        // The same index sets exactly one leave flag for indexes 1 to 4; index 0
                        // or -1 leaves all flags at 0.
                        switch (selected) {
                            case 1://sick leave
                                sickleave = 1;
                                break;
                            case 2://annual leave
                                annualleave = 1;
                                break;
                            case 3://other leave
                                otherleave = 1;
                                break;
                            case 4://public holiday
                                pubhol = 1;
                                break;
                        }

                        // Single and double quotes become backticks before the comment is stored.
                        selectedcomments = selectedcomments.replace("'", "`").replace("\"", "`");

                        animalDialog.cancel();

                        //-------------------------
                        TimeEntryRepository psrepo = new TimeEntryRepository(context);

                        ShiftEntry row = new ShiftEntry();

                        row.idxTimesheet = Integer.parseInt(timesheetIndex);
                        row.autoId = Integer.parseInt(theautoId);

                        row.comments = selectedcomments;

                        psrepo.updateComments(row);
                        //------------------------------------------
                        String updateQuery = "UPDATE tblTimeEntry SET " +
                                "sickleave = " + sickleave + "," +
                                "Annualleave = " + annualleave + "," +
                                "otherleave = " + otherleave + "," +
                                "PubHol = " + pubhol + "," +
                                "LAFHApplied = " + allowanceValue + "," +
                                "OTTier1Rate = " + otRateValue + "," +
                                "WorkType = " + selectedRadio + "," +
                                "DailyOTLimit = " + dailyLimitValue +
                                "  WHERE AutoID = " + row.autoId;

                        Log.d("SQLL", updateQuery);
                        psrepo.execSql(updateQuery);

                        // Recalculates with the time texts the opening click handler loaded from
                        // the row, using sicklineNumber as the shift number.
                        psrepo.calcHoursForShift(Integer.parseInt(theautoId), Integer.parseInt(timesheetIndex), sicklineNumber, startTimeText, finishTimeText, breakTimeText, overtimeText, entryDate);

                        //------------------------------------------

                        reportRows = psrepo.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);
                        showRows();
                        //--------------
                        dataChanged = true;

                        // Saves the shift again for its date and shift number and reloads the
                        // weekly totals.
                        refreshAfterDelete(entryDate, sicklineNumber);

                        animalDialog.cancel();
                        hideSoftKeyboard(TimeEntryActivity.this);
                    }

                });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();

    }

    /**
     * Edits the "CustomFontSize" preference and rebuilds the screen so every size offset is
     * reapplied.
     */
    public void showFontSizeDialog() {

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflaterAndroid.inflate(R.layout.fontsize, null, false);
        // create alert dialog
        final EditText fSizeEditText = (EditText) promptView.findViewById(R.id.fontSizeEditText);
        String myval = PrefsHelper.getStringPref(context, "CustomFontSize");
        fSizeEditText.setText(myval);
        fSizeEditText.setBackgroundResource(R.drawable.bordergrey);
        fSizeEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setView(promptView);
        String mytitle = "Custom Font Size";
        alertDialogBuilder.setTitle(mytitle);
        // setup a dialog window
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                try {
                    Log.d("TEST", "REMOVE SOFT KEYBOARD");
                    TimeEntryActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                }

                try {
                    // Values are clamped to 10 to 30 and stored as typed otherwise: "8" stores
                    // "10", "35" stores "30", and unparseable text stores "14".
                    String mtsize = fSizeEditText.getText().toString();
                    double mysize = Double.parseDouble(mtsize);
                    String saveval = mtsize;
                    if (mysize < 10) {
                        saveval = "10";
                    } else if (mysize > 30) {
                        saveval = "30";
                    }
                    PrefsHelper.putStringPref(context, "CustomFontSize", saveval);
                } catch (Exception e) {
                    PrefsHelper.putStringPref(context, "CustomFontSize", "14");
                }

                // rebuild the screen with the new font size
                Bundle savedInstanceState = new Bundle();
                // Calling onCreate directly reruns setContentView and all setup with an empty
                // Bundle, so every view and listener is rebuilt with the new size.
                TimeEntryActivity.this.onCreate(savedInstanceState);
                dialog.cancel();
            }
        });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
        //
        fSizeEditText.setTextIsSelectable(true);
    }

    /**
     * Edits one numeric header value: distance when prompt is "distance", time-off otherwise. The
     * value is written to the timesheet record and echoed into its field.
     */
    public void showDistanceDialog(String currentVal, final String prompt) {

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflaterAndroid.inflate(R.layout.entrydistance, null, false);
        // create alert dialog
        //
        final EditText edtDate = promptView.findViewById(R.id.editText1);
        edtDate.setText(currentVal);
        edtDate.setBackgroundResource(R.drawable.bordergrey);
        edtDate.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        String mytitle = "";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setView(promptView);
        //
        if (prompt == "distance") {
            mytitle = getString(R.string.traveldistance);
            edtDate.setHint((""));
        } else {
            mytitle = PrefsHelper.getStringPref(context, "toiltakenlabel");
            edtDate.setHint((""));
        }
        alertDialogBuilder.setTitle(mytitle);

        // setup a dialog window
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Log.d("TEST", "REMOVE SOFT KEYBOARD");
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                }

                String distance = edtDate.getText().toString();

                // NumberFormat uses the default locale, so "1,5" reads as 1.5 where a comma is the
                // decimal mark; unparseable text stores 0.0 while the field still shows the raw
                // text.
                double dblValue = 0.0;
                try {
                    NumberFormat format = NumberFormat.getInstance();
                    Number number = format.parse(distance);
                    dblValue = number.doubleValue();
                } catch (Exception e) {
                }

                Log.d("TEST", "dblValue=" + dblValue);
                dialog.cancel();
                // save the value to the database
                app.client.TimeEntryRepository psrepo = new app.client.TimeEntryRepository(context);

                String DropIndexQuery = "";

                if (prompt == "distance") {
                    DropIndexQuery = "UPDATE TimeEntry SET Distance = " +
                            dblValue +
                            "  WHERE id = " +
                            timesheetIndex;
                    distanceField.setText(distance);
                } else {
                    DropIndexQuery = "UPDATE TimeEntry SET TOILTaken = " +
                            dblValue +
                            "  WHERE id = " +
                            timesheetIndex;
                    toilField.setText(distance);
                }
                Log.d("DIST", DropIndexQuery);

                psrepo.executeSql(DropIndexQuery);
            }
        });

        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
        //
        edtDate.setTextIsSelectable(true);
    }

    /**
     * Edits the timesheet notes: the text is passed through sanitizeText, kept in the notes field,
     * written to the timesheet record, and the notes badge is refreshed.
     */
    public void showNotesDialog(String mynotes) {

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflaterAndroid.inflate(R.layout.notesprompt, null, false);
        // create alert dialog
        //
        final EditText edtNotes = promptView.findViewById(R.id.etNotes);
        edtNotes.setText(mynotes);
        edtNotes.setBackgroundResource(R.drawable.bordergrey);
        edtNotes.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        edtNotes.setBackgroundResource(R.drawable.bordergrey);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setView(promptView);
        String mytitle = getString(R.string.notes);
        alertDialogBuilder.setTitle(mytitle);
        // setup a dialog window
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton((CharSequence) "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                try {
                    Log.d("TEST", "REMOVE SOFT KEYBOARD");
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                }

                String newnotes = edtNotes.getText().toString();
                newnotes = reportUtils.sanitizeText(newnotes);
                notes = newnotes;
                dialog.cancel();
                //update notes to database
                app.client.TimeEntryRepository psrepo = new app.client.TimeEntryRepository(context);
                String updateQuery = "UPDATE TimeEntry SET notes = '" +
                        newnotes +
                        "'  WHERE id = " +
                        timesheetIndex;
                psrepo.executeSql(updateQuery);
                updateNotesIcon();
            }
        });
        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        edtNotes.setTextIsSelectable(true);
    }

    // ----------------------------
    protected Dialog createTimePicker(int myStyle) {
        // Builds the clock picker (myStyle 0) or the 24-hour duration picker (myStyle 1), both
        // opening at pickedHour and pickedMinute and reporting through timeSetListener. Clock
        // style 0 uses the default theme, any other style the spinner theme. Returns null for any
        // other myStyle.
        int myStylex;
        String mystyle = PrefsHelper.getStringPref(context, "clockstyle");
        int selectedmystyle = Integer.parseInt(mystyle);
        Log.d("BUTTON", " clockStyle = " + selectedmystyle);
        if (selectedmystyle == 0) {
            myStylex = 0;// use default style
        } else {
            myStylex = R.style.SpinnerTimePickerDialog;
        }
        int myStyle2 = myStylex;
        Log.d("BUTTON", "3 myStyle = " + myStylex);

        // with the interval spinner (clock style 1) the minute is shown as an index into the interval values
        if (useIntervalPicker && selectedmystyle == 1) {
            Log.d("BUTTON", "time selected h=" + pickedHour + " m=" + pickedMinute);
            pickedMinute = pickedMinute / timeInterval;
            if (timeInterval == 5) {
                if (pickedMinute > 11) {
                    pickedMinute = 0;
                }
            }
            if (timeInterval == 10) {
                if (pickedMinute > 5) {
                    pickedMinute = 0;
                }
            }
            if (timeInterval == 15) {
                if (pickedMinute > 3) {
                    pickedMinute = 0;
                }
            }
            Log.d("BUTTON", "minute index = " + pickedMinute);
        }

        switch (myStyle) {
            case 0:
                TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                        myStyle2, timeSetListener, pickedHour, pickedMinute,
                        use12Hour);

                // A custom title view carries the dialog title at 23sp in the app's main blue.
                TextView tvTitle = new TextView(this);
                tvTitle.setText(" " + dialogTitle);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                tvTitle.setTextColor(getResources().getColor(R.color.GT_Blue_Main));

                Switch switchView = new Switch(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(350, 180);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                switchView.setLayoutParams(lp);

                RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.addView(tvTitle);

                timePickerDialog.setCustomTitle(relativeLayout);
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("BUTTON", "Cancel");
                        timePickerDialog.dismiss();
                    }
                });
                // Clear on the clock picker zeroes the time and blanks the field through
                // updateTimeDisplay's reset path.
                timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, clearLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        pickedHour = 0;
                        pickedMinute = 0;
                        updateTimeDisplay(activeField, true);
                        timePickerDialog.dismiss();
                    }
                });

                // restrict the minute spinner to the chosen interval
                if (useIntervalPicker) {
                    // Finds the platform's timePickerLayout by identifier and takes the third
                    // child of its first child as the minute spinner. Range and labels are set
                    // before and again after setValue so the index stays in range. Any failure is
                    // logged and the spinner keeps its normal minutes.
                    timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            try {
                                int resId = getResources().getIdentifier("timePickerLayout", "id", "android");
                                ViewGroup outer = (ViewGroup) timePickerDialog.findViewById(resId);
                                ViewGroup layout = (ViewGroup) outer.getChildAt(0);
                                NumberPicker minutes = (NumberPicker) layout.getChildAt(2);

                                if (timeInterval == 5) {
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(11);
                                    minutes.setDisplayedValues(new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"});
                                    minutes.setValue(pickedMinute);
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(11);
                                }
                                if (timeInterval == 10) {
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(5);
                                    minutes.setDisplayedValues(new String[]{"00", "10", "20", "30", "40", "50"});
                                    minutes.setValue(pickedMinute);
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(5);
                                }
                                if (timeInterval == 15) {
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(3);
                                    minutes.setDisplayedValues(new String[]{"00", "15", "30", "45"});
                                    minutes.setValue(pickedMinute);
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(3);
                                }
                            } catch (Exception e) {
                                Log.d("BUTTON", "ER1:" + e.getMessage());
                            }
                        }
                    });

                }

                return timePickerDialog;
            case 1:
                TimePickerDialog durationPickerDialog = new TimePickerDialog(this,
                        myStyle2, timeSetListener, pickedHour, pickedMinute, true);
                // The duration picker forces 24-hour mode so values like 00:30 read as durations.
                durationPickerDialog.setTitle(dialogTitle);

                durationPickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("BUTTON", "Cancel");
                        durationPickerDialog.dismiss();
                    }
                });

                // Clear here calls updateTimeDisplay without the reset flag, so the field shows
                // "00:00" rather than becoming blank.
                durationPickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, clearLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("BUTTON", "Clear=" + String.valueOf(activeField));
                        pickedHour = 0;
                        pickedMinute = 0;
                        updateTimeDisplay(activeField, false);
                        durationPickerDialog.dismiss();
                    }
                });

                if (useIntervalPicker) {
                    durationPickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            try {
                                int resId = getResources().getIdentifier("timePickerLayout", "id", "android");
                                ViewGroup outer = (ViewGroup) durationPickerDialog.findViewById(resId);
                                ViewGroup layout = (ViewGroup) outer.getChildAt(0);
                                NumberPicker minutes = (NumberPicker) layout.getChildAt(2);
                                Log.d("BUTTON", "2:onShow:minute=" + pickedMinute);
                                if (timeInterval == 5) {
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(11);
                                    minutes.setDisplayedValues(new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"});
                                    minutes.setValue(pickedMinute);
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(11);
                                }
                                if (timeInterval == 10) {
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(5);
                                    minutes.setDisplayedValues(new String[]{"00", "10", "20", "30", "40", "50"});
                                    minutes.setValue(pickedMinute);
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(5);
                                }
                                if (timeInterval == 15) {
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(3);
                                    minutes.setDisplayedValues(new String[]{"00", "15", "30", "45"});
                                    minutes.setValue(pickedMinute);
                                    minutes.setMinValue(0);
                                    minutes.setMaxValue(3);
                                }
                            } catch (Exception e) {
                                Log.d("BUTTON", "ER2:" + e.getMessage());
                            }
                        }
                    });
                }
                return durationPickerDialog;
        }
        return null;
    }

    // handle selection of new time value
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        // Ignores callbacks from a picker that is not shown. The result goes into activeCalendar
        // and the picked fields, and in interval mode with clock style 1 the index is turned back
        // into minutes, so index 3 at interval 15 gives 45.
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (view.isShown()) {
                Log.d("BUTTON", "selectedMinute(index)=" + minute);
                activeCalendar.set(Calendar.HOUR, hourOfDay);
                activeCalendar.set(Calendar.MINUTE, minute);

                pickedHour = hourOfDay;
                pickedMinute = minute;
                String mystyle = PrefsHelper.getStringPref(context, "clockstyle");
                int selectedmystyle = Integer.parseInt(mystyle);
                // convert the minute index back to minutes
                if (useIntervalPicker && selectedmystyle == 1) {
                    pickedMinute = pickedMinute * timeInterval;
                    Log.d("BUTTON", "minute=minute*" + timeInterval + " = " + pickedMinute);
                }

                updateTimeDisplay(activeField, false);
            }
        }
    };
    // -------------------------------------------------------------------------------------------------------------------

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Date chosen in the add-shift picker. The month is one-based after adding 1 and two-digit
        // padded, so year Y, month index 2 and day 7 give "Y-03-07". A new shift is then inserted
        // with day value "0", limit 0.0 and shift 0, which insertNewEntry turns into shift 2.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            pickedYear = year;
            pickedMonth = monthOfYear + 1;
            pickedDay = dayOfMonth;

            int intYear = pickedYear;
            String strMonth = ReportUtils.twoDigits(pickedMonth);
            String SELECTED_DATE = intYear + "-" + strMonth + "-" + ReportUtils.twoDigits(pickedDay);
            Log.d("TEST", " SELECTED DATE IS " + SELECTED_DATE);
            if (view.isShown()) {
                double subDateNum = 0.0;
                int newEntry = 0;
                String nullString = "0";
                insertNewEntry(SELECTED_DATE, nullString, subDateNum, newEntry, nullString);
            }
        }
    };
    // ------------------------------------------------------------------------------------------------------------

    private DatePickerDialog.OnDateSetListener pickerdateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Writes a picked date into activeCalendar, refreshes the active field and then clears the
        // picker target.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            Log.d("BUTTON", "dateSetListener=" + year);

            if (view.isShown()) {
                activeCalendar.set(Calendar.YEAR, year);
                activeCalendar.set(Calendar.MONTH, monthOfYear);
                activeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateTimeDisplay(activeField, false);
                clearActiveField();
            }

        }
    };

    // ----------------------------
    public void hideSoftKeyboard(Activity activity) {
        // Sets the window's soft-input mode to always hidden; the Activity argument is not used.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Initial list load from onCreate: builds a new adapter over the current range with its own
     * divider colour and a click handler that does nothing. onResume later runs loadEntriesList,
     * which replaces that click handler.
     */
    void loadShifts() {

        TimeEntryRepository rep = new TimeEntryRepository(this);

        Log.d("SPIN", "Setup CustomAdapter() ");
        try {
            reportRows = rep.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);
            ListView lView1 = (ListView) findViewById(R.id.list);
            if (reportRows != null) {
                adapter = new ShiftAdapter(this, reportRows);
                lView1.setAdapter(adapter);
                lView1.setDivider(new ColorDrawable(0x99336699));
                lView1.setDividerHeight(1);
                lView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                    }

                });
            } else {
                lView1.setAdapter(null);
                Log.d("TEST", "TODO blank list - show help");
            }
        } catch (Exception e) {
            Log.d("TEST", "error:" + e.getMessage());
        }
    }

    /**
     * Opens a share chooser for a plain-text support message with the ReportUtils support info as
     * body. The second EXTRA_TEXT replaces the first with the HTML-parsed version; any exception
     * shows a toast.
     */
    protected void sendEnquiry() {

        String sEnquiryData = null;
        try {
            ReportUtils enquiry = new ReportUtils(this);
            sEnquiryData = enquiry.buildSupportInfo(context);

            String[] sendto = new String[]{"support@timesheet.example"};
            Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, sendto);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Online Contact Request: Timesheet +");
            intent.putExtra(Intent.EXTRA_TEXT, sEnquiryData);
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("" + sEnquiryData));
            startActivity(Intent.createChooser(intent, "Choose an email client from..."));
        } catch (Exception e) {
            Toast.makeText(this, "No email client installed.", Toast.LENGTH_LONG).show();
        }
    }

    // -------------------------------------------------------------------------------------
    public void setTextSizeOffset(final TextView tview, float myVal) {
        // Sets the text size to the "CustomFontSize" preference plus the offset in sp, so "14" and
        // -2 give 12sp; a missing or non-numeric preference makes parseFloat throw.
        String mySize = PrefsHelper.getStringPref(context, "CustomFontSize");
        float checksize = Float.parseFloat(mySize);
        float newval = checksize + myVal;
        tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, newval);
    }

    /**
     * Stores the target field and calendar before building the clock picker, because the picker's
     * Clear and set callbacks read them.
     */
    public void showTimeDialog(EditText theView, Calendar defaultCalendar) {
        activeField = theView;
        activeCalendar = defaultCalendar;
        Log.d("TEST", "activeDateDisplay = " + activeField);

        Dialog mydialog = createTimePicker(0);
        mydialog.show();
    }

    /**
     * Same as showTimeDialog but builds the 24-hour duration picker used for breaks and overtime.
     */
    public void showDurationDialog(EditText theView, Calendar defaultCalendar) {
        activeField = theView;
        activeCalendar = defaultCalendar;
        Dialog mydialog = createTimePicker(1);
        mydialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Code 2 ticks the sent box on RESULT_OK and code 3 always reloads the rows; both then
        // reach the reload below when the result is OK, while any other code returns without
        // reloading.
        switch (requestCode) {
            case 2:
                // the report has flagged the week sent
                if (resultCode == RESULT_OK) {
                    sendCheckBox.setChecked(true);
                }
                break;
            case 3:
                Log.d("MAPS", "REFESH LIST");

                TimeEntryRepository controller = new TimeEntryRepository(context);
                reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);
                showRows();
                break;
            default:
                return;
        }
        if (resultCode == RESULT_OK) {
            Log.d("PDF", "REFESH LIST");

            TimeEntryRepository controller = new TimeEntryRepository(context);
            reportRows = controller.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);
            showRows();

        }

    }

    @Override
    public void onBackPressed() {
        Log.d("TEST", "onBackPressed() ");
        // Plays the same exit animation as the home menu item.
        super.onBackPressed();
        overridePendingTransition(R.anim.open_next, R.anim.close_this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views are found and the loading flag set before listeners are
        // attached; preferences and Intent data are read before the spinner, header, day buttons,
        // action bar and list that use them.
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_timeentrylayout);

        // Inset padding is registered on the table layout only when SDK_INT is 35 or higher.
        if (Build.VERSION.SDK_INT >= 35) {
            TableLayout v = findViewById(R.id.table1);
            ViewCompat.setOnApplyWindowInsetsListener(v, (view, insets) -> applyInsets(view, insets));
        }
        // ---------------------------
        //load language
        String langType = PrefsHelper.getStringPref(this, "language");
        // A non-empty language preference reloads the app locale before ReportUtils and the labels
        // are used.
        if (langType.length() > 0) {
            ReportUtils.loadLocale(this);
        }
        Log.d("LANG1", "TIMEENTRY LANG=" + langType);
        reportUtils = new ReportUtils(context);
        //---------------------------
        amountView = findViewById(R.id.etAmount);
        blankView = findViewById(R.id.textViewPayRate);
        blankView.setText("");
        m_movements = findViewById(R.id.TextInputLayoutMovements);
        toilLayout = findViewById(R.id.toil_layout);
        distanceField = findViewById(R.id.text1);
        toilField = findViewById(R.id.text2);
        summaryView = findViewById(R.id.weeklyCompactSummaryTextView);
        overtimeLabelView = findViewById(R.id.overtimeLabel);
        breaksLabelView = findViewById(R.id.breaksLabel);

        startLabelView = findViewById(R.id.startLabel);
        finishLabelView = findViewById(R.id.finishLabel);
        hoursLabelView = findViewById(R.id.hoursLabel);
        startLabelView.setText(PrefsHelper.getStringPref(context, "start_label"));
        finishLabelView.setText(PrefsHelper.getStringPref(context, "finish_label"));
        breaksLabelView.setText(PrefsHelper.getStringPref(context, "breaks_label"));
        hoursLabelView.setText(PrefsHelper.getStringPref(context, "hours_label"));
        paidCheckBox = findViewById(R.id.paid_check_box);
        sendCheckBox = findViewById(R.id.send_check_box);
        overtimeDescView = findViewById(R.id.textViewOvertimeDesc);

        LinearLayout dayButtons = findViewById(R.id.dayOfWeeklButtons);
        summaryView.setGravity(Gravity.CENTER);
        summaryView.setBackgroundResource(R.drawable.border03);
        distanceField.setGravity(Gravity.CENTER);
        distanceField.setBackgroundResource(R.drawable.border01);
        toilField.setGravity(Gravity.CENTER);
        toilField.setBackgroundResource(R.drawable.border01);
        clientSpinner = findViewById(R.id.clientspinner);
        clientSpinner.setBackgroundResource(R.drawable.xxxborder);
        // tells input validation not to try saving
        m_blFormIsLoading = true;
        setupListeners();


        currencySymbol = PrefsHelper.getStringPref(this, "symbol");
        hhLabel = PrefsHelper.getStringPref(this, "HHlabel");
        mmLabel = PrefsHelper.getStringPref(this, "MMlabel");
        String durationf = PrefsHelper.getStringPref(this, "timetotalformat");
        if (durationf.equals("0")) {
            durationFormat = 0;
        } else {
            durationFormat = 1;
        }
        Log.d("TEST", "m_durationformat=" + durationFormat);
        //  is the time picker shown in 24 hour mode
        String timeformat = PrefsHelper.getStringPref(this, "pdftimeformat");
        if (timeformat.equals("12")) {
            use12Hour = false;
        } else {
            use12Hour = true;
        }

        // Range, ids and flags come from the launching Intent; missing string extras arrive as
        // null, and timesheetIndex must parse as an int further down.
        Intent i = getIntent();
        timesheetIndex = i.getStringExtra("idxWe");
        weekNumber = i.getStringExtra("weeknumber");

        weekStart = i.getStringExtra("weekstartdate");
        weekEnd = i.getStringExtra("weekenddate");
        clientId = i.getStringExtra("clientId");
        projectId = i.getStringExtra("projectId");
        insertedId = i.getStringExtra("insertedId");
        insertedDate = i.getStringExtra("insertedDate");
        dayOffset = i.getStringExtra("dayOffset");
        newEntryFlag = i.getIntExtra("newentry", 0);

        // The fixed full-week bounds start as copies of the range; day buttons later change only
        // weekStart and weekEnd.
        weekEndDate = weekEnd;
        weekStartDate = weekStart;

        Log.d("OPEN", "LOAD startdate:" + weekStart + " enddate=" + weekEnd);
        Log.d("OPEN", "LOAD m_insertedDate:" + insertedDate + " offset=" + dayOffset);
        Log.d("OPEN", "LOAD m_idxWe:" + timesheetIndex);
        Log.d("OPEN", "LOAD m_isNewEntry :" + newEntryFlag);
        Log.d("OPEN", "LOAD m_clientId :" + clientId);
        Log.d("OPEN", "LOAD weeknumber :" + weekNumber);
//----------------------------------------------------------------------------------------------------------
        String timeEntryId = timesheetIndex;
        // Loads the timesheet's header record by its numeric id for loadEntry.
        ProductRecord pr = new app.client.TimeEntryRepository(this).getTimeEntry(Integer.parseInt(timeEntryId));

//-----------------------------------------------------------------------------------------------------
        setupClientSpinner();
        loadEntry(pr);

// get the app's version name and code
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //
        showDateButtons = PrefsHelper.getBooleanPref(context, "showdatebuttons", true);
        if (showDateButtons) {

            setupDateButtons();
            refreshDateButtons();
            bindDateButtonListeners();
        } else {
            dayButtons.setVisibility(View.GONE);
        }
//

        setupActionBar();

        // -----------------------------------------------------------------
        new app.client.TimeEntryRepository(this);
        loadShifts();

        String mydate2 = ReportUtils.formatDate(weekStart, "d MMM", context);
        String mydate3 = ReportUtils.formatDate(weekEnd, "d MMM yyyy", context);
        String weektitle = String.format("Week %s : %s to %s", weekNumber, mydate2, mydate3);

//------------------------
// set time increment
        String interval = PrefsHelper.getStringPref(this, "timeinterval");
        // The interval preference must be numeric. An interval of 1 disables interval mode, and
        // Android release "7.0" forces it off with an interval of 1.
        timeInterval = Integer.parseInt(interval);
        if (timeInterval == 1) {
            useIntervalPicker = false;
        } else {
            useIntervalPicker = true;
        }
        String AndroidVersion = Build.VERSION.RELEASE;
        if (AndroidVersion.equals("7.0")) {
            useIntervalPicker = false;
            timeInterval = 1;
        }
        // --------------------------------------------------------------------------------
        clearLabel = getString(R.string.clear);
        cancelLabel = getString(R.string.cancel);

        String myvalue = PrefsHelper.getStringPref(context, "overtime_label");
        Log.d("OTTX", "TIMEENTRY:" + myvalue);
        //--------------------
        String val = PrefsHelper.getStringPref(context, "314.02-WhatsNew");
        if (val.length() == 0) {
            PrefsHelper.putStringPref(this, "314.02-WhatsNew", "1");
            showWhatsNew();
        }
        //--------------------- keep the soft keyboard hidden on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds dialog id 0, the add-shift date picker, which the Activity caches after the first
        // showDialog. Clock style 0 and Android release "5.0" use the default theme, other styles
        // the spinner theme. The picker opens on today and is limited to the week's fixed bounds.
        int myStylex;
        String mystyle = PrefsHelper.getStringPref(this, "clockstyle");
        int selectedmystyle = Integer.parseInt(mystyle);
        if (selectedmystyle == 0) {
            myStylex = 0;// use default style
        } else {
            myStylex = R.style.SpinnerTimePickerDialog;

        }
        String AndroidVersion = Build.VERSION.RELEASE;
        Log.d("BUTTON", "Build.VERSION.RELEASE = " + AndroidVersion);
        if (AndroidVersion.equals("5.0")) {
            myStylex = 0;
        }
        int myStyle2 = myStylex;
        Log.d("BUTTON", "myStyler=" + myStyle2);
        final Calendar c = Calendar.getInstance();
        pickedYear = c.get(Calendar.YEAR);
        pickedMonth = c.get(Calendar.MONTH);
        pickedDay = c.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case 0:
                DatePickerDialog d = new DatePickerDialog(this, myStyle2, dateSetListener,
                        pickedYear, pickedMonth, pickedDay);
                d.setTitle(getString(R.string.findRecordsbydate));
                // only dates within the week can be picked
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date1 = dateFormat.parse(weekStartDate);
                    Date date2 = dateFormat.parse(weekEndDate);
                    d.getDatePicker().setMinDate(date1.getTime());
                    d.getDatePicker().setMaxDate(date2.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("TEST", "ERROR _ DATE LIMITS");
                }

                // The dialog itself is the OK listener, so DatePickerDialog's own click handling
                // reports the date to dateSetListener.
                d.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), d);

                d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel button clicked
                        if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                            Log.d("TEST", "Cancel");
                        }
                    }
                });

                return d;
        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu4, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes with the exit animation and returns true; every other item ends in the
        // superclass call.
        switch (item.getItemId()) {

            case android.R.id.home:
                Log.d("TEST", "r.id.home pressed");
                finish();
                overridePendingTransition(R.anim.open_next, R.anim.close_this);
                return true;
            case R.id.action_fontsize:
                showFontSizeDialog();
                break;
            case R.id.mnuEmail:
                Toast.makeText(getApplicationContext(),
                        "Please enter your enquiry.\n We will endeavour to respond ASAP \n(Please bear in mind time zone difference)",
                        Toast.LENGTH_LONG).show();
                sendEnquiry();
                break;
            case R.id.mnuWhatsNew:
                showWhatsNew();
                break;
            case R.id.mnuDelete:
                String deleteRecords = getString(R.string.deleteRecords);
                String delalso = "\n**Also deletes linked expenses.";
                // Confirming deletes the whole timesheet through deleteTimeEntry and closes the
                // screen.
                new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog)
                        .setTitle(getString(R.string.delete))
                        .setMessage(deleteRecords + delalso)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                app.client.TimeEntryRepository psrepo = new app.client.TimeEntryRepository(context);

                                psrepo.deleteTimeEntry(Integer.parseInt(timesheetIndex));
                                Toast.makeText(context, "Record Deleted", Toast.LENGTH_SHORT).show();

                                finish();
                                overridePendingTransition(R.anim.open_next, R.anim.close_this);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        //
        super.onResume();
        // Each return to the screen refreshes expense badges and notes icon and reloads the list
        // with the paid and expense filter preferences, both parsed as ints, then blanks the
        // "currentmanager" preference.
        updateTotals();
        updateNotesIcon();
        String paidfilter = PrefsHelper.getStringPref(this, "paidfilter");
        String expensefilter = PrefsHelper.getStringPref(this, "expensefilter");
        loadEntriesList(Integer.parseInt(paidfilter), Integer.parseInt(expensefilter));
        PrefsHelper.putStringPref(this, "currentmanager", "");
        //
    }

    @Override
    public void onClick(View v) {

    }

    // -----------------------------------------------------------------------------------------------------------------------------------------
    // list of shifts for the selected day or week
    private class ShiftAdapter extends BaseAdapter {

        /**
         * Adapter over the String rows of reportRows, one list row per shift. It reads and writes
         * the activity's shared fields, so its click handlers set the tapped row's context before
         * opening pickers or dialogs.
         */
        private Context context;
        private String[][] rows;

        /**
         * Keeps the array reference given, so later changes to reportRows are only seen after
         * updateData.
         */
        public ShiftAdapter(Context context, String[][] items) {
            this.context = context;
            this.rows = items;
        }

        /**
         * Swaps in new rows and posts notifyDataSetChanged through the activity's adapter field to
         * the UI thread, which is this same adapter when it was created by showRows or loadShifts.
         */
        public void updateData(String[][] items) {
            this.rows = items;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    Log.d("ADAP", "REFRESH EVENTS");
                }
            });
            Log.d("ADAP", "REFRESH AUTOID=" + autoId);
            Log.d("ADAP", "ST=" + startTimeText);
            Log.d("ADAP", "ST=" + finishTimeText);

        }

        /**
         * A null row array counts as an empty list.
         */
        @Override
        public int getCount() {
            if (rows != null) {
                return rows.length;
            } else {
                return 0;
            }
        }

        /**
         * getItem and getItemId both return the position; callers read rows directly.
         */
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        /**
         * Binds one shift row. New views get their holder, styling and font sizes; every bind sets
         * texts, leave icons, enabled state, view ids and click handlers from the row's columns.
         */
        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            LayoutInflater inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int heightValue = 20;
            // The cast truncates density before multiplying, so a density of 2.75 gives icons of
            // 40 pixels.
            heightValue *= (int) dm.density;

            ViewHolder holder;
            if (view == null) {

                holder = new ViewHolder();
                view = inflator.inflate(R.layout.listrow, null);
                //
                holder.dayLabel = (TextView) view.findViewById(R.id.textViewDay1);
                holder.indexLabel = (TextView) view.findViewById(R.id.textViewDay200);
                holder.dateLabel = (TextView) view.findViewById(R.id.textViewDay2);

                holder.startField = (EditText) view.findViewById(R.id.editText5);
                holder.startField.setTextColor(Color.rgb(10, 42, 92));

                holder.finishField = (EditText) view.findViewById(R.id.editText6);
                holder.finishField.setTextColor(Color.rgb(0, 42, 92));

                holder.breakField = (EditText) view.findViewById(R.id.editText4);
                holder.breakField.setTextColor(Color.rgb(0, 42, 92));

                holder.overtimeField = (EditText) view.findViewById(R.id.editText5b);
                holder.overtimeField.setTextColor(Color.rgb(0, 42, 92));

                // The overtime wrapper is bordered as editable only in manual mode; other methods
                // get the disabled border.
                holder.unitsLayout = (TextInputLayout) view.findViewById(R.id.TextInputLayoutUnits);
                holder.unitsLayout.setGravity(Gravity.TOP);
                if (m_OvertimeMethod == 0) {
                    holder.unitsLayout.setBackgroundResource(R.drawable.border01);
                } else {
                    holder.unitsLayout.setBackgroundResource(R.drawable.bordergreydisabled);
                }

                holder.notesField = (EditText) view.findViewById(R.id.editText5c);
                holder.amountField = (EditText) view.findViewById(R.id.txtamount3);
                //
                holder.amountField.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                holder.moreButton = (ImageButton) view.findViewById(R.id.btnmore1);
                holder.moreButton.setImageResource(R.drawable.morefilled);

                holder.infoButton = (ImageButton) view.findViewById(R.id.btnInfo1);
                holder.infoButton.setImageResource(R.drawable.shifthistory);
                //
                holder.dayLabel.setGravity(Gravity.CENTER);
                holder.indexLabel.setGravity(Gravity.CENTER);
                holder.dateLabel.setGravity(Gravity.CENTER);

                holder.startField.setGravity(Gravity.CENTER);
                holder.finishField.setGravity(Gravity.CENTER);
                holder.breakField.setGravity(Gravity.CENTER);
                holder.notesField.setGravity(Gravity.CENTER);
                holder.amountField.setGravity(Gravity.CENTER);
                //
                holder.startField.setBackgroundResource(R.drawable.border01);
                holder.finishField.setBackgroundResource(R.drawable.border01);
                holder.breakField.setBackgroundResource(R.drawable.border01);
                holder.notesField.setBackgroundResource(R.drawable.simpleborderthin);
                holder.amountField.setBackgroundResource(R.drawable.border01);

                // apply the custom font size
                setTextSizeOffset(blankView, -1);
                setTextSizeOffset(amountView, 0);
                setTextSizeOffset(startLabelView, 0);
                setTextSizeOffset(finishLabelView, 0);
                setTextSizeOffset(breaksLabelView, 0);
                setTextSizeOffset(overtimeLabelView, -2);
                setTextSizeOffset(hoursLabelView, 0);
                setTextSizeOffset(summaryView, -2);
                setTextSizeOffset(holder.dateLabel, 0);
                setTextSizeOffset(holder.dateLabel, 0);
                setTextSizeOffset(holder.indexLabel, -1);
                setTextSizeOffset(holder.startField, 0);
                setTextSizeOffset(holder.finishField, 0);
                setTextSizeOffset(holder.overtimeField, -2);
                setTextSizeOffset(holder.breakField, 0);
                setTextSizeOffset(holder.notesField, 0);
                setTextSizeOffset(holder.amountField, -1);
                setTextSizeOffset(distanceField, 0);
                setTextSizeOffset(overtimeDescView, -1);
                setTextSizeOffset(paidCheckBox, -2);
                setTextSizeOffset(sendCheckBox, -2);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Column 35 is the shift number, 44 is compared against it for the add-shift button,
            // and 41 is the paid-break value; all must be numeric or parseInt throws.
            final int sickStatus = Integer.parseInt(rows[position][35]);
            int shiftNumber1 = Integer.parseInt(rows[position][44]);
            int paidbreak = Integer.parseInt(rows[position][41]);
            String dayDate = rows[position][11];
            holder.dayLabel.setText(rows[position][0]);
            holder.dateLabel.setText(dayDate);
            holder.dateLabel.setVisibility(View.INVISIBLE);

            int dayOfWeek;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(sdf.parse(dayDate));
                dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            } catch (ParseException e) {
                e.printStackTrace();
                dayOfWeek = 0;
            }

            // Rows are striped by the parity of their day of week, so Sunday (1) gets even_color
            // and Monday (2) odd_color; an unparseable date counts as 0.
            if (dayOfWeek % 2 == 1) {
                view.setBackgroundColor(getResources().getColor(R.color.even_color));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.odd_color));
            }

            // if first shift then display day number
            if (sickStatus == 1) {
                holder.indexLabel.setText(rows[position][2]);
                holder.dateLabel.setVisibility(View.INVISIBLE);
                setTextSizeOffset(holder.indexLabel, -1);

            } else {// second to ninth shift
                // -------------- show shift number as emoji ----------------

                switch (sickStatus) {
                    case 1:
                    case 2:
                        holder.indexLabel.setText("2\uFE0F\u20E3");
                        break;
                    case 3:
                        holder.indexLabel.setText("3\uFE0F\u20E3");
                        break;
                    case 4:
                        holder.indexLabel.setText("4\uFE0F\u20E3");
                        break;
                    case 5:
                        holder.indexLabel.setText("5\uFE0F\u20E3");
                        break;
                    case 6:
                        holder.indexLabel.setText("6\uFE0F\u20E3");
                        break;
                    case 7:
                        holder.indexLabel.setText("7\uFE0F\u20E3");
                        break;
                    case 8:
                        holder.indexLabel.setText("8\uFE0F\u20E3");
                        break;
                    case 9:
                        holder.indexLabel.setText("9\uFE0F\u20E3");
                        break;
                    default:
                        holder.indexLabel.setText(String.valueOf(sickStatus));
                        break;
                }
                setTextSizeOffset(holder.indexLabel, 3);
                // A later shift with no finish time gets the grey border to mark it as incomplete.
                if (rows[position][46].isEmpty()) {
                    holder.finishField.setBackgroundResource(R.drawable.bordergrey);
                } else {
                    holder.finishField.setBackgroundResource(R.drawable.border01);
                }
            }
//
            holder.startField.setText(rows[position][45]);
            holder.finishField.setText(rows[position][46]);
            holder.breakField.setText(rows[position][7]);
            holder.overtimeField.setText(rows[position][8]);
            holder.notesField.setText(rows[position][9]);

            //
            if (rows[position][8].length() > 0) {
                String ovhint = "";
                if (m_OvertimeMethod == 4) {
                    ovhint = "\u2211";
                } else if (m_OvertimeMethod == 1) {
                    ovhint = rows[position][34] + "\u24e7";
                }

                holder.unitsLayout.setHint(ovhint);
            } else {
                holder.unitsLayout.setHint("");
            }
            // hide overtime because these work methods will derive the figure
            if (m_OvertimeMethod == 2 || m_OvertimeMethod == 3) {
                holder.overtimeField.setText("");
                holder.overtimeField.setHint("\ud83d\udd57");
            }

            String thehrs = rows[position][10];
            String currency = rows[position][37];
            //
            holder.amountField.setText(thehrs);

            // leave icons
            int sick = Integer.parseInt(rows[position][13]);
            int annual = Integer.parseInt(rows[position][14]);
            int misc = Integer.parseInt(rows[position][15]);
            int leaveinlieu = Integer.parseInt(rows[position][16]);
            int pubhol = Integer.parseInt(rows[position][48]);
            if (sick == 1) {
                Drawable myIcon = getResources().getDrawable(R.drawable.sickf);
                myIcon.setBounds(0, 0, heightValue, heightValue);
                holder.notesField.setCompoundDrawables(myIcon, null, null, null);
            } else if (annual == 1) {
                Drawable myIcon = getResources().getDrawable(R.drawable.annualleavexx);
                myIcon.setBounds(0, 0, heightValue, heightValue);
                holder.notesField.setCompoundDrawables(myIcon, null, null, null);
            } else if (misc == 1) {
                Drawable myIcon = getResources().getDrawable(R.drawable.leavemisc);
                myIcon.setBounds(0, 0, heightValue, heightValue);
                holder.notesField.setCompoundDrawables(myIcon, null, null, null);
            } else if (pubhol == 1) {
                Drawable myIcon = getResources().getDrawable(R.drawable.leavepubhol);
                myIcon.setBounds(0, 0, heightValue, heightValue);
                holder.notesField.setCompoundDrawables(myIcon, null, null, null);
            } else {
                holder.notesField.setCompoundDrawables(null, null, null, null);
            }
            // add drawable for currency using scale
            Drawable myIcon = getResources().getDrawable(R.drawable.chartgreen2);
            myIcon.setBounds(0, 0, heightValue, heightValue);

            holder.amountField.setCompoundDrawables(myIcon, null, null, null);

            // A non-zero allowance (column 43) switches the more button to its orange icon.
            double tct = Double.parseDouble(rows[position][43]);
            if (tct != 0) {
                holder.moreButton.setImageResource(R.drawable.moreorange);
            } else {
                holder.moreButton.setImageResource(R.drawable.morefilled);
            }

            double awalr = Double.parseDouble(rows[position][26]);

            // A zero column 26 hides the add-shift button. Otherwise, below the edit limit, the
            // button shows only when the row's shift number (column 35) is not below column 44, so
            // with column 44 at 2 a shift-1 row hides it and a shift-2 row shows it.
            if (awalr == 0) {
                holder.infoButton.setVisibility(View.INVISIBLE);
            } else if (sickStatus < editLimit) {
                if (sickStatus < shiftNumber1) {
                    holder.infoButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.infoButton.setVisibility(View.VISIBLE);
                }
                holder.notesField.setEnabled(true);
            } else {// edit limit
                holder.infoButton.setVisibility(View.INVISIBLE);
            }

            final String rowAutoId = rows[position][0];
            String rowInsertedDate = rows[position][3];
            // view ids are the field number followed by the row position
            String nyearValue = String.format("%d%d", 1, position);
            String nmonthValue = String.format("%d%d", 2, position);
            String nstartValue = String.format("%d%d", 3, position);
            String nfinishValue = String.format("%d%d", 4, position);
            String nbreakValue = String.format("%d%d", 5, position);
            String novertimeValue = String.format("%d%d", 6, position);
            String nhoursValue = String.format("%d%d", 7, position);
            String namountValue = String.format("%d%d", 8, position);
            String ndateValue = String.format("%d%d", 9, position);
            holder.startField.setTag(position);
            holder.finishField.setTag(position);
            holder.breakField.setTag(position);
            holder.overtimeField.setTag(position);
            holder.notesField.setTag(position);
            holder.amountField.setTag(position);
            holder.infoButton.setTag(position);
            holder.moreButton.setTag(position);
            holder.dateLabel.setTag(position);

            holder.startField.setId(Integer.parseInt(nstartValue));
            holder.finishField.setId(Integer.parseInt(nfinishValue));
            holder.breakField.setId(Integer.parseInt(nbreakValue));
            holder.overtimeField.setId(Integer.parseInt(novertimeValue));
            holder.notesField.setId(Integer.parseInt(nhoursValue));
            holder.amountField.setId(Integer.parseInt(namountValue));
            holder.dateLabel.setId(Integer.parseInt(ndateValue));

            // Column 11 "0" leaves the row editable; "1" and "2" disable its fields and grey the
            // amount, each with its own notes colour.
            String m_pwburn = rows[position][11];
            if ((m_pwburn.equals("0"))) {// this is an editable day
                holder.notesField.setTextColor(Color.rgb(239, 0, 65));

                holder.startField.setEnabled(true);
                holder.finishField.setEnabled(true);
                holder.breakField.setEnabled(true);
                holder.overtimeField.setEnabled(true);
                holder.notesField.setEnabled(true);
                //
                holder.amountField.setTextColor(Color.rgb(0, 42, 92));

            } else if (m_pwburn.equals("1")) {
                holder.notesField.setTextColor(Color.rgb(0, 44, 84));
                holder.startField.setEnabled(false);
                holder.finishField.setEnabled(false);
                holder.breakField.setEnabled(false);
                holder.overtimeField.setEnabled(false);
                holder.notesField.setEnabled(false);

                holder.amountField.setTextColor(Color.rgb(102, 103, 104));
            } else if (m_pwburn.equals("2")) {

                holder.notesField.setTextColor(Color.rgb(22, 100, 51));

                holder.startField.setEnabled(false);
                holder.finishField.setEnabled(false);
                holder.breakField.setEnabled(false);
                holder.overtimeField.setEnabled(false);
                holder.notesField.setEnabled(false);

                holder.amountField.setTextColor(Color.rgb(102, 103, 104));
            }

            // Opens the shift dialog with focus on the comment box, after storing the row id,
            // shift number, position and time texts the dialog's OK handler will use.
            holder.amountField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoId = rows[position][0];
                    double otRate = Double.parseDouble(rows[position][34]);
                    int leaveType = Integer.parseInt(rows[position][38]);
                    double dailyLimit = Double.parseDouble(rows[position][42]);
                    double allowance = Double.parseDouble(rows[position][43]);
                    String dateNameNum = rows[position][35] + " : " + rows[position][2] + " ";
                    String m_comments = rows[position][10];
                    double hourlyRate = Double.parseDouble(rows[position][31]);
                    int thepos = Integer.parseInt(rows[position][35]);
                    shiftNumber = thepos;
                    // ------------
                    int index = (int) v.getTag();
                    rowIndex = index;
                    startTimeText = rows[position][5];
                    finishTimeText = rows[position][6];
                    breakTimeText = rows[position][7];
                    overtimeText = rows[position][8];
                    // ---------
                    String nameSuffix = rows[position][11];
                    String source = "comments";

                    showShiftDialog(autoId, dateNameNum, pickedDay, leaveType, allowance, otRate, dailyLimit, m_comments, hourlyRate, thepos, nameSuffix, source);

                }
            });

            // Tapping the hours field toggles the shift: a field with real hours clears all times,
            // while a blank or zero-hours field is filled with defaults. The shift is recalculated
            // and the list, summary and day buttons refreshed.
            holder.notesField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int index = (int) v.getTag();
                    rowIndex = index;
                    autoId = rows[position][0];
                    paidBreak = Integer.parseInt(rows[position][36]);
                    shiftNumber = Integer.parseInt(rows[position][35]);

                    String nameSuffix = rows[position][11];

                    EditText thetextBox = (EditText) v;
                    String mystring = thetextBox.getText().toString();
                    String originalhours = " 0" + hhLabel + " 0" + mmLabel;

                    String startIdString = String.format("%d%d", 3, rowIndex);
                    String finishIdString = String.format("%d%d", 4, rowIndex);
                    String breakIdString = String.format("%d%d", 5, rowIndex);
                    String overtimeIdString = String.format("%d%d", 6, rowIndex);
                    EditText txtStart = findViewById(Integer.parseInt(startIdString));
                    EditText txtFinish = findViewById(Integer.parseInt(finishIdString));
                    EditText txtBreak = findViewById(Integer.parseInt(breakIdString));
                    EditText txtOvertime = findViewById(Integer.parseInt(overtimeIdString));

                    Log.d("TXT", "txtHours = ~" + mystring + "~");

                    // an empty shift is filled with default times, a filled shift is cleared
                    if (!mystring.equals("") && !mystring.equals(originalhours)) {

                        startTimeText = "";
                        finishTimeText = "";
                        breakTimeText = "";
                        overtimeText = "";
                    } else if (shiftNumber == 1) {
                        startTimeText = PrefsHelper.getStringPref(TimeEntryActivity.this.context, "starttime");
                        finishTimeText = PrefsHelper.getStringPref(TimeEntryActivity.this.context, "finishtime");
                        breakTimeText = PrefsHelper.getStringPref(TimeEntryActivity.this.context, "breaktime");
                        overtimeText = "";
                    } else {
                        TimeEntryRepository repo = new TimeEntryRepository(TimeEntryActivity.this.context);

                        String firstVal = repo.getLatestFinishTime(timesheetIndex, nameSuffix);
                        String secondVal = reportUtils.addHours(firstVal, 2);
                        startTimeText = firstVal;
                        finishTimeText = secondVal;
                        breakTimeText = "";
                        overtimeText = "";
                    }
                    txtStart.setText(startTimeText);
                    txtFinish.setText(finishTimeText);
                    txtBreak.setText(breakTimeText);
                    Log.d("CALC1", " 0 SET OT = " + overtimeText);
                    txtOvertime.setText(overtimeText);
                    // Methods 2 and 3 show the clock hint in the overtime field; other methods
                    // clear its text.
                    if (m_OvertimeMethod == 2 || m_OvertimeMethod == 3) {
                        txtOvertime.setHint("\ud83d\udd57");
                    } else {
                        txtOvertime.setText("");
                    }
//                        --------------------------------
                    TimeEntryRepository timesheetData = new TimeEntryRepository(context);
                    // Recalculates using the row's shift number and column 11 as the date, with
                    // the time texts just chosen.
                    ArrayList<String> valuesfrom = timesheetData.calcHoursForShift(
                            Integer.parseInt(rowAutoId),
                            Integer.parseInt(timesheetIndex),
                            sickStatus,
                            startTimeText,
                            finishTimeText,
                            breakTimeText,
                            overtimeText,
                            nameSuffix
                    );

                    // update total hours and overtime summary
                    Double.parseDouble(valuesfrom.get(0));
                    double theOvertime = Double.parseDouble(valuesfrom.get(1));
                    double theHours = Double.parseDouble(valuesfrom.get(2));
                    // Positive overtime is written as text; methods 2 and 3 show the clock hint,
                    // and others clear the field.
                    if (theOvertime > 0) {
                        String str = ReportUtils.formatHours(theOvertime, true, durationFormat, TimeEntryActivity.this.context);
                        txtOvertime.setText(str);
                    } else if (m_OvertimeMethod == 2 || m_OvertimeMethod == 3) {
                        txtOvertime.setHint("\ud83d\udd57");
                        txtOvertime.setText("");
                    } else {
                        txtOvertime.setText("");
                    }

                    reportRows = timesheetData.getTimeEntryCells(timesheetIndex, clientId, projectId, "0", searchFilter, weekStart, weekEnd, false);

                    if (reportRows != null) {
                        showRows();
                    }
                    ArrayList<String> values = timesheetData.getWeeklySummary(Integer.parseInt(timesheetIndex), m_OvertimeMethod);
                    double theOvertimeXX = Double.parseDouble(values.get(1));
                    double theHoursXX = Double.parseDouble(values.get(2));
                    updateSummary(theOvertimeXX, theHoursXX);
                    // ----------------------------------------------
                    thetextBox.setText(ReportUtils.formatHours(theHours, true, durationFormat, context));
                    refreshDateButtons();
                }
            });


            // Loads the row's times and context, then opens the clock picker at the field's time.
            // For a later shift an empty start defaults to the previous row's finish (column 6 of
            // position minus 1).
            holder.startField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    startTimeText = rows[position][5];
                    finishTimeText = rows[position][6];
                    breakTimeText = rows[position][7];
                    overtimeText = rows[position][8];
                    int index = (int) v.getTag();
                    v.getId();
                    EditText txtStartX = (EditText) v;
                    autoId = rows[position][0];
                    shiftNumber = Integer.parseInt(rows[position][35]);
                    paidBreak = Integer.parseInt(rows[position][36]);//1 is paid break
                    fieldType = 5;
                    dialogTitle = PrefsHelper.getStringPref(TimeEntryActivity.this.context, "start_label");
                    Date fulldate;
                    if (shiftNumber > 1) {
                        // a later shift defaults to the previous shift's finish time
                        String previousFinish = rows[position - 1][6];
                        fulldate = parseTimeField(1, txtStartX, shiftNumber, previousFinish);
                        Log.d("TIME2", "[date1]    = " + fulldate);

                    } else {
                        fulldate = parseTimeField(1, txtStartX, shiftNumber, finishTimeText);
                        Log.d("TIME2", "[date2]    = " + fulldate);

                    }

                    timeCalendar = Calendar.getInstance();
                    timeCalendar.setTime(fulldate);
                    rowIndex = index;
                    showTimeDialog(txtStartX, timeCalendar);

                }

            });

            // Opens the clock picker at the finish time; an empty finish on a later shift defaults
            // to one hour after the row's start.
            holder.finishField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startTimeText = rows[position][5];
                    finishTimeText = rows[position][6];
                    breakTimeText = rows[position][7];
                    overtimeText = rows[position][8];

                    int index = (int) v.getTag();
                    EditText txtFinishX = (EditText) v;
                    autoId = rows[position][0];
                    shiftNumber = Integer.parseInt(rows[position][35]);
                    paidBreak = Integer.parseInt(rows[position][36]);//1 is paid break
                    fieldType = 6;
                    String mytime = rows[position][fieldType];
                    Log.d("TIME2", "m_starttime  = " + startTimeText);
                    Log.d("TIME2", "m_finishtime = " + finishTimeText);
                    Log.d("TIME2", "shiftnumber  = " + shiftNumber);

                    dialogTitle = PrefsHelper.getStringPref(TimeEntryActivity.this.context, "finish_label");
                    Date fulldate = parseTimeField(2, txtFinishX, shiftNumber, startTimeText);
                    Log.d("TIME2", "date = " + fulldate);
                    timeCalendar = Calendar.getInstance();
                    timeCalendar.setTime(fulldate);
                    rowIndex = index;
                    showTimeDialog(txtFinishX, timeCalendar);
                }
            });

            // Opens the duration picker for the break; a paid break adds the paid-break text to
            // the title.
            holder.breakField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("TEST", "----------------------------");
                    Log.d("TEST", "position=" + position);

                    startTimeText = rows[position][5];
                    finishTimeText = rows[position][6];
                    breakTimeText = rows[position][7];
                    overtimeText = rows[position][8];

                    int index = (int) v.getTag();
                    EditText txtBreakX = (EditText) v;
                    autoId = rows[position][0];
                    shiftNumber = Integer.parseInt(rows[position][35]);
                    paidBreak = Integer.parseInt(rows[position][36]);//1 is paid break
                    fieldType = 7;
                    String mytime = rows[position][fieldType];
                    dialogTitle = PrefsHelper.getStringPref(TimeEntryActivity.this.context, "breaks_label");
                    if (paidBreak == 1) {
                        dialogTitle = dialogTitle + " (" + getString(R.string.paidbreak) + ")";
                    }
                    Date fulldate = parseTimeField(3, txtBreakX, shiftNumber, breakTimeText);
                    timeCalendar = Calendar.getInstance();
                    timeCalendar.setTime(fulldate);
                    rowIndex = index;
                    showDurationDialog(txtBreakX, timeCalendar);

                }
            });

            holder.overtimeField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("TEST", "----------------------------");
                    Log.d("TEST", "position=" + position);
                    // overtime is only entered manually in manual mode
                    if (m_OvertimeMethod == 3) {
                        reportUtils.showToast(TimeEntryActivity.this.context,
                                "\u26a0\ufe0fOvertime is automatically accrued using Weekly Limit.\n" +
                                        "Change to Manual via Settings>Overtime", 4, false);
                        return;

                    } else if (m_OvertimeMethod == 4) {
                        reportUtils.showToast(TimeEntryActivity.this.context,
                                "\u26a0\ufe0fOvertime is automatically accrued using Daily Limits.\n" +
                                        "Change to Manual via Settings>Overtime", 4, false);
                        return;
                    } else if (m_OvertimeMethod == 2) {
                        reportUtils.showToast(TimeEntryActivity.this.context,
                                noteWeeklyOt, 4, false);
                        return;

                    } else if (m_OvertimeMethod == 1) {
                        reportUtils.showToast(TimeEntryActivity.this.context, noteDailyOt, 4, false);
                        return;
                    } else if (m_OvertimeMethod == 5) {
                        reportUtils.showToast(TimeEntryActivity.this.context,
                                noteTimeInLieu, 4, false);
                        return;

                    }

                    startTimeText = rows[position][5];
                    finishTimeText = rows[position][6];
                    breakTimeText = rows[position][7];
                    overtimeText = rows[position][8];

                    int index = (int) v.getTag();
                    EditText txtOvertimeX = (EditText) v;
                    autoId = rows[position][0];
                    shiftNumber = Integer.parseInt(rows[position][35]);

                    paidBreak = Integer.parseInt(rows[position][36]);//1 is paid break
                    fieldType = 8;
                    dialogTitle = PrefsHelper.getStringPref(TimeEntryActivity.this.context, "overtime_label");
                    // With an empty overtime field the picker opens at the "overtime" preference,
                    // 00:00 by default.
                    Date fulldate = parseTimeField(4, txtOvertimeX, shiftNumber, "");

                    timeCalendar = Calendar.getInstance();
                    timeCalendar.setTime(fulldate);
                    rowIndex = index;
                    showDurationDialog(txtOvertimeX, timeCalendar);

                }
            });

            // Opens the shift dialog with focus on the allowance box, after storing the row
            // context its OK handler needs.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoId = rows[position][0];
                    shiftNumber = Integer.parseInt(rows[position][35]);
                    double otRate = Double.parseDouble(rows[position][34]);
                    int leaveType = Integer.parseInt(rows[position][38]);
                    double dailyLimit = Double.parseDouble(rows[position][42]);
                    double allowance = Double.parseDouble(rows[position][43]);
                    String dateNameNum = rows[position][35] + " : " + rows[position][2] + " ";
                    String m_comments = rows[position][10];
                    double hourlyRate = Double.parseDouble(rows[position][31]);
                    int thepos = Integer.parseInt(rows[position][35]);

                    // ------------
                    Log.d("LOAD", "m_autoid     =" + autoId);
                    Log.d("LOAD", "otrate       =" + otRate);
                    Log.d("LOAD", "allowance    =" + allowance);
                    Log.d("LOAD", "dailyLimit   =" + dailyLimit);
                    Log.d("LOAD", "comments     =" + m_comments);
                    Log.d("LOAD", "dayindex     =" + rows[position][41]);
                    Log.d("LOAD", "shift        =" + shiftNumber);

                    int index = (int) v.getTag();
                    rowIndex = index;

                    startTimeText = rows[position][5];
                    finishTimeText = rows[position][6];
                    breakTimeText = rows[position][7];
                    overtimeText = rows[position][8];
                    String nameSuffix = rows[position][11];
                    String source = "more";
                    // dialog for rates, allowances, leave type and comments
                    showShiftDialog(autoId, dateNameNum, pickedDay, leaveType, allowance, otRate, dailyLimit, m_comments, hourlyRate, thepos, nameSuffix, source);

                }
            });

            // Adds another shift on this row's date. Its daily limit is column 42 minus column 26,
            // floored at 0, so 8 and 6 give 2 while 5 and 6 give 0; column 41 is stored as the day
            // value and column 44 sets the new shift's number.
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    autoId = rows[position][0];

                    String m_pwburn = rows[position][11];

                    String dayOfWeek = rows[position][41];
                    int thepos = Integer.parseInt(rows[position][44]);
                    double m_leavehr = Double.parseDouble(rows[position][42]);
                    double m_originalld = Double.parseDouble(rows[position][26]);
                    double dailylimit = m_leavehr - m_originalld;

                    if (dailylimit < 0) {
                        dailylimit = 0;
                    }

                    String sickleave = rows[position][38];
                    // add another shift on the same day
                    insertNewEntry(m_pwburn, dayOfWeek, dailylimit, thepos, sickleave);

                }
            });

            return view;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Caches a row's child views so recycled rows skip repeated findViewById calls; getView
         * stores it as the row view's tag.
         */
        class ViewHolder {
            EditText startField;
            EditText finishField;
            EditText breakField;
            EditText overtimeField;
            EditText notesField;
            EditText amountField;
            TextView dayLabel;
            TextView indexLabel;
            ImageButton moreButton;
            ImageButton infoButton;
            TextView dateLabel;
            TextInputLayout unitsLayout;
        }
    }
}
