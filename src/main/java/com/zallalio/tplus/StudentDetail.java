/*
 * Shows and edits one timesheet week as seven day rows (start, break, finish, overtime, note,
 * total), recalculating hours as fields change and saving the record through TimeEntryRepository.
 * onCreate reads preferences, binds the views, loads the record with getTimeEntry and hands it to
 * loadEntry, then wires listeners in setupActionBar and setupListeners. A time field tap runs
 * getDefaultTime, which seeds pickedHour and pickedMinute; showTimePicker or showDurationPicker
 * then opens createTimePicker, whose timeSetListener passes the result to updateTimeField, which
 * calls calculateHours, which saves. The per-day totals, overtime, regular hours, work types,
 * multipliers, allowances and limits live in fields shared by calculateHours, showAllowanceDialog
 * and saveEntry. The dataChanged flag gates saveClient and saveComments, which run when the screen
 * is left or a PDF is opened.
 */
package com.zallalio.tplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zallalio.tplus.Receipt.ExpenseList;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.client.PrefsHelper;
import app.client.ProductRecord;
import app.client.ReportUtils;
import app.client.TimeEntryRepository;
import app.expense.ExpenseDao;

/**
 * Registered as the click listener for the save, delete, close and day-info buttons in onCreate;
 * the day-info buttons get their own listeners later in onCreate, so onClick only acts on save,
 * delete and close.
 */
public class StudentDetail extends Activity implements View.OnClickListener {

	/**
	 * Each line holds one day's row of editable fields; suffix N is row N, and row N shows
	 * weekStarting plus N-1 days as set up in loadEntry.
	 */
	EditText startTime1, breakTime1, finishTime1, overtimeField1, notes1, totalField1;
	EditText startTime2, breakTime2, finishTime2, overtimeField2, notes2, totalField2;
	EditText startTime3, breakTime3, finishTime3, overtimeField3, notes3, totalField3;
	EditText startTime4, breakTime4, finishTime4, overtimeField4, notes4, totalField4;
	EditText startTime5, breakTime5, finishTime5, overtimeField5, notes5, totalField5;
	EditText startTime6, breakTime6, finishTime6, overtimeField6, notes6, totalField6;
	EditText startTime7, breakTime7, finishTime7, overtimeField7, notes7, totalField7;
	EditText distanceField;
	/**
	 * dayName1..7 show the weekday names from getDayName, weekRangeText shows the formatted first
	 * and last date of the week and is also sent to the single-page PDF screen.
	 */
	TextView studentIdText, dayName1, dayName2, dayName3, dayName4, dayName5, dayName6, dayName7, weekRangeText, unitsLabel;
	TextView overtimeMethodText;
	TextView dayLabel1, dayLabel2, dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7;
	TextView summaryText, noteLabel, hourlyRateText, clientLabel;
	Button saveButton, deleteButton, closeButton;
	ImageButton dayInfoButton1, dayInfoButton2, dayInfoButton3, dayInfoButton4, dayInfoButton5, dayInfoButton6, dayInfoButton7;
	Spinner clientSpinner;
	/**
	 * Distance units text read from the "units" preference in onCreate and shown beside the
	 * distance field by loadEntry.
	 */
	String units;
	private CheckBox sentCheckBox;
	private CheckBox paidCheckBox;
	private CheckBox weeklyOvertimeCheckBox;

	/**
	 * 0 is manual overtime entry, 1 is a per-day hour limit and 2 is a weekly hour limit, matching
	 * the labels loadEntry shows; it comes from the stored record, not from preferences.
	 */
	private int overtimeMethod;
	/**
	 * Hour threshold that calculateHours applies to the week's summed regular hours when
	 * overtimeMethod is 2; loaded from the record's weeklyOtHours and saved back the same way.
	 */
	private double weeklyOvertimeLimit;
	/**
	 * Overtime multiplier shown in the method label and in the day dialog when overtime is weekly;
	 * saveClient refreshes it from the client's overtime rate.
	 */
	private double weeklyOvertimeRate;
	/**
	 * Minute step from the "timeinterval" preference; 1 means no step, and the picker code only
	 * reshapes the minute wheel for 5, 10 and 15.
	 */
	private int timeInterval;
	/**
	 * False when timeInterval is 1 or on Android release "7.0" (see the end of onCreate); when
	 * true, pickedMinute is turned into a wheel slot index before a picker opens.
	 */
	private Boolean useTimeInterval;
	/**
	 * True once the open picker's minute wheel has been found and set to interval slots.
	 */
	private boolean intervalWheelShown;
	/**
	 * Only the time-of-day picker uses this; the duration picker for breaks and overtime is
	 * created in 24-hour mode regardless.
	 */
	private boolean use24Hour;
	/**
	 * Id of the client for this week; loadEntry takes it from the record, and saveEntry and
	 * saveClient overwrite it from the spinner's selection.
	 */
	private int clientId;
	/**
	 * Set to this activity in onCreate and passed to the ReportUtils formatting helpers.
	 */
	private Context appContext;

	/**
	 * Each field listener replaces this with a fresh Calendar holding the default time and hands
	 * it to the picker as timeCalendar.
	 */
	private Calendar dateCalendar;
	/**
	 * Shared picker state: set from the clock by setCurrentTime and from the field or preference
	 * by getDefaultTime, turned into a slot index by createTimePicker, set again by onTimeSet, and
	 * read by updateTimeField to write the field.
	 */
	private int pickedHour;
	private int pickedMinute;
	/**
	 * The field the open picker writes into; showTimePicker and showDurationPicker set it just
	 * before the dialog is created.
	 */
	private EditText targetField;
	/**
	 * Calendar passed in with the picker request; onTimeSet and onDateSet store the chosen values
	 * in it, while the field text comes from pickedHour and pickedMinute.
	 */
	private Calendar timeCalendar;

	/**
	 * The listeners set pickerTitle just before opening a picker; clearLabel and cancelLabel are
	 * loaded from string resources near the end of onCreate and used for the picker's neutral and
	 * negative buttons.
	 */
	String pickerTitle = "";
	String clearLabel = "";
	String cancelLabel = "";

	/**
	 * Worked hours per day after any unpaid break, set by loadEntry and calculateHours and saved
	 * as dNHours.
	 */
	Double totalHours1 = 0.0;
	Double totalHours2 = 0.0;
	Double totalHours3 = 0.0;
	Double totalHours4 = 0.0;
	Double totalHours5 = 0.0;
	Double totalHours6 = 0.0;
	Double totalHours7 = 0.0;

	/**
	 * Overtime hours per day; in weekly mode calculateHours keeps them at 0 and the week's
	 * overtime is held in overtimeHours instead.
	 */
	Double overtimeHours1 = 0.0;
	Double overtimeHours2 = 0.0;
	Double overtimeHours3 = 0.0;
	Double overtimeHours4 = 0.0;
	Double overtimeHours5 = 0.0;
	Double overtimeHours6 = 0.0;
	Double overtimeHours7 = 0.0;

	/**
	 * Regular hours per day; loadEntry derives them as total minus overtime, and calculateHours
	 * sets them per overtime method.
	 */
	Double regularHours1 = 0.0;
	Double regularHours2 = 0.0;
	Double regularHours3 = 0.0;
	Double regularHours4 = 0.0;
	Double regularHours5 = 0.0;
	Double regularHours6 = 0.0;
	Double regularHours7 = 0.0;

	/**
	 * Week totals recomputed at the end of each calculateHours call, shown in summaryText and
	 * saved as hoursTotal, hoursNormal and hoursOt.
	 */
	Double totalHours = 0.0;
	Double regularHours = 0.0;
	Double overtimeHours = 0.0;

	/**
	 * Work type per day: 0 normal work, 1 sick, 2 annual leave, 3 other leave, matching the icons
	 * in setIconForDay and the radio order in showAllowanceDialog; saved as dNWorkType.
	 */
	int iconIndex1 = 0, iconIndex2 = 0, iconIndex3 = 0, iconIndex4 = 0, iconIndex5 = 0, iconIndex6 = 0, iconIndex7 = 0;

	/**
	 * amountN is the day's overtime multiplier, loaded from dNOtRate and edited in the day
	 * dialog's first count field; saveClient sets all seven to the client's overtime rate in
	 * weekly mode.
	 */
	Double amount1 = 0.0, amount2 = 0.0, amount3 = 0.0, amount4 = 0.0, amount5 = 0.0, amount6 = 0.0, amount7 = 0.0;
	/**
	 * Per-day allowance loaded from dNAllowance and edited in the day dialog's second count field.
	 */
	Double secondaryAmount1 = 0.0, secondaryAmount2 = 0.0, secondaryAmount3 = 0.0, secondaryAmount4 = 0.0,
			secondaryAmount5 = 0.0, secondaryAmount6 = 0.0, secondaryAmount7 = 0.0;
	/**
	 * Per-day hour limit used when overtimeMethod is 1; the day dialog turns an empty entry into 8
	 * and caps entries above 24 at 24.
	 */
	Double dailyLimit1 = 0.0, dailyLimit2 = 0.0, dailyLimit3 = 0.0, dailyLimit4 = 0.0, dailyLimit5 = 0.0,
			dailyLimit6 = 0.0, dailyLimit7 = 0.0;

	/**
	 * Record id from the "student_Id" intent extra; while it is 0 saveEntry inserts a new record
	 * and adopts the returned id, so later saves update that row.
	 */
	private int studentId = 0;
	/**
	 * Week start as a yyyy-MM-dd string from the "weekstarting" extra; saved with the record and
	 * passed to the expense list and the detailed PDF.
	 */
	private String weekStarting = "";
	/**
	 * Same wording as the toast each overtime field listener shows when overtimeMethod is not 0.
	 */
	private final String autoOvertimeMessage = "You have auto overtime calculation turned on. Change to Manual via Settings>Overtime";

	/**
	 * hourlyRate is loaded from the record and, while the week is neither sent nor paid, replaced
	 * by the client's current rate in saveClient; overtimeRate holds the record's travelRate and
	 * is written back as travelRate when the week is sent or paid.
	 */
	Double hourlyRate = 0.0;
	Double overtimeRate = 0.0;

	/**
	 * 0 when the "timetotalformat" preference is "0", otherwise 1; passed to
	 * ReportUtils.formatHours for every displayed total.
	 */
	private int totalFormat = 0;
	/**
	 * Set by any edit, picker, toggle or touch on a note or distance field; saveClient and
	 * saveComments do nothing while it is false, and no code in this class sets it back to false.
	 */
	private boolean dataChanged = false;
	/**
	 * Week-level note loaded from the record, replaced by the notes dialog, and used by
	 * updateNotesIcon to mark the note badge.
	 */
	private String weekNotes = "";
	/**
	 * Loaded from the record's paidBreak; 1 makes calculateHours ignore the break field so paid
	 * breaks are not deducted.
	 */
	private int mPaidBreak = 0;

	/**
	 * Each branch looks the view up again and compares by identity, so only the save, delete and
	 * close buttons take effect here.
	 */
	@Override
	public void onClick(View v) {

		if (v == this.findViewById(R.id.save_button)) {

			// saveEntry returns true when the record was built and written, so the toast appears
			// only after a successful save.
			Boolean bSaveBook = saveEntry();

			if (bSaveBook == true) {
				Toast.makeText(this, "Entry saved", Toast.LENGTH_SHORT).show();
			}

		} else if (v == this.findViewById(R.id.delete_button)) {
			confirmDelete();
		} else if (v == this.findViewById(R.id.close_button)) {
			Log.d("TEST", "ALEX - CLOSE BUTTON TAP");
			finish();
			// Same pair of animation resources used by every exit path in this class.
			overridePendingTransition(2130772012, 2130772015);
		}
	}

	/**
	 * Request 1 is signature capture and request 2 is either PDF screen; request 3 from
	 * openExpenses has no branch here, so returning from expenses only triggers the onResume badge
	 * refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:

			if (resultCode == RESULT_OK) {

				// The signature screen reports success with a "status" extra equal to "done",
				// case-insensitively.
				Bundle conData = data.getExtras();
				String newString = conData.getString("status");
				if (newString.equalsIgnoreCase("done")) {

					Toast toast = Toast.makeText(StudentDetail.this,
							"Signature capture successful!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 105, 50);
					toast.show();
				}
			}
			break;

		case 2:

			if (resultCode == RESULT_OK) {
				// A PDF screen returning RESULT_OK marks the week as sent, and updateSendPaid
				// writes both flags straight away.
				sentCheckBox.setChecked(true);
				updateSendPaid();
			}
			break;
		}
	}

	/**
	 * Inflates the menu and refreshes the expense badge the same way updateBadge does, counting
	 * expenses linked to this record.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.week_detail_menu, menu);

		ExpenseDao expenseDao = new ExpenseDao(this);
		int bookedCount = expenseDao.countExpensesForTimesheets(studentId, 0);

		TextView notifCount = (TextView) findViewById(R.id.expense_badge);

		notifCount.setText(String.valueOf(bookedCount));

		// For a zero count the blue background color set next replaces the badge_zero drawable,
		// unlike in updateBadge.
		if (bookedCount == 0) {
			notifCount.setBackgroundResource(R.drawable.badge_zero);
			notifCount.setBackgroundColor(Color.BLUE);
		} else {
			notifCount.setBackgroundResource(R.drawable.badge_count);
		}

		return true;
	}

	/**
	 * The home button saves the client and comments (each only when dataChanged is true) before
	 * closing; the other items start screens or confirm a delete and then fall through to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			saveClient();
			saveComments();
			finish();
			overridePendingTransition(2130772012, 2130772015);
			return true;
		}

		// Opens signature capture with the current clientId; the result comes back as request 1 in
		// onActivityResult.
		if (itemId == R.id.menu_signature) {
			Intent sigIntent = new Intent(this, CaptureSignature.class);
			sigIntent.putExtra("signed by", "you");
			sigIntent.putExtra("clientId", this.clientId);
			startActivityForResult(sigIntent, 1);
		}

		if (itemId == R.id.menu_week_expenses) {
			openExpenses();
		}

		// Confirms in a device-default themed dialog; Yes deletes the record by studentId and
		// closes the screen, No just dismisses.
		if (itemId == R.id.menu_delete_week) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this,
					android.R.style.Theme_DeviceDefault_Dialog);
			alert.setTitle(this.getString(R.string.delete_entry_title));
			alert.setMessage(this.getString(R.string.delete_entry_message));
			alert.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							TimeEntryRepository DB = new TimeEntryRepository(StudentDetail.this);
							DB.deleteTimeEntry(studentId);

							Toast.makeText(StudentDetail.this, "Record Deleted",
									Toast.LENGTH_SHORT).show();

							finish();
							overridePendingTransition(2130772012, 2130772015);
						}
					});

			alert.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

			alert.setIcon(android.R.drawable.ic_dialog_alert);

			alert.show();
		}
		// Reached for every item except home, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Same delete confirmation as the menu's delete item but with the default dialog theme; it is
	 * triggered by the delete button, which onCreate hides.
	 */
	private void confirmDelete() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(this.getString(R.string.delete_entry_title));
		alert.setMessage(this.getString(R.string.delete_entry_message));
		alert.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						TimeEntryRepository DB = new TimeEntryRepository(StudentDetail.this);
						DB.deleteTimeEntry(studentId);

						Toast.makeText(StudentDetail.this, "Record Deleted",
								Toast.LENGTH_SHORT).show();

						finish();
						overridePendingTransition(2130772012, 2130772015);
					}
				});

		alert.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.setIcon(android.R.drawable.ic_dialog_alert);

		alert.show();
	}

	/**
	 * Linear, case-insensitive search over the items' text; returns the first match, or 0 when
	 * nothing matches, so an unknown client selects the first entry. Items "A~P1" and "B~P2" with
	 * match "b~p2" give 1.
	 */
	private int findSpinnerPosition(Spinner spinner, String match) {
		int pos = 0;

		for (int i = 0; i < spinner.getCount(); i++) {

			if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(match)) {
				pos = i;
				break;
			}
		}
		Log.d("LOAD", "DEFAULT CLIENT POS : " + pos + "SPINER COUNT : " + spinner.getCount());
		return pos;
	}

	/**
	 * Picks the time a picker opens at (whichTime 1 start, 2 finish, 3 break, 4 overtime): the
	 * field's own text if any, else the matching preference, else a built-in fallback that is also
	 * written back to that preference. As a side effect it sets pickedHour and pickedMinute, which
	 * createTimePicker reads, so it must run before every picker is shown. It returns the time as
	 * a Date only to seed the caller's Calendar.
	 */
	private Date getDefaultTime(int whichTime, EditText txtTime) {

		String timeTag = "09:00";
		Log.d("TIME1", "GET DEFAULT TIME");
		String currentTime = "";

		try {
			// the displayed time wins over the default times
			if (txtTime.getText().toString().matches("") == false) {

				currentTime = txtTime.getText().toString();
			}

			else {

				// A preference counts as unset when it is null, empty or the literal text "null";
				// writing the fallback back means the next call reads the stored value instead.
				if (whichTime == 1) {
					currentTime = PrefsHelper.getStringPref(this, "starttime");
					if (currentTime == null || currentTime.isEmpty() || currentTime.equals("null")) {
						currentTime = "08:30";
						PrefsHelper.putStringPref(this, "starttime", "08:30");
					}
				}

				if (whichTime == 2) {
					currentTime = PrefsHelper.getStringPref(this, "finishtime");
					if (currentTime == null || currentTime.isEmpty() || currentTime.equals("null")) {
						currentTime = "17:00";
						PrefsHelper.putStringPref(this, "finishtime", "17:00");
					}
				}
				if (whichTime == 3) {
					currentTime = PrefsHelper.getStringPref(this, "breaktime");
					if (currentTime == null || currentTime.isEmpty() || currentTime.equals("null")) {
						currentTime = "00:30";
						PrefsHelper.putStringPref(this, "breaktime", "00:30");
					}
				}

				if (whichTime == 4) {
					currentTime = PrefsHelper.getStringPref(this, "overtime");
					if (currentTime == null || currentTime.isEmpty() || currentTime.equals("null")) {
						currentTime = "00:00";
						PrefsHelper.putStringPref(this, "overtime", "00:00");
					}
				}
			}

		} catch (Exception ex) {

			// Any failure while reading the field or preferences falls back to 09:00 after a short
			// toast.
			Toast.makeText(this, "Please set default times via settings..",
					Toast.LENGTH_SHORT).show();
			currentTime = "09:00";
		}

		Log.d("TIME1", "check string empty : " + currentTime);
		// currentTime is only empty here when the field was empty and whichTime was outside 1 to
		// 4; the initial 09:00 then stays and a longer toast asks for default times.
		if (currentTime != null && currentTime.length() != 0 && !currentTime.isEmpty()) {
			timeTag = currentTime;
		} else {
			Toast.makeText(this, "Please set default times via settings.",
					Toast.LENGTH_LONG).show();
		}

		// "08:30" splits into "08" and "30"; a value without a colon gives a single element and
		// fails in the try below.
		String[] times = timeTag.split(":");

		// The parsed Date is returned for the caller's Calendar; the pickers themselves open at
		// pickedHour and pickedMinute set in the try below.
		DateFormat parser = new SimpleDateFormat("hh:mm", Locale.US);
		Date dtmDate;

		try {

			// These assignments are what the picker opens with: "17:00" gives pickedHour 17 and
			// pickedMinute 0. For "9" pickedHour becomes 9, then reading times[1] throws, so
			// pickedMinute keeps whatever it held before.
			pickedHour = Integer.valueOf(times[0]);
			pickedMinute = Integer.valueOf(times[1]);
			String timeReconstruct = pickedHour + ":" + pickedMinute;
			dtmDate = parser.parse(timeReconstruct);

		} catch (Exception ex) {
			// On a parse failure dtmDate becomes null and the fallback below uses the current
			// clock time.
			Toast.makeText(this, "Please set default times via settings.",
					Toast.LENGTH_LONG).show();
			dtmDate = null;
		}

		// Formats and re-parses the current time so the Date carries only hour and minute;
		// pickedHour and pickedMinute are not updated on this path.
		if (dtmDate == null) {

			try {

				Log.d("TIME1", "dtmDate == null");
				Calendar cal = Calendar.getInstance();
				DateFormat sdf = new SimpleDateFormat("hh:mm", Locale.US);
				String nowTime = sdf.format(cal.getTime());
				Log.d("TIME1", "Current Time : " + nowTime);
				dtmDate = sdf.parse(nowTime);

				Log.d("TIME1", "dtmDate is now :" + dtmDate);

			} catch (Exception e) {

				Log.d("ERROR", e.getMessage());
			}
		}
		Log.d("TIME1", "GET DEFAULT TIME = " + dtmDate);
		// Returns null if even the clock fallback failed to parse.
		return dtmDate;
	}

	/**
	 * Spinner items have the form "client~project"; the name and project are looked up with
	 * findClientId. If the item has no "~", reading items[1] throws, the error is logged and 0 is
	 * returned. Only the detailed PDF button uses this.
	 */
	private int getSelectedClientId() {
		String selectedClient = "";
		int selectedClientId = 0;

		try {
			// getSelectedItem on an empty spinner is null, so toString throws and the method
			// returns 0.
			final String[] items = clientSpinner.getSelectedItem().toString()
					.split("~");

			selectedClient = items[0];
			String projectName = items[1];

			TimeEntryRepository db = new TimeEntryRepository(this);
			selectedClientId = db.findClientId(selectedClient, projectName);

		} catch (Exception ex) {

			Log.d("ERROR", ex.getMessage());
		}
		Log.d("PDF1", "Selected ClientID=" + selectedClientId + " for " + selectedClient);
		return selectedClientId;
	}

	/**
	 * Copies a stored record into the screen and the per-day fields; onCreate calls it after
	 * loadClients so the spinner already has items to select. Regular hours are derived as total
	 * minus overtime because the record stores total and overtime per day. Leave icons are drawn
	 * only for non-zero work types, and the weekly summary text is built from the record's stored
	 * totals.
	 */
	private void loadEntry(ProductRecord student) {

		String clientName = student.clientName;
		String clientProject = student.project;

		Log.d("LOAD", "clientname=" + clientName);
		Log.d("LOAD", "project=" + clientProject);

		try {
			// A record without a client name shows the repository's default client instead.
			if (clientName == null || clientName.isEmpty()) {
				clientName = new TimeEntryRepository(this).getDefaultClientName(true);
				Log.d("2TEST", "HERE selectedClient=" + clientName);
			}

		} catch (Exception ex) {

			Log.d("ERROR", ex.getMessage());
		}

		// Rebuilds the "client~project" form used by the spinner items; a null project gives
		// "name~null", which matches no item and selects position 0.
		String selectedClient = clientName + "~" + clientProject;

		clientSpinner.setSelection(findSpinnerPosition(clientSpinner, selectedClient));

		String strStudentId = Integer.toString(studentId);

		// The clientId field comes from the record, not from the spinner position just chosen.
		clientId = student.clientId;

		Log.d("LOAD", "selectedClientId=" + clientId);

		this.studentIdText.setText(strStudentId);

		// Per-day totals use formatHours with true; the summary line uses false for the week
		// totals.
		String totalFormatHours1 = ReportUtils.formatHours(student.d1Hours, true, totalFormat, appContext);
		String totalFormatHours2 = ReportUtils.formatHours(student.d2Hours, true, totalFormat, appContext);
		String totalFormatHours3 = ReportUtils.formatHours(student.d3Hours, true, totalFormat, appContext);
		String totalFormatHours4 = ReportUtils.formatHours(student.d4Hours, true, totalFormat, appContext);
		String totalFormatHours5 = ReportUtils.formatHours(student.d5Hours, true, totalFormat, appContext);
		String totalFormatHours6 = ReportUtils.formatHours(student.d6Hours, true, totalFormat, appContext);
		String totalFormatHours7 = ReportUtils.formatHours(student.d7Hours, true, totalFormat, appContext);

		totalHours1 = student.d1Hours;
		totalHours2 = student.d2Hours;
		totalHours3 = student.d3Hours;
		totalHours4 = student.d4Hours;
		totalHours5 = student.d5Hours;
		totalHours6 = student.d6Hours;
		totalHours7 = student.d7Hours;

		overtimeHours1 = student.d1HoursOt;
		overtimeHours2 = student.d2HoursOt;
		overtimeHours3 = student.d3HoursOt;
		overtimeHours4 = student.d4HoursOt;
		overtimeHours5 = student.d5HoursOt;
		overtimeHours6 = student.d6HoursOt;
		overtimeHours7 = student.d7HoursOt;

		// Total 9.5 with overtime 1.5 gives 8.0 regular hours for that day.
		regularHours1 = totalHours1 - overtimeHours1;
		regularHours2 = totalHours2 - overtimeHours2;
		regularHours3 = totalHours3 - overtimeHours3;
		regularHours4 = totalHours4 - overtimeHours4;
		regularHours5 = totalHours5 - overtimeHours5;
		regularHours6 = totalHours6 - overtimeHours6;
		regularHours7 = totalHours7 - overtimeHours7;

		iconIndex1 = student.d1WorkType;
		iconIndex2 = student.d2WorkType;
		iconIndex3 = student.d3WorkType;
		iconIndex4 = student.d4WorkType;
		iconIndex5 = student.d5WorkType;
		iconIndex6 = student.d6WorkType;
		iconIndex7 = student.d7WorkType;

		// Work type 0 is normal work and has no icon, so only leave days get one.
		if (iconIndex1 != 0) {setIconForDay(1, iconIndex1);}
		if (iconIndex2 != 0) {setIconForDay(2, iconIndex2);}
		if (iconIndex3 != 0) {setIconForDay(3, iconIndex3);}
		if (iconIndex4 != 0) {setIconForDay(4, iconIndex4);}
		if (iconIndex5 != 0) {setIconForDay(5, iconIndex5);}
		if (iconIndex6 != 0) {setIconForDay(6, iconIndex6);}
		if (iconIndex7 != 0) {setIconForDay(7, iconIndex7);}

		secondaryAmount1 = student.d1Allowance;
		secondaryAmount2 = student.d2Allowance;
		secondaryAmount3 = student.d3Allowance;
		secondaryAmount4 = student.d4Allowance;
		secondaryAmount5 = student.d5Allowance;
		secondaryAmount6 = student.d6Allowance;
		secondaryAmount7 = student.d7Allowance;

		// The record's per-day overtime rate becomes the day dialog's multiplier.
		amount1 = student.d1OtRate;
		amount2 = student.d2OtRate;
		amount3 = student.d3OtRate;
		amount4 = student.d4OtRate;
		amount5 = student.d5OtRate;
		amount6 = student.d6OtRate;
		amount7 = student.d7OtRate;

		// The overtime method is taken from the stored record, so each week keeps the method it
		// was saved with.
		overtimeMethod = student.overtimeMethod;

		dailyLimit1 = student.d1HourLimit;
		dailyLimit2 = student.d2HourLimit;
		dailyLimit3 = student.d3HourLimit;
		dailyLimit4 = student.d4HourLimit;
		dailyLimit5 = student.d5HourLimit;
		dailyLimit6 = student.d6HourLimit;
		dailyLimit7 = student.d7HourLimit;

		Log.d("TEST", "dblD1HRLimit = " + dailyLimit1);
		Log.d("TEST", "dblD4HRLimit = " + dailyLimit4);
		Log.d("TEST", "m_OvertimeMethod = " + overtimeMethod);

		// The week note drives the note badge and the notes dialog.
		weekNotes = student.notes;

		ReportUtils reportUtils = new ReportUtils(this);

		// Days 2 to 7 are student.weekStarting plus 1 to 6 days. Each day's label comes from
		// getDayName, so the first row shows whatever weekday the week starts on.
		String strTuesday = reportUtils.addDays(student.weekStarting, 1);
		String strWednesday = reportUtils.addDays(student.weekStarting, 2);
		String strThursday = reportUtils.addDays(student.weekStarting, 3);
		String strFriday = reportUtils.addDays(student.weekStarting, 4);
		String strSaturday = reportUtils.addDays(student.weekStarting, 5);
		String strSunday = reportUtils.addDays(student.weekStarting, 6);

		// Each label is whatever weekday the date falls on, so the first row shows the start day's
		// name whichever day that is.
		String weekSunday = getDayName(student.weekStarting);
		String weekMonday = getDayName(strTuesday);
		String weekTuesday = getDayName(strWednesday);
		String weekWednesday = getDayName(strThursday);
		String weekThursday = getDayName(strFriday);
		String weekFriday = getDayName(strSaturday);
		String weekSaturday = getDayName(strSunday);

		// Shows the week as first day "d MMM" to last day "d MMM yyyy", using the locale handling
		// inside ReportUtils.formatDate.
		String startDate = ReportUtils.formatDate(student.weekStarting, "d MMM", appContext);
		String endDate = ReportUtils.formatDate(strSunday, "d MMM yyyy", appContext);

		weekRangeText.setText(startDate + " to " + endDate);

		dayName1.setText(weekSunday);
		dayName2.setText(weekMonday);
		dayName3.setText(weekTuesday);
		dayName4.setText(weekWednesday);
		dayName5.setText(weekThursday);
		dayName6.setText(weekFriday);
		dayName7.setText(weekSaturday);

		// Stored time strings go into the fields unchanged, so a start saved as "08:30" shows as
		// "08:30".
		startTime1.setText(student.d1Start);
		breakTime1.setText(student.d1Break);
		finishTime1.setText(student.d1End);
		overtimeField1.setText(student.d1Ot);
		notes1.setText(student.d1Comment);
		totalField1.setText(totalFormatHours1);

		startTime2.setText(student.d2Start);
		breakTime2.setText(student.d2Break);
		finishTime2.setText(student.d2End);
		overtimeField2.setText(student.d2Ot);
		notes2.setText(student.d2Comment);
		totalField2.setText(totalFormatHours2);

		startTime3.setText(student.d3Start);
		breakTime3.setText(student.d3Break);
		finishTime3.setText(student.d3End);
		overtimeField3.setText(student.d3Ot);
		notes3.setText(student.d3Comment);
		totalField3.setText(totalFormatHours3);

		startTime4.setText(student.d4Start);
		breakTime4.setText(student.d4Break);
		finishTime4.setText(student.d4End);
		overtimeField4.setText(student.d4Ot);
		notes4.setText(student.d4Comment);
		totalField4.setText(totalFormatHours4);

		startTime5.setText(student.d5Start);
		breakTime5.setText(student.d5Break);
		finishTime5.setText(student.d5End);
		overtimeField5.setText(student.d5Ot);
		notes5.setText(student.d5Comment);
		totalField5.setText(totalFormatHours5);

		startTime6.setText(student.d6Start);
		breakTime6.setText(student.d6Break);
		finishTime6.setText(student.d6End);
		overtimeField6.setText(student.d6Ot);
		notes6.setText(student.d6Comment);
		totalField6.setText(totalFormatHours6);

		startTime7.setText(student.d7Start);
		breakTime7.setText(student.d7Break);
		finishTime7.setText(student.d7End);
		overtimeField7.setText(student.d7Ot);
		notes7.setText(student.d7Comment);
		totalField7.setText(totalFormatHours7);

		// The record's travelRate is held in overtimeRate and written back unchanged as travelRate
		// by saveEntry when the week is sent or paid.
		hourlyRate = student.hourlyRate;
		overtimeRate = student.travelRate;

		// Prefixes the "symbol" preference and shows two decimals: symbol "$" and rate 25 give
		// "$25.00".
		String strHourlyRate = String.format("%s%.2f", PrefsHelper.getStringPref(this, "symbol"), Double.valueOf(student.hourlyRate));
		hourlyRateText.setText(strHourlyRate);

		// The record stores the flags as integers; any non-zero value checks the box.
		boolean sentChecked = student.sent != 0;
		sentCheckBox.setChecked(sentChecked);

		boolean paidChecked = student.paid != 0;
		paidCheckBox.setChecked(paidChecked);

		int method = overtimeMethod;
		weeklyOvertimeLimit = student.weeklyOtHours;
		weeklyOvertimeRate = student.otRate;
		String strOvertimeMethod;

		// Weekly mode shows the overtime multiplier, so a rate of 1.5 appears as "(1.50x)"; any
		// method other than 0, 1 or 2 shows an empty label.
		if (method == 2) {
			strOvertimeMethod = String.format("%s (%.2fx)", getString(R.string.weekly_overtime_label), Double.valueOf(weeklyOvertimeRate));
		} else if (method == 1) {
			strOvertimeMethod = String.format("%s", "Daily overtime");
		} else if (method == 0) {
			strOvertimeMethod = String.format("%s", "Manual overtime entry");
		} else {
			strOvertimeMethod = "";
		}
		overtimeMethodText.setText(strOvertimeMethod);

		Log.d("TEST", "_dblWeeklyOTLimit=" + weeklyOvertimeLimit);

		// The summary is built from the stored week totals so it is correct before any
		// recalculation runs.
		totalHours = student.hoursTotal;
		overtimeHours = student.hoursOt;
		mPaidBreak = student.paidBreak;

		Log.d("DATA", "mPaidBreak=" + mPaidBreak);
		String txtTotal = getString(R.string.total_hours_label) + " ";

		String overtimeColumnName = PrefsHelper.getStringPref(this, "overtime_label");

		String txtWeeksTotal = getString(R.string.includes_label);
		String lblOT = " " + overtimeColumnName + " ";
		String viewSummary;

		// Overtime is mentioned on a second line only when the week has some; otherwise just the
		// total is shown.
		if (overtimeHours > 0) {
			viewSummary = String.format("%s %s \n %s %s %s",
					txtTotal,
					ReportUtils.formatHours(totalHours, false, totalFormat, appContext),
					txtWeeksTotal,
					ReportUtils.formatHours(overtimeHours, false, totalFormat, appContext),
					lblOT);
		} else {
			viewSummary = txtTotal + ReportUtils.formatHours(totalHours, false, totalFormat, appContext);
		}
		summaryText.setText(viewSummary);

		// A zero distance shows as "0.0".
		String strDistance = Double.toString(student.distance);

		distanceField.setText(strDistance);
		unitsLabel.setText(units);
	}

	/**
	 * Fills the spinner with the repository's active client list, whose items are split on "~"
	 * into client and project elsewhere; onCreate calls it before loadEntry so a selection can be
	 * made.
	 */
	private void loadClients() {

		TimeEntryRepository repo = new TimeEntryRepository(this);
		List<String> clients = repo.getActiveClientList(0);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, clients);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clientSpinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Passes this record's id and week start; the result comes back as request 3, which
	 * onActivityResult does not handle, and the badge is refreshed in onResume instead.
	 */
	private void openExpenses() {
		final Intent intent = new Intent(this, ExpenseList.class);
		intent.putExtra("student_Id", studentId);
		intent.putExtra("weekstarting", weekStarting);
		startActivityForResult(intent, 3);
	}

	/**
	 * Builds a custom action bar with single-page PDF, detailed PDF, expense, note and delete
	 * buttons; the delete button is hidden at the end. Both PDF buttons save the client and
	 * comments first when there are unsaved changes, then start their screen with request code 2.
	 */
	private void setupActionBar() {

		final ActionBar ab = getActionBar();

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.week_detail_actionbar, null);

		TextView tv = (TextView) v.findViewById(R.id.actionbar_title);
		tv.setText("");

		final ImageButton btnPDFDetail = (ImageButton) v.findViewById(R.id.pdf_detail_button);

		final ImageButton btnPDF = (ImageButton) v.findViewById(R.id.pdf_button);

		ImageButton btnDelete = (ImageButton) v.findViewById(R.id.delete_button);

		ImageButton btnExpense = (ImageButton) v.findViewById(R.id.expense_button);
		final ImageButton btnNote = (ImageButton) v.findViewById(R.id.week_note_button);

		// The custom view is installed before updateBadge runs and before the listeners are
		// attached.
		ab.setCustomView(v);
		ab.setDisplayShowCustomEnabled(true);

		btnDelete.setBackgroundResource(R.drawable.actionbar_button_bg);
		btnPDF.setBackgroundResource(R.drawable.actionbar_button_bg);
		btnPDFDetail.setBackgroundResource(R.drawable.actionbar_button_bg);
		btnExpense.setBackgroundResource(R.drawable.actionbar_button_bg);
		btnNote.setBackgroundResource(R.drawable.actionbar_button_bg);

		// Counts this record's expenses once here; onResume refreshes the count after returning
		// from other screens.
		updateBadge();

		// Sends the record id, client id and the on-screen week range text, so the PDF shows the
		// same range the header does.
		btnPDF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d("LOAD", "btnPDF bHasDataChanged=" + dataChanged);

				// saveClient and saveComments each return early unless dataChanged is true, so the
				// check here only avoids the two calls.
				if (dataChanged) {
					saveClient();
					saveComments();
				}

				final Intent intent = new Intent(StudentDetail.this,
						TimesheetPDFSinglePage.class);

				intent.putExtra("student_Id", studentId);
				intent.putExtra("client_Id", clientId);
				String weekDate = weekRangeText.getText().toString();

				Log.d("PDF1", "single week=" + weekDate);
				intent.putExtra("week", weekDate);
				intent.putExtra("reporttype", "week");

				// Request 2 lets onActivityResult tick the sent box when the PDF screen returns
				// RESULT_OK.
				startActivityForResult(intent, 2);
				overridePendingTransition(2130772013, 2130772014);
			}
		});

		btnExpense.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				openExpenses();
			}
		});

		btnNote.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showNotesDialog(weekNotes);
			}
		});

		// The touch listeners tint a pressed button white and clear the tint on release; returning
		// false lets the click listener still fire.
		btnNote.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View button, MotionEvent theMotion) {
				switch (theMotion.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNote.setColorFilter(Color.argb(255, 255, 255, 255));
					break;
				case MotionEvent.ACTION_UP:
					btnNote.clearColorFilter();
					break;
				}

				return false;
			}
		});

		btnPDF.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View button, MotionEvent theMotion) {
				switch (theMotion.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPDF.setColorFilter(Color.argb(255, 255, 255, 255));
					break;
				case MotionEvent.ACTION_UP:
					btnPDF.clearColorFilter();
					break;
				}

				return false;
			}
		});

		btnPDFDetail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View button, MotionEvent theMotion) {
				switch (theMotion.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPDFDetail.setColorFilter(Color.argb(255, 255, 255, 255));
					break;
				case MotionEvent.ACTION_UP:
					btnPDFDetail.clearColorFilter();
					break;
				}

				return false;
			}
		});

		// Builds a seven-day range from weekStarting and passes the client selected in the
		// spinner, with project and week number fixed at "0".
		btnPDFDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d("LOAD", "btnPDF bHasDataChanged=" + dataChanged);

				if (dataChanged) {
					saveClient();
					saveComments();
				}

				// the report covers the week starting on weekStarting
				String fromDate = weekStarting;

				// If weekStarting fails to parse, the stack trace is printed and the Calendar
				// keeps the current date, so the range becomes today plus six days.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

				Calendar c = Calendar.getInstance();

				try {
					c.setTime(format.parse(fromDate));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Adding 6 days gives the last day of the week, rolling over month ends: a start
				// on the 28th of a 30-day month ends on the 4th of the next month.
				c.add(Calendar.DATE, 6);

				// Same yyyy-MM-dd pattern as the parser, so both dates have the same shape.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String toDate = df.format(c.getTime());

				final Intent intent = new Intent(StudentDetail.this, TimesheetPDFDetailed.class);

				// Uses the spinner's current selection, which can differ from the clientId field
				// until saveClient or saveEntry runs.
				int clientId = getSelectedClientId();

				Log.d("PDF1", "FROM " + fromDate + " TO " + toDate + "CLIENTID: " + clientId);

				// The ids are sent as strings.
				intent.putExtra("clientId", String.valueOf(clientId));
				intent.putExtra("projectId", "0");
				String weekDate = String.format("%s to %s", fromDate, toDate);
				Log.d("PDF1", "detailed week=" + weekDate);
				intent.putExtra("week", weekDate);
				intent.putExtra("reporttype", "week");
				intent.putExtra("weeknumber", "0");
				intent.putExtra("weekstartdate", fromDate);
				intent.putExtra("weekenddate", toDate);
				startActivityForResult(intent, 2);
				overridePendingTransition(2130772013, 2130772014);
			}
		});
		// Deleting stays available through the options menu.
		btnDelete.setVisibility(View.GONE);
	}

	/**
	 * Receives the result of both pickers; it ignores callbacks when the picker view is not on
	 * screen. With an interval wheel installed, the minute arrives as a slot index and is
	 * multiplied back: interval 15 and slot 2 give minute 30.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			if (view.isShown()) {
				timeCalendar.set(Calendar.HOUR, hourOfDay);
				timeCalendar.set(Calendar.MINUTE, minute);
				pickedHour = hourOfDay;
				pickedMinute = minute;

				// intervalWheelShown is only true when onShow replaced the wheel; otherwise the
				// stock wheel already returns real minutes.
				if (useTimeInterval && intervalWheelShown) {
					// the picker returns an index into the interval values
					pickedMinute = pickedMinute * timeInterval;
				}
				// The "TIME" type means a chosen 00:00 is written as "00:00"; only the Clear
				// button's "DURATION" path empties the field.
				updateTimeField(targetField, "TIME");
			}
		}
	};

	/**
	 * Stores the chosen date in timeCalendar, writes the field with the "DURATION" rule, then
	 * drops the picker targets.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month,
				int day) {

			if (view.isShown()) {

				timeCalendar.set(Calendar.YEAR, year);
				timeCalendar.set(Calendar.MONTH, month);
				timeCalendar.set(Calendar.DATE, day);

				Log.d("BUTTON", "OnDateSetListener h=" + pickedHour + " m="
						+ pickedMinute);

				updateTimeField(targetField, "DURATION");
				clearPickerTargets();
			}
		}
	};

	/**
	 * Drops the target field and calendar; showTimePicker and showDurationPicker set both again
	 * before the next picker opens.
	 */
	private void clearPickerTargets() {
		targetField = null;
		timeCalendar = null;
	}

	/**
	 * Writes pickedHour and pickedMinute into the field as zero-padded HH:MM (8 and 5 give
	 * "08:05"), then recalculates the day named by the field's tag. calculateHours updates the
	 * shared day and week totals and saves, and its return value becomes the day's displayed
	 * total.
	 */
	private void updateTimeField(EditText editText, String strType) {

		Log.d("BUTTON", "updateDisplay " + pickedHour + "h " + pickedMinute + "m" + " field:" + editText.getTag().toString());
		Log.d("BUTTON", "fieldName=" + strType);

		// The Clear button sets both values to 0 and passes "DURATION", so a cleared field is left
		// empty and calculateHours treats it as missing.
		if (pickedHour == 0 && pickedMinute == 0 && strType.equals("DURATION")) {
			// a cleared duration shows as empty
			editText.setText("");
		} else {

			editText.setText(
					new StringBuilder().append(padTwoDigits(pickedHour))
							.append(":").append(padTwoDigits(pickedMinute)).append(""));
		}

		// The tag names the row, "D1" to "D7"; any other tag writes the text but recalculates
		// nothing.
		String fieldName = editText.getTag().toString();

		if (fieldName.equals("D1")) {
			double totalHours1 = calculateHours("1", startTime1.getText().toString(),
					finishTime1.getText().toString(),
					breakTime1.getText().toString(),
					overtimeField1.getText().toString());
			String totalFormatHours1 = ReportUtils.formatHours(totalHours1, true, totalFormat, appContext);
			totalField1.setText(totalFormatHours1);
		}

		if (fieldName.equals("D2")) {
			double totalHours2 = calculateHours("2", startTime2.getText().toString(),
					finishTime2.getText().toString(),
					breakTime2.getText().toString(),
					overtimeField2.getText().toString());
			String totalFormatHours2 = ReportUtils.formatHours(totalHours2, true, totalFormat, appContext);
			totalField2.setText(totalFormatHours2);
		}

		if (fieldName.equals("D3")) {
			double totalHours3 = calculateHours("3", startTime3.getText().toString(),
					finishTime3.getText().toString(),
					breakTime3.getText().toString(),
					overtimeField3.getText().toString());
			String totalFormatHours3 = ReportUtils.formatHours(totalHours3, true, totalFormat, appContext);
			totalField3.setText(totalFormatHours3);
		}
		if (fieldName.equals("D4")) {
			double totalHours4 = calculateHours("4", startTime4.getText().toString(),
					finishTime4.getText().toString(),
					breakTime4.getText().toString(),
					overtimeField4.getText().toString());
			String totalFormatHours4 = ReportUtils.formatHours(totalHours4, true, totalFormat, appContext);
			totalField4.setText(totalFormatHours4);
		}

		if (fieldName.equals("D5")) {
			double totalHours5 = calculateHours("5", startTime5.getText().toString(),
					finishTime5.getText().toString(),
					breakTime5.getText().toString(),
					overtimeField5.getText().toString());
			String totalFormatHours5 = ReportUtils.formatHours(totalHours5, true, totalFormat, appContext);
			totalField5.setText(totalFormatHours5);
		}

		if (fieldName.equals("D6")) {
			double totalHours6 = calculateHours("6", startTime6.getText().toString(),
					finishTime6.getText().toString(),
					breakTime6.getText().toString(),
					overtimeField6.getText().toString());
			String totalFormatHours6 = ReportUtils.formatHours(totalHours6, true, totalFormat, appContext);
			totalField6.setText(totalFormatHours6);
		}

		if (fieldName.equals("D7")) {
			double totalHours7 = calculateHours("7", startTime7.getText().toString(),
					finishTime7.getText().toString(),
					breakTime7.getText().toString(),
					overtimeField7.getText().toString());
			String totalFormatHours7 = ReportUtils.formatHours(totalHours7, true, totalFormat, appContext);
			totalField7.setText(totalFormatHours7);
		}
	}

	/**
	 * Writes only the id and the two flags through updateSentPaid, so the rest of the record is
	 * untouched; any exception is swallowed and dataChanged is then not set.
	 */
	private void updateSendPaid() {
		Log.d("TEST", "updateSendPaid");
		TimeEntryRepository repo = new TimeEntryRepository(StudentDetail.this);
		ProductRecord student = new ProductRecord();

		try {

			student.id = studentId;
			student.sent = (sentCheckBox.isChecked()) ? 1 : 0;
			student.paid = (paidCheckBox.isChecked()) ? 1 : 0;

			repo.updateSentPaid(student);
			dataChanged = true;

		} catch (Exception ex) {

		}
	}

	/**
	 * Opens the per-day dialog for day iconPosition (1 to 7): work type, overtime multiplier,
	 * allowance, hour limit and note. savedPosition is the day's current work type and picks the
	 * radio child to check. OK writes the values into that day's fields, clears the times for
	 * leave days, recalculates and saves.
	 */
	public void showAllowanceDialog(String dayLabel, final int iconPosition, int savedPosition, double secondaryAmount, double myAmount, double myLimit, String note) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.week_day_allowance_dialog, null, false);

		final RadioGroup rg = (RadioGroup) view.findViewById(R.id.work_type_group);
		// The radio children are in work-type order, so child index equals the stored code (0
		// normal, 1 sick, 2 annual leave, 3 other).
		RadioButton radioButton = (RadioButton) rg.getChildAt(savedPosition);
		radioButton.setChecked(true);

		String strAnnualLeaveLabel = PrefsHelper.getStringPref(this, "annualleavelabel");
		RadioButton radioButtonVacation = (RadioButton) view.findViewById(R.id.radio_annual_leave);
		// The annual leave option is labelled from the "annualleavelabel" preference.
		radioButtonVacation.setText(strAnnualLeaveLabel);

		final EditText countField = (EditText) view.findViewById(R.id.allowance_count);
		TextView lbAllowanceLabel = (TextView) view.findViewById(R.id.allowance_label);
		final TextView lbLimitLabel = (TextView) view.findViewById(R.id.limit_label);
		final TextView lblOvertimeCalculation = (TextView) view.findViewById(R.id.overtime_calculation_label);
		final EditText limitField = (EditText) view.findViewById(R.id.daily_limit_field);

		final EditText noteField = (EditText) view.findViewById(R.id.day_note_field);
		noteField.setBackgroundResource(R.drawable.text_field_bg);
		noteField.setText(note);
		noteField.setHorizontallyScrolling(false);
		noteField.setMaxLines(Integer.MAX_VALUE);

		// The allowance field's label comes from the "allowancelabel" preference.
		lbAllowanceLabel.setText(PrefsHelper.getStringPref(this, "allowancelabel"));

		// String.valueOf on a double always gives a decimal form, so a multiplier of 1 shows as
		// "1.0".
		String stramount = String.valueOf(myAmount);
		countField.setText(stramount);

		String strDailyLimit = String.valueOf(myLimit);
		limitField.setText(strDailyLimit);

		final EditText countField2 = (EditText) view.findViewById(R.id.allowance_secondary);
		String strSecondaryAmount = String.valueOf(secondaryAmount);
		countField2.setText(strSecondaryAmount);
		countField2.setBackgroundResource(R.drawable.text_field_bg);

		DisplayMetrics metrics2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics2);
		// The density is cut to an int before scaling, so a density of 2.75 gives 2 * 17 = 34
		// pixels for the lock icon.
		int pixels2 = (int) metrics2.density * 17;

		Drawable img9 = getResources().getDrawable(R.drawable.lock_icon);
		img9.setBounds(0, 0, pixels2, pixels2);

		String symbol = PrefsHelper.getStringPref(this, "symbol");

		String dailyRate = String.format("%s%.2f%s", symbol, hourlyRate, " / hr");
		// Initial label shows multiplier times hourly rate: "1.5" and 20.0 give "(1.5 x $20.00=
		// $30.00)", preceded by the overtime and rate labels.
		Double dblOvertimeTotal = Double.parseDouble(stramount) * hourlyRate;
		String overtimeCalculation = String.format("%s %s (%s x $%.2f= $%.2f)", PrefsHelper.getStringPref(this, "overtime_label"),
				getString(R.string.rate_label), stramount, hourlyRate, dblOvertimeTotal);
		lblOvertimeCalculation.setText(overtimeCalculation);

		// Recomputes the label on every edit; an empty field counts as 0, and text that does not
		// parse is logged and leaves the previous label. The live label omits the overtime label
		// prefix the initial one has.
		countField.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {

				try {
					String strQuantity = countField.getText().toString();

					if (strQuantity.length() == 0) {
						strQuantity = "0";
					}
					Double dblOvertimeTotal = Double.parseDouble(strQuantity) * hourlyRate;
					String overtimeCalculation = String.format("%s (%s x $%.2f= $%.2f)", getString(R.string.rate_label), strQuantity, hourlyRate, dblOvertimeTotal);
					lblOvertimeCalculation.setText(overtimeCalculation);

				} catch (Exception ex) {

					Log.d("ERROR", ex.getMessage());
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		// weekly overtime uses the client's overtime rate and no daily limit
		if (overtimeMethod == 2) {
			// Weekly overtime locks the multiplier to the weekly rate; setText fires the watcher
			// above, so the label is recalculated with that rate, and input type 0 stops the
			// keyboard.
			countField.setEnabled(false);
			countField.setText(String.valueOf(weeklyOvertimeRate));
			countField.setInputType(0);
			countField.setBackgroundResource(R.drawable.locked_field_bg);
			limitField.setBackgroundResource(R.drawable.locked_field_bg);
			limitField.setEnabled(false);
			limitField.setCompoundDrawables(img9, null, null, null);
			countField.setCompoundDrawables(img9, null, null, null);
			limitField.setVisibility(View.GONE);
			lbLimitLabel.setVisibility(View.GONE);

		} else {

			// Daily and manual modes keep both fields editable with the normal background.
			countField.setBackgroundResource(R.drawable.text_field_bg);
			limitField.setBackgroundResource(R.drawable.text_field_bg);
		}

		// manual overtime has no daily limit
		if (overtimeMethod == 0) {
			limitField.setVisibility(View.GONE);
			lbLimitLabel.setVisibility(View.GONE);
		}

		// The dialog's title is the weekday name passed in by the day-info button.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		builder.setTitle(dayLabel);

		builder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Reads every field, applies defaults and the 24-hour cap, picks the icon and note prefix
		// for the chosen work type, then updates only the day given by iconPosition.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				int selectedId = rg.getCheckedRadioButtonId();

				RadioButton radioButton = (RadioButton) view.findViewById(selectedId);

				String dailyCount = countField.getText().toString();
				String secondaryCount = countField2.getText().toString();
				String limitCount = limitField.getText().toString();
				String notes = noteField.getText().toString();

				int selectedIndex = rg.indexOfChild(radioButton);

				// An empty allowance becomes 0 and an empty multiplier becomes 1.
				if (secondaryCount.length() == 0) {
					secondaryCount = "0";
				}

				if (dailyCount.length() == 0) {
					dailyCount = "1";
				}

				// An empty limit becomes 8 hours, and anything above 24 is capped: "30" becomes
				// "24".
				if (limitCount.length() == 0) {
					limitCount = "8";
				}

				if (Double.parseDouble(limitCount) > 24) {
					limitCount = "24";
				}

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Icons are 32 pixels times the integer part of the density, the same size
				// setIconForDay uses.
				int pixels = (int) metrics.density * 32;

				String strAnnualLeaveLabel = PrefsHelper.getStringPref(StudentDetail.this, "annualleavelabel");
				String notesText;
				Drawable myIcon;

				// leave types get an icon and a note prefix
				if (selectedIndex == 1) {
					myIcon = getResources().getDrawable(R.drawable.leave_sick_icon);
					myIcon.setBounds(0, 0, pixels, pixels);
					notesText = getString(R.string.sick_leave_label) + ". " + notes;
				} else if (selectedIndex == 2) {
					myIcon = getResources().getDrawable(R.drawable.leave_annual_icon);
					myIcon.setBounds(0, 0, pixels, pixels);
					notesText = strAnnualLeaveLabel + ". " + notes;
				} else if (selectedIndex == 3) {
					myIcon = getResources().getDrawable(R.drawable.leave_other_icon);
					myIcon.setBounds(0, 0, pixels, pixels);
					notesText = getString(R.string.other_leave_label) + ". " + notes;
				} else {
					notesText = "";
					myIcon = null;
				}

				// Leave types put their label in front of the note: sick leave with note "flu"
				// becomes the sick label, ". ", then "flu"; normal work keeps the note as typed.
				if (notesText.length() > 0) {notes = notesText;}

				Log.d("TEST", "out work = " + selectedIndex);

				// Each of the seven blocks below applies the same steps to its own day's fields.
				if (iconPosition == 1) {

					amount1 = Double.parseDouble(dailyCount);
					secondaryAmount1 = Double.parseDouble(secondaryCount);
					iconIndex1 = selectedIndex;
					dailyLimit1 = Double.parseDouble(limitCount);
					totalField1.setCompoundDrawables(myIcon, null, null, null);
					double totalHours1;

					// A leave day has its four time fields blanked and is recalculated with empty
					// strings, which gives 0 hours and 0 overtime for that day.
					if (iconIndex1 != 0) {
						startTime1.setText("");
						finishTime1.setText("");
						breakTime1.setText("");
						overtimeField1.setText("");
						totalHours1 = calculateHours("1", "", "", "", "");
					} else {
						totalHours1 = calculateHours("1", startTime1.getText().toString(),
								finishTime1.getText().toString(),
								breakTime1.getText().toString(),
								overtimeField1.getText().toString());
					}

					// The note is written after calculateHours has already saved, which is why the
					// handler saves again at the end.
					notes1.setText(notes);
					String totalFormatHours1 = ReportUtils.formatHours(totalHours1, true, totalFormat, appContext);
					totalField1.setText(totalFormatHours1);
				}

				if (iconPosition == 2) {

					amount2 = Double.parseDouble(dailyCount);
					secondaryAmount2 = Double.parseDouble(secondaryCount);
					iconIndex2 = selectedIndex;
					dailyLimit2 = Double.parseDouble(limitCount);
					totalField2.setCompoundDrawables(myIcon, null, null, null);
					double totalHours2;

					if (iconIndex2 != 0) {
						startTime2.setText("");
						finishTime2.setText("");
						breakTime2.setText("");
						overtimeField2.setText("");
						totalHours2 = calculateHours("2", "", "", "", "");
					} else {
						totalHours2 = calculateHours("2", startTime2.getText().toString(),
								finishTime2.getText().toString(),
								breakTime2.getText().toString(),
								overtimeField2.getText().toString());
					}

					notes2.setText(notes);
					String totalFormatHours2 = ReportUtils.formatHours(totalHours2, true, totalFormat, appContext);
					totalField2.setText(totalFormatHours2);
				}

				if (iconPosition == 3) {

					amount3 = Double.parseDouble(dailyCount);
					secondaryAmount3 = Double.parseDouble(secondaryCount);
					iconIndex3 = selectedIndex;
					dailyLimit3 = Double.parseDouble(limitCount);
					totalField3.setCompoundDrawables(myIcon, null, null, null);
					double totalHours3;

					if (iconIndex3 != 0) {
						startTime3.setText("");
						finishTime3.setText("");
						breakTime3.setText("");
						overtimeField3.setText("");
						totalHours3 = calculateHours("3", "", "", "", "");
					} else {
						totalHours3 = calculateHours("3", startTime3.getText().toString(),
								finishTime3.getText().toString(),
								breakTime3.getText().toString(),
								overtimeField3.getText().toString());
					}

					notes3.setText(notes);
					String totalFormatHours3 = ReportUtils.formatHours(totalHours3, true, totalFormat, appContext);
					totalField3.setText(totalFormatHours3);
				}

				if (iconPosition == 4) {

					amount4 = Double.parseDouble(dailyCount);
					secondaryAmount4 = Double.parseDouble(secondaryCount);
					iconIndex4 = selectedIndex;
					dailyLimit4 = Double.parseDouble(limitCount);
					totalField4.setCompoundDrawables(myIcon, null, null, null);
					double totalHours4;

					if (iconIndex4 != 0) {
						startTime4.setText("");
						finishTime4.setText("");
						breakTime4.setText("");
						overtimeField4.setText("");
						totalHours4 = calculateHours("4", "", "", "", "");
					} else {
						totalHours4 = calculateHours("4", startTime4.getText().toString(),
								finishTime4.getText().toString(),
								breakTime4.getText().toString(),
								overtimeField4.getText().toString());
					}

					notes4.setText(notes);
					String totalFormatHours4 = ReportUtils.formatHours(totalHours4, true, totalFormat, appContext);
					totalField4.setText(totalFormatHours4);
				}

				if (iconPosition == 5) {

					amount5 = Double.parseDouble(dailyCount);
					secondaryAmount5 = Double.parseDouble(secondaryCount);
					iconIndex5 = selectedIndex;
					dailyLimit5 = Double.parseDouble(limitCount);
					totalField5.setCompoundDrawables(myIcon, null, null, null);
					double totalHours5;

					if (iconIndex5 != 0) {
						startTime5.setText("");
						finishTime5.setText("");
						breakTime5.setText("");
						overtimeField5.setText("");
						totalHours5 = calculateHours("5", "", "", "", "");
					} else {
						totalHours5 = calculateHours("5", startTime5.getText().toString(),
								finishTime5.getText().toString(),
								breakTime5.getText().toString(),
								overtimeField5.getText().toString());
					}

					notes5.setText(notes);
					String totalFormatHours5 = ReportUtils.formatHours(totalHours5, true, totalFormat, appContext);
					totalField5.setText(totalFormatHours5);
				}

				if (iconPosition == 6) {

					amount6 = Double.parseDouble(dailyCount);
					secondaryAmount6 = Double.parseDouble(secondaryCount);
					iconIndex6 = selectedIndex;
					dailyLimit6 = Double.parseDouble(limitCount);
					totalField6.setCompoundDrawables(myIcon, null, null, null);
					double totalHours6;

					if (iconIndex6 != 0) {
						startTime6.setText("");
						finishTime6.setText("");
						breakTime6.setText("");
						overtimeField6.setText("");
						totalHours6 = calculateHours("6", "", "", "", "");
					} else {
						totalHours6 = calculateHours("6", startTime6.getText().toString(),
								finishTime6.getText().toString(),
								breakTime6.getText().toString(),
								overtimeField6.getText().toString());
					}
					notes6.setText(notes);
					String totalFormatHours6 = ReportUtils.formatHours(totalHours6, true, totalFormat, appContext);
					totalField6.setText(totalFormatHours6);
				}

				if (iconPosition == 7) {

					amount7 = Double.parseDouble(dailyCount);
					secondaryAmount7 = Double.parseDouble(secondaryCount);
					iconIndex7 = selectedIndex;
					dailyLimit7 = Double.parseDouble(limitCount);
					totalField7.setCompoundDrawables(myIcon, null, null, null);
					double totalHours7;

					if (iconIndex7 != 0) {
						startTime7.setText("");
						finishTime7.setText("");
						breakTime7.setText("");
						overtimeField7.setText("");
						totalHours7 = calculateHours("7", "", "", "", "");
					} else {
						totalHours7 = calculateHours("7", startTime7.getText().toString(),
								finishTime7.getText().toString(),
								breakTime7.getText().toString(),
								overtimeField7.getText().toString());
					}
					notes7.setText(notes);
					String totalFormatHours7 = ReportUtils.formatHours(totalHours7, true, totalFormat, appContext);
					totalField7.setText(totalFormatHours7);
				}

				// This second save captures the note text and keeps the values set above even if
				// no recalculation wrote them.
				dataChanged = true;
				saveEntry();
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Edits the week-level note: the keyboard is forced open, and OK sanitizes the text with
	 * ReportUtils, stores it in weekNotes, writes it straight to the TimeEntry row with SQL and
	 * refreshes the note badge.
	 */
	public void showNotesDialog(String notes) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.week_notes_dialog, null, false);

		final EditText noteField = (EditText) view.findViewById(R.id.week_note_field);
		noteField.setText(notes);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is forced open as the dialog appears; the OK handler changes the window's
		// soft input mode when it closes.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		noteField.setBackgroundResource(R.drawable.time_field_bg);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setView(view);

		builder.setTitle(getString(R.string.week_notes_title));

		builder.setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				try {
					Log.d("TEST", "REMOVE SOFT KEYBOARD");
					getWindow().setSoftInputMode(3);
				} catch (Exception ex) {

				}

				String notes = noteField.getText().toString();
				ReportUtils reportUtils = new ReportUtils(StudentDetail.this);
				// The stored note is the sanitized text, not exactly what was typed.
				notes = reportUtils.sanitizeText(notes);

				weekNotes = notes;

				dialog.cancel();

				TimeEntryRepository DB = new TimeEntryRepository(StudentDetail.this);

				// sqlEscapeString wraps the note in single quotes and doubles any inside, so
				// "it's" becomes 'it''s'; studentId is an int and goes in as a number.
				String sql = "UPDATE TimeEntry SET notes = " + DatabaseUtils.sqlEscapeString(notes) + "  WHERE id = " + studentId;
				Log.d("TEST", sql);

				DB.executeSql(sql);

				// The badge reads weekNotes, which was updated above, so it matches what was
				// written.
				updateNotesIcon();
			}
		});

		builder.show();
		// Called after show so the field is already part of the dialog.
		noteField.setTextIsSelectable(true);
	}

	/**
	 * Shows "*" on the note badge when the week note has text and an empty badge otherwise;
	 * onResume calls it so the badge matches weekNotes after returning to the screen.
	 */
	private void updateNotesIcon() {

		TextView notifCount7 = (TextView) findViewById(R.id.note_badge);

		String notes = weekNotes;

		if (notes != null && notes.length() > 0) {
			notifCount7.setBackgroundResource(R.drawable.badge_count);
			notifCount7.setText("*");

		} else {
			notifCount7.setBackgroundResource(R.drawable.badge_empty);
			notifCount7.setText("");
		}
	}

	/**
	 * Shows this record's expense count on the badge, with badge_zero for none and badge_count
	 * otherwise.
	 */
	private void updateBadge() {
		ExpenseDao expenseDao = new ExpenseDao(this);
		int bookedCount = expenseDao.countExpensesForTimesheets(studentId, 0);

		TextView notifCount = (TextView) findViewById(R.id.expense_badge);

		notifCount.setText(String.valueOf(bookedCount));

		if (bookedCount == 0) {
			notifCount.setBackgroundResource(R.drawable.badge_zero);
		} else {
			notifCount.setBackgroundResource(R.drawable.badge_count);
		}
	}

	/**
	 * Computes one day's worked hours and pushes the result through the shared state. Start and
	 * finish are parsed as HH:mm, break and overtime as H:MM minutes; worked time is finish minus
	 * start (wrapping past midnight) minus the break, rounded to 4 places. The day's regular and
	 * overtime hours are then set by overtimeMethod, the week totals and summary are rebuilt, and
	 * the whole record is saved. Example: 08:30 to 17:00 with 00:30 break gives 8.5 - 0.5 = 8.0.
	 */
	public double calculateHours(String day, String strStartTime, String strFinishTime, String strBreakTime, String strOvertime) {

		Date dTimeStart = null;
		Date dTimeFinish = null;

		double breakTimeInMinutes = 0;
		double overtimeInMinutes = 0;

		// With paid breaks the break string is blanked, so the break counts as 0 minutes.
		if (mPaidBreak == 1) { // paid breaks are not deducted
			strBreakTime = "";
		}

		// Only logged; a blank start or finish is handled further down by leaving the duration at
		// 0.
		if (strStartTime.length() == 0 || strFinishTime.length() == 0) {
			Log.d("CALC1", "start or fin is blank");
		}

		// 24-hour parsing, so "17:00" is 5 pm.
		DateFormat parser = new SimpleDateFormat("HH:mm", Locale.US);

		try {

			if (strStartTime.length() > 0) {
				dTimeStart = parser.parse(strStartTime);
			}

			if (strFinishTime.length() > 0) {
				dTimeFinish = parser.parse(strFinishTime);
			}

			// "00:45" gives 45 minutes and "1:5" gives 65.
			if (strBreakTime.length() > 0) {
				String[] timeBreak = strBreakTime.split(":");
				String strHrBreak = timeBreak[0];
				String strMinBreak = timeBreak[1];

				breakTimeInMinutes = Integer.parseInt(strHrBreak) * 60 + Integer.parseInt(strMinBreak);

				Log.d("CALC1", "breakTimeInMinutes=" + breakTimeInMinutes);
			}

			// An overtime value without a colon, such as "1.5", adds no overtime minutes.
			if (strOvertime.length() > 0) {
				if (strOvertime.contains(":")) {
					String[] timeOvertime = strOvertime.split(":");
					String strHrOvertime = timeOvertime[0];
					String strMinOvertime = timeOvertime[1];
					overtimeInMinutes = Integer.parseInt(strHrOvertime) * 60 + Integer.parseInt(strMinOvertime);
				}

				Log.d("CALC1", "OverTimeInMinutes=" + overtimeInMinutes);
			}

		} catch (ParseException ex) {

			Log.d("CALC1", "calcDailyHours exception = " + ex.getMessage());
		}

		// Minutes become hours at 4 decimal places: 45 gives 0.75 and 20 gives 0.3333.
		double breakHrs = roundHalfUp(breakTimeInMinutes / 60.0, 4);

		double overtimeHrs = roundHalfUp(overtimeInMinutes / 60.0, 4);

		// This stays 0 unless both start and finish parsed, and then no break is subtracted.
		long difference = 0L;

		// A missing start or finish also drops the break, so a half-filled day reads 0 hours
		// instead of -0.5.
		if (dTimeStart == null || dTimeFinish == null) {
			breakHrs = 0;
		}

		// Both times are parsed onto the same base day, so only their clock times matter.
		if (dTimeStart != null && dTimeFinish != null) {

			try {

				long start_milisec = dTimeStart.getTime();
				long finish_milisec = dTimeFinish.getTime();

				// When finish is not after start the day is taken to end next day: 22:00 to 06:00
				// gives -1 * (16h - 24h) = 8h. Equal times give exactly 24h at this step.
				if (finish_milisec > start_milisec) {
					difference = finish_milisec - start_milisec;
				} else {
					// finish is on the next day
					difference = -1L * (start_milisec - finish_milisec - 86400000L);
				}
			} catch (Exception e) {

				Log.d("TEST", "ERROR DAY:" + day);
				e.printStackTrace();
			}
		}

		// keep the duration within one day
		long remainder = difference - (int) (difference / 86400000L) * 86400000;
		// remainder drops whole days from the difference, so equal start and finish (24h above)
		// end up as 0 hours; hours takes the whole hours of what is left.
		int hours = (int) (remainder / 3600000L);

		// The minute part is truncated to whole minutes and divided by 60: 8h20m gives 8 + 0.3333
		// = 8.3333, before the break is subtracted.
		double dailyHours = roundHalfUp(hours + roundHalfUp((int) (remainder - 3600000 * hours) / 60000 / 60.0, 4), 4) - breakHrs;

		// weekly overtime is worked out from the week's totals
		if (this.overtimeMethod == 2)
			overtimeHrs = 0.00;

		// The day string "1" to "7" picks which day's fields are updated; any other value skips
		// this part but still rebuilds the week totals and saves.
		if (day.equals("1")) {
			totalHours1 = dailyHours;

			// For manual and weekly modes the entered overtime is taken out of the day's hours.
			regularHours1 = dailyHours - overtimeHrs;
			this.overtimeHours1 = overtimeHrs;

			// Overtime larger than the day's total is dropped and its field cleared, with a toast
			// only in manual mode: 2 hours worked with 3 hours entered leaves 2 regular and 0
			// overtime.
			if (this.overtimeHours1 > this.totalHours1) {

				if (this.overtimeMethod == 0)
					Toast.makeText(getApplicationContext(), this.getString(R.string.overtime_exceeds_total), Toast.LENGTH_LONG).show();

				regularHours1 = dailyHours;
				overtimeHours1 = 0.00;
				overtimeField1.setText("");
			}

			// Daily mode replaces any entered overtime by the excess over the day's limit: 10
			// hours with limit 8 gives 8 regular and 2 overtime, written to the field using format
			// code 2.
			if (this.overtimeMethod == 1) {

				Log.d("CALC1", "dblD1Hr=" + totalHours1);
				Log.d("CALC1", "dblD1HRLimit=" + dailyLimit1);

				// Reaching the limit exactly also takes this branch, so 8 hours with limit 8 gives
				// 0 overtime and the field shows the formatted zero rather than being empty.
				if (totalHours1 >= dailyLimit1) {

					regularHours1 = dailyLimit1;
					overtimeHours1 = totalHours1 - dailyLimit1;

					String strOvertime1 = ReportUtils.formatHours(overtimeHours1, true, 2, appContext);
					overtimeField1.setText(strOvertime1);
					Log.d("CALC1", "SET OT");

				} else {
					regularHours1 = totalHours1;
					overtimeHours1 = 0.00;
					overtimeField1.setText("");
				}
			}
		}

		// Days 2 to 7 repeat day 1's steps with their own fields and limits.
		if (day.equals("2")) {

			totalHours2 = dailyHours;

			regularHours2 = dailyHours - overtimeHrs;
			this.overtimeHours2 = overtimeHrs;

			if (this.overtimeHours2 > this.totalHours2) {

				if (this.overtimeMethod == 0)
					Toast.makeText(getApplicationContext(), this.getString(R.string.overtime_exceeds_total), Toast.LENGTH_LONG).show();

				regularHours2 = dailyHours;
				overtimeHours2 = 0.00;
				overtimeField2.setText("");
			}

			if (this.overtimeMethod == 1) {
				if (totalHours2 >= dailyLimit2) {
					regularHours2 = dailyLimit2;
					overtimeHours2 = totalHours2 - dailyLimit2;

					String strOvertime2 = ReportUtils.formatHours(overtimeHours2, true, 2, appContext);
					overtimeField2.setText(strOvertime2);

				} else {
					regularHours2 = totalHours2;
					overtimeHours2 = 0.00;
					overtimeField2.setText("");
				}
			}
		}

		if (day.equals("3")) {
			totalHours3 = dailyHours;

			regularHours3 = dailyHours - overtimeHrs;
			this.overtimeHours3 = overtimeHrs;

			if (this.overtimeHours3 > this.totalHours3) {

				if (this.overtimeMethod == 0)
					Toast.makeText(getApplicationContext(), this.getString(R.string.overtime_exceeds_total), Toast.LENGTH_LONG).show();

				regularHours3 = dailyHours;
				overtimeHours3 = 0.00;
				overtimeField3.setText("");
			}

			if (this.overtimeMethod == 1) {
				if (totalHours3 >= dailyLimit3) {
					regularHours3 = dailyLimit3;
					overtimeHours3 = totalHours3 - dailyLimit3;

					String strOvertime3 = ReportUtils.formatHours(overtimeHours3, true, 2, appContext);
					overtimeField3.setText(strOvertime3);

				} else {
					regularHours3 = totalHours3;
					overtimeHours3 = 0.00;
					overtimeField3.setText("");
				}
			}
		}

		if (day.equals("4")) {

			totalHours4 = dailyHours;
			regularHours4 = dailyHours - overtimeHrs;
			this.overtimeHours4 = overtimeHrs;

			if (this.overtimeHours4 > this.totalHours4) {

				if (this.overtimeMethod == 0)
					Toast.makeText(getApplicationContext(), this.getString(R.string.overtime_exceeds_total), Toast.LENGTH_LONG).show();

				regularHours4 = dailyHours;
				this.overtimeHours4 = 0.00;
				overtimeField4.setText("");
			}

			if (this.overtimeMethod == 1) {
				if (totalHours4 >= dailyLimit4) {
					regularHours4 = dailyLimit4;
					overtimeHours4 = totalHours4 - dailyLimit4;

					String strOvertime4 = ReportUtils.formatHours(overtimeHours4, true, 2, appContext);
					overtimeField4.setText(strOvertime4);

				} else {
					regularHours4 = totalHours4;
					overtimeHours4 = 0.00;
					overtimeField4.setText("");
				}
			}
		}

		if (day.equals("5")) {

			totalHours5 = dailyHours;
			regularHours5 = dailyHours - overtimeHrs;
			this.overtimeHours5 = overtimeHrs;

			if (this.overtimeHours5 > this.totalHours5) {

				if (this.overtimeMethod == 0)
					Toast.makeText(getApplicationContext(), this.getString(R.string.overtime_exceeds_total), Toast.LENGTH_LONG).show();

				regularHours5 = dailyHours;
				overtimeHours5 = 0.00;
				overtimeField5.setText("");
			}

			if (this.overtimeMethod == 1) {
				if (totalHours5 >= dailyLimit5) {
					regularHours5 = dailyLimit5;
					overtimeHours5 = totalHours5 - dailyLimit5;

					String strOvertime5 = ReportUtils.formatHours(overtimeHours5, true, 2, appContext);
					overtimeField5.setText(strOvertime5);

				} else {
					regularHours5 = totalHours5;
					overtimeHours5 = 0.00;
					overtimeField5.setText("");
				}
			}
		}

		if (day.equals("6")) {

			totalHours6 = dailyHours;
			regularHours6 = dailyHours - overtimeHrs;
			this.overtimeHours6 = overtimeHrs;

			if (this.overtimeHours6 > this.totalHours6) {

				if (this.overtimeMethod == 0)
					Toast.makeText(getApplicationContext(), this.getString(R.string.overtime_exceeds_total), Toast.LENGTH_LONG).show();

				regularHours6 = dailyHours;
				overtimeHours6 = 0.00;
				overtimeField6.setText("");
			}

			if (this.overtimeMethod == 1) {
				if (totalHours6 >= dailyLimit6) {

					regularHours6 = dailyLimit6;
					overtimeHours6 = totalHours6 - dailyLimit6;

					String strOvertime6 = ReportUtils.formatHours(overtimeHours6, true, 2, appContext);
					overtimeField6.setText(strOvertime6);

				} else {
					regularHours6 = totalHours6;
					overtimeHours6 = 0.00;
					overtimeField6.setText("");
				}
			}
		}

		if (day.equals("7")) {

			totalHours7 = dailyHours;
			regularHours7 = dailyHours - overtimeHrs;
			this.overtimeHours7 = overtimeHrs;

			if (this.overtimeHours7 > this.totalHours7) {

				if (this.overtimeMethod == 0)
					Toast.makeText(getApplicationContext(), this.getString(R.string.overtime_exceeds_total), Toast.LENGTH_LONG).show();

				regularHours7 = dailyHours;
				overtimeHours7 = 0.00;
				overtimeField7.setText("");
			}

			if (this.overtimeMethod == 1) {
				if (totalHours7 >= dailyLimit7) {

					regularHours7 = dailyLimit7;
					overtimeHours7 = totalHours7 - dailyLimit7;

					String strOvertime7 = ReportUtils.formatHours(overtimeHours7, true, 2, appContext);
					overtimeField7.setText(strOvertime7);

				} else {
					regularHours7 = totalHours7;
					overtimeHours7 = 0.00;
					overtimeField7.setText("");
				}
			}
		}

		// Any exception while summing is logged and the totals keep whatever was assigned before
		// it.
		try {
			// now update the totals
			totalHours = totalHours1 + totalHours2 + totalHours3 + totalHours4
					+ totalHours5 + totalHours6 + totalHours7;

			// In weekly mode per-day overtime is 0, so this sum equals the total before the weekly
			// split below.
			regularHours = regularHours1 + regularHours2 + regularHours3
					+ regularHours4 + regularHours5 + regularHours6
					+ regularHours7;

			// The excess of the week's regular hours over the limit becomes overtime: 44 hours
			// with a limit of 40 gives 40 regular and 4 overtime.
			if (this.overtimeMethod == 2) {
				double limit = weeklyOvertimeLimit;

				if (regularHours > limit) {
					overtimeHours = regularHours - limit;
					regularHours = limit;

				} else {
					overtimeHours = 0.00;
				}

			} else if (this.overtimeMethod == 1 || this.overtimeMethod == 0) {
				// Manual and daily modes add up the per-day overtime; for any other method value
				// overtimeHours keeps its previous value.
				overtimeHours = 0.00;
				totalHours = totalHours1 + totalHours2 + totalHours3 + totalHours4
						+ totalHours5 + totalHours6 + totalHours7;

				overtimeHours = overtimeHours1 + overtimeHours2 + overtimeHours3 + overtimeHours4
						+ overtimeHours5 + overtimeHours6 + overtimeHours7;

				regularHours = regularHours1 + regularHours2 + regularHours3
						+ regularHours4 + regularHours5 + regularHours6 + regularHours7;
			}

		} catch (Exception ex) {
			Log.d("TEST", "CALC " + ex.getMessage());
		}

		String txtTotal = getString(R.string.total_hours_label) + " ";
		String lblOT = " " + PrefsHelper.getStringPref(this, "overtime_label") + " ";
		String txtWeeksTotal = getString(R.string.includes_label);
		String viewSummary;

		// Same summary as loadEntry builds, with overtime on a second line only when there is
		// some.
		if (overtimeHours > 0) {
			viewSummary = txtTotal + ReportUtils.formatHours(totalHours, false, totalFormat, appContext) + " \r\n"
					+ txtWeeksTotal + " " + ReportUtils.formatHours(overtimeHours, false, totalFormat, appContext) + lblOT;
		} else {
			viewSummary = txtTotal + ReportUtils.formatHours(totalHours, false, totalFormat, appContext);
		}
		summaryText.setText(viewSummary);

		dataChanged = true;
		// Every recalculation writes the full record, so each picker result, toggle or dialog
		// change is stored immediately.
		saveEntry();
		return dailyHours;
	}

	// pickerId 0: time of day picker, 1: duration picker
	protected Dialog createTimePicker(int pickerId) {

		// With an interval, pickedMinute is turned into a slot index here and back into minutes in
		// onShow or onTimeSet. This must run once per dialog, right after getDefaultTime has set the minute.
		// With a 15-minute interval, minute 40 becomes index 2, so the wheel opens on 30.
		if (useTimeInterval) {
			// pickedMinute here is the real minute set by getDefaultTime or by a previous picker
			// result.
			Log.d("BUTTON", "time selected h=" + pickedHour + " m=" + pickedMinute);

			// the minute becomes an index into the interval's displayed values
			intervalWheelShown = false;
			pickedMinute = (pickedMinute / timeInterval);
			// Minutes 0 to 59 always fall inside the wheel (59/5 = 11, 59/10 = 5, 59/15 = 3), so
			// these resets only catch minutes above 59, such as from a field holding "08:75".
			if (timeInterval == 5) {
				if (pickedMinute > 11) {pickedMinute = 0;}
			}

			if (timeInterval == 10) {
				if (pickedMinute > 5) {pickedMinute = 0;}
			}

			if (timeInterval == 15) {
				if (pickedMinute > 3) {pickedMinute = 0;}
			}
			Log.d("BUTTON", "minute index = " + pickedMinute);
		}

		int theme;

		// A "clockstyle" preference of "0" keeps the default dialog theme; any other number uses
		// WeekTimePickerTheme, which only the time-of-day picker uses.
		if (Integer.parseInt(PrefsHelper.getStringPref(this, "clockstyle")) == 0)
			theme = 0;
		else
			theme = R.style.WeekTimePickerTheme;

		Log.d("BUTTON", "m_bIs24Hour=" + use24Hour);

		// pickerId 1 builds the duration picker and 0 the time-of-day picker; any other id returns
		// null.
		switch (pickerId) {

		case 1:
			// Breaks and overtime are durations, so this picker is 24-hour with the default theme
			// and 01:30 is never shown as AM or PM.
			final TimePickerDialog tpd3 = new TimePickerDialog(this, timeSetListener, pickedHour, pickedMinute, true);
			tpd3.setTitle(pickerTitle);
			tpd3.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							Log.d("BUTTON", "Cancel");

							tpd3.dismiss();
						}
					});

			// Clear writes the "DURATION" form of 0:00, leaving the field empty, and recalculates
			// the day.
			tpd3.setButton(DialogInterface.BUTTON_NEUTRAL, clearLabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							Log.d("BUTTON", "Clear=" + String.valueOf(targetField));

							pickedHour = 0;
							pickedMinute = 0;
							updateTimeField(targetField, "DURATION");
							tpd3.dismiss();
						}
					});

			// The interval wheel is installed only once the dialog is showing, since the picker's
			// child views exist only then.
			if (useTimeInterval) {
				tpd3.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {

						try {
							// Finds the minute NumberPicker by walking the platform's
							// "timePickerLayout" view: child 0, then its child 2. This depends on
							// the platform's picker layout. If the lookup fails, the exception is
							// logged and the stock minute wheel stays, set to the real minute.
							int identifier = getResources().getIdentifier("timePickerLayout", "id", "android");
							NumberPicker minuteSpinner = (NumberPicker) ((ViewGroup) ((ViewGroup) tpd3.findViewById(identifier))
									.getChildAt(0)).getChildAt(2);

							Log.d("BUTTON", "2:onShow:minute=" + pickedMinute);
							// Set before the wheel is changed so that onTimeSet knows the returned
							// minute is a slot index.
							intervalWheelShown = true;

							// The 12 labels cover slots 0 to 11, one per 5 minutes; the value set
							// is the slot index computed earlier in createTimePicker.
							if (timeInterval == 5) {
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(11);
								minuteSpinner.setDisplayedValues(new String[] {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"});
								minuteSpinner.setValue(pickedMinute);
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(11);
							}

							if (timeInterval == 10) {
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(5);
								minuteSpinner.setDisplayedValues(new String[] {"00", "10", "20", "30", "40", "50"});
								minuteSpinner.setValue(pickedMinute);
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(5);
							}

							if (timeInterval == 15) {
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(3);
								minuteSpinner.setDisplayedValues(new String[] {"00", "15", "30", "45"});
								minuteSpinner.setValue(pickedMinute);
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(3);
							}

						} catch (Exception ex) {
							Log.d("BUTTON", "ER2:" + ex.getMessage());
							// the stock wheel shows real minutes, so the slot index goes back to one
							if (!intervalWheelShown) tpd3.updateTime(pickedHour, pickedMinute * timeInterval);
						}
					}
				});
			}

			// The caller shows the dialog; the interval wheel is installed in onShow.
			return tpd3;

		case 0:

			// The time-of-day picker uses the clock style theme and the use24Hour preference.
			final TimePickerDialog tpd = new TimePickerDialog(this, theme, timeSetListener, pickedHour, pickedMinute, use24Hour);
			tpd.setTitle(pickerTitle);
			tpd.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							Log.d("BUTTON", "Cancel");

							tpd.dismiss();
						}
					});

			// Clear here also writes the "DURATION" form, so a cleared start or finish is left
			// empty.
			tpd.setButton(DialogInterface.BUTTON_NEUTRAL, clearLabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							pickedHour = 0;
							pickedMinute = 0;
							updateTimeField(targetField, "DURATION");
							tpd.dismiss();
						}
					});

			// Same minute wheel replacement as the duration picker above.
			if (useTimeInterval) {
				tpd.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {

						try {
							int identifier = getResources().getIdentifier("timePickerLayout", "id", "android");
							NumberPicker minuteSpinner = (NumberPicker) ((ViewGroup) ((ViewGroup) tpd.findViewById(identifier))
									.getChildAt(0)).getChildAt(2);

							Log.d("BUTTON", "onShow:minute=" + pickedMinute);
							intervalWheelShown = true;

							if (timeInterval == 5) {
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(11);
								minuteSpinner.setDisplayedValues(new String[] {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"});
								minuteSpinner.setValue(pickedMinute);
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(11);
							}

							if (timeInterval == 10) {
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(5);
								minuteSpinner.setDisplayedValues(new String[] {"00", "10", "20", "30", "40", "50"});
								minuteSpinner.setValue(pickedMinute);
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(5);
							}

							if (timeInterval == 15) {
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(3);
								minuteSpinner.setDisplayedValues(new String[] {"00", "15", "30", "45"});
								minuteSpinner.setValue(pickedMinute);
								minuteSpinner.setMinValue(0);
								minuteSpinner.setMaxValue(3);
							}

						} catch (Exception ex) {
							Log.d("BUTTON", "ER1:" + ex.getMessage());
							// the stock wheel shows real minutes, so the slot index goes back to one
							if (!intervalWheelShown) tpd.updateTime(pickedHour, pickedMinute * timeInterval);
						}
					}
				});
			}

			return tpd;
		}
		// Only reached for a pickerId other than 0 or 1.
		return null;
	}

	/**
	 * Zero-pads to two digits: 5 gives "05" and 12 stays "12".
	 */
	private static String padTwoDigits(int val) {

		String strTime = "";
		String strZero = "0";

		if (val >= 10)
			strTime = String.valueOf(val);
		else
			strTime = strZero + String.valueOf(val);

		return strTime;
	}

	/**
	 * Wires the client spinner, the 28 start/finish/break/overtime click listeners, the seven
	 * total-field toggles and the touch flags on notes and distance. Every time field listener
	 * calls getDefaultTime before opening its picker, because that call sets the hour and minute
	 * the picker opens with. onCreate calls this after loadEntry so the spinner listener starts
	 * from the loaded selection.
	 */
	private void setupListeners() {

		// Read once here and used as the title of every overtime picker.
		final String overtimeColumnName = PrefsHelper.getStringPref(this, "overtime_label");

		dateCalendar = Calendar.getInstance();

		clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Captured when the listener is created, after loadEntry has set the saved selection.
			private int lastPos = clientSpinner.getSelectedItemPosition();

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// the first layout reports the loaded selection; only a new pick counts
				if (pos == lastPos) {
					return;
				}
				lastPos = pos;
				dataChanged = true;
				// dataChanged was just set, so saveClient always goes ahead and re-reads the new
				// client's rates.
				saveClient();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Touching any time field turns a leave day back into a work day in memory: the work type
		// is reset to 0 and the icon removed before the picker opens.
		startTime1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_start);
				// Must run before showTimePicker because it sets pickedHour and pickedMinute.
				Date dtmStartTime1 = getDefaultTime(1, startTime1);

				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmStartTime1);
				iconIndex1 = 0;
				totalField1.setCompoundDrawables(null, null, null, null);

				showTimePicker(startTime1, dateCalendar);
			}
		});

		finishTime1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_finish);
				Date dtmFinishTime1 = getDefaultTime(2, finishTime1);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmFinishTime1);
				iconIndex1 = 0;
				totalField1.setCompoundDrawables(null, null, null, null);
				showTimePicker(finishTime1, dateCalendar);
			}
		});

		// Breaks use the duration picker, which is 24-hour with the default theme.
		breakTime1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_break);
				Date dtmBreakTime1 = getDefaultTime(3, breakTime1);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmBreakTime1);
				iconIndex1 = 0;
				totalField1.setCompoundDrawables(null, null, null, null);
				showDurationPicker(breakTime1, dateCalendar);
			}
		});

		// The icon reset happens in every mode, but the overtime picker only opens in manual mode;
		// other modes show the auto-overtime toast.
		overtimeField1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconIndex1 = 0;
				totalField1.setCompoundDrawables(null, null, null, null);

				if (overtimeMethod != 0) {

					Toast.makeText(StudentDetail.this, "You have auto overtime calculation turned on. Change to Manual via Settings>Overtime", Toast.LENGTH_SHORT).show();

				} else {

					pickerTitle = overtimeColumnName;
					Date dtmOvertime1 = getDefaultTime(4, overtimeField1);
					dateCalendar = Calendar.getInstance();
					dateCalendar.setTime(dtmOvertime1);
					showDurationPicker(overtimeField1, dateCalendar);
				}
			}
		});

		// Days 2 to 7 repeat day 1's four listeners with their own fields and icon index.
		startTime2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_start);
				Date dtmStartTime2 = getDefaultTime(1, startTime2);

				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmStartTime2);
				iconIndex2 = 0;
				totalField2.setCompoundDrawables(null, null, null, null);

				showTimePicker(startTime2, dateCalendar);
			}
		});

		finishTime2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_finish);

				Date dtmFinishTime2 = getDefaultTime(2, finishTime2);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmFinishTime2);
				iconIndex2 = 0;
				totalField2.setCompoundDrawables(null, null, null, null);

				showTimePicker(finishTime2, dateCalendar);
			}
		});

		breakTime2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_break);
				Date dtmBreakTime2 = getDefaultTime(3, breakTime2);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmBreakTime2);
				iconIndex2 = 0;
				totalField2.setCompoundDrawables(null, null, null, null);

				showDurationPicker(breakTime2, dateCalendar);
			}
		});

		overtimeField2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				iconIndex2 = 0;
				totalField2.setCompoundDrawables(null, null, null, null);

				if (overtimeMethod != 0) {
					Toast.makeText(StudentDetail.this, "You have auto overtime calculation turned on. Change to Manual via Settings>Overtime", Toast.LENGTH_SHORT).show();
				} else {

					pickerTitle = overtimeColumnName;
					Date dtmOvertime2 = getDefaultTime(4, overtimeField2);
					dateCalendar = Calendar.getInstance();
					dateCalendar.setTime(dtmOvertime2);

					showDurationPicker(overtimeField2, dateCalendar);
				}
			}
		});

		startTime3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_start);
				Date dtmStartTime3 = getDefaultTime(1, startTime3);

				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmStartTime3);
				iconIndex3 = 0;
				totalField3.setCompoundDrawables(null, null, null, null);

				showTimePicker(startTime3, dateCalendar);
			}
		});

		finishTime3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_finish);
				Date dtmFinishTime3 = getDefaultTime(2, finishTime3);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmFinishTime3);
				iconIndex3 = 0;
				totalField3.setCompoundDrawables(null, null, null, null);

				showTimePicker(finishTime3, dateCalendar);
			}
		});

		breakTime3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_break);
				Date dtmBreakTime3 = getDefaultTime(3, breakTime3);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmBreakTime3);
				iconIndex3 = 0;
				totalField3.setCompoundDrawables(null, null, null, null);

				showDurationPicker(breakTime3, dateCalendar);
			}
		});

		overtimeField3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				iconIndex3 = 0;
				totalField3.setCompoundDrawables(null, null, null, null);

				if (overtimeMethod != 0) {

					Toast.makeText(StudentDetail.this, "You have auto overtime calculation turned on. Change to Manual via Settings>Overtime", Toast.LENGTH_SHORT).show();

				} else {

					pickerTitle = overtimeColumnName;
					Date dtmOvertime3 = getDefaultTime(4, overtimeField3);
					dateCalendar = Calendar.getInstance();
					dateCalendar.setTime(dtmOvertime3);
					showDurationPicker(overtimeField3, dateCalendar);
				}
			}
		});

		startTime4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_start);
				Date dtmStartTime4 = getDefaultTime(1, startTime4);

				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmStartTime4);
				iconIndex4 = 0;
				totalField4.setCompoundDrawables(null, null, null, null);

				showTimePicker(startTime4, dateCalendar);
			}
		});

		finishTime4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_finish);
				Date dtmFinishTime4 = getDefaultTime(2, finishTime4);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmFinishTime4);
				iconIndex4 = 0;
				totalField4.setCompoundDrawables(null, null, null, null);
				showTimePicker(finishTime4, dateCalendar);
			}
		});

		breakTime4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_break);
				Date dtmBreakTime4 = getDefaultTime(3, breakTime4);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmBreakTime4);
				iconIndex4 = 0;
				totalField4.setCompoundDrawables(null, null, null, null);
				showDurationPicker(breakTime4, dateCalendar);
			}
		});

		overtimeField4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconIndex4 = 0;
				totalField4.setCompoundDrawables(null, null, null, null);

				if (overtimeMethod != 0) {

					Toast.makeText(StudentDetail.this, "You have auto overtime calculation turned on. Change to Manual via Settings>Overtime", Toast.LENGTH_SHORT).show();

				} else {
					pickerTitle = overtimeColumnName;
					Date dtmOvertime4 = getDefaultTime(4, overtimeField4);
					dateCalendar = Calendar.getInstance();
					dateCalendar.setTime(dtmOvertime4);
					showDurationPicker(overtimeField4, dateCalendar);
				}
			}
		});

		startTime5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_start);
				Date dtmStartTime5 = getDefaultTime(1, startTime5);

				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmStartTime5);
				iconIndex5 = 0;
				totalField5.setCompoundDrawables(null, null, null, null);
				showTimePicker(startTime5, dateCalendar);
			}
		});

		finishTime5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_finish);
				Date dtmFinishTime5 = getDefaultTime(2, finishTime5);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmFinishTime5);
				iconIndex5 = 0;
				totalField5.setCompoundDrawables(null, null, null, null);

				showTimePicker(finishTime5, dateCalendar);
			}
		});

		breakTime5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_break);
				Date dtmBreakTime5 = getDefaultTime(3, breakTime5);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmBreakTime5);
				iconIndex5 = 0;
				totalField5.setCompoundDrawables(null, null, null, null);
				showDurationPicker(breakTime5, dateCalendar);
			}
		});

		overtimeField5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconIndex5 = 0;
				totalField5.setCompoundDrawables(null, null, null, null);

				if (overtimeMethod != 0) {

					Toast.makeText(StudentDetail.this, "You have auto overtime calculation turned on. Change to Manual via Settings>Overtime", Toast.LENGTH_SHORT).show();

				} else {

					pickerTitle = overtimeColumnName;
					Date dtmOvertime5 = getDefaultTime(4, overtimeField5);
					dateCalendar = Calendar.getInstance();
					dateCalendar.setTime(dtmOvertime5);

					showDurationPicker(overtimeField5, dateCalendar);
				}
			}
		});

		startTime6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_start);
				Date dtmStartTime6 = getDefaultTime(1, startTime6);

				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmStartTime6);
				iconIndex6 = 0;
				totalField6.setCompoundDrawables(null, null, null, null);
				showTimePicker(startTime6, dateCalendar);
			}
		});

		finishTime6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_finish);
				Date dtmFinishTime6 = getDefaultTime(2, finishTime6);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmFinishTime6);
				iconIndex6 = 0;
				totalField6.setCompoundDrawables(null, null, null, null);
				showTimePicker(finishTime6, dateCalendar);
			}
		});

		breakTime6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_break);
				Date dtmBreakTime6 = getDefaultTime(3, breakTime6);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmBreakTime6);
				iconIndex6 = 0;
				totalField6.setCompoundDrawables(null, null, null, null);
				showDurationPicker(breakTime6, dateCalendar);
			}
		});

		overtimeField6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconIndex6 = 0;
				totalField6.setCompoundDrawables(null, null, null, null);

				if (overtimeMethod != 0) {

					Toast.makeText(StudentDetail.this, "You have auto overtime calculation turned on. Change to Manual via Settings>Overtime", Toast.LENGTH_SHORT).show();

				} else {

					pickerTitle = overtimeColumnName;
					Date dtmOvertime6 = getDefaultTime(4, overtimeField6);
					dateCalendar = Calendar.getInstance();
					dateCalendar.setTime(dtmOvertime6);

					showDurationPicker(overtimeField6, dateCalendar);
				}
			}
		});

		startTime7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_start);
				Date dtmStartTime7 = getDefaultTime(1, startTime7);

				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmStartTime7);
				iconIndex7 = 0;
				totalField7.setCompoundDrawables(null, null, null, null);

				showTimePicker(startTime7, dateCalendar);
			}
		});

		finishTime7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerTitle = getString(R.string.picker_finish);
				Date dtmFinishTime7 = getDefaultTime(2, finishTime7);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmFinishTime7);
				iconIndex7 = 0;
				totalField7.setCompoundDrawables(null, null, null, null);

				showTimePicker(finishTime7, dateCalendar);
			}
		});

		breakTime7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pickerTitle = getString(R.string.picker_break);
				Date dtmBreakTime7 = getDefaultTime(3, breakTime7);
				dateCalendar = Calendar.getInstance();
				dateCalendar.setTime(dtmBreakTime7);
				iconIndex7 = 0;
				totalField7.setCompoundDrawables(null, null, null, null);
				showDurationPicker(breakTime7, dateCalendar);
			}
		});

		overtimeField7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconIndex7 = 0;
				totalField7.setCompoundDrawables(null, null, null, null);

				if (overtimeMethod != 0) {

					Toast.makeText(StudentDetail.this, "You have auto overtime calculation turned on. Change to Manual via Settings>Overtime", Toast.LENGTH_SHORT).show();

				} else {

					pickerTitle = overtimeColumnName;
					Date dtmOvertime7 = getDefaultTime(4, overtimeField7);
					dateCalendar = Calendar.getInstance();
					dateCalendar.setTime(dtmOvertime7);

					showDurationPicker(overtimeField7, dateCalendar);
				}
			}
		});

		// tapping a day's total toggles between the default times and an empty day
		totalField1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Tapping a total fills start, finish and break from the default time preferences
				// when start is empty, or empties all three when start has text, then recalculates
				// the day; the overtime field is left as it is.
				dataChanged = true;

				String startTime = startTime1.getText().toString();

				if (iconIndex1 != 0) { notes1.setText(""); } // clear notes if no work, illness or holiday

				// The work type goes back to 0 either way, so a leave day tapped here becomes an
				// empty or default work day.
				iconIndex1 = 0;
				totalField1.setCompoundDrawables(null, null, null, null);

				// Only the start field decides the direction of the toggle.
				if (startTime.equals("")) {
					startTime1.setText(PrefsHelper.getStringPref(StudentDetail.this, "starttime"));
					finishTime1.setText(PrefsHelper.getStringPref(StudentDetail.this, "finishtime"));
					breakTime1.setText(PrefsHelper.getStringPref(StudentDetail.this, "breaktime"));
				} else {
					startTime1.setText("");
					finishTime1.setText("");
					breakTime1.setText("");
				}

				// With default preferences of 08:30, 17:00 and 00:30 this gives 8.0 hours.
				double totalHours = calculateHours("1", startTime1.getText().toString(),
						finishTime1.getText().toString(),
						breakTime1.getText().toString(),
						overtimeField1.getText().toString());

				String totalFormatHours = ReportUtils.formatHours(totalHours, true, totalFormat, appContext);
				totalField1.setText(totalFormatHours);
			}
		});

		// Days 2 to 7 repeat day 1's toggle with their own fields.
		totalField2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dataChanged = true;

				String startTime = startTime2.getText().toString();

				if (iconIndex2 != 0) {
					notes2.setText("");
				} // clear notes if no work, illness or holiday

				iconIndex2 = 0;
				totalField2.setCompoundDrawables(null, null, null, null);

				if (startTime.equals("")) {
					startTime2.setText(PrefsHelper.getStringPref(StudentDetail.this, "starttime"));
					finishTime2.setText(PrefsHelper.getStringPref(StudentDetail.this, "finishtime"));
					breakTime2.setText(PrefsHelper.getStringPref(StudentDetail.this, "breaktime"));

					iconIndex2 = 0;
				} else {
					startTime2.setText("");
					finishTime2.setText("");
					breakTime2.setText("");
				}

				double totalHours = calculateHours("2", startTime2.getText().toString(),
						finishTime2.getText().toString(),
						breakTime2.getText().toString(),
						overtimeField2.getText().toString());

				String totalFormatHours = ReportUtils.formatHours(totalHours, true, totalFormat, appContext);
				totalField2.setText(totalFormatHours);
			}
		});

		totalField3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dataChanged = true;

				String startTime = startTime3.getText().toString();

				if (iconIndex3 != 0) {
					notes3.setText("");
				} // clear notes if no work, illness or holiday

				iconIndex3 = 0;
				totalField3.setCompoundDrawables(null, null, null, null);

				if (startTime.equals("")) {

					startTime3.setText(PrefsHelper.getStringPref(StudentDetail.this, "starttime"));
					finishTime3.setText(PrefsHelper.getStringPref(StudentDetail.this, "finishtime"));
					breakTime3.setText(PrefsHelper.getStringPref(StudentDetail.this, "breaktime"));

					iconIndex3 = 0;
				} else {
					startTime3.setText("");
					finishTime3.setText("");
					breakTime3.setText("");
				}

				double totalHours = calculateHours("3", startTime3.getText().toString(),
						finishTime3.getText().toString(),
						breakTime3.getText().toString(),
						overtimeField3.getText().toString());

				String totalFormatHours = ReportUtils.formatHours(totalHours, true, totalFormat, appContext);
				totalField3.setText(totalFormatHours);
			}
		});

		totalField4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dataChanged = true;

				String startTime = startTime4.getText().toString();

				if (iconIndex4 != 0) {
					notes4.setText("");
				} // clear notes if no work, illness or holiday

				iconIndex4 = 0;
				totalField4.setCompoundDrawables(null, null, null, null);

				if (startTime.equals("")) {
					startTime4.setText(PrefsHelper.getStringPref(StudentDetail.this, "starttime"));
					finishTime4.setText(PrefsHelper.getStringPref(StudentDetail.this, "finishtime"));
					breakTime4.setText(PrefsHelper.getStringPref(StudentDetail.this, "breaktime"));
				} else {
					startTime4.setText("");
					finishTime4.setText("");
					breakTime4.setText("");
				}

				double totalHours = calculateHours("4", startTime4.getText().toString(),
						finishTime4.getText().toString(),
						breakTime4.getText().toString(),
						overtimeField4.getText().toString());

				String totalFormatHours = ReportUtils.formatHours(totalHours, true, totalFormat, appContext);
				totalField4.setText(totalFormatHours);
			}
		});

		totalField5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dataChanged = true;

				if (iconIndex5 != 0) {
					notes5.setText("");
				} // clear notes if no work, illness or holiday

				iconIndex5 = 0;
				totalField5.setCompoundDrawables(null, null, null, null);

				if (startTime5.getText().toString().equals("")) {
					startTime5.setText(PrefsHelper.getStringPref(StudentDetail.this, "starttime"));
					finishTime5.setText(PrefsHelper.getStringPref(StudentDetail.this, "finishtime"));
					breakTime5.setText(PrefsHelper.getStringPref(StudentDetail.this, "breaktime"));
				} else {
					startTime5.setText("");
					finishTime5.setText("");
					breakTime5.setText("");
				}

				double totalHours = calculateHours("5", startTime5.getText().toString(),
						finishTime5.getText().toString(),
						breakTime5.getText().toString(),
						overtimeField5.getText().toString());

				String totalFormatHours = ReportUtils.formatHours(totalHours, true, totalFormat, appContext);
				totalField5.setText(totalFormatHours);
			}
		});

		totalField6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dataChanged = true;

				if (iconIndex6 != 0) {
					notes6.setText("");
				} // clear notes if no work, illness or holiday

				iconIndex6 = 0;
				totalField6.setCompoundDrawables(null, null, null, null);

				if (startTime6.getText().toString().equals("")) {
					startTime6.setText(PrefsHelper.getStringPref(StudentDetail.this, "starttime"));
					finishTime6.setText(PrefsHelper.getStringPref(StudentDetail.this, "finishtime"));
					breakTime6.setText(PrefsHelper.getStringPref(StudentDetail.this, "breaktime"));
				} else {
					startTime6.setText("");
					finishTime6.setText("");
					breakTime6.setText("");
				}

				double totalHours = calculateHours("6", startTime6.getText().toString(),
						finishTime6.getText().toString(),
						breakTime6.getText().toString(),
						overtimeField6.getText().toString());

				String totalFormatHours = ReportUtils.formatHours(totalHours, true, totalFormat, appContext);
				totalField6.setText(totalFormatHours);
			}
		});

		totalField7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dataChanged = true;

				if (iconIndex7 != 0) {
					notes7.setText("");
				} // clear notes if no work, illness or holiday

				iconIndex7 = 0;
				totalField7.setCompoundDrawables(null, null, null, null);

				if (startTime7.getText().toString().equals("")) {
					startTime7.setText(PrefsHelper.getStringPref(StudentDetail.this, "starttime"));
					finishTime7.setText(PrefsHelper.getStringPref(StudentDetail.this, "finishtime"));
					breakTime7.setText(PrefsHelper.getStringPref(StudentDetail.this, "breaktime"));
				} else {
					startTime7.setText("");
					finishTime7.setText("");
					breakTime7.setText("");
				}

				double totalHours = calculateHours("7", startTime7.getText().toString(),
						finishTime7.getText().toString(),
						breakTime7.getText().toString(),
						overtimeField7.getText().toString());

				String totalFormatHours = ReportUtils.formatHours(totalHours, true, totalFormat, appContext);
				totalField7.setText(totalFormatHours);
			}
		});

		// Marks the week changed when a note is touched; the text itself is stored by the next
		// saveEntry or by saveComments when the screen is left, and returning false keeps normal
		// editing.
		notes1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dataChanged = true;
				Log.d("SAVE", "edittextcomm d1:" + dataChanged);
				return false;
			}
		});

		notes2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dataChanged = true;
				Log.d("SAVE", "edittextcomm d2:" + dataChanged);
				return false;
			}
		});

		notes3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dataChanged = true;
				Log.d("SAVE", "edittextcomm d3:" + dataChanged);
				return false;
			}
		});

		notes4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dataChanged = true;
				Log.d("SAVE", "edittextcomm d4:" + dataChanged);
				return false;
			}
		});

		notes5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dataChanged = true;
				Log.d("SAVE", "edittextcomm d5:" + dataChanged);
				return false;
			}
		});

		notes6.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dataChanged = true;
				Log.d("SAVE", "edittextcomm d6:" + dataChanged);
				return false;
			}
		});

		notes7.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dataChanged = true;
				Log.d("SAVE", "edittextcomm d7:" + dataChanged);
				return false;
			}
		});

		// Same flag for the distance field, which saveEntry and saveComments store as a number.
		distanceField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				dataChanged = true;
				Log.d("SAVE", "edittextcomm dist:" + dataChanged);
				return false;
			}
		});
	}

	/**
	 * Set-up order matters: preferences are read before the layout, loadClients runs before
	 * loadEntry so the spinner has items, loadEntry runs before setupListeners so the spinner
	 * listener captures the loaded selection, and the interval settings are read last, before any
	 * picker can open.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.appContext = this;

		// The locale is applied before setContentView so the layout's strings use it.
		if (PrefsHelper.getStringPref(this, "language").length() > 0) {
			ReportUtils.loadLocale(this);
		}

		// Any value other than "0", including an unset one, selects format 1.
		if (PrefsHelper.getStringPref(this, "timetotalformat").equals("0")) {
			totalFormat = 0;
		} else {
			totalFormat = 1;
		}

		// Only "12" selects the 12-hour picker; anything else gives 24-hour.
		if (PrefsHelper.getStringPref(this, "pdftimeformat").equals("12")) {
			this.use24Hour = false;
		} else {
			this.use24Hour = true;
		}

		setContentView(R.layout.activity_week_detail);

		// Seeds pickedHour and pickedMinute with the current time before any field supplies one.
		setCurrentTime();

		units = PrefsHelper.getStringPref(this, "units");

		clientSpinner = (Spinner) findViewById(R.id.client_spinner);

		clientLabel = (TextView) findViewById(R.id.client_label);
		String client_label = PrefsHelper.getStringPref(this, "client_label");
		clientLabel.setText(client_label);

		loadClients();

		ReportUtils reportUtils = new ReportUtils(this);

		// Any signature image left from an earlier visit is deleted each time the screen opens.
		String filename = "clientsignature.png";
		reportUtils.deleteAppFile(this, filename);

		studentIdText = (TextView) findViewById(R.id.entry_id_text);

		hourlyRateText = (TextView) findViewById(R.id.hourly_rate_text);

		saveButton = (Button) findViewById(R.id.save_button);

		deleteButton = (Button) findViewById(R.id.delete_button);

		closeButton = (Button) findViewById(R.id.close_button);

		dayInfoButton1 = (ImageButton) findViewById(R.id.day_info_1);
		dayLabel1 = (TextView) findViewById(R.id.day_label_1);

		dayInfoButton2 = (ImageButton) findViewById(R.id.day_info_2);
		dayLabel2 = (TextView) findViewById(R.id.day_label_2);

		dayInfoButton3 = (ImageButton) findViewById(R.id.day_info_3);
		dayLabel3 = (TextView) findViewById(R.id.day_label_3);

		dayInfoButton4 = (ImageButton) findViewById(R.id.day_info_4);
		dayLabel4 = (TextView) findViewById(R.id.day_label_4);

		dayInfoButton5 = (ImageButton) findViewById(R.id.day_info_5);
		dayLabel5 = (TextView) findViewById(R.id.day_label_5);

		dayInfoButton6 = (ImageButton) findViewById(R.id.day_info_6);
		dayLabel6 = (TextView) findViewById(R.id.day_label_6);

		dayInfoButton7 = (ImageButton) findViewById(R.id.day_info_7);
		dayLabel7 = (TextView) findViewById(R.id.day_label_7);

		dayInfoButton1.setImageResource(R.drawable.day_info_icon);
		dayInfoButton2.setImageResource(R.drawable.day_info_icon);
		dayInfoButton3.setImageResource(R.drawable.day_info_icon);
		dayInfoButton4.setImageResource(R.drawable.day_info_icon);
		dayInfoButton5.setImageResource(R.drawable.day_info_icon);
		dayInfoButton6.setImageResource(R.drawable.day_info_icon);
		dayInfoButton7.setImageResource(R.drawable.day_info_icon);

		dayName1 = (TextView) findViewById(R.id.day_name_1);
		dayName2 = (TextView) findViewById(R.id.day_name_2);
		dayName3 = (TextView) findViewById(R.id.day_name_3);
		dayName4 = (TextView) findViewById(R.id.day_name_4);
		dayName5 = (TextView) findViewById(R.id.day_name_5);
		dayName6 = (TextView) findViewById(R.id.day_name_6);
		dayName7 = (TextView) findViewById(R.id.day_name_7);
		weekRangeText = (TextView) findViewById(R.id.week_range_text);

		unitsLabel = (TextView) findViewById(R.id.units_label);

		distanceField = (EditText) findViewById(R.id.distance_field);
		summaryText = (TextView) findViewById(R.id.summary_text);
		noteLabel = (TextView) findViewById(R.id.note_label);
		String strNotes = this.getString(R.string.includes_label);
		String strTap = this.getString(R.string.tap_to_edit_hint);

		noteLabel.setText(strNotes + "\n" + strTap);

		startTime1 = (EditText) findViewById(R.id.day1_start);
		breakTime1 = (EditText) findViewById(R.id.day1_break);
		finishTime1 = (EditText) findViewById(R.id.day1_finish);
		overtimeField1 = (EditText) findViewById(R.id.day1_overtime);
		notes1 = (EditText) findViewById(R.id.day1_notes);
		totalField1 = (EditText) findViewById(R.id.day1_total);

		startTime2 = (EditText) findViewById(R.id.day2_start);
		breakTime2 = (EditText) findViewById(R.id.day2_break);
		finishTime2 = (EditText) findViewById(R.id.day2_finish);
		overtimeField2 = (EditText) findViewById(R.id.day2_overtime);
		notes2 = (EditText) findViewById(R.id.day2_notes);
		totalField2 = (EditText) findViewById(R.id.day2_total);

		startTime3 = (EditText) findViewById(R.id.day3_start);
		breakTime3 = (EditText) findViewById(R.id.day3_break);
		finishTime3 = (EditText) findViewById(R.id.day3_finish);
		overtimeField3 = (EditText) findViewById(R.id.day3_overtime);
		notes3 = (EditText) findViewById(R.id.day3_notes);
		totalField3 = (EditText) findViewById(R.id.day3_total);

		startTime4 = (EditText) findViewById(R.id.day4_start);
		breakTime4 = (EditText) findViewById(R.id.day4_break);
		finishTime4 = (EditText) findViewById(R.id.day4_finish);
		overtimeField4 = (EditText) findViewById(R.id.day4_overtime);
		notes4 = (EditText) findViewById(R.id.day4_notes);
		totalField4 = (EditText) findViewById(R.id.day4_total);

		startTime5 = (EditText) findViewById(R.id.day5_start);
		breakTime5 = (EditText) findViewById(R.id.day5_break);
		finishTime5 = (EditText) findViewById(R.id.day5_finish);
		overtimeField5 = (EditText) findViewById(R.id.day5_overtime);
		notes5 = (EditText) findViewById(R.id.day5_notes);
		totalField5 = (EditText) findViewById(R.id.day5_total);

		startTime6 = (EditText) findViewById(R.id.day6_start);
		breakTime6 = (EditText) findViewById(R.id.day6_break);
		finishTime6 = (EditText) findViewById(R.id.day6_finish);
		overtimeField6 = (EditText) findViewById(R.id.day6_overtime);
		notes6 = (EditText) findViewById(R.id.day6_notes);
		totalField6 = (EditText) findViewById(R.id.day6_total);

		startTime7 = (EditText) findViewById(R.id.day7_start);
		breakTime7 = (EditText) findViewById(R.id.day7_break);
		finishTime7 = (EditText) findViewById(R.id.day7_finish);
		overtimeField7 = (EditText) findViewById(R.id.day7_overtime);
		notes7 = (EditText) findViewById(R.id.day7_notes);
		totalField7 = (EditText) findViewById(R.id.day7_total);

		sentCheckBox = (CheckBox) findViewById(R.id.sent_check);
		paidCheckBox = (CheckBox) findViewById(R.id.paid_check);
		// One listener for both boxes; a tap writes both flags to the record immediately.
		View.OnClickListener sentPaidListener = new View.OnClickListener() {
			public void onClick(View v) {
				updateSendPaid();
			}
		};
		sentCheckBox.setOnClickListener(sentPaidListener);
		paidCheckBox.setOnClickListener(sentPaidListener);
		weeklyOvertimeCheckBox = (CheckBox) findViewById(R.id.weekly_overtime_check);
		// The weekly overtime box is hidden, so the overtime method comes from the stored record.
		weeklyOvertimeCheckBox.setVisibility(View.GONE);

		overtimeMethodText = (TextView) findViewById(R.id.overtime_method_text);

		startTime1.setGravity(Gravity.CENTER);
		breakTime1.setGravity(Gravity.CENTER);
		finishTime1.setGravity(Gravity.CENTER);
		overtimeField1.setGravity(Gravity.CENTER);
		totalField1.setGravity(Gravity.CENTER);

		startTime2.setGravity(Gravity.CENTER);
		breakTime2.setGravity(Gravity.CENTER);
		finishTime2.setGravity(Gravity.CENTER);
		overtimeField2.setGravity(Gravity.CENTER);
		totalField2.setGravity(Gravity.CENTER);

		startTime3.setGravity(Gravity.CENTER);
		breakTime3.setGravity(Gravity.CENTER);
		finishTime3.setGravity(Gravity.CENTER);
		overtimeField3.setGravity(Gravity.CENTER);
		totalField3.setGravity(Gravity.CENTER);

		startTime4.setGravity(Gravity.CENTER);
		breakTime4.setGravity(Gravity.CENTER);
		finishTime4.setGravity(Gravity.CENTER);
		overtimeField4.setGravity(Gravity.CENTER);
		totalField4.setGravity(Gravity.CENTER);

		startTime5.setGravity(Gravity.CENTER);
		breakTime5.setGravity(Gravity.CENTER);
		finishTime5.setGravity(Gravity.CENTER);
		overtimeField5.setGravity(Gravity.CENTER);
		totalField5.setGravity(Gravity.CENTER);

		startTime6.setGravity(Gravity.CENTER);
		breakTime6.setGravity(Gravity.CENTER);
		finishTime6.setGravity(Gravity.CENTER);
		overtimeField6.setGravity(Gravity.CENTER);
		totalField6.setGravity(Gravity.CENTER);

		startTime7.setGravity(Gravity.CENTER);
		breakTime7.setGravity(Gravity.CENTER);
		finishTime7.setGravity(Gravity.CENTER);
		overtimeField7.setGravity(Gravity.CENTER);
		totalField7.setGravity(Gravity.CENTER);

		distanceField.setGravity(Gravity.CENTER);
		distanceField.setBackgroundResource(R.drawable.text_field_bg);

		summaryText.setGravity(Gravity.CENTER);

		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// These day-info listeners are replaced further down by listeners that open
		// showAllowanceDialog.
		dayInfoButton1.setOnClickListener(this);
		dayInfoButton2.setOnClickListener(this);
		dayInfoButton3.setOnClickListener(this);
		dayInfoButton4.setOnClickListener(this);
		dayInfoButton5.setOnClickListener(this);
		dayInfoButton6.setOnClickListener(this);
		dayInfoButton7.setOnClickListener(this);

		clientSpinner.setBackgroundResource(R.drawable.client_spinner_bg);
		summaryText.setBackgroundResource(R.drawable.summary_bg);

		startTime1.setBackgroundResource(R.drawable.time_field_bg);
		finishTime1.setBackgroundResource(R.drawable.time_field_bg);
		breakTime1.setBackgroundResource(R.drawable.time_field_bg);
		overtimeField1.setBackgroundResource(R.drawable.time_field_bg);
		notes1.setBackgroundResource(R.drawable.text_field_bg);
		totalField1.setBackgroundResource(R.drawable.total_field_bg);

		startTime2.setBackgroundResource(R.drawable.time_field_bg);
		finishTime2.setBackgroundResource(R.drawable.time_field_bg);
		breakTime2.setBackgroundResource(R.drawable.time_field_bg);
		overtimeField2.setBackgroundResource(R.drawable.time_field_bg);
		notes2.setBackgroundResource(R.drawable.text_field_bg);
		totalField2.setBackgroundResource(R.drawable.total_field_bg);

		startTime3.setBackgroundResource(R.drawable.time_field_bg);
		finishTime3.setBackgroundResource(R.drawable.time_field_bg);
		breakTime3.setBackgroundResource(R.drawable.time_field_bg);
		overtimeField3.setBackgroundResource(R.drawable.time_field_bg);
		notes3.setBackgroundResource(R.drawable.text_field_bg);
		totalField3.setBackgroundResource(R.drawable.total_field_bg);

		startTime4.setBackgroundResource(R.drawable.time_field_bg);
		finishTime4.setBackgroundResource(R.drawable.time_field_bg);
		breakTime4.setBackgroundResource(R.drawable.time_field_bg);
		overtimeField4.setBackgroundResource(R.drawable.time_field_bg);
		notes4.setBackgroundResource(R.drawable.text_field_bg);
		totalField4.setBackgroundResource(R.drawable.total_field_bg);

		startTime5.setBackgroundResource(R.drawable.time_field_bg);
		finishTime5.setBackgroundResource(R.drawable.time_field_bg);
		breakTime5.setBackgroundResource(R.drawable.time_field_bg);
		overtimeField5.setBackgroundResource(R.drawable.time_field_bg);
		notes5.setBackgroundResource(R.drawable.text_field_bg);
		totalField5.setBackgroundResource(R.drawable.total_field_bg);

		startTime6.setBackgroundResource(R.drawable.time_field_bg);
		finishTime6.setBackgroundResource(R.drawable.time_field_bg);
		breakTime6.setBackgroundResource(R.drawable.time_field_bg);
		overtimeField6.setBackgroundResource(R.drawable.time_field_bg);
		notes6.setBackgroundResource(R.drawable.text_field_bg);
		totalField6.setBackgroundResource(R.drawable.total_field_bg);

		startTime7.setBackgroundResource(R.drawable.time_field_bg);
		finishTime7.setBackgroundResource(R.drawable.time_field_bg);
		breakTime7.setBackgroundResource(R.drawable.time_field_bg);
		overtimeField7.setBackgroundResource(R.drawable.time_field_bg);
		notes7.setBackgroundResource(R.drawable.text_field_bg);
		totalField7.setBackgroundResource(R.drawable.total_field_bg);

		studentId = 0;

		Intent intent = getIntent();

		// A missing extra gives 0, which makes saveEntry insert a new record on its first save.
		studentId = intent.getIntExtra("student_Id", 0);
		// Null when the extra is missing.
		weekStarting = intent.getStringExtra("weekstarting");

		final TimeEntryRepository DB = new TimeEntryRepository(this);
		new ProductRecord();

		ProductRecord student = DB.getTimeEntry(this.studentId);

		// Loaded before setupListeners so the spinner listener starts at the loaded client.
		loadEntry(student);

		// The signature button is hidden below; the options menu offers the same capture.
		Button btnSignature = (Button) findViewById(R.id.signature_button);
		btnSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StudentDetail.this,
						CaptureSignature.class);
				intent.putExtra("signed by", "you");
				intent.putExtra("clientId", clientId);
				startActivityForResult(intent, 1);
			}
		});

		// Each day-info button opens the dialog with that day's name and its current work type,
		// allowance, multiplier, limit and note.
		dayInfoButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String workDate = dayName1.getText().toString();

				showAllowanceDialog(workDate, 1, iconIndex1, secondaryAmount1, amount1, dailyLimit1, notes1.getText().toString());
			}
		});

		dayInfoButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String workDate = dayName2.getText().toString();

				showAllowanceDialog(workDate, 2, iconIndex2, secondaryAmount2, amount2, dailyLimit2, notes2.getText().toString());
			}
		});

		dayInfoButton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String workDate = dayName3.getText().toString();

				showAllowanceDialog(workDate, 3, iconIndex3, secondaryAmount3, amount3, dailyLimit3, notes3.getText().toString());
			}
		});

		dayInfoButton4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String workDate = dayName4.getText().toString();

				showAllowanceDialog(workDate, 4, iconIndex4, secondaryAmount4, amount4, dailyLimit4, notes4.getText().toString());
			}
		});

		dayInfoButton5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String workDate = dayName5.getText().toString();

				showAllowanceDialog(workDate, 5, iconIndex5, secondaryAmount5, amount5, dailyLimit5, notes5.getText().toString());
			}
		});

		dayInfoButton6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String workDate = dayName6.getText().toString();

				showAllowanceDialog(workDate, 6, iconIndex6, secondaryAmount6, amount6, dailyLimit6, notes6.getText().toString());
			}
		});

		dayInfoButton7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String workDate = dayName7.getText().toString();

				showAllowanceDialog(workDate, 7, iconIndex7, secondaryAmount7, amount7, dailyLimit7, notes7.getText().toString());
			}
		});

		// Checked switches to weekly overtime with the limit from the "weeklyothours" preference
		// and clears the seven overtime fields; unchecked switches to manual. All seven days are
		// then recalculated.
		weeklyOvertimeCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String weeklyOvertime = PrefsHelper.getStringPref(StudentDetail.this, "weeklyothours");

				if (((CheckBox) v).isChecked()) {

					String strWeeklyOvertimeRate = String.format("%s (%.2f*)", getString(R.string.weekly_overtime_label), Double.valueOf(weeklyOvertimeRate));
					weeklyOvertimeCheckBox.setText(strWeeklyOvertimeRate);
					weeklyOvertimeCheckBox.setTextSize(11);

					overtimeField1.setText("");
					overtimeField2.setText("");
					overtimeField3.setText("");
					overtimeField4.setText("");
					overtimeField5.setText("");
					overtimeField6.setText("");
					overtimeField7.setText("");

					// The preference text is parsed as the weekly hour limit.
					weeklyOvertimeLimit = Double.parseDouble(weeklyOvertime);

					Toast.makeText(StudentDetail.this, "Overtime will be calculated for hours exceeding " + weeklyOvertime, Toast.LENGTH_LONG).show();

					overtimeMethod = 2; // weekly

				} else {

					overtimeMethod = 0;

					Toast.makeText(StudentDetail.this, "Overtime is entered manually", Toast.LENGTH_LONG).show();
				}

				// Each of these seven calls saves the record, so the change of method is stored by
				// the first one.
				double totalHours1 = calculateHours("1", startTime1.getText().toString(),
						finishTime1.getText().toString(),
						breakTime1.getText().toString(),
						overtimeField1.getText().toString());
				String totalFormatHours1 = ReportUtils.formatHours(totalHours1, true, totalFormat, appContext);
				totalField1.setText(totalFormatHours1);

				double totalHours2 = calculateHours("2", startTime2.getText().toString(),
						finishTime2.getText().toString(),
						breakTime2.getText().toString(),
						overtimeField2.getText().toString());
				String totalFormatHours2 = ReportUtils.formatHours(totalHours2, true, totalFormat, appContext);
				totalField2.setText(totalFormatHours2);

				double totalHours3 = calculateHours("3", startTime3.getText().toString(),
						finishTime3.getText().toString(),
						breakTime3.getText().toString(),
						overtimeField3.getText().toString());
				String totalFormatHours3 = ReportUtils.formatHours(totalHours3, true, totalFormat, appContext);
				totalField3.setText(totalFormatHours3);

				double totalHours4 = calculateHours("4", startTime4.getText().toString(),
						finishTime4.getText().toString(),
						breakTime4.getText().toString(),
						overtimeField4.getText().toString());
				String totalFormatHours4 = ReportUtils.formatHours(totalHours4, true, totalFormat, appContext);
				totalField4.setText(totalFormatHours4);

				double totalHours5 = calculateHours("5", startTime5.getText().toString(),
						finishTime5.getText().toString(),
						breakTime5.getText().toString(),
						overtimeField5.getText().toString());
				String totalFormatHours5 = ReportUtils.formatHours(totalHours5, true, totalFormat, appContext);
				totalField5.setText(totalFormatHours5);

				double totalHours6 = calculateHours("6", startTime6.getText().toString(),
						finishTime6.getText().toString(),
						breakTime6.getText().toString(),
						overtimeField6.getText().toString());
				String totalFormatHours6 = ReportUtils.formatHours(totalHours6, true, totalFormat, appContext);
				totalField6.setText(totalFormatHours6);

				double totalHours7 = calculateHours("7", startTime7.getText().toString(),
						finishTime7.getText().toString(),
						breakTime7.getText().toString(),
						overtimeField7.getText().toString());
				String totalFormatHours7 = ReportUtils.formatHours(totalHours7, true, totalFormat, appContext);
				totalField7.setText(totalFormatHours7);
			}
		});

		setupActionBar();

		// Save, delete, close and signature actions are reached through the action bar and menu
		// instead.
		deleteButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		btnSignature.setVisibility(View.GONE);

		setupListeners();

		// "timeinterval" holds the minute step; 1 turns the interval wheel off.
		timeInterval = Integer.parseInt(PrefsHelper.getStringPref(this, "timeinterval"));

		if (timeInterval == 1)
			useTimeInterval = Boolean.FALSE;
		else
			useTimeInterval = Boolean.TRUE;

		// The interval wheel is turned off on Android release "7.0", exactly as the string
		// compares.
		if (Build.VERSION.RELEASE.equals("7.0")) {
			useTimeInterval = Boolean.FALSE;
			timeInterval = 1;
			Log.d("TEST", "FIX-TURN OFF INTERVAL FOR OS7.0");
		}

		// Labels for the pickers' Clear and Cancel buttons.
		clearLabel = getString(R.string.clear_label);
		cancelLabel = getString(R.string.cancel_label);

		Log.d("BUTTON", " _timeInterval = " + timeInterval);

		getWindow().setSoftInputMode(3);
	}

	@Override
	protected void onResume() {
		Log.d("TEST", "ENTRY-onResume");
		super.onResume();
		// Refreshes the expense count and note badge after returning from other screens or
		// dialogs.
		updateBadge();
		updateNotesIcon();
	}

	/**
	 * Same as the action bar home button: save the client and comments if anything changed, then
	 * close.
	 */
	@Override
	public void onBackPressed() {
		Log.d("LOAD", "DEVICE BUTTON BACK PRESSED");
		saveClient();
		saveComments();
		finish();
		overridePendingTransition(2130772012, 2130772015);
	}

	/**
	 * Writes the seven day notes and the distance with updateComments, only when dataChanged is
	 * true; returns whether it wrote. A distance that does not parse is stored as 0.
	 */
	private boolean saveComments() {

		Log.d("SAVE", "savecomm bHasDataChanged=" + dataChanged);

		if (dataChanged == false) {
			return false;
		}

		TimeEntryRepository repo = new TimeEntryRepository(this);

		ProductRecord record = new ProductRecord();

		record.id = studentId;
		record.d1Comment = notes1.getText().toString();
		record.d2Comment = notes2.getText().toString();
		record.d3Comment = notes3.getText().toString();
		record.d4Comment = notes4.getText().toString();
		record.d5Comment = notes5.getText().toString();
		record.d6Comment = notes6.getText().toString();
		record.d7Comment = notes7.getText().toString();
		double distance = 0;

		try {

			distance = Double.parseDouble(distanceField.getText().toString());

		} catch (NumberFormatException nfe) {

		}

		record.distance = distance;

		repo.updateComments(record);

		return true;
	}

	/**
	 * Builds the complete record from the fields and the in-memory day state and inserts it when
	 * studentId is 0, otherwise updates it. Any exception while building, such as an empty spinner
	 * whose selected item is null, is logged and returns false before anything is written. Sent or
	 * paid weeks keep the hourly and travel rates they were loaded with.
	 */
	private boolean saveEntry() {

		String clientProject = "";

		TimeEntryRepository repo = new TimeEntryRepository(this);

		ProductRecord student = new ProductRecord();

		try {

			final String[] items = clientSpinner.getSelectedItem().toString().split("~");

			String selectedClient = "";
			// An item without "~" keeps the client name and leaves the project empty.
			try {
				selectedClient = items[0];
				clientProject = items[1];

			} catch (Exception ex) {

			}
			student.clientName = selectedClient;
			student.project = clientProject;

			// Also updates the clientId field, which the PDF and signature screens are given.
			student.clientId = clientId = repo.getClientIdByNameProject(selectedClient, clientProject);

			student.weekStarting = weekStarting;
			student.d1Start = startTime1.getText().toString();
			student.d1Break = breakTime1.getText().toString();
			student.d1End = finishTime1.getText().toString();
			student.d1Ot = overtimeField1.getText().toString();
			student.d1Hours = totalHours1;
			student.d2Start = startTime2.getText().toString();
			student.d2Break = breakTime2.getText().toString();
			student.d2End = finishTime2.getText().toString();
			student.d2Ot = overtimeField2.getText().toString();
			student.d2Hours = totalHours2;
			student.d3Start = startTime3.getText().toString();
			student.d3Break = breakTime3.getText().toString();
			student.d3End = finishTime3.getText().toString();
			student.d3Ot = overtimeField3.getText().toString();
			student.d3Hours = totalHours3;
			student.d4Start = startTime4.getText().toString();
			student.d4Break = breakTime4.getText().toString();
			student.d4End = finishTime4.getText().toString();
			student.d4Ot = overtimeField4.getText().toString();
			student.d4Hours = totalHours4;
			student.d5Start = startTime5.getText().toString();
			student.d5Break = breakTime5.getText().toString();
			student.d5End = finishTime5.getText().toString();
			student.d5Ot = overtimeField5.getText().toString();
			student.d5Comment = notes5.getText().toString();
			student.d5Hours = totalHours5;
			student.d6Start = startTime6.getText().toString();
			student.d6Break = breakTime6.getText().toString();
			student.d6End = finishTime6.getText().toString();
			student.d6Ot = overtimeField6.getText().toString();
			student.d6Hours = totalHours6;
			student.d7Start = startTime7.getText().toString();
			student.d7Break = breakTime7.getText().toString();
			student.d7End = finishTime7.getText().toString();
			student.d7Ot = overtimeField7.getText().toString();
			student.d7Hours = totalHours7;

			student.d1HoursOt = overtimeHours1;
			student.d2HoursOt = overtimeHours2;
			student.d3HoursOt = overtimeHours3;
			student.d4HoursOt = overtimeHours4;
			student.d5HoursOt = overtimeHours5;
			student.d6HoursOt = overtimeHours6;
			student.d7HoursOt = overtimeHours7;

			// In weekly mode per-day overtime is 0, so each day's normal hours equal its total and
			// the weekly split is stored only in hoursOt and hoursNormal.
			student.d1HoursNormal = totalHours1 - overtimeHours1;
			student.d2HoursNormal = totalHours2 - overtimeHours2;
			student.d3HoursNormal = totalHours3 - overtimeHours3;
			student.d4HoursNormal = totalHours4 - overtimeHours4;
			student.d5HoursNormal = totalHours5 - overtimeHours5;
			student.d6HoursNormal = totalHours6 - overtimeHours6;
			student.d7HoursNormal = totalHours7 - overtimeHours7;

			student.d1OtRate = amount1;
			student.d1Allowance = secondaryAmount1;
			student.d1WorkType = iconIndex1;

			student.d2OtRate = amount2;
			student.d2Allowance = secondaryAmount2;
			student.d2WorkType = iconIndex2;

			student.d3OtRate = amount3;
			student.d3Allowance = secondaryAmount3;
			student.d3WorkType = iconIndex3;

			student.d4OtRate = amount4;
			student.d4Allowance = secondaryAmount4;
			student.d4WorkType = iconIndex4;

			student.d5OtRate = amount5;
			student.d5Allowance = secondaryAmount5;
			student.d5WorkType = iconIndex5;

			student.d6OtRate = amount6;
			student.d6Allowance = secondaryAmount6;
			student.d6WorkType = iconIndex6;

			student.d7OtRate = amount7;
			student.d7Allowance = secondaryAmount7;
			student.d7WorkType = iconIndex7;

			student.d1Comment = notes1.getText().toString();
			student.d2Comment = notes2.getText().toString();
			student.d3Comment = notes3.getText().toString();
			student.d4Comment = notes4.getText().toString();
			student.d5Comment = notes5.getText().toString();
			student.d6Comment = notes6.getText().toString();
			student.d7Comment = notes7.getText().toString();

			Double distance;

			try {
				// An empty or non-numeric distance is stored as 0.0.
				distance = Double.parseDouble(distanceField.getText().toString());
			} catch (NumberFormatException nfe) {
				distance = 0.0;
			}

			student.distance = distance;

			student.sent = (sentCheckBox.isChecked()) ? 1 : 0;
			student.paid = (paidCheckBox.isChecked()) ? 1 : 0;

			// The weekly flag is 1 only for method 2.
			if (this.overtimeMethod == 2) { // weekly overtime
				student.weeklyOtCalc = 1;
			} else {
				student.weeklyOtCalc = 0;
			}

			// The week totals come from the last calculateHours call, not recomputed here.
			student.weeklyOtHours = weeklyOvertimeLimit;

			student.hoursOt = overtimeHours;
			student.hoursNormal = regularHours;
			student.hoursTotal = totalHours;

			// if sent or paid keep the rates used at that time, otherwise use the current rates
			double HourlyRate = repo.getClientHourlyRate(clientId);
			// The overtime rate is always the client's current one, even for a sent or paid week.
			double OtRate = repo.getClientOtRate(clientId);
			double TravelRate = repo.getClientTravelRate(clientId);

			boolean bIsSent = sentCheckBox.isChecked();
			boolean bIsPaid = paidCheckBox.isChecked();

			// A sent or paid week keeps the rates it was loaded with: if the client's rate moved
			// from 20 to 25 after the week was sent, the record keeps 20.
			if (bIsSent == true || bIsPaid == true) {
				HourlyRate = hourlyRate;
				TravelRate = overtimeRate;
			}

			student.travelRate = TravelRate;
			student.hourlyRate = HourlyRate;
			student.otRate = OtRate;
			student.overtimeMethod = overtimeMethod;

			student.d1HourLimit = dailyLimit1;
			student.d2HourLimit = dailyLimit2;
			student.d3HourLimit = dailyLimit3;
			student.d4HourLimit = dailyLimit4;
			student.d5HourLimit = dailyLimit5;
			student.d6HourLimit = dailyLimit6;
			student.d7HourLimit = dailyLimit7;

			// paidBreak is saved as loaded; nothing on this screen changes it.
			student.paidBreak = mPaidBreak;

		} catch (Exception ex) {
			// Returns false without writing.
			Log.d("TEST", "STUDENT INSERT ERROR + " + ex.getMessage());
			return false;
		}

		student.id = studentId;
		if (student.id == 0) {

			// The new id is kept so later saves update this row instead of inserting again.
			studentId = repo.insertTimeEntry(student, false);
			Toast.makeText(StudentDetail.this, "Entry Inserted", Toast.LENGTH_SHORT).show();

		} else {

			repo.updateTimeEntry(student, 0);
		}

		return true;
	}

	/**
	 * Returns the localized weekday name of a yyyy-MM-d date string; the single "d" also accepts
	 * two-digit days. If parsing fails the stack trace is printed and today's weekday is returned.
	 */
	public String getDayName(String strDate) {

		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-d")
					.parse(strDate));
		} catch (ParseException e) {

			e.printStackTrace();
		}
		int day = c.get(Calendar.DAY_OF_WEEK);

		// "X" is overwritten for every DAY_OF_WEEK value Calendar returns.
		String strDay = "X";

		if (day == Calendar.SUNDAY) {
			strDay = this.getString(R.string.day_sunday);
		}

		if (day == Calendar.MONDAY) {
			strDay = this.getString(R.string.day_monday);
		}

		if (day == Calendar.TUESDAY) {
			strDay = this.getString(R.string.day_tuesday);
		}

		if (day == Calendar.WEDNESDAY) {
			strDay = this.getString(R.string.day_wednesday);
		}

		if (day == Calendar.THURSDAY) {
			strDay = this.getString(R.string.day_thursday);
		}

		if (day == Calendar.FRIDAY) {
			strDay = this.getString(R.string.day_friday);
		}

		if (day == Calendar.SATURDAY) {
			strDay = this.getString(R.string.day_saturday);
		}

		return strDay;
	}

	/**
	 * Seeds the picker state with the current 24-hour time.
	 */
	public void setCurrentTime() {

		Calendar c = Calendar.getInstance();
		pickedHour = c.get(Calendar.HOUR_OF_DAY);
		pickedMinute = c.get(Calendar.MINUTE);

		Log.d("BUTTON", "setCurrentTimeOnView");
	}

	/**
	 * Puts the leave icon for work type 1, 2 or 3 on the given day's total field, sized 32 pixels
	 * times the integer part of the density; a type above 3 leaves img null, which removes the
	 * icon, and a day outside 1 to 7 changes nothing.
	 */
	public void setIconForDay(int day, int icon) {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;

		Log.d("TEST", "density=" + density);

		int w = (int) density * 32;

		Log.d("TEST", "w=" + w);
		Drawable img = null;

		switch (icon) {
		case 1:
			img = this.getResources().getDrawable(R.drawable.leave_sick_icon);
			img.setBounds(0, 0, w, w);
			break;
		case 2:
			img = this.getResources().getDrawable(R.drawable.leave_annual_icon);
			img.setBounds(0, 0, w, w);
			break;
		case 3:
			img = this.getResources().getDrawable(R.drawable.leave_other_icon);
			img.setBounds(0, 0, w, w);
			break;
		}
		if (icon != 0) {
			if (day == 1) {
				totalField1.setCompoundDrawables(img, null, null, null);
			}

			if (day == 2) {
				totalField2.setCompoundDrawables(img, null, null, null);
			}

			if (day == 3) {
				totalField3.setCompoundDrawables(img, null, null, null);
			}

			if (day == 4) {
				totalField4.setCompoundDrawables(img, null, null, null);
			}

			if (day == 5) {
				totalField5.setCompoundDrawables(img, null, null, null);
			}

			if (day == 6) {
				totalField6.setCompoundDrawables(img, null, null, null);
			}

			if (day == 7) {
				totalField7.setCompoundDrawables(img, null, null, null);
			}
		}
	}

	/**
	 * Stores the target field and calendar and opens picker 0 (time of day); getDefaultTime must
	 * already have set pickedHour and pickedMinute.
	 */
	public void showTimePicker(EditText field, Calendar timeDate) {
		dataChanged = true;
		targetField = field;
		timeCalendar = timeDate;
		createTimePicker(0).show();
	}

	/**
	 * Same as showTimePicker but opens picker 1, the 24-hour duration picker.
	 */
	public void showDurationPicker(EditText field, Calendar timeDate) {
		dataChanged = true;
		targetField = field;
		timeCalendar = timeDate;
		createTimePicker(1).show();
	}

	/**
	 * Rounds half up at p decimal places through BigDecimal; a negative p throws. The double's
	 * exact binary value decides ties, so a value that prints as ending in 5 can still round down.
	 */
	public static double roundHalfUp(double d, int p) {
		if (p < 0) {
			throw new IllegalArgumentException();
		}
		return new BigDecimal(d).setScale(p, RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * When dataChanged is true, re-reads the spinner's client and project, looks up the id and the
	 * client's rates, and writes them only while the week is neither sent nor paid. In weekly mode
	 * it also copies the client's overtime rate into all seven day multipliers and the method
	 * label. Returns true whenever dataChanged was set, whether or not the rates were written.
	 */
	private boolean saveClient() {

		Log.d("CLI", "saveclient bHasDataChanged=" + dataChanged);

		if (dataChanged == false) {
			return false;
		}

		TimeEntryRepository repo = new TimeEntryRepository(this);
		ProductRecord record = new ProductRecord();

		String selectedClient = "";
		String clientProject = "";

		try {

			// Items have the form "client~project"; one without "~" keeps the name and leaves the
			// project empty.
			final String[] items = clientSpinner.getSelectedItem().toString()
					.split("~");

			selectedClient = items[0];
			clientProject = items[1];
		} catch (Exception ex) {

			// The error is logged and the lookup below runs with whatever name and project were
			// read.
			Log.d("ERROR", ex.getMessage());
		}

		record.clientName = selectedClient;
		record.project = clientProject;

		// clientId is updated before the travel and hourly rates are fetched below.
		int iClientId = repo.getClientIdByNameProject(selectedClient, clientProject);
		clientId = iClientId;

		record.id = studentId;
		record.clientId = iClientId;
		record.clientName = selectedClient;
		record.project = clientProject;

		// Overtime rate for the record, also copied into the weekly fields below when
		// overtimeMethod is 2.
		double otRate = repo.getClientOtRate(iClientId);

		record.otRate = otRate;

		if (overtimeMethod == 2) {

			amount1 = otRate;
			amount2 = otRate;
			amount3 = otRate;
			amount4 = otRate;
			amount5 = otRate;
			amount6 = otRate;
			amount7 = otRate;

			weeklyOvertimeRate = otRate;

			Log.d("CLI", "weekly otRate=" + otRate);

			String strOvertimeMethod = String.format("%s (%.2fx)", getString(R.string.weekly_overtime_label), Double.valueOf(weeklyOvertimeRate));

			overtimeMethodText.setText(strOvertimeMethod);
		}

		int sent = (sentCheckBox.isChecked()) ? 1 : 0;
		int paid = (paidCheckBox.isChecked()) ? 1 : 0;

		// Fetched for every change; only written when the week is neither sent nor paid.
		record.travelRate = repo.getClientTravelRate(clientId);

		if (sent == 0 && paid == 0) {
			// not yet sent or paid, so pick up the client's current hourly rate
			hourlyRate = repo.getClientHourlyRate(clientId);

			String strHourlyRate = String.format("%s%.2f", PrefsHelper.getStringPref(this, "symbol"), Double.valueOf(hourlyRate));

			record.hourlyRate = hourlyRate;
			hourlyRateText.setText(strHourlyRate);

			repo.updateClientRates(record);

			Log.d("CLI", "Saving Client");
			Log.d("CLI", "SaveClient CID:" + clientId + " CLIENT:" + selectedClient);
			Log.d("CLI", "student.hourlyRate=$" + record.hourlyRate);
			Log.d("CLI", "hourlyRate=" + hourlyRate);
			Log.d("CLI", "sent=" + sent);
			Log.d("CLI", "paid=" + paid);
		} else {
			Log.d("TEST", "NOT Saving Client");
		}
		// Returns true here even when the sent or paid branch skipped the write.
		return true;
	}
}
