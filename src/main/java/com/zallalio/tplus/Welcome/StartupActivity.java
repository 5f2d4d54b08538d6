/*
 * Runs the first-start setup screen. It reads stored preferences (language, time format, time
 * interval, server and currency symbol) to prepare the form. The single button in the custom
 * action bar runs validateAndSave, which saves the entered client as the new default client and
 * stores the user's name and symbol. The activity finishes only when that returns true, since both
 * Back and the home item are intercepted. The time and date listeners share hour, minute,
 * timeCalendar and timeField, so those must be set before a picker reports a value.
 */
package com.zallalio.tplus.Welcome;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.zallalio.tplus.R;

import app.client.TimeEntryRepository;
import app.client.ReportUtils;
import app.client.SettingsRecord;
import app.client.ClientDao;
import app.client.PrefsHelper;

public class StartupActivity extends Activity   {
	
	EditText userNameField, clientNameField, addressField, rateField, symbolField;
	EditText startField, endField, breakField, otherField;

    private Context context;
    /**
     * Last picked time, written by the time listener and formatted by updateDisplay.
     */
    private int hour , minute;
    private Calendar timeCalendar;
    private Calendar pickerCalendar;
    private EditText timeField;
    boolean is24Hour;
    RadioGroup timeFormatGroup;
	RadioButton radio12Hour, radio24Hour;
    /**
     * Minute step read from the "timeinterval" preference; useInterval is false only when the step
     * is 1.
     */
    private int intervalMinutes;
    private Boolean useInterval;

	String noteText= "", titleText = "" , subtitleText = "";

	private final String LOG_TAG = "STARTUP";

	/**
	 * Stores the picked time in timeCalendar and in hour/minute, then writes it into timeField.
	 * The listener needs both timeCalendar and timeField to be non-null.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
				// callback method to get the selected time
				@Override
				public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
					// Callbacks are acted on only while the picker view is on screen.
					if (view.isShown()) {
						Log.d("BUTTON", "selectedMinute(index)="+selectedMinute);

						timeCalendar.set(Calendar.HOUR, selectedHour);
						timeCalendar.set(Calendar.MINUTE, selectedMinute);

						hour = selectedHour;
						minute = selectedMinute;

                        // Take into account interval if active
                        if (useInterval) {
                            // The picker value is treated as a step index. With a 5-minute
                            // interval, index 3 becomes minute 15.
                            minute = (minute * intervalMinutes);
                        }

						Log.d("BUTTON", "OnTimeSetListener h="+hour+" m="+minute);
						updateDisplay(timeField, false);

					}
				}
			};

	private String server;

	/**
	 * Sets the picked date on timeCalendar and redraws timeField with the current hour/minute.
	 * Calendar months are zero-based, so selectedMonth is passed through unchanged. clearPickers
	 * then nulls timeField and timeCalendar, so both must be set again before the next pick.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
					Log.d("BUTTON", "dateSetListener="+selectedYear);
					if (view.isShown()) {
						timeCalendar.set(Calendar.YEAR, selectedYear);
						timeCalendar.set(Calendar.MONTH, selectedMonth);
						timeCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);

						Log.d("BUTTON", "OnDateSetListener h="+hour+" m="+minute);
						updateDisplay(timeField, false);
						clearPickers();
					}
				}
			};

	private String databaseDatePattern;
	private String displayDatePattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =this;
		setContentView(R.layout.startup);

		// On API 35 and later, the main layout is padded by the system bar and display cutout
		// insets. The insets are consumed so that child views do not apply them a second time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			LinearLayout mainLayout = findViewById(R.id.linearLayout6);

			ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (view, windowInsets) -> {
				Insets sysBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).toPlatformInsets();
				view.setPadding(sysBarInsets.left, sysBarInsets.top, sysBarInsets.right, sysBarInsets.bottom);
				return WindowInsetsCompat.CONSUMED;
			});
		}


		// The saved locale is applied only when a language has been stored.
		if ( PrefsHelper.getStringPref(this ,"language").length() > 0)  {
			ReportUtils.loadLocale(this);
		}

		// Only the value "12" selects 12-hour time; an empty or any other value means 24-hour.
		if ( PrefsHelper.getStringPref(this ,"pdftimeformat").equals("12")) {
			is24Hour = false;
		} else { is24Hour = true;}

        String interval = PrefsHelper.getStringPref(this, "timeinterval");
        Log.d("TEST","timeInterval = "+interval);

        // An unset interval defaults to 5. Any stored value must be an integer string, because
        // parseInt throws on anything else.
        if (interval.length() == 0) interval= "5";
        intervalMinutes = Integer.parseInt(interval);

        // Only a step of exactly 1 turns scaling off; 0 and every other value leave it on.
        if (intervalMinutes == 1) {
            useInterval =false;
        } else useInterval =true;

		titleText = getString(R.string.title_activity_settings);
		subtitleText =  getString(R.string.subtitle_activity_settings);

		setupActionBar();

		userNameField = findViewById(R.id.editText0);
		clientNameField = findViewById(R.id.editText1);
		addressField = findViewById(R.id.editText2);
		rateField  = findViewById(R.id.editText3);
		symbolField = findViewById(R.id.editText10);
		rateField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		symbolField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		userNameField.setBackgroundResource(R.drawable.rounded_corner_bg);
		clientNameField.setBackgroundResource(R.drawable.rounded_corner_bg);
		addressField.setBackgroundResource(R.drawable.rounded_corner_bg);
		rateField.setBackgroundResource(R.drawable.rounded_corner_bg);
		symbolField.setBackgroundResource(R.drawable.rounded_corner_bg);
		// Prefills the symbol field from the previous saved value.
		String symbol = PrefsHelper.getStringPref(this, "symbol");
        symbolField.setText(symbol);

		timeFormatGroup = findViewById(R.id.timeFormatGroup);
		radio12Hour = findViewById(R.id.radio_12h);
		radio24Hour = findViewById(R.id.radio_24h);
		setupTimeFormat();

		// dateString, in yyyy-MM-dd with US digits, is only logged here.
		databaseDatePattern = "yyyy-MM-dd";
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(databaseDatePattern, Locale.US);
        String dateString = formatter.format(date);
		server = PrefsHelper.getStringPref(this, "server");

		// The "green" server uses month-first display dates; every other value, including empty,
		// uses day-first.
		if ( server.equals("green") ) {
			displayDatePattern ="MM-dd-yyyy";
		}
		else {
			displayDatePattern ="dd-MM-yyyy";
		}

		Log.d("STARTUP","database Date = "+dateString);

		String dateStringTarget = "";
		Log.d("STARTUP","display Date  = "+dateStringTarget);

		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Hides the home icon, title and up arrow and shows an inflated custom bar with one button. A
	 * click calls validateAndSave and finishes the activity only on success, so a failed
	 * validation keeps the user on the form.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		Boolean displayHomeEnabled = false, displayTitleEnabled = false, homeAsUpEnable = false;

		final Boolean customViewEnabled = true;
		actionBar.setDisplayShowHomeEnabled(displayHomeEnabled);
		actionBar.setDisplayShowTitleEnabled(displayTitleEnabled);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnable);

		LayoutInflater inflator = LayoutInflater.from(this);
		View actionBarView = inflator.inflate(R.layout.customactionbar5,null);
		final ImageButton button1 = ((ImageButton) actionBarView.findViewById(R.id.imageButton5));
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayShowCustomEnabled(customViewEnabled );
		button1.setBackgroundResource(R.drawable.selectable_button_bg_ok);

		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Boolean validated = validateAndSave();
				if (validated == true) {
					finish();
				}
			}
		});

		// Tints the button white while pressed and clears the tint on release. Returning false
		// lets the click listener still receive the event.
		button1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						button1.setColorFilter(Color.argb(255, 255, 255, 255));
					}
					break;
					case MotionEvent.ACTION_UP: {
						button1.clearColorFilter();
					}
				}
				return false;
			}
		});
	}

	/**
	 * The radio button is checked from the preference before the change listener is attached, so
	 * this initial check does not write the preference back. The listener maps the checked
	 * button's child index to "12" for index 1 or "24" for index 2; any other index stores
	 * nothing.
	 */
	private void setupTimeFormat() {
		String timeFormat = PrefsHelper.getStringPref(this, "pdftimeformat");
        if (timeFormat.equals("12")) {radio12Hour.setChecked(true);}
		else radio24Hour.setChecked(true);

		timeFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View radioButton = group.findViewById(checkedId);
				int radioId = group.indexOfChild(radioButton); // radio button NO.
				if (radioId == 1) {PrefsHelper.putStringPref(context,"pdftimeformat","12");} // 12h BUTTON IS CHECKED
				if (radioId == 2) {PrefsHelper.putStringPref(context,"pdftimeformat","24");} // 24h BUTTON IS CHECKED
			}
		});

        // The picker calendar starts at the current date and time.
        pickerCalendar = Calendar.getInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The home item only shows a reminder toast and consumes the event, so it never navigates
		// away.
		case android.R.id.home:
			String message = "! Please complete all fields.";
			int durationSeconds = 3;
			ReportUtils fileHelper = new ReportUtils(this);
			fileHelper.showToast(this, message, durationSeconds, true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	  /**
	   * super is not called, so Back cannot close the setup screen.
	   */
	  @Override
	   public void onBackPressed() {
		   // Back presses are ignored on this screen
	   }

	/**
	 * Reads the five fields and normalises them. Required fields are then checked in the order
	 * name, client, address, rate, and the first empty one stops the save with a toast. A rate
	 * that cannot be parsed is rejected as well. Otherwise a client record is inserted and made
	 * the only default client, and the name and symbol are stored as preferences. The method
	 * returns true only after all of this is done.
	 */
	private boolean validateAndSave() {

		String namestr = userNameField.getText().toString();
		String actnamestr = clientNameField.getText().toString();
		String addrstr =addressField.getText().toString();
		String ratestr = rateField.getText().toString();
		String symbolstr = symbolField.getText().toString();

		// The symbol is cut to its first five characters, so "EURO$X" becomes "EURO$".
		if (symbolstr.length() > 5) { symbolstr = symbolstr.substring(0,5);}

		// No apostrophes
		actnamestr =actnamestr .replace('\'', '`');
		addrstr =addrstr .replace('\'', '`');
        // A decimal comma is turned into a dot so parseDouble accepts it; "12,50" becomes "12.50".
        ratestr =ratestr .replace(',', '.');

		ReportUtils fileHelper = new ReportUtils(this);
		if (namestr.length() == 0) {
			fileHelper.showToast(this, "Please enter " + getString(R.string.prompt_yourname), 5, true);
			return false;
		}
		if (actnamestr.length() == 0) {
			fileHelper.showToast(this, "Please enter " + getString(R.string.prompt_client), 5, true);
			return false;
		}
		if (addrstr.length() == 0) {
			fileHelper.showToast(this, "Please enter " + getString(R.string.prompt_invoiceadr), 5, true);
			return false;
		}
		if (ratestr.length() == 0) {
			fileHelper.showToast(this, "Please enter " + getString(R.string.prompt_rate2), 5, true);
			return false;
		}

		// Optionals
		if (symbolstr.length() == 0) {symbolstr="";}



		//  ---- SAVE ---------------------------

		final ClientDao clientDAO = new ClientDao(this);

		// The client field goes to clientName and the address field to project.
		SettingsRecord newrec = new SettingsRecord();

		newrec.clientName = actnamestr;
		newrec.project = addrstr;

		// Only emptiness is checked above. Text that still fails to parse, such as "abc", is
		// rejected and nothing is saved.
		double rate = 0.0;
		try {
			rate = Double.parseDouble(ratestr);
		} catch (Exception e) {

			Log.d("STARTUP", "STARTUP ERROR:" + e.getMessage());

			fileHelper.showToast(this, "Please enter " + getString(R.string.prompt_rate2), 5, true);
			return false;
		}

		newrec.hourlyRate = rate;
		// Fields not on this form get fixed starting values: overtime multiplier 1.5, travel rate
		// 0, and empty contact details.
		newrec.otRate = 1.5;
		newrec.travelRate = 0.0;
		newrec.managerName = "";
		newrec.phone = "";
		newrec.emailAddress = "";
		newrec.active = 1; // Set active status to true
		newrec.defaultClient = 1; // Set default id to true
		// The id returned by the insert is used to reset DefaultClient on every other row, leaving
		// the new client as the only default.
		final int newId = clientDAO.insertClient(newrec);
		String sql = "Update tblClient SET DefaultClient=0 WHERE (idxClient <> "+newId+")";
		TimeEntryRepository dr = new TimeEntryRepository(this);
		dr.executeSql(sql);

		// The user's name is kept only in preferences, not in the client record.
		PrefsHelper.putStringPref(this, "yourname", namestr);
		PrefsHelper.putStringPref(this, "symbol", symbolstr);

		// Shows a short check-mark toast to confirm the save.
		fileHelper.showToast(this, "\u2705", 2, false);

		return true;
	}


    /**
     * Drops the shared picker state once a date pick has been handled.
     */
    private void clearPickers() {

        // Clear
        timeField = null;
        timeCalendar = null;
      }

	/**
	 * When clear is false, the field text is hour and minute, each passed through
	 * ReportUtils.twoDigits and joined by a colon. When clear is true, the field is emptied along
	 * with the time field whose tag matches (ST, EN, BR or OT). PickerField must carry a tag,
	 * because getTag().toString() is called on it.
	 */
	private void updateDisplay(EditText PickerField, boolean clear) {

		Log.d("CALC1","updateDisplay "+hour+"h "+minute+"m"+" field:"+PickerField.getTag().toString());

		if (clear) {
			PickerField.setText("");}
		else
			PickerField.setText(ReportUtils.twoDigits(hour)
					+ ":"
					+ (ReportUtils.twoDigits(minute)) + "");

        String TAG = PickerField.getTag().toString();

		// When clearing, also clear the time field matching the tag
		if (clear) {
		if (TAG.equals("ST")) {startField.setText("");
		}
		if (TAG.equals("EN")) {endField.setText("");
		}
		if (TAG.equals("BR")) {breakField.setText("");
		}
		if (TAG.equals("OT")) {otherField.setText("");
		}}

		Log.d("CALC1", "TAG = " + TAG);

	}

}
