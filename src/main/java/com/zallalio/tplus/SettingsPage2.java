/*
 * A settings page that loads stored preferences into text fields, switches and radio groups, and
 * writes each change back through Prefs. The four time fields open a time picker: the click
 * handler seeds the shared hour and minute fields from the field's text via getDefaultTime,
 * records the target field, and builds a 12-hour dialog for start and finish or a 24-hour dialog
 * for durations. The time-set callback then formats hour and minute into the field and saves them
 * under a key chosen by the field's tag. Switches and radio groups are restored before their
 * listeners are attached, so restoring fires no writes or toasts. The label texts are saved by
 * saveValues on stop, and the overtime label is also saved when its field loses focus.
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
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingsPage2 extends Fragment {

    View view;
    ImageView imageViewHint;
    protected View mView;
    private Context mContext;
    /**
     * The four editText fields hold default times, and the five lbl fields hold user-editable
     * column labels that are restored from and saved back to the "_label" preference keys.
     */
    EditText editTextSt, editTextBr, editTextEn, editTextOt, lblStart, lblFinish, lblBreak, lblHours, lblOvertime;
    ImageButton btnInfo, btnInfoLabel;
    Switch switchAttachCSV, switchShowDateButtons, switchConfirmQuickFill;
    Switch switchIgnoreBreakTime;

    /**
     * Rebuilt on each time-field click from getDefaultTime's result and handed to the show methods
     * as the active Calendar.
     */
    private Calendar startDate;
    /**
     * createdDialog switches on these ids: showDateDialog passes 0 for the 12-hour clock-time
     * picker, and showDurationDialog passes 1 for the 24-hour duration picker.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    /**
     * The field and Calendar that the open dialog writes back to, set by the show methods before
     * the dialog is built.
     */
    private EditText activeDateDisplay;
    private Calendar activeDate;
    /**
     * Shared by getDefaultTime, which seeds them; createdDialog, which uses them as the picker's
     * start values; onTimeSet and Clear, which overwrite them; and updateDisplay, which formats
     * them.
     */
    private int hour;
    private int minute;
    /**
     * Set by each time-field click handler just before its dialog is built, and used as that
     * dialog's title.
     */
    String Time_Label = "";

    private RadioGroup radioTimeInterval;
    private RadioButton radioTime1;
    private RadioButton radioTime5;
    private RadioButton radioTime10;
    private RadioButton radioTime15;

    private RadioGroup radioGroupDurationFormat;
    private RadioButton radioButtonHM;
    private RadioButton radioButtonDecimal;

    private RadioGroup radioGroupClockFormat;
    private RadioButton radioButtonClockDefault;
    private RadioButton radioButtonClockDial;

    private RadioGroup radioGroupTimeFormat;
    private RadioButton radioButtonAMPM;
    private RadioButton radioButtonMilitary;

    private RadioGroup radioStartDay;
    private RadioButton radioSat, radioSun, radioMon, radioTue, radioWed, radioThu, radioFri;

    final UtilityFunctions util = new UtilityFunctions(mContext);

    /**
     * Stores the host activity as the context for every Prefs call, so it has to run before
     * onCreateView reads any preference.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("SETT", "SETTINGS PAGE 2");

        // The view is inflated without attaching to the container, as a fragment's onCreateView
        // requires; mView and view refer to the same root.
        view = inflater.inflate(R.layout.activity_settings_2,
                container, false);

        mView = view;

        editTextSt = view.findViewById(R.id.editTextSt);
        editTextBr = mView.findViewById(R.id.editTextBr);
        editTextEn = mView.findViewById(R.id.editTextEn);
        editTextOt = mView.findViewById(R.id.editTextOt);

        lblStart = mView.findViewById(R.id.lblStart);
        lblFinish = mView.findViewById(R.id.lblFinish);
        lblBreak = mView.findViewById(R.id.lblBreak);
        lblOvertime = mView.findViewById(R.id.lblOvertime);
        lblHours = mView.findViewById(R.id.lblHours);

        // Labels round-trip through the same keys that saveValues writes, so an edit survives the
        // next time the page opens.
        lblStart.setText(Prefs.Read(mContext, "start_label"));
        lblFinish.setText(Prefs.Read(mContext, "finish_label"));
        lblBreak.setText(Prefs.Read(mContext, "breaks_label"));
        lblOvertime.setText(Prefs.Read(mContext, "overtime_label"));
        lblHours.setText(Prefs.Read(mContext, "hours_label"));

        // The hint shows the default overtime wording whenever the stored overtime label is empty.
        lblOvertime.setHint(getString(R.string.overtime));

        imageViewHint = mView.findViewById(R.id.imageViewHint);

        editTextSt.setGravity(Gravity.CENTER);
        editTextBr.setGravity(Gravity.CENTER);
        editTextEn.setGravity(Gravity.CENTER);
        editTextOt.setGravity(Gravity.CENTER);

        editTextSt.setBackgroundResource(R.drawable.edittext_bg);
        editTextEn.setBackgroundResource(R.drawable.edittext_bg);
        editTextBr.setBackgroundResource(R.drawable.edittext_bg);
        editTextOt.setBackgroundResource(R.drawable.edittext_bg);

        // The fields show the stored defaults as text; getDefaultTime later parses that same text
        // back into hour and minute when a field is tapped.
        editTextSt.setText(Prefs.Read(mContext, "starttime"));
        editTextEn.setText(Prefs.Read(mContext, "finishtime"));
        editTextBr.setText(Prefs.Read(mContext, "breaktime"));
        editTextOt.setText(Prefs.Read(mContext, "overtime"));

        btnInfo = view.findViewById(R.id.btnInfoWeeklyTotal);
        btnInfoLabel = view.findViewById(R.id.btnInfoLabel);
        // Only the label info button is hidden; its click listener is still attached in
        // addListeners.
        btnInfoLabel.setVisibility(View.GONE);

        Log.d("TEST", "READ PREFS");
        final boolean bAutoOT = Prefs.ReadBoolean(mContext, "weeklyotcalc", false);
        final boolean ignoreBreakTime = Prefs.ReadBoolean(mContext, "ignorebreaktime", false);

        Log.d("TEST", "bAutoOT = " + bAutoOT);
        Log.d("TEST", "strAutoOT  = " + Prefs.Read(mContext, "weeklyothours"));

        final boolean bShowTotalsOnForm = Prefs.ReadBoolean(mContext, "showdatebuttons", false);
        // The checked state is set here, before addListeners attaches the change listener, so
        // restoring it writes no preference and shows no toast.
        switchShowDateButtons = mView.findViewById(R.id.switchShowDateButtons);
        if (bShowTotalsOnForm) {
            switchShowDateButtons.setChecked(true);
        } else {
            switchShowDateButtons.setChecked(false);
        }

        switchIgnoreBreakTime= mView.findViewById(R.id.switchIgnoreBreakTime);
        if (ignoreBreakTime) {
            switchIgnoreBreakTime.setChecked(true);
        } else {
            switchIgnoreBreakTime.setChecked(false);
        }

        final boolean bConfirmQuickFill = Prefs.ReadBoolean(mContext, "confirm_quickfill", false);
        switchConfirmQuickFill = mView.findViewById(R.id.switchConfirmQuickFill);
        if (bConfirmQuickFill) {
            switchConfirmQuickFill.setChecked(true);
        } else {
            switchConfirmQuickFill.setChecked(false);
        }
        // The quick-fill switch is restored and given a listener but kept hidden, so the user
        // cannot change it from this page.
        switchConfirmQuickFill.setVisibility(View.GONE);

        final boolean bAttachCSV = Prefs.ReadBoolean(mContext, "attachcsv", false);
        switchAttachCSV = mView.findViewById(R.id.switchAttachCSV);
        if (bAttachCSV) {
            switchAttachCSV.setChecked(true);
        } else {
            switchAttachCSV.setChecked(false);
        }

        radioTimeInterval = mView.findViewById(R.id.radioGroupTimeInterval);
        radioTime1 = mView.findViewById(R.id.radioButton1);
        radioTime5 = mView.findViewById(R.id.radioButton5);
        radioTime10 = mView.findViewById(R.id.radioButton10);
        radioTime15 = mView.findViewById(R.id.radioButton15);
        // Integer.parseInt throws if the stored value is not a number string. Only 1, 5, 10 and 15
        // check a button, and any other value leaves the group unchecked.
        int rdioTimeInterval = Integer.parseInt(Prefs.Read(mContext, "timeinterval"));
        if (rdioTimeInterval == 1) {
            radioTime1.setChecked(true);
        }
        if (rdioTimeInterval == 5) {
            radioTime5.setChecked(true);
        }
        if (rdioTimeInterval == 10) {
            radioTime10.setChecked(true);
        }
        if (rdioTimeInterval == 15) {
            radioTime15.setChecked(true);
        }
        // Saving goes by child position while restoring goes by stored value. Positions 1 to 4 map
        // to 1, 5, 10 and 15, so the layout must keep the buttons in that order at those
        // positions. A check at position 0 writes nothing.
        radioTimeInterval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                int index = group.indexOfChild(group.findViewById(checkedId));
                if (index == 1) {
                    Prefs.Write(mContext, "timeinterval", "1");
                }
                if (index == 2) {
                    Prefs.Write(mContext, "timeinterval", "5");
                }
                if (index == 3) {
                    Prefs.Write(mContext, "timeinterval", "10");
                }
                if (index == 4) {
                    Prefs.Write(mContext, "timeinterval", "15");
                }
            }
        });

        radioStartDay = mView.findViewById(R.id.radioGroupStartDay);
        radioSat = mView.findViewById(R.id.radioButtonSat);
        radioSun = mView.findViewById(R.id.radioButtonSun);
        radioMon = mView.findViewById(R.id.radioButtonMon);
        radioTue = mView.findViewById(R.id.radioButtonTue);
        radioWed = mView.findViewById(R.id.radioButtonWed);
        radioThu = mView.findViewById(R.id.radioButtonThu);
        radioFri = mView.findViewById(R.id.radioButtonFri);
        // Stored values 0 to 6 select Saturday through Friday in that order.
        int rdioStartDay = Integer.parseInt(Prefs.Read(mContext, "lastday"));
        if (rdioStartDay == 0) {
            radioSat.setChecked(true);
        }
        if (rdioStartDay == 1) {
            radioSun.setChecked(true);
        }
        if (rdioStartDay == 2) {
            radioMon.setChecked(true);
        }
        if (rdioStartDay == 3) {
            radioTue.setChecked(true);
        }
        if (rdioStartDay == 4) {
            radioWed.setChecked(true);
        }
        if (rdioStartDay == 5) {
            radioThu.setChecked(true);
        }
        if (rdioStartDay == 6) {
            radioFri.setChecked(true);
        }
        // The child position is written directly as the value, for example position 3 saves "3".
        // This matches the restore above only while the buttons sit at positions 0 to 6 in the
        // order Saturday to Friday.
        radioStartDay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                int index = group.indexOfChild(group.findViewById(checkedId));
                Log.d("SETT", "radioStartDay=" + index);
                if (index == 0) {
                    Prefs.Write(mContext, "lastday", "0");
                }
                if (index == 1) {
                    Prefs.Write(mContext, "lastday", "1");
                }
                if (index == 2) {
                    Prefs.Write(mContext, "lastday", "2");
                }
                if (index == 3) {
                    Prefs.Write(mContext, "lastday", "3");
                }
                if (index == 4) {
                    Prefs.Write(mContext, "lastday", "4");
                }
                if (index == 5) {
                    Prefs.Write(mContext, "lastday", "5");
                }
                if (index == 6) {
                    Prefs.Write(mContext, "lastday", "6");
                }
            }
        });

        radioGroupDurationFormat = mView.findViewById(R.id.radioGroupDurationFormat);
        radioButtonHM = mView.findViewById(R.id.radioButtonHM);
        radioButtonDecimal = mView.findViewById(R.id.radioButtonDecimal);

        // Stored 0 selects hours and minutes, and 1 selects decimal. The listener below saves
        // child position 1 as "0" and position 2 as "1".
        int rdioDurationFormat = Integer.parseInt(Prefs.Read(mContext, "timetotalformat"));
        if (rdioDurationFormat == 0) {
            radioButtonHM.setChecked(true);
        }
        if (rdioDurationFormat == 1) {
            radioButtonDecimal.setChecked(true);
        }
        radioGroupDurationFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                int index = group.indexOfChild(group.findViewById(checkedId));
                Log.d("SETT", "TIME FORMAT INDEX=" + index);
                if (index == 1) {
                    Prefs.Write(mContext, "timetotalformat", "0");
                }
                if (index == 2) {
                    Prefs.Write(mContext, "timetotalformat", "1");
                }
            }
        });

        radioGroupClockFormat = mView.findViewById(R.id.radioGroupClockStyle);
        radioButtonClockDefault = mView.findViewById(R.id.radioButtonClockDefault);
        radioButtonClockDial = mView.findViewById(R.id.radioButtonClockDial);

        // Stored 0 selects the default clock style and 1 selects the dial. The listener maps child
        // position 1 to "0" and position 2 to "1", and position 0 writes nothing.
        int rdioClockFormat = Integer.parseInt(Prefs.Read(mContext, "clockstyle"));
        if (rdioClockFormat == 0) {
            radioButtonClockDefault.setChecked(true);
        }
        if (rdioClockFormat == 1) {
            radioButtonClockDial.setChecked(true);
        }

        radioGroupClockFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                int index = group.indexOfChild(group.findViewById(checkedId));
                Log.d("SETT", "ClockFormat INDEX=" + index);
                if (index == 1) {
                    Prefs.Write(mContext, "clockstyle", "0");
                }
                if (index == 2) {
                    Prefs.Write(mContext, "clockstyle", "1");
                }
            }
        });

        radioGroupTimeFormat = mView.findViewById(R.id.radioGroupTimeFormat);
        radioButtonAMPM = mView.findViewById(R.id.radioButtonAMPM);
        radioButtonMilitary = mView.findViewById(R.id.radioButtonMilitary);

        // Only the exact string "12" selects AM/PM, and any other stored value, including an empty
        // one, selects the 24-hour button.
        String rdioTimeFormat = Prefs.Read(mContext, "pdftimeformat");
        if (rdioTimeFormat.equals("12")) {
            radioButtonAMPM.setChecked(true);
        } else {
            radioButtonMilitary.setChecked(true);
        }

        radioGroupTimeFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                int index = group.indexOfChild(group.findViewById(checkedId));
                Log.d("SETT", "Time Format INDEX=" + index);
                // Position 1 saves "12" and position 2 saves "24", so a saved value always
                // restores through the equals check above.
                if (index == 1) {
                    Prefs.Write(mContext, "pdftimeformat", "12");
                }
                if (index == 2) {
                    Prefs.Write(mContext, "pdftimeformat", "24");
                }
            }
        });

        // Add listeners
        addListeners();

        // get screen size
        DisplayMetrics dm = new DisplayMetrics();
        // Requires the fragment to be attached, since getActivity supplies the window; the metrics
        // are in pixels for the default display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        imageViewHint.getLayoutParams().width = screenWidth;
        // The hint image spans the screen width at a height of 80 percent of it. For example, a
        // 1080-pixel-wide screen gives 1080 / 100 * 80 = 864 pixels.
        imageViewHint.getLayoutParams().height = (int) ((float) screenWidth / 100.0 * 80.0);

        Log.d("OTTX", "SETT 2:" + Prefs.Read(mContext, "overtime_label"));

        return view;
    }

    /**
     * Called once from onCreateView after every switch has been restored, so none of these
     * listeners fires for the initial state.
     */
    private void addListeners() {

        // The number passed to getDefaultTime selects the default used when the field is empty.
        // getDefaultTime must run before the show call, because it sets the hour and minute that
        // createdDialog reads.
        editTextSt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Time_Label = "Start Time";
                Date defaultTime = getDefaultTime(1, editTextSt);
                startDate = Calendar.getInstance();
                startDate.setTime(defaultTime);
                showDateDialog(editTextSt, startDate);

            }
        });


        // Break and overtime open the duration dialog, which is 24-hour and has a Clear button.
        // Start and finish open the AM/PM dialog, which has a Cancel button.
        editTextBr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Time_Label = "Break Duration";
                Date defaultTime = getDefaultTime(3, editTextBr);
                startDate = Calendar.getInstance();
                startDate.setTime(defaultTime);
                showDurationDialog(editTextBr, startDate);

            }
        });

        editTextEn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Time_Label = "Finish Time";
                Date defaultTime = getDefaultTime(2, editTextEn);
                startDate = Calendar.getInstance();
                startDate.setTime(defaultTime);
                showDateDialog(editTextEn, startDate);
            }
        });

        editTextOt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Time_Label = "Overtime Duration";
                Date defaultTime = getDefaultTime(4, editTextOt);
                startDate = Calendar.getInstance();
                startDate.setTime(defaultTime);
                showDurationDialog(editTextOt, startDate);
            }
        });

        // Each switch writes its boolean as soon as it changes, and most also show a toast.
        // Turning off the CSV attachment writes the preference without a toast.
        switchShowDateButtons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This will get called when the state of the switch changes
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Prefs.WriteBoolean(mContext, "showdatebuttons", true);
                    util.CustomToast(mContext, "Daily Totals shown on Time Entry form", 3, false);

                } else {
                    Prefs.WriteBoolean(mContext, "showdatebuttons", false);
                    util.CustomToast(mContext, "Daily Totals hidden on Time Entry form", 3, false);
                }
            }
        });

        switchIgnoreBreakTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This will get called when the state of the switch changes
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Prefs.WriteBoolean(mContext, "ignorebreaktime", true);
                    util.CustomToast(mContext, "PAID BREAK - Breaktime NOT deducted from total time", 3, false);

                } else {
                    Prefs.WriteBoolean(mContext, "ignorebreaktime", false);
                    util.CustomToast(mContext, "Break time deducted from total time", 3, false);
                }
            }
        });

        switchAttachCSV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This will get called when the state of the switch changes
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Prefs.WriteBoolean(mContext, "attachcsv", true);
                    util.CustomToast(mContext, "CSV will be attached to detailed report", 3, false);
                } else {
                    Prefs.WriteBoolean(mContext, "attachcsv", false);
                }
            }
        });

        switchConfirmQuickFill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This will get called when the state of the switch changes
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Prefs.WriteBoolean(mContext, "confirm_quickfill", true);
                    util.CustomToast(mContext, "Prompt to confirm overwriting times", 3, false);
                } else {
                    Prefs.WriteBoolean(mContext, "confirm_quickfill", false);
                    util.CustomToast(mContext, "No prompt when overwriting times.", 3, false);
                }
            }
        });

        // Weekly totals info dialog
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh ImageView is built for each dialog, because a view can belong to only
                // one parent. The null button listener lets the button simply close the dialog.
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.weekly_totals);
                new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle("Toggle Weekly Totals")
                        .setIcon(R.drawable.ic_info_black_24dp)
                        .setView(imageView)
                        .setPositiveButton(getString(R.string.done), null)
                        .show();

            }
        });

        // Highlight the info button while pressed
        btnInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN tints the icon white and ACTION_UP clears the tint.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btnInfo.setColorFilter(Color.argb(255, 255, 255, 255));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btnInfo.clearColorFilter();
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener still
                // receives the tap and opens the dialog.
                return false;
            }
        });

        // Weekly totals info dialog
        btnInfoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imgView = new ImageView(mContext);
                imgView.setImageResource(R.drawable.weekly_totals);
                new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle("Toggle Weekly Totals")
                        .setIcon(R.drawable.ic_info_black_24dp)
                        .setView(imgView)
                        .setPositiveButton(getString(R.string.done), null)
                        .show();
            }
        });

        // The overtime label is saved when its field loses focus, or by saveValues while it has
        // focus.
        lblOvertime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only on focus loss, so typing alone writes nothing. saveValues covers the
                // case where the field still has focus when the page stops.
                if (hasFocus == false) {
                    String strOTLabel = lblOvertime.getText().toString();
                    Prefs.Write(mContext, "overtime_label", strOTLabel);
                    Log.d("OTTX", "Saving OT Label  = " + strOTLabel);
                }
            }
        });
    }

    /**
     * Records the target field and Calendar for the callbacks, then builds and shows the 12-hour
     * picker through id 0.
     */
    public void showDateDialog(EditText inputTxt, Calendar c) {
        activeDateDisplay = inputTxt;
        activeDate = c;
        createdDialog(0).show();

    }

    /**
     * Same as showDateDialog but with id 1, the 24-hour duration picker, whose Clear button also
     * relies on activeDateDisplay being set here.
     */
    public void showDurationDialog(EditText inputTxt, Calendar c) {
        activeDateDisplay = inputTxt; // editText
        activeDate = c;
        createdDialog(1).show();
    }

    /**
     * Builds a new dialog on every call, seeded from the current hour and minute. An id other than
     * 0 or 1 returns null, and the show calls would then throw.
     */
    protected Dialog createdDialog(int id) {
        switch (id) {

            case DATE_DIALOG_ID: {

                // The false argument gives an AM/PM clock. Confirming calls timeSetListener, which
                // formats and saves the chosen time.
                final TimePickerDialog tp = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar, timeSetListener, hour, minute, false);
                tp.setTitle(Time_Label);

                // Cancel only dismisses, so neither onTimeSet nor updateDisplay runs and the field
                // and preference stay unchanged.
                tp.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("BUTTON", "Cancel");
                                tp.dismiss();
                            }
                        });
                return tp;
            }

            case TIME_DIALOG_ID: {
                // Duration Dialog
                final TimePickerDialog tp = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar, timeSetListener, hour, minute, true);
                tp.setTitle(Time_Label);

                //set clear button
                tp.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear",
                        new DialogInterface.OnClickListener() {
                            // Zeroing hour and minute makes updateDisplay empty the field and
                            // store an empty string under the field's key, which clears a break or
                            // overtime default.
                            public void onClick(DialogInterface dialog, int which) {
                                hour = 0;
                                minute = 0;
                                updateDisplay(activeDateDisplay, activeDate);
                                tp.dismiss();
                            }
                        });
                return tp;
            }
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener  // Date Selection
            = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            Log.d("TEST", "DATE SET");
            activeDate.set(Calendar.YEAR, year);
            activeDate.set(Calendar.MONTH, month);
            activeDate.set(Calendar.DAY_OF_MONTH, day);
            updateDisplay(activeDateDisplay, activeDate);
            unregisterDateDisplay();
        }
    };


    /**
     * The confirm callback for both picker dialogs.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener  // Time Selection
            = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourX, int minX) {
            Log.d("TEST", "TIME SET");
            activeDate.set(Calendar.HOUR, hourX);
            activeDate.set(Calendar.MINUTE, minX);
            // Copies the picked values into the shared fields, because updateDisplay formats those
            // fields and not the Calendar. For example, picking 7:05 gives hour 7 and minute 5.
            hour = hourX;
            minute = minX;
            updateDisplay(activeDateDisplay, activeDate);
        }
    };

    private void unregisterDateDisplay() {
        activeDateDisplay = null;
        activeDate = null;
    }

    /**
     * Returns the field's time, or a default for each field when it is empty: n 1 gives 08:00
     * (start), 2 gives 17:00 (finish), 3 gives 00:30 (break), 4 gives 00:00 (overtime). As a side
     * effect it sets hour and minute, which createdDialog uses as the picker's initial values, so
     * it must run before the dialog is built. A parse failure is logged and the current time is
     * returned, with hour and minute keeping whatever was assigned before the failure.
     */
    private Date getDefaultTime(int n, EditText inputTxt) {

        int length = inputTxt.getText().length();
        String strTime = inputTxt.getText().toString();
        // matches("") is true only for an empty string, so any typed text, even text without a
        // colon, goes to the split below.
        if (strTime.matches("")) {
            if (n == 1) {
                strTime = "08:00";
            } else if (n == 2) {
                strTime = "17:00";
            } else if (n == 3) {
                strTime = "00:30";
            } else if (n == 4) {
                strTime = "00:00";
            } else {
                strTime = null;
            }
        }

        // A value without a colon leaves a single part, so parts[1] throws inside the try and the
        // method returns the current time.
        String[] parts = strTime.split(":");

        String dateTime = null;
        Date res = null;

        SimpleDateFormat sdf = new SimpleDateFormat("hh:ss");

        try {
            // For example, "08:30" splits into "08" and "30", giving hour 8 and minute 30. These
            // are assigned before the parse, so the picker opens at 08:30 even though the returned
            // Date only seeds the click handler's Calendar.
            hour = Integer.valueOf(parts[0]);
            minute = Integer.valueOf(parts[1]);
            dateTime = hour + ":" + minute;
            res = sdf.parse(dateTime);

        } catch (Exception e) {
            Log.w("SETT2", "Unreadable time: " + strTime, e);
            res = new Date();
        }

        return res;
    }

    /**
     * Writes the shared hour and minute into the field and saves the same text under a key chosen
     * by the field's tag. The Calendar argument is not used for the text.
     */
    private void updateDisplay(EditText editTextTime, Calendar activeDate) {
        Log.d("TEST", "updateDisplay " + hour + "h " + minute + "m");
        StringBuilder timeFormatted = new StringBuilder();
        // 00:00 is treated as no value: the field empties and the preference receives "" because
        // timeFormatted stays empty. This also happens when 12:00 AM is picked in the start or
        // finish picker.
        if (hour == 0 && minute == 0) {
            editTextTime.setText("");
        } else {
            editTextTime.setText(
                    timeFormatted.append(pad(hour)).append(":")
                            .append(pad(minute)));
        }
        // Each field passed in must carry a tag, because toString is called on it. START, END,
        // BREAK and OVERTIME map to starttime, finishtime, breaktime and overtime, and any other
        // tag saves nothing.
        String tagName = editTextTime.getTag().toString();
        Log.d("TEST", "TAG = " + tagName);
        if (tagName.equals("START")) {
            Prefs.Write(getActivity(), "starttime", timeFormatted.toString());
        }
        if (tagName.equals("END")) {
            Prefs.Write(getActivity(), "finishtime", timeFormatted.toString());
        }
        if (tagName.equals("BREAK")) {
            Prefs.Write(getActivity(), "breaktime", timeFormatted.toString());
        }
        if (tagName.equals("OVERTIME")) {
            Prefs.Write(getActivity(), "overtime", timeFormatted.toString());
        }
    }

    /**
     * Adds a leading zero below 10, so 7 becomes "07" and 12 stays "12". Together these give the
     * HH:MM text that getDefaultTime splits on the colon.
     */
    private static String pad(int c) {  // 0 in the tens
        if (c >= 10) {
            return String.valueOf(c);
        } else {
            return "0" + String.valueOf(c);
        }
    }

    public void onBackPressed() {
        Log.d("SETT2", "onBackPressed()");
        saveValues();
    }

    @Override
    public void onStop() {
        Log.d("SETT2", "ONSTOP");
        // Saving in onStop means label edits are written whenever the page leaves the screen, not
        // only when the user goes back.
        saveValues();
        super.onStop();
    }

    /**
     * Writes the start, finish, break and hours label texts, and the overtime label while its field
     * has focus; otherwise its focus listener has written it.
     */
    private void saveValues() {
        Log.d("OTTX", "SETT 2 saveValues() : " + lblOvertime.getText().toString());
        Prefs.Write(mContext, "start_label", lblStart.getText().toString());
        Prefs.Write(mContext, "finish_label", lblFinish.getText().toString());
        Prefs.Write(mContext, "breaks_label", lblBreak.getText().toString());
        if (lblOvertime.hasFocus()) Prefs.Write(mContext, "overtime_label", lblOvertime.getText().toString());
        Prefs.Write(mContext, "hours_label", lblHours.getText().toString());
    }
}
