/*
 * Edits leave allocations, an annual-leave label, two tax label and percentage pairs, and an
 * allocation start date, all stored as strings through Prefs. onCreateView binds and styles the
 * fields, shows the stored label, then fills the other values through calcLeaveAllocation and
 * loadTax before attaching listeners. Losing focus on any of the six allocation or tax fields runs
 * save, which writes all six values and recalculates. Picking a date stores the start date and
 * recalculates. calcLeaveAllocation counts leave records from StudentRepo since that date and
 * shows used and remaining days per leave type.
 */
package com.zallalio.tplus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

public class SettingsPage3 extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for StudentRepo and one log read; the other storage calls go
     * through getActivity.
     */
    private Context mContext;
    /**
     * mYear, mMonth and mDay are filled with today's date on each click and become the picker's
     * first selection.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    View view;
    EditText editTextStartDate,editTextAnnual,editTextAnnualUsed,editTextAnnualRem;
    EditText editTextSick,editTextSickUsed,editTextSickRem;
    EditText editTextTaxLabel1,editTextTaxPct1,editTextTaxLabel2,editTextTaxPct2;
    EditText editTextAL;
    Button btnBackup,btnRestore;
    /**
     * onAttach runs before onCreateView, so mContext is already set when calcLeaveAllocation
     * builds its StudentRepo there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("SETT", "SETTINGS PAGE 3");
        // attachToRoot is false because the fragment returns the view and the container adds it.
        view = inflater.inflate(R.layout.activity_settings_3, container, false);
        editTextStartDate=(EditText)view.findViewById(R.id.editTextStartDate);
        editTextAnnual=(EditText)view.findViewById(R.id.editTextAnnual);
        editTextAnnualUsed=(EditText)view.findViewById(R.id.editTextAnnualUsed);
        editTextAnnualRem=(EditText)view.findViewById(R.id.editTextAnnualRem);

        editTextSick=(EditText)view.findViewById(R.id.editTextSick);
        editTextSickUsed=(EditText)view.findViewById(R.id.editTextSickUsed);
        editTextSickRem=(EditText)view.findViewById(R.id.editTextSickRem);
        editTextTaxLabel1=(EditText)view.findViewById(R.id.editTextTaxLabel1);
        editTextTaxPct1=(EditText)view.findViewById(R.id.editTextTaxPct1);
        editTextTaxLabel2=(EditText)view.findViewById(R.id.editTextTaxLabel2);
        editTextTaxPct2=(EditText)view.findViewById(R.id.editTextTaxPct2);
        editTextAL=(EditText)view.findViewById(R.id.editTextAL);

        editTextTaxLabel1.setGravity(Gravity.CENTER);
        editTextTaxLabel2.setGravity(Gravity.CENTER);
        editTextTaxPct1.setGravity(Gravity.CENTER);
        editTextTaxPct2.setGravity(Gravity.CENTER);

        editTextTaxLabel1.setBackgroundResource(R.drawable.edittext_bg);
        editTextTaxLabel2.setBackgroundResource(R.drawable.edittext_bg);
        editTextTaxPct1.setBackgroundResource(R.drawable.edittext_bg);
        editTextTaxPct2.setBackgroundResource(R.drawable.edittext_bg);


        editTextStartDate.setGravity(Gravity.CENTER);
        editTextStartDate.setBackgroundResource(R.drawable.edittext_bg);



        editTextAnnual.setGravity(Gravity.CENTER);
        editTextAnnual.setBackgroundResource(R.drawable.edittext_bg);
        editTextAnnualUsed.setGravity(Gravity.CENTER);
        // The used and remaining fields get the locked background because calcLeaveAllocation
        // overwrites them on every recalculation.
        editTextAnnualUsed.setBackgroundResource(R.drawable.edittext_bg_locked);
        editTextAnnualRem.setGravity(Gravity.CENTER);
        editTextAnnualRem.setBackgroundResource(R.drawable.edittext_bg_locked);

        editTextSick.setGravity(Gravity.CENTER);
        editTextSick.setBackgroundResource(R.drawable.edittext_bg);
        editTextSickUsed.setGravity(Gravity.CENTER);
        editTextSickUsed.setBackgroundResource(R.drawable.edittext_bg_locked);
        editTextSickRem.setGravity(Gravity.CENTER);
        editTextSickRem.setBackgroundResource(R.drawable.edittext_bg_locked);





        editTextAL.setGravity(Gravity.END);
        editTextAL.setBackgroundResource(R.drawable.edittext_bg);

        String s = Prefs.Read(getActivity(),"annualleavelabel");
        editTextAL.setText(s);

        // Values are loaded before any listener is attached, so the TextWatcher added below does
        // not see this first text.
        calcLeaveAllocation();
        loadTax();

        // Each of these focus listeners calls the same save, which writes every allocation and tax
        // field, so leaving one field also stores edits made in the others.
        editTextSick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false) {
                    save();
                }
            }
        });
        editTextAnnual.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false) {
                    save();
                }
            }
        });
        editTextTaxLabel1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false) {
                    save();
                }
            }
        });

        // Lets the keyboard enter digits, a decimal point and a sign, such as "-2.5"; save stores
        // the text as typed without parsing it.
        editTextTaxPct1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editTextTaxPct1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false) {
                    save();
                }
            }
        });
        editTextTaxPct1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    editTextTaxPct1.getText().toString().length();
                } catch (Exception e) {
                    Log.d("ERROR", e.getMessage());
                }
            }

        });

        editTextTaxLabel2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false) {
                    save();
                }
            }
        });
        editTextTaxPct2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editTextTaxPct2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false) {
                    save();
                }
            }
        });


        // The label is written on its own key and does not go through save, so changing it
        // triggers no recalculation.
        editTextAL.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false) {
                    String s=editTextAL.getText().toString();
                    Prefs.Write(getActivity(),"annualleavelabel",s);
                }
            }
        });

        // The start date is set only through the date picker opened from onClick, which checks the
        // view id.
        editTextStartDate.setOnClickListener(this);



        String strTest="SETT 3:"+Prefs.Read(mContext,"overtime_label");
        Log.d("OTTX",strTest);
        return(view);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.editTextStartDate){
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            // A style of 0 leaves the dialog on its default theme below Lollipop.
            int style = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                style = R.style.datepickerCustom;
            }

            // Launch Date Picker Dialog
            DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                    style,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Display Selected date in textbox
                            String cDay = String.format(Locale.US, "%02d", dayOfMonth);
                            // monthOfYear counts from zero, so one is added; month index 2 and day
                            // 5 become "03" and "05".
                            String cMth = String.format(Locale.US, "%02d", monthOfYear+1);
                            String cYr = String.format(Locale.US, "%d", year);

                            // The stored form puts the year first, while the text shown here puts
                            // the day first.
                            String datestr = cYr+"-"+cMth+"-"+cDay;

                            editTextStartDate.setText(cDay + "-"
                                    + cMth + "-" + cYr);

                            // calcLeaveAllocation then rewrites the field with the stored
                            // year-first text and recounts leave from that date.
                            Prefs.Write(getActivity(),"allocationstartdate",datestr);
                            calcLeaveAllocation();
                        }
                    }, mYear, mMonth, mDay);
            dpd.show();

        }
    }
    /**
     * Blank allocations are stored as "0" so the parseInt calls in calcLeaveAllocation accept
     * them; tax labels and percentages are stored as typed, even when empty.
     */
    private void save()
    {
        Log.d("TEST","SAVE()");
        String strName = editTextSick.getText().toString();
        String strAnnual = editTextAnnual.getText().toString();
        if(strName.length()==0)
        {
            strName="0";
        }
        if(strAnnual.length()==0)
        {
            strAnnual="0";
        }

        Prefs.Write(getActivity(),"sickleaveallocation",strName);
        Prefs.Write(getActivity(),"annualleaveallocation",strAnnual);

        strName = editTextTaxLabel1.getText().toString();
        strAnnual = editTextTaxLabel2.getText().toString();

        String strPct1 = editTextTaxPct1.getText().toString();
        String strPct2 = editTextTaxPct2.getText().toString();

        Prefs.Write(getActivity(),"taxlabel1",strName);
        Prefs.Write(getActivity(),"taxlabel2",strAnnual);
        Prefs.Write(getActivity(),"taxpct1",strPct1);
        Prefs.Write(getActivity(),"taxpct2",strPct2);

        // Recalculating after the writes refreshes used and remaining, and shows "0" in any
        // allocation field left blank.
        calcLeaveAllocation();
    }


    /**
     * Fills only the four tax fields; the allocation fields are filled by calcLeaveAllocation.
     */
    private void loadTax()
    {
        String strName = Prefs.Read(getActivity(),"taxlabel1");
        String strAnnual = Prefs.Read(getActivity(),"taxlabel2");

        String strPct1 = Prefs.Read(getActivity(),"taxpct1");
        String strPct2 = Prefs.Read(getActivity(),"taxpct2");

        editTextTaxLabel1.setText(strName);
        editTextTaxLabel2.setText(strAnnual);
        editTextTaxPct1.setText(strPct1);
        editTextTaxPct2.setText(strPct2);

    }
    /**
     * Reads both allocations and the start date, counts used records per type, and shows remaining
     * as allocation minus used.
     */
    private void calcLeaveAllocation()
    {
        try
        {
            String strSickAlloc = Prefs.Read(getActivity(), "sickleaveallocation");
            String strAnnualAlloc = Prefs.Read(getActivity(), "annualleaveallocation");
            String strAllocDate = Prefs.Read(getActivity(), "allocationstartdate");

            if (strSickAlloc.length() == 0)
                strSickAlloc = "0";
            if (strAnnualAlloc.length() == 0)
                strAnnualAlloc = "0";

            // These are written before parsing, so a blank stored allocation shows as "0".
            editTextAnnual.setText(strAnnualAlloc);
            editTextSick.setText(strSickAlloc);
            editTextStartDate.setText(strAllocDate);

            StudentRepo repo = new StudentRepo(mContext);
            // parseInt throws for text such as "2.5" or a number out of int range, which sends
            // control to the catch below.
            int iSickAlloc = Integer.parseInt(strSickAlloc);
            int iAnnualAlloc = Integer.parseInt(strAnnualAlloc);
            // The count for code 1 is shown as sick leave used and the count for code 2 as annual
            // leave used, both from the stored start date.
            int iSickUsed = repo.countLeaveRecords(1, strAllocDate);
            int iAnnualUsed = repo.countLeaveRecords(2, strAllocDate);

            String strSickUsed = String.valueOf(iSickUsed);
            String strAnnualUsed = String.valueOf(iAnnualUsed);
            // Remaining can go below zero: an allocation of 10 with 3 used shows "7", and 5 with 7
            // used shows "-2".
            String strSickRem = String.valueOf(iSickAlloc - iSickUsed);
            String strAnnualRem = String.valueOf(iAnnualAlloc - iAnnualUsed);

            editTextSickUsed.setText(strSickUsed);
            editTextAnnualUsed.setText(strAnnualUsed);
            editTextSickRem.setText(strSickRem);
            editTextAnnualRem.setText(strAnnualRem);
        }
        catch (Exception e)
        {
            // On any failure, the allocation fields keep the stored text and the used and
            // remaining fields are cleared.
            Log.e("SETT", "calcLeaveAllocation failed", e);
            editTextSickUsed.setText("");
            editTextAnnualUsed.setText("");
            editTextSickRem.setText("");
            editTextAnnualRem.setText("");
        }
    }
}
