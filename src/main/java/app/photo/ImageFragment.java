/*
 * Lets the user choose an image with the system photo picker or the camera, or receive one shared
 * from another app. The image is shown in an ImageView and written as a JPEG to a temp path under
 * external storage. onCreateView must run first: it sets imageFileName, imageQuality, imageView
 * and rotateLabel, which every callback and helper reads. The picker, camera and legacy
 * onActivityResult paths each decode the image, usually cap its width near 700 px, display it and
 * save it. One button hands the saved file to the cropper activity, and another clears the display
 * and deletes the files.
 */
package app.photo;

import app.support.BitmapUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.TakePicture;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zallalio.tplus.R;
import com.zallalio.tplus.Receipt.CropperMainActivity;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.client.ReportUtils;
import app.client.SelectedClient;

public class ImageFragment extends Fragment {

    /**
     * pdfTitle and pdfFolder are refreshed from preferences by loadPreferences and are read only
     * inside it.
     */
    private String pdfTitle, pdfFolder, imageFileName;
    private TextView rotateLabel;
    private ImageView imageView;
    /**
     * These start empty and are filled only when the clear button resolves the selected client's
     * project folder and display name.
     */
    private String clearFileName = "", clearFolder="";
    /**
     * JPEG quality (0 to 100) passed to every compress call; parsed in onCreateView from the
     * "imageQuality" preference, which defaults to 60.
     */
    private int imageQuality;
    private String logTag = "IMG";
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created; the callback receives true only when the camera
     * app reported success.
     */
    private final ActivityResultLauncher<Uri> cameraLauncher =
            registerForActivityResult(new TakePicture(), result -> onPhotoTaken(result));
    /**
     * Set by launchCamera just before launching and read back in onPhotoTaken, so both refer to
     * the same FileProvider URI of the temp file.
     */
    private Uri  photoUri;
    //PhotoPicker Section

    // Registers a photo picker activity launcher in single-select mode.
    ActivityResultLauncher pickerLauncher = registerForActivityResult(
            new PickVisualMedia(),
            result -> onImagePicked(result));

    /**
     * Works from whatever bitmap the ImageView currently holds, so the caller must set the image
     * on the view first; the Uri argument is not read. The bitmap is scaled through BitmapUtils
     * with a 700 target, written over the temp file and then displayed in place of the full-size
     * source.
     */
    private void saveResizedBitmap(Uri imgFile){
        Bitmap bitmap =  ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();
        Log.d(logTag, "IMG SRC bitmap.getHeight()=" + h);
        Log.d(logTag, "IMG SRC bitmap.getWidth()=" + w);

        Bitmap resizeImage = BitmapUtils.scaleBitmap(bitmap, 700, true);
        Log.d(logTag, "RESIZED BMP : " + String.format("{%d,%d}", resizeImage.getWidth(),resizeImage.getHeight()));
        File imgFile2 = new File(Environment.getExternalStorageDirectory() + imageFileName);
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any previous temp image, so a failed compress can leave
            // a partial or empty file; the IOException is only printed.
            out = new FileOutputStream(imgFile2);
            resizeImage.compress(Bitmap.CompressFormat.JPEG, imageQuality, out); //compresses the bitmap

            out.flush();
            out.close();
            imageView.setImageBitmap(resizeImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the path by plain string concatenation, so imageFileName must start with a separator;
     * it never returns null.
     */
    private File getImageFile() throws IOException {
        return new File(Environment.getExternalStorageDirectory() + imageFileName);
    }


    /**
     * Any exception from the delete is swallowed so that opening the chooser is never blocked by a
     * failed delete.
     */
    private void deleteImageFile() {
        // Delete the photo file
        String fileTemp = imageFileName;
        try {
            boolean b = ReportUtils.deleteFile(new File(fileTemp));
            Log.d("DELFILE", "Delete = "+b);
        } catch (Exception e) {
        }
    }
    /**
     * Handles an image shared to the app: the view decodes the stream URI, and the decoded bitmap
     * is written to the temp file at imageQuality with no downscaling, unlike the picker and
     * camera paths. A missing EXTRA_STREAM leaves the view and the file untouched.
     */
    private void loadSharedImage(Intent intent){
        Uri imgFile = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imgFile != null) {
            imageView.setImageURI(imgFile);
            // Get the bitmap from the ImageView
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            // Save the bitmap
            File imgFile1 = new File(Environment.getExternalStorageDirectory() + imageFileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(imgFile1);
                bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out); //compresses the bitmap
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Records a shared PDF's path and its last path segment as "pathPDF" and "title", then reloads
     * preferences. For a path ending "/docs/a.pdf" the title is "a.pdf". A null stream extra
     * returns without changes.
     */
    private void loadSharedPdf(Intent intent){
        Uri pdfUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (pdfUri == null) return;
        String pdfImagePath1 = pdfUri.getPath();
        String tempTitle = pdfImagePath1.substring(pdfImagePath1.lastIndexOf("/") + 1);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        sharedPref.edit().putString("pathPDF", pdfImagePath1).apply();
        sharedPref.edit().putString("title", tempTitle).apply();
        // loadPreferences writes to rotateLabel, so this is only safe after onCreateView has
        // assigned it, which is where this method is called.
        loadPreferences();

    }
    /**
     * The camera app has already written the full picture to the file behind photoUri; this
     * decodes a sampled copy for display only and leaves the file as the camera wrote it.
     */
    private void onPhotoTaken(Boolean result) {
        if (result) {
            try {
                Bitmap resizedBitmap = BitmapUtils.decodeSampledBitmap(requireContext().getContentResolver(),photoUri, 700,700);

                Log.d("IMG", "new w="+resizedBitmap.getWidth());
                Log.d("IMG", "new h="+resizedBitmap.getHeight());
                // A second pass scales the bitmap only when the sampled decode is still wider than
                // 740 px, because sampling can leave the image above the 700 target.
                if (resizedBitmap.getWidth() > 740) {
                    resizedBitmap = BitmapUtils.scaleBitmap(resizedBitmap, 740.0F, true);
                }
                Log.d(logTag, "RESIZED BMP : " + String.format("{%d,%d}", resizedBitmap.getWidth(),resizedBitmap.getHeight()));
                imageView.setImageBitmap(resizedBitmap);

            } catch (Exception e) {
                Log.d("IMG", "ERROR:" + e.getMessage());
            }
            Log.d("IMG", "currentPhotoUri := "+ photoUri );
        } else {
            Toast.makeText(requireContext(), "Photo capture cancelled or failed", Toast.LENGTH_SHORT).show();
        }
    }
    //--PhotoPicker
    private void onImagePicked(Uri uri) {
        if (uri != null) {
            imageView.setImageURI(uri);
            saveResizedBitmap(uri);
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }


    /**
     * Reads the PDF title, folder and path. The path defaults to external storage plus folder plus
     * title plus ".pdf", and with no stored title that gives "null.pdf". The label text then
     * switches on the "rotate" flag, which defaults to false.
     */
    private void loadPreferences(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        pdfTitle = sharedPref.getString("title", null);
        pdfFolder = sharedPref.getString("folder", "/Android/data/de.baumann.pdf/");
        String pathPDF = sharedPref.getString("pathPDF", Environment.getExternalStorageDirectory()+pdfFolder +pdfTitle+".pdf");
        File file = new File(pathPDF);
        // The label shows the rotation setting
        if (sharedPref.getBoolean("rotate", false)) {
            rotateLabel.setText(getString(R.string.rotateLabel));
        } else {
            rotateLabel.setText(getString(R.string.rotateLabelL));
        }
    }
    //CAMERA MANAGER
    private void launchCamera() {
        File imgFile = null;
        try {
            imgFile = getImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imgFile == null) return;

        File imgFile1 = new File(Environment.getExternalStorageDirectory() + imageFileName);
        // The authority string must match the FileProvider declared for this package, or
        // getUriForFile throws IllegalArgumentException.
        photoUri = FileProvider.getUriForFile(requireContext(), "com.zallalio.tplus.provider", imgFile1);
        cameraLauncher.launch(photoUri);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    //STARTIMAGEPICKLIBRARY
    public void showImageChooser() {
        Log.d("IMG", "selectImage_v2");
        // The previous temp image is removed before a new choice is offered, so cancelling can
        // leave no image on disk.
        deleteImageFile();

        final CharSequence[] items = {"Choose Image File", getString(R.string.useCamera), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Choose Logo");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so the literal "Choose Image File" must
                // stay identical in the items array and in this comparison.
                if (items[item].equals(getString(R.string.useCamera))) {
                    launchCamera();
                } else if (items[item].equals("Choose Image File")) {
                    pickerLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(PickVisualMedia.ImageOnly.INSTANCE)
                            .build());

                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        try{
            // A failure to show the dialog, for example when the activity is going away, is logged
            // rather than thrown.
            builder.show();
        }catch (Exception e){
            Log.d("TEST", " builder.show error");
        }

    }

    /**
     * Handles results of the older startActivityForResult flow, with request code 1 for a camera
     * file and 2 for a gallery Uri; any result other than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult requestcode = " + requestCode);
        Log.d(logTag, "onActivityResult resultCode = " + resultCode);

        if (resultCode == Activity.RESULT_OK) {
            // Code 1 expects the camera to have written the temp file; nothing happens if that
            // file does not exist.
            if (requestCode == 1) {
                File imgFile = new File(Environment.getExternalStorageDirectory() + imageFileName);
                // Default camera
                Log.d(logTag, "1-CAMERA imgFile = " + imgFile.getAbsolutePath());

                if (imgFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves each dimension during decode, so a 3000x4000 photo
                    // arrives as 1500x2000 before any resize.
                    options.inSampleSize = 2; // Reduces memory usage
                    options.inPreferredConfig = Bitmap.Config.RGB_565; // May reduce memory usage
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                    int w = myBitmap.getWidth();
                    int h = myBitmap.getHeight();
                    Bitmap bmpResize;
                    Log.d(logTag, "SOURCE : " + String.format("{%d,%d}", h, w));
                    // Width is capped at 700 with the aspect ratio kept: for 1500x2000, ratio =
                    // 700/1500 ≈ 0.4667 and nh = (int)(2000 × 0.4667) = 933, giving 700x933. The
                    // SOURCE and RESIZE logs print height before width.
                    if (w > 700) {
                        double ratio = (double) 700 / w;
                        Log.d(logTag, "RATIO : " + ratio);
                        int nh = (int) (h * ratio);
                        Log.d(logTag, "RESIZE : " + String.format("{%d,%d}", nh, 700));
                        bmpResize = Bitmap.createScaledBitmap(myBitmap, 700, nh, false);
                    } else {
                        // A copy is made even when no resize is needed, so recycling myBitmap
                        // below never frees the bitmap the view is drawing.
                        bmpResize = myBitmap.copy(myBitmap.getConfig(), true);
                        Log.d(logTag, "DONT RESIZE ");
                    }
                    Log.d(logTag, "CAM resize bitmap.getHeight()=" + bmpResize.getHeight());
                    Log.d(logTag, "CAM resize bitmap.getWidth() =" + bmpResize.getWidth());
                    Log.d(logTag, "RESIZED BMP : " + String.format("{%d,%d}", bmpResize.getHeight(), bmpResize.getWidth()));
                    //SHOW RESIZED IMAGE
                    imageView.setImageBitmap(bmpResize);
                    if (!myBitmap.isRecycled()) {
                        myBitmap.recycle();
                        Log.d(logTag, "BITMAP RECYCLE");
                    }

                    // Get the bitmap from the ImageView
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    // Save the resized bitmap
                    FileOutputStream out = null;
                    try {
                        // Writing back to imgFile replaces the camera's full-size file with the
                        // downscaled JPEG, so later readers such as the cropper see the smaller
                        // image.
                        out = new FileOutputStream(imgFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, out); //compresses the bitmap
                        out.flush();
                        out.close();
                        Log.d(logTag, "bitmap.getHeight()=" + bitmap.getHeight());
                        Log.d(logTag, "bitmap.getWidth()=" + bitmap.getWidth());
                        long fileSizeKB = imgFile.length() / 1024;
                        Log.d(logTag, "file size=" + fileSizeKB + "Kb");
                    } catch (IOException e) {
                        Log.d(logTag, "CAMERA - ERR onactivity :" + e.getMessage().toString());
                        e.printStackTrace();
                    }
                    //SHOW SAVED IMAGE
                    imageView.setImageBitmap(bitmap);
                    if (bitmap != null && bitmap.isRecycled()) {
                    }
                }

            } else if (requestCode == 2) {
                // Code 2 loads the returned Uri through the view and reads the decoded bitmap back
                // from its drawable.
                Uri imgFile = data.getData();

                imageView.setImageURI(imgFile);

                Log.d(logTag, "2-PHOTO LIB imgFile = " + imgFile);
                // Get the bitmap from the ImageView
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                Bitmap bmpResize;
                Log.d(logTag, "IMG SRC bitmap.getHeight()=" + h);
                Log.d(logTag, "IMG SRC bitmap.getWidth()=" + w);
                Log.d(logTag, "SOURCE : " + String.format("{%d,%d}", h, w));
                // The same 700 px width cap as the camera path; a 1400x1050 image (w x h) gives
                // ratio 0.5 and 700x525.
                if (w > 700) {
                    double ratio = (double) 700 / w;
                    Log.d(logTag, "RATIO : " + ratio);
                    // desired height relation to RATIO
                    int nh = (int) (h * ratio);
                    Log.d(logTag, "RESIZE : " + String.format("{%d,%d}", nh, 700));
                    bmpResize = Bitmap.createScaledBitmap(bitmap, 700, nh, false);
                } else {
                    bmpResize = bitmap.copy(bitmap.getConfig(), true);
                    Log.d(logTag, "DONT RESIZE ");
                }

                // The source is recycled while the view may still reference it; both the success
                // and the failure branches below set bmpResize on the view so it no longer draws
                // the recycled bitmap.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    Log.d(logTag, "BITMAP RECYCLE");
                }
                Log.d(logTag, "IMG resize bitmap.getHeight()=" + bmpResize.getHeight());
                Log.d(logTag, "IMG resize bitmap.getWidth() =" + bmpResize.getWidth());
                Log.d(logTag, "RESIZED BMP : " + String.format("{%d,%d}", bmpResize.getHeight(), bmpResize.getWidth()));

                // Save the resized bitmap
                File imgFile1 = new File(Environment.getExternalStorageDirectory() + imageFileName);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imgFile1);
                    bmpResize.compress(Bitmap.CompressFormat.JPEG, imageQuality, out); //compresses the bitmap

                    out.flush();
                    out.close();

                    imageView.setImageBitmap(bmpResize);
                } catch (IOException e) {
                    imageView.setImageBitmap(bmpResize);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets up the fragment's shared state in a fixed order: the temp path first, because every
     * path is built from it, then quality, buttons, the image view and label, preferences, and
     * finally any incoming share intent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {
        try{
            Log.d(logTag,"Create_image set rootview");
            ReportUtils mReportUtils = new ReportUtils(requireActivity());
            mReportUtils.logMemoryUsage();

            imageFileName = mReportUtils.getTempImagePath();
            View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
            setHasOptionsMenu(true);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            String quality = sharedPreferences.getString("imageQuality", "60");
            // A non-numeric stored quality makes parseInt throw NumberFormatException, which the
            // catch below (OutOfMemoryError only) does not handle.
            imageQuality = Integer.parseInt(quality);
            FloatingActionButton fab1 = rootView.findViewById(R.id.fab1);
            fab1.hide();
            FloatingActionButton fab2 = rootView.findViewById(R.id.fab2);
            // The lambda-free listeners only run after onCreateView returns, by which time
            // imageView has been assigned below.
            fab2.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
                showImageChooser();
            }});

            FloatingActionButton fab3 = rootView.findViewById(R.id.fab3);
            fab3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

                // The cropper is started only when a saved temp image exists; otherwise a snackbar
                // reports there is no image.
                File imgFile = new File(Environment.getExternalStorageDirectory() + imageFileName );
                if (imgFile.exists()) {

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                    // Resets the start-up flags read elsewhere, then replaces the host activity
                    // with the cropper without a transition animation.
                    sharedPreferences.edit().putInt("startFragment", 0).putBoolean("appStarted", false).apply();
                    Intent intent = new Intent(requireActivity(), CropperMainActivity.class);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(0, 0);
                    requireActivity().finish();
                } else {
                    Snackbar.make(imageView, getString(R.string.noImage), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }});

            FloatingActionButton fab4 = rootView.findViewById(R.id.fab4);
            fab4.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
                // Clearing uses the currently selected client's project folder and display name as
                // the output file to delete, besides the external temp file.
                SelectedClient selectedClient = SelectedClient.getInstance();
                clearFolder = selectedClient.getProject();
                clearFileName = selectedClient.getDisplayName();

                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.gallery_empty);

                File outputImage = new File(clearFolder, clearFileName);
                Log.d(logTag,"CLEAR IMAGE : "+outputImage.getAbsolutePath());

                if (outputImage.exists()) {
                    outputImage.delete();
                }
                // delete external temp file
                File imgFile = new File(Environment.getExternalStorageDirectory() + imageFileName);
                if (imgFile.exists()) imgFile.delete();

            }});
            FloatingActionButton fab5 = rootView.findViewById(R.id.fab5);
            fab5.hide();

            // If an earlier session left a temp image, it is shown at full decode size without the
            // 700 px resize.
            imageView = rootView.findViewById(R.id.photo_image);
            File imgFile = new File(Environment.getExternalStorageDirectory() + imageFileName );
            if(imgFile.exists()){
                Log.d(logTag,"IMG EXISTS - set imgview:"+imgFile.toString());
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imageView.setImageBitmap(myBitmap);
            } else {
                Log.d(logTag,"NO IMG ");
            }

            rotateLabel = rootView.findViewById(R.id.rotateLabel);
            // Tapping the label flips the stored "rotate" flag and reloads preferences, so the
            // label text reflects the new value.
            rotateLabel.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                if (sharedPref.getBoolean("rotate", false)) {
                    sharedPref.edit().putBoolean("rotate", false).apply();
                } else {
                    sharedPref.edit().putBoolean("rotate", true).apply();
                }
                loadPreferences();
            }});
            loadPreferences();

            // Get intent, action and MIME type
            Intent intent = requireActivity().getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Only ACTION_SEND with a MIME type is handled; other share types are ignored. Because
            // the activity's intent is read on every view creation, a recreated view imports the
            // shared item again.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    loadSharedImage(intent);
                } else if (type.startsWith("application/pdf")) {
                    loadSharedPdf(intent);
                }


            }
            return rootView;

        } catch(OutOfMemoryError e){
            e.printStackTrace();
            Log.d(logTag,"ERR Create_image"+e.getMessage().toString());

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        return null;
    }


}
