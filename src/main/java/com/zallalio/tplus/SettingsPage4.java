/*
 * Settings screen that copies the app's SQLite database file out to a shared directory as a
 * timestamped .sql file, and copies a chosen file back over it. Backup reads the target directory
 * from the single-entry spinner, copies the database with one FileChannel transfer, then offers
 * the new file to a share chooser. On releases above API 19, restore goes through the system
 * document picker. The picked stream is staged in the cache directory, the helper is closed, the
 * staged file is copied over the database path and deleted, and a timer kills the process seven
 * seconds later so the app starts again on the new data. On older releases a FileChooser dialog
 * and a confirmation lead to a direct file copy with the same timed restart.
 */
package com.zallalio.tplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zallalio.tplus.misc.FileChooser;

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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the backup, restore, permission and FAQ buttons itself. mContext and dbHelper
 * are set in onAttach, so onCreateView and every handler depend on the fragment having been
 * attached first.
 */
public class SettingsPage4 extends Fragment implements View.OnClickListener {

    UtilityFunctions util;
    private DBHelper dbHelper;
    Spinner backup_spinner;
    View v;
    private Context mContext;
    Button btnRestore,btnBackup, btnFaq, btnWhatsNew,btnPermission;
    TextView textViewBackupPath,textViewVolume,textViewSD,textViewBackupText, textViewRestoreText;
    /**
     * onActivityResult tests the literal 2000 rather than this constant, so the two must change
     * together. openDirectory also uses this code, so its picker result goes down the restore path
     * too.
     */
    private static final int PICK_RESTORE_FILE_REQUEST_CODE=2000; //ANY CONSTANT 0-65535
    /**
     * allowDocumentsFolderPermission and onActivityResult both use the literal 3000 instead of
     * this constant, so all three must stay equal.
     */
    private static final int REQUEST_ACTION_OPEN_DOCUMENT_TREE = 3000;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be set before onCreateView runs, because that method builds UtilityFunctions from
        // it.
        mContext = activity;

        // One helper serves the fragment's whole lifetime. restoreDatabaseFile closes it before
        // overwriting the file, and newrestoreDB opens it again afterwards.
        dbHelper = new DBHelper(mContext);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("SETT", "SETTINGS PAGE 4");
        util = new UtilityFunctions(mContext);

        v = inflater.inflate(R.layout.activity_settings_4, container, false);
        textViewBackupPath = v.findViewById(R.id.textViewBackupPath);
        textViewVolume = v.findViewById(R.id.textViewVolume);
        textViewSD= v.findViewById(R.id.textViewSD);
        textViewBackupText = v.findViewById(R.id.textViewBackupText);
        textViewRestoreText = v.findViewById(R.id.textViewRestoreText);

        textViewVolume.setText("Backup location is Internal Storage");
        textViewSD.setText("");

        textViewBackupText.setText("Tap 'Backup Data'.\n" +
                "Open a File browsing app and navigate to 'Internal storage/Document' folder.\n" +
                "Copy the .sql file to your SD card, or upload to GoogleDrive");

        textViewRestoreText.setText("Copy the .sql file from your SD card or GoogleDrive folder to the Internal Storage 'Download' or 'Documents' folder on this device.\n" +
                "Tap 'Restore Data' and select the .sql file");

        textViewBackupPath.setText("File is backed up as " +
                "  timesheet_backup_{todays date}.sql");

        btnBackup= v.findViewById(R.id.btnBackup);
        btnBackup.setOnClickListener(this);
        btnBackup.setBackgroundResource(R.drawable.button_border);

        btnRestore = v.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(this);
        btnRestore.setBackgroundResource(R.drawable.button_border);


        btnPermission = v.findViewById(R.id.btnPermission);
        btnPermission.setOnClickListener(this);
        btnPermission.setBackgroundResource(R.drawable.button_border);

        btnFaq = v.findViewById(R.id.btnFaq);
        btnFaq.setOnClickListener(this);
        btnFaq.setBackgroundResource(R.drawable.button_border);

        // The permission button is hidden below API 29, since allowDocumentsFolderPermission only
        // acts on API 29 and later.
        if(Build.VERSION.SDK_INT<29) {
            btnPermission.setVisibility(View.GONE);
        }
        // Called only for its log line; the mounted state it returns is not used here.
        canWriteOnExternalStorage();

        backup_spinner = v.findViewById(R.id.backup_spinner);
        backup_spinner.setBackgroundResource(R.drawable.client_spinner);
        // Must run after backup_spinner is bound, because it sets the adapter on it. Backup and
        // restore later read the selected item from that spinner.
        loadSpinnerData();
        // Default (empty) VM policy so file:// URIs can be shared
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy applies to the whole process, not just this fragment, and replaces any VM
        // policy set earlier.
        StrictMode.setVmPolicy(builder.build());
        return v;
    }

    /**
     * getExtSdCardDataPaths returns a single entry, so the spinner always has exactly that public
     * directory selected.
     */
    private void loadSpinnerData() {
        // Spinner Drop down elements
        List<SpinnerObject> spinnerArray;

        spinnerArray = getExtSdCardDataPaths(mContext);

        // Creating adapter for spinner
        ArrayAdapter<SpinnerObject> dataAdapter1 = new ArrayAdapter<SpinnerObject>
                (mContext, android.R.layout.simple_spinner_item, spinnerArray);

        // Drop down layout style - list view with radio button
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        backup_spinner.setAdapter(dataAdapter1);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed, and the restore branch above API
        // 19, end in default, which only breaks.
        switch (v.getId()) {
            case R.id.btnBackup:
                backupDB();
                break;
            case R.id.btnPermission:
                util.CustomToast(mContext,"Tap 'Use this Folder' to allow viewing files prior to restore", 5, true);
                allowDocumentsFolderPermission();
                break;
            case R.id.btnFaq:
                try {
                    String url = "http://www.timesheet-help.example/faq.html";

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    Intent chooserIntent = Intent.createChooser(intent, "Choose Your Browser");
                    // If no activity resolves the link, the plain intent is started anyway. The
                    // exception that may follow is caught below and turned into a toast that
                    // spells out the address.
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        startActivity(chooserIntent);
                    } else { //browser not installed
                        intent.setData(Uri.parse("http://www.timesheet-help.example/faq.html"));
                        startActivity(intent);
                    }
                } catch (Exception e){
                    util.CustomToast(mContext, "No Web Browser Found. Please visit http://www.timesheet-help.example/faq.html to view faq", 10, true);
                }
                break;
            case R.id.btnRestore:

                // Restore is refused while the stored trial flag reads YES. Prefs.Read must return
                // non-null here, or equals throws.
                if(Prefs.Read(getActivity(),"trial").equals("YES")){
                    Toast.makeText(mContext, "Restore feature only available to subscribed users. If you have previously purchased, please signin using the same Google Play account", Toast.LENGTH_LONG).show();
                    break;
                }

                // Only the branch for API 19 and below uses this text, as the chooser's starting
                // folder.
                String filePath = backup_spinner.getSelectedItem().toString();
                // Above API 19 the picker's result arrives in onActivityResult under code 2000.
                // This branch has no break, so it falls into default.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(i, PICK_RESTORE_FILE_REQUEST_CODE);
                }else {
                    // On API 19 and below the chooser hands back a File directly. The overwrite
                    // happens only after the user confirms in the dialog.
                    FileChooser fileChooser = new FileChooser(getActivity());
                    fileChooser.setDefaultPath(filePath);
                    fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
                        @Override
                        public void fileSelected(final File file) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Dialog);
                            builder.setTitle(getString(R.string.restore_database))
                                    .setMessage(getString(R.string.are_you_sure))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String file1 = file.getAbsolutePath();
                                            Log.d("BACKUP", "RESTORE FILE : " + file1);
                                            // Overwrites the live database file directly and
                                            // schedules the restart; see copyBackupToProdDB.
                                            copyBackupToProdDB(file1);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(mContext, "Canceled", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    });
                    fileChooser.showDialog();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Builds the spinner's list of one SpinnerObject, with id 0 and the directory from
     * util.getPublicDirectory(mContext).
     */
    public List<SpinnerObject> getExtSdCardDataPaths(Context context) {
        List<SpinnerObject> paths = new ArrayList<>();
        String publicDirectory=util.getPublicDirectory(mContext);

        paths.add(new SpinnerObject(0,publicDirectory));
        Log.d("BACKUP", "PATH:" + paths.toString());
        return paths;
    }

    private void backupDB() {
        File backupDir;
        File currentDB, backupDB;
        FileChannel src = null, dst = null;
        // Stays empty unless the copy completes. The finally block offers sharing only when this
        // path names an existing file, and a File with an empty path never exists.
        String backupPath="";

        String pathOfBackupDirectory = backup_spinner.getSelectedItem().toString();
        backupDir = new File(pathOfBackupDirectory);

        try {
            File data = Environment.getDataDirectory();
            Log.d("BACKUP","selectedPath="+pathOfBackupDirectory);
            Log.d("BACKUP","data="+data.toString());

            // The pattern runs hour and minute together after the date. Two backups in the same
            // minute therefore get the same name, and FileOutputStream truncates the first.
            String date = new SimpleDateFormat("yyyy-MM-dd-HHmm").format(new Date());
            String filename_plus_date="/tpdf_backup_"+date+".sql";
            // Environment.getDataDirectory() is /data. java.io.File collapses the repeated
            // slashes, so this resolves to /data/data/com.zallalio.tplus/databases/tplus.sql.
            currentDB = new File(data, "//data/com.zallalio.tplus/databases/tplus.sql");
            // backupDir comes from the spinner text. The leading slash in the name is fine, since
            // File joins the parent and the child.
            backupDB = new File(backupDir, filename_plus_date);

            src = new FileInputStream(currentDB).getChannel();
            dst = new FileOutputStream(backupDB).getChannel();
            // Copies the whole file in one transfer starting at position 0. A missing source or
            // directory makes a stream constructor throw, and the catch shows the message in a
            // toast.
            dst.transferFrom(src, 0, src.size());

            Log.d("BACKUP", "backupDB.size  =" + dst.size());
            Log.d("BACKUP", "currentDB.size =" + src.size());

            backupPath=pathOfBackupDirectory+filename_plus_date;
            // The channels are closed here and again in finally; closing a channel that is already
            // closed has no effect.
            src.close();
            dst.close();
            util.CustomToast(mContext, "Backup Successful to\n" + backupDB, 7, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BACKUP", "ERR:" + e.getMessage());
            util.CustomToast(mContext, "File Failed:" + e.getMessage(), 3, true);
        } finally {
            Log.d("BACKUP", "FINALLY");
            try {
                if (src != null) {
                    src.close();
                }
            } catch (IOException ignore) { }
            try {
                if (dst != null) {
                    dst.close();
                }
            } catch (IOException ignore) { }
            // Offer to share the backup file if it was written
            Intent intent = new Intent(Intent.ACTION_SEND);
            File parcelFile = new File(backupPath);
            Log.d("BACKUP", backupPath);
            Log.d("BACKUP", "FILE EXISTS:"+parcelFile.exists());
            if(parcelFile.exists()) {
                intent.setType("application/octet-stream");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+backupPath));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share File...");
                intent.putExtra(Intent.EXTRA_TEXT, "Share File...");
                startActivity(Intent.createChooser(intent, "Share File"));
            }
        }
    }

    /**
     * Copies the chosen file byte for byte over the live database path, reports the label returned
     * by detectAndroidOrIOS, then schedules the restart. A missing source only shows a toast. Any
     * exception shows "Restore Failed!" and schedules no restart.
     */
    private void copyBackupToProdDB(String backupFileDr) { /** Copying Database from SDcard to internal App Storage **/
        try {
            File data = Environment.getDataDirectory();
            File backupDB = new File(backupFileDr);
            // File collapses the extra slashes, giving the same /data/data path that backupDB
            // reads.
            File currentDB = new File(data, "///data/com.zallalio.tplus/databases/tplus.sql");

            Log.d("STRUCT", "COPY FROM DIR=" + backupDB.toString());
            Log.d("STRUCT", "TO dest DIR=" + currentDB.toString());

            if (backupDB.exists()) {
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    Log.d("STRUCT", "backupDB.size =" + src.size());
                    Log.d("STRUCT", "currentDB.size =" + dst.size());

                    dst.transferFrom(src, 0, src.size());
                }
                StudentRepo studentRepo = new StudentRepo(mContext);
                String which_db=studentRepo.detectAndroidOrIOS("///data/com.zallalio.tplus/databases/tplus.sql");
                String message="";
                if(which_db.contains("IOS")){
                    message = "Restore Successful from "+which_db+"\nRestarting app in 5 seconds to complete restore";
                }else{
                    message = "Restore Successful from " + which_db + "\nRestarting app in 5 seconds to complete restore";
                }

                // Kill the process so the app restarts with the restored database
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                };
                // The toast below is shown first. The process is killed 7000 ms after scheduling,
                // and the app then reopens the restored file on its next start.
                timer.schedule(timerTask, 7000);
                util.CustomToast(mContext, message, 6, false);
            } else {
                util.CustomToast(mContext, "Database not found", 3, true);
            }
        } catch (Exception e) {
            Log.d("FILE", "EXC: " + e.getMessage());
            e.printStackTrace();
            util.CustomToast(mContext, "Restore Failed!", 3, true);
        }
    }

    /**
     * Returns true only for the MEDIA_MOUNTED state. A read-only mount and every other state
     * return false.
     */
    public static boolean canWriteOnExternalStorage() {
        // get the state of your external storage
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // if storage is mounted return true
            Log.d("BACKUP", "Yes, can write to external storage.");
            return true;
        }
        return false;
    }

    /**
     * Shows the splash image in a dialog. Its single neutral button has a null listener, so
     * tapping it only dismisses the dialog.
     */
    private void showWhatsNew(){
        ImageView view = new ImageView(mContext);
        view.setImageResource(R.drawable.splash_startup);
        new AlertDialog.Builder(mContext, R.style.splashScreenTheme)
                .setTitle(getString(R.string.whats_new))
                .setIcon(R.drawable.ic_info_black_24dp)
                .setView(view)
                .setNeutralButton(getString(R.string.done), null).show();
    }
    /**
     * Opens the system document picker for any MIME type, with read and write grant flags. The
     * result returns under code 2000, so the chosen file is restored.
     */
    public void openDirectory(Uri uriToLoad) {
        // Choose a file using the system's file picker.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.setType("*/*");

        startActivityForResult(intent, PICK_RESTORE_FILE_REQUEST_CODE);
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data){
        super.onActivityResult(reqCode, resultCode, data);
        // Only a non-null data intent is checked; resultCode is not.
        if (reqCode == 2000) {
            try {
                Log.d("FILES", "on activity result");
                if (data != null) {
                    final Uri uri = data.getData();
                    // The content-resolver stream is passed on, and copyInputStreamToFile closes
                    // it.
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                    newrestoreDB(inputStream);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The tree picker result is only acknowledged with a hint toast. The granted URI is
        // neither kept nor persisted.
        if (reqCode == 3000) {
            if (data != null) {
                try {
                    String message = "Now tap Restore Data to show backup files";
                    util.CustomToast(mContext, message, 6, false);

                }catch(Exception e){}
            }

        }
    }

    /**
     * Stages the picked stream as tplus.db in the cache directory. restoreDatabaseFile then
     * overwrites the helper's database file, deletes the staged copy and schedules the restart.
     * The helper is then opened writable and closed once, before the kill. A copy failure
     * (IllegalStateException) and a restore failure (IOException) both land in the catch.
     */
    private void newrestoreDB(InputStream inputStream) {
        System.currentTimeMillis();
        try {
            String tmpFolderPath =getActivity().getCacheDir().getPath();
            File toFile= new File(tmpFolderPath+"/tplus.db");

            copyInputStreamToFile(inputStream, toFile);
            restoreDatabaseFile(getActivity(), toFile, dbHelper.getDatabaseName());
            SQLiteDatabase db = (dbHelper).getWritableDatabase();
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
            util.CustomToast(mContext, "Restore Failed!", 3, true);
        }

    }

    public void restoreDatabaseFile(Context ctx, File srcFile, String destAppDbFile)
            throws IOException {
        // Closes the helper's open connection before the file under it is replaced.
        dbHelper.close();
        // getDatabasePath turns the helper's database name into an absolute path under the app's
        // databases directory.
        File destFile = new File(ctx.getDatabasePath(destAppDbFile).getPath());
        // If the staged file is missing, the method returns with no toast and no restart.
        if (srcFile.exists()) {
            // Passing true makes copyFile delete the staged source afterwards, whether the copy
            // succeeded or not.
            if (!copyFile(srcFile, destFile, true)) {
                throw new IOException("Restore copy failed");
            }
            StudentRepo studentRepo = new StudentRepo(mContext);
            String which_db = studentRepo.detectAndroidOrIOS(destFile.getAbsolutePath());

            String message = "";
            if (which_db.contains("IOS")) {
                message = "Restore Successful from " + which_db + "\nRestarting app in 5 seconds to complete restore";
            } else {
                message = "Restore Successful from " + which_db + "\nRestarting app in 5 seconds to complete restore";
            }

            util.CustomToast(mContext, message, 6, false);
            // Kill the process so the app restarts with the restored database
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            };
            // The delay is 7000 ms, and the success toast above is queued before the timer starts.
            timer.schedule(timerTask, 7000);

        }
    }

    /**
     * Reads until read() returns -1 at end of stream. Both streams are closed in every case. Read
     * or write errors are logged and rethrown unchecked, so the caller does not go on with a
     * partial file.
     */
    private void copyInputStreamToFile(InputStream in, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // Each chunk holds at most 1024 bytes. The loop stops on the first read that returns 0
            // or less.
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
        } catch (Exception e){
            e.printStackTrace();
            throw new IllegalStateException("Copy failed", e);
        } finally {
            // Ensure that the InputStreams are closed even if there's an exception.
            try {
                if ( out != null ) {
                    out.close();
                }

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("FILES", "EXC " + "COPYINPUTSTREAM");
            }

        }
    }

    /**
     * Stream-to-stream variant that copies in 1024-byte chunks. A read or write error returns
     * false instead of throwing. Both streams are closed before it returns, and close errors are
     * ignored.
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FILES", "EXC " + "COPYfile inputstream");
            return false;
        } finally {
            try {
                if ( in != null ) {
                    in.close();
                }
                if ( out != null ) {
                    out.close();
                }
            }
            catch (Exception ignore){ }
        }
        return true;
    }

    /**
     * Returns true only when transferTo returns without throwing. A source that cannot be opened
     * throws FileNotFoundException before anything else. A destination that cannot be opened
     * closes the source stream and rethrows.
     */
    public static boolean copyFile(File sourceFile, File destinationFile, boolean autoCloseStreams)
            throws IOException {

        FileInputStream inStream = new FileInputStream(sourceFile);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(destinationFile);
        } catch (IOException e) {
            inStream.close();
            throw e;
        }
        FileChannel in = null;
        FileChannel out = null;

        boolean result = false;
        try {
            in = inStream.getChannel();
            out = outStream.getChannel();
            // Transfers from position 0 for the source's full size. Any exception here is
            // swallowed and leaves result false.
            in.transferTo(0, in.size(), out);
            result = true;
        } catch (Exception e) {
            // copy failed, result stays false
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            // The source file is deleted whether or not the copy succeeded
            if (autoCloseStreams) {
                sourceFile.delete();
            }
        }

        return result;
    }

    private void allowDocumentsFolderPermission() {
        Log.d("FILES", "allowDocumentsFolderPermission");
        // createOpenDocumentTreeIntent on a storage volume needs API 29. Below that this method
        // does nothing, and the button is hidden anyway.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q) {
            try {
                StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                StorageVolume primaryStorageVolume = storageManager.getPrimaryStorageVolume();
                Intent intent = primaryStorageVolume.createOpenDocumentTreeIntent();

                // Any failure from here on, including a missing initial URI, is caught below and
                // only logged, and the picker is not started.
                Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
                String scheme = uri.toString();
                Log.d("FILES", "INITIAL_URI scheme: " + scheme);

                // Point the tree picker at the Documents folder
                String tempUri = scheme.replace("/root/", "/document/");
                // For example, a URI holding /root/X becomes /document/X%3ADocuments, where %3A is
                // the URL-encoded colon.
                Uri uri2 = Uri.parse((tempUri + "%3A" + "Documents"));
                intent.putExtra("android.provider.extra.INITIAL_URI", uri2);
                Log.d("FILES", "uri: " + uri2.toString());
                // The result comes back under 3000 and only triggers the hint toast in
                // onActivityResult.
                startActivityForResult(intent, 3000);

            } catch(Exception e){
                Log.d("FILES", "ERROR ALLOW PERMS : " + e.getMessage());
            }
        }

    }

}
