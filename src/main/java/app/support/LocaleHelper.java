/*
 * Stores the app's chosen language in the default SharedPreferences and applies it to a Context.
 * attachBaseContext reads the saved language, falling back to the device's current default, and
 * passes it to setLocale, which saves it again and builds the localized Context. On API 24 and
 * later a new configuration Context is returned. On older versions the given Context's resources
 * are updated in place and the same Context is returned. Both paths also change the JVM-wide
 * default Locale.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public abstract class LocaleHelper {
    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("Locale.Helper.Selected.Language", defaultLanguage);
    }

    public static Context attachBaseContext(Context context) {
        String lang = Locale.getDefault().getLanguage();
        // Going through setLocale rewrites the stored value each time, so the fallback language is
        // saved on first use.
        return setLocale(context, getPersistedLanguage(context, lang));
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        // apply writes to disk asynchronously, but the new value is visible to readers of these
        // preferences at once.
        editor.apply();
    }

    public static Context setLocale(Context context, String language) {
        persistLanguage(context, language);

        // Callers must use the returned Context; on API 24 and later the resources of the Context
        // passed in keep their old locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? updateResourcesApi24(context, language) : updateResourcesLegacy(context, language);
    }

    private static Context updateResourcesApi24(Context context, String language) {

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Setting the layout direction from the locale makes right-to-left languages mirror the
        // layout.
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }

    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The public locale field is set directly on older versions, and updateConfiguration
        // changes the Context's Resources in place, so views inflated afterwards use the new
        // language.
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
