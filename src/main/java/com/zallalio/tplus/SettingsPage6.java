/*
 * Fragment for a settings page with two bordered buttons: one opens a web article in an external
 * viewer, the other opens the system folder picker so the user can grant lasting access to a
 * folder. The context saved in onAttach is used later by the click handlers and the result
 * handler, so they depend on the fragment being attached. The picker is launched with
 * REQUEST_ACTION_OPEN_DOCUMENT_TREE, and onActivityResult acts only on a successful result
 * carrying that same code and a URI.
 */
package com.zallalio.tplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class SettingsPage6  extends Fragment implements View.OnClickListener {
    protected View mView;
    Button btnLink;
    Button btnAllowPermissions;
    /**
     * Set in onAttach and used for toasts, the storage service and the content resolver; it stays
     * null until the fragment is attached.
     */
    private Context mContext;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("SETT","SETTINGS PAGE 6");
        // attachToRoot is false because the container adds the returned view itself; passing true
        // would add it twice.
        view = inflater.inflate(R.layout.activity_settings_6, container, false);
        mView = view;
        btnLink=view.findViewById(R.id.btnLink);
        btnLink.setOnClickListener(this);
        btnLink.setBackgroundResource(R.drawable.button_border);
        // mView was just set to the same inflated view, so this lookup matches the one on view
        // above.
        btnAllowPermissions=mView.findViewById(R.id.btnAllowPermission);
        btnAllowPermissions.setOnClickListener(this);
        btnAllowPermissions.setBackgroundResource(R.drawable.button_border);
        return view;
    }
    @Override
    public void onClick(View v)
    {
        // Click events from views with other ids fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.btnLink:
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://9to5google.com/2021/03/23/android-apps-crashing-webview/"));
                    // If no installed app can handle ACTION_VIEW for this URI, startActivity
                    // throws and the catch below shows the error text instead.
                    startActivity(myIntent);
                } catch (Exception e) {
                    //this shouldn't happen but just in case to stop the app crashes:
                    UtilityFunctions UF = new UtilityFunctions(mContext);
                    String x = "No browser found. "+e.toString();
                    UF.CustomToast(mContext, x,7,true);
                }
                break;
            case R.id.btnAllowPermission:
                allowDocumentsFolderPermission();
                break;
        }
    }
    /**
     * Request code shared by the picker launch and onActivityResult; results for any other code
     * are ignored.
     */
    private static final int REQUEST_ACTION_OPEN_DOCUMENT_TREE = 3000;
    /**
     * Shows the instruction toast first, so it appears on every Android version, but starts the
     * picker only on Android 10 (Q) and later. On those versions it takes the primary volume's
     * open-tree intent, rewrites its initial URI to point at Documents, then starts the picker.
     * Any exception along the way is logged and the picker is not shown.
     */
    private void allowDocumentsFolderPermission() {

        Log.d("FILES","allowDocumentsFolderPermission");
        UtilityFunctions UF = new UtilityFunctions(mContext);
        String x = "Tap 'Use this Folder' after selecting the documents then tpdf folder.";
        UF.CustomToast(mContext, x,7,true);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                StorageVolume primaryStorageVolume = storageManager.getPrimaryStorageVolume();
                Intent intent = primaryStorageVolume.createOpenDocumentTreeIntent();
                // This key is the documents-provider extra that tells the picker where to open; it
                // is read here so it can be edited and written back.
                Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
                String scheme = uri.toString();
                Log.d("FILES", "1-INITIAL_URI scheme: " + scheme);
                // Every "/root/X" becomes "/document/X", then "%3ADocuments" (an encoded
                // colon) is appended, giving ".../document/X%3ADocuments". A URI without
                // "/root/" only gets the suffix.
                scheme = scheme.replace("/root/", "/document/");
                Log.d("FILES", "2-INITIAL_URI scheme: " + scheme);
                scheme += "%3ADocuments";
                uri = Uri.parse(scheme);
                // Replacing the extra under the same key makes the picker open at the rewritten
                // location instead of the volume's default.
                intent.putExtra("android.provider.extra.INITIAL_URI", uri);
                Log.d("FILES", "uri: " + uri.toString());
                // Called on the fragment, so the picked URI comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_ACTION_OPEN_DOCUMENT_TREE);
            }
        } catch (Exception e){Log.d("FILES","ERROR ALLOW PERMS : "+e.getMessage());}
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACTION_OPEN_DOCUMENT_TREE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            // Keeps only the read and write grant bits from the returned flags, because those are
            // the access modes passed to takePersistableUriPermission. For example, flags with
            // read, write and other bits set reduce to read plus write.
            int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // Keeps the granted access after the app restarts; if the call fails, for example
                // with a SecurityException, the error is only logged and access is not kept.
                mContext.getContentResolver().takePersistableUriPermission(data.getData(), flags);
            } catch (Exception e) {Log.d("FILES","ERROR TAKE PERMS : "+e.getMessage());}
        }
    }
    private void addListeners() {
    }
}
