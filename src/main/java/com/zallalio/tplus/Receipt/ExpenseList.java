/*
 * Shows a list of expenses, either for one timesheet week or for a date range, and lets the user
 * open, create and email them. onCreate picks the mode from the launching intent, then fills the
 * list and builds the custom action bar. onResume and the date pickers reload the list through
 * ExpenseDao. Creating an expense or tapping a row stores the expense id, timesheet id and receipt
 * image path in these fields and in the SelectedClient singleton, then starts
 * PDFCreatorMainActivity with status 0 for a new expense or 1 for an existing one. The email
 * action exports the range as a PDF and passes it to a mail app through a FileProvider URI.
 */
package com.zallalio.tplus.Receipt;

import app.expense.Expense;
import app.expense.ExpenseDao;
import app.expense.ExpensePdfExporter;

import app.message.PdfResourceHolder;
import app.message.AppFlags;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import com.zallalio.tplus.R;
import com.zallalio.tplus.pdfcreator.PDFCreatorMainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.client.ReportUtils;
import app.client.SelectedClient;
import app.client.PrefsHelper;

public class ExpenseList extends Activity {
	private String m_logTag = "EXP";
	TextView m_Tv_daterange;
	View m_HeaderView;
	private Context m_Context;
	private	int m_expenseId = 0;
	private	int m_timesheetId = 0;
	private	String m_weekStarting = "";
	private	String m_receiptPath = "";
	/**
	 * Rows from ExpenseDao. The code reads column 0 as the expense id, 1 as the note, 2 into the
	 * amount view, 3 as the image link, 4 formatted as a date, and 5 as the timesheet id. Null
	 * means no rows, and the list is then left without an adapter.
	 */
	String[][] m_expenses;
	private	String m_startDate;
	private	String m_endDate;
	private	 String m_receiptFilter;
	private	 String m_categoryFilter;
	private	Button m_StartDate, m_EndDate;
	/**
	 * Set by showDatePicker before the dialog opens, and read by dateSetListener to decide whether
	 * the start or the end date gets the picked value.
	 */
	private	 String m_pickedField;
	/**
	 * True when the activity was launched without a timesheet id. It selects which DAO query fills
	 * the list and which action-bar controls are shown.
	 */
	private boolean mode_range_date; // false: specific weekstarting

	/**
	 * Filled on a background thread by pdfInit, so it may still be null while onCreate goes on.
	 */
	PdfResourceHolder pdfResources = null;

	/**
	 * Runs PDFBox resource initialisation off the UI thread with the application context. The
	 * task's result value is not used.
	 */
	private void pdfInit() {
		new AsyncTask<Void, Void, Boolean>() {
			private void initResources() {
				Log.d("PDF", "INIT PDFBOX RESOURCES");
				PDFBoxResourceLoader.init(getApplicationContext());
				pdfResources = AppFlags.pdfResourceHolder;
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				initResources();
				return null;
			}

			@Override
			protected void onPostExecute(Boolean success) {
			}
		}.execute();
	}
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		m_Context = this;
		setContentView(R.layout.activity_expenselist);
		  // Listener for WindowInsets
		  if (Build.VERSION.SDK_INT >= 35 ) {
			  // On API 35 and later, content is drawn edge to edge, so the root layout is padded
			  // by the system bar and keyboard insets.
			  LinearLayout root = findViewById(R.id.rootLayout);
			  ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> applyWindowInsets(v, insets));
		  }

		// The saved language is applied only when one has been chosen; an empty preference skips
		// ReportUtils.loadLocale.
		if (PrefsHelper.getStringPref(this, "language").length() > 0) {
			ReportUtils.loadLocale(this);
		}
		pdfInit();
		// Clears the shared selection so that values left by an earlier screen are not taken as
		// the current expense.
		SelectedClient client = SelectedClient.getInstance();
		client.setRate(0);
		client.setClientId(0);
		client.setDisplayName("");

		Intent i = getIntent();
		// A missing or zero extra selects date-range mode, covering the 365 days up to today. Any
		// other value lists that timesheet's expenses for the week given by the weekstarting
		// extra.
		m_timesheetId = i.getIntExtra("student_Id", 0); // if not supplied default to 0
		if ( m_timesheetId == 0) {
			// Dates are kept as yyyy-MM-dd strings in the US locale, which showDatePicker later
			// splits on '-'.
			String currentDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			ReportUtils ru = new ReportUtils(this);
			m_startDate = ru.addDays(currentDateString, -365);
			m_endDate = currentDateString;
			mode_range_date = true;
		} else {
			m_weekStarting = i.getStringExtra("weekstarting");
			mode_range_date = false;
		}
		m_HeaderView = findViewById(R.id.expense_header);
		m_Tv_daterange = findViewById(R.id.tv_daterange);
		m_HeaderView.setVisibility(View.GONE);


			// The list is filled before the action bar is built. onResume then runs refreshList,
			// which queries again when the activity first appears and each time it comes back from
			// the editor.
			populateList();
			setupActionBar();

			Log.d(m_logTag, "m_weekStarting=" + m_weekStarting);
		}

	// Applies the given insets to the view's padding
	private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
	// System bars and IME are requested together, so each side gets the larger of the two insets;
	// while the keyboard is open, the bottom padding is its height.
	Insets ime = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime()).toPlatformInsets();
		view.setPadding(ime.left, ime.top, ime.right, ime.bottom);
		// Returning CONSUMED stops the insets from reaching child views, so they are not padded a
		// second time.
		return WindowInsetsCompat.CONSUMED;
	}
	private void updateDateLabel() {
		// Shows the range as "dd MMM yyyy to dd MMM yyyy" after a fixed symbol, formatted through
		// ReportUtils with this context.
		m_Tv_daterange.setText("\ud83d\uddd3" + ReportUtils.formatDate(m_startDate, "dd MMM yyyy", m_Context)
				+ " to " + ReportUtils.formatDate(m_endDate, "dd MMM yyyy", m_Context));
	}
	/**
	 * Replaces the default action bar with custom_action_bar and wires its buttons. The date
	 * buttons are looked up here, and dateSetListener later writes to them.
	 */
	private	void setupActionBar() {
			ActionBar actionBar;
			actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			LayoutInflater mInflater = LayoutInflater.from(this);

			View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
			TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
			mTitleTextView.setText(PrefsHelper.getStringPref(this,"expenselabel"));
			mTitleTextView.setGravity(4);
			ImageButton bt_home = (ImageButton) mCustomView.findViewById(R.id.cu_button_home);
			ImageButton bt_delete = (ImageButton) mCustomView.findViewById(R.id.cu_button_delete);
			ImageButton bt_email = (ImageButton) mCustomView.findViewById(R.id.cu_button_email);
			actionBar.setCustomView(mCustomView);
			actionBar.setDisplayShowCustomEnabled(true);
			bt_delete.setBackgroundResource(R.drawable.transparent_button);
			bt_home.setBackgroundResource(R.drawable.transparent_button);
			bt_email.setBackgroundResource(R.drawable.transparent_button);

		bt_home.setVisibility(View.INVISIBLE);

			// The button with the delete id starts a new blank expense through createReceipt.
			bt_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createReceipt();
				}
			});
		// Tints the icon white while it is pressed and clears the tint on release. Returning false
		// lets the click listener still fire.
		bt_delete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch(action) {
					case MotionEvent.ACTION_DOWN:
						bt_delete.setColorFilter(Color.argb(255, 255, 255, 255));
						break;
					case MotionEvent.ACTION_UP:
						bt_delete.clearColorFilter();
						break;
				}
				return false;
			}
		});

			bt_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendEmail("");
				}
			});
		// Same pressed-state tint as the create button, applied to the email button.
		bt_email.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch(action) {
					case MotionEvent.ACTION_DOWN:
						bt_email.setColorFilter(Color.argb(255, 255, 255, 255));
						break;
					case MotionEvent.ACTION_UP:
						bt_email.clearColorFilter();
						break;
				}
				return false;
			}
		});
			// add buttons for startdate and enddate
			m_StartDate = (Button) mCustomView.findViewById(R.id.cu_button_start_date);
			m_EndDate = (Button) mCustomView.findViewById(R.id.cu_button_end_date);
			m_StartDate.setBackgroundResource(R.drawable.transparent_button);
			m_EndDate.setBackgroundResource(R.drawable.transparent_button);
			m_StartDate.setText(m_startDate);
			m_EndDate.setText(m_endDate);
			m_StartDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker("startdate");
				}
			});
			m_EndDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker("enddate");
				}
			});
			// Range mode hides the title and the create button and shows the range label. Week
			// mode hides both date buttons and the email button, so sendEmail is only reachable
			// while both dates are set.
			if (mode_range_date) {
				mTitleTextView.setText("");
				bt_delete.setVisibility(View.GONE);
				updateDateLabel();
			} else {
				m_EndDate.setVisibility(View.GONE);
				m_StartDate.setVisibility(View.GONE);
				bt_email.setVisibility(View.GONE);
			}

		}

	/**
	 * Inserts an empty expense tied to the current timesheet and week, then opens the editor on
	 * it. The id returned by insertExpense names the receipt image; for example, id 42 gives
	 * <appDir>/receipt_42.jpg.
	 */
	private void createReceipt() {
		ReportUtils r = new ReportUtils(this.getApplicationContext());
		String tppath = r.getAppDir(this);
		ExpenseDao exDao = new ExpenseDao(this);
		Expense p = new Expense();

		p.receiptDate = ""; // blank date
		p.position = m_timesheetId;
		p.amount = 0.00;
		p.imageLink = "";
		p.note = "";
		// The week start string is stored in the expense's category field.
		p.category = m_weekStarting;
		int feeId = exDao.insertExpense(p);
		SelectedClient client = SelectedClient.getInstance();
		// The singleton's rate carries the new expense id and its client id carries the timesheet
		// id, matching what the row-click handlers store.
		client.setRate(feeId);
		client.setClientId(m_timesheetId);
		m_expenseId = feeId;
		String displayName = String.format("%s/receipt_%s.jpg", tppath, feeId);

		// A file already under this id is removed, so the new expense does not start with an old
		// image.
		File fileDel = new File (displayName);
		if (fileDel.exists()) {
			fileDel.delete();
			Log.d(m_logTag, "EXISTS DELETE FILE:"+displayName);
		}
		m_receiptPath = displayName;
		client.setDisplayName(displayName);
		Log.d(m_logTag, "NEW ENTRY SETFILENAME:"+displayName);

		Intent intent = new Intent(getApplicationContext(), PDFCreatorMainActivity.class);
		intent.putExtra("expense_Id", feeId);
		intent.putExtra("timesheet_Id", m_timesheetId);
		intent.putExtra("status", 0); // 0=new, 1=edit existing
		startActivity(intent);
	}


	@Override
	public void onResume() {
			super.onResume();
		// Reloads each time the activity returns, so rows added or edited in
		// PDFCreatorMainActivity show up.
		refreshList();
		}

		/**
		 * Repeats populateList's query and list setup. Unlike populateList, it has no try block
		 * around the query.
		 */
		private	void refreshList() { // on resume
			ExpenseDao exDao = new ExpenseDao(this);
			String symbol = PrefsHelper.getStringPref(this,"symbol");
			if (mode_range_date) {
				m_expenses = exDao.getExpensesByDateRange(symbol, m_startDate, m_endDate);
			} else {
				m_expenses = exDao.getTimesheetExpenses(symbol, m_timesheetId);
			}
			ListView lv = findViewById(R.id.lv_films);
			if (m_expenses != null) {
				lv.setAdapter(new ExpenseAdapter(this, m_expenses));
				lv.setDivider(new ColorDrawable(0x99336699));
				lv.setDividerHeight(1);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
						// Column 5 must parse as an int, or the tap throws NumberFormatException
						// before anything is stored.
						String expenseId = ((String[]) m_expenses[postion])[0].toString();
						String note = ((String[]) m_expenses[postion])[1].toString();
						String locId = ((String[]) m_expenses[postion])[3].toString();
						int timesheetId = Integer.valueOf(((String[]) m_expenses[postion])[5].toString());
						ReportUtils r = new ReportUtils(getApplicationContext());
						String tppath = r.getAppDir(m_Context);
						SelectedClient client = SelectedClient.getInstance();
						m_expenseId = Integer.valueOf(expenseId);
						m_timesheetId = timesheetId;
						// The receipt path is built from the expense id rather than from column 3,
						// so it follows the receipt_<id>.jpg naming used by createReceipt.
						m_receiptPath = String.format("%s/receipt_%s.jpg", tppath, expenseId);
						client.setClientId(timesheetId);
						client.setRate(m_expenseId);
						client.setDisplayName(m_receiptPath);
						Log.d(m_logTag,"2 SET GLOB m_timesheetId="+m_timesheetId);
						Intent editIntent = new Intent(getApplicationContext(), PDFCreatorMainActivity.class);
						editIntent.putExtra("expense_Id", Integer.parseInt(expenseId));
						editIntent.putExtra("timesheet_Id", timesheetId);
						editIntent.putExtra("status", 1); // 0=new, 1=edit existing
						Log.d(m_logTag,"OPEN "+note+Integer.parseInt(expenseId));
						startActivity(editIntent);
						// Slides the editor in from the right and the list out to the left.
						overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
					}
				});
			} else {
				lv.setAdapter(null);
				Log.d("TEST", "BLANK LIST SHOW HELP");
			}
		}

	/**
	 * DatePickerDialog that also remembers which field it edits and the date the picker last
	 * showed. onDateChanged records each change before passing it on, so the dialog's own handling
	 * continues.
	 */
	class TrackingDatePickerDialog extends DatePickerDialog {
		int year;
		int month;
		int day;
		final Calendar calendar;
		Date selectedDate;
		String pickedField;

		public TrackingDatePickerDialog(Context context,
										int themeResId, DatePickerDialog.OnDateSetListener listener, int year, int month,
										int dayOfMonth, String field) {
			super(context, themeResId, listener, year, month,
					dayOfMonth);
			this.year = year;
			this.month = month;
			this.day = dayOfMonth;
			this.pickedField = field;
			this.selectedDate = new Date(year, month, dayOfMonth);
			this.calendar = Calendar.getInstance();
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
			super.onDateChanged(view, year, month, day);
		}

	}

	/**
	 * Opens a picker preset to the current start or end date. Any field value other than
	 * "startdate" edits the end date.
	 */
	public void showDatePicker(String field) {
		final Calendar c = Calendar.getInstance();
		int m_Year = c.get(Calendar.YEAR);
		int m_Month = c.get(Calendar.MONTH);
		int m_Day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog mDatePicker;
		Log.d("BUTTON", "DATE PRESSED");
		m_pickedField = field;
		try {
			String yyyy, mm, dd;
			if (field.equals("startdate")) { // MUST be called startdate CAPS SENSITIVE
				// The stored date is split on '-'. A month part of "03" becomes 2, because the
				// picker counts months from 0. A null date, a missing part or a non-numeric part
				// throws and is caught below.
				yyyy = m_startDate.split("-")[0];
				mm = m_startDate.split("-")[1];
				dd = m_startDate.split("-")[2];
			} else {
				yyyy = m_endDate.split("-")[0];
				mm = m_endDate.split("-")[1];
				dd = m_endDate.split("-")[2];
			}
			m_Year = Integer.parseInt(yyyy);
			m_Month = Integer.parseInt(mm) - 1;
			m_Day = Integer.parseInt(dd);
		} catch (Exception e) {
			// fall back to today's date
			m_Year = c.get(Calendar.YEAR);
			m_Month = c.get(Calendar.MONTH);
			m_Day = c.get(Calendar.DAY_OF_MONTH);
		}

		mDatePicker = new TrackingDatePickerDialog(this, R.style.DatePickerTheme, dateSetListener, m_Year, m_Month, m_Day, field);
		mDatePicker.show();

	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// Turns the zero-based month back into a padded value; for example, monthOfYear 0 and
			// day 7 give "01" and "07". This keeps the stored string in the yyyy-MM-dd form that
			// showDatePicker splits.
			String mm = String.format(Locale.US, "%02d", (monthOfYear + 1));
			String dd = String.format(Locale.US, "%02d", dayOfMonth);
			Log.d("BUTTON", "SELECTED DATE=" + year + "-" + mm + "-" + dd);
			String selectedDate = year + "-" + mm + "-" + dd;
			if (m_pickedField.equals("startdate")) {
				m_startDate = selectedDate;
				m_StartDate.setText(selectedDate);
			} else {
				m_endDate = selectedDate;
				m_EndDate.setText(selectedDate);
			}
			// The label and the list are refreshed as soon as either date changes.
			updateDateLabel();
			refreshList();
		}
	};

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
				// Returning false stops the options menu from being shown; the actions live in the
				// custom action bar.
				return false;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Home finishes the activity, and menu_addFlight creates a new expense. Any exception
			// is logged, and the event is still reported as handled.
			try {
				switch (item.getItemId()) {
					case android.R.id.home:
						// app icon in action bar clicked; go home
						finish();
						break;
					case R.id.menu_addFlight:
						createReceipt();
						break;
				}
			} catch (Exception e) {
				Log.i("TEST", e.toString() + "");
			}
			return true;
		}
		/**
		 * Binds each row of the String[][] to the expense_row layout. getItem and getItemId both
		 * return the position, so click handlers look rows up in m_expenses themselves.
		 */
		public class ExpenseAdapter extends BaseAdapter {

			private String[][] rows;
			private Context context;

			public ExpenseAdapter(Context context, String[][] rows) {
				this.context = context;
				this.rows = rows;
			}

			@Override
			public int getCount() {
				// rows must be non-null; both callers create the adapter only after a null check.
				return rows.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Row views are recycled, so every field below is set on each call, overwriting
				// the previous row's values.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.expense_row, null);
				}

				boolean showReceipt = false;
				String link = rows[position][3].toString();
				if (link.length()>0) showReceipt = true;
				ImageView view = (ImageView) convertView.findViewById(R.id.img_imageLink);
				view.setPadding(5,5,5,5);
				// The background is cleared when there is no link; otherwise a recycled view would
				// keep the receipt icon.
				if (!showReceipt) view.setBackgroundResource(0); // NONE
				else view.setBackgroundResource(R.drawable.add_jpeg);
				String amt = rows[position][4].toString();

				TextView tvNote = convertView.findViewById(R.id.tv_expenseNote);
				tvNote.setText(rows[position][1].toString()); // note
				TextView tvAmt = convertView.findViewById(R.id.tv_expenseAmount);
				tvAmt.setText(rows[position][2].toString());
				TextView tvDate = convertView.findViewById(R.id.tv_modDate);
				// Column 4, held in amt, is the value formatted into the date view; column 2 fills
				// the amount view.
				tvDate.setText(ReportUtils.formatDate(amt, "dd MMM yyyy", context));
				TextView tvBlock = convertView.findViewById(R.id.tv_blockoff_image);
				tvBlock.setText("");

				return convertView;
			}

		}

	/**
	 * First load, run from onCreate. Any exception in the query or list setup is caught and
	 * logged, and the list stays as it was.
	 */
	void populateList() {
		String symbol = PrefsHelper.getStringPref(this, "symbol");
		ExpenseDao expenseDao = new ExpenseDao(this);
		try {
			if (mode_range_date) {
				m_expenses = expenseDao.getExpensesByDateRange(symbol, m_startDate, m_endDate);
			} else {
				m_expenses = expenseDao.getTimesheetExpenses(symbol,m_timesheetId);
			}
			ListView lv = findViewById(R.id.lv_films);
			if (m_expenses != null) {
				lv.setAdapter(new ExpenseAdapter(this, m_expenses));
				lv.setDivider(new ColorDrawable(0x99336699));
				lv.setDividerHeight(1);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
						String expenseId = ((String[]) m_expenses[postion])[0].toString();
						String note = ((String[]) m_expenses[postion])[1].toString();
						int timesheetId = Integer.valueOf(((String[]) m_expenses[postion])[5]);
						ReportUtils r = new ReportUtils(getApplicationContext());
						String tppath = r.getAppDir(m_Context);
						SelectedClient client = SelectedClient.getInstance();
						m_timesheetId = timesheetId;
						m_expenseId = Integer.valueOf(expenseId);
						m_receiptPath = String.format("%s/receipt_%s.jpg", tppath, expenseId);
						client.setClientId(timesheetId);
						client.setRate(m_expenseId);
						client.setDisplayName(m_receiptPath);
						Log.d(m_logTag,"1 SET GLOB m_timesheetId="+m_timesheetId);

						Intent intent = new Intent(getApplicationContext(), PDFCreatorMainActivity.class);
						intent.putExtra("expense_Id", Integer.parseInt(expenseId));
						intent.putExtra("timesheet_Id", timesheetId);
						intent.putExtra("status", 1); // 0=new, 1=edit existing
						startActivity(intent);
						overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
					}
				});
			} else {
				lv.setAdapter(null);
				Log.d("TEST","BLANK LIST SHOW HELP");
			}
		} catch (Exception e) {
			Log.d("TEST","error:"+e.getMessage().toString());
		}
	}

	/**
	 * Builds a PDF of the expenses in the range and hands it to a mail app with
	 * ACTION_SEND_MULTIPLE; the parameter is ignored. With start S and end E, the subject is
	 * "<expenses label> : S to E".
	 */
	protected void sendEmail(String unused) {
		Log.d(m_logTag, "SEND EMAIL");
		String dd;
		ReportUtils ru = new ReportUtils(this);
		dd = m_startDate.equals("") ? "" : m_startDate;
		dd += m_endDate.equals("") ? "" : " to " + m_endDate ;
		String subject = getString(R.string.expenses) + " : " + dd;

		ArrayList<Uri> uris = new ArrayList<Uri>();
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
			emailIntent.setType("image/png|image/jpg|application/pdf");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		// generate file list
			ExpensePdfExporter ex = new ExpensePdfExporter(this);
			boolean mode = false;
		// Filters are reset before both the PDF export and the search, so they always cover the
		// full date range: the client filter "0" stands for all clients.
		m_categoryFilter = "0";
		m_receiptFilter = "";
			File pdf = ex.createExpensePdf(mode,m_startDate,m_endDate,m_categoryFilter, m_receiptFilter,0,0);
			// The authority must match a FileProvider configured for the app, or getUriForFile
			// throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(m_Context,
						"com.zallalio.tplus.provider",
						pdf);
			uris.add(uri);
		// receipts
		String storage;
		String appDir = ru.getAppDir(this);
		ArrayList images = new ArrayList();
		ExpenseDao expenseDao = new ExpenseDao(this);
		String order = "total";

		// The search uses the same reset filters, ordered by total. Its results are only checked
		// here for image files missing on disk, so the attachment list still holds just the PDF.
		images = expenseDao.searchExpenses(m_startDate,m_endDate,m_categoryFilter, m_receiptFilter, order, true);

		storage = ru.getExternalStoragePath(this);
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				// Each result map must contain "link"; otherwise get returns null and toString
				// throws.
				String link = ((HashMap<String, String>) images.get(i)).get("link").toString();
				if (link.length() > 0) {
					String thumbPath = appDir + "/" + link;
					String tmpPath = storage + "/tmp_tplus_" + link;
					File imgFile = new File(appDir, link);
					if (!imgFile.exists())
						Log.d("PDF", "IMAGE NOT FOUND : " + imgFile.toString());
				}
			}
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// The read grant lets the chosen mail app open the content URI of the attached PDF.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivity(emailIntent);

	}

}
