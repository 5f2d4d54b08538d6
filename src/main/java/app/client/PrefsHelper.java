/*
 * Static helpers read and write string and boolean values in the app's default SharedPreferences.
 * Each writer saves synchronously with commit, so a read right afterwards sees the new value. The
 * class also extends PreferenceActivity and declares the change listener, leaving
 * onSharedPreferenceChanged to subclasses.
 */
package app.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public abstract class PrefsHelper extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener  {

    public static String getStringPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key comes back as an empty string, not null.
        return prefs.getString(key, "");
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultBoolean)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultBoolean);
    }

    public static void putStringPref(Context context, String strKey, String strValue) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(strKey, strValue);
            editor.commit();
        }
        catch (RuntimeException re)
        {
            // Write failures are only logged, so callers get no signal that the value was not
            // saved.
            Log.d("Prefs","ERR:" + re.getMessage().toString());
        }
        catch (Exception ex){
            Log.d("Prefs","ERR:" + ex.getMessage().toString());
        }
    }

    public static void putBooleanPref(Context context, String strKey, boolean boolValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(strKey, boolValue);
        editor.commit();
    }
}
