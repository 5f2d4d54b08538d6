/*
 * Edits one expense record through ExpenseDao: a category with suggestions, an amount, a date and
 * a receipt photo. onCreate reads the record and timesheet ids from the intent, fills the form for
 * an existing id and shows any stored receipt_<id>.jpg image. Leaving by Back or Home runs
 * validateForm and then saveExpense, which inserts when the id is 0 and updates otherwise; an
 * empty category with a zero amount deletes the record instead. Tapping the image offers the
 * camera, whose result is shrunk, rotated and written to a private folder, then sent to a crop
 * activity whose output overwrites the same file. expenseId, receiptFileName, imageUri and the
 * date fields are shared across these steps and the activity results.
 */
package com.zallalio.tplus.Receipt;

import com.zallalio.tplus.R;

import app.expense.Expense;
import app.expense.ExpenseDao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import app.client.PrefsHelper;
import app.client.ReportUtils;
import app.support.ImageRotator;

public class ExpenseDetail extends Activity implements View.OnClickListener {

	EditText amountInput;
	AutoCompleteTextView categoryInput;

	private static final String[] expenseCategories = new String[] { "Fuel",
			"Meals", "Miscellaneous" };

	ImageView receiptImage;

	private int year;
	private int month;
	private int day;
	private TextView dateText;
	private DatePicker datePicker;
	private Button dateButton;

	/**
	 * 0 means the record is not stored yet; saveExpense replaces it with the id returned by
	 * insertExpense, and later file names and updates use that value.
	 */
	private int expenseId = 0;
	private int timesheetId = 0;

	/**
	 * Set by launchCamera before the camera starts and read again in onActivityResult and
	 * cropImage, so it must still hold the capture file when those results arrive.
	 */
	static Uri imageUri;

	String imageExtension = ".jpg";
	/**
	 * Stays empty until an image exists for the record; it is written into imageLink on every
	 * save, so a record saved without a photo stores an empty link.
	 */
	String receiptFileName = "";

	int defaultFlag = 1;

	// asks for confirmation before deleting the record
	private void showDeleteDialog() {
		// Only the positive button deletes, using the current expenseId, and then closes with the
		// same slide animation as a save; the negative button leaves the form open.
		new AlertDialog.Builder(this).setTitle(getString(R.string.delete))
				.setMessage(getString(R.string.prompt_delete))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// yes button handler
								new ExpenseDao(ExpenseDetail.this)
										.deleteExpense(expenseId);
								Toast.makeText(ExpenseDetail.this,
										"Record Deleted", Toast.LENGTH_SHORT).show();
								finish();
								overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_right);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// no button handler
								Toast.makeText(ExpenseDetail.this, "Cancelled",
										Toast.LENGTH_SHORT).show();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Returns true only when both fields hold text; err_msg keeps only the text of the last
	 * failing check.
	 */
	private boolean validateForm() {
		boolean retValue = true;

		String category = categoryInput.getText().toString();
		String expAmount = amountInput.getText().toString();

		String err_msg = "";

		if (category.length() == 0) {
			err_msg = "Please enter category\n";
			retValue = false;
		}
		if (expAmount.length() == 0) {
			err_msg = "Please enter amount\n";
			retValue = false;
		}

		if (!retValue) {

			// an empty amount counts as zero
			int intAmount = expAmount.length() == 0 ? 0
					: (int) Double.valueOf(expAmount).doubleValue();
			// check here if they tried to delete
			//
			Log.d("TEST", "intAmount=" + intAmount);
			Log.d("TEST", "m_ExpenseId=" + expenseId);

			// Worked cases: an empty category with amount "0.4" truncates to 0, so the record is
			// deleted and the activity closes; category "Fuel" with no amount keeps the record and
			// shows the amount message. Either way false is returned, so callers do not go on to
			// save.
			if (category.length() == 0 && intAmount == 0) {
				// they left the page without completing it, so remove the
				// record
				//
				ExpenseDao expenseDao = new ExpenseDao(this);
				expenseDao.deleteExpense(expenseId);
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);

			} else {

				Toast.makeText(ExpenseDetail.this, err_msg, Toast.LENGTH_LONG)
						.show();
			}
		}

		return retValue;
	}

	/**
	 * Must run only after validateForm has passed, because saveExpense parses the amount and an
	 * empty field would throw.
	 */
	private void saveAndFinish() {

		saveExpense();

		finish();
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_right);
	}

	private void launchCamera() {

		// The capture file is named first so that EXTRA_OUTPUT makes the camera write the full
		// image there; Uri.fromFile gives a file path that onActivityResult later reads back with
		// getPath.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"

		imageUri = Uri
				.fromFile(new File(Environment.getExternalStorageDirectory(),
						"temp_" + String.valueOf(System.currentTimeMillis())
								+ imageExtension));
		Log.d("TEST", "capturedImageUri is " + imageUri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		// 4 = camera capture request
		startActivityForResult(intent, 4);

	}

	/**
	 * Maps the three rotating EXIF values to degrees and anything else, including normal and
	 * flipped orientations, to 0. Here the result is only logged; the actual turn is done by
	 * ImageRotator.
	 */
	private static int rotationForOrientation(int orientation) {
		int rotate = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotate = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotate = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotate = 270;
		}
		return rotate;
	}

	/**
	 * Either side over 1024 triggers scaling, as the two limits passed are equal. Worked case: a
	 * 2000x1500 bitmap has ratioHeight 0.75, and scaleToWidth picks width max(1125, 200) = 1125
	 * and height 843.
	 */
	private static Bitmap resizeIfLarge(Bitmap bitmap, int imgWidth,
			int imgHeight, double ratioWidth, double ratioHeight, int maxWidth,
			int maxHeight) {
		// Resize if too large
		if (imgWidth > maxHeight || imgHeight > maxWidth) {
			Log.d("TEST", String.format("RESIZING bitmap FROM %sx%s ", imgWidth,
					imgHeight));

			bitmap = ExpenseDetail.scaleToWidth(bitmap, 200, imgHeight,
					ratioHeight);

			Log.d("TEST", String.format("RESIZED bitmap TO %sx%s ",
					bitmap.getWidth(), bitmap.getHeight()));
		}
		return bitmap;
	}

	/**
	 * The category text is read from the receiptDate field, where saveExpense stores it. The
	 * stored date is not read back, so the later initDate call starts the form at today.
	 */
	private void loadExpense() {
		ExpenseDao expenseDao = new ExpenseDao(this);
		Expense expense = new Expense();

		expense = expenseDao.getReceipt(expenseId);
		String category = expense.receiptDate;
		double expAmount = expense.amount;
		amountInput.setText(String.valueOf(expAmount));
		categoryInput.setText(category);
	}

	/**
	 * Crops the file at imageUri to a 500 by 500 square and asks for the bitmap in the result
	 * extras under "data", which request 5 in onActivityResult saves. If no activity handles the
	 * action, a toast is shown and the uncropped file already saved stays.
	 */
	private void cropImage() {
		try {

			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(imageUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);

			// indicate output X and Y
			cropIntent.putExtra("outputX", 500);
			cropIntent.putExtra("outputY", 500);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity - we handle returning in onActivityResult
			// 5 = crop request
			startActivityForResult(cropIntent, 5);

		} catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Values are stored crosswise to the field names: the category text goes in receiptDate, the
	 * date in category, the id in rank and the timesheet id in position. loadExpense reads them
	 * back the same way.
	 */
	private void saveExpense() {

		ExpenseDao dao = new ExpenseDao(this);
		Expense expense = new Expense();

		String expenseCategory = categoryInput.getText().toString();
		double expAmount = Double.parseDouble((amountInput.getText())
				.toString());

		// Apostrophes become backticks before the text reaches the DAO, so "Driver's meal" is
		// stored as "Driver`s meal".
		String fixedString = expenseCategory.replace('\'', '`');

		expense.rank = expenseId;
		expense.position = timesheetId;

		expense.receiptDate = fixedString;
		expense.amount = expAmount;
		expense.imageLink = receiptFileName;
		// Calendar months start at 0, hence month + 1; month 2 and day 7 format as "-03-07" after
		// the year, and Locale.US keeps the digits ASCII.
		expense.category = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);

		// A new record is inserted once and its id kept, so a second save from the same screen
		// updates that row instead of inserting another.
		if (expense.rank != 0) {

			dao.updateExpense(expense);

		} else {

			expenseId = dao.insertExpense(expense);
			Toast.makeText(ExpenseDetail.this, "Saved", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The width becomes at least 200 and at least three quarters of the original height; the
	 * height then follows the given height-to-width ratio, so proportions hold.
	 */
	private static Bitmap scaleToWidth(Bitmap b, int width, int height,
			double aspectRatio) {

		width = (int) Math.max(height * 0.75, width);
		double h = aspectRatio * width;
		Bitmap dstBmp = Bitmap.createScaledBitmap(b, width, (int) h, true);
		return dstBmp;
	}

	/**
	 * The tapped entry is matched by its text against these strings, and a failure to show the
	 * dialog is only logged.
	 */
	private void showImageSourceDialog() {
		final String takePic = getString(R.string.take_pic);
		final String chooseLibPic = "Choose from Library";
		final String cancel = getString(R.string.cancel);
		final CharSequence[] options = { takePic,
				getString(R.string.cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_photo));
		builder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals(takePic)) {
					launchCamera();
				} else if (options[item].equals(chooseLibPic)) {
					// choosing from library
					Intent photoPickerIntent = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					photoPickerIntent.setType("image/*");

					photoPickerIntent.putExtra("crop", "true");
					photoPickerIntent.putExtra("return-data", false);
					// 2 = photo library request
					startActivityForResult(
							Intent.createChooser(photoPickerIntent, "Select File"), 2);

				} else if (options[item].equals(cancel)) {
					dialog.dismiss();
				}
			}
		});

		try {
			builder.show();
		} catch (Exception ex) {
			Log.d("TEST", " builder.show error");
		}

	}

	/**
	 * Uses the same field mapping as saveExpense but always updates, so it needs a nonzero
	 * expenseId; the camera branch ensures this by calling saveExpense first.
	 */
	private void updateReceipt() {

		ExpenseDao dao = new ExpenseDao(this);
		Expense expense = new Expense();

		String expenseCategory = categoryInput.getText().toString();
		double expAmount = Double.parseDouble((amountInput.getText())
				.toString());

		String fixedString = expenseCategory.replace('\'', '`');

		expense.rank = expenseId;
		expense.position = timesheetId;

		expense.receiptDate = fixedString;
		expense.amount = expAmount;
		expense.imageLink = receiptFileName;
		expense.category = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);

		Log.d("TEST", "updateReceipt : " + expenseId);

		dao.updateExpense(expense);

	}

	/**
	 * Request codes: 4 is the camera capture, 5 the crop and 2 a library pick. Only the camera
	 * branch checks for RESULT_OK; the other two rely on the returned data instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Log.d("TEST", "resultCode = " + resultCode);
		Log.d("TEST", "requestCode = " + requestCode);

		if (requestCode == 4 && resultCode == RESULT_OK) {

			Log.d("TEST", "onActivityResult uri=" + imageUri);

			// The file name is keyed by expenseId, the same name onCreate looks for. A record not
			// yet inserted is saved first below, so that it is named by its real id.
			receiptFileName = "receipt_" + expenseId + imageExtension;
			Log.d("TEST", "_filename=" + receiptFileName);

			try {
				if (expenseId == 0) {
					saveExpense();
					receiptFileName = "receipt_" + expenseId + imageExtension;
				}

				String _filePath = imageUri.getPath();
				Log.d("TEST", " sourcePath=" + _filePath);

				Bitmap scaledBitmap = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding at 1/8 scale cuts memory use, e.g. a 4000x3000 photo decodes to about
				// 500x375 before any further resize.
				options.inSampleSize = 8;

				scaledBitmap = BitmapFactory.decodeFile(_filePath, options);

				int orientation = 0;
				ExifInterface exif = new ExifInterface(_filePath);
				orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, 1);

				Log.d("TEST", " orientation=" + orientation);
				int rotate = ExpenseDetail.rotationForOrientation(orientation);

				// Any nonzero EXIF value, including the 1 used for a missing tag, goes through
				// ImageRotator; only an explicit 0 skips it.
				if (orientation != 0.0f) {
					Log.d("TEST", "orientation=" + orientation + " rotate="
							+ rotate);

					Bitmap rotatedBitmap = ImageRotator.rotateImage(_filePath,
							scaledBitmap);

					saveBitmapToFile(rotatedBitmap, receiptFileName);
					receiptImage.setImageBitmap(rotatedBitmap);
					receiptImage.setBackground(null);

					if (rotatedBitmap != null) {
						rotatedBitmap.isRecycled();
					}

				} else {
					// else it was already in the correct orientation
					saveBitmapToFile(scaledBitmap, receiptFileName);
					receiptImage.setImageBitmap(scaledBitmap);
					receiptImage.setBackground(null);
				}

				// The decoded bitmap is recycled only on the rotate branch; on the other branch it
				// is the bitmap the view is showing.
				if (orientation != 0 && scaledBitmap != null && !scaledBitmap.isRecycled()) {
					scaledBitmap.recycle();
					scaledBitmap = null;
				}
				// The record gets its imageLink before cropping starts, so the link is stored even
				// if the crop is cancelled or unavailable.
				updateReceipt();
				
				cropImage();

			} catch (Exception e) {
				e.printStackTrace();
				Log.d("TEST", "err: " + e.getMessage().toString());
			}

		}
		else if (requestCode == 5) 
		{
			Log.d("TEST", "CROP IMAGE ");
			// A cancelled crop can return no intent or no extras; both cases leave the file saved
			// by the camera branch unchanged.
			Bundle extras = data != null ? data.getExtras() : null;
			if (extras != null) {
				//get the cropped bitmap
				Bitmap croppedBitmap = extras.getParcelable("data");

				//retrieve a reference to the ImageView
				ImageView receiptImage = (ImageView) findViewById(R.id.receiptImage);
				if (croppedBitmap != null) {
					receiptImage.setImageBitmap(croppedBitmap);
					saveBitmapToFile(croppedBitmap, receiptFileName);
				}
			}
		}
				
		else if (requestCode == 2) {
			// Writes the picked image, rotated as above, under receiptFileName, but refreshes
			// neither the view nor the record. A pick that returns no Uri shows a dialog and
			// stops.
			Log.d("TEST", "PHOTO LIBRARY ");
			try {
				if (data.getData() == null) {
					new AlertDialog.Builder(this)
							.setTitle("Error saving image")
							.setMessage("Please try again and select the 'crop photo' option. \nWe are working on fixing the 'crop picture' option. thanks")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									})
							.setIcon(android.R.drawable.ic_dialog_alert).show();
					return;

				}

				String _filePath = data.getData().getPath();

				// Decoded at full size, so a large photo can raise the OutOfMemoryError caught
				// below.
				Bitmap originalPhoto = BitmapFactory.decodeFile(_filePath, new BitmapFactory.Options());

				int _orientation = 0;
				ExifInterface exif = new ExifInterface(_filePath);
				_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				int rotate = rotationForOrientation(_orientation);

				if (_orientation != 0.0f) {
					Log.d("TEST", "orientation=" + _orientation + " rotate="
							+ rotate);

					saveBitmapToFile(ImageRotator.rotateImage(_filePath,
							originalPhoto), receiptFileName);
				} else {
					saveBitmapToFile(originalPhoto, receiptFileName);
				}
			} catch (OutOfMemoryError ex) {
				Log.d("TEST", ex.getMessage().toString());
				Log.d("TEST", "Failed to load image from filePath (out of memory)");
				Log.d("TEST", "ERROR 2 ");
			} catch (Exception ex2) {
				Log.d("TEST", "ERROR 2 " + ex2.getMessage().toString());
			}
		}
		Log.d("TEST", "onActivityResult complete ");
	}

	/**
	 * super is not called, so Back never closes the screen by itself: it closes only through
	 * saveAndFinish or the delete case in validateForm, and stays open while an error is shown.
	 */
	@Override
	public void onBackPressed() {

		if (validateForm()) {
			saveAndFinish();
		}

		return;
	}

	@Override
	public void onClick(View v) {
		Log.d("TEST", "EXP DETAIL OPEN DATE");
		// Both dateText and dateButton send their clicks here, but only the button's id opens the
		// picker.
		if (v.getId() == R.id.dateButton) {

			// On button click show datepicker dialog
			DatePickerDialog picker = new DatePickerDialog(
					ExpenseDetail.this,
					R.style.DatePickerDialogTheme,

					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker arg0, int year,
								int month, int day) {

							String _day = String.format("%02d", day);
							String _month = String.format("%02d", month + 1);
							String _year = String.format("%d", year);

							// Shown as month-day-year without padding, while saveExpense stores
							// year-month-day with padding.
							dateText.setText(month + 1 + "-" + day + "-"
									+ year + " ");
							// kept for the record, which stores the picked date
							ExpenseDetail.this.year = year;
							ExpenseDetail.this.month = month;
							ExpenseDetail.this.day = day;

						}
					}, year, month, day);
			picker.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	String selectedLanguage = PrefsHelper.getStringPref(this, "language");
    	// The locale is loaded before setContentView so that the inflated layout uses the chosen
    	// language.
    	if (selectedLanguage.length() > 0) {
    		ReportUtils.loadLocale(this);
    	}
    	
		setContentView(R.layout.expense_form);

		categoryInput = (AutoCompleteTextView) findViewById(R.id.TxtCategory);
		amountInput = (EditText) findViewById(R.id.TxtAmount);

		categoryInput.setGravity(Gravity.LEFT);
		amountInput.setGravity(Gravity.CENTER);

		// suggest the categories already stored, or the default list when
		// there are none
		//
		ExpenseDao expenseDao = new ExpenseDao(this);
		String[] enteredExpenses = expenseDao.getCategories();
		// When any categories are stored they replace the three defaults entirely rather than
		// being merged with them.
		String[] combinedArray = enteredExpenses.length == 0 ? expenseCategories
				: enteredExpenses;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, combinedArray);

		categoryInput = (AutoCompleteTextView) findViewById(R.id.TxtCategory);
		categoryInput.setAdapter(adapter);

		categoryInput.setBackgroundResource(R.drawable.bottom_border);
		amountInput.setBackgroundResource(R.drawable.bottom_border);

		receiptImage = (ImageView) findViewById(R.id.receiptImage);
		dateText = (TextView) findViewById(R.id.dateText);
		datePicker = (DatePicker) findViewById(R.id.datePicker);

		amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		expenseId = 0;
		Intent intent = getIntent();

		// Missing extras default to 0, which makes this a new, unsaved record.
		expenseId = intent.getIntExtra("expense_Id", 0);
		timesheetId = intent.getIntExtra("timesheet_Id", 0);

		if (expenseId != 0) {
			loadExpense();
		}
		Log.d("TEST", "Loaded expense id = " + expenseId);
		Log.d("TEST", "Loaded timesheet id = " + timesheetId);

		ReportUtils reportUtils = new ReportUtils(this);
		// The image is looked up by id alone, so a new record looks for receipt_0.jpg.
		String path = reportUtils.getAppDir(this) + "/receipt_" + expenseId + imageExtension;

		File imgFile = new File(path);

		if (imgFile.exists()) {

			Log.d("TEST","imgFile.exists:"+imgFile.toString());

			receiptFileName = "receipt_" + expenseId + imageExtension;

			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());


			receiptImage.setImageBitmap(myBitmap);
			receiptImage.setBackground(null);
		} else {
			Log.d("TEST","NO IMG"+imgFile.toString());
		}

		receiptImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showImageSourceDialog();
			}
		});
		
		// Needs dateText and datePicker found above, and sets the year, month and day that the
		// date dialog and every save read.
		initDate();

		bindListeners();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_on_back_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// also handles R.id.home
		if (id == android.R.id.home) {
			// Same path as Back; true is returned even when validation keeps the screen open, so
			// the event is not passed on.
			if (validateForm()) {
				saveAndFinish();
			}

			return true;
		}

		// code to handle delete
		if (id == R.id.delete) {
			// The delete itself happens in the dialog's callback; this branch falls through to
			// super.
			showDeleteDialog();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void bindListeners() {
		dateText.setOnClickListener(this);
		dateButton = (Button) findViewById(R.id.dateButton);
		dateButton.setOnClickListener(this);
	}

	// use this to save the bitmap image onto the file system
	public void saveBitmapToFile(Bitmap bmp, String filename) {
		// bmp must not be null, as its size is read before the try. Each call rewrites the named
		// file in the app's private folder, resized as needed and encoded as JPEG at quality 100;
		// any failure is only logged, so callers cannot tell whether the file was written.
		Log.d("TEST", "saveTheBitmapToFile : " + filename);

		ContextWrapper cw = new ContextWrapper(ExpenseDetail.this);
		File directory = cw.getDir(getResources().getString(R.string.app__folder_name),
				Context.MODE_PRIVATE);
		File mypath =new File(directory, filename);
		Log.d("TEST", "directory : " + directory.toString());

		Bitmap bitmap = bmp;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		double ratioWidth = bmpWidth * 1.0 / bmpHeight;
		double ratioHeight = bmpHeight * 1.0 / bmpWidth;

		try {
			if (!directory.exists()) {
				directory.mkdirs();
			}

			bitmap = resizeIfLarge(bitmap, bmpWidth, bmpHeight, ratioWidth,
					ratioHeight, 1024, 1024);
			// save the bitmap to a byte array stream
			ByteArrayOutputStream streamByte = new ByteArrayOutputStream();
			// The image is encoded fully in memory and then written in one call; FileOutputStream
			// truncates any earlier file of the same name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, streamByte);
			Log.d("TEST", "Save bitmap file to " + mypath);
			File myFile = new File(mypath.toString());
			myFile.createNewFile();

			FileOutputStream fOut = new FileOutputStream(myFile);
			try {
				fOut.write((streamByte).toByteArray());
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			Log.d("TEST", "ERROR SAVING BMP:" + e.getMessage().toString());
		}
		Log.d("TEST", "saveTheBitmapToFile complete");
	}

	public void initDate() {
		// Initiate DatePicker dialog
		Calendar _calendar = Calendar.getInstance();
		year = _calendar.get(Calendar.YEAR);
		month = _calendar.get(Calendar.MONTH);
		day = _calendar.get(Calendar.DAY_OF_MONTH);

		// Initialize TextView with today's date
		dateText.setText(month + 1 + "-" + day + "-" + year + " ");
		datePicker.init(year, month, day, null);

	}

}
