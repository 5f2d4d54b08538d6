/*
 * Backs up and restores the app's SQLite database file from a settings screen. A backup saves
 * settings through SettingsStore, copies the database file with file channels into the folder
 * chosen in the one-entry location spinner, names it by the current day, then offers the copy
 * through a share chooser. A restore lets the user pick any document and streams it into the cache
 * directory. It then closes the shared TimesheetDbHelper, moves the cached file over the live
 * database, restores settings and ends the process seven seconds later. On Android 10 and later, a
 * folder picker opened at Documents lets the user grant access to backup files first.
 */
package app.client;

import com.zallalio.tplus.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.settings.SettingsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onClick and the backup and restore methods rely on context and dbHelper from onAttach and on
 * helper and locationSpinner from onCreateView, so both lifecycle calls must have run first.
 */
public class BackupRestoreFragment extends Fragment implements View.OnClickListener {

    TextView locationText;
    TextView statusText;
    TextView restoreHintText;
    TextView backupHintText;
    TextView backupInfoText;
    Button backupButton;
    Button restoreButton;
    Button folderButton;
    Button faqButton;
    Spinner locationSpinner;
    /**
     * Created in onCreateView; supplies the toasts and the backup folder path.
     */
    ReportUtils helper;
    /**
     * Created in onAttach; restoreDatabase closes it before overwriting its file, and
     * restoreFromStream opens it once more afterwards.
     */
    private TimesheetDbHelper dbHelper;
    View rootView;

    
    // Host activity this fragment is attached to.
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The framework calls onAttach before onCreateView, so the helper exists before any button
        // can be tapped.
        dbHelper = new TimesheetDbHelper(context);
    }

    /**
     * Set gui details
     *
     * @param savedInstanceState bundle
     * @return root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        Log.d("SETT", "SETTINGS PAGE 4");

        // Must be created before populateLocationSpinner below, because getBackupLocations asks
        // helper for the folder path.
        helper = new ReportUtils(this.context);
        rootView = inflater.inflate(R.layout.fragment_backup, container, false);

        backupInfoText = rootView.findViewById(R.id.backup_info_text);
        locationText = rootView.findViewById(R.id.location_text);
        statusText = rootView.findViewById(R.id.status_text);
        backupHintText = rootView.findViewById(R.id.backup_text);
        restoreHintText = rootView.findViewById(R.id.restore_text);

        locationText.setText("Backup location is Internal Storage");
        statusText.setText("");
        backupHintText.setText("Tap 'Backup Data'.\nOpen a File browsing app and navigate to 'Internal storage/Document' folder.\nCopy the .sql file to your SD card, or upload to GoogleDrive");
        restoreHintText.setText("Copy the .sql file from your SD card or GoogleDrive folder to the Internal Storage 'Download' or 'Documents' folder on this device.\nTap 'Restore Data' and select the .sql file");
        backupInfoText.setText("File is backed up as   tpdf_data_{todays date}.sql");

        backupButton = rootView.findViewById(R.id.btn_backup);
        backupButton.setOnClickListener(this);
        backupButton.setBackgroundResource(R.drawable.green_button);

        restoreButton = rootView.findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(this);
        restoreButton.setBackgroundResource(R.drawable.green_button);

        // This button is hidden below API 29 just below, matching the version check inside
        // allowDocumentsFolderPermission.
        folderButton = rootView.findViewById(R.id.btn_allow_permissions);
        folderButton.setOnClickListener(this);
        folderButton.setBackgroundResource(R.drawable.green_button);

        faqButton = rootView.findViewById(R.id.btn_faq);
        faqButton.setOnClickListener(this);
        faqButton.setBackgroundResource(R.drawable.green_button);

        //>android 10
        if (Build.VERSION.SDK_INT < 29)
            folderButton.setVisibility(View.GONE);

        isExternalStorageWritable();

        locationSpinner = rootView.findViewById(R.id.location_spinner);
        locationSpinner.setBackgroundResource(R.drawable.spinner_bg);
        populateLocationSpinner();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        return rootView;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Any exception while starting an activity, such as no app handling the view intent,
            // lands in the catch, which shows the address in a toast instead.
            case R.id.btn_faq:
                try {
                    // Create intent to show the web browser.
                    String url = "http://www.vendor.example/faq.html";
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    // If there are applications available to open the URL, Android will prompt the
                    // user with the available applications.
                    Intent chooserIntent = Intent.createChooser(browserIntent, "Choose Your Browser");
                    // The chooser is used only when some activity resolves the view intent;
                    // otherwise the plain intent is started, and a failure there also falls to the
                    // catch.
                    if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(chooserIntent);
                    }
                    else {
                        browserIntent.setData(Uri.parse(url));
                        startActivity(browserIntent);
                    }
                } catch (Exception ex) {
                    helper.showToast(context, "No Web Browser Found. Please visit http://www.vendor.example/faq.html to view faq", 10, true);

                }
                break;
            case R.id.btn_backup:
                backupDatabase();
                break;

            // The toast is queued before the picker starts, telling the user which picker button
            // grants access.
            case R.id.btn_allow_permissions:
                helper.showToast(context, "Tap 'Use this Folder' to allow viewing files prior to restore", 5, true);
                allowDocumentsFolderPermission();
                break;

            case R.id.btn_restore:
                // Trial users get a toast and no picker; the backup case has no such check.
                boolean trialUser = PrefsHelper.getStringPref(getActivity(), "trial").equals("YES");

                if (trialUser) {
                    Toast.makeText(context, "Restore only available to subscribed users.\nPlease signin using the Google Play account used to purchase.", Toast.LENGTH_LONG).show();
                    return;
                }
                locationSpinner.getSelectedItem().toString();

                // Opens the system picker for any openable document of any type; the chosen URI
                // returns in onActivityResult under request code 2000, which starts the restore.
                Intent intent2 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                intent2.setType("*/*");
                startActivityForResult(intent2, 2000);
                break;
        }
    }

    /**
     * Opens the folder picker at the Documents folder (Android 10 and later)
     */
    private void allowDocumentsFolderPermission() {
        Log.d("FILES", "allowDocumentsFolderPermission");

        // createOpenDocumentTreeIntent exists only from API 29, so older versions do nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                Intent intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                Uri uri;
                // The initial URI points at the volume root. Rewriting /root/ to /document/ and
                // appending the URL-encoded ":Documents" turns it into a document URI for the
                // Documents folder, where the picker then opens. Any exception, including a
                // missing extra that leaves scheme null, is only logged.
                Uri scheme = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

                String target = scheme.toString();
                Log.d("FILES", "INITIAL_URI scheme: " + target);
                target = target.replace("/root/", "/document/");
                target += "%3ADocuments";

                uri = Uri.parse(target);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                Log.d("FILES", "uri: " + uri.toString());

                // Request code 3000 is answered in onActivityResult with a toast pointing to
                // Restore Data.
                startActivityForResult(intent, 3000);
            } catch (Exception e) {
                Log.d("FILES", "ERROR ALLOW PERMS : " + e.getMessage());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A pick is recognised by non-null data. The picked URI is opened through the content
            // resolver, and the stream goes to restoreFromStream, whose copyStream closes it; a
            // FileNotFoundException is only printed.
            if (requestCode == 2000) {
                Log.d("FILES", "on activity result");
                if (data != null) {
                    final Uri sourceUri = data.getData();
                    InputStream in = getActivity().getContentResolver().openInputStream(sourceUri);

                    restoreFromStream(in);
                }
            }
            if (requestCode == 3000) {
               // A returned folder only triggers a toast; an exception from the toast is ignored.
               if (data != null) {
                   try {
                       helper.showToast(context, "Now tap Restore Data to show backup files", 6, false);
                   } catch (Exception e) {
                   }
               }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
    }

    /**
     * Restore data from intent steram
     * @param in inputStream
     */
    private void restoreFromStream(InputStream in) {
        long beginTime = System.currentTimeMillis();

        try {
            File cSqlFile;
            // The picked document is first copied into the cache directory as tplus.db, so
            // restoreDatabase can work on a plain File.
            String cDbPath = getActivity().getCacheDir().getPath();
            cSqlFile = new File(cDbPath + "/tplus.db");

            // copyStream reports no errors and deletes a partial copy; restoreDatabase then finds
            // no file and returns without restoring or showing a toast.
            copyStream(in, cSqlFile);
            restoreDatabase(getActivity(), cSqlFile, dbHelper.getDatabaseName());

            // Opens the restored file through the helper that restoreDatabase closed, then closes
            // it again.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.close();
        } catch (Exception e) {
            // An IOException from restoreDatabase's failed copy ends up here as a failure toast.
            Log.d("FILES", "RESTORE ERR:" + e.getMessage());
            helper.showToast(context, "Restore Failed:" + e.getMessage(), 3, true);
        }
    }

    private void backupDatabase() {

        // The folder is the selected item's toString(); getBackupLocations supplies a single
        // entry, the public tpdf path from ReportUtils.
        String tpdfPath = locationSpinner.getSelectedItem().toString();
        File selectedPath = new File(tpdfPath);
        String fullFilePath = "";

        // Settings are backed up before the database copy, so an exception from SettingsStore
        // skips the copy and shows the failure toast.
        try {
            //backup settings
            new SettingsStore(context).backupSettings();
            File data = Environment.getDataDirectory();
            Log.d("BACKUP", "selectedPath=" + tpdfPath);
            Log.d("BACKUP", "data=" + data.toString());

            // Year-month-day with US digits, so two backups on one day get the same name and the
            // second replaces the first below.
            String sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

            String backupDBPath = "/tpdf_data_" + sdf + ".sqlite";

            // The live database file, the same one restoreDatabase writes to.
            File currentDB = context.getDatabasePath("tplus.sql");
            // backupDBPath begins with a slash; the File constructor places it under selectedPath,
            // and fullFilePath later joins the same two strings directly.
            File backupDB = new File(selectedPath, backupDBPath);

            if (backupDB.exists()) {
                backupDB.delete();
                Log.d("BACKUP", "delete previous file");
            }

            // try-with-resources closes both channels even when the transfer throws; transferFrom
            // copies from position 0 up to the source size at that moment.
            try (FileChannel src = new FileInputStream(currentDB).getChannel();
                 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                dst.transferFrom(src, 0, src.size());

                Log.d("BACKUP", "backupDB.size  =" + dst.size());
                Log.d("BACKUP", "currentDB.size =" + src.size());
                // Assigned only after the transfer, so the finally block can share a file only
                // when this copy step was reached.
                fullFilePath = tpdfPath + backupDBPath;
            }

            helper.showToast(context, "Backup Successful to\n" + backupDB, 7, false);

        } catch (Exception ex) {
            Log.d("BACKUP", "ERR:" + ex.getMessage());
            helper.showToast(context, "File Failed:" + ex.getMessage(), 3, true);
        } finally {

            Log.d("BACKUP", "FINALLY");
            // The finally block runs after success and failure alike; it opens the share chooser
            // only when fullFilePath names an existing file.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            File f = new File(fullFilePath);
            Log.d("BACKUP", fullFilePath);
            Log.d("BACKUP", "FILE EXISTS:" + f.exists());

            if (f.exists()) {
                shareIntent.setType("application/octet-stream");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fullFilePath));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share File...");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Share File...");
                startActivity(Intent.createChooser(shareIntent, "Share File"));
            }
        }
    }

    /**
     * Check if external dir is writable
     *
     * @return true if all writable
     */
    public static boolean isExternalStorageWritable() {
        // Returns true only for MEDIA_MOUNTED; read-only, unmounted and every other state give
        // false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d("BACKUP", "Yes, can write to external storage.");
            return true;
        }
        return false;
    }

    /**
     * Copies or moves the db file using file channels
     *
     * @param source      db
     * @param destination destination path
     * @param isMove      is it a move or a copy
     * @return true if successful
     * @throws IOException
     */
    public static boolean copyFile(File source, File destination, boolean isMove) throws IOException {
        // The input is opened first; if opening the output fails, the input is closed before the
        // exception is rethrown.
        FileInputStream fIn = new FileInputStream(source);
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(destination);
        } catch (IOException e) {
            fIn.close();
            throw e;
        }

        FileChannel fic = null;
        FileChannel foc = null;

        // Any exception during the channel transfer gives false instead of being thrown;
        // restoreDatabase turns that false into an IOException.
        try {
            fic = fIn.getChannel();
            foc = fOut.getChannel();

            fic.transferTo(0, fic.size(), foc);

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The nested finally closes the output channel even when closing the input channel
            // throws.
            try {
                if (fic != null)
                    fic.close();
            } finally {
                if (foc != null)
                    foc.close();
            }
            // With isMove set, the source is deleted after the channels close; restoreDatabase
            // passes true so the cached copy does not remain.
            if (isMove)
                source.delete();
        }
    }

    /**
     * Restore database
     *
     * @param context      context
     * @param srcDbFile    cached backup file
     * @param databaseName db name
     * @throws IOException
     */
    public void restoreDatabase(Context context, File srcDbFile, String databaseName)
            throws IOException {
        // Closes the shared helper before its database file is overwritten.
        dbHelper.close();
        File newDb = new File(context.getDatabasePath(databaseName).getPath());

        // With no source file, for example after copyStream deleted a failed copy, the method
        // returns without any message.
        if (srcDbFile.exists()) {
            if (!copyFile(srcDbFile, newDb, true))
                throw new IOException("Restore copy failed");
            // checkDatabasePlatform reads the newly written file; its result only feeds the toast
            // text.
            TimeEntryRepository dbSource = new TimeEntryRepository(this.context);
            String devicePlatform = dbSource.checkDatabasePlatform(newDb.getAbsolutePath());
            //restore settings
            new SettingsStore(this.context).restoreSettings();
            String msg = "";
            if (devicePlatform.contains("IOS"))
                msg = "Restore Successful from " + devicePlatform + "\nRestarting app in 5 seconds to complete restore";
            else
                msg = "Restore Successful from " + devicePlatform + "\nRestarting app in 5 seconds to complete restore";

            helper.showToast(this.context, msg, 6, false);

            // A Timer thread ends the process 7000 ms after the toast, so no in-memory state from
            // before the restore carries on.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {

                    android.os.Process.killProcess(android.os.Process.myPid());

                    System.exit(1);
                }
            };
            timer.schedule(timerTask, 7000); //execute in 7000 ms
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams. Errors are
     * printed, not thrown, so callers learn of a failure only through the missing file.
     */
    private void copyStream(InputStream i, File dst) {

        OutputStream output = null;
        try {
            output = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = i.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is removed so it is never restored.
            dst.delete();

        } finally {
            try {
                if (output != null)
                    output.close();

                i.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("FILES", "EXC COPYINPUTSTREAM");

            }
        }
    }

    /**
     * Fills the location spinner with the backup folder
     */
    private void populateLocationSpinner() {
        // ArrayAdapter shows each ClientItem by its toString(), the same text backupDatabase reads
        // back as the folder path.
        List<ClientItem> list_spinner = getBackupLocations(context);
        ArrayAdapter<ClientItem> dataAdapterLocation = new ArrayAdapter<ClientItem>(context, android.R.layout.simple_spinner_item, list_spinner);
        dataAdapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(dataAdapterLocation);
    }

    /**
     * Returns the backup folder choices
     *
     * @param context c
     * @return List<ClientItem>
     */
    public List getBackupLocations(Context context) {

        // Builds a one-entry list with id 0 from helper's public tpdf path, using the fragment's
        // own context; helper must already be created, as onCreateView does.
        List<ClientItem> result = new ArrayList<>();
        String dir = helper.getPublicTpdfPath(this.context);
        result.add(new ClientItem(0, dir));
        Log.d("BACKUP", "PATH:" + result.toString());

        return result;
    }

}
