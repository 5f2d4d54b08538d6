/*
 * Shows and edits leave and tax settings, keeping them as string preferences through PrefsHelper.
 * onCreateView binds the fields. loadAllocations then fills the allocation inputs and derives the
 * accrued and balance figures from TimeEntryRepository, and loadTaxSettings fills the tax inputs.
 * When an allocation or tax field loses focus, saveSettings writes every such field back and calls
 * loadAllocations again, so the derived figures follow the new values. Tapping the start date
 * opens a date picker; the chosen date is stored and also triggers a reload. appContext comes from
 * onAttach, which the fragment lifecycle runs before onCreateView.
 */
package app.client;

import com.zallalio.tplus.R;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

public class LeaveSettingsFragment extends Fragment
            implements View.OnClickListener {

    /**
     * Set in onAttach and used to build the repository and in the log call in onCreateView; the
     * other preference calls use requireContext().
     */
    private Context appContext;
    View rootView;
    EditText startDateInput, annualLeaveAllocation, annualLeaveAccrued, annualLeaveBalance,
            sickLeaveAllocation, sickLeaveAccrued, sickLeaveBalance, taxLabel1,
            taxLabel2, taxPercent1, taxPercent2, annualLeaveLabel;

    /**
     * Seeded with today's date on each start-date tap, only to give the picker its initial
     * selection.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;

    /**
     * Fills the allocations from preferences and derives accrued days and balance from the
     * repository, for both leave types. The whole body sits in one try. A non-numeric stored
     * allocation makes Integer.parseInt throw, and the error is logged. The fields set before that
     * point keep their new text, while accrued and balance keep their old text.
     */
    private void loadAllocations() {
        try {
            String getAnnualLeave;
            String getSickLeave;
            getSickLeave = PrefsHelper.getStringPref(requireContext(), "sickleaveallocation");
            getAnnualLeave = PrefsHelper.getStringPref(requireContext(), "annualleaveallocation");
            String getStartDate = PrefsHelper.getStringPref(requireContext(), "allocationstartdate");
            // An empty stored allocation counts as zero, so a first run shows 0 and parses instead
            // of throwing.
            if(getSickLeave.length() == 0 ) {
                getSickLeave = "0";
            }
            if(getAnnualLeave.length() == 0 ) {
                getAnnualLeave = "0";
            }
            annualLeaveAllocation.setText(getAnnualLeave);
            sickLeaveAllocation.setText(getSickLeave);
            // The start date is shown in its stored form, the yyyy-MM-dd text that onDateSet
            // saves.
            startDateInput.setText(getStartDate);

            TimeEntryRepository repo = new TimeEntryRepository(appContext);
            int sickLeaveAlloc = Integer.parseInt(getSickLeave);
            int annualLeaveAlloc = Integer.parseInt(getAnnualLeave);
            // Work-type code 1 feeds the sick figures and 2 the annual ones; both counts use the
            // same stored start date.
            int accruedSickLeave = repo.countWorkTypeDays(1, getStartDate);
            int accruedAnnualLeave = repo.countWorkTypeDays(2, getStartDate);

            String strAccruedSickLeave = String.valueOf(accruedSickLeave);
            String strAccruedAnnualLeave = String.valueOf(accruedAnnualLeave);

            // Balance is allocation minus counted days. For example, an allocation of 20 with 6
            // counted days gives 14, and more counted days than allocated gives a negative
            // balance.
            String sickBalance = String.valueOf(sickLeaveAlloc-accruedSickLeave);
            String annualBalance = String.valueOf(annualLeaveAlloc-accruedAnnualLeave);

            sickLeaveAccrued.setText(strAccruedSickLeave);
            annualLeaveAccrued.setText(strAccruedAnnualLeave);
            sickLeaveBalance.setText(sickBalance);
            annualLeaveBalance.setText(annualBalance);
        } catch (Exception e) {
            Log.e("ERROR", "Leave allocations could not be loaded", e);
        }
    }

    /**
     * Copies the four tax preferences into their fields unchanged; unlike the allocations, an
     * empty value stays empty.
     */
    private void loadTaxSettings() {

        String getTaxLabel1 = PrefsHelper.getStringPref(requireContext(), "taxlabel1");
        String getTaxLabel2 = PrefsHelper.getStringPref(requireContext(), "taxlabel2");
        String getTaxPct1 = PrefsHelper.getStringPref(requireContext(), "taxpct1");
        String getTaxPct2 = PrefsHelper.getStringPref(requireContext(), "taxpct2");

        taxLabel1.setText(getTaxLabel1);
        taxLabel2.setText(getTaxLabel2);
        taxPercent1.setText(getTaxPct1);
        taxPercent2.setText(getTaxPct2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SETT", "SETTINGS PAGE 3");
        // Every field below is looked up in this layout, so the loads and listeners that follow
        // need these ids to exist in it.
        rootView = inflater.inflate(R.layout.layout_settings_page_3, container, false);
        startDateInput = rootView.findViewById(R.id.layout_sett_anchor_date);
        annualLeaveAllocation = rootView.findViewById(R.id.annualleaveallocation);
        annualLeaveAccrued = rootView.findViewById(R.id.annualleaveaccrued);
        annualLeaveBalance = rootView.findViewById(R.id.annualleavebalance);

        sickLeaveAllocation = rootView.findViewById(R.id.sickleaveallocation);
        sickLeaveAccrued = rootView.findViewById(R.id.sickleaveaccrued);
        sickLeaveBalance = rootView.findViewById(R.id.sickleavebalance);

        taxLabel1 = rootView.findViewById(R.id.taxlabel1);
        taxPercent1 = rootView.findViewById(R.id.taxpct1);
        taxLabel2 = rootView.findViewById(R.id.taxlabel2);
        taxPercent2 = rootView.findViewById(R.id.taxpct2);
        annualLeaveLabel = rootView.findViewById(R.id.annualleavelabel);

        taxLabel1.setGravity(Gravity.CENTER);
        taxLabel2.setGravity(Gravity.CENTER);
        taxPercent1.setGravity(Gravity.CENTER);
        taxPercent2.setGravity(Gravity.CENTER);

        taxLabel1.setBackgroundResource(R.drawable.edittextstyle);
        taxLabel2.setBackgroundResource(R.drawable.edittextstyle);
        taxPercent1.setBackgroundResource(R.drawable.edittextstyle);
        taxPercent2.setBackgroundResource(R.drawable.edittextstyle);

        startDateInput.setGravity(Gravity.CENTER);
        startDateInput.setBackgroundResource(R.drawable.edittextstyle);

        annualLeaveAllocation.setGravity(Gravity.CENTER);
        annualLeaveAllocation.setBackgroundResource(R.drawable.edittextstyle);
        annualLeaveAccrued.setGravity(Gravity.CENTER);
        // Accrued and balance get the disabled style because loadAllocations computes them;
        // saveSettings never reads them.
        annualLeaveAccrued.setBackgroundResource(R.drawable.edittextstyle_disabled);
        annualLeaveBalance.setGravity(Gravity.CENTER);
        annualLeaveBalance.setBackgroundResource(R.drawable.edittextstyle_disabled);

        sickLeaveAllocation.setGravity(Gravity.CENTER);
        sickLeaveAllocation.setBackgroundResource(R.drawable.edittextstyle);
        sickLeaveAccrued.setGravity(Gravity.CENTER);
        sickLeaveAccrued.setBackgroundResource(R.drawable.edittextstyle_disabled);
        sickLeaveBalance.setGravity(Gravity.CENTER);
        sickLeaveBalance.setBackgroundResource(R.drawable.edittextstyle_disabled);

        annualLeaveLabel.setGravity(Gravity.END);
        annualLeaveLabel.setBackgroundResource(R.drawable.edittextstyle);

        // The annual leave label is loaded here and saved by its own focus listener, not through
        // saveSettings.
        final String getAnnualLeaveLabel = PrefsHelper.getStringPref(requireContext(), "annualleavelabel");
        annualLeaveLabel.setText(getAnnualLeaveLabel);

        // The loads run after all lookups, so their setText calls find bound fields, and before
        // the listeners are attached.
        loadAllocations();

        loadTaxSettings();

        // Each of these focus listeners saves only on focus loss, and any one of them writes all
        // six allocation and tax values, not just its own field.
        sickLeaveAllocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveSettings();
                }
            }
        });
        annualLeaveAllocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveSettings();
                }
            }
        });
        taxLabel1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveSettings();
                }
            }
        });
        // Allows signed decimal numbers; the text is still stored as a string, without parsing.
        taxPercent1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        taxPercent1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveSettings();
                }
            }
        });
        taxPercent1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    taxPercent1.getText().toString().length();

                } catch (Exception e) {
                    Log.d("ERROR", e.getMessage());
                }
            }
        });

        taxLabel2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveSettings();
                }
            }
        });

        taxPercent2.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        taxPercent2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    saveSettings();
                }
            }
        });
        annualLeaveLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Saved as typed, including empty text; no reload follows.
                    String getNewAnnualLabel = annualLeaveLabel.getText().toString();
                    PrefsHelper.putStringPref(requireContext(), "annualleavelabel", getNewAnnualLabel);
                }
            }
        });
        // Only the start date field is wired to this fragment's onClick, which is why onClick
        // handles only that id.
        startDateInput.setOnClickListener(this);
        Log.d("OTTX", "SETT 3:" + PrefsHelper.getStringPref(appContext, "overtime_label"));
        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity;
    }

    @Override
    public void onClick(View v) {
        // Switches on the clicked view's id; an id with no case does nothing.
        switch (v.getId()) {
            case R.id.layout_sett_anchor_date:
                // A fresh Calendar gives today's date, so the picker opens on today each time.
                final Calendar calendar = Calendar.getInstance();
                pickerYear = calendar.get(Calendar.YEAR);
                pickerMonth = calendar.get(Calendar.MONTH);
                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), R.style.DateTimePickerDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Locale.US keeps the digits ASCII whatever the device locale; day and
                        // month are zero-padded to two digits.
                        String day = String.format(Locale.US, "%02d", dayOfMonth);
                        // DatePicker months are zero-based, so index 0 becomes "01".
                        String month = String.format(Locale.US, "%02d", monthOfYear + 1);
                        String fullyear = String.format(Locale.US, "%d", year);
                        // yyyy-MM-dd is the form stored under allocationstartdate and passed to
                        // countWorkTypeDays.
                        String dt = fullyear + "-" + month + "-" + day;

                        // Shown as dd-MM-yyyy, stored as yyyy-MM-dd
                        startDateInput.setText(day + "-" + month + "-" + fullyear);
                        PrefsHelper.putStringPref(requireContext(), "allocationstartdate", dt);
                        // Reloading recounts the accrued days from the new start date and
                        // refreshes both balances.
                        loadAllocations();
                    }
                }, pickerYear, pickerMonth, pickerDay);
                datePickerDialog.show();
                break;
        }

    }

    /**
     * Writes both allocations, defaulting empty ones to "0", and the tax labels and percentages as
     * typed. It then reloads so that accrued and balance reflect the saved allocations.
     */
    private void saveSettings() {
        Log.d("TEST", "SAVE()");
        String sickLeaveAlloc = sickLeaveAllocation.getText().toString();
        String annualLeaveAlloc = annualLeaveAllocation.getText().toString();

        // Same empty-to-zero rule as loadAllocations, so an emptied field saves a value that
        // parses. Any other non-numeric text is stored as is and later makes parseInt throw in
        // loadAllocations.
        if (sickLeaveAlloc.length() == 0) {
            sickLeaveAlloc = "0";
        }
        if (annualLeaveAlloc.length() == 0) {
            annualLeaveAlloc = "0";
        }

        PrefsHelper.putStringPref(requireContext(), "sickleaveallocation", sickLeaveAlloc);
        PrefsHelper.putStringPref(requireContext(), "annualleaveallocation", annualLeaveAlloc);

        String getTaxLabel1 = taxLabel1.getText().toString();
        String getTaxLabel2 = taxLabel2.getText().toString();
        String getTaxPct1 = taxPercent1.getText().toString();
        String getTaxPct2 = taxPercent2.getText().toString();

        PrefsHelper.putStringPref(requireContext(), "taxlabel1", getTaxLabel1);
        PrefsHelper.putStringPref(requireContext(), "taxlabel2", getTaxLabel2);
        PrefsHelper.putStringPref(requireContext(), "taxpct1", getTaxPct1);
        PrefsHelper.putStringPref(requireContext(), "taxpct2", getTaxPct2);
        // The reload reads back the values just stored, so the fields show what the preferences
        // now hold.
        loadAllocations();
    }

}
