/*
 * Hosts a preference screen and keeps it in step with the default SharedPreferences. On create,
 * the activity puts a fragment built from R.xml.preferences into android.R.id.content. While the
 * activity is resumed, a listener copies most changed values into the matching preference's
 * summary. Pressing back reads fourteen text preferences from that fragment, writes each back as a
 * string under the same key, and finishes. The static Read, Write, ReadBoolean and WriteBoolean
 * helpers read and write single keys, and loadSettings does the reverse of saving by pushing
 * stored strings into the preferences.
 */
package com.zallalio.tplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

/**
 * The screen's content comes from the nested fragment placed in android.R.id.content, not from
 * preferences added to the activity itself.
 */
public class PrefsFragment extends PreferenceActivity
{
    /**
     * Filled only by loadSettings, which looks these up on the activity rather than through the
     * fragment.
     */
    EditTextPreference txtName,txtYourPhone,txtLine1,txtLine2,txtLine3,txtHeading,txtSubHeading,txtNameTitle,txtSigTitle,txtDisclaimer;
    EditTextPreference txtSymbol,txtManagerNameTitle,txtManagerSigTitle,txtLabourTitle;
    CheckBoxPreference chkShowAmount;
    /**
     * String copies of preference values: saveSettings fills them from the fragment and
     * loadSettings fills them from storage; strUnits is set only by loadSettings.
     */
    String strYourName,strYourPhone,strLine1,strLine2,strLine3,strHeading,strSubHeading,strNameTitle,strSigTitle,strDisclaimer,strUnits;
    String strSymbol,strManagerNameTitle,strManagerSigTitle,strLabourTitle;


    SharedPreferences sharedPref;
    /**
     * Holds the last value the listener wrote into a summary.
     */
    String prefixStr;
    ListPreference lstUnits;

    private Preference pref;
    private String summaryStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findFragmentPreference finds this fragment again by the same container id, so both must
        // use android.R.id.content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
    }

    /**
     * Kept public static so the framework can recreate the fragment on its own, without an outer
     * activity instance.
     */
    public static class MyPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

        }
    }

    /**
     * Registered in onResume and removed in onPause, so summaries follow changes only while the
     * screen is in the foreground.
     */
    SharedPreferences.OnSharedPreferenceChangeListener myPrefListner = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            Log.d("TEST","Prefs onSharedPreferenceChanged:"+key);
            // These two keys keep their summary as it is; every other key goes through getString,
            // which throws ClassCastException for a non-string value, so such keys must be listed
            // here.
            if(key.equals("paidfilter"))
            {
                // don't repaint summary

            } else if (key.equals("chkShowAmount"))
            {
                Log.d("TEST","show amount changed");
            }
            else
            {
                // show the stored value as the preference's summary text
                pref = findFragmentPreference(key);
                summaryStr = (String) pref.getSummary();
                prefixStr = sharedPreferences.getString(key, "");
                pref.setSummary(prefixStr);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(myPrefListner);
    }
    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(myPrefListner);
    }

    /**
     * Returns null when no fragment is attached to android.R.id.content yet, because the lookup
     * goes through that fragment.
     */
    private Preference findFragmentPreference(CharSequence key)
    {
        PreferenceFragment fragment = (PreferenceFragment) getFragmentManager().findFragmentById(android.R.id.content);
        return fragment != null ? fragment.findPreference(key) : null;
    }

    /**
     * Returns "" for a missing key, so callers cannot tell a missing key from one stored as empty.
     */
    public static String Read(Context c, String key)
    {
        SharedPreferences p;
        p = PreferenceManager.getDefaultSharedPreferences(c);
        String pref = p.getString(key, "");
        return pref;
    }
    /**
     * Uses commit, so the value is written before this returns; failures are logged and not
     * rethrown, so callers get no signal.
     */
    public static void Write(Context c, String key, String value)
    {
        try {
            SharedPreferences p;
            p = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = p.edit();
            editor.putString(key, value);
            editor.commit();

        } catch (RuntimeException e)
        {
            Log.d("TEST","ERR:"+e.getMessage().toString());
        }
        catch (Exception e)
        {
            Log.d("TEST","ERR:"+e.getMessage().toString());
        }
    }
    /**
     * The caller's dbloc is returned when the key has no stored value.
     */
    public static boolean ReadBoolean(Context c,String key,boolean dbloc)
    {
        SharedPreferences p;
        p= PreferenceManager.getDefaultSharedPreferences(c);
        boolean pref=p.getBoolean(key,dbloc);
        return pref;
    }
    /**
     * Like Write but for booleans, also committed at once and with no exception handling.
     */
    public static void WriteBoolean(Context c,String key,boolean value)
    {
        SharedPreferences p;
        p= PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }
    /**
     * Reads the current text of each fragment preference and writes it back under the same key it
     * was read from, so each key keeps its name in storage.
     */
    private void saveSettings()
    {
        Log.d("TEST","Saving settings");
        EditTextPreference txtValue = (EditTextPreference)findFragmentPreference("yourname");
        strYourName=txtValue.getText();
        EditTextPreference txtValue2 = (EditTextPreference)findFragmentPreference("yourphone");
        strYourPhone=txtValue2.getText();

        EditTextPreference txtValue3 = (EditTextPreference)findFragmentPreference("line1");
        strLine1=txtValue3.getText();

        EditTextPreference txtValue4 = (EditTextPreference)findFragmentPreference("line2");
        strLine2=txtValue4.getText();

        EditTextPreference txtValue5 = (EditTextPreference)findFragmentPreference("line3");
        strLine3=txtValue5.getText();

        EditTextPreference txtValue6 = (EditTextPreference)findFragmentPreference("heading");
        strHeading=txtValue6.getText();

        EditTextPreference txtValue7 = (EditTextPreference)findFragmentPreference("subheading");
        strSubHeading=txtValue7.getText();

        EditTextPreference txtValue8 = (EditTextPreference)findFragmentPreference("nametitle");
        strNameTitle=txtValue8.getText();

        EditTextPreference txtValue9 = (EditTextPreference)findFragmentPreference("sigtitle");
        strSigTitle=txtValue9.getText();

        EditTextPreference txtValue10 = (EditTextPreference)findFragmentPreference("disclaimer");
        strDisclaimer=txtValue10.getText();

        EditTextPreference txtValue12 = (EditTextPreference)findFragmentPreference("symbol");
        strSymbol=txtValue12.getText();

        EditTextPreference txtValue13 = (EditTextPreference)findFragmentPreference("managernametitle");
        strManagerNameTitle=txtValue13.getText();

        EditTextPreference txtValue14 = (EditTextPreference)findFragmentPreference("managersigtitle");
        strManagerSigTitle=txtValue14.getText();

        EditTextPreference txtValue15 = (EditTextPreference)findFragmentPreference("labourtitle");
        strLabourTitle=txtValue15.getText();

        Write(this,"yourname",strYourName);
        Write(this,"yourphone",strYourPhone);
        Write(this,"line1",strLine1);
        Write(this,"line2",strLine2);
        Write(this,"line3",strLine3);
        Write(this,"heading",strHeading);
        Write(this,"subheading",strSubHeading);
        Write(this,"nametitle",strNameTitle);
        Write(this,"sigtitle",strSigTitle);
        Write(this,"disclaimer",strDisclaimer);
        // strUnits is only set when loadSettings has run, so otherwise the stored units value is
        // left as it is.
        if (strUnits != null) Write(this,"units",strUnits);
        Write(this,"symbol",strSymbol);
        Write(this,"managernametitle",strManagerNameTitle);
        Write(this,"managersigtitle",strManagerSigTitle);
        Write(this,"labourtitle",strLabourTitle);
    }
    /**
     * Reads each stored string and sets it as both the text and the summary of the same-keyed
     * preference, found on the activity.
     */
    private void loadSettings()
    {
        strYourName=Read(this,"yourname");
        strYourPhone=Read(this,"yourphone");
        strLine1 = Read(this,"line1");
        strLine2 = Read(this,"line2");
        strLine3 = Read(this,"line3");
        strHeading = Read(this,"heading");
        strSubHeading = Read(this,"subheading");
        strNameTitle = Read(this,"nametitle");
        strSigTitle = Read(this,"sigtitle");
        strDisclaimer = Read(this,"disclaimer");
        strUnits = Read(this,"units");
        strSymbol = Read(this,"symbol");
        strManagerNameTitle = Read(this,"managernametitle");
        strManagerSigTitle = Read(this,"managersigtitle");
        strLabourTitle = Read(this,"labourtitle");

        txtName = (EditTextPreference)findPreference("yourname");
        txtYourPhone = (EditTextPreference)findPreference("yourphone");
        txtLine1 = (EditTextPreference)findPreference("line1");
        txtLine2 = (EditTextPreference)findPreference("line2");
        txtLine3 = (EditTextPreference)findPreference("line3");
        txtHeading = (EditTextPreference)findPreference("heading");
        txtSubHeading = (EditTextPreference)findPreference("subheading");
        txtNameTitle = (EditTextPreference)findPreference("nametitle");
        txtSigTitle = (EditTextPreference)findPreference("sigtitle");
        txtDisclaimer = (EditTextPreference)findPreference("disclaimer");
        txtSymbol = (EditTextPreference)findPreference("symbol");
        txtManagerNameTitle = (EditTextPreference)findPreference("managernametitle");
        txtManagerSigTitle = (EditTextPreference)findPreference("managersigtitle");
        txtLabourTitle = (EditTextPreference)findPreference("labourtitle");

        txtName.setText(strYourName);
        txtName.setSummary(strYourName);

        txtYourPhone.setText(strYourPhone);
        txtYourPhone.setSummary(strYourPhone);

        txtLine1.setText(strLine1);
        txtLine1.setSummary(strLine1);
        txtLine2.setText(strLine2);
        txtLine2.setSummary(strLine2);
        txtLine3.setText(strLine3);
        txtLine3.setSummary(strLine3);
        txtHeading.setText(strHeading);
        txtHeading.setSummary(strHeading);
        txtSubHeading.setText(strSubHeading);
        txtSubHeading.setSummary(strSubHeading);
        txtNameTitle.setText(strNameTitle);
        txtNameTitle.setSummary(strNameTitle);
        txtSigTitle.setText(strSigTitle);
        txtSigTitle.setSummary(strSigTitle);
        txtDisclaimer.setText(strDisclaimer);
        txtDisclaimer.setSummary(strDisclaimer);
        txtSymbol.setText(strSymbol);
        txtSymbol.setSummary(strSymbol);
        txtManagerNameTitle.setText(strManagerNameTitle);
        txtManagerNameTitle.setSummary(strManagerNameTitle);
        txtManagerSigTitle.setText(strManagerSigTitle);
        txtManagerSigTitle.setSummary(strManagerSigTitle);
        txtLabourTitle.setText(strLabourTitle);
        txtLabourTitle.setSummary(strLabourTitle);

        lstUnits = (ListPreference)findPreference("units");
        // Stored "Mi" selects entry index 1; any other value, including the "" that Read returns
        // for a missing key, selects index 0.
        if(strUnits.equals("Mi"))
        {
            lstUnits.setValueIndex(1);
        }else
        {
            lstUnits.setValueIndex(0);
        }

    }
    /**
     * A RuntimeException from saveSettings skips the toast and finish, so the screen stays open
     * and the error is only logged.
     */
    @Override
    public void onBackPressed()
    {
        try{
            saveSettings();
            Toast.makeText(this,"Settings Saved",Toast.LENGTH_LONG).show();
            finish();
        }catch (RuntimeException e)
        {
            Log.d("TEST","ERROR on back:"+e.getMessage().toString());
        }

    }
}
