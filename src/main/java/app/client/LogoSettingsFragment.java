/*
 * Edits the settings that reports use: contact and address text, report labels, units, language,
 * two report switches and a logo image. In onCreateView, loadValues fills the views from
 * PrefsHelper, and setupListeners is attached afterwards. The switches, the units group and the
 * language spinner then save at once, while saveValues writes the text fields back in onPause. The
 * logo file lives at logoPath, which is built from the ReportUtils app directory. New logos arrive
 * through the launchers started from showImageSourceDialog or through the request codes in
 * onActivityResult, and showLogo redraws the file on each resume. The context field is set in
 * onAttach and must be set before onCreateView builds fileHelper with it.
 */
package app.client;

import com.zallalio.tplus.R;

import app.support.BitmapUtils;
import app.support.ImageRotator;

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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

/**
 * Implements OnClickListener so that onClick serves both cameraButton and resetLogoButton, which
 * onCreateView registers with this fragment.
 */
public class LogoSettingsFragment extends Fragment implements View.OnClickListener
{

    TextView versionTextView;
    View rootView;
    Button cameraButton;
    Button storageButton;
    ImageView logoView;
    ImageButton infoButton ;
    TextInputLayout headingLayout;
    EditText heading,subheading,yourName, yourEmail, yourPhone;
    EditText line1, line2, line3, nameTitle, signatureTitle, disclaimer, symbol, managerNameTitle, managerSignatureTitle, labourTitle, pdfPassword, expenseLabel, refLabel, refValue, allowanceLabel, hhLabel, mmLabel, normalHoursLabel,
            totalHoursLabel, overtimeLabel, clientLabel;
    /**
     * Built in onCreateView from context; supplies the app directory for logoPath and the toasts
     * shown by listeners and file steps.
     */
    ReportUtils fileHelper;
    Switch hideSignatureSwitch, autoFlagSwitch ;
    private RadioGroup unitsGroup;
    private RadioButton metricUnitsButton, imperialUnitsButton, thirdUnitsButton;
    Spinner languageSpinner;
    /**
     * Assigned in onAttach; every PrefsHelper read and write here depends on it being set first.
     */
    private Context context;
    /**
     * Request code used only by requestReadStoragePermission; onRequestPermissionsResult has no
     * case for 125, so that result passes through its switch unused.
     */
    private final int READ_STORAGE_REQUEST_CODE = 125;

    /**
     * URI that onCameraCaptured decodes after a TakePicture result reports success.
     */
    private Uri pendingImageUri;



    /**
     * Opens the picked content as a stream and hands it to saveLogoStream, whose copyStream closes
     * it; if the URI cannot be opened, the error is only logged and the logo file is left as it
     * was.
     */
    private void loadLogoFromUri(Uri sourceUri) {
        try {
            InputStream imageStream = getActivity().getContentResolver().openInputStream(sourceUri);
            saveLogoStream(imageStream);
        } catch (FileNotFoundException e) {
            Log.d("FILES", "error" + e.getMessage());
        }
    }

    /**
     * Called in onCreateView after loadValues, so the setChecked calls made while loading do not
     * reach these listeners and write prefs or show toasts a second time.
     */
    private void setupListeners() {
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The help dialog shows a fixed example image of the report labels instead of
                // text.
                ImageView image = new ImageView(context);
                image.setImageResource(R.drawable.labelsonreport);
                new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setTitle("Labels on Reports")
                        .setIcon(R.drawable.ic_label_black_24dp)
                        .setView(image)
                        .setPositiveButton(getString(R.string.button_OK), null)
                        .show();
            }
        });
        // Tints the button white while pressed and clears the tint on release; returning false
        // lets the event continue, so the click listener above still fires.
        infoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        infoButton.setColorFilter(Color.argb(255, 255, 255, 255));
                        break;
                    case MotionEvent.ACTION_UP:
                        infoButton.clearColorFilter();
                        break;
                }

                return false;
            }
        });
        unitsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button by its position among the group's children rather than
                // by id; for example, checking the child at index 2 stores the unit_imperial
                // string. Index 0 or any other index writes nothing.
                View radioButton = group.findViewById(checkedId);
                int idx = group.indexOfChild(radioButton);

                // The stored value is the resource string itself, which loadValues later compares
                // against the same resources to restore the selection.
                if (idx==1) PrefsHelper.putStringPref(context, "units", getString(R.string.unit_metric));
                if (idx==2) PrefsHelper.putStringPref(context, "units", getString(R.string.unit_imperial));
                if (idx==3) PrefsHelper.putStringPref(context, "units", getString(R.string.unit_thirdw));

            }
        });


        // Caps the symbol and the two time labels at 5 characters; setFilters replaces any filters
        // the layout set on these fields.
        symbol.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        hhLabel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        mmLabel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });



        // Any selection the spinner reports is written to prefs at once through saveLanguage, not
        // in onPause.
        languageSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        saveLanguage();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        // Writes the pref immediately on each toggle and confirms the new state with a toast.
        hideSignatureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    PrefsHelper.putBooleanPref(context, "hidesignaturesection", true);
                    fileHelper.showToast(context, "Signature section not shown on report",3,false);
                }
                else {
                    PrefsHelper.putBooleanPref(context, "hidesignaturesection", false);
                    fileHelper.showToast(context, "Signature section displayed on report",3 ,false);
                }
            }
        });

        // Same pattern as the signature switch, under the auto_flag_as_sent key.
        autoFlagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    PrefsHelper.putBooleanPref(context, "auto_flag_as_sent", true);
                    fileHelper.showToast(context, "Entry flagged as sent when emailing or printing", 3, false);
                }
                else {
                    PrefsHelper.putBooleanPref(context, "auto_flag_as_sent", false);
                    fileHelper.showToast(context, "Entry not flagged as sent when emailing or printing",3 ,false);
                }
            }
        });




    }

    /**
     * Overwrites the logo at logoPath that saveBitmapAsLogo writes, using the bundled default
     * at quality 100.
     */
    private void saveDefaultLogo() {
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.default_logo);
        File mypath = new File(logoPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The view switches to the default image only after the file has been written and
            // closed; on any exception it keeps showing the old logo.
            logoView.setImageResource(R.drawable.default_logo);
        }

        catch (Exception e) {
            Log.d("TEST","ERROR BMP:"+ e.getMessage());
        }

    }

    /**
     * Requests the camera permission only when it is not yet granted; it uses code 1888, the same
     * code as requestStoragePermission, so both results arrive in the 1888 case.
     */
    private void requestCameraPermission() {
        Log.d("TEST", "camera permission");
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1888);
        }
    }

    /**
     * Only checks the permission and never asks for it; returns true just when CAMERA is granted.
     */
    private boolean hasCameraPermission() {
        ContextWrapper contextWrapper = new ContextWrapper(getActivity().getApplicationContext());
        boolean result = false;

        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
            result = true;

        Log.d("PERM", "PRE 11 checkpermission camera="+ result);
        return result;
    }

    /**
     * Copies the whole file in one channel transfer. If the destination cannot be opened, the
     * input is closed and the IOException is rethrown; an error during the transfer is swallowed
     * and leads to a false return. The nested finally closes the destination channel even if
     * closing the source throws.
     */
    public static boolean copyFile(File sourceFile, File destFile, boolean deleteSrcOnCopy) throws IOException {
        FileInputStream inputStream = new FileInputStream(sourceFile);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(destFile);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
        FileChannel source = null;
        FileChannel destination = null;
        //  COPY FILE USING NIO CHANNELS
        boolean result=false;
        try {
            source = inputStream.getChannel();
            destination = outputStream.getChannel();
            long size = source.size();
            source.transferTo(0, size, destination);
            result=true;
        }
        catch (Exception e){;}
        finally {
            try {
                if (source != null) source.close();
            }
            finally {
                if (destination != null) destination.close();
            }
            // the source is removed only when the copy succeeded
            if (deleteSrcOnCopy && result) sourceFile.delete();
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. On any error it deletes the partial
     * destFile and reports nothing to the caller. It closes both streams in every case, so the
     * caller's stream is used up.
     */
    private void copyStream(InputStream input, File destFile){
        OutputStream output = null;
        try {
            output = new FileOutputStream(destFile);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        }
        catch (Exception e){e.printStackTrace(); destFile.delete();}

        finally
        {
            try {
                if(output!=null)output.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("FILES","EXC COPYINPUTSTREAM");
            }
        }
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a power-of-two inSampleSize. The
     * loop halves both sides while each half still reaches requestWidth. For example, 4000x3000
     * with 700 goes to 2000x1500 (scale 2), then to 1000x750 (scale 4), and stops because 500 <
     * 700, giving about 1000x750. An image with either side under twice requestWidth keeps scale
     * 1.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int requestWidth) throws FileNotFoundException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Decode only info about the image, and not the bitmap itself:
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                closeQuietly(boundsStream);
            }
            int width = options.outWidth;
            int height = options.outHeight;
            int scale = 1;

            // Calculate scale factor:
            while (true) {
                if ((width / 2 < requestWidth) || (height / 2 < requestWidth)) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // Scale the bitmap using a scale factor:
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;

            Log.d("FILES", "BITMAP RESIZED TO " + width + " x " + height + " scale = " + scale);
            InputStream imageStream = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(imageStream, null, options);
            } finally {
                closeQuietly(imageStream);
            }
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Accepts null, and a failed close is logged rather than thrown, so it can sit in a finally
     * block without masking the decode result.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            Log.d("FILES", "close error " + e.getMessage());
        }
    }

    /**
     * Only the three plain rotation tags map to degrees; normal, undefined, flipped and transposed
     * orientations all give 0.
     */
    private static int exifOrientationToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            return 90;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            return 180;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            return 270;
        }
        return 0;
    }

    /**
     * Shows the captured photo at up to 700x700 through BitmapUtils, but does not write it to
     * logoPath; a failed decode is only logged.
     */
    private void onCameraCaptured(Boolean captured) {
        if(captured){
            try {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(getContext().getContentResolver(), pendingImageUri, 700, 700);
                logoView.setImageBitmap(bitmap);
            } catch (Exception e) {
                Log.d("IMG", "ERROR:"+e.getMessage());
            }

        }
    }

    /**
     * TakePicturePreview returns an in-memory bitmap, or null when the user backs out; only a
     * non-null bitmap is stored as the logo.
     */
    private void onPreviewTaken(Bitmap bitmap) {
        if(bitmap!=null) {
            saveBitmapAsLogo(bitmap);
        } else
            Log.d("CameraCapture", "No picture taken");
    }

    /**
     * These launchers are registered in field initializers, that is, while the fragment is being
     * constructed; the Activity Result API requires registration before the fragment is created.
     */
    private final ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), this::onCameraCaptured);
    ActivityResultLauncher<Void> previewLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(),
        this::onPreviewTaken);

    /**
     * Shows the picked image straight from its URI, then copies it into the logo file; a null URI
     * means the picker was closed without a choice.
     */
    private void onPhotoPicked(Uri uri) {
        if (uri != null) {

            Log.d("IMG", "uri="+uri);
            logoView.setImageURI(uri);
            loadLogoFromUri(uri);

        } else Log.d("PhotoPicker", "No media selected");
    }

    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            this::onPhotoPicked);


    /**
     * Stays empty until onCreateView sets it from the app directory, and stays empty if getAppDir
     * throws there.
     */
    String logoPath = "";
    /**
     * The 1888 and 303 branches of onActivityResult resolve this path under external storage.
     */
    private String defaultLogoRelativePath = "/Pictures/logo.jpg";
    private String logoRelativePath = "/Pictures/logo.jpg";
    private String pngRelativePath ="/Pictures/logo.png";

    private String logTag = "IMAGE";
    /**
     * Used only by the 303 branch; the other logo writes here use quality 100.
     */
    private int jpegQuality=80;


    /**
     * Restores every text field from its pref key; these keys must match those in saveValues
     * exactly, or edits will not round-trip.
     */
    private void loadValues(){
        Log.d("SETT", "LOADVALUES");
        yourName.setText(PrefsHelper.getStringPref(context, "yourname"));
        yourEmail.setText(PrefsHelper.getStringPref(context, "youremail"));
        yourPhone.setText(PrefsHelper.getStringPref(context, "yourphone"));

        line1.setText(PrefsHelper.getStringPref(context, "line1"));
        line2.setText(PrefsHelper.getStringPref(context, "line2"));
        line3.setText(PrefsHelper.getStringPref(context, "line3"));

        heading.setText(PrefsHelper.getStringPref(context, "heading"));
        subheading.setText(PrefsHelper.getStringPref(context, "subheading"));

        nameTitle.setText(PrefsHelper.getStringPref(context, "nametitle"));
        signatureTitle.setText(PrefsHelper.getStringPref(context, "sigtitle"));
        disclaimer.setText(PrefsHelper.getStringPref(context, "disclaimer"));
        symbol.setText(PrefsHelper.getStringPref(context, "symbol"));
        managerNameTitle.setText(PrefsHelper.getStringPref(context, "managernametitle"));
        managerSignatureTitle.setText(PrefsHelper.getStringPref(context, "managersigtitle"));
        labourTitle.setText(PrefsHelper.getStringPref(context, "labourtitle"));
        expenseLabel.setText(PrefsHelper.getStringPref(context, "expenselabel"));
        refLabel.setText(PrefsHelper.getStringPref(context, "reflabel"));
        refValue.setText(PrefsHelper.getStringPref(context, "refvalue"));
        allowanceLabel.setText(PrefsHelper.getStringPref(context, "allowancelabel"));
        hhLabel.setText(PrefsHelper.getStringPref(context, "HHlabel"));
        mmLabel.setText(PrefsHelper.getStringPref(context, "MMlabel"));
        normalHoursLabel.setText(PrefsHelper.getStringPref(context, "normalhours_label"));
        totalHoursLabel.setText(PrefsHelper.getStringPref(context, "totalhours_label"));
        overtimeLabel.setText(PrefsHelper.getStringPref(context, "overtime_label"));
        clientLabel.setText(PrefsHelper.getStringPref(context, "client_label"));
        pdfPassword.setText(PrefsHelper.getStringPref(context, "pdfpassword"));
        String strUnits = PrefsHelper.getStringPref(context, "units");
        Log.d("UNITS", "load strUnits="+strUnits);
        // Imperial also matches a fixed literal besides the resource string; any value that
        // matches nothing, including an empty one, falls back to metric.
        if(strUnits.equals(getString(R.string.unit_imperial)) || strUnits.equals("英里")) imperialUnitsButton.setChecked(true);
        else if (strUnits.equals(getString(R.string.unit_metric))) metricUnitsButton.setChecked(true);
        else if (strUnits.equals(getString(R.string.unit_thirdw))) thirdUnitsButton.setChecked(true);
        else metricUnitsButton.setChecked(true);
        // Spinner positions are hard-coded and must follow the spinner's entry order and the codes
        // saveLanguage writes; for example, "fr" selects position 2. Both "de-rDE" and "de" select
        // 7, and any unknown code selects 0.
        String strLanguage = PrefsHelper.getStringPref(context, "language");
        Log.d("LANG1", "READ LANG="+strLanguage);
        if (strLanguage.equals("")) languageSpinner.setSelection(0);
        else if (strLanguage.equals("en")) languageSpinner.setSelection(1);
        else if (strLanguage.equals("fr")) languageSpinner.setSelection(2);
        else if (strLanguage.equals("cn")) languageSpinner.setSelection(3);
        else if (strLanguage.equals("hi")) languageSpinner.setSelection(4);
        else if (strLanguage.equals("it")) languageSpinner.setSelection(5);
        else if (strLanguage.equals("pl")) languageSpinner.setSelection(6);
        else if (strLanguage.equals("de-rDE") || strLanguage.equals("de")) languageSpinner.setSelection(7);
        else if (strLanguage.equals("es")) languageSpinner.setSelection(8);
        else if (strLanguage.equals("pt")) languageSpinner.setSelection(9);
        else if (strLanguage.equals("in")) languageSpinner.setSelection(10);
        else if (strLanguage.equals("da")) languageSpinner.setSelection(11);
        else if (strLanguage.equals("ar")) languageSpinner.setSelection(12);
        else languageSpinner.setSelection(0);


        // Both branches set the switch explicitly, and a missing key reads as false.
        if(PrefsHelper.getBooleanPref(context, "hidesignaturesection", false)) hideSignatureSwitch.setChecked(true);
        else hideSignatureSwitch.setChecked(false);

        if(PrefsHelper.getBooleanPref(context, "auto_flag_as_sent", false)) autoFlagSwitch.setChecked(true);
        else autoFlagSwitch.setChecked(false);

    }



    /**
     * Copies the incoming stream to logo1.jpg in the cache directory, then moves it onto logoPath
     * through restoreDatabaseFile, which deletes the cache copy after a good copy. Any exception,
     * such as an IOException from that move, is logged and shown as a "could not be set" toast.
     */
    private void saveLogoStream(InputStream imageStream){
        long ts = System.currentTimeMillis();

        try {
            //copy bitmap to app cache directory
            String PathHolder = getActivity().getCacheDir().getPath();
            File newfile = new File(PathHolder + "/logo1.jpg");
            Log.d("FILES", "newfile="+newfile.toString());
            copyStream(imageStream, newfile);
            Log.d("FILES", "logoPath="+logoPath);
            //move the copied file to the logo path
            restoreDatabaseFile(getActivity(), newfile, logoPath);
        }
        catch (Exception e) {
            Log.d("FILES", "logo save failed " + e.getMessage());
            fileHelper.showToast(context, "Logo could not be set", 3, false);
        }

    }

    /**
     * Decodes the saved file at full size. An OutOfMemoryError shows a toast and falls back to
     * default_logo, while a missing file shows the emptylogo2 placeholder instead.
     */
    private void showLogo(){
        File file = new File(logoPath);
        if(file.exists()){
            try {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                logoView.setImageBitmap(myBitmap);
            } catch(OutOfMemoryError e) {
                Toast.makeText(getActivity(), "Image too large - Please reduce the image size and try again" , Toast.LENGTH_LONG).show();
                logoView.setImageResource(R.drawable.default_logo);
            }
        }
        else
        {
            logoView.setImageResource(R.drawable.emptylogo2);
        }
    }

    /**
     * Accepts either a display label or a bare code, so entries shown in either form map to the
     * same stored code. Each check runs in order, so a later match overwrites an earlier one.
     * "Device" or an unmatched entry saves an empty string, which loadValues maps back to position
     * 0. For example, "Español" saves "es".
     */
    private void saveLanguage() {
        String lang = "";
        String strLanguage = languageSpinner.getSelectedItem().toString();

        if(strLanguage.equals("Device")) lang = "";
        if(strLanguage.equals("English") || strLanguage.equals("en")) lang="en";
        if(strLanguage.equals("Français") || strLanguage.equals("fr")) lang="fr";
        if(strLanguage.equals("中文") || strLanguage.equals("cn")) lang="cn";
        if(strLanguage.equals("\u0939\u093f\u0902\u0926\u0940") || strLanguage.equals("hi")) lang="hi";
        if(strLanguage.equals("Italian") || strLanguage.equals("it")) lang="it";
        if(strLanguage.equals("Polish") || strLanguage.equals("pl")) lang="pl";
        try{
            // Any entry that starts with "de" saves "de", for example "de-rDE"; substring throws
            // on an entry shorter than two characters, and the catch keeps lang as it was.
            if(strLanguage.equals("German") ||  strLanguage.substring(0,2).equals("de")) lang="de";
        }
        catch (Exception e){;}
        if(strLanguage.equals("Español") || strLanguage.equals("es")) lang="es";
        if(strLanguage.equals("Português") || strLanguage.equals("pt")) lang="pt";
        if(strLanguage.equals("Indonesian") || strLanguage.equals("in")) lang="in";
        if(strLanguage.equals("Danish") || strLanguage.equals("da")) lang="da";
        if(strLanguage.equals("Arabic") || strLanguage.equals("ar")) lang="ar";


        Log.d("LANG", "strLanguage = "+strLanguage); Log.d("LANG", "save lang = "+lang);
        PrefsHelper.putStringPref(context, "language", lang);
    }

    /**
     * Writes only the text fields; units, language and the two switches were already saved by
     * their listeners.
     */
    private void saveValues() {
        PrefsHelper.putStringPref(context, "yourname", yourName.getText().toString());
        PrefsHelper.putStringPref(context, "youremail",yourEmail.getText().toString());
        PrefsHelper.putStringPref(context, "yourphone", yourPhone.getText().toString());

        PrefsHelper.putStringPref(context, "line1", line1.getText().toString());
        PrefsHelper.putStringPref(context, "line2", line2.getText().toString());
        PrefsHelper.putStringPref(context, "line3", line3.getText().toString());

        PrefsHelper.putStringPref(context, "heading", heading.getText().toString());
        PrefsHelper.putStringPref(context, "subheading", subheading.getText().toString());

        PrefsHelper.putStringPref(context, "nametitle", nameTitle.getText().toString());
        PrefsHelper.putStringPref(context, "sigtitle", signatureTitle.getText().toString());

        PrefsHelper.putStringPref(context, "disclaimer", disclaimer.getText().toString());
        PrefsHelper.putStringPref(context, "symbol", symbol.getText().toString());
        PrefsHelper.putStringPref(context, "managernametitle", managerNameTitle.getText().toString());
        PrefsHelper.putStringPref(context, "managersigtitle", managerSignatureTitle.getText().toString());
        PrefsHelper.putStringPref(context, "labourtitle", labourTitle.getText().toString());
        PrefsHelper.putStringPref(context, "expenselabel", expenseLabel.getText().toString());
        PrefsHelper.putStringPref(context, "reflabel", refLabel.getText().toString());
        PrefsHelper.putStringPref(context, "refvalue", refValue.getText().toString());
        PrefsHelper.putStringPref(context, "allowancelabel", allowanceLabel.getText().toString());
        PrefsHelper.putStringPref(context, "HHlabel", hhLabel.getText().toString());
        PrefsHelper.putStringPref(context, "MMlabel", mmLabel.getText().toString());
        PrefsHelper.putStringPref(context, "overtime_label", overtimeLabel.getText().toString());
        PrefsHelper.putStringPref(context, "client_label", clientLabel.getText().toString());
        PrefsHelper.putStringPref(context, "normalhours_label", normalHoursLabel.getText().toString());
        PrefsHelper.putStringPref(context, "totalhours_label", totalHoursLabel.getText().toString());

        // A password shorter than 5 characters is stored as empty rather than kept; for example,
        // "abcd" clears the saved value.
        if(pdfPassword.getText().toString().length()>=5) PrefsHelper.putStringPref(context, "pdfpassword", pdfPassword.getText().toString());
        else PrefsHelper.putStringPref(context, "pdfpassword", "");


    }

    /**
     * Asks for READ_EXTERNAL_STORAGE under code 125, and only when it is not yet granted.
     */
    private void requestReadStoragePermission(){
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST_CODE);
        }
    }
    /**
     * Same permission as requestReadStoragePermission, but under code 1888; onClick calls
     * saveDefaultLogo right after it without waiting for the answer.
     */
    private void requestStoragePermission() {
        Log.d("PERM", "storage permission");
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1888);
        }

    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        ContextWrapper contextWrapper = new ContextWrapper(getActivity().getApplicationContext());



        // Code 1888 carries both the camera and the storage requests, and only grantResults[0]
        // decides which toast is shown.
        switch (requestCode)
        {
            case (333):
                if (grantResults.length > 0) {
                    boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            case (1888):
                ReportUtils reportUtils = new ReportUtils(context);

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(getActivity(),"Camera Permission granted", Toast.LENGTH_SHORT).show();
                    reportUtils.showToast(context, "Camera Permission granted", 3, false);
                    Log.d("PERM", "CAMERA GRANTED");
                }
                else {
                    reportUtils.showToast(context, "Camera Permission denied", 3, false);
                }
                break;


        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // Redraws the logo from its file on every resume, so a logo written while another screen
        // was in front is shown on return.
        showLogo();
    }

    @Override
    public void onPause() {
        // Saves the text fields before the superclass pause, while the views still hold the user's
        // edits.
        saveValues();
        super.onPause();
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row of a
     * MediaStore query; the branch for request code 2 uses it to get a file path for decodeFile
     * and EXIF.
     */
    public String getPathFromUri(Uri contentUri, Activity activity) {
        Cursor cursor = activity.managedQuery(contentUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * The destination is resolved through getDatabasePath. The source file is deleted after a
     * successful copy, and the toast appears only when the copy succeeded.
     */
    public void restoreDatabaseFile(Context context, File sourceFile, String nameOfFileToRestore) throws IOException {
        Log.d("FILES", "nameOfFileToRestore="+nameOfFileToRestore);


        // Here nameOfFileToRestore is logoPath, so the cached logo copy is moved onto the logo
        // file.
        File bridgeFile = new File(context.getDatabasePath(nameOfFileToRestore).getPath());

        // If copyStream failed and deleted the cache file, nothing is copied and no toast appears.
        if (sourceFile.exists()) {
            if (copyFile(sourceFile, bridgeFile, true))
                fileHelper.showToast(LogoSettingsFragment.this.context, "Logo Set",3,false);
        }

    }


    /**
     * Writes the logo at logoPath, which showLogo and the reports read, at quality 100, scaled
     * through BitmapUtils with 350.
     */
    public void saveBitmapAsLogo (Bitmap bitmap) {

        // The output file is opened before scaling, so a path that cannot be opened skips both the
        // write and the view update; errors are only logged.
        File mypath = new File(logoPath);
        Log.d(logTag, "saveTheBitmapToFile:"+ mypath.toString());
        FileOutputStream fos = null;
        Bitmap resized;
        try {
            Log.d("TEST", "Save rotated file to " + mypath);
            fos = new FileOutputStream(mypath);
            int ratio = bitmap.getWidth()/bitmap.getHeight();

            resized =  BitmapUtils.scaleBitmap(bitmap, 350, true);

            resized.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            logoView.buildDrawingCache();
            // The view shows the scaled bitmap before the stream is flushed and closed.
            logoView.setImageBitmap(resized);
            Log.d("TEST", "scaled bmp size w=" + resized.getWidth());
            Log.d("TEST", "scaled bmp size h=" + resized.getHeight());
            fos.flush();
            fos.close();
        }
        catch (Exception e) {
            Log.d("TEST","ERROR BMP:"+ e.getMessage());
        }
        Log.d("TEST", "save The Bitmap To File complete");
    }

    //started activity returns result here
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TEST", "onActivityResult = " + 1);
        Log.d("TEST", "Result Code      = " + 1);
        Log.d("TEST", "Request Code     = " +requestCode);

        // Request code 2000 decodes the picked image at a reduced size (see decodeSampledBitmap)
        // and saves it to MediaStore to get a new content URI. It then reopens that URI as a
        // stream for saveLogoStream, so the logo file holds the reduced copy.
        if (requestCode ==2000){

            try {
                if (data != null) {
                    Log.d("FILES", "on activity result Data NOT NULL");
                    Uri sourceUri = data.getData();
                    Bitmap bitmap = decodeSampledBitmap(context, sourceUri, 700);
                    String path = MediaStore.Images.Media.insertImage( context.getContentResolver(), bitmap, "Logo" + Calendar.getInstance().getTime(), null);
                    Uri uri = Uri.parse(path);
                    Log.d("FILES","BMP SIZE = "+ bitmap.getWidth() +"x"+ bitmap.getHeight());
                    InputStream imageStream = getActivity().getContentResolver().openInputStream(uri);
                    saveLogoStream(imageStream);
                } else {
                    //user hit back button
                    Log.d("FILES","USER CANCELLED : PICK_FILE");
                }
            }

            catch (FileNotFoundException e) {
                Log.d("FILES","error");
            }
        }

        else if(requestCode == 1888) {

            // Request code 1888 reads the photo at Pictures/logo.jpg under external storage. It
            // first deletes logo.jpg in the app directory, which is the same file as logoPath, so
            // saveBitmapAsLogo below writes it again.
            File logoFile = new File(Environment.getExternalStorageDirectory() + defaultLogoRelativePath);
            Log.d("TEST", "file   = " + logoFile.toString());
            try {
                String destPath = fileHelper.getAppDir(context);
                File destFile = new File(destPath, "logo.jpg");
                ReportUtils.deleteFile(destFile);

                ExifInterface exif = new ExifInterface(logoFile.toString());
                int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationDegrees = exifOrientationToDegrees(o);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath(), options);
                logoView.buildDrawingCache();
                // Rotation runs whenever the orientation read is not 0; a missing tag yields
                // ORIENTATION_NORMAL (1), which also takes this branch.
                if(o != 0.0f) {
                    Bitmap rotatedBitmap=ImageRotator.rotate(logoFile.toString(), bitmap);
                    saveBitmapAsLogo(rotatedBitmap);
                    logoView.setImageBitmap(rotatedBitmap);
                } else {
                    saveBitmapAsLogo(bitmap);
                    logoView.setImageBitmap(bitmap);
                }

            }
            catch (Exception e){ Log.d(logTag, "ERROR : USER CANCELLED : REQUEST CAMERA "+ e.getMessage());
            e.printStackTrace(); }

        }

        else if(requestCode == 303)
        {
            // Request code 303 loads the URI into the view and then reads the bitmap back from its
            // drawable, which needs setImageURI to produce a BitmapDrawable for the cast.
            Uri imgFile = data.getData();

            logoView.setImageURI(imgFile);
            Log.d(logTag, "2-PHOTO LIB imgFile = " + imgFile);
            Bitmap bmpSource = ((BitmapDrawable) logoView.getDrawable()).getBitmap();
            final int width = bmpSource.getWidth();
            final int height = bmpSource.getHeight();
            Log.d(logTag, "IMG SRC bitmap.getHeight()=" + height);
            Log.d(logTag, "IMG SRC bitmap.getWidth()=" + width);
            Log.d(logTag, "SOURCE : " + String.format("{%d,%d}", height, width));
            final Bitmap resizedBitmap;
            // Wider images are scaled to 700 wide with the height in proportion; for example,
            // 1400x1000 gives a ratio of 0.5 and a result of 700x500. Narrower images are copied
            // as-is, so the source can be recycled in both cases.
            if(width>700){
                double ratio = (double) 700/width;
                Log.d(logTag, "RATIO : " + ratio);

                int resizeHeight=(int)(height * ratio);
                Log.d(logTag, "RESIZE : " + String.format("{%d,%d}", resizeHeight,700));
                resizedBitmap = Bitmap.createScaledBitmap(bmpSource, 700, resizeHeight, false);
            }
            else
            {
                resizedBitmap = bmpSource.copy(bmpSource.getConfig(), true);
                Log.d(logTag, "DONT RESIZE ");
            }
            // This recycles the bitmap the view is still showing; the setImageBitmap after the
            // write replaces it with the resized copy.
            if (!bmpSource.isRecycled()) {
                bmpSource.recycle();
                Log.d(logTag, "BITMAP RECYCLE");
            }

            Log.d(logTag, "IMG resize bitmap.getHeight()=" + resizedBitmap.getHeight());
            Log.d(logTag, "IMG resize bitmap.getWidth() =" + resizedBitmap.getWidth());




            Log.d(logTag, "RESIZED BMP : " + String.format("{%d,%d}", resizedBitmap.getHeight(),resizedBitmap.getWidth()));
            Log.d(logTag, "EXT STORAGE =  " + Environment.getExternalStorageDirectory().toString());

            File imgFile1 = new File(Environment.getExternalStorageDirectory() + defaultLogoRelativePath);

            Log.d(logTag, "imgFile : " + imgFile1.toString());

            try {

                // Writes the resized image at jpegQuality to Pictures/logo.jpg under external
                // storage, then copies that file onto logoPath; an IOException is only printed.
                FileOutputStream fos = new FileOutputStream(imgFile1);

                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fos);
                fos.flush();
                fos.close();
                logoView.setImageBitmap(resizedBitmap);
                Log.d(logTag, "copy from : " + imgFile1.getAbsolutePath());
                Log.d(logTag, "copy to : " + logoPath);
                ReportUtils.copyFile(imgFile1.getAbsolutePath(), logoPath);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }



        else if (requestCode == 2)
        {
            Log.d("TEST", "SELECT_FILE ");
            try
            {
                String sourcePath = "";
                BitmapFactory.Options options = new BitmapFactory.Options();

                Bitmap bitmap;
                // With no URI, the bitmap comes from the "data" extra and sourcePath stays empty;
                // with a URI, the file path comes from getPathFromUri and the file is decoded from
                // there.
                if (data.getData()==null){
                    Log.d(logTag, "data.getData() NULL");
                    bitmap = (Bitmap) data.getExtras().get("data");

                }
                else{
                    Log.d(logTag, "data.getData() OK");
                    sourcePath = getPathFromUri(data.getData(), getActivity());
                    bitmap = BitmapFactory.decodeFile(sourcePath, options);
                }


                Log.d("TEST", "bitmap size w=" + bitmap.getWidth());
                Log.d("TEST", "bitmap size h=" + bitmap.getHeight());

                ExifInterface exif = new ExifInterface(sourcePath);
                int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationDegrees = exifOrientationToDegrees(o);

                // If rotated, the rotated bitmap is saved and then showLogo decodes it back from
                // logoPath. Otherwise the original file is copied byte for byte onto logoPath and
                // the decoded bitmap is shown.
                if(o != 0.0f)
                {
                    Log.d("TEST", "orientation=" + o + " rotate=" + rotationDegrees);
                    Bitmap rotatedbitmap = ImageRotator.rotate(sourcePath, bitmap);
                    saveBitmapAsLogo(rotatedbitmap);
                    showLogo();
                    Log.d("TEST", "refresh imageview");
                }
                else
                {
                    logoView.setImageBitmap(bitmap);
                    Log.d("TEST", "Path is " + logoPath);
                    Log.d("TEST", "sourcePath is " + sourcePath);
                    ReportUtils.copyFile(sourcePath, logoPath);
                }
            }

            catch (OutOfMemoryError e)
            {

                Log.d("TEST", "Failed to load image from filePath (out of memory)");
                Log.d("TEST", "ERROR 2 " );
            }
            catch (Exception e)
            {

                Log.d("TEST", "ERROR 2 " +e.getMessage().toString());
            }
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity as context before onCreateView runs, which needs it for ReportUtils
        // and for the prefs.
        context = activity;
    }


    public void showImageSourceDialog(){

        // Clears any earlier Pictures/logo.jpg at a fixed external path before a new image source
        // is offered.
        ReportUtils.deleteFile(new File("/storage/emulated/0/Pictures/", "logo.jpg"));

        Log.d("IMG", "selectImage_v2");
        // The click handler matches items by their text, so these labels and the equals checks
        // below must stay the same.
        final CharSequence[] options = {"Choose Image File",  getString(R.string.logo_takecameraphoto), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Logo");
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.logo_takecameraphoto))) {
                    // The camera option uses TakePicturePreview, so the result is an in-memory
                    // bitmap handled by onPreviewTaken, not a file URI.
                    previewLauncher.launch(null);
                }
                else if (options[item].equals("Choose Image File"))
                {
                    // Restricts the system photo picker to images; the choice arrives in
                    // onPhotoPicked.
                    photoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }
                else if (options[item].equals(getString(R.string.cancel)))
                {
                    dialog.dismiss();
                }

            }


        });
        // A failure to show the dialog, for example while the fragment is detaching, is logged
        // instead of crashing.
        try
        {
            builder.show();
        }
        catch (Exception e)
        {
            Log.d("TEST", " builder.show error");
        }


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Reset asks for storage permission and writes the default logo at once, without
            // waiting for the permission answer.
            case R.id.resetLogoButton:
                requestStoragePermission();
                saveDefaultLogo();
                break;
            // Removes any earlier camera file, then offers the image source dialog; a failed
            // delete is ignored so the dialog still opens.
            case R.id.cameraButton:
                try {
                    ReportUtils.deleteFile(new File("/storage/emulated/0/Pictures/", "logo.jpg"));
                }
                catch (Exception e){;}
                boolean hasPermission = hasCameraPermission();
                showImageSourceDialog();

                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("SETT","SETTINGS PAGE 1");
        Log.d("PERMS", "EXT=" + Environment.getExternalStorageDirectory());

        // This order matters: fileHelper needs the context from onAttach, and logoPath must be set
        // before showLogo or any logo write uses it.
        fileHelper = new ReportUtils(context);



        try {
            String appDir = fileHelper.getAppDir(context);
            logoPath = appDir + "/logo.jpg";
        } catch (Exception e) {
            Log.d("ERR",e.getMessage());
        }



        Log.d("TEST", "logopath = " + logoPath);
        rootView = inflater.inflate(R.layout.activity_settings_v7_save, container, false);

        hideSignatureSwitch = (Switch)rootView.findViewById(R.id.switchHideSignatureSection);
        autoFlagSwitch = (Switch)rootView.findViewById(R.id.autoMarkSwitch);

        cameraButton = (Button) rootView.findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);
        storageButton = (Button) rootView.findViewById(R.id.resetLogoButton);
        storageButton.setOnClickListener(this);
        versionTextView = (TextView) rootView.findViewById(R.id.versionLabel);

        // Android 11 (API 30) and later show versionName1, and older versions show versionName3.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//11
            versionTextView.setText(R.string.versionName1);
        }
        else{
            versionTextView.setText(R.string.versionName3);
        }

        logoView = (ImageView) rootView.findViewById(R.id.companyLogo);

        cameraButton.setBackgroundResource(R.drawable.blue_button_effect2);
        storageButton.setBackgroundResource(R.drawable.blue_button_effect2);

        infoButton = (ImageButton) rootView.findViewById(R.id.infoButton);

        headingLayout = (TextInputLayout) rootView.findViewById(R.id.headingLayout);

        heading = (EditText) rootView.findViewById(R.id.heading);
        subheading = (EditText) rootView.findViewById(R.id.subheading);
        yourName = (EditText) rootView.findViewById(R.id.your_name);
        yourEmail = (EditText) rootView.findViewById(R.id.your_email);
        yourPhone = (EditText) rootView.findViewById(R.id.your_phone);
        line1 = (EditText) rootView.findViewById(R.id.addressLine1);
        line2 = (EditText) rootView.findViewById(R.id.addressLine2);
        line3 = (EditText) rootView.findViewById(R.id.addressLine3);
        nameTitle = (EditText) rootView.findViewById(R.id.nameTitle);
        hhLabel = (EditText) rootView.findViewById(R.id.hhLabel);
        mmLabel = (EditText) rootView.findViewById(R.id.mmLabel);
        refLabel = (EditText) rootView.findViewById(R.id.refLabel);
        refValue = (EditText) rootView.findViewById(R.id.referenceValue);

        clientLabel = (EditText) rootView.findViewById(R.id.clientLabel);
        signatureTitle = (EditText) rootView.findViewById(R.id.signatureTitle);
        managerNameTitle = (EditText) rootView.findViewById(R.id.managerNameLabel);
        managerSignatureTitle = (EditText) rootView.findViewById(R.id.managerSignatureLabel);
        disclaimer = (EditText) rootView.findViewById(R.id.disclaimerTitle);
        labourTitle = (EditText) rootView.findViewById(R.id.labourTitle);

        pdfPassword = (EditText) rootView.findViewById(R.id.pdfpassword);

        symbol = (EditText) rootView.findViewById(R.id.symbol);
        expenseLabel = (EditText) rootView.findViewById(R.id.expenseLabel);
        overtimeLabel = (EditText) rootView.findViewById(R.id.overtimeLabel);
        allowanceLabel = (EditText) rootView.findViewById(R.id.allowanceLabel);

        // The units RadioGroup is bound through the layout id radioSex; the listener in
        // setupListeners maps its children by index.
        unitsGroup = (RadioGroup) rootView.findViewById(R.id.radioSex);
        metricUnitsButton = (RadioButton) rootView.findViewById(R.id.radioMetric);
        imperialUnitsButton = (RadioButton) rootView.findViewById(R.id.radioImperial);
        thirdUnitsButton = (RadioButton) rootView.findViewById(R.id.radioThird);

        languageSpinner = (Spinner) rootView.findViewById(R.id.languageSpinner);
        languageSpinner.setBackgroundResource(R.drawable.spinner_bg);

        normalHoursLabel = (EditText) rootView.findViewById(R.id.normalHoursLabel);
        totalHoursLabel = (EditText) rootView.findViewById(R.id.totalHoursLabel);


        // Loads values before setupListeners, so restoring the saved state does not fire the
        // pref-writing listeners.
        loadValues();

        setupListeners();
        showLogo();

        // Adds " (Heading on pdf)" to the localized hint text.
        headingLayout.setHint(getString(R.string.heading_hint) + " (Heading on pdf)");

        // Both permission requests are made each time the view is created, but only for
        // permissions not yet granted.
        requestCameraPermission();
        requestReadStoragePermission();
        return rootView;
    }


}
