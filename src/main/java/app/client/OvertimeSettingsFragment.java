/*
 * Shows and edits the overtime settings, reading each value from PrefsHelper and writing changes
 * back. onCreateView binds the views and fills them from stored preferences. It checks the radio
 * button for the saved "overtimemethod" (0 to 4) and shows only the table rows that method uses,
 * then attaches the listeners that save edits. Each radio change goes through
 * methodChangeListener, which stores the new method and switches row visibility. The per-day
 * limits, the weekly limit and the labels are saved when their field loses focus, and the day
 * multipliers are saved by saveMultipliers when the page is hidden or the fragment stops. The time
 * and date picker callbacks format a time into activeTimeInput and store it under a key chosen by
 * that input's tag.
 */
package app.client;

import com.zallalio.tplus.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class OvertimeSettingsFragment extends Fragment {

    /**
     * Both switches mirror boolean preferences. onCreateView sets them before their listeners are
     * attached, so restoring the saved state neither rewrites the preference nor shows a toast.
     */
    Switch showOvertimeSwitch;
    Switch breakdownSwitch;
    ImageButton breakdownHelpButton;
    ImageButton columnHelpButton;

    /**
     * Rows and texts that onCreateView and methodChangeListener show or hide according to the
     * selected overtime method; weeklyNote is shown for method 2 and hidden for method 3.
     */
    TextView weeklyNote;
    TextView descriptionText;
    TableRow weeklyLimitRow;
    TableRow weeklyRateRow;
    TableRow dayRowOne;
    TableRow dayRowTwo;
    TableRow dayRowThree;
    TableRow toilRow;
    TableRow toilTakenRow;
    TableRow dayOtRow;

    /**
     * Per-day hour limits, stored as strings under "hourExceeding" plus a three-letter day; a
     * field left blank is saved as "8" when it loses focus.
     */
    EditText hourLimitMon;
    EditText hourLimitTue;
    EditText hourLimitWed;
    EditText hourLimitThu;
    EditText hourLimitFri;
    EditText hourLimitSat;
    EditText hourLimitSun;
    /**
     * weeklyHoursInput is bound to R.id.weeklyHoursInput but is loaded from and saved to the
     * Wednesday multiplier key "OTMult_Wed". The weekly hour limit lives in weeklyHoursInput2
     * under "weeklyothours".
     */
    EditText weeklyHoursInput;
    EditText weeklyHoursInput2;
    EditText multSatInput;
    EditText multSunInput;
    EditText multTueInput;
    EditText multThuInput;
    EditText multFriInput;
    EditText multMonInput;
    /**
     * The three rate fields show running totals from TimeEntryRepository, rounded to two decimals;
     * this fragment never writes their text to preferences.
     */
    EditText rate1Input;
    EditText rate2Input;
    EditText rate3Input;
    EditText overtimeLabelInput;
    EditText toilLabelInput;

    TextInputLayout labelLayout;
    ImageView methodIcon;
    /**
     * Target field and working calendar for the picker callbacks. Both are read by dateSetListener
     * and timeSetListener and reset to null by clearPickerState once a date has been set.
     */
    private EditText activeTimeInput;
    private Calendar calendar;
    TextView methodTitle;
    private RadioGroup methodGroup;
    private RadioButton manualRadio;
    private RadioButton dayOtRadio;
    private RadioButton weekOtRadio;
    private RadioButton weeklyToilRadio;
    private RadioButton dailyToilRadio;
    /**
     * Cached in onAttach and used by every PrefsHelper call, toast and dialog here, so onAttach
     * has to run before onCreateView, which the fragment lifecycle ensures.
     */
    private Context context;
    protected View contentView;
    View rootView;
    ReportUtils messenger;
    /**
     * Last time chosen in timeSetListener. updateTimeDisplay formats these two values, not the
     * calendar, so a date pick redisplays the most recent time.
     */
    private int pickedHour;
    private int pickedMinute;
    // true until the first radio change, so the initial selection does not overwrite the saved label
    private boolean initializing = true;

    /**
     * Keeps the hosting activity as the context for preferences and dialogs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SETT", "SETTINGS PAGE 5");
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.overtime_settings, container, false);
        contentView = rootView;
        // Used by the switch listeners to show confirmation toasts.
        messenger = new ReportUtils(context);

        weeklyLimitRow = (TableRow) contentView.findViewById(R.id.weeklyLimitRow);
        weeklyRateRow = (TableRow) contentView.findViewById(R.id.weeklyRateRow);
        dayRowTwo = (TableRow) contentView.findViewById(R.id.dayRowTwo);
        dayRowOne = (TableRow) contentView.findViewById(R.id.dayRowOne);
        dayRowThree = (TableRow) contentView.findViewById(R.id.dayRowThree);
        toilRow = (TableRow) contentView.findViewById(R.id.toilTakenRow);
        methodTitle = (TextView) contentView.findViewById(R.id.methodnameText);
        toilTakenRow = (TableRow) contentView.findViewById(R.id.toilTakenRow2);
        dayOtRow = (TableRow) contentView.findViewById(R.id.dayOtRow);

        //LIMITS
        hourLimitMon = (EditText) contentView.findViewById(R.id.hourLimitMon);
        hourLimitTue = (EditText) contentView.findViewById(R.id.hourLimitTue);
        hourLimitWed = (EditText) contentView.findViewById(R.id.hourLimitWed);
        hourLimitThu = (EditText) contentView.findViewById(R.id.hourLimitThu);
        hourLimitFri = (EditText) contentView.findViewById(R.id.hourLimitFri);
        hourLimitSat = (EditText) contentView.findViewById(R.id.hourLimitSat);
        hourLimitSun = (EditText) contentView.findViewById(R.id.hourLimitSun);

        hourLimitMon.setGravity(Gravity.CENTER);
        hourLimitTue.setGravity(Gravity.CENTER);
        hourLimitWed.setGravity(Gravity.CENTER);
        hourLimitThu.setGravity(Gravity.CENTER);
        hourLimitFri.setGravity(Gravity.CENTER);
        hourLimitSat.setGravity(Gravity.CENTER);
        hourLimitSun.setGravity(Gravity.CENTER);

        hourLimitMon.setBackgroundResource(R.drawable.input_style);
        hourLimitTue.setBackgroundResource(R.drawable.input_style);
        hourLimitWed.setBackgroundResource(R.drawable.input_style);
        hourLimitThu.setBackgroundResource(R.drawable.input_style);
        hourLimitFri.setBackgroundResource(R.drawable.input_style);
        hourLimitSat.setBackgroundResource(R.drawable.input_style);
        hourLimitSun.setBackgroundResource(R.drawable.input_style);

        // Stored strings are shown as-is; this fragment applies the "8" default only when a field
        // loses focus, not when loading.
        hourLimitMon.setText(PrefsHelper.getStringPref(context, "hourExceedingMon"));
        hourLimitTue.setText(PrefsHelper.getStringPref(context, "hourExceedingTue"));
        hourLimitWed.setText(PrefsHelper.getStringPref(context, "hourExceedingWed"));
        hourLimitThu.setText(PrefsHelper.getStringPref(context, "hourExceedingThu"));
        hourLimitFri.setText(PrefsHelper.getStringPref(context, "hourExceedingFri"));
        hourLimitSat.setText(PrefsHelper.getStringPref(context, "hourExceedingSat"));
        hourLimitSun.setText(PrefsHelper.getStringPref(context, "hourExceedingSun"));

        //MULTIPLIERS
        multMonInput = (EditText) contentView.findViewById(R.id.multMonInput);
        multTueInput = (EditText) contentView.findViewById(R.id.multTueInput);
        weeklyHoursInput = (EditText) contentView.findViewById(R.id.weeklyHoursInput);
        multThuInput = (EditText) contentView.findViewById(R.id.multThuInput);
        multFriInput = (EditText) contentView.findViewById(R.id.multFriInput);
        multSatInput = (EditText) contentView.findViewById(R.id.multSatInput);
        multSunInput = (EditText) contentView.findViewById(R.id.multSunInput);

        multMonInput.setBackgroundResource(R.drawable.multiplier_input_style);
        multTueInput.setBackgroundResource(R.drawable.multiplier_input_style);
        weeklyHoursInput.setBackgroundResource(R.drawable.multiplier_input_style);
        multThuInput.setBackgroundResource(R.drawable.multiplier_input_style);
        multFriInput.setBackgroundResource(R.drawable.multiplier_input_style);
        multSatInput.setBackgroundResource(R.drawable.multiplier_input_style);
        multSunInput.setBackgroundResource(R.drawable.multiplier_input_style);

        // The Wednesday multiplier is read into weeklyHoursInput; saveMultipliers reads it back
        // from the same field.
        multMonInput.setText(PrefsHelper.getStringPref(context, "OTMult_Mon"));
        multTueInput.setText(PrefsHelper.getStringPref(context, "OTMult_Tue"));
        weeklyHoursInput.setText(PrefsHelper.getStringPref(context, "OTMult_Wed"));
        multThuInput.setText(PrefsHelper.getStringPref(context, "OTMult_Thu"));
        multFriInput.setText(PrefsHelper.getStringPref(context, "OTMult_Fri"));
        multSatInput.setText(PrefsHelper.getStringPref(context, "OTMult_Sat"));
        multSunInput.setText(PrefsHelper.getStringPref(context, "OTMult_Sun"));

        methodIcon = (ImageView) contentView.findViewById(R.id.methodIcon);
        methodGroup = (RadioGroup) contentView.findViewById(R.id.overtimeMethodGroup);

        // The listener is attached before the method branches below call setChecked, so each
        // programmatic selection change runs onCheckedChanged. That call saves "overtimemethod"
        // again and resets visibility and the label text according to the checked button's tag.
        methodGroup.setOnCheckedChangeListener(methodChangeListener);

        manualRadio = (RadioButton) contentView.findViewById(R.id.manualRadio);
        dayOtRadio = (RadioButton) contentView.findViewById(R.id.dayOtRadio);
        weekOtRadio = (RadioButton) contentView.findViewById(R.id.weekOtRadio);
        weeklyToilRadio = (RadioButton) contentView.findViewById(R.id.weeklyToilRadio);
        dailyToilRadio = (RadioButton) contentView.findViewById(R.id.dailyToilRadio);


        weeklyNote = (TextView) rootView.findViewById(R.id.weeklyNote);

        labelLayout = (TextInputLayout) contentView.findViewById(R.id.labelLayout);
        descriptionText = (TextView) contentView.findViewById(R.id.MethodDescriptionText);
        rate3Input = (EditText) contentView.findViewById(R.id.rateInputC);
        rate2Input  = (EditText) contentView.findViewById(R.id.rateInputB);
        rate1Input  = (EditText) contentView.findViewById(R.id.rateInputA);

        TimeEntryRepository timeEntryRepository = new TimeEntryRepository(context);

        // The list must hold at least three numeric strings. Double.parseDouble throws on anything
        // else, and a shorter list makes get() throw IndexOutOfBoundsException.
        ArrayList<String> runningTotals = timeEntryRepository.getOvertimeTotals();
        double aTotal = Double.parseDouble(runningTotals.get(0));
        double bTotal = Double.parseDouble(runningTotals.get(1));
        double cTotal = Double.parseDouble(runningTotals.get(2));
        // "%.2f" rounds to two decimals in the default locale, e.g. 12.5 gives "12.50", or "12,50"
        // where the locale uses a comma.
        String aString = String.format("%.2f",aTotal);
        String bString = String.format("%.2f",bTotal);
        String cString = String.format("%.2f",cTotal);
        rate1Input.setText(aString);
        rate2Input.setText(bString);
        rate3Input.setText(cString);
        rate1Input.setBackgroundResource(R.drawable.rate_input_style);
        rate2Input.setBackgroundResource(R.drawable.rate_input_style);
        rate3Input.setBackgroundResource(R.drawable.rate_input_style);



        // Hint is the localized overtime word followed by " Label".
        labelLayout.setHint(getString(R.string.overtime) + " Label");
        String overtimeStr = getString(R.string.settings_OvertimeTOIL);
        // Titles start with the summation sign U+2211, then the TOIL string, "OT" and the weekly
        // or daily method string, giving the form "∑<toil> OT <weekly>".
        String toilEarnedTitle = String.format("\u2211%s OT %s", overtimeStr, getString(R.string.settings_weekly_overtime_method));
        String toilEarnedTitle2 = String.format("\u2211%s OT %s", overtimeStr, getString(R.string.settings_tab_overtime_method_daily));
        dailyToilRadio.setText(toilEarnedTitle2);
        weeklyToilRadio.setText(toilEarnedTitle);

        overtimeLabelInput = (EditText) contentView.findViewById(R.id.overtimeLabelInput);
        toilLabelInput = (EditText) contentView.findViewById(R.id.toilLabelInput);

        overtimeLabelInput.setText(PrefsHelper.getStringPref(context, "overtime_label"));
        toilLabelInput.setText(PrefsHelper.getStringPref(context, "toiltakenlabel"));
        overtimeLabelInput.setBackgroundResource(R.drawable.alt_style);
        toilLabelInput.setBackgroundResource(R.drawable.alt_style);

        breakdownSwitch = (Switch) rootView.findViewById(R.id.breakdownSwitch);
        breakdownHelpButton = (ImageButton) rootView.findViewById(R.id.breakdownHelpButton);
        showOvertimeSwitch = (Switch) rootView.findViewById(R.id.showOvertimeSwitch);
        columnHelpButton = (ImageButton) rootView.findViewById(R.id.overtimeColumnHelpButton);


        // Both flags default to false when the preference has never been written.
        if(PrefsHelper.getBooleanPref(context, "showovertimebreakdown", false)){
            breakdownSwitch.setChecked(true);
        }else{
            breakdownSwitch.setChecked(false);
        }

        if(PrefsHelper.getBooleanPref(context, "showovertime", false)){
            showOvertimeSwitch.setChecked(true);
        }else{
            showOvertimeSwitch.setChecked(false);
        }

        String savedOvertimeMethod = PrefsHelper.getStringPref(context, "overtimemethod");
        // The stored method must be an integer string, or Integer.parseInt throws
        // NumberFormatException. Values 0 to 4 select a layout below; any other number hides
        // toilRow and checks no radio.
        int overtimeMethod = Integer.parseInt(savedOvertimeMethod);
        Log.d("OTTX", "overtimeMethod=" + overtimeMethod);
        Log.d("OTTX", "SETT 5:" + PrefsHelper.getStringPref(context, "overtime_label"));

        // Hidden up front; only methods 3 and 4 show it again below.
        toilRow.setVisibility(View.GONE);
        // Method 0 is manual entry, so every calculation row is hidden and only the manual icon is
        // shown.
        if(overtimeMethod == 0){
            manualRadio.setChecked(true);
            methodTitle.setText(R.string.overtime_ManualOvertime);
            weeklyLimitRow.setVisibility(View.GONE);
            weeklyRateRow.setVisibility(View.GONE);
            dayRowOne.setVisibility(View.GONE);
            dayRowTwo.setVisibility(View.GONE);
            dayRowThree.setVisibility(View.GONE);
            toilTakenRow.setVisibility(View.GONE);
            methodIcon.setVisibility(View.VISIBLE);
            methodIcon.setBackgroundResource(R.drawable.ic_manual_add_white_24dp);
            dayOtRow.setVisibility(View.GONE);
        }
        // Methods 1 and 4 both use the per-day rows; 4 additionally checks the daily TOIL radio
        // and shows the TOIL rows.
        if(overtimeMethod == 1 || overtimeMethod == 4){
            dayOtRadio.setChecked(true);
            methodTitle.setText(R.string.overtime_DayOTCalc);
            if(overtimeMethod == 4){
                // Set again because the dayOtRadio check above has already cleared the flag in the
                // listener. Without it, this second programmatic check would overwrite the saved
                // "overtime_label" with the default TOIL label.
                initializing = true;
                dailyToilRadio.setChecked(true);
                methodTitle.setText(R.string.overtime_DayTOILCalc);
                toilRow.setVisibility(View.VISIBLE);
                descriptionText.setText(getString(R.string.TOILAdvanceDescriptionText));
                methodIcon.setVisibility(View.VISIBLE);
                methodIcon.setBackgroundResource(R.drawable.ic_schedule_white_24dp);
                dayOtRow.setVisibility(View.GONE);
            }else{
                toilTakenRow.setVisibility(View.GONE);
                dayOtRow.setVisibility(View.VISIBLE);
            }
            weeklyLimitRow.setVisibility(View.GONE);
            weeklyRateRow.setVisibility(View.GONE);
            dayRowOne.setVisibility(View.VISIBLE);
            dayRowTwo.setVisibility(View.VISIBLE);
            dayRowThree.setVisibility(View.VISIBLE);
        }
        // Methods 2 and 3 use the weekly limit and rate rows instead of the per-day rows; 3 also
        // checks the weekly TOIL radio.
        if(overtimeMethod == 2 || overtimeMethod == 3){
            weekOtRadio.setChecked(true);
            methodTitle.setText(R.string.overtime_WeeklyOvertimeCalc);
            if(overtimeMethod == 3){
                // Reset for the same reason as in the daily TOIL branch, so checking
                // weeklyToilRadio does not save a default label.
                initializing = true;
                weeklyToilRadio.setChecked(true);
                methodTitle.setText(R.string.overtime_WeeklyTOILCalc);
                weeklyNote.setVisibility(View.GONE);
                toilRow.setVisibility(View.VISIBLE);
                methodIcon.setVisibility(View.VISIBLE);
                methodIcon.setBackgroundResource(R.drawable.ic_schedule_white_24dp);
            }else{
                toilTakenRow.setVisibility(View.GONE);
            }
            weeklyLimitRow.setVisibility(View.VISIBLE);
            weeklyRateRow.setVisibility(View.VISIBLE);
            dayRowOne.setVisibility(View.GONE);
            dayRowTwo.setVisibility(View.GONE);
            dayRowThree.setVisibility(View.GONE);
            descriptionText.setText(getString(R.string.overtime_descriptionText));
            dayOtRow.setVisibility(View.GONE);

        }



        // Restores the saved label because the listener, fired by the setChecked calls above,
        // replaced the field's text with a default string.
        overtimeLabelInput.setText(PrefsHelper.getStringPref(context, "overtime_label"));

        //WEEKLY
        Log.d("TEST", "READ PREFS");
        // Read only for logging; the fragment uses neither value.
        boolean bAutoOT = PrefsHelper.getBooleanPref(getActivity().getApplicationContext(), "weeklyotcalc", false);
        PrefsHelper.getBooleanPref(getActivity().getApplicationContext(), "ignorebreaktime", false);
        Log.d("TEST", "bAutoOT = " + bAutoOT);
        weeklyHoursInput2 = (EditText) contentView.findViewById(R.id.weeklyHoursInput2);
        weeklyHoursInput2.setGravity(Gravity.CENTER);
        weeklyHoursInput2.setBackgroundResource(R.drawable.alt_style);
        // Weekly hour limit; a blank field is stored as "40" when it loses focus.
        String strAutoOT = PrefsHelper.getStringPref(getActivity().getApplicationContext(), "weeklyothours");
        Log.d("TEST", "strAutoOT  = " + strAutoOT);
        weeklyHoursInput2.setText(strAutoOT);
        weeklyHoursInput2.setBackgroundResource(R.drawable.input_style);
        // Called after every field and switch has its initial value, so loading the saved state
        // triggers no save or toast.
        attachListeners();


        // Icon width equals the screen width and its height is 80% of that, e.g. a 1080-pixel-wide
        // screen gives 1080 by 864.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        methodIcon.getLayoutParams().width = width;
        methodIcon.getLayoutParams().height = (int) ((float) width / 100.0 * 80.0);



        return rootView;
    }


    /**
     * Keeps the layout and preferences in step with the selected radio. The checked button's tag,
     * parsed as an integer from 0 to 4, picks the branch; each branch writes "overtimemethod" at
     * once and sets every row's visibility.
     */
    RadioGroup.OnCheckedChangeListener methodChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Looks the button up from the group's current selection rather than from checkedId;
            // the button must carry a numeric tag or parseInt throws.
            RadioButton rb = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
            String methodName = (String) rb.getText();
            int methodTag = Integer.parseInt(rb.getTag().toString());
            if(methodTag == 0){
                Log.d("RADIO", "MANUAL");

                // Saved immediately, even when the change comes from onCreateView restoring the
                // same method.
                PrefsHelper.putStringPref(context, "overtimemethod", "0");

                methodTitle.setText(R.string.overtime_ManualOvertime);
                weeklyLimitRow.setVisibility(View.GONE);
                weeklyRateRow.setVisibility(View.GONE);
                dayRowOne.setVisibility(View.GONE);
                dayRowTwo.setVisibility(View.GONE);
                dayRowThree.setVisibility(View.GONE);
                methodIcon.setVisibility(View.VISIBLE);
                methodIcon.setBackgroundResource(R.drawable.ic_manual_add_white_24dp);
                toilRow.setVisibility(View.GONE);
                // The label field is reset to the default text on every selection, but the default
                // is stored only after initialization, so a user's saved label survives opening
                // the page.
                overtimeLabelInput.setText(R.string.overtime);
                if(initializing == false) {
                    PrefsHelper.putStringPref(context, "overtime_label", getString(R.string.overtime));
                }

                descriptionText.setText(getString(R.string.overtime_descriptionText));

                toilTakenRow.setVisibility(View.GONE);
                dayOtRow.setVisibility(View.GONE);

            }
            // Daily overtime: per-day rows and dayOtRow visible, weekly rows and TOIL rows hidden.
            if(methodTag == 1){
                Log.d("RADIO", "DAY OT");

                PrefsHelper.putStringPref(context, "overtimemethod", "1");
                methodTitle.setText(R.string.overtime_DayOTCalc);
                weeklyLimitRow.setVisibility(View.GONE);
                weeklyRateRow.setVisibility(View.GONE);
                dayRowOne.setVisibility(View.VISIBLE);
                dayRowTwo.setVisibility(View.VISIBLE);
                dayRowThree.setVisibility(View.VISIBLE);
                methodIcon.setVisibility(View.VISIBLE);
                methodIcon.setBackgroundResource(R.drawable.ic_feed_white_24dp);
                toilRow.setVisibility(View.GONE);
                overtimeLabelInput.setText(R.string.overtime);
                if(initializing == false) {
                    PrefsHelper.putStringPref(context, "overtime_label", getString(R.string.overtime));
                    Log.d("RADIO", "SAVE OT:" + getString(R.string.overtime));
                }

                descriptionText.setText(getString(R.string.overtime_descriptionText));

                toilTakenRow.setVisibility(View.GONE);
                dayOtRow.setVisibility(View.VISIBLE);
            }
            // Weekly overtime: weekly limit and rate rows plus weeklyNote visible, per-day and
            // TOIL rows hidden.
            if(methodTag == 2){
                Log.d("RADIO", "WEEK OT");

                PrefsHelper.putStringPref(context, "overtimemethod", "2");

                methodTitle.setText(R.string.overtime_WeeklyOvertimeCalc);
                weeklyLimitRow.setVisibility(View.VISIBLE);
                weeklyRateRow.setVisibility(View.VISIBLE);
                dayRowOne.setVisibility(View.GONE);
                dayRowTwo.setVisibility(View.GONE);
                dayRowThree.setVisibility(View.GONE);
                methodIcon.setVisibility(View.VISIBLE);
                methodIcon.setBackgroundResource(R.drawable.ic_calendar_white_24dp);
                weeklyNote.setVisibility(View.VISIBLE);
                toilRow.setVisibility(View.GONE);
                overtimeLabelInput.setText(R.string.overtime);
                if(initializing == false) {
                    PrefsHelper.putStringPref(context, "overtime_label", getString(R.string.overtime));
                    Log.d("RADIO", "SAVE OT:" + getString(R.string.overtime));
                }

                descriptionText.setText(getString(R.string.overtime_descriptionText));

                toilTakenRow.setVisibility(View.GONE);
                dayOtRow.setVisibility(View.GONE);
            }
            // Weekly TOIL: same rows as weekly overtime, but with both TOIL rows visible and
            // weeklyNote hidden.
            if(methodTag == 3){
                Log.d("RADIO", "WEEKLY TOIL");
                PrefsHelper.putStringPref(context, "overtimemethod", "3");
                methodTitle.setText(R.string.overtime_WeeklyTOILCalc);
                weeklyLimitRow.setVisibility(View.VISIBLE);
                weeklyRateRow.setVisibility(View.VISIBLE);
                dayRowOne.setVisibility(View.GONE);
                dayRowTwo.setVisibility(View.GONE);
                dayRowThree.setVisibility(View.GONE);
                methodIcon.setVisibility(View.VISIBLE);
                methodIcon.setBackgroundResource(R.drawable.ic_schedule_white_24dp);
                weeklyNote.setVisibility(View.GONE);
                toilRow.setVisibility(View.VISIBLE);

                // TOIL methods use the TOIL string as the default label instead of the plain
                // overtime string.
                String overtimeStr = getString(R.string.settings_OvertimeTOIL);
                overtimeLabelInput.setText(overtimeStr);
                if(initializing == false) {
                    PrefsHelper.putStringPref(context, "overtime_label", overtimeStr);
                    Log.d("RADIO", "SAVE OT:" + overtimeStr);
                }

                // The weekly TOIL method shows no description text.
                descriptionText.setText("");

                toilTakenRow.setVisibility(View.VISIBLE);
                dayOtRow.setVisibility(View.GONE);
            }
            // Daily TOIL: per-day rows and both TOIL rows visible, dayOtRow hidden, with the TOIL
            // description.
            if(methodTag == 4){
                Log.d("RADIO", "DAIL TOIL");

                PrefsHelper.putStringPref(context, "overtimemethod", "4");
                methodTitle.setText(R.string.overtime_DayTOILCalc);
                weeklyLimitRow.setVisibility(View.GONE);
                weeklyRateRow.setVisibility(View.GONE);
                dayRowOne.setVisibility(View.VISIBLE);
                dayRowTwo.setVisibility(View.VISIBLE);
                dayRowThree.setVisibility(View.VISIBLE);
                methodIcon.setVisibility(View.VISIBLE);
                methodIcon.setBackgroundResource(R.drawable.ic_schedule_white_24dp);
                toilRow.setVisibility(View.VISIBLE);

                String overtimeStr = getString(R.string.settings_OvertimeTOIL);
                overtimeLabelInput.setText(overtimeStr);
                if(initializing == false) {
                    PrefsHelper.putStringPref(context, "overtime_label", overtimeStr);
                    Log.d("RADIO", "SAVE OT:" + overtimeStr);
                }
                descriptionText.setText(getString(R.string.TOILAdvanceDescriptionText));

                toilTakenRow.setVisibility(View.VISIBLE);
                dayOtRow.setVisibility(View.GONE);
            }
            // Set after every branch, so only the first selection, usually the programmatic
            // one in onCreateView, skips saving the label; onCreateView sets the flag again before
            // a second programmatic selection.
            initializing = false;
        }
    };


    /**
     * Copies the picked date into calendar, redraws the target field from pickedHour and
     * pickedMinute, then clears both picker fields. A later callback therefore needs calendar and
     * activeTimeInput set again first.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Log.d("TEST", "DATE SET");
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateTimeDisplay(activeTimeInput, calendar);
            clearPickerState();
        }
    };




    /**
     * Stores the picked time and redraws the target field but keeps the picker state, so a
     * following date pick still has its field and calendar.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Log.d("TEST", "TIME SET");
            calendar.set(Calendar.HOUR, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            pickedHour = hourOfDay;
            pickedMinute = minute;
            updateTimeDisplay(activeTimeInput, calendar);

        }
    };

    /**
     * Pads single digits with a leading zero, e.g. 7 gives "07" and 12 gives "12"; any value below
     * 10, negatives included, gets the zero prefix.
     */
    private static String twoDigit(int day) {

        if (day >= 10) return String.valueOf(day);

        return "0" + String.valueOf(day);
    }

    /**
     * Saves the multipliers when the page stops being visible to the user; the isResumed check
     * limits this to times when the views exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            if (!isVisibleToUser) {
                Log.d("TEST", "Not visible anymore.  Stopping audio.");
                saveMultipliers();
            }
        }
    }

    /**
     * Writes the seven day multipliers as typed, replacing a blank field with "1.5". For example,
     * Monday blank and Tuesday "2" store "1.5" and "2". Non-blank text is not checked for being
     * numeric.
     */
    private void saveMultipliers() {
        String multMon = multMonInput.getText().toString();
        String multTue = multTueInput.getText().toString();
        String multWed = weeklyHoursInput.getText().toString();
        String multThu = multThuInput.getText().toString();
        String multFri = multFriInput.getText().toString();
        String multSat = multSatInput.getText().toString();
        String multSun = multSunInput.getText().toString();

        if(multMon.length() == 0){
            multMon = "1.5";
        }
        if(multTue.length() == 0){
            multTue = "1.5";
        }
        if(multWed.length() == 0){
            multWed = "1.5";
        }
        if(multThu.length() == 0){
            multThu = "1.5";
        }
        if(multFri.length() == 0){
            multFri = "1.5";
        }
        if(multSat.length() == 0){
            multSat = "1.5";
        }
        if(multSun.length() == 0){
            multSun = "1.5";
        }

        PrefsHelper.putStringPref(context, "OTMult_Mon", multMon);
        PrefsHelper.putStringPref(context, "OTMult_Tue", multTue);
        PrefsHelper.putStringPref(context, "OTMult_Wed", multWed);
        PrefsHelper.putStringPref(context, "OTMult_Thu", multThu);
        PrefsHelper.putStringPref(context, "OTMult_Fri", multFri);
        PrefsHelper.putStringPref(context, "OTMult_Sat", multSat);
        PrefsHelper.putStringPref(context, "OTMult_Sun", multSun);
    }

    /**
     * Saves before the fragment stops, covering exits that never change the visibility hint.
     */
    @Override
    public void onStop() {
        Log.d("SETT", "ONSTOP");
        saveMultipliers();
        super.onStop();
    }

    /**
     * Wires save-on-blur for the limit and label fields, save-and-toast for the two switches, and
     * dialogs and press tinting for the two help buttons.
     */
    private void attachListeners(){

        // Saves only when focus leaves the field, so typing writes nothing until the user moves
        // on; blank becomes "40".
        weeklyHoursInput2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String maxHours = weeklyHoursInput2.getText().toString();
                    if(maxHours.length() == 0){
                        maxHours = "40";
                    }
                    PrefsHelper.putStringPref(context, "weeklyothours", maxHours);
                    Log.d("TEST", "Saving limit = " + maxHours);
                }
            }
        });
        // The seven day fields repeat one pattern: on losing focus, blank text is stored as "8"
        // under that day's "hourExceeding" key.
        hourLimitMon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String hourLimit = hourLimitMon.getText().toString();
                    if(hourLimit.length() == 0){
                        hourLimit = "8";
                    }
                    PrefsHelper.putStringPref(context, "hourExceedingMon", hourLimit);
                    Log.d("TEST", "Saving MON limit = " + hourLimit);
                }
            }
        });
        hourLimitTue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String hourLimit = hourLimitTue.getText().toString();
                    if(hourLimit.length() == 0){
                        hourLimit = "8";
                    }
                    PrefsHelper.putStringPref(context, "hourExceedingTue", hourLimit);
                    Log.d("TEST", "Saving TUE limit = " + hourLimit);
                }
            }
        });
        hourLimitWed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String hourLimit = hourLimitWed.getText().toString();
                    if(hourLimit.length() == 0){
                        hourLimit = "8";
                    }
                    PrefsHelper.putStringPref(context, "hourExceedingWed", hourLimit);
                    Log.d("TEST", "Saving Wed limit = " + hourLimit);
                }
            }
        });
        hourLimitThu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String hourLimit = hourLimitThu.getText().toString();
                    if(hourLimit.length() == 0){
                        hourLimit = "8";
                    }
                    PrefsHelper.putStringPref(context, "hourExceedingThu", hourLimit);
                    Log.d("TEST", "Saving THU limit = " + hourLimit);
                }
            }
        });
        hourLimitFri.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String hourLimit = hourLimitFri.getText().toString();
                    if(hourLimit.length() == 0){
                        hourLimit = "8";
                    }
                    PrefsHelper.putStringPref(context, "hourExceedingFri", hourLimit);
                    Log.d("TEST", "Saving FRI limit = " + hourLimit);
                }
            }
        });
        hourLimitSat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String hourLimit = hourLimitSat.getText().toString();
                    if(hourLimit.length() == 0){
                        hourLimit = "8";
                    }
                    PrefsHelper.putStringPref(context, "hourExceedingSat", hourLimit);
                    Log.d("TEST", "Saving Sat limit = " + hourLimit);
                }
            }
        });
        hourLimitSun.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String hourLimit = hourLimitSun.getText().toString();
                    if(hourLimit.length() == 0){
                        hourLimit = "8";
                    }
                    PrefsHelper.putStringPref(context, "hourExceedingSun", hourLimit);
                    Log.d("TEST", "Saving Sun limit = " + hourLimit);
                }
            }
        });
        // Each switch stores its new state and shows a three-argument toast through ReportUtils;
        // these fire only for changes made after onCreateView, since the saved state was applied
        // before attaching.
        breakdownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    PrefsHelper.putBooleanPref(context, "showovertimebreakdown", true);
                    messenger.showToast(context, "\u2705 Displaying Sum of Overtime hours\nby OT Multiplier\non detailed report.", 3, false);
                } else {
                    PrefsHelper.putBooleanPref(context, "showovertimebreakdown", false);
                    messenger.showToast(context, "\u26A0\uFE0F Overtime breakdown not shown", 3, false);
                }
            }
        });
        showOvertimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    PrefsHelper.putBooleanPref(context, "showovertime", true);
                    messenger.showToast(context, "\u2705 Displaying overtime hours on detailed report.", 3, false);
                } else {
                    PrefsHelper.putBooleanPref(context, "showovertime", false);
                    messenger.showToast(context, "\u26A0\uFE0F Overtime hours not shown on detailed report", 3, false);
                }
            }
        });
        // Opens a dialog whose body is a help image and whose only button closes it.
        breakdownHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.help_overtime);
                new AlertDialog.Builder(context, R.style.AlertDialogCustom).setTitle("Overtime Breakdown").setIcon(R.drawable.pause_button).setView(imageView)
                        .setPositiveButton(getString(R.string.message_OK), null)
                        .show();
            }
        });
        // Tints the button white on press and clears it on release. Returning false lets the click
        // listener still receive the tap.
        breakdownHelpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        int newColor = Color.argb(255, 255, 255, 255);
                        breakdownHelpButton.setColorFilter(newColor);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        breakdownHelpButton.clearColorFilter();
                        break;
                    }
                }
                return false;
            }
        });
        // Same help-dialog pattern as the breakdown button, with a different image and title.
        columnHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.help_overtime2);
                new AlertDialog.Builder(context, R.style.AlertDialogCustom).setTitle("Toggle Overtime Hours Column").setIcon(R.drawable.pause_button).setView(imageView)
                        .setPositiveButton(getString(R.string.message_OK), null)
                        .show();
            }
        });
        columnHelpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        int newColor = Color.argb(255, 255, 255, 255);
                        columnHelpButton.setColorFilter(newColor);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        columnHelpButton.clearColorFilter();
                        break;
                    }
                }
                return false;
            }
        });
        // Stored exactly as typed, including an empty string; unlike the hour fields there is no
        // default.
        toilLabelInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String toilLabel = toilLabelInput.getText().toString();
                    PrefsHelper.putStringPref(context, "toiltakenlabel", toilLabel);
                    Log.d("TEST", "Saving TOIL Taken label = " + toilLabel);
                }
            }
        });
        // Saves the user's own label; methodChangeListener overwrites this preference with a
        // default only on a radio change after initialization.
        overtimeLabelInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    String overtimeLabel = overtimeLabelInput.getText().toString();
                    PrefsHelper.putStringPref(context, "overtime_label", overtimeLabel);
                    Log.d("OTTX", "SETT 5 Saving Overtime label  = " + overtimeLabel);
                }
            }
        });
    }

    /**
     * Drops the picker target and calendar after a completed date pick.
     */
    private void clearPickerState(){
        activeTimeInput = null;
        calendar = null;
    }

    /**
     * Writes the picked time into the field and stores the same text under a key chosen by the
     * field's tag: "START", "END", "BREAK" or "OVERTIME". Any other tag stores nothing, and the
     * field must have a tag or getTag().toString() throws.
     */
    private void updateTimeDisplay(EditText activetimeInput, Calendar c) {
        Log.d("TEST", "updateDisplay " + pickedHour + "h " + pickedMinute + "m");
        StringBuilder sb = new StringBuilder();
        // Midnight (0 and 0) blanks the field and leaves sb empty, so an empty string is stored.
        // Otherwise hour 9 and minute 5 become "09:05".
        if (pickedHour == 0 && pickedMinute == 0){
            activetimeInput.setText("");
        }else {
            sb = new StringBuilder();
            sb.append(twoDigit(pickedHour)).append(":").append(twoDigit(pickedMinute));
            activetimeInput.setText(sb);
        }

        //save to prefs....
        String s = activetimeInput.getTag().toString();
        Log.d("TEST", "TAG = " + s);
        if(s.equals("START")){
            PrefsHelper.putStringPref(getActivity(), "starttime", sb.toString());
        }
        if(s.equals("END")){
            PrefsHelper.putStringPref(getActivity(), "finishtime", sb.toString());
        }

        if(s.equals("BREAK")){
            PrefsHelper.putStringPref(getActivity(), "breaktime", sb.toString());
        }
        if(s.equals("OVERTIME")){
            PrefsHelper.putStringPref(getActivity(), "overtime", sb.toString());
        }
    }

}
