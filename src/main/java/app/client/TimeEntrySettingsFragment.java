/*
 * Shows and edits a settings page for time entry: default start, finish, break and overtime times,
 * column labels, several on/off options and radio-button choices, all kept in preferences through
 * PrefsHelper. onCreateView inflates the layout and reads each stored value into its view, and
 * only then calls bindClickListeners, so setting the initial states does not write anything back
 * or show toasts. Tapping a time field parses its text into the shared hour and minute fields and
 * opens a time or duration dialog at that time. The dialog's callback then formats those fields
 * back into the tapped field and its preference through updateDisplay. Labels are written in
 * onStop, and the overtime label is also written when its field loses focus.
 */
package app.client;

import com.zallalio.tplus.R;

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
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeEntrySettingsFragment extends Fragment {

    /**
     * Holds the time parsed from the tapped field; it is handed to the picker as the active
     * calendar and replaced on each tap.
     */
    private Calendar pickedTime;
    /**
     * Shared by parseFieldTime, the dialogs and updateDisplay: parsing sets them, the dialogs open
     * at them, the time callback or Clear overwrites them, and updateDisplay formats them. Both
     * start at 0 until a field is tapped.
     */
    private int hour, minute;

    /**
     * The field the open dialog writes into; showTimePicker and showDurationPicker set it and the
     * dialog callbacks read it.
     */
    private EditText activeField;

    /**
     * Same view as rootView; both are set from the one inflate call, and lookups use either.
     */
    protected View pageView;

    // The context is not attached yet when this field is initialised
    final ReportUtils notifier = new ReportUtils(this.activityContext);

    EditText startTimeField;
    EditText breakDurationField;
    EditText finishTimeField;
    EditText overtimeDurationField;

    EditText startLabelField;
    EditText finishLabelField;
    EditText breaksLabelField;
    EditText overtimeLabelField;
    EditText hoursLabelField;

    private RadioGroup clockStyleGroup;
    private RadioButton clockStyle12Button , clockStyle24Button;

    private RadioGroup weekStartGroup;
    private RadioButton weekStartDay0, weekStartDay1, weekStartDay2, weekStartDay3;
    private RadioButton weekStartDay4, weekStartDay5, weekStartDay6;

    private RadioGroup timeFormatGroup;
    private RadioButton  timeFormat12Button , timeFormat24Button;

    private RadioGroup pdfTimeFormatGroup;
    private RadioButton pdfTimeFormat12Button , pdfTimeFormat24Button;

    private RadioGroup intervalGroup;
    private RadioButton interval1Button, interval5Button, interval10Button, interval15Button;

    /**
     * Set in onAttach and used for preference reads and writes, dialogs and toasts, so it must be
     * set before onCreateView runs, which the fragment lifecycle provides.
     */
    private Context activityContext;

    View rootView;

    Switch showDateButtonsSwitch;
    Switch ignoreBreakSwitch;
    Switch confirmQuickfillSwitch;
    Switch attachCsvSwitch;
    ImageButton weeklyTotalsHelpButton;
    ImageButton weeklyTotalsHelpButtonAlt;

    ImageView bannerImage;

    /**
     * Calendar paired with activeField and set in the same calls.
     */
    private Calendar activeCalendar;
    /**
     * Title for the next dialog; each time field's click handler sets it before opening its
     * picker.
     */
    String dialogTitle = "";

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Log.d("TEST","DATE SET");
            activeCalendar.set(Calendar.YEAR, year);
            activeCalendar.set(Calendar.MONTH, monthOfYear);
            activeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDisplay(activeField, activeCalendar);
            clearActiveField();
        }
    };

    /**
     * Time callback used by both dialogs: it stores the picked hour and minute and writes them to
     * the active field. It leaves activeField and activeCalendar set, and the next tap replaces
     * them.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            Log.d("TEST","TIME SET");
            activeCalendar.set(Calendar.HOUR, hourOfDay);
            activeCalendar.set(Calendar.MINUTE, minuteOfHour);

            // updateDisplay formats these two fields, not the calendar, so they must be set before
            // the call.
            hour   = hourOfDay;
            minute = minuteOfHour;
            updateDisplay(activeField, activeCalendar);
        }
    };

    /**
     * Turns a field's "HH:MM" text into a Date and, as a side effect, sets the shared hour and
     * minute that the dialog opens at. An empty field is first replaced by the default for its
     * kind: 1 start, 2 finish, 3 break, 4 overtime. If parsing throws, the current time is
     * returned, and hour and minute keep whatever was assigned before the failure.
     */
    private Date parseFieldTime(int field, EditText editableNumber) {

        int textLength = editableNumber.getText().length();
        String fieldValue = editableNumber.getText().toString();


        // Example: an empty break field (kind 3) becomes "00:30", giving hour 0 and minute 30.
        if (fieldValue.matches("")) {
            if      (field== 1) { fieldValue = ("08:00"); } //START TIME default
            else if (field== 2) { fieldValue = ("17:00"); } //FINISH TIME default
            else if (field== 3) { fieldValue = ("00:30"); } //BREAK time default
            else if (field== 4) { fieldValue = ("00:00"); } //OVERTIME duration default
            else { fieldValue = null;}
        }

        Date dateTime=null;
        // Example: "17:45" splits into "17" and "45".
        String[] arrTime = fieldValue.split(":");
        final DateFormat timeFormat = new SimpleDateFormat("hh:ss", Locale.US);
        try {
            // Hour is assigned before minute is parsed. A text like "9" with no colon sets hour to
            // 9, keeps the old minute and returns the current time.
            hour   = Integer.valueOf(arrTime[0]);
            minute = Integer.valueOf(arrTime[1]);
            dateTime = timeFormat.parse(hour + ":" + minute);
        } catch(Exception e) {}
        // Falling back to now keeps the caller's Calendar.setTime from receiving null.
        return (dateTime != null) ? dateTime : new Date();

    }

    /**
     * Wires every interactive view. It is called once, at the end of onCreateView, after the
     * switches have their stored states, so the change listeners here do not fire for those
     * initial settings.
     */
    private void bindClickListeners() {
        startTimeField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The title is set before the dialog is built so createTimeDialog picks it up.
                // Start and finish use the 12-hour time dialog; break and overtime use the 24-hour
                // duration dialog.
                dialogTitle = "Start Time";
                // Kind 1 gives the start default of 08:00 when the field is empty.
                Date curTime = parseFieldTime(1,startTimeField);
                pickedTime = Calendar.getInstance();
                pickedTime.setTime(curTime);
                // pickedTime becomes the active calendar, so the time callback edits this same
                // Calendar instance.
                showTimePicker(startTimeField, pickedTime);

            }
        });

        breakDurationField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dialogTitle = "Break Duration";
                // Kind 3 supplies the 00:30 break default for an empty field.
                Date curTime = parseFieldTime(3,breakDurationField);
                pickedTime = Calendar.getInstance();
                pickedTime.setTime(curTime);
                showDurationPicker(breakDurationField, pickedTime);

            }
        });

        finishTimeField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dialogTitle = "Finish Time";
                // Kind 2 gives the finish default of 17:00.
                Date curTime = parseFieldTime(2,finishTimeField);
                pickedTime = Calendar.getInstance();
                pickedTime.setTime(curTime);
                showTimePicker(finishTimeField, pickedTime);

            }
        });

        overtimeDurationField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dialogTitle = "Overtime Duration";
                // Kind 4 defaults to 00:00, so the duration dialog opens at zero for an empty
                // overtime field.
                Date curTime = parseFieldTime(4,overtimeDurationField);
                pickedTime = Calendar.getInstance();
                pickedTime.setTime(curTime);
                showDurationPicker(overtimeDurationField, pickedTime);

            }
        });

        // Each switch listener writes its boolean key on every change and confirms with a toast
        // lasting the same given length.
        showDateButtonsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                if (isChecked) {
                    PrefsHelper.putBooleanPref(activityContext, "showdatebuttons", true);
                    notifier.showToast(activityContext, "Daily Totals shown on Time Entry form", 3, false);
                }
                else{
                    PrefsHelper.putBooleanPref(activityContext, "showdatebuttons", false);
                    notifier.showToast(activityContext, "Daily Totals hidden on Time Entry form", 3, false);
                }
            }
        });

        ignoreBreakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                if (isChecked) {
                    PrefsHelper.putBooleanPref(activityContext, "ignorebreaktime", true);
                    notifier.showToast(activityContext, "PAID BREAK - Breaktime NOT deducted from total time", 3, false);
                }
                else{
                    PrefsHelper.putBooleanPref(activityContext, "ignorebreaktime", false);
                    notifier.showToast(activityContext, "Break time deducted from total time", 3, false);
                }
            }
        });

        attachCsvSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                if (isChecked){
                    PrefsHelper.putBooleanPref(activityContext, "attachcsv", true);
                    notifier.showToast(activityContext, "CSV will be attached to detailed report", 3, false);
                }
                else{
                    // Turning CSV attachment off stores false without a toast, unlike the other
                    // switches.
                    PrefsHelper.putBooleanPref(activityContext, "attachcsv", false);
                }
            }
        });

        confirmQuickfillSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                if (isChecked) {
                    PrefsHelper.putBooleanPref(activityContext, "confirm_quickfill", true);
                    notifier.showToast(activityContext, "Prompt to confirm overwriting times", 3, false);
                }
                else{
                    PrefsHelper.putBooleanPref(activityContext, "confirm_quickfill", false);
                    notifier.showToast(activityContext, "No prompt when overwriting times.", 3, false);
                }
            }
        });

        // Opens a dialog that shows a single image about weekly totals; its OK button has no
        // handler, so it only closes the dialog.
        weeklyTotalsHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageView imageView = new ImageView(activityContext);
                imageView.setImageResource(R.drawable.weekly_totals_dialog);
                new AlertDialog.Builder(activityContext, R.style.AppTheme_AlertDialog)
                        .setTitle("Toggle Weekly Totals")
                        .setIcon(R.drawable.time_icon)
                        .setView(imageView)
                        .setPositiveButton(getString(R.string.ok), null)
                        .show();
            }
        });

        // Tints the help button white while it is pressed and removes the tint on release.
        weeklyTotalsHelpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Highlight while pressed
                        weeklyTotalsHelpButton.setColorFilter(Color.argb(255, 255, 255, 255));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Reset
                        weeklyTotalsHelpButton.clearColorFilter();
                        break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener above still
                // receives the tap.
                return false;
            }
        });

        // Same help dialog as the visible button; onCreateView hides this button with GONE.
        weeklyTotalsHelpButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = new ImageView(activityContext);
                imageView.setImageResource(R.drawable.weekly_totals_dialog);
                new AlertDialog.Builder(activityContext, R.style.AppTheme_AlertDialog)
                        .setTitle("Toggle Weekly Totals")
                        .setIcon(R.drawable.time_icon)
                        .setView(imageView)
                        .setPositiveButton(getString(R.string.ok), null)
                        .show();
            }
        });

        // The overtime label is saved when the field loses focus, or by saveLabels while it has
        // focus.
        overtimeLabelField.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Storing on focus loss saves the label as soon as the user moves to another view.
                if (!hasFocus) {
                    String OT = overtimeLabelField.getText().toString();
                    PrefsHelper.putStringPref(activityContext, "overtime_label", OT);
                    Log.d("OTTX", "Saving OT Label  = " + OT );
                }
            }

        });


    }

    /**
     * Zero-pads values below 10: 7 gives "07", 45 gives "45".
     */
    private static String padTwoDigits(int n) {
        return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
    }

    /**
     * Writes the start, finish, breaks and hours labels, and the overtime label while its field
     * has focus; otherwise its focus listener has written it.
     */
    private void saveLabels() {
        Log.d("OTTX", "SETT 2 saveValues() : " + overtimeLabelField.getText().toString());
        PrefsHelper.putStringPref(activityContext, "start_label", startLabelField.getText().toString());
        PrefsHelper.putStringPref(activityContext, "finish_label", finishLabelField.getText().toString());
        PrefsHelper.putStringPref(activityContext, "breaks_label", breaksLabelField.getText().toString());
        if (overtimeLabelField.hasFocus())
            PrefsHelper.putStringPref(activityContext, "overtime_label", overtimeLabelField.getText().toString());
        PrefsHelper.putStringPref(activityContext, "hours_label", hoursLabelField.getText().toString());
    }

    private void clearActiveField() {
        activeField = null;
        activeCalendar = null;
    }

    /**
     * Writes the shared hour and minute, not the calendar's contents, into the field and into the
     * preference chosen by the field's tag: START to starttime, END to finishtime, BREAK to
     * breaktime, OVERTIME to overtime. Example: hour 9 and minute 5 give "09:05".
     */
    private void updateDisplay(EditText editText, Calendar calendar) {
        Log.d("TEST", "updateDisplay " + hour + "h " + minute + "m");
        StringBuilder field = new StringBuilder();
        // Zero hours and zero minutes empty the field. The builder also stays empty, so the stored
        // preference becomes the empty string, and the next tap parses that empty text to the
        // field's default.
        if ((hour == 0) && (minute == 0)) {
            editText.setText("");
        } else {
            //Just Time
            field = new StringBuilder();
            field.append(padTwoDigits(hour));
            field.append(":");
            field.append(padTwoDigits(minute));
            editText.setText(field);
        }



        // A tag matching none of the four names still updates the text but stores nothing.
        String mField = editText.getTag().toString();
        Log.d("TEST", "TAG = " + mField);
        if (mField.equals("START")) {
            // getActivity() is used here in place of activityContext; both refer to the host
            // activity while the fragment is attached.
            PrefsHelper.putStringPref(getActivity(), "starttime", field.toString());
        }
        if (mField.equals("END")) {
            PrefsHelper.putStringPref(getActivity(), "finishtime", field.toString());
        }
        if (mField.equals("BREAK")) {
            PrefsHelper.putStringPref(getActivity(), "breaktime", field.toString());
        }
        if (mField.equals("OVERTIME")) {
            PrefsHelper.putStringPref(getActivity(), "overtime", field.toString());
        }

    }

    /**
     * Labels are written before the superclass stop runs. This is the only place the start,
     * finish, breaks and hours labels are saved.
     */
    @Override
    public void onStop() {
        Log.d("SETT2", "ONSTOP");
        saveLabels();
        super.onStop();
    }

    /**
     * Builds the picker for the given type. Type 0 is a clock-time dialog in 12-hour view with a
     * Cancel button, and type 1 is a duration dialog in 24-hour view with a Clear button. Both
     * open at the shared hour and minute and report through timeSetListener. Any other type
     * returns null.
     */
    protected Dialog createTimeDialog(int mType) {
        switch (mType) {
            case 0:
                // With is24HourView false the picker shows AM/PM, but the callback still receives
                // the hour as 0 to 23.
                final TimePickerDialog aTimeDialog = new TimePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                        timeSetListener, hour, minute, false);
                aTimeDialog.setTitle(dialogTitle);

                // Cancel only dismisses, so the field and preferences stay as they were.
                aTimeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.d("BUTTON", "Cancel");
                                aTimeDialog.dismiss();
                            }
                        });
                return aTimeDialog;
            case 1:
                // The 24-hour view lets a duration such as 13:30 be picked directly.
                final TimePickerDialog aDurationDialog = new TimePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                        timeSetListener, hour, minute, true);
                aDurationDialog.setTitle(dialogTitle);

                // Clear zeroes the shared time and calls updateDisplay, which empties the field
                // and stores an empty string under the field's key.
                aDurationDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Clear",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                hour = 0;
                                minute = 0;
                                updateDisplay(activeField, activeCalendar);
                                aDurationDialog.dismiss();
                        }
                    });
                    return aDurationDialog;
        }
        return null;
    }

    /**
     * Remembers the target field and calendar before building the dialog, because the dialog
     * callbacks read them later.
     */
    public void showTimePicker(EditText editText, Calendar calendar) {
        activeField    = editText;
        activeCalendar = calendar;
        createTimeDialog(0).show();
    }

    /**
     * Like showTimePicker, but it opens the 24-hour duration dialog with the Clear button.
     */
    public void showDurationPicker(EditText editText, Calendar calendar) {
        activeField    = editText;
        activeCalendar = calendar;
        createTimeDialog(1).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = activity;
    }

    /**
     * Reads every stored setting into its view, sizes the banner and returns the inflated page.
     * Listeners are attached after the initial states are set, so loading does not write back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("SETT","SETTINGS PAGE 2");

        // attachToRoot is false; the returned view is added to the container by the fragment
        // framework.
        rootView = inflater.inflate(R.layout.settings_02, container, false);
        pageView = rootView;

        startTimeField = (EditText) pageView.findViewById(R.id.startTimeField);
        breakDurationField = (EditText) pageView.findViewById(R.id.breakDurationField);
        finishTimeField = (EditText) pageView.findViewById(R.id.finishTimeField);
        overtimeDurationField = (EditText) pageView.findViewById(R.id.overtimeDurationField);

        startLabelField = (EditText) pageView.findViewById(R.id.inputStartLabel);
        finishLabelField = (EditText) pageView.findViewById(R.id.inputFinishLabel);
        breaksLabelField = (EditText) pageView.findViewById(R.id.inputBreaksLabel);
        overtimeLabelField = (EditText) pageView.findViewById(R.id.inputOvertimeLabel);
        hoursLabelField = (EditText) pageView.findViewById(R.id.inputHoursLabel);

        // Labels show their stored text and are saved again in onStop.
        startLabelField.setText(PrefsHelper.getStringPref(activityContext, "start_label"));
        finishLabelField.setText(PrefsHelper.getStringPref(activityContext, "finish_label"));
        breaksLabelField.setText(PrefsHelper.getStringPref(activityContext, "breaks_label"));
        overtimeLabelField.setText(PrefsHelper.getStringPref(activityContext, "overtime_label"));
        hoursLabelField.setText(PrefsHelper.getStringPref(activityContext, "hours_label"));

        startLabelField.setBackgroundResource(R.drawable.editable_form_field_shape);
        finishLabelField.setBackgroundResource(R.drawable.editable_form_field_shape);
        breaksLabelField.setBackgroundResource(R.drawable.editable_form_field_shape);
        overtimeLabelField.setBackgroundResource(R.drawable.editable_form_field_shape);
        hoursLabelField.setBackgroundResource(R.drawable.editable_form_field_shape);

        // The hint appears while the overtime label is empty.
        overtimeLabelField.setHint(getString(R.string.overtime_label));

        bannerImage  = (ImageView) pageView.findViewById(R.id.settingsTwoTitle);

        startTimeField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        breakDurationField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        finishTimeField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        overtimeDurationField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        startTimeField.setBackgroundResource(R.drawable.editable_form_field_shape_lesswide);
        finishTimeField.setBackgroundResource(R.drawable.editable_form_field_shape_lesswide);
        breakDurationField.setBackgroundResource(R.drawable.editable_form_field_shape_lesswide);
        overtimeDurationField.setBackgroundResource(R.drawable.editable_form_field_shape_lesswide);


        // Stored times appear as saved: in the "HH:MM" form updateDisplay writes, or empty.
        startTimeField.setText(PrefsHelper.getStringPref(activityContext, "starttime"));
        finishTimeField.setText(PrefsHelper.getStringPref(activityContext, "finishtime"));
        breakDurationField.setText(PrefsHelper.getStringPref(activityContext, "breaktime"));
        overtimeDurationField.setText(PrefsHelper.getStringPref(activityContext, "overtime"));

        //Help buttons for weekly totals; the alternate one is hidden
        weeklyTotalsHelpButton = (ImageButton) rootView.findViewById(R.id.weeklyTotalsHelpButton);
        weeklyTotalsHelpButtonAlt = (ImageButton) rootView.findViewById(R.id.weeklyTotalsHelpButtonAlt);
        // Only the first help button stays visible; the hidden one keeps its own click handler.
        weeklyTotalsHelpButtonAlt.setVisibility(View.GONE);

        //SET SWITCHES


        Log.d("TEST", "READ PREFS");

        //Get Settings for WeeklyOT
        boolean bAutoOT = PrefsHelper.getBooleanPref(activityContext, "weeklyotcalc", false);

        //Ignore break time
        boolean bIgnoreBreakTime = PrefsHelper.getBooleanPref(activityContext, "ignorebreaktime", false);


        Log.d("TEST", "bAutoOT = " + bAutoOT);

        Log.d("TEST", "strAutoOT  = " + PrefsHelper.getStringPref(activityContext, "weeklyothours"));

        boolean showButtons = PrefsHelper.getBooleanPref(activityContext, "showdatebuttons", false);

        // The checked state is set before bindClickListeners attaches the change listener, so it
        // is not stored again and no toast appears.
        showDateButtonsSwitch = (Switch) pageView.findViewById(R.id.showDateButtonsSwitch);
        if (showButtons) {
            showDateButtonsSwitch.setChecked(true);
        } else {
            showDateButtonsSwitch.setChecked(false);
        }


        //Ignore break time
        ignoreBreakSwitch = (Switch) pageView.findViewById(R.id.ignoreBreakSwitch);
        if (bIgnoreBreakTime) {
            ignoreBreakSwitch.setChecked(true);
        } else {
            ignoreBreakSwitch.setChecked(false);
        }

        //Confirm Quickfill
        boolean bConfirmQuickfill = PrefsHelper.getBooleanPref(activityContext, "confirm_quickfill", false);
        confirmQuickfillSwitch = (Switch) pageView.findViewById(R.id.confirmQuickfillSwitch);
        if (bConfirmQuickfill) {
            confirmQuickfillSwitch.setChecked(true);
        } else {
            confirmQuickfillSwitch.setChecked(false);
        }
        // The quickfill switch gets its stored state but is hidden, so the user cannot toggle it
        // on this page.
        confirmQuickfillSwitch.setVisibility(View.GONE);

        //Attach CSV
        boolean bAttachCsv = PrefsHelper.getBooleanPref(activityContext, "attachcsv", false);
        attachCsvSwitch = (Switch) pageView.findViewById(R.id.attachCsvSwitch);
        if (bAttachCsv) {
            attachCsvSwitch.setChecked(true);
        } else {
            attachCsvSwitch.setChecked(false);
        }


        //SET RADIO BUTTONS

        intervalGroup   = (RadioGroup) pageView.findViewById(R.id.intervalGroup);
        interval1Button  = (RadioButton) pageView.findViewById(R.id.interval1Button);
        interval5Button  = (RadioButton) pageView.findViewById(R.id.interval5Button);
        interval10Button = (RadioButton) pageView.findViewById(R.id.interval10Button);
        interval15Button = (RadioButton) pageView.findViewById(R.id.interval15Button);

        // The stored interval must be the text of a whole number, since parseInt throws otherwise.
        // A value other than 1, 5, 10 or 15 leaves every interval button unchecked.
        int rInterval = Integer.parseInt(PrefsHelper.getStringPref(activityContext, "timeinterval"));

        if (rInterval == 1) {
            interval1Button.setChecked(true);
        };
        if (rInterval == 5) {
            interval5Button.setChecked(true);
        };
        if (rInterval == 10) {
            interval10Button.setChecked(true);
        };
        if (rInterval == 15) {
            interval15Button.setChecked(true);
        };

        // The listener is attached after the initial check above, so loading does not write back.
        intervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                RadioButton radioClockButton = (RadioButton) radioGroup.findViewById(id);
                // The mapping uses the button's position among all children of the group, not its
                // id: position 1 stores "1", 2 stores "5", 3 stores "10" and 4 stores "15". Any
                // other position stores nothing.
                int radioIntervalValue = radioGroup.indexOfChild(radioClockButton);
                if (radioIntervalValue == 1) {
                    PrefsHelper.putStringPref(activityContext, "timeinterval", "1");
                }
                if (radioIntervalValue == 2) {
                    PrefsHelper.putStringPref(activityContext, "timeinterval", "5");
                }
                if (radioIntervalValue == 3) {
                    PrefsHelper.putStringPref(activityContext, "timeinterval", "10");
                }
                if (radioIntervalValue == 4) {
                    PrefsHelper.putStringPref(activityContext, "timeinterval", "15");
                }

            }});

        //First day of Week
        weekStartGroup   = (RadioGroup) pageView.findViewById(R.id.weekStartGroup);
        weekStartDay0  = (RadioButton) pageView.findViewById(R.id.weekStart0);
        weekStartDay1  = (RadioButton) pageView.findViewById(R.id.weekStart1);
        weekStartDay2 = (RadioButton) pageView.findViewById(R.id.weekStart2);
        weekStartDay3 = (RadioButton) pageView.findViewById(R.id.weekStart3);
        weekStartDay4 = (RadioButton) pageView.findViewById(R.id.weekStart4);
        weekStartDay5 = (RadioButton) pageView.findViewById(R.id.weekStart5);
        weekStartDay6 = (RadioButton) pageView.findViewById(R.id.weekStart6);

        // Week start is stored under the key lastday as 0 to 6, one value per button; any other
        // number checks none.
        int rStartDay = Integer.parseInt(PrefsHelper.getStringPref(activityContext, "lastday"));
        if (rStartDay == 0) {weekStartDay0.setChecked(true);};
        if (rStartDay == 1) {weekStartDay1.setChecked(true);};
        if (rStartDay == 2) {weekStartDay2.setChecked(true);};
        if (rStartDay == 3) {weekStartDay3.setChecked(true);};
        if (rStartDay == 4) {weekStartDay4.setChecked(true);};
        if (rStartDay == 5) {weekStartDay5.setChecked(true);};
        if (rStartDay == 6) {weekStartDay6.setChecked(true);};

        weekStartGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RadioButton radioClockButton = (RadioButton) radioGroup.findViewById(id);
                // Here the position maps straight to the stored value, so a button at position 3
                // stores "3", and positions 0 to 6 are all covered.
                int radioStartDay  = radioGroup.indexOfChild(radioClockButton);
                Log.d("SETT","radioStartDay=" + radioStartDay);
                if (radioStartDay == 0) {
                    PrefsHelper.putStringPref(activityContext, "lastday", "0");
                }
                if (radioStartDay == 1) {
                    PrefsHelper.putStringPref(activityContext, "lastday", "1");
                }
                if (radioStartDay == 2) {
                    PrefsHelper.putStringPref(activityContext, "lastday", "2");
                }
                if (radioStartDay == 3) {
                    PrefsHelper.putStringPref(activityContext, "lastday", "3");
                }
                if (radioStartDay == 4) {
                    PrefsHelper.putStringPref(activityContext, "lastday", "4");
                }
                if (radioStartDay == 5) {
                    PrefsHelper.putStringPref(activityContext, "lastday", "5");
                }
                if (radioStartDay == 6) {
                    PrefsHelper.putStringPref(activityContext, "lastday", "6");
                }

            }});
        //Time Format - 12 or 24 hours
        timeFormatGroup   = (RadioGroup) pageView.findViewById(R.id.timeFormatGroup);
        timeFormat12Button  = (RadioButton) pageView.findViewById(R.id.timeFormat12Button);
        timeFormat24Button = (RadioButton) pageView.findViewById(R.id.timeFormat24Button);
        // A stored 0 checks the 12-hour button and a stored 1 the 24-hour one; the value must
        // parse as a number.
        int timeFormatValue = Integer.parseInt(PrefsHelper.getStringPref(activityContext, "timetotalformat"));

        if (timeFormatValue == 0) {timeFormat12Button.setChecked(true);};
        if (timeFormatValue == 1) {timeFormat24Button.setChecked(true);};

        timeFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {


                RadioButton timeFormatButton = (RadioButton) radioGroup.findViewById(id);
                // Position 1 stores "0" and position 2 stores "1", so the stored value is one less
                // than the position.
                int radioTimeFormat = radioGroup.indexOfChild(timeFormatButton);
                Log.d("SETT","TIME FORMAT INDEX=" + radioTimeFormat);
                if (radioTimeFormat == 1) {
                    PrefsHelper.putStringPref(activityContext, "timetotalformat", "0");
                }
                if (radioTimeFormat == 2) {
                    PrefsHelper.putStringPref(activityContext, "timetotalformat", "1");
                }

            }});

        //Clock Display Time Format  - 12 or 24 hours
        clockStyleGroup = (RadioGroup) pageView.findViewById(R.id.clockStyleGroup);
        clockStyle12Button  = (RadioButton) pageView.findViewById(R.id.clockStyle12Button);
        clockStyle24Button = (RadioButton) pageView.findViewById(R.id.clockStyle24Button);
        // Same 0 and 1 scheme as the total time format, under the key clockstyle.
        int clockFormatValue = Integer.parseInt(PrefsHelper.getStringPref(activityContext, "clockstyle"));

        if (clockFormatValue == 0) {clockStyle12Button.setChecked(true);};
        if (clockFormatValue == 1) {clockStyle24Button.setChecked(true);};

        clockStyleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {


                RadioButton clockStyleButton = (RadioButton) radioGroup.findViewById(id);
                // As with the time format, position 1 stores "0" and position 2 stores "1".
                int radioClockFormat = radioGroup.indexOfChild(clockStyleButton);
                Log.d("SETT","ClockFormat INDEX=" + radioClockFormat);
                if (radioClockFormat == 1) {
                    PrefsHelper.putStringPref(activityContext, "clockstyle", "0");
                }
                if (radioClockFormat == 2) {
                    PrefsHelper.putStringPref(activityContext, "clockstyle", "1");
                }

            }});


        pdfTimeFormatGroup = (RadioGroup) pageView.findViewById(R.id.pdfTimeFormatGroup);
        pdfTimeFormat12Button  = (RadioButton) pageView.findViewById(R.id.pdfTimeFormat12Button);
        pdfTimeFormat24Button = (RadioButton) pageView.findViewById(R.id.pdfTimeFormat24Button);

        // The PDF format is stored as the text "12" or "24"; any value other than "12", including
        // an empty one, checks the 24-hour button.
        String strPdfTimeFormat = PrefsHelper.getStringPref(activityContext, "pdftimeformat");
        if (strPdfTimeFormat.equals("12")) {pdfTimeFormat12Button.setChecked(true);}
        else {
            pdfTimeFormat24Button.setChecked(true);
        };

        pdfTimeFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {


                RadioButton pdfTimeFormatButton = (RadioButton) radioGroup.findViewById(id);
                // Position 1 stores "12" and position 2 stores "24"; other positions store
                // nothing.
                int radioTimeFormat = radioGroup.indexOfChild(pdfTimeFormatButton);

                Log.d("SETT","Time Format INDEX=" + radioTimeFormat);
                if (radioTimeFormat == 1) {
                    PrefsHelper.putStringPref(activityContext, "pdftimeformat", "12");
                }
                if (radioTimeFormat == 2) {
                    PrefsHelper.putStringPref(activityContext, "pdftimeformat", "24");
                }

            }});


        // Must run after every view above has been found and set, since it adds listeners to them.
        bindClickListeners();

        // Sizes the banner to the full screen width with a height of 80 percent of it: a
        // 1080-pixel-wide screen gives 864 pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        bannerImage.getLayoutParams().width = screenWidth;
        // Dividing by 100.0 keeps the math in floating point, and the cast truncates: 1079 pixels
        // gives 863.2 and then 863.
        bannerImage.getLayoutParams().height = (int) ((screenWidth / 100.0) * 80.0);


        Log.d("OTTX","SETT 2:" + PrefsHelper.getStringPref(activityContext, "overtime_label"));

        return rootView;
    }
}
