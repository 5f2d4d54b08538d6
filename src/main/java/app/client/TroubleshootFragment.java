/*
 * Troubleshooting screen with three buttons: one opens an external web article in a browser, one
 * opens the system folder picker at Documents/tpdf on Android 10 and later, and one finishes the
 * host activity. onAttach stores the context that the click handlers use for toasts and system
 * services, so it must run before any click.
 */
package app.client;

import com.zallalio.tplus.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class TroubleshootFragment extends Fragment implements View.OnClickListener {

    View rootView;
    Button openWebviewFaqButton;
    Button allowFolderButton;
    Button closeButton;
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Set gui details
     *
     * @param savedInstanceState bundle
     * @return root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        Log.d("SETT", "SETTINGS PAGE 6");
        rootView = inflater.inflate(R.layout.fragment_troubleshoot, container, false);
        // contentView holds the same inflated view as rootView, and the lookups below use either
        // one.
        contentView = rootView;

        closeButton = (Button) rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        closeButton.setBackgroundResource(R.drawable.green_button);

        openWebviewFaqButton = (Button) contentView.findViewById(R.id.btn_open_web_faq);
        openWebviewFaqButton.setOnClickListener(this);
        openWebviewFaqButton.setBackgroundResource(R.drawable.green_button);

        allowFolderButton = (Button) contentView.findViewById(R.id.btn_allow_folder);
        allowFolderButton.setOnClickListener(this);
        allowFolderButton.setBackgroundResource(R.drawable.green_button);

        return rootView;
    }

    /**
     * Set in onCreateView to the inflated root.
     */
    protected View contentView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_open_web_faq:

                // A failure to start the view intent, such as no browser, shows the exception text
                // in a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://9to5google.com/2021/03/23/android-apps-crashing-webview/"));
                    startActivity(intent);
                } catch (Exception e) {
                    ReportUtils helper = new ReportUtils(context);
                    String msg = "No browser found. " + e.toString();
                    helper.showToast(context, msg, 7, true);
                }
                break;

            case R.id.btn_allow_folder:
                allowDocumentsFolderPermission();
                break;

            case R.id.btn_close:
                // Ends the whole host activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    /**
     * Opens the folder picker at the tpdf folder (Android 10 and later)
     */
    private void allowDocumentsFolderPermission() {
        Log.d("FILES", "allowDocumentsFolderPermission");
        ReportUtils helper = new ReportUtils(context);
        // The toast comes before the version check, so below Q it appears with no picker after it.
        helper.showToast(context, "Tap 'Use this Folder' after selecting the documents then tpdf folder.", 7, true);


        // createOpenDocumentTreeIntent needs API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                Intent intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                Uri uri;
                Uri scheme = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

                String target = scheme.toString();
                Log.d("FILES", "1-INITIAL_URI scheme: " + target);
                // A URI ending in /root/primary becomes /document/primary%3ADocuments%2Ftpdf,
                // the Documents/tpdf folder on primary storage.
                target = target.replace("/root/", "/document/");

                Log.d("FILES", "2-INITIAL_URI scheme: " + target);
                target += "%3ADocuments%2Ftpdf";

                uri = Uri.parse(target);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                Log.d("FILES", "uri: " + uri.toString());

                // Request code 3000 matches the code BackupRestoreFragment uses for the same
                // picker; any exception, including a missing initial URI, is only logged.
                startActivityForResult(intent, 3000);
            } catch (Exception e) {
                Log.d("FILES", "ERROR ALLOW PERMS : " + e.getMessage());
            }
        }
    }
}
