/*
 * Shows and stores the overtime settings: which of five overtime methods applies, per-day hour
 * limits and overtime multipliers, a weekly hour limit, two report switches, the overtime and
 * time-off-taken labels, and accrued, taken and balance totals read from StudentRepo. onCreateView
 * fills every field from Prefs, then checks the radio button for the stored method; that runs
 * onCheckedChangeListener, which shows the table rows for that method. m_blIsLoading stops this
 * restore from overwriting the stored overtime label. Edits are written back at different moments:
 * text fields on focus loss, switches on change, and multipliers in saveValues from onStop or
 * onBackPressed. A group of time-picker helpers share activeDateDisplay, activeDate, hour and
 * minute, and write the picked time to a preference chosen by the target field's tag.
 */
package com.zallalio.tplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SettingsPage5 extends Fragment {
    /**
     * Root of the inflated layout; mView holds the same reference, and both are used for view
     * lookups.
     */
    View view;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the
     * UtilityFunctions instance and every Prefs call in this class use the hosting activity.
     */
    private Context mContext;
    ImageView imageViewHint;
    private RadioGroup radioGroupOTMethod;
    private RadioButton radioOTManual;
    private RadioButton radioOTDaily;
    private RadioButton radioOTWeekly;
    private RadioButton radioOTWeeklyTOIL;
    private RadioButton radioOTDailyTOIL;
    TableRow tableRowDaily;
    TableRow tableRowDailyTitles;
    TableRow tableRowDailyDesc;
    TableRow tableRowWeekly;
    TableRow tableRowWeekly2;
    TableRow tableRowTOIL;
    TableRow tableRowDailyOTMult;
    TableRow tableRowBalances;
    TextView labelDescription;
    TextView labelOvertime2;
    EditText txtRemainingAmt;
    EditText txtTakenAmt;
    EditText txtAccruedAmt;
    EditText txtOvertimeLabel;
    EditText txtTOILTakenLabel;
    UtilityFunctions util;
    TextInputLayout overtimeLabellLayout;
    TextView labelDailyOT;

    /**
     * State shared by the time-picker helpers: the field and Calendar the open dialog writes to,
     * and the hour and minute that the next dialog starts at and that updateDisplay formats.
     */
    private EditText activeDateDisplay;
    private Calendar activeDate;
    private int hour;
    private int minute;
    String Time_Label = "";

    //Edit texts for daily hour limits before overtime
    EditText editTextMon;
    EditText editTextTue;
    EditText editTextWed;
    EditText editTextThu;
    EditText editTextFri;
    EditText editTextSat;
    EditText editTextSun;

    //Edit texts for daily overtime multiplier rates
    EditText editTextMonOT;
    EditText editTextTueOT;
    EditText editTextWedOT;
    EditText editTextThuOT;
    EditText editTextFriOT;
    EditText editTextSatOT;
    EditText editTextSunOT;

    //Weekly OT hours limit
    EditText editTextAutoOvertime;

    //Overtime breakdown switch
    Switch switchOvertimeBreakdown;
    ImageButton btnInfo;

    //Display overtime switch
    Switch switchDisplayOvertime;
    ImageButton btnInfoOT;

    protected View mView;

    /**
     * Values of the overtimemethod preference, matched against the stored value in onCreateView
     * and against the parsed radio button tag in onCheckedChangeListener.
     */
    private static final int kManualOT = 0;
    private static final int kDailyOT = 1;
    private static final int kWeeklyOT= 2;
    private static final int kWeeklyTOIL = 3;
    private static final int kDailyTOIL = 4;
    private static final int kTimeInLieuOT = 5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    /**
     * True from construction until the end of the first listener call. While it is true,
     * onCheckedChangeListener changes the label field but does not write overtime_label.
     */
    private boolean m_blIsLoading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SETT", "SETTINGS PAGE 5");
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.activity_settings_5, container, false);
        mView = view;
        util = new UtilityFunctions(mContext);
        tableRowWeekly = (TableRow) mView.findViewById(R.id.tableRowWeekly);
        tableRowWeekly2 = (TableRow) mView.findViewById(R.id.tableRowWeekly2);
        tableRowDaily = (TableRow) mView.findViewById(R.id.tableRowDailyOT);
        tableRowDailyTitles = (TableRow) mView.findViewById(R.id.tableRowDailyOTTitles);
        tableRowDailyDesc = (TableRow) mView.findViewById(R.id.tableRowDailyDesc);
        tableRowTOIL = (TableRow) mView.findViewById(R.id.tableRowTOIL);
        labelDescription = (TextView) mView.findViewById(R.id.labelDescription);
        tableRowBalances = (TableRow) mView.findViewById(R.id.tableRowBalances);
        tableRowDailyOTMult = (TableRow) mView.findViewById(R.id.tableRowDailyOTMult);

        editTextMon = (EditText) mView.findViewById(R.id.editTextMon);
        editTextTue = (EditText) mView.findViewById(R.id.editTextTue);
        editTextWed = (EditText) mView.findViewById(R.id.editTextWed);
        editTextThu = (EditText) mView.findViewById(R.id.editTextThu);
        editTextFri = (EditText) mView.findViewById(R.id.editTextFri);
        editTextSat = (EditText) mView.findViewById(R.id.editTextSat);
        editTextSun = (EditText) mView.findViewById(R.id.editTextSun);

        editTextMon.setGravity(Gravity.CENTER);
        editTextTue.setGravity(Gravity.CENTER);
        editTextWed.setGravity(Gravity.CENTER);
        editTextThu.setGravity(Gravity.CENTER);
        editTextFri.setGravity(Gravity.CENTER);
        editTextSat.setGravity(Gravity.CENTER);
        editTextSun.setGravity(Gravity.CENTER);

        editTextMon.setBackgroundResource(R.drawable.edittext_bg);
        editTextTue.setBackgroundResource(R.drawable.edittext_bg);
        editTextWed.setBackgroundResource(R.drawable.edittext_bg);
        editTextThu.setBackgroundResource(R.drawable.edittext_bg);
        editTextFri.setBackgroundResource(R.drawable.edittext_bg);
        editTextSat.setBackgroundResource(R.drawable.edittext_bg);
        editTextSun.setBackgroundResource(R.drawable.edittext_bg);

        // Daily hour limits come from the hourExceeding keys; the focus listeners in addListeners
        // write them back, storing 8 for a field left empty.
        editTextMon.setText(Prefs.Read(mContext,"hourExceedingMon"));
        editTextTue.setText(Prefs.Read(mContext,"hourExceedingTue"));
        editTextWed.setText(Prefs.Read(mContext,"hourExceedingWed"));
        editTextThu.setText(Prefs.Read(mContext,"hourExceedingThu"));
        editTextFri.setText(Prefs.Read(mContext,"hourExceedingFri"));
        editTextSat.setText(Prefs.Read(mContext,"hourExceedingSat"));
        editTextSun.setText(Prefs.Read(mContext,"hourExceedingSun"));

        editTextMonOT = (EditText) mView.findViewById(R.id.editTextMonOT);
        editTextTueOT = (EditText) mView.findViewById(R.id.editTextTueOT);
        editTextWedOT = (EditText) mView.findViewById(R.id.editTextWedOT);
        editTextThuOT = (EditText) mView.findViewById(R.id.editTextThuOT);
        editTextFriOT = (EditText) mView.findViewById(R.id.editTextFriOT);
        editTextSatOT = (EditText) mView.findViewById(R.id.editTextSatOT);
        editTextSunOT = (EditText) mView.findViewById(R.id.editTextSunOT);

        editTextMonOT.setBackgroundResource(R.drawable.edittext_bg);
        editTextTueOT.setBackgroundResource(R.drawable.edittext_bg);
        editTextWedOT.setBackgroundResource(R.drawable.edittext_bg);
        editTextThuOT.setBackgroundResource(R.drawable.edittext_bg);
        editTextFriOT.setBackgroundResource(R.drawable.edittext_bg);
        editTextSatOT.setBackgroundResource(R.drawable.edittext_bg);
        editTextSunOT.setBackgroundResource(R.drawable.edittext_bg);

        // Per-day overtime multipliers. Unlike the limits they have no focus listeners and are
        // stored only by saveValues.
        editTextMonOT.setText(Prefs.Read(mContext,"OTMult_Mon"));
        editTextTueOT.setText(Prefs.Read(mContext,"OTMult_Tue"));
        editTextWedOT.setText(Prefs.Read(mContext,"OTMult_Wed"));
        editTextThuOT.setText(Prefs.Read(mContext,"OTMult_Thu"));
        editTextFriOT.setText(Prefs.Read(mContext,"OTMult_Fri"));
        editTextSatOT.setText(Prefs.Read(mContext,"OTMult_Sat"));
        editTextSunOT.setText(Prefs.Read(mContext,"OTMult_Sun"));

        imageViewHint = (ImageView) mView.findViewById(R.id.imageViewHint);
        radioGroupOTMethod = (RadioGroup) mView.findViewById(R.id.radioGroupOTMethod);
        // Registered before any setChecked call below, so restoring the stored method runs the
        // same listener a user tap would.
        radioGroupOTMethod.setOnCheckedChangeListener(onCheckedChangeListener);

        radioOTManual = (RadioButton) mView.findViewById(R.id.radioOTManual);
        radioOTDaily= (RadioButton) mView.findViewById(R.id.radioOTDaily);
        radioOTWeekly = (RadioButton) mView.findViewById(R.id.radioOTWeekly);
        radioOTWeeklyTOIL = (RadioButton) mView.findViewById(R.id.radioOTWeeklyTOIL);
        radioOTDailyTOIL = (RadioButton) mView.findViewById(R.id.radioOTDailyTOIL);
        labelOvertime2 = (TextView) view.findViewById(R.id.labelOvertime2);
        overtimeLabellLayout =(TextInputLayout) mView.findViewById(R.id.overtimeLabellLayout);
        labelDailyOT = (TextView) mView.findViewById(R.id.labelDailyOT);
        txtRemainingAmt = (EditText) mView.findViewById(R.id.txtRemainingAmt);
        txtTakenAmt = (EditText) mView.findViewById(R.id.txtTakenAmt);
        txtAccruedAmt = (EditText) mView.findViewById(R.id.txtAccruedAmt);


        // The repository returns the totals as strings: index 0 is displayed as accrued, 1 as
        // taken and 2 as the remaining balance, so the list must hold at least three entries.
        StudentRepo repo = new StudentRepo(mContext);
        ArrayList<String> sums = repo.sumAccruedAndTakenHours();
        String strCumulTimeAccum = sums.get(0);
        String strCumulTimeTaken = sums.get(1);
        String strCumulBalance = sums.get(2);

        double accrued = 0;
        double taken =0;
        double balance = 0;
        // Each entry must be a numeric string, otherwise parseDouble throws and the page fails to
        // open.
        accrued=Double.parseDouble(strCumulTimeAccum);
        taken =Double.parseDouble(strCumulTimeTaken);
        balance  =Double.parseDouble(strCumulBalance);

        // Rounds to two decimals in the default locale, e.g. 12.5 becomes "12.50" and 3.456
        // becomes "3.46"; some locales use a comma as the separator.
        strCumulTimeAccum = String.format("%.2f", accrued);
        strCumulTimeTaken = String.format("%.2f", taken);
        strCumulBalance = String.format("%.2f", balance);

        txtAccruedAmt.setText(strCumulTimeAccum);
        txtTakenAmt.setText(strCumulTimeTaken);
        txtRemainingAmt.setText(strCumulBalance);

        // These three fields show totals from the repository and get the locked background;
        // nothing in this class writes their contents back.
        txtAccruedAmt.setBackgroundResource(R.drawable.edittext_bg_locked);
        txtTakenAmt.setBackgroundResource(R.drawable.edittext_bg_locked);
        txtRemainingAmt.setBackgroundResource(R.drawable.edittext_bg_locked);
        overtimeLabellLayout.setHint(getString(R.string.overtime)+" Label");

        String strAccrued = getString(R.string.accrued);
        // Both time-in-lieu radio labels are built at runtime from the accrued string, a symbol
        // and "OT", followed by the weekly or daily string.
        String textAccruedWeekly = String.format("\u2211%s OT %s", strAccrued, getString(R.string.weekly));
        String textAccruedDaily = String.format("\u2211%s OT %s", strAccrued, getString(R.string.daily));
        radioOTDailyTOIL.setText(textAccruedDaily);
        radioOTWeeklyTOIL.setText(textAccruedWeekly);

        txtOvertimeLabel = (EditText) mView.findViewById(R.id.txtOvertimeLabel);
        txtTOILTakenLabel = (EditText) mView.findViewById(R.id.txtToilTakenLabel);

        // The overtime label is put into its field here and again after the radio restore, because
        // the listener replaces the field text with a default.
        String tmpStr = Prefs.Read(mContext,"overtime_label");
        String TOTTakenStr = Prefs.Read(mContext,"toiltakenlabel");
        txtOvertimeLabel.setText(tmpStr);
        txtTOILTakenLabel.setText(TOTTakenStr);

        txtOvertimeLabel.setBackgroundResource(R.drawable.edittext_bg);
        txtTOILTakenLabel.setBackgroundResource(R.drawable.edittext_bg);

        switchOvertimeBreakdown = (Switch) view.findViewById(R.id.switchOvertimeBreakdown);
        btnInfo = (ImageButton) view.findViewById(R.id.btnInfo);

        switchDisplayOvertime = (Switch) view.findViewById(R.id.switchDisplayOvertime);
        btnInfoOT = (ImageButton) view.findViewById(R.id.btnInfoOT);

        // Both switches default to off when the preference is missing.
        boolean bOTBreakdown = Prefs.ReadBoolean(mContext,"showovertimebreakdown",false);
        if(bOTBreakdown)
            switchOvertimeBreakdown.setChecked(true);
        else
            switchOvertimeBreakdown.setChecked(false);

        boolean bOT = Prefs.ReadBoolean(mContext,"showovertime",false);
        if(bOT)
            switchDisplayOvertime.setChecked(true);
        else
            switchDisplayOvertime.setChecked(false);

        // The stored method must be an integer string, otherwise parseInt throws before any radio
        // button is checked.
        int overtimeMethod = Integer.parseInt(Prefs.Read(mContext,"overtimemethod"));
        Log.d("OTTX","overtimeMethod="+overtimeMethod);
        String OTLabel = Prefs.Read(mContext,"overtime_label");
        Log.d("OTTX","SETT 5:"+OTLabel);
        // Hidden by default and shown again only by the two time-in-lieu branches below.
        tableRowTOIL.setVisibility(View.GONE);

//        0 – Manual overtime
//        1 - Daily overtime
//        2 – Weekly overtime
//        3 - Weekly Time in Lieu
//        4 - Daily Time in Lieu


        if(overtimeMethod == kManualOT) {
            // The three checks below are independent. A stored value outside 0 to 4 checks no
            // button and leaves the rows as the layout and the line above set them.
            radioOTManual.setChecked(true);
            labelDescription.setText(R.string.manual_ot_desc);
            tableRowWeekly.setVisibility(View.GONE);
            tableRowWeekly2.setVisibility(View.GONE);
            tableRowDailyTitles.setVisibility(View.GONE);
            tableRowDaily.setVisibility(View.GONE);
            tableRowDailyDesc.setVisibility(View.GONE);
            tableRowBalances.setVisibility(View.GONE);
            imageViewHint.setVisibility(View.VISIBLE);
            imageViewHint.setBackgroundResource(R.drawable.hint_manual_overtime);
            tableRowDailyOTMult.setVisibility(View.GONE);
        }
        //0 – Manual overtime
        //1 - Daily overtime
        //2 – Weekly overtime
        //3 - Weekly Time in Lieu
        //4 - Daily Time in Lieu

        if (overtimeMethod == kDailyOT || overtimeMethod == kDailyTOIL) {
            // Checking the daily button runs the listener for daily overtime first; for daily time
            // in lieu a second check follows.
            radioOTDaily.setChecked(true);
            labelDescription.setText(R.string.daily_ot_desc);

            // Checking the daily button and then the daily TOIL button fires the group listener
            // twice; the loading flag is set again so the second call saves no label either.
            if(overtimeMethod == kDailyTOIL) {
                m_blIsLoading = true;
                radioOTDailyTOIL.setChecked(true);
                labelDescription.setText(R.string.dailytoildesc);
                tableRowTOIL.setVisibility(View.VISIBLE);
                labelDailyOT.setText(getString(R.string.normal_hours));

                imageViewHint.setVisibility(View.VISIBLE);
                imageViewHint.setBackgroundResource(R.drawable.blank);
                tableRowDailyOTMult.setVisibility(View.GONE);
            }
            else {
                // Plain daily overtime has no balances to show but does take per-day multipliers.
                tableRowBalances.setVisibility(View.GONE);
                tableRowDailyOTMult.setVisibility(View.VISIBLE);
            }

            tableRowWeekly.setVisibility(View.GONE);
            tableRowWeekly2.setVisibility(View.GONE);
            tableRowDailyTitles.setVisibility(View.VISIBLE);
            tableRowDaily.setVisibility(View.VISIBLE);
            tableRowDailyDesc.setVisibility(View.VISIBLE);
        }

        //0 – Manual overtime
        //1 - Daily overtime
        //2 – Weekly overtime
        //3 - Weekly Time in Lieu
        //4 - Daily Time in Lieu


        if (overtimeMethod == kWeeklyOT || overtimeMethod == kWeeklyTOIL) {
            // Weekly overtime and weekly time in lieu share the weekly limit rows; the
            // time-in-lieu case additionally shows the TOIL row and hides labelOvertime2.
            radioOTWeekly.setChecked(true);
            labelDescription.setText(R.string.weekly_ot_desc);

            if (overtimeMethod == kWeeklyTOIL) {


                // As with daily TOIL, the weekly button was checked just above, so this second
                // setChecked runs the listener again; the loading flag is set for it too.
                m_blIsLoading = true;
                radioOTWeeklyTOIL.setChecked(true);
                labelDescription.setText(R.string.weeklytoildesc);
                labelOvertime2.setVisibility(View.GONE);
                tableRowTOIL.setVisibility(View.VISIBLE);

                imageViewHint.setVisibility(View.VISIBLE);
                imageViewHint.setBackgroundResource(R.drawable.blank);
            }
            else {
                // Balances only apply to time in lieu, so plain weekly overtime hides them.
                tableRowBalances.setVisibility(View.GONE);
            }

            tableRowWeekly.setVisibility(View.VISIBLE);
            tableRowWeekly2.setVisibility(View.VISIBLE);
            tableRowDailyTitles.setVisibility(View.GONE);
            tableRowDaily.setVisibility(View.GONE);
            tableRowDailyDesc.setVisibility(View.GONE);
            // Sets the header after the listener ran; for weekly time in lieu the listener had
            // blanked this label.
            labelDailyOT.setText(getString(R.string.daily_ot_header));
            tableRowDailyOTMult.setVisibility(View.GONE);
        }
        // Must stay after all setChecked calls above. Otherwise the field would keep the default
        // label written by the listener rather than the stored one.
        txtOvertimeLabel.setText(Prefs.Read(mContext,"overtime_label"));
        //AUTO OT calcs
        Log.d("TEST","READ PREFS");
        boolean bAutoOT =Prefs.ReadBoolean(getActivity().getApplicationContext(),"weeklyotcalc",false);
        boolean bIgnoreBreak =Prefs.ReadBoolean(getActivity().getApplicationContext(),"ignorebreaktime",false);
        Log.d("TEST","bAutoOT = "+bAutoOT);

        // Weekly hour limit used for automatic weekly overtime, saved on focus loss with 40 as the
        // value stored when empty.
        editTextAutoOvertime = (EditText) mView.findViewById(R.id.editTextAutoOverime);
        editTextAutoOvertime.setGravity(Gravity.CENTER);
        editTextAutoOvertime.setBackgroundResource(R.drawable.edittext_bg);

        String strAutoOT = Prefs.Read(getActivity().getApplicationContext(),"weeklyothours");
        Log. d("TEST","strAutoOT  = "+strAutoOT);
        editTextAutoOvertime.setText(strAutoOT);
        // Registered only after every field and switch is filled, so the setChecked calls on the
        // switches above write nothing and show no toast.
        addListeners();

        //Set hint image width up
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen size in pixels from the default display, used to size the hint image.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        imageViewHint.getLayoutParams().width = width;
        // The hint is as wide as the screen and 80 percent as tall as it is wide, e.g. a width of
        // 1080 gives a height of 864.
        double h = width / 100.0 * 80.0;
        imageViewHint.getLayoutParams().height =(int)h;
        return view;
    }

    /**
     * Wires the save-on-change behaviour. Text fields write their preference when they lose focus,
     * switches write and toast on every change, and the two info buttons open image dialogs.
     */
    private void addListeners() {

        editTextAutoOvertime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only leaving the field saves, so text typed into it is stored when focus moves
                // elsewhere. An empty field stores "40" while the field itself stays blank until
                // the page is built again.
                if(!hasFocus) {
                    String strLimit = editTextAutoOvertime.getText().toString();
                    if(strLimit.length() == 0) strLimit="40";
                    Prefs.Write(mContext,"weeklyothours",strLimit);
                    Log.d("TEST","Saving limit = "+strLimit);
                }
            }
        });

        // Each of the seven daily limit fields follows the same pattern with its own key; an empty
        // field stores "8".
        editTextMon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String strLimit = editTextMon.getText().toString();
                    if(strLimit.length() == 0) strLimit="8";
                    Prefs.Write(mContext,"hourExceedingMon",strLimit);
                    Log.d("TEST","Saving MON limit = "+strLimit);
                }
            }
        });

        editTextTue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String strLimit = editTextTue.getText().toString();
                    if(strLimit.length() == 0) strLimit="8";
                    Prefs.Write(mContext,"hourExceedingTue",strLimit);
                    Log.d("TEST","Saving TUE limit = "+strLimit);
                }
            }
        });
        editTextWed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String strLimit = editTextWed.getText().toString();
                    if(strLimit.length() == 0) strLimit="8";
                    Prefs.Write(mContext,"hourExceedingWed",strLimit);
                    Log.d("TEST","Saving Wed limit = "+strLimit);
                }
            }
        });

        editTextThu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String strLimit = editTextThu.getText().toString();
                    if(strLimit.length() == 0) strLimit="8";
                    Prefs.Write(mContext,"hourExceedingThu",strLimit);
                    Log.d("TEST","Saving THU limit = "+strLimit);
                }
            }
        });
        editTextFri.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String strLimit = editTextFri.getText().toString();
                    if(strLimit.length() == 0) strLimit="8";
                    Prefs.Write(mContext,"hourExceedingFri",strLimit);
                    Log.d("TEST","Saving FRI limit = "+strLimit);
                }
            }
        });
        editTextSat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String strLimit = editTextSat.getText().toString();
                    if(strLimit.length() == 0) strLimit="8";
                    Prefs.Write(mContext,"hourExceedingSat",strLimit);
                    Log.d("TEST","Saving Sat limit = "+strLimit);
                }
            }
        });
        editTextSun.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String strLimit = editTextSun.getText().toString();
                    if(strLimit.length() == 0) strLimit="8";
                    Prefs.Write(mContext,"hourExceedingSun",strLimit);
                    Log.d("TEST","Saving Sun limit = "+strLimit);
                }
            }
        });

        // Persists the breakdown choice immediately and confirms it with a toast; the restore in
        // onCreateView runs before this listener exists, so it never triggers it.
        switchOvertimeBreakdown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked) {
                    Prefs.WriteBoolean(mContext,"showovertimebreakdown",true);
                    util.CustomToast(mContext,"\u2705 Displaying Sum of Overtime hours\nby OT Multiplier\non detailed report.",3,false);
                }
                else {
                    Prefs.WriteBoolean(mContext,"showovertimebreakdown",false);
                    util.CustomToast(mContext,"\u26A0\uFE0F Overtime breakdown not shown",3,false);
                }
            }
        });
        // Same pattern as the breakdown switch, for the preference that controls the overtime
        // hours column.
        switchDisplayOvertime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked) {
                    Prefs.WriteBoolean(mContext,"showovertime",true);
                    util.CustomToast(mContext,"\u2705 Displaying overtime hours on detailed report.",3,false);
                }
                else {
                    Prefs.WriteBoolean(mContext,"showovertime",false);
                    util.CustomToast(mContext, "\u26A0\uFE0F Overtime hours not shown on detailed report",3,false);
                }
            }
        });

        // Shows an explanatory image in a dialog; a positive button with a null listener just
        // dismisses it.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView iv = new ImageView(mContext);

                iv.setImageResource(R.drawable.overtime_labels);
                new AlertDialog.Builder(mContext,
                        R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle("Overtime Breakdown")
                        .setIcon(R.drawable.ic_info_black_24dp)
                        .setView(iv)
                        .setPositiveButton(getString(R.string.done), null)
                        .show();
            }
        });

        // Tints the icon while pressed and clears the tint on release. Returning false leaves the
        // event unconsumed, so the click listener above still fires.
        btnInfo.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        btnInfo.setColorFilter(Color.argb(255, 255, 255, 255)); // White Tint
                        return false;
                    case MotionEvent.ACTION_UP:
                        btnInfo.clearColorFilter();
                        return false;
                }
                return false;
            }
        });

        // Same dialog pattern as btnInfo, with the image and title for the overtime column switch.
        btnInfoOT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView iv = new ImageView(mContext);
                iv.setImageResource(R.drawable.overtime_labels_2);
                new AlertDialog.Builder(mContext,
                        R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle("Toggle Overtime Hours Column")
                        .setIcon(R.drawable.ic_info_black_24dp)
                        .setView(iv)
                        .setPositiveButton(getString(R.string.done), null)
                        .show();
            }
        });

        // Same press tint as btnInfo, again returning false so the click still fires.
        btnInfoOT.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        btnInfoOT.setColorFilter(Color.argb(255, 255, 255, 255)); // White Tint
                        return false;
                    case MotionEvent.ACTION_UP:
                        btnInfoOT.clearColorFilter();
                        return false;
                }
                return false;
            }
        });

        // Stored exactly as typed, empty text included; unlike the hour limits there is no
        // default.
        txtTOILTakenLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String str = txtTOILTakenLabel.getText().toString();

                    Prefs.Write(mContext,"toiltakenlabel",str);
                    Log.d("TEST","Saving TOIL Taken label = "+str);
                }
            }
        });

        // Stored exactly as typed. onCheckedChangeListener also writes this key with a default
        // whenever the method changes after loading, which replaces a custom label.
        txtOvertimeLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    String str = txtOvertimeLabel.getText().toString();

                    Prefs.Write(mContext, "overtime_label", str);
                    Log.d("OTTX","SETT 5 Saving Overtime label  = "+str);

                }
            }
        });
    }

    /*
     * SHOW TIME DIALOG (12 HOUR)
     */
    public void showDateDialog(EditText TB, Calendar c) {
        // Records the target field and Calendar, then opens the DATE_DIALOG_ID dialog, which
        // createdDialog builds as a 12-hour TimePickerDialog. The picked time reaches TB through
        // timeSetListener.
        activeDateDisplay = TB;
        activeDate = c;
        createdDialog(DATE_DIALOG_ID).show();
    }

    /*
     * SHOW DURATION DIALOG
     */
    public void showDurationDialog(EditText TB, Calendar c) {
        // Opens the 24-hour dialog with a Clear button. Both TB and c must be non-null, since the
        // listeners write to the Calendar and to the field's tag-based preference.
        activeDateDisplay = TB;
        activeDate = c;
        createdDialog(TIME_DIALOG_ID).show();
    }

    /**
     * Keys for createdDialog; DATE_DIALOG_ID yields the 12-hour picker and TIME_DIALOG_ID the
     * 24-hour duration picker.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;

	/*
     * TIME AND DURATION DIALOG PICKER
	 */
    protected Dialog createdDialog(int id) {
        // Both dialogs open at the current hour and minute fields, which start at 0 and are
        // updated by getDefaultTime, timeSetListener and the Clear button. Any other id returns
        // null, and the show helpers would then throw.
        switch (id) {
            case DATE_DIALOG_ID:
                final TimePickerDialog tp = new TimePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                        timeSetListener, hour, minute,
                        false);

                tp.setTitle(Time_Label);
                // Replaces the negative button so that Cancel only dismisses; timeSetListener is
                // not called and the field keeps its text.
                tp.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {Log.d("BUTTON","Cancel");tp.dismiss();}});
                return tp;

            case TIME_DIALOG_ID:
                final TimePickerDialog tpDuration = new TimePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                        timeSetListener, hour, minute,
                        true);

                tpDuration.setTitle(Time_Label);
                // Clear resets the duration to zero, which empties the field
                tpDuration.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Zero hour and minute make updateDisplay blank the field and store an
                        // empty string under the preference for the field's tag.
                        hour = 0;
                        minute = 0;
                        updateDisplay(activeDateDisplay, activeDate);
                        tpDuration.dismiss();
                    }
                });
                return tpDuration;
            default:
                return null;
        }
    }

    /**
     * Copies the picked date into the shared Calendar, refreshes the field, and then drops both
     * references.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            Log.d("TEST", "DATE SET");
            // DatePicker supplies a zero-based month, which matches Calendar.MONTH, so no
            // adjustment is needed.
            activeDate.set(Calendar.YEAR, year);
            activeDate.set(Calendar.MONTH, month);
            activeDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDisplay(activeDateDisplay, activeDate);
            // After this, activeDate is null, so another pick needs a new call to a show method
            // that sets it again.
            unregisterDateDisplay();
        }
    };

    /**
     * Stores the picked time on the shared Calendar and in the hour and minute fields, then lets
     * updateDisplay format it and save it by tag. The references are kept, so a later Clear still
     * has a target.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int mins) {
            Log.d("TEST", "TIME SET");
            activeDate.set(Calendar.HOUR, hour);
            activeDate.set(Calendar.MINUTE, mins);
            // The qualified names are needed because the parameter hour shadows the field; without
            // them the next dialog would not open at the picked time.
            SettingsPage5.this.hour = hour;
            SettingsPage5.this.minute = mins;
            updateDisplay(activeDateDisplay, activeDate);
        }
    };

    /**
     * Clears the shared target so that a later listener call cannot write into a field or Calendar
     * from an earlier pick.
     */
    private void unregisterDateDisplay() {
        activeDateDisplay = null;
        activeDate = null;
    }

    // Parses the field's time, falling back to a default per field type when empty
    private Date getDefaultTime(int type, EditText TB) {
        TB.getText().length();
        String strTime = TB.getText().toString();
        boolean bEmpty = strTime.matches("");
        Date dt = null;
        // Defaults for an empty field: type 1 gives "08:00", 2 gives "17:00", 3 gives "00:30" and
        // 4 gives "00:00". An empty field with any other type leaves strTime null before the
        // split.
        if (bEmpty) {
            if (type == 1)
                strTime = "08:00";
            else if (type == 2)
                strTime = "17:00";
            else if (type == 3)
                strTime = "00:30";
            else if (type == 4)
                strTime = "00:00";
            else
                strTime = null;
        }
        String[] parts = strTime.split(":");
        // Pattern hh:mm is the 12-hour hour field, and lenient parsing also accepts hours such as
        // 17.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        try {
            // Also sets the shared hour and minute, so the next dialog starts at this time. For
            // example "07:05" gives hour 7 and minute 5 and parses "7:5". Text that does not split
            // into two numbers is caught, shown as a toast and returns null.
            hour = Integer.valueOf(parts[0]);
            minute = Integer.valueOf(parts[1]);
            dt = sdf.parse(hour + ":" + minute);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
        return dt;
    }

    /**
     * Writes the shared hour and minute, not the Calendar, into TB and the matching preference;
     * the Calendar parameter is not read here.
     */
    private void updateDisplay(EditText TB, Calendar c) {
        Log.d("TEST", "updateDisplay "+hour+"h "+minute+"m");

        StringBuilder sb = new StringBuilder();
        // Zero hour and minute are treated as no value: the field is blanked and sb stays empty,
        // so an empty string is stored.
        if(hour==0 && minute==0)
            TB.setText("");
        else {
            sb = new StringBuilder();
            // Zero-padded to HH:MM, e.g. hour 7 and minute 5 become "07:05".
            sb.append(pad(hour)).append(":").append(pad(minute));
            TB.setText(sb);
        }

        // TB must carry a tag, or toString throws. The tag decides the preference key.
        String strTag = TB.getTag().toString();
        Log.d("TEST", "TAG = "+strTag);

        // START, END, BREAK and OVERTIME map to starttime, finishtime, breaktime and overtime; a
        // field with any other tag is updated on screen but nothing is stored.
        if(strTag.equals("START")) 	Prefs.Write(getActivity(),"starttime",sb.toString());
        if(strTag.equals("END")) 	Prefs.Write(getActivity(),"finishtime",sb.toString());
        if(strTag.equals("BREAK")) 	Prefs.Write(getActivity(),"breaktime",sb.toString());
        if(strTag.equals("OVERTIME")) Prefs.Write(getActivity(), "overtime", sb.toString());
    }

    /**
     * Left-pads to two digits: 5 gives "05", and 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Not a Fragment callback; it runs only if the host activity calls it, and it stores the
     * multipliers the same way onStop does.
     */
    public void onBackPressed() {
        Log.d("SETT","onBackPressed()");
        saveValues();
    }

    @Override
    public void onStop() {
        Log.d("SETT","ONSTOP");
        // Saving before super.onStop ensures the multiplier fields are written every time the page
        // leaves the screen, since they have no focus listeners.
        saveValues();
        super.onStop();
    }

    /**
     * Reads all seven multiplier fields and stores them under the OTMult keys. The fields must
     * already be bound, which onCreateView does.
     */
    private  void saveValues() {
        String strOTMult_Mon = editTextMonOT.getText().toString();
        String strOTMult_Tue = editTextTueOT.getText().toString();
        String strOTMult_Wed = editTextWedOT.getText().toString();
        String strOTMult_Thu = editTextThuOT.getText().toString();
        String strOTMult_Fri = editTextFriOT.getText().toString();
        String strOTMult_Sat = editTextSatOT.getText().toString();
        String strOTMult_Sun = editTextSunOT.getText().toString();

        // An empty multiplier is stored as "1.5"; any other text is stored unchanged without
        // checking that it is a number.
        if(strOTMult_Mon.length() == 0) strOTMult_Mon = "1.5";
        if(strOTMult_Tue.length() == 0) strOTMult_Tue = "1.5";
        if(strOTMult_Wed.length() == 0) strOTMult_Wed = "1.5";
        if(strOTMult_Thu.length() == 0) strOTMult_Thu = "1.5";
        if(strOTMult_Fri.length() == 0) strOTMult_Fri = "1.5";
        if(strOTMult_Sat.length() == 0) strOTMult_Sat = "1.5";
        if(strOTMult_Sun.length() == 0) strOTMult_Sun = "1.5";

        Prefs.Write(mContext, "OTMult_Mon",strOTMult_Mon);
        Prefs.Write(mContext, "OTMult_Tue",strOTMult_Tue);
        Prefs.Write(mContext, "OTMult_Wed",strOTMult_Wed);
        Prefs.Write(mContext, "OTMult_Thu",strOTMult_Thu);
        Prefs.Write(mContext, "OTMult_Fri",strOTMult_Fri);
        Prefs.Write(mContext, "OTMult_Sat",strOTMult_Sat);
        Prefs.Write(mContext, "OTMult_Sun",strOTMult_Sun);
    }

    /**
     * Reacts to every change in the method group, whether a user tap or the restore in
     * onCreateView. It stores the method, switches rows, hint, description and labels, and resets
     * the overtime label field to that method's default.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGoup, int checkedID) {
            // The method comes from the checked button's tag, not from checkedID, so every
            // button's tag in the layout must be an integer string matching the constants above,
            // or parseInt throws.
            RadioButton radioButton = (RadioButton) radioGoup.findViewById(radioGoup.getCheckedRadioButtonId());
            String name = (String) radioButton.getText();
            String strTag =  radioButton.getTag().toString();
            int overtimeMethod = Integer.parseInt(strTag);

            //0 – Manual overtime
            //1 - Daily overtime
            //2 – Weekly overtime
            //3 - Weekly Time in Lieu
            //4 - Daily Time in Lieu

            if (overtimeMethod == kManualOT) {
                // The method is written even while loading; during the restore the final value
                // equals the one onCreateView read.
                Log.d("RADIO", "MANUAL");
                Prefs.Write(mContext,"overtimemethod","0");
                labelDescription.setText(R.string.manual_ot_desc);
                tableRowWeekly.setVisibility(View.GONE);
                tableRowWeekly2.setVisibility(View.GONE);
                tableRowDailyTitles.setVisibility(View.GONE);
                tableRowDaily.setVisibility(View.GONE);
                tableRowDailyDesc.setVisibility(View.GONE);
                imageViewHint.setVisibility(View.VISIBLE);
                imageViewHint.setBackgroundResource(R.drawable.hint_manual_overtime);
                tableRowTOIL.setVisibility(View.GONE);
                // Each branch replaces the label text loaded from preferences with the method's
                // default string; while loading, the stored label is left unchanged and
                // onCreateView then shows it again.
                String tmpStr = getString(R.string.overtime);
                txtOvertimeLabel.setText(tmpStr);
                if (!m_blIsLoading)
                    Prefs.Write(mContext, "overtime_label", getString(R.string.overtime));
                labelDailyOT.setText( getString(R.string.daily_ot_header));
                tableRowBalances.setVisibility(View.GONE);
                tableRowDailyOTMult.setVisibility(View.GONE);
            }
            // Daily overtime shows the per-day limit rows and the multiplier row, and hides the
            // weekly rows and balances.
            if (overtimeMethod == kDailyOT) {
                Log.d("RADIO", "DAY OT");
                Prefs.Write(mContext,"overtimemethod","1");
                labelDescription.setText(R.string.daily_ot_desc);
                tableRowWeekly.setVisibility(View.GONE);
                tableRowWeekly2.setVisibility(View.GONE);
                tableRowDailyTitles.setVisibility(View.VISIBLE);
                tableRowDaily.setVisibility(View.VISIBLE);
                tableRowDailyDesc.setVisibility(View.VISIBLE);

                imageViewHint.setVisibility(View.VISIBLE);
                imageViewHint.setBackgroundResource(R.drawable.hint_daily_overtime);
                tableRowTOIL.setVisibility(View.GONE);
                String tmpStr = getString(R.string.overtime);
                txtOvertimeLabel.setText(tmpStr);
                if (!m_blIsLoading) {
                    Prefs.Write(mContext, "overtime_label", getString(R.string.overtime));
                    Log.d("RADIO","SAVE OT:"+getString(R.string.overtime));
                }
                labelDailyOT.setText( getString(R.string.daily_ot_header));
                tableRowBalances.setVisibility(View.GONE);
                tableRowDailyOTMult.setVisibility(View.VISIBLE);
            }

            // Weekly overtime shows the weekly limit rows and labelOvertime2, and hides all
            // per-day rows.
            if (overtimeMethod ==  kWeeklyOT) {
                Log.d("RADIO", "WEEK OT");
                Prefs.Write(mContext,"overtimemethod","2");
                labelDescription.setText(R.string.weekly_ot_desc);
                tableRowWeekly.setVisibility(View.VISIBLE);
                tableRowWeekly2.setVisibility(View.VISIBLE);
                tableRowDailyTitles.setVisibility(View.GONE);
                tableRowDaily.setVisibility(View.GONE);
                tableRowDailyDesc.setVisibility(View.GONE);
                imageViewHint.setVisibility(View.VISIBLE);
                imageViewHint.setBackgroundResource(R.drawable.hint_weekly_overtime);
                labelOvertime2.setVisibility(View.VISIBLE);
                tableRowTOIL.setVisibility(View.GONE);
                String tmpStr = getString(R.string.overtime);
                txtOvertimeLabel.setText(tmpStr);
                if (!m_blIsLoading) {
                    Prefs.Write(mContext, "overtime_label", getString(R.string.overtime));
                    Log.d("RADIO","SAVE OT:"+getString(R.string.overtime));
                }
                labelDailyOT.setText( getString(R.string.daily_ot_header));
                tableRowBalances.setVisibility(View.GONE);
                tableRowDailyOTMult.setVisibility(View.GONE);
            }

            // Weekly time in lieu uses the accrued string as the default label instead of the
            // overtime string, and shows the TOIL and balance rows.
            if (overtimeMethod ==  kWeeklyTOIL) {
                Log.d("RADIO", "WEEKLY TOIL");
                Prefs.Write(mContext,"overtimemethod","3");
                labelDescription.setText(R.string.weeklytoildesc);
                tableRowWeekly.setVisibility(View.VISIBLE);
                tableRowWeekly2.setVisibility(View.VISIBLE);
                tableRowDailyTitles.setVisibility(View.GONE);
                tableRowDaily.setVisibility(View.GONE);
                tableRowDailyDesc.setVisibility(View.GONE);
                imageViewHint.setVisibility(View.VISIBLE);
                imageViewHint.setBackgroundResource(R.drawable.blank);
                labelOvertime2.setVisibility(View.GONE);
                tableRowTOIL.setVisibility(View.VISIBLE);
                String tmpStr = getString(R.string.accrued);
                txtOvertimeLabel.setText(tmpStr);
                if (!m_blIsLoading) {
                    Prefs.Write(mContext, "overtime_label", tmpStr);
                    Log.d("RADIO","SAVE OT:"+tmpStr);
                }
                // Blanked because no per-day rows are visible for this method.
                labelDailyOT.setText("");
                tableRowBalances.setVisibility(View.VISIBLE);
                tableRowDailyOTMult.setVisibility(View.GONE);
            }

            // Daily time in lieu shows the per-day limit rows, titled as normal hours, but not the
            // multipliers, together with the TOIL and balance rows and the accrued label.
            if (overtimeMethod == kDailyTOIL) {
                Log.d("RADIO", "DAIL TOIL");
                Prefs.Write(mContext,"overtimemethod","4");
                labelDescription.setText(R.string.dailytoildesc);
                tableRowWeekly.setVisibility(View.GONE);
                tableRowWeekly2.setVisibility(View.GONE);
                tableRowDailyTitles.setVisibility(View.VISIBLE);
                tableRowDaily.setVisibility(View.VISIBLE);
                tableRowDailyDesc.setVisibility(View.VISIBLE);
                imageViewHint.setVisibility(View.VISIBLE);
                imageViewHint.setBackgroundResource(R.drawable.blank);
                tableRowTOIL.setVisibility(View.VISIBLE);
                String tmpStr = getString(R.string.accrued);
                txtOvertimeLabel.setText(tmpStr);
                if (!m_blIsLoading) {
                    Prefs.Write(mContext, "overtime_label", tmpStr);
                    Log.d("RADIO","SAVE OT:"+tmpStr);
                }
                labelDailyOT.setText( getString(R.string.normal_hours));
                tableRowBalances.setVisibility(View.VISIBLE);
                tableRowDailyOTMult.setVisibility(View.GONE);
            }

            // Cleared after each call whatever branch ran, including a tag outside 0 to 4; the
            // restore sets it again before its second programmatic check.
            m_blIsLoading = false;
        }
    };
}
