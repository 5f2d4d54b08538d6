package com.zallalio.tplus.pdfcreator;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zallalio.tplus.R;

/**
 * The receipt editor's settings: folder, folderDef, title, imageQuality (a number kept as text)
 * and rotate, stored in the default shared preferences where the editor reads them.
 */
public class UserSettingsActivity extends Activity {

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pdf_user_settings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pdf_settings);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
