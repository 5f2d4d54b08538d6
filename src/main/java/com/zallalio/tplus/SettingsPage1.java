/*
 * Shows and edits report settings: personal details, report labels, a PDF password, distance
 * units, language, two report switches and a logo image. On creation the widgets are bound, filled
 * from Prefs by loadValues and wired by addListeners, and the logo view is drawn from logoPath.
 * Units, language and the switches are written to Prefs from their change listeners. The text
 * fields are written by saveValues from onStop or onBackPressed. The logo buttons open a menu
 * whose camera, file and gallery choices start activities under distinct request codes.
 * onActivityResult then decodes, scales and stores the chosen image through one of several copy
 * paths, while permission requests share REQUEST_CAMERA with the camera activity.
 */
package com.zallalio.tplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.zallalio.tplus.misc.ExifUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that serves as its own click listener for the two logo buttons. mContext, util and the
 * view fields are set in onAttach and onCreateView and used by most instance methods after that.
 */
public class SettingsPage1 extends Fragment implements View.OnClickListener {

    /**
     * Request code for the document picker. Its result is a content URI that is decoded through
     * decodeUri and stored via newrestoreFile.
     */
    private static final int PICK_FILE_REQUEST_CODE = 2000;
    /**
     * Shared by the camera capture activity and by both permission requests, so onActivityResult
     * and onRequestPermissionsResult each receive it for different events.
     */
    private final static int REQUEST_CAMERA = 1888;
    /**
     * Used only in onActivityResult's log lines.
     */
    private static final int RESULT_OK = 1;
    /**
     * Receives chooser picks from selectImage, and gallery picks from selectImage_1, which may
     * carry only a thumbnail bitmap in the "data" extra instead of a URI.
     */
    private static final int SELECT_FILE = 2;
    /**
     * Receives direct gallery picks, which onActivityResult resizes to 700 pixels wide.
     */
    private static final int SELECT_FILE_1 = 303;
    Button btnLogo, btnBlankLogo;
    /**
     * Absolute path of the stored logo, set in onCreateView from util. If that lookup throws it
     * stays empty, refreshImageView finds no file, and the default logo is shown.
     */
    String logoPath = "";
    TextInputLayout timesheetLayout;
    EditText txtHeading, txtSubheading, txtYourName, txtYourEmail, txtYourPhone, txtLine1, txtLine2, txtLine3, txtSignatureLabel, txtNameLabel, txtHHSymbol, txtMMSymbol;
    EditText txtNotes, txtCurrencySymbol, txtWorkLabel, txtExpenseLabel, txtManagerLabel, txtManagerSignature, txtMileageUnits,
            txtRefLabel, txtRefValue, txtClientLabel, txtPDFPassword, txtAllowanceLabel, txtOvertimeLabel, txtNormaltimeLabel, txtTotaltimeLabel;
    Switch switchHideSignatureSection, switchAutoFlagAsSent;
    private RadioGroup radioUnits;
    private RadioButton radioKM, radioMile, radioTrips;
    ImageButton btnInfo;
    UtilityFunctions util;
    private Context mContext;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 0;
    ImageView imageview;
    Spinner language_spinner;
    View view;
    /**
     * Appended to the external storage root. The camera writes its capture here, and the
     * SELECT_FILE_1 branch writes its resized copy here before copying it to logoPath.
     */
    private String IMAGE_PATH = "/Pictures/logo.jpg";
    private String TAG = "IMAGE";
    /**
     * JPEG quality used when re-encoding document and gallery picks; saveTheBitmapToFile and
     * blankLogo encode at 100 instead.
     */
    private int imgquality_int = 80;
    TextView textViewPermissions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for Prefs, toasts and content resolver calls. onCreateView runs after this, so util
        // can be built from it there.
        this.mContext = activity;
    }

    //*******************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("SETT", "SETTINGS PAGE 1");

        String extdir = Environment.getExternalStorageDirectory().toString();
        Log.d("PERMS", "EXT=" + extdir);


        // util must exist before logoPath is computed, because the path comes from its
        // getAppFilesDirectory.
        util = new UtilityFunctions(mContext);

        // On any exception logoPath keeps its empty initial value.
        try {
            logoPath = util.getAppFilesDirectory(mContext) + "/logo.jpg";
        } catch (Exception e) {
            Log.d("ERR", e.getMessage());
        }
        Log.d("TEST", "logopath = " + logoPath);

        view = inflater.inflate(R.layout.activity_settings_1, container, false);
        switchHideSignatureSection = (Switch) view.findViewById(R.id.switchHideSignatureSection);
        switchAutoFlagAsSent = (Switch) view.findViewById(R.id.switchAutoFlagAsSent);
        btnLogo = (Button) view.findViewById(R.id.btnLogo);
        btnLogo.setOnClickListener(this);
        btnBlankLogo = (Button) view.findViewById(R.id.btnBlankLogo);
        btnBlankLogo.setOnClickListener(this);
        textViewPermissions = (TextView) view.findViewById(R.id.textViewPermissions);
        // Android 11 (API 30) and later get different permission guidance text from earlier
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            textViewPermissions.setText(R.string.android_11_permission_camera);
        } else {
            textViewPermissions.setText(R.string.android_6_permission_camera);
        }

        imageview = (ImageView) view.findViewById(R.id.imageview);
        btnLogo.setBackgroundResource(R.drawable.button_border);
        btnBlankLogo.setBackgroundResource(R.drawable.button_border);

        btnInfo = (ImageButton) view.findViewById(R.id.btnInfo);
        timesheetLayout = (TextInputLayout) view.findViewById(R.id.timesheetheadinglayout);
        txtHeading = (EditText) view.findViewById(R.id.txtTimesheet);
        txtSubheading = (EditText) view.findViewById(R.id.txtSubHeading);
        txtYourName = (EditText) view.findViewById(R.id.txtYourName);
        txtYourEmail = (EditText) view.findViewById(R.id.txtYourEmail);
        txtYourPhone = (EditText) view.findViewById(R.id.txtYourPhone);
        txtLine1 = (EditText) view.findViewById(R.id.txtLine1);
        txtLine2 = (EditText) view.findViewById(R.id.txtLine2);
        txtLine3 = (EditText) view.findViewById(R.id.txtLine3);
        txtNameLabel = (EditText) view.findViewById(R.id.txtNameLabel);
        txtHHSymbol = (EditText) view.findViewById(R.id.txtHourLabel);
        txtMMSymbol = (EditText) view.findViewById(R.id.txtMinuteLabel);
        txtRefLabel = (EditText) view.findViewById(R.id.txtRefLabel);
        txtRefValue = (EditText) view.findViewById(R.id.txtRefValue);
        txtClientLabel = (EditText) view.findViewById(R.id.txtClientLabel);
        txtSignatureLabel = (EditText) view.findViewById(R.id.txtSigLabel);
        txtManagerLabel = (EditText) view.findViewById(R.id.txtManagerLabel);
        txtManagerSignature = (EditText) view.findViewById(R.id.txtManagerSigLabel);
        txtNotes = (EditText) view.findViewById(R.id.txtNotes);
        txtWorkLabel = (EditText) view.findViewById(R.id.txtWorkLabel);
        txtPDFPassword = (EditText) view.findViewById(R.id.txtPDFPassword);
        txtCurrencySymbol = (EditText) view.findViewById(R.id.txtCurrencyLabel);
        txtExpenseLabel = (EditText) view.findViewById(R.id.txtExpenseLabel);
        txtOvertimeLabel = (EditText) view.findViewById(R.id.txtOvertimeLabel);
        txtAllowanceLabel = (EditText) view.findViewById(R.id.txtAllowanceLabel);
        radioUnits = (RadioGroup) view.findViewById(R.id.radioGroupUnits);
        radioKM = (RadioButton) view.findViewById(R.id.radioKM);
        radioMile = (RadioButton) view.findViewById(R.id.radioMiles);
        radioTrips = (RadioButton) view.findViewById(R.id.radioTrips);
        language_spinner = (Spinner) view.findViewById(R.id.language_spinner);
        language_spinner.setBackgroundResource(R.drawable.edittext_bg);
        txtNormaltimeLabel = (EditText) view.findViewById(R.id.txtNormaltimeLabel);
        txtTotaltimeLabel = (EditText) view.findViewById(R.id.txtTotaltimeLabel);

        // loadValues runs before addListeners, so restoring the switches and radio buttons does
        // not fire their listeners, which would rewrite Prefs and show toasts. refreshImageView
        // then draws the current logo.
        loadValues();
        addListeners();
        refreshImageView();
        timesheetLayout.setHint(getString(R.string.timesheet) + " (Heading on pdf)");

        return view;
    }

    //*****************************************************************************************************************************************
    private void refreshImageView() {
        // Decodes the file at full size. A file that exists but cannot be decoded yields a null
        // bitmap and an empty view. An out-of-memory decode shows a toast and the blank
        // placeholder, and a missing file, including an empty logoPath, shows the default logo.
        // Called on creation, on resume and after a rotated SELECT_FILE save.
        File image = new File(logoPath);
        if (image.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                imageview.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                Toast toastNoFile = Toast.makeText(getActivity(), "Image too large - Please reduce the image size and try again", Toast.LENGTH_LONG);
                toastNoFile.show();
                imageview.setImageResource(R.drawable.logo_blank);
            }
        } else {
            imageview.setImageResource(R.drawable.logo);
        }
    }

    //*****************************************************************************************************************************************
    @Override
    public void onClick(View v) {
        // btnLogo deletes any earlier capture file, checks camera permission and opens the source
        // menu. btnBlankLogo asks for storage read permission if it is missing. That request is
        // asynchronous, so blankLogo runs at once whatever the answer.
        switch (v.getId()) {
            case R.id.btnLogo:
                try {
                    // Fixed path in the primary external storage Pictures folder. selectImage
                    // deletes the same file again before building its menu.
                    File file = new File("/storage/emulated/0/Pictures/", "logo.jpg");
                    UtilityFunctions.DeleteFile(file);
                } catch (Exception e) {
                }
                checkPermission();
                selectImage();
                break;
            case R.id.btnBlankLogo:
                storagePermission_pre_OS11();
                blankLogo();
                break;
        }
    }

    //********************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on requestCode only. The PICK_FILE test stands alone, and the camera, gallery
        // and chooser codes form one chain after it. Any request code that matches none of them
        // only reaches the final log.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TEST", "onActivityResult = " + RESULT_OK);
        Log.d("TEST", " Result Code = " + RESULT_OK);
        Log.d("TEST", "Request Code = " + requestCode);

        // Document pick: decodeUri shrinks the image by powers of two toward 700 pixels, the
        // bitmap is re-encoded at imgquality_int, and the bytes go through newrestoreFile into the
        // cache and on to the logo location. A null bitmap from decodeUri makes compress throw,
        // and the catch logs it.
        if (requestCode == PICK_FILE_REQUEST_CODE) {
            try {
                // A null Intent is treated as a cancel.
                if (data != null) {
                    Log.d("FILES", "on activity result Data NOT NULL");
                    Uri selectedFileUri = data.getData();
                    Bitmap bitmap = decodeUri(mContext, selectedFileUri, 700);
                    // The decoded bitmap is compressed in memory and read back as a stream.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, imgquality_int, bytes);
                    Log.d("FILES", "BMP SIZE = " + bitmap.getWidth() + "x" + bitmap.getHeight());
                    InputStream inputStream = new ByteArrayInputStream(bytes.toByteArray());
                    // newrestoreFile passes this stream on to copyInputStreamToFile, which closes
                    // it.
                    newrestoreFile(inputStream);

                } else {
                    Log.d("FILES", "USER CANCELLED : PICK_FILE");
                }
            } catch (Exception e) {
                Log.d("FILES", "error");
            }
        }

        // The camera writes its full image to the IMAGE_PATH file given as EXTRA_OUTPUT in
        // selectImage. If no file is there, the ExifInterface constructor throws and the catch
        // logs the event as a cancel.
        if (requestCode == REQUEST_CAMERA) {
            File imgFile = new File(Environment.getExternalStorageDirectory() + IMAGE_PATH);
            try {
                ExifInterface exif = new ExifInterface(imgFile.toString());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotate = exifToDegrees(orientation);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                imageview.buildDrawingCache();
                // Only an orientation of 0 skips the rotate branch. A missing tag reads as
                // ORIENTATION_NORMAL, so untagged images also go through ExifUtil.rotateBitmap. In
                // both branches saveTheBitmapToFile shows its shrunk copy first, and the following
                // setImageBitmap replaces it with the full bitmap.
                if (orientation != 0) {

                    Log.d(TAG, "orientation=" + orientation + " rotate=" + rotate);
                    Bitmap rBmp = ExifUtil.rotateBitmap(imgFile.toString(), bitmap);
                    saveTheBitmapToFile(rBmp);
                    imageview.setImageBitmap(rBmp);

                } else { //NO ORIENTATION
                    saveTheBitmapToFile(bitmap);
                    imageview.setImageBitmap(bitmap);

                }
            } catch (Exception e) {
                Log.d(TAG, "ERROR : USER CANCELLED : REQUEST CAMERA " + e.getMessage());
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "REQUEST CAMERA : out of memory");
                Toast.makeText(getActivity(), "Image too large - Please reduce the image size and try again", Toast.LENGTH_LONG).show();
            }
        }

        //***********************|PHOTO LIB===================================
        else if (requestCode == SELECT_FILE_1) {
            if (data == null) {
                Log.d(TAG, "USER CANCELLED : PHOTO LIB");
            } else {

            // The picked URI is loaded into imageview first, and its bitmap is taken back from the
            // view's BitmapDrawable, so the view does the decoding.
            Uri imgFile = data.getData();
            imageview.setImageURI(imgFile);
            Log.d(TAG, "2-PHOTO LIB imgFile = " + imgFile);

            Bitmap source = ((BitmapDrawable) imageview.getDrawable()).getBitmap();

            int iHeight = 0;
            int iWidth = 0;
            iHeight = source.getHeight();
            iWidth = source.getWidth();
            Log.d(TAG, "IMG SRC bitmap.getHeight()=" + iHeight);
            Log.d(TAG, "IMG SRC bitmap.getWidth()=" + iWidth);

            int max = 700;
            Bitmap resized = null;
            Log.d(TAG, "SOURCE : " + String.format("{%d,%d}", iHeight, iWidth));

            //SCALE IF NECESSARY
            if (iWidth > max) { //DO WE NEED TO RESIZE ?

                double ratio = (double) max / (double) iWidth; //this would be less than 1, so use double
                Log.d(TAG, "RATIO : " + ratio);
                // The cast truncates toward zero: height 999 at ratio 0.5 gives 499.
                int newRatio = (int) (iHeight * ratio);
                Log.d(TAG, "RESIZE : " + String.format("{%d,%d}", newRatio, max));
                resized = Bitmap.createScaledBitmap(source, max, newRatio, false);
            } else { //NO RESIZE NEEDED
                // The copy is needed because source is recycled just below, and resized has to
                // outlive it.
                resized = source.copy(source.getConfig(), true);
                Log.d(TAG, "DONT RESIZE ");
            }


            //======================|+|=====================
            if (source != null && !source.isRecycled()) {
                source.recycle();
                Log.d(TAG, "BITMAP RECYCLE");
            }

            Log.d(TAG, "IMG resize bitmap.getHeight()=" + resized.getHeight());
            Log.d(TAG, "IMG resize bitmap.getWidth() =" + resized.getWidth());
            // the bitmap is now at most 700 wide, save it
            Log.d(TAG, "RESIZED BMP : " + String.format("{%d,%d}", resized.getHeight(), resized.getWidth()));

            Log.d(TAG, Environment.getExternalStorageDirectory().toString());
            File imgFile_2 = new File(Environment.getExternalStorageDirectory() + IMAGE_PATH);
            Log.d(TAG, "imgFile : " + imgFile_2.toString());

            FileOutputStream fOut = null;
            try {
                // The resized JPEG is written to the IMAGE_PATH file first, and
                // UtilityFunctions.copyFile then copies it from there to logoPath.
                fOut = new FileOutputStream(imgFile_2);
                resized.compress(Bitmap.CompressFormat.JPEG, imgquality_int, fOut);
                fOut.flush();
                fOut.close();

                imageview.setImageBitmap(resized);
                Log.d(TAG, "copy from : " + imgFile_2.getAbsolutePath());
                Log.d(TAG, "copy to : " + logoPath);
                UtilityFunctions.copyFile(imgFile_2.getAbsolutePath(), logoPath);

            } catch (IOException e) {
                e.printStackTrace();
                imageview.setImageBitmap(resized);
            }

            }
        }
        //==================|PHOTO LIB -  END==========================================================
        else if (requestCode == SELECT_FILE) {
            Log.d("TEST", "SELECT_FILE ");
            try {
                String filePath;
                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (data.getData() == null) {
                    Log.d(TAG, "data.getData() NULL");
                    bitmap = (Bitmap) data.getExtras().get("data");
                    filePath = "";
                    saveTheBitmapToFile(bitmap);
                    return;
                } else {
                    Log.d(TAG, "data.getData() OK");
                    filePath = getPath(data.getData(), getActivity());
                    // The file at the resolved path is decoded with no size limit, so a large
                    // image can raise OutOfMemoryError, which is caught below.
                    bitmap = BitmapFactory.decodeFile(filePath, options);
                }

                Log.d("TEST", "bitmap size w=" + bitmap.getWidth());
                Log.d("TEST", "bitmap size h=" + bitmap.getHeight());
                ExifInterface exif = new ExifInterface(filePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotate = exifToDegrees(orientation);

                // As in the camera branch, a missing tag reads as ORIENTATION_NORMAL and takes the
                // rotate path. The rotated bitmap is stored by saveTheBitmapToFile, and the view
                // is then redrawn from logoPath.
                if (orientation != 0) {
                    Log.d("TEST", "orientation=" + orientation + " rotate=" + rotate);
                    Bitmap rotatedBitmap = ExifUtil.rotateBitmap(filePath, bitmap);
                    saveTheBitmapToFile(rotatedBitmap);
                    refreshImageView();
                    Log.d("TEST", "refresh imageview");
                } else {
                    imageview.setImageBitmap(bitmap);
                    Log.d("TEST", "Path is " + logoPath);
                    Log.d("TEST", "sourcePath is " + filePath);
                    // The unrotated case copies the original file rather than the decoded bitmap,
                    // so logoPath receives the full-size original.
                    UtilityFunctions.copyFile(filePath, logoPath);
                }
            } catch (OutOfMemoryError e) {
                Log.d("TEST", "Failed to load image from filePath (out of memory)");
                Log.d("TEST", "ERROR 2 ");
            } catch (Exception e) {
                Log.d("TEST", "ERROR 2 " + e.getMessage().toString());
            }

        }
        Log.d("TEST", "onActivityResult complete ");
    }

    //*****************************************************************************************************************************************
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Maps the three pure rotation tags to 90, 180 or 270. Any other value, including the flipped
     * and transposed orientations, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    //*****************************************************************************************************************************************
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        // Fits the bitmap inside a maxImageSize square and keeps the aspect ratio by taking the
        // smaller of the two per-side ratios. For 1400x700 and 350 the ratios are 0.25 and 0.5, so
        // 0.25 gives 350x175. A smaller image is enlarged: 200x100 gets ratio 1.75 and also
        // becomes 350x175.
        float ratio = Math.min(
                (float) maxImageSize / realImage.getWidth(),
                (float) maxImageSize / realImage.getHeight());
        int width = Math.round((float) ratio * realImage.getWidth());
        int height = Math.round((float) ratio * realImage.getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);

        return newBitmap;
    }

    //*****************************************************************************************************************************************
    public void saveTheBitmapToFile(Bitmap bmp) {
        // Writes a copy shrunk by scaleDown to fit 350 pixels, at JPEG quality 100, as logo.jpg in
        // the private directory named by the external_dir string, and shows that shrunk copy in
        // imageview. Failures are only logged, so callers cannot tell whether the file was
        // written. An attached activity is required because the method goes through getActivity().
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        File directory = cw.getDir(getResources().getString(R.string.external_dir), Context.MODE_PRIVATE);
        // Create imageDir
        File mypath = new File(directory, "logo.jpg");

        try {
            // getDir already creates its directory, so this check is a second guard.
            if (!directory.exists()) //create if not exists
                directory.mkdirs();

            Log.d("TEST", "Save rotated file to " + mypath);

            FileOutputStream fos = new FileOutputStream(mypath);
            int origW = bmp.getWidth();
            int origH = bmp.getHeight();
            int multiples = origW / origH;
            Bitmap bmpShrinked = scaleDown(bmp, 350, true);
            bmpShrinked.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            imageview.buildDrawingCache();
            imageview.setImageBitmap(bmpShrinked);
            Log.d("TEST", "scaled bmp size w=" + bmpShrinked.getWidth());
            Log.d("TEST", "scaled bmp size h=" + bmpShrinked.getHeight());


            fos.flush();
            fos.close();
        } catch (Exception ex) {
            Log.d("TEST", "ERROR BMP:" + ex.getMessage());
        }
        Log.d("TEST", "save The Bitmap To File complete");
    }



    //*****************************************************************************************************************************************
    private void blankLogo() {
        // Overwrites the same private logo.jpg that saveTheBitmapToFile writes, using the
        // logo_blank drawable encoded at quality 100. It then shows the drawable directly instead
        // of reading the file back.
        Bitmap arg_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_blank);
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        File directory = cw.getDir(getResources().getString(R.string.external_dir), Context.MODE_PRIVATE);
        // Create imageDir
        File mypath = new File(directory, "logo.jpg");

        try {

            FileOutputStream fos = new FileOutputStream(mypath);
            arg_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            imageview.setImageResource(R.drawable.logo_blank);
        } catch (Exception ex) {
            Log.d("TEST", "ERROR BMP:" + ex.getMessage());
        }

    }

    //*****************************************************************************************************************************************
    private void listFiles() {
        // Logs each file and directory under the cache directory through getListFiles.
        File d = getActivity().getCacheDir();
        Log.d("TEST", "ROOT DIR=" + d.toString());
        List<File> list = getListFiles(d);
    }

    //*****************************************************************************************************************************************
    List<File> getListFiles(File parentDir) {
        // Walks depth first. A directory's contents are added before its own path is logged, and
        // directories themselves are never put in the list. For cache/a.txt and cache/sub/b.txt
        // the result holds a.txt and sub/b.txt, in the order listFiles returns them.
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
                Log.d("TEST", " DIR:" + file.toString());
            } else {
                inFiles.add(file);
                Log.d("TEST", "FILE:" + file.toString());
            }
        }
        return inFiles;
    }

    //*********************************************************************************************************************
    private void checkPermissions_pre_OS11() {
        // Reads the camera and storage-read grants and logs both; it requests nothing.
        Log.d("PERM", "check permissions");
        boolean storage = false;
        boolean camera = false;
        camera = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        storage = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        Log.d("PERM", "storage = " + storage);
        Log.d("PERM", "camera = " + camera);

    }

    //*****************************************************************************************************************************************
    private void storagePermission_pre_OS11() {
        // Asks only when READ_EXTERNAL_STORAGE is not granted. The request uses REQUEST_CAMERA,
        // which is the code the first case of onRequestPermissionsResult handles with its camera
        // messages.
        Log.d("PERM", "storage permission");
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA);
        }

    }

    //*****************************************************************************************************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // The first two cases examine only the first result. REQUEST_CAMERA shows both a system
        // toast and a CustomToast on a grant, and only a CustomToast on a denial. An empty array
        // takes the denial branch.
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        switch (requestCode) {
            case REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                UtilityFunctions util = new UtilityFunctions(mContext);
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Camera Permission granted", Toast.LENGTH_SHORT).show();
                    util.CustomToast(mContext, "Camera Permission granted", 3, false);
                    Log.d("PERM", "CAMERA GRANTED");

                } else {
                    util.CustomToast(mContext, "Camera Permission denied", 3, false);
                }

                break;

            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                boolean camera = false;
                if (grantResults.length > 0) {
                    // 0 is the value of PackageManager.PERMISSION_GRANTED, so this is the same
                    // grant test.
                    camera = grantResults[0] == 0;
                }
                break;


            case 333:
                if (grantResults.length > 0) {
                    boolean WriteResult = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean Call_PhoneResult = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                }
                break;

        }


    }

    //===========================================================================================================================
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the logo after the fragment returns from a picker or camera activity, so a file
        // written while handling the result is shown.
        refreshImageView();
    }

    //===========================================================================================================================
    private boolean checkPermission() {
        // Returns whether CAMERA is granted without requesting it.
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        boolean camera = false;
        camera = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        Log.d("PERM", "PRE 11 checkpermission camera=" + camera);
        return camera;
    }

    //==========================================================================================================
    private void cameraPermission_pre_OS11() {

        // Reached from selectImage when starting the camera activity throws. When CAMERA is
        // missing it paints the permission hint in alert colours and requests the permission under
        // REQUEST_CAMERA. Nothing retries the capture, so the user has to choose the camera again.
        boolean camera = false;
        camera = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!camera) {
            textViewPermissions.setTextColor(getResources().getColor(R.color.colorToolBarText));
            textViewPermissions.setBackgroundColor(getResources().getColor(R.color.colorAlert));
        }
        Log.d("PERM", "camera permission=" + camera);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            Log.d("PERM", "request camera permission");
        }

    }

    //=================================================================================================================================================================
    //=================================================================================================================================================================
    private void newrestoreFile(InputStream inputStream) {
        // Any failure in the copy chain is logged and reported here. The "Logo Set" toast appears
        // only when the copy succeeds.
        long start = System.currentTimeMillis();
        // Spools the stream into cache/logo1.jpg, and restoreDatabaseFile then moves it to the
        // logo location and shows the result toast. copyInputStreamToFile handles its own errors,
        // so a failed spool reaches restoreDatabaseFile as a missing file and ends with no toast
        // at all. Exceptions thrown from restoreDatabaseFile land in this catch.
        try {
            String cacheRootPath = getActivity().getCacheDir().getPath();
            File newFile = new File(cacheRootPath + "/" + "logo1.jpg");
            Log.d("FILES", "newfile=" + newFile.toString());
            copyInputStreamToFile(inputStream, newFile);

            Log.d("FILES", "logoPath=" + logoPath);
            restoreDatabaseFile(getActivity(), newFile, logoPath);
        } catch (Exception e) {
            Log.d("FILES", "restore failed " + e.getMessage());
            util.CustomToast(mContext, "Logo could not be set", 3, false);
        }
    }

    /**
     * Copies in 1 KB chunks and always closes both streams. Errors are printed and the partial
     * file is deleted.
     */
    private void copyInputStreamToFile(InputStream in, File file) {
        // A read that returns 0 or -1 ends the loop. The method also closes in, so the caller must
        // not reuse the stream.
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();

        } finally {
            // Ensure that the streams are closed even if there's an exception.
            try {
                if (out != null) {
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("FILES", "EXC COPYINPUTSTREAM");
            }
        }
    }

    //********************************************************************************************
    public void restoreDatabaseFile
            (Context context, File pathOfFileToRestore, String nameOfFileToRestore) throws IOException {

        // Copies pathOfFileToRestore over the resolved target with deletion switched on. Once both
        // files open, the cache file is removed whether or not the transfer succeeds. A source
        // that does not exist is skipped without a toast, and an IOException from opening either
        // file propagates to newrestoreFile.
        Log.d("FILES", "nameOfFileToRestore=" + nameOfFileToRestore);
        // The target is resolved through Context.getDatabasePath using logoPath. The "Logo Set"
        // toast appears only when the copy succeeds.
        File dbFile = new File(context.getDatabasePath(nameOfFileToRestore).getPath());

        if (pathOfFileToRestore.exists()) {
            //Copy the file to the new location
            if (copyFile(pathOfFileToRestore, dbFile, true)) {
                util.CustomToast(mContext, "Logo Set", 3, false);
            } else {
                util.CustomToast(mContext, "Logo could not be set", 3, false);
            }
        }
    }

    //****************************************************************************************
    public static boolean copyFile(InputStream input, OutputStream output) {
        // Returns true once read reports no more bytes and false on any exception during the copy.
        // The finally block closes input and then output, and an exception from either close is
        // ignored.
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FILES", "EXC COPYfile inputstream");
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    //***************************************************************************************
    public static boolean copyFile(File src, File dst, boolean deleteGivenFileAfterwards) throws IOException {
        // Opens the source first. If the destination cannot be opened, the source stream is closed
        // and the IOException is rethrown before the delete step, so the source survives.
        // Otherwise one transferTo call is made for the whole size, and the finally block closes
        // both channels and, when the flag is set, deletes src even if the transfer failed.
        FileInputStream fis = new FileInputStream(src);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(dst);
        } catch (IOException e) {
            fis.close();
            throw e;
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = fis.getChannel();
            outChannel = fos.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
            } finally {
                if (outChannel != null) {
                    outChannel.close();
                }
            }
            if (deleteGivenFileAfterwards) {
                src.delete();
            }
        }
    }

    //********************************************************************************************************
    private void loadValues() {
        // Fills the widgets from Prefs string and boolean keys. saveValues writes the same text
        // keys back, so a key renamed in one method must be renamed in the other.
        Log.d("SETT", "LOADVALUES");
        txtYourName.setText(Prefs.Read(mContext, "yourname"));
        txtYourEmail.setText(Prefs.Read(mContext, "youremail"));
        txtYourPhone.setText(Prefs.Read(mContext, "yourphone"));
        txtLine1.setText(Prefs.Read(mContext, "line1"));
        txtLine2.setText(Prefs.Read(mContext, "line2"));
        txtLine3.setText(Prefs.Read(mContext, "line3"));
        txtHeading.setText(Prefs.Read(mContext, "heading"));
        txtSubheading.setText(Prefs.Read(mContext, "subheading"));

        txtNameLabel.setText(Prefs.Read(mContext, "nametitle"));
        txtSignatureLabel.setText(Prefs.Read(mContext, "sigtitle"));
        txtNotes.setText(Prefs.Read(mContext, "disclaimer"));
        txtCurrencySymbol.setText(Prefs.Read(mContext, "symbol"));
        txtManagerLabel.setText(Prefs.Read(mContext, "managernametitle"));
        txtManagerSignature.setText(Prefs.Read(mContext, "managersigtitle"));
        txtWorkLabel.setText(Prefs.Read(mContext, "labourtitle"));
        txtExpenseLabel.setText(Prefs.Read(mContext, "expenselabel"));
        txtRefLabel.setText(Prefs.Read(mContext, "reflabel"));
        txtRefValue.setText(Prefs.Read(mContext, "refvalue"));
        txtAllowanceLabel.setText(Prefs.Read(mContext, "allowancelabel"));
        txtHHSymbol.setText(Prefs.Read(mContext, "HHlabel"));
        txtMMSymbol.setText(Prefs.Read(mContext, "MMlabel"));

        txtNormaltimeLabel.setText(Prefs.Read(mContext, "normalhours_label"));
        txtTotaltimeLabel.setText(Prefs.Read(mContext, "totalhours_label"));

        txtOvertimeLabel.setText(Prefs.Read(mContext, "overtime_label"));
        txtClientLabel.setText(Prefs.Read(mContext, "client_label"));
        txtPDFPassword.setText(Prefs.Read(mContext, "pdfpassword"));

        // Units are stored as localized display text, so the comparison uses the current locale's
        // strings. The literal '英里' is also accepted as miles, and any other value, including
        // empty, selects kilometres.
        String strUnits = Prefs.Read(mContext, "units");
        Log.d("UNITS", "load strUnits=" + strUnits);
        if (strUnits.equals(getString(R.string.miles)) || strUnits.equals("英里")) {
            radioMile.setChecked(true);
        } else if (strUnits.equals(getString(R.string.kms))) {
            radioKM.setChecked(true);
        } else if (strUnits.equals(getString(R.string.trips))) {
            radioTrips.setChecked(true);
        } else {
            radioKM.setChecked(true);
        }


        // Language codes map to fixed spinner positions 0 to 11. These must match the order of the
        // spinner's entries and the labels saveLanguage recognises. An empty or unknown code
        // selects position 0, the device language, and both 'de-rDE' and 'de' select German.
        String lang = Prefs.Read(mContext, "language");
        Log.d("LANG1", "READ LANG=" + lang);
        if (lang.equals("")) {
            language_spinner.setSelection(0); //DEVICE
        } else if (lang.equals("en")) {
            language_spinner.setSelection(1); //English
        } else if (lang.equals("fr")) {
            language_spinner.setSelection(2); //French
        } else if (lang.equals("cn")) {
            language_spinner.setSelection(3); //Chinese
        } else if (lang.equals("hi")) {
            language_spinner.setSelection(4); //Hindi
        } else if (lang.equals("it")) {
            language_spinner.setSelection(5); //Italian
        } else if (lang.equals("pl")) {
            language_spinner.setSelection(6); //Polish
        } else if (lang.equals("de-rDE") || lang.equals("de")) {
            language_spinner.setSelection(7); //German
        } else if (lang.equals("es")) {
            language_spinner.setSelection(8); //Spanish
        } else if (lang.equals("pt")) {
            language_spinner.setSelection(9); //Portugese
        }else if (lang.equals("in")) {
            language_spinner.setSelection(10); //Indonesian
        }else if (lang.equals("da")) {
            language_spinner.setSelection(11); //Danish
        }else {
            language_spinner.setSelection(0); //DEVICE
        }

        // hidesignaturesection
        boolean bHideSignatureSection = Prefs.ReadBoolean(mContext, "hidesignaturesection", false);

        // Both switches default to off when their key is absent.
        if (bHideSignatureSection) {
            switchHideSignatureSection.setChecked(true);
        } else {
            switchHideSignatureSection.setChecked(false);
        }
        boolean bPrintEntryFlaggedSent = Prefs.ReadBoolean(mContext, "auto_flag_as_sent", false);

        if (bPrintEntryFlaggedSent) {
            switchAutoFlagAsSent.setChecked(true);
        } else {
            switchAutoFlagAsSent.setChecked(false);
        }

    }

    //**************************************************************************************************
    private void saveValues() {
        // Writes only the text fields; units, language and the two switches are already written by
        // their listeners. Called from onStop and onBackPressed, so each stop overwrites these
        // keys with the current field text.
        Log.d("SETT", "saveValues()");
        Prefs.Write(mContext, "yourname", txtYourName.getText().toString());
        Prefs.Write(mContext, "youremail", txtYourEmail.getText().toString());
        Prefs.Write(mContext, "yourphone", txtYourPhone.getText().toString());
        Prefs.Write(mContext, "line1", txtLine1.getText().toString());
        Prefs.Write(mContext, "line2", txtLine2.getText().toString());
        Prefs.Write(mContext, "line3", txtLine3.getText().toString());
        Prefs.Write(mContext, "heading", txtHeading.getText().toString());
        Prefs.Write(mContext, "subheading", txtSubheading.getText().toString());

        Prefs.Write(mContext, "nametitle", txtNameLabel.getText().toString());
        Prefs.Write(mContext, "sigtitle", txtSignatureLabel.getText().toString());
        Prefs.Write(mContext, "disclaimer", txtNotes.getText().toString());
        Prefs.Write(mContext, "symbol", txtCurrencySymbol.getText().toString());
        Prefs.Write(mContext, "managernametitle", txtManagerLabel.getText().toString());
        Prefs.Write(mContext, "managersigtitle", txtManagerSignature.getText().toString());
        Prefs.Write(mContext, "labourtitle", txtWorkLabel.getText().toString());
        Prefs.Write(mContext, "expenselabel", txtExpenseLabel.getText().toString());
        Prefs.Write(mContext, "reflabel", txtRefLabel.getText().toString());
        Prefs.Write(mContext, "refvalue", txtRefValue.getText().toString());
        Prefs.Write(mContext, "allowancelabel", txtAllowanceLabel.getText().toString());
        Prefs.Write(mContext, "HHlabel", txtHHSymbol.getText().toString());
        Prefs.Write(mContext, "MMlabel", txtMMSymbol.getText().toString());
        Prefs.Write(mContext, "overtime_label", txtOvertimeLabel.getText().toString());
        Prefs.Write(mContext, "client_label", txtClientLabel.getText().toString());
        Prefs.Write(mContext, "normalhours_label", txtNormaltimeLabel.getText().toString());
        Prefs.Write(mContext, "totalhours_label", txtTotaltimeLabel.getText().toString());

        // A password shorter than 5 characters is stored as empty: 'abcd' saves '' and 'abcde'
        // saves 'abcde'. The field keeps the short text until loadValues runs again.
        if (txtPDFPassword.getText().toString().length() >= 5) {
            Prefs.Write(mContext, "pdfpassword", txtPDFPassword.getText().toString());
        } else {
            Prefs.Write(mContext, "pdfpassword","");
        }
    }

    //**************************************************************************************************************************
    private void addListeners() {

        // The info button shows the pdf_labels image in a dialog whose single Done button only
        // closes it.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView myImageView = new ImageView(mContext);
                myImageView.setImageResource(R.drawable.pdf_labels);
                AlertDialog alertDialog = new AlertDialog.Builder(
                        mContext, R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle("Labels on Reports")
                        .setIcon(R.drawable.ic_info_black_24dp)
                        .setView(myImageView)
                        .setPositiveButton(getString(R.string.done), null)
                        .show();

            }
        });

        //tint the icon on touch
        btnInfo.setOnTouchListener(new View.OnTouchListener() {
            // Tints the icon white while it is pressed and clears the tint on release. Returning
            // false leaves the event unconsumed, so the click listener above still fires.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int color = Color.argb(255, 255, 255, 255);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnInfo.setColorFilter(color);
                        break;
                    case MotionEvent.ACTION_UP:
                        btnInfo.clearColorFilter();
                        break;
                }
                return false;
            }
        });


        radioUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // pos is the child's index inside the RadioGroup and follows the layout's child
                // order. Indexes 1, 2 and 3 store kms, miles and trips as localized text, and
                // index 0 writes nothing.
                int pos = group.indexOfChild(group.findViewById(checkedId));
                if (pos == 1) {
                    Prefs.Write(mContext, "units", getString(R.string.kms));
                }
                if (pos == 2) {
                    Prefs.Write(mContext, "units", getString(R.string.miles));
                }
                if (pos == 3) {
                    Prefs.Write(mContext, "units", getString(R.string.trips));
                }

            }
        });
        // One filter array is shared by three fields and limits each of them to 5 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(5);

        txtCurrencySymbol.setFilters(FilterArray);
        txtHHSymbol.setFilters(FilterArray);
        txtMMSymbol.setFilters(FilterArray);

        language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection stores the language through saveLanguage.
                saveLanguage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        switchHideSignatureSection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle writes hidesignaturesection at once and confirms the new state with
                // a toast.
                if (b) {
                    Prefs.WriteBoolean(mContext, "hidesignaturesection", true);
                    util.CustomToast(mContext, "Signature section not shown on report", 3, false);

                } else {
                    Prefs.WriteBoolean(mContext, "hidesignaturesection", false);
                    util.CustomToast(mContext, "Signature section displayed on report", 3, false);
                }
            }
        });

        switchAutoFlagAsSent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle writes auto_flag_as_sent at once and confirms the new state with a
                // toast.
                if (b) {
                    Prefs.WriteBoolean(mContext, "auto_flag_as_sent", true);
                    util.CustomToast(mContext, "Entry flagged as sent when emailing or printing", 3, false);

                } else {
                    Prefs.WriteBoolean(mContext, "auto_flag_as_sent", false);
                    util.CustomToast(mContext, "Entry not flagged as sent when emailing or printing", 3, false);
                }
            }
        });

    }

    //*********************************************************************************************************
    private void saveLanguage() {
        // Translates the selected label back into the code loadValues expects. The tests are
        // independent ifs, so a label matching several of them takes the last match. 'Device' and
        // any unrecognised label leave the code empty.
        String strLanguage = language_spinner.getSelectedItem().toString();
        String strLang = "";

        if (strLanguage.equals("Device")) {
            strLang = "";
        }

        if (strLanguage.equals("English") || strLanguage.equals("en")) {
            strLang = "en";
        }
        if (strLanguage.equals("Français")|| strLanguage.equals("fr")) {
            strLang = "fr";
        }
        if (strLanguage.equals("中文")|| strLanguage.equals("cn")) {
            strLang = "cn";
        }
        if (strLanguage.equals("हिंदी")|| strLanguage.equals("hi")) {
            strLang = "hi";
        }
        if (strLanguage.equals("Italian")|| strLanguage.equals("it")) {
            strLang = "it";
        }
        if (strLanguage.equals("Polish") || strLanguage.equals("pl")) {
            strLang = "pl";
        }
        try {
            // substring(0, 2) throws on labels shorter than two characters, so this test is
            // wrapped and such a label keeps whatever an earlier test set. 'de-rDE' passes the
            // prefix test and saves 'de'.
            if (strLanguage.equals("German") || strLanguage.substring(0, 2).equals("de")) {
                strLang = "de";
            }
        } catch (Exception e) {
        }
        if (strLanguage.equals("Español") || strLanguage.equals("es")) {
            strLang = "es";
        }
        if (strLanguage.equals("Português") || strLanguage.equals("pt")) {
            strLang = "pt";
        }
        if (strLanguage.equals("Indonesian") || strLanguage.equals("in")) {
            strLang = "in";
        }
        if (strLanguage.equals("Danish") || strLanguage.equals("da")) {
            strLang = "da";
        }

        Log.d("LANG", "strLanguage = " + strLanguage);
        Log.d("LANG", "save lang = " + strLang);
        // An empty string means the device language, which loadValues maps back to position 0.
        Prefs.Write(mContext, "language", strLang);

    }

    //***************************************************
    public void onBackPressed() {
        // Not a Fragment override, so it saves only when some caller invokes it.
        Log.d("SETT", "onBackPressed()");
        saveValues();



    }

    //***************************************************
    @Override
    public void onStop() {
        Log.d("SETT", "ONSTOP");

        // Runs on each stop, so field edits persist when the screen is left or the app goes to the
        // background.
        saveValues();


        super.onStop();

    }

    //*****************************************************************************************************************
    private void selectImage() {
        // Removes any earlier capture file and then builds the source menu. Above API 32 only the
        // camera, file and cancel items are offered; at API 32 or below the gallery item is added.
        File file = new File("/storage/emulated/0/Pictures/", "logo.jpg");
        UtilityFunctions.DeleteFile(file);
        final String photo = getString(R.string.take_photo);
        // These two labels are literal English text, unlike the camera and cancel labels, which
        // come from resources.
        final String selectfile = "Choose Image File";
        final String selectfile_2 = "Choose from Photo Gallery";

        final String cancel = getString(R.string.cancel);

        final CharSequence[] items;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            items = new CharSequence[]{photo, selectfile, cancel};
        } else {
            items = new CharSequence[]{photo, selectfile, selectfile_2, cancel};
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.logo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Items are matched by their label text, so the labels must stay distinct.
                if (items[item].equals(photo)) {
                    String devpath = Environment.getExternalStorageDirectory() + IMAGE_PATH;
                    File imgFile = new File(devpath);
                    Uri fileURI;
                    // From API 24 a file URI may not be passed to another app, so the path is
                    // wrapped in a FileProvider content URI for the provider authority. Earlier
                    // versions pass the plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileURI = FileProvider.getUriForFile(mContext, "com.zallalio.tplus.provider", imgFile);
                    } else {
                        fileURI = Uri.fromFile(imgFile);
                    }

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI);
                    // Any failure to start the camera falls back to cameraPermission_pre_OS11.
                    try {
                        startActivityForResult(cameraIntent, REQUEST_CAMERA);
                    } catch (Exception e) {
                        cameraPermission_pre_OS11();
                    }

                } else if (items[item].equals(selectfile_2)) {
                    //SDK 32 = Build.VERSION_CODES.S_V2
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
                        Log.d("LOGO", "LOGO SDK < 32");
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, SELECT_FILE_1);

                    } else {
                        Log.d("LOGO", "LOGO SDK > 32");
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_PICK);
                        intent.putExtra("return-data", true);
                        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                    }
                } else if (items[item].equals(selectfile)) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

                    startActivityForResult(intent, PICK_FILE_REQUEST_CODE);

                } else if (items[item].equals(cancel)) {
                    dialog.dismiss();
                }
            }
        });

        // A failing show is logged, and no menu appears.
        try {
            builder.show();
        } catch (Exception e) {
            Log.d("TEST", " builder.show error");
        }

    }

    //=========================================================================================
    private void selectImage_1() {
        // Alternate menu. The camera choice writes to IMAGE_PATH through a FileProvider URI with
        // request code 1, and the gallery choice picks with ACTION_PICK under SELECT_FILE.
        final CharSequence[] options =
                new CharSequence[]{getString(R.string.goal_camera), getString(R.string.goal_gallery), getString(R.string.goal_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.goal_camera))) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File appDir = new File(Environment.getExternalStorageDirectory() + IMAGE_PATH);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "com.zallalio.tplus.provider", appDir));
                    startActivityForResult(cameraIntent, 1);

                }
                else if (options[item].equals(getString(R.string.goal_gallery))) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_FILE);
                } else if (options[item].equals(getString(R.string.goal_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    //*****************************************************************************************************************
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        // Inserts the bitmap into the MediaStore images collection with the title 'Title' and
        // parses the returned location string into a Uri.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    //****************
    public String getRealPathFromURI(Uri uri) {
        // Reads the DATA column from the first row returned for the URI. Unlike getPath, it
        // queries through the content resolver rather than managedQuery.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    //====================================================================================================
    public static Bitmap decodeUri(Context c, Uri uri, final int fromImageView) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions. The stream is opened twice because the bounds
        // pass consumes the first one.
        o.inJustDecodeBounds = true;
        InputStream boundsStream = c.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            closeStream(boundsStream);
        }

        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            // Halves while both halves stay at least fromImageView. With 700, a 3000x2000 image
            // halves once to 1500x1000 (scale 2) and stops because 1000/2 is below 700. If the
            // bounds pass failed, outWidth is -1, the first test breaks, and scale stays 1.
            if (width_tmp / 2 < fromImageView || height_tmp / 2 < fromImageView) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The loop only doubles scale from 1, so the decoder always receives a power of two and
        // samples exactly.
        o2.inSampleSize = scale;

        Log.d("FILES", "BITMAP RESIZED TO " + width_tmp + " x " + height_tmp + " scale = " + scale);
        InputStream imageStream = c.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(imageStream, null, o2);
        } finally {
            closeStream(imageStream);
        }
    }

    /**
     * Null-safe close. A close failure is logged rather than thrown, so it cannot replace the
     * bitmap that decodeUri returns from inside its try.
     */
    private static void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Log.d("FILES", "close failed");
        }
    }

}
