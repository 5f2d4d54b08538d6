/*
 * Static and instance helpers for time and leave reports. They convert and format times, dates and
 * hour totals, and compare version strings. They read per-day limits, tax settings and leave
 * allocations from preferences through PrefsHelper, build HTML fragments for reports, and copy,
 * delete and locate files and directories. dayOfWeek feeds the per-day limit and multiplier
 * lookups, getTaxLabel and getTaxRate feed buildTaxBreakdown, and formatHours feeds
 * buildLeaveSummaryHtml. loadLocale changes the Resources configuration as a side effect, and
 * formatDate calls it whenever a language preference is stored.
 */
package app.client;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.zallalio.tplus.R;

import app.support.DeviceInfo;
import app.license.LicenseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportUtils {

    /**
     * Each constructor sets only one of these two fields and leaves the other null;
     * buildBackupFileName reads context, so it needs an instance made with the Context
     * constructor.
     */
    private Context context;
    private Activity activity;

    public ReportUtils(Context context){
        this.context = context;
    }

    public ReportUtils(Activity activity){
        this.activity = activity;
    }
    /**
     * Turns "H:mm"-style text into a 12-hour string, for example "13:30" gives "1:30pm", "00:15"
     * gives "12:15am" and "12:00" gives "12:00pm"; the minutes part is copied unchanged. Null or
     * empty input gives "", and with is12hrformat false the input comes back as it was.
     */
    public static String to12HourTime(String time, boolean is12hrformat) {

        if (TextUtils.isEmpty(time)) {
            time = "";
        }
        // The literal text "null" is passed through untouched rather than parsed, so a stored
        // "null" never reaches Integer.parseInt.
        if (time != null && !time.isEmpty() && !time.equals("null") && is12hrformat) {
            String hours = "0";
            String mins = "0";
            if (time.contains(":")) {
                String[] a = time.split(":");
                hours = a[0];
                mins = a[1];
            }

            int h1 = Integer.parseInt(hours);

            String period = "";
            String hourStr = "";

            // Hour 0 becomes 12 am and hour 12 stays 12 pm; only hours above 12 are reduced by 12.
            if (h1 == 0) {
                hourStr = "12";
                period = "am";
            } else if (h1 == 12) {
                hourStr = String.valueOf(h1);
                period = "pm";
            } else if (h1 < 12) {
                hourStr = String.valueOf(h1);
                period = "am";
            } else {
                hourStr = String.valueOf(h1 - 12);
                period = "pm";
            }

            String hour = "" + hourStr + ":" + mins + period;
            return hour;
        } else {
            return time;
        }
    }

    /**
     * Builds a UTC midnight from the date's local year, month and day fields, so two dates compare
     * by calendar day and a daylight-saving shift cannot change the difference.
     */
    private static long utcDayMillis(Date date) {
        return Date.UTC(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
    }

    /**
     * Parses "yyyy-MM-dd" and re-formats it with the device's short date format for the given
     * context; text that does not parse is returned unchanged.
     */
    public static String formatDateLocalized(String dateString, Context context) {
        DateFormat system = new SimpleDateFormat("yyyy-MM-dd");
        Date l = null;
        try {
            l = system.parse(dateString);
        } catch (ParseException e) {
            return dateString;
        }
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        String toUser = dateFormat.format(l);
        return toUser;
    }

    /**
     * Whole days from a to b, negative when b is earlier. Both values are exact UTC midnights, so
     * the division by 86,400,000 ms has no remainder to truncate.
     */
    public static int daysBetween(Date a, Date b) {
        final long date1 = utcDayMillis(a);
        final long date2 = utcDayMillis(b);

        return (int) ((date2 - date1) / (1000 * 60 * 60 * 24));
    }

    public static String getPublicKey() {
        String mkey = "YOUR_LICENSE_PUBLIC_KEY";
        return mkey;

    }

    /**
     * Zero-pads to two digits: 7 gives "07" and 12 gives "12"; negative values also get a "0"
     * prefix, so -3 gives "0-3".
     */
    public static String twoDigits(int n) {
        String n1 = "";
        if (n >= 10) n1 = String.valueOf(n);
        else n1 = "0" + String.valueOf(n);
        return n1;
    }

    /**
     * Appends spaces until the length is n + 1, so padRight("ab", 3) returns "ab  " (four
     * characters); a string already longer than n is returned as is.
     */
    public static String padRight(String s, int n) {
        for (int i = s.length(); i <= n; i++) s = s + " ";
        return s;
    }

    /**
     * Parses with US symbols, so "." is the decimal point whatever the device locale; text that
     * fails to parse is logged and 0.0 is returned.
     */
    public static Double parseDecimal(String sval) {

        DecimalFormat format = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        Double res = 0.0d;

        try {
            res = format.parse(sval).doubleValue();
        } catch (ParseException e) {
            Log.d("TEST", "Couldnt parse TL. Error is " + e.toString());
        }

        return res;
    }


    /**
     * new BigDecimal(double) takes the exact binary value, so a value such as 2.675, stored just
     * below that, rounds to 2.67 rather than 2.68. Negative places throw IllegalArgumentException.
     */
    public static double roundHalfUp(double d, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Returns "" for null and otherwise the string itself, so callers can call length() on the
     * result without a null check.
     */
    public static String nullToEmpty(String s1) {
        String s2 = "";
        if (s1 != null) {
            try {
                if (s1.equals("")) s2 = "";
                else {
                    s2 = s1;
                }
            }
            catch (Exception ex) {
                Log.d("TEST", ex.getMessage().toString());
            }
        }
        else {
            s2 = "";
        }
        return s2;
    }

    /**
     * Mode 0 rounds toward negative infinity (2.99 at 0 places gives 2.0), mode 1 rounds half up;
     * any other mode leaves the scale alone, so d comes back unchanged.
     */
    public static double roundWithMode(double d, int places, int mode) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(d);
        if (mode == 0) bd = bd.setScale(places, RoundingMode.FLOOR);
        else if (mode == 1) bd = bd.setScale(places, RoundingMode.HALF_UP);

        return bd.doubleValue();
    }

    /**
     * Maps the stored "language" preference, given either as a code or as a name, to a Locale and
     * applies it to the app Resources. It returns that locale, or the JVM default when the
     * preference is empty.
     */
    public static Locale loadLocale(Context context) {
        Resources res = context.getResources();
        String lang = PrefsHelper.getStringPref(context, "language");

        // A non-empty value that matches none of the branches keeps the locale copied from the
        // current configuration, and that locale is still re-applied and returned.
        if (lang.length() > 0) {
            Configuration localeConf = new Configuration(res.getConfiguration());
            if (lang.equals("fr")) localeConf.locale = Locale.FRANCE;
            if (lang.equals("en")) localeConf.locale = Locale.ENGLISH;
            if (lang.equals("中文") || lang.equals("cn")) localeConf.locale = Locale.SIMPLIFIED_CHINESE;
            if (lang.equals("हिन्दी") || lang.equals("hi")) localeConf.locale = new Locale("hi", "IN");     // hindi
            if (lang.equals("it")) localeConf.locale = Locale.ITALIAN;
            if (lang.equals("Polish") || lang.equals("pl")) localeConf.locale = new Locale("pl", "PL");       // poland
            if (lang.equals("German") || lang.equals("de") || lang.equals("de_DE")) localeConf.locale = new Locale("de", "DE"); // german
            if (lang.equals("es") || lang.equals("Español")) localeConf.locale = new Locale("es", "ES"); // spanish
            if (lang.equals("pt") || lang.equals("Português")) localeConf.locale = new Locale("pt", "PT"); // portugese
            if (lang.equals("in") || lang.equals("Indonesian")) localeConf.locale = new Locale("in", "ID");
            if (lang.equals("da") || lang.equals("Danish")) localeConf.locale = new Locale("da", "DK");
            if (lang.equals("ar") || lang.equals("Arabic")) localeConf.locale = new Locale("ar", "EG");

            Log.d("LANG", "SET LANG=" + lang);

            // Changes the shared Resources configuration, so strings loaded from this context
            // afterwards use the new locale, not only the returned value.
            res.updateConfiguration(localeConf, res.getDisplayMetrics());
            return localeConf.locale;
        } else return Locale.getDefault();
    }

    /**
     * A true result only means the file existed before the call; the boolean from delete() is not
     * checked.
     */
    public static boolean deleteFile(File pdfFile) {
        if (pdfFile.exists()) {
            Log.d("TESTX", "DELETED FILE SUCCESS : " + pdfFile.toString());
            pdfFile.delete();
            return true;
        } else {
            Log.d("TESTX", "FILE DOESNT EXIST " + pdfFile.toString());
            return false;
        }
    }

    /**
     * Returns Calendar.DAY_OF_WEEK for a "yyyy-MM-dd" date, 1 for Sunday through 7 for Saturday,
     * or 0 when parsing fails.
     */
    public static int dayOfWeek(String date) {
        int weekday = 0;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar ddate = Calendar.getInstance();

        try {
            ddate.setTime(fmt.parse(date));
            weekday = ddate.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            weekday = 0;
            Log.d("PDF", "DATE ERROR:" + e.getMessage());
        }

        return weekday;
    }

    /**
     * Formats a decimal hour total. decimalorhour 0 gives hours and minutes with the stored
     * labels, 1 gives the raw total to two decimals, and 2 gives zero-padded "HH:mm". Any other
     * value returns "".
     */
    public static String formatHours(double total, boolean blanksWhenZero, int decimalorhour, Context context) {
        String _HHLabel=PrefsHelper.getStringPref(context,"HHlabel");
        String _MMLabel=PrefsHelper.getStringPref(context,"MMlabel");

        double value = total;
        int hours = (int)Math.floor(value);
        // This first product is in seconds: 2.5 hours gives hours 2 and 1800 s, split into mins2 =
        // 30 whole minutes and mins1 = 0 leftover seconds.
        int minutes = (int)((value - Math.floor(value)) * 3600);
        int mins1 = minutes % 60;
        int mins2 = minutes / 60;

        // Leftover seconds are rounded half up into whole minutes. For 0.9999 hours: 3599 s, so
        // mins2 = 59 and mins1 = 59, and 59.98 rounds to 60.
        minutes = (int) roundWithMode(mins1 / 60.0 + mins2, 0, 1);
        Locale en = new Locale("en");  // force locale to en

        // Carries a rounded 60 into the hour, so 0.9999 hours shows as 1 hour 0 minutes instead of
        // 0 hours 60 minutes.
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }

        String tvalue = "";
        // The blank check uses the rounded hours and minutes, so a total under 30 seconds, such as
        // 0.004 hours, counts as zero in every mode.
        if (decimalorhour == 0) {
            if (blanksWhenZero && hours == 0 && minutes == 0) return "";
            else if (hours == 0) tvalue = String.format(en, "%01d%s", minutes, _MMLabel);
            else {
                tvalue = String.format(en,"%2d%s %01d%s", hours, _HHLabel, minutes, _MMLabel);
            }
        } else if (decimalorhour == 1) {
            // Mode 1 prints the unrounded total, for example 1.25 gives "1.25", while mode 2 below
            // gives "01:15" for the same value.
            if (blanksWhenZero && hours == 0 && minutes == 0) return "";
            else tvalue = String.format(en, "%.2f", total);
        } else if (decimalorhour == 2) {
            if (blanksWhenZero && hours == 0 && minutes == 0) return "";
            else tvalue = String.format(en, "%02d%s%02d", hours, ":", minutes);      // 09:32  format

        }
        return tvalue;
    }

    // for label only
    public static String formatHoursLabel(double pvalue, boolean blanksWhenZero, Context context) {

        String _HHLabel=PrefsHelper.getStringPref(context,"HHlabel");
        String _MMLabel=PrefsHelper.getStringPref(context,"MMlabel");

        double total = pvalue;
        // Rounding to four places first keeps float noise out of the seconds step, so 1.9999999
        // becomes 2.0 and shows as 2 hours 0 minutes. Unlike formatHours, the output uses the
        // default locale.
        total = roundHalfUp(total, 4);
        int hours = (int)Math.floor(total);
        int minutes = (int)((total - Math.floor(total)) * 3600);
        int mins1 = minutes % 60;
        int mins2 = minutes / 60;

        minutes = (int) roundWithMode(mins1 / 60.0 + mins2, 0, 1);

        if (minutes == 60) {
            hours++;
            minutes = 0;
        }

        String tvalue = "";

            if (blanksWhenZero && hours == 0 && minutes == 0) return "";
            else tvalue = String.format("%2d%s %01d%s", hours, _HHLabel, minutes, _MMLabel);

        return tvalue;
    }


    /**
     * Converts 12-hour text such as "9:35pm" to "21:35" using US am/pm markers; empty input or a
     * parse failure gives "".
     */
    public static String convert12To24(String time) {
        // 9:35am
        if (time == "" || time.length() == 0) return "";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mma", Locale.US);
            Date date = null;
            String output = "";

            try {
                date = sdf.parse(time);
                SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.US);
                output = outputFormat.format(date);
            } catch (final ParseException e) {
                e.printStackTrace();
                output = "";
            }
            return output;
        }
    }

    /**
     * Converts "21:30" to "9:30PM"; Locale.US makes the marker an uppercase AM or PM. Empty input
     * or a parse failure gives "".
     */
    public static String convert24To12(String time) {
        // 21:30
        if (time == "" || time.length() == 0) return "";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
            Date date = null;
            String output = "";

            try {
                date = sdf.parse(time);
                SimpleDateFormat outputFormat = new SimpleDateFormat("h:mma", Locale.US);
                output = outputFormat.format(date);
            } catch (final ParseException e) {
                e.printStackTrace();
                output = "";
            }
            return output;
        }
    }

    /**
     * Checks for name inside the path directory and logs either outcome.
     */
    public static boolean fileExists(String path, String name) {
        File file = new File(path, name);
        if (file.exists()) {
            Log.d("ANDX", "FILE EXISTS : " + path + "/" + name);
            return true;
        } else {
            Log.d("ANDX", "NO FILE " + path + "/" + name);
            return false;
        }
    }

    /**
     * Streams inputPath into outputPath through a 1444-byte buffer, overwriting any existing
     * output. It returns true also when the source does not exist, in which case no output is
     * created, and false on any exception.
     */
    public static boolean copyFile(String inputPath, String outputPath) {
        InputStream in = null;
        OutputStream out = null;

        try {
            File f = new File(inputPath);
            if (f.exists()) {
                in = new FileInputStream(inputPath);
                out = new FileOutputStream(outputPath);

                byte[] buffer = new byte[1444];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Each stream is nulled right after closing so the finally block does not close it
                // a second time.
                in.close();
                in = null;

                out.close();
                out = null;
            }
            return true;
        } catch (Exception e) {
            Log.d("TEST", "Copy FILE ERR:" + e.getMessage().toString());
        } finally {
            // Closes whatever is still open after an exception in the copy loop; close errors are
            // ignored.
            try { if (in != null) in.close(); } catch (Exception e) { }
            try { if (out != null) out.close(); } catch (Exception e) { }
        }
        return false;
    }

    /**
     * Parses dt as "yyyy-MM-dd" and re-formats it with the caller's pattern fmt; a date that does
     * not parse gives "".
     */
    public static String formatDate(String dt, String fmt, Context context) {
        SimpleDateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date dd;
        String fdt = "";
        String lang=PrefsHelper.getStringPref(context,"language");
        try {
            dd = dfmt.parse(dt);

            SimpleDateFormat fdd = new SimpleDateFormat(fmt);

// With a language preference stored, loadLocale supplies the locale, so month and day names follow
// the app language rather than the device default; that call also updates the Resources
// configuration.
if (lang.length()>0) {
    Locale cloc=loadLocale(context);
    fdd=new SimpleDateFormat(fmt, cloc);
}
            fdt = fdd.format(dd);

        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("LANG1", "format = " + e.getMessage());
            fdt = "";
        }

        return fdt;
    }

    /**
     * Turns "H:mm" into hour and minute labels: "9:05" with "h" and "m" gives " 9h 5m", because
     * %2d pads the hour to two columns. Input that fails to split or parse is returned unchanged.
     */
    public static String formatTimeWithLabels(String ttime, boolean amPmFormat, String sHour, String sMinute) {

        if (TextUtils.isEmpty(ttime)) {
            ttime = "";
        }
        if (ttime != null && ttime.isEmpty() == false && ttime.equals("null") == false) {
            try {
                int h1, m1;

                String[] a = ttime.split(":");
                h1 = Integer.parseInt(a[0]);
                m1 = Integer.parseInt(a[1]);
                ttime = String.format("%2d%s %01d%s", h1, sHour, m1, sMinute);
            } catch (Exception ex) {
                Log.d("TEST", "ERROR " + ex.getMessage().toString());
            }
            return ttime;
        } else {
            return ttime;
        }
    }

    /**
     * Returns the private app directory named by the dir_timesheets string resource;
     * Context.getDir creates it when it is absent.
     */
    public String getAppDir(Context context){
        String name = context.getString(R.string.dir_timesheets);   //  "My Timesheets";
        Log.d("APPDIR","name = "+name);
        return context.getDir(name,Context.MODE_PRIVATE).toString();
    }


    /**
     * Builds "<label>_<sdate>_<name>_1.<extension>" and replaces characters unsafe in file names.
     * For label "bk", sdate "d1" and name "A&B c", "&" becomes a space and spaces become "_",
     * giving "bk_d1_A_B_c_1.db" for extension "db". The extension itself is not cleaned.
     */
    public String buildBackupFileName(String extension, String sdate) {
        String dblabel = context.getString(R.string.backup_label);
        String name = PrefsHelper.getStringPref(context, "yourname");
        dblabel += "_" + sdate + "_" +  name.replace("\\","_");
        // Order matters here: "&" is turned into a space before spaces are turned into "_", so an
        // ampersand also ends up as "_".
        String fn = String.format("%s_%s.%s", dblabel.replace("/", "_").replace("*", "_").replace("&", " ").replace("+", "_").replace("'", "_").replace("\"", "_").replace("?", "_").replace("!", "_").replace(" ", "_").replace(".", "_").replace(":", "-").replace(";", "-").replace("%", "-"), "1", extension);
        Log.d("DATA1","CLEANED = "+fn);
        return fn;
    }

    /**
     * Builds a <BR>-separated text block with device model, OS and SDK level, app build code,
     * subscription days and expiry, redeem and trial flags, locale, license and order strings, and
     * the device id.
     */
    public String buildSupportInfo(Context context) {
        PackageInfo pinfo = null;
        LicenseManager lm = new LicenseManager(context);
        String key = "";
        String sinfo = "";
        try {
            DeviceInfo info = new DeviceInfo(context);
            key = info.getDeviceId().toString();
            String goid = PrefsHelper.getStringPref(context, "gpaorderid");
            String exp = lm.getSubDate();
            // Only NameNotFoundException from this call is caught; it is thrown before anything is
            // appended, so that path returns just "~ ERR ~". Other exceptions reach the caller.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String ver = pinfo.versionName;
            int bid = pinfo.versionCode;

            sinfo += Build.MANUFACTURER + " ";
            sinfo += Build.MODEL ;

            sinfo += "<BR>";

            sinfo += " OS:"+ Build.VERSION.RELEASE+" ";
            sinfo += " SDK:"+Build.VERSION.SDK_INT+"  B:"+bid;
            sinfo += "<BR>";

            sinfo+=" DY:"+lm.daysUntilSubDate()+" ";
            sinfo += " EX:" + exp;
            sinfo += "<BR>";

            sinfo += " RC:" + PrefsHelper.getBooleanPref(context, "isredeemcode",false);
            sinfo += " TR:" + PrefsHelper.getStringPref(context, "trial");
            sinfo += "<BR>";

            Configuration configuration = context.getResources().getConfiguration();
            Locale locale;
            // Below API 24 only the single deprecated locale field exists; from API 24 the first
            // entry of the locale list is the primary one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale = configuration.locale;
            } else {
                locale = configuration.getLocales().get(0);
            }
            sinfo+=" LANG:"+locale.getLanguage()+" REGION:"+locale.getCountry();

            String s = PrefsHelper.getStringPref(context,"licence");
            if (s.length() > 0) sinfo += " "+s+"<BR>";
            if (goid.length()>0) sinfo+= "<BR>"+goid+"<BR>";
            sinfo +="ID:"+ key +"<BR>";
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            sinfo+="~ ERR ~";
            Log.d("EMAIL","ERROR"+sinfo);
        }
        Log.d("EMAIL", sinfo);
        return sinfo;
    }

    /**
     * Looks up the per-weekday hour preference chosen by dayOfWeek, so day 1 reads the Sunday key
     * and day 7 the Saturday key.
     */
    public double getDailyHourLimit(Context context, String sdate) {
        int day = dayOfWeek(sdate);
        double res = 0;
        String hours = "";

        if (day == 1) hours = PrefsHelper.getStringPref(context, "hourExceedingSun");          // Sunday
        if (day == 2) hours = PrefsHelper.getStringPref(context, "hourExceedingMon");
        if (day == 3) hours = PrefsHelper.getStringPref(context, "hourExceedingTue");
        if (day == 4) hours = PrefsHelper.getStringPref(context, "hourExceedingWed");
        if (day == 5) hours = PrefsHelper.getStringPref(context, "hourExceedingThu");
        if (day == 6) hours = PrefsHelper.getStringPref(context, "hourExceedingFri");
        if (day == 7) hours = PrefsHelper.getStringPref(context, "hourExceedingSat");

        // An unparseable date (day 0) or an empty preference leaves hours as "", and
        // Double.parseDouble then throws NumberFormatException to the caller.
        res = Double.parseDouble(hours);

        Log.d("PDF", "DAY:" + day + " DAY LIMIT = " + res);

        return res;
    }

    /**
     * Same weekday lookup as getDailyHourLimit, over the overtime multiplier keys; a date or
     * preference that cannot be parsed also ends in NumberFormatException.
     */
    public double getOvertimeMultiplier(Context context, String sdate) {
        int day = dayOfWeek(sdate);
        double res = 0;
        String mult = "";

        if (day == 1) mult = PrefsHelper.getStringPref(context, "OTMult_Sun");          // Sunday
        if (day == 2) mult = PrefsHelper.getStringPref(context, "OTMult_Mon");
        if (day == 3) mult = PrefsHelper.getStringPref(context, "OTMult_Tue");
        if (day == 4) mult = PrefsHelper.getStringPref(context, "OTMult_Wed");
        if (day == 5) mult = PrefsHelper.getStringPref(context, "OTMult_Thu");
        if (day == 6) mult = PrefsHelper.getStringPref(context, "OTMult_Fri");
        if (day == 7) mult = PrefsHelper.getStringPref(context, "OTMult_Sat");

        res = Double.parseDouble(mult);

        Log.d("PDF", "DAY:" + day + " DAY LIMIT = " + res);

        return res;
    }

    /**
     * Available external-storage bytes divided by 1,048,576 (2^20), so 4,294,967,296 bytes give
     * 4096; -1 is returned if StatFs fails.
     */
    public long getFreeSpaceMb() {
        long free = -1;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            free = ((long) stat.getBlockSizeLong() * (long) stat.getAvailableBlocksLong() / 1048576);
        } catch (Exception ex) {

        }
        return free;
    }


    public void logMemoryUsage() {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        // The Debug totals are in kilobytes, so dividing by 1024.0 gives megabytes.
        Log.d("TEST", String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                memInfo.getTotalPss() / 1024.0,
                memInfo.getTotalPrivateDirty() / 1024.0,
                memInfo.getTotalSharedDirty() / 1024.0));
    }

    /**
     * Returns the primary locale's language and country codes, or "LANG: ERROR" if reading the
     * configuration throws.
     */
    public String getLocaleInfo(Context context) {
        String sinfo="LANG: ERROR";
        try {

            Configuration configuration = context.getResources().getConfiguration();
            Locale locale;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale = configuration.locale;
            } else {
                locale = configuration.getLocales().get(0);
            }
            sinfo=" LANG:"+locale.getLanguage()+" REGION:"+locale.getCountry();
        } catch (Exception e) {

        }
        return sinfo;
    }

    public String getAppLabel(Context context){
        return context.getString(R.string.plaintxt_mytimesheets);
    }

    public String getExternalStoragePath(Context context){
        String source="";

                source=Environment.getExternalStorageDirectory().toString();

        return source;
    }
    public String getMoneyLabel(Context context){
        Log.d("TEST","");
        // Prefixes the localized money report title with a fixed symbol character and a space.
        return "\uD83D\uDCB5 "+context.getResources().getString(R.string.title_moneyreport);
    }

    /**
     * Falls back from the app's root external files directory to its Documents and then Downloads
     * subdirectories when a call returns null, which happens when external storage is not
     * available.
     */
    public String getExternalFilesPath(Context context){
        File files=context.getExternalFilesDir(null);
        if (files==null) files=context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (files==null) files=context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        Log.d("FOLD",files.toString());
        return files.toString();
    }

    public String getPublicTpdfPath(Context context){
        File files1=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/tpdf");
        File files2=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/tpdf");
        // Prefers Documents/tpdf when that directory exists; otherwise it returns the
        // Downloads/tpdf path without checking whether it exists.
        if (files1.exists()==true) return files1.toString();
        else return files2.toString();
    }

    /**
     * Returns the first tax label, or both labels joined by a space when the second is set, so
     * "VAT" and "X" give "VAT X".
     */
    public String getTaxLabel(Context context){
        String tl="";
        String t1=PrefsHelper.getStringPref(context, "taxlabel1");
        String t2=PrefsHelper.getStringPref(context, "taxlabel2");
        String p1=PrefsHelper.getStringPref(context, "taxpct1");
        String p2=PrefsHelper.getStringPref(context, "taxpct2");
        tl="";
        if (t1.length()>0) tl=t1;
        if (t2.length()>0) tl=t1+" "+t2;
        return tl;
    }

    /**
     * Appends HTML rows for a total. With a tax label, it shows the pre-tax total, the tax amount
     * at the combined rate and the total after tax; without one it shows a single total row.
     * Amounts use %.2f in the default locale, so the decimal separator can be a comma.
     */
    public String buildTaxBreakdown(Context context, String totalLabel,String dollarSign, double totalLabelValue ){
        String tax="";

        String withTax=context.getString(R.string.taxwith)+" ";
        String plusTax=context.getString(R.string.taxplus)+" ";
        String inclusiveTax=context.getString(R.string.taxinclusive);

        // A throwaway instance is needed only to reach the instance tax helpers, which read the
        // passed context rather than the field.
        ReportUtils r=new ReportUtils(context);
        String lbl=r.getTaxLabel(context);
        double pct=r.getTaxRate(context);

        if (lbl.length()>0) {
            // For a total of 100 at 20%, taxValue is 20 and finalTLValue is 120.
            double taxValue=totalLabelValue * (pct/100);            //tltax
            double finalTLValue=totalLabelValue + taxValue;         //fintl
            if (pct>=0) {
                tax += "<BR>" + totalLabel + " ("+withTax + lbl+")" + " &nbsp;&nbsp;&nbsp;"+dollarSign+String.format("%.2f", totalLabelValue);
                tax += "<BR>" + lbl + " ("+ pct+"%)"+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + dollarSign+String.format("%.2f", taxValue);
                tax += "<BR>" + totalLabel + " ("+plusTax + lbl+")" + " &nbsp;&nbsp;&nbsp;"+dollarSign+String.format("%.2f", finalTLValue);
            }
            else {
                // A negative rate is shown as a deduction: at -10% on 100, the rows show 10.0% and
                // 10.00 as positive numbers, then the final total 90.00.
                tax += "<BR>" + totalLabel + " ("+plusTax + lbl+")" + " &nbsp;&nbsp;&nbsp;"+dollarSign+String.format("%.2f", totalLabelValue);
                tax += "<BR>" + lbl + " ("+ pct*-1+"%)"+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + dollarSign+String.format("%.2f", taxValue*-1);
                tax += "<BR>" + totalLabel + " &nbsp;&nbsp;&nbsp;"+dollarSign+String.format("%.2f", finalTLValue);
            }
        }
        else {
            tax+="<BR>"+totalLabel+": "+dollarSign+String.format("%.2f", totalLabelValue);
        }
        
        
        return tax;
    }

    /**
     * Sums both tax percentages from preferences. Each one counts only when both its label and its
     * percent are non-empty, so 5 and 9.975 give 14.975.
     */
    public double getTaxRate(Context context){
        double rate=0;
        double rate1=0;
        double rate2=0;

        String t1=PrefsHelper.getStringPref(context, "taxlabel1");
        String t2=PrefsHelper.getStringPref(context, "taxlabel2");
        String p1=PrefsHelper.getStringPref(context, "taxpct1");
        String p2=PrefsHelper.getStringPref(context, "taxpct2");
        // Accepts a comma as the decimal separator, so "7,5" is read as 7.5.
        p1=p1.replace(",",".");
        p2=p2.replace(",",".");

        try {
            rate1=0;
            rate2=0;
            if (t1.length() > 0 && p1.length() > 0) rate1 = Double.valueOf(p1);
            if (t2.length()>0 && p2.length()>0) rate2=Double.valueOf(p2);
            // A parse failure in either percent jumps past this sum, so the method returns 0
            // rather than a partial rate.
            rate=rate1+rate2;
        }
        catch(Exception ex){}
        return rate;
    }


    /**
     * Reports true only when an active network exists and is connected; no active network gives
     * false.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Compares two "HH:mm" times on the same day: "08:00" against "08:00" gives true, and "23:00"
     * against "01:00" gives false because there is no wrap past midnight. A parse failure gives
     * false.
     */
    public boolean isTimeBeforeOrEqual(String startPeriod, String endPeriod)
    {
        boolean result = false;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);

        try {
            Date startPeriodDate  = sdf.parse(startPeriod);
            Date endPeriodDate  = sdf.parse(endPeriod);

            if (startPeriodDate.before(endPeriodDate)) {
                result = true;
            }
            else if (startPeriodDate.equals(endPeriodDate)) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows a long toast with the custom message layout, tinting its background with the success
     * or error color.
     */
    public void showToast(Context context, String toastMsg, int time, boolean success) {

        String toastContent=String.format(" %s  ",toastMsg);
        Toast toast= new Toast(context);

        LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The cast requires context to be an Activity, since the root view is looked up in its
        // layout; any other Context throws ClassCastException.
        View toasterLayout = inflater.inflate(R.layout.report_pdf_message_toast, (ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));
        TextView text = (TextView) toasterLayout.findViewById(R.id.toastText);
        text.setText(toastContent);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toasterLayout);
        int colorId;

        if (success) {
            colorId = ResourcesCompat.getColor(toast.getView().getResources(), R.color.colorToastSuccess, null);
            toast.getView().getBackground().setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        } else {
            colorId = ResourcesCompat.getColor(toast.getView().getResources(), R.color.colorToastError, null);
            toast.getView().getBackground().setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        }

        toast.show();

    }

    /**
     * Returns true only when the installer package name reported for this app is one of the two
     * listed names; a null installer gives false.
     */
    public boolean isInstalledFromStore(Context context){
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

     final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

     return installer != null && validInstallers.contains(installer);
    }

    public String getTempImagePath(){
        String sPath="/Pictures/.pdf_temp/tpdf_temp.jpg";
        return sPath;
    }

    /**
     * Adds days to a "yyyy-MM-dd" date, rolling over month and year ends, so adding 3 to the 30th
     * of a 31-day month gives the 2nd of the next month.
     */
    public String addDays(String sdate,int days){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(sdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing failed, the calendar still holds the current time, so the days are added to
        // today.
        c.add(Calendar.DATE, days);
        String newdate= sdf.format(c.getTime());
        Log.d("ADD DATE","stdt= "+sdate+" days="+days+" end dt="+newdate);
        return newdate;
    }

    /**
     * Adds hours to an "HH:mm" time. Only the time of day is printed, so "22:30" plus 3 gives
     * "01:30"; input that does not parse is returned unchanged.
     */
    public String addHours(String stime,int hours){
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm", Locale.US);
        Date myDate = null;
        try {
            myDate = sdf.parse(stime);
            Calendar cal=Calendar.getInstance();
            cal.setTime(myDate);
            cal.add(Calendar.HOUR,hours);
            stime=sdf.format(cal.getTime());
        } catch (Exception e) {
        }
        return stime;
    }


    /**
     * Copies the app database file "tplus.sql" to the external storage root as
     * timesheet_backup_<yyyy-MM-dd>.sql. A backup made on the same day overwrites the earlier one.
     * Nothing happens when the root is not writable, and errors are only logged.
     */
    public void backupDatabase(Context context) {
        try {
            getPublicTpdfPath(context);
            File sd = Environment.getExternalStorageDirectory();
            Log.d("BKP", "sd=" + sd.toString());
            if (sd.canWrite()) {
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String sdate=sdf.format(new Date());

                // new File(sd, ...) collapses the leading "//", so the backup lands directly in
                // the storage root.
                String backupDBPath = "//timesheet_backup_"+sdate+".sql";

                File currentDB = context.getDatabasePath("tplus.sql");
                File backupDB = new File(sd, backupDBPath);
                Log.d("BKP", "source DIR=" + currentDB.toString());
                Log.d("BKP", "dest   DIR=" + backupDB.toString());
                // try-with-resources closes both channels even when the transfer throws;
                // transferFrom copies src.size() bytes from position 0.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                    Log.d("BKP", "backupDB.size  =" + dst.size());
                    Log.d("BKP", "currentDB.size =" + src.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BKP", "ERR: " + e.getMessage());
        }
    }

    /**
     * Reads overtime totals from the repository and renders the third entry to three decimals
     * inside a right-aligned div, after the stored overtime label and the localized "remaining"
     * text.
     */
    public String buildOvertimeHtml(Context context){
        TimeEntryRepository er = new TimeEntryRepository(context);
        ArrayList<String> overtimes = er.getOvertimeTotals();

        String s1 = "";
        String s2 = "";
        String s3 = "";

        // The list must hold at least three numeric strings; fewer entries throw
        // IndexOutOfBoundsException and non-numeric ones throw NumberFormatException. "2.5"
        // becomes "2.500".
        s1 = String.format("%.3f",Double.parseDouble(overtimes.get(0)));
        s2 = String.format("%.3f",Double.parseDouble(overtimes.get(1)));
        s3 = String.format("%.3f",Double.parseDouble(overtimes.get(2)));

                String overtimedetails ="";
                overtimedetails += s3;

                overtimedetails = String.format("%s %s: %s", PrefsHelper.getStringPref(context, "overtime_label"), context.getString(R.string.timeentry_remaining), overtimedetails);

        String OTHTML = String.format("<div style='font-size: 9px;background-color:#fefefe;text-align: right;border: 0px solid #cdcdcd;'>%s</div>", overtimedetails);
        return OTHTML;
    }
    /**
     * Builds a leave summary div: remaining sick and annual days when allocationValid is true,
     * then hour totals for sick leave (ds1), annual leave (ds2), absence (ds3) and other leave
     * (ds4). Any exception returns what was built so far, without the div wrapper.
     */
    public String buildLeaveSummaryHtml(Context context,String ds1,
                                        String ds2,String ds3,String ds4,boolean allocationValid){
        String LEAVEHTML = "";
        try {

            String m1 = "";
            String m2 = "";
            String m3 = "";
            String m4 = "";

            String sicklabel = context.getString(R.string.sickleavelabel);
            String annualleavellabel = PrefsHelper.getStringPref(context, "annualleavelabel");
            String sickleaveallocation = PrefsHelper.getStringPref(context, "sickleaveallocation");
            String annualleaveallocation = PrefsHelper.getStringPref(context, "annualleaveallocation");
            String allocationstartdate = PrefsHelper.getStringPref(context, "allocationstartdate");

            // Empty allocation preferences count as 0 so parseInt does not fail; a non-integer
            // value such as "2.5" still throws and ends the method early.
            if (sickleaveallocation.length() == 0) sickleaveallocation = "0";
            if (annualleaveallocation.length() == 0) annualleaveallocation = "0";

            TimeEntryRepository er = new TimeEntryRepository(context);

            int slall = Integer.parseInt(sickleaveallocation);
            int alall = Integer.parseInt(annualleaveallocation);
            int slu = er.countWorkTypeDays(1,allocationstartdate);
            int alu = er.countWorkTypeDays(2,allocationstartdate);

            m1 = String.valueOf(slu);
            m2 = String.valueOf(alu);
            // Remaining equals allocation minus days used since the allocation start date (work
            // type 1 for sick, 2 for annual), so an allocation of 10 with 3 used shows 7; overuse
            // gives a negative number.
            m3 = String.valueOf(slall - slu);
            m4 = String.valueOf(alall - alu);

            String remaining=context.getString(R.string.timeentry_remaining);

            if (allocationValid) {
                LEAVEHTML= String.format("%s %s: %s<BR>%s %s: %s<BR>",
                        annualleavellabel, remaining, m4, sicklabel, remaining, m3);

            }

            int nDecimalOrHour=0;
            String timeTotalFormat = PrefsHelper.getStringPref(context, "timetotalformat");
            // Any timetotalformat other than "0" switches formatHours to decimal mode 1; "0" keeps
            // hours-and-minutes mode 0.
            if (timeTotalFormat.equals("0") == false) nDecimalOrHour = 1;

            double gtotal = Double.parseDouble(ds1)               // sl
                    + Double.parseDouble(ds2)               // al
                    + Double.parseDouble(ds3);              // absence

                // The heading depends on ds1 through ds3 only, so other leave (ds4) alone prints
                // rows without it.
                if (gtotal > 0) LEAVEHTML += String.format("<i>%s %s</i><br>", context.getString(R.string.plaintxt_timesummary),context.getString(R.string.timeentry_hours));
                if (Double.parseDouble(ds1) > 0) {
                    m1 = formatHours(Double.parseDouble(ds1), false, nDecimalOrHour,context);
                    LEAVEHTML += String.format("%s :%s<br>", sicklabel, m1);
                }
                if (Double.parseDouble(ds2) > 0) {
                    m2 = formatHours(Double.parseDouble(ds2), false, nDecimalOrHour,context);
                    LEAVEHTML += String.format("%s :%s<br>", annualleavellabel, m2);
                }
                if (Double.parseDouble(ds3) > 0) {
                    m3 = formatHours(Double.parseDouble(ds3), false, nDecimalOrHour,context);
                    LEAVEHTML += String.format("%s :%s<br>", context.getString(R.string.reportpdf_absent), m3);
                }
                if (Double.parseDouble(ds4) > 0) {
                    m1 = formatHours(Double.parseDouble(ds4), false, nDecimalOrHour,context);
                    LEAVEHTML += String.format("%s :%s<br>", context.getString(R.string.reportpdf_otherleave), m1);
                }

                // The wrapper is added only when some text was produced, so an empty summary stays
                // "".
                if (LEAVEHTML.length() > 0) LEAVEHTML = String.format("<div style='font-size: 9px;background-color:#fefefe;text-align: center;border: 1px solid #cdcdcd;'>%s</div>", LEAVEHTML);

        } catch (Exception e) {

        }
        return LEAVEHTML;
    }

    /**
     * Base directories are created before their tpdf subdirectories because createPublicDirectory
     * uses mkdir, which cannot create a missing parent.
     */
    public void createPublicDirectories(){
        createPublicDirectory(Environment.DIRECTORY_DOCUMENTS); // external files base
        createPublicDirectory(Environment.DIRECTORY_DOWNLOADS); // external downloads base
        createPublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/tpdf");  // TIMESHEET DIRS
        createPublicDirectory(Environment.DIRECTORY_DOWNLOADS+"/tpdf");

        countFilesIn(Environment.DIRECTORY_DOCUMENTS+"/tpdf");
        countFilesIn(Environment.DIRECTORY_DOWNLOADS+"/tpdf");
    }
    /**
     * Replaces both quote characters with a backtick and semicolons with commas; null is returned
     * as null.
     */
    public String sanitizeText(String s){
        if (s != null) {
            s = s.replace('\'', '`');
            s = s.replace('"', '`');
            s = s.replace(';', ',');
        }
        return s;
    }

    /**
     * Deletes each direct child of the public directory. A subdirectory that still has content
     * stays, because File.delete only removes empty directories; errors are ignored.
     */
    public void clearPublicDirectory(String directory){
        try {
            File contentDir = Environment.getExternalStoragePublicDirectory(directory);
            if (contentDir.isDirectory()) {
                String[] children = contentDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(contentDir, children[i]).delete();
                    Log.d("DELETE", "DEL:" + children[i]);
                }
            }
        }
        catch(Exception e1){

        }
    }

    /**
     * Compares dotted version strings numerically, one part at a time, after removing whitespace,
     * and returns -1, 0 or 1. "1.2" against "1.10" gives -1 because 2 < 10, and "1.0" against "1"
     * gives 0.
     */
    public int compareVersions(String version1, String version2) {
        int returnVal = 0;
        version1 = version1.replaceAll("\\s", "");
        version2 = version2.replaceAll("\\s", "");

        String[] v1Arr = version1.split("\\.");
        String[] v2Arr = version2.split("\\.");

        List<String> v1List = Arrays.asList(v1Arr);
        List<String> v2List = Arrays.asList(v2Arr);

        int i = 0;

        // The loop ends at the first unequal part, or when both lists run out of parts.
        while (true) {
            Double step1 = null;
            Double step2 = null;

            try {
                step1 = Double.parseDouble(v1List.get(i));
            } catch (IndexOutOfBoundsException e) {
                //just do nothing
            }

            try {
                step2 = Double.parseDouble(v2List.get(i));
            } catch (IndexOutOfBoundsException e) {
                //just do nothing
            }

            // A part missing on one side is treated as 0: the other side wins only if its part is
            // above 0, so trailing ".0" parts are ignored. A non-numeric part throws
            // NumberFormatException.
            if (step1 == null || step2 == null) {
                if (step1 == null && step2 != null) {
                    if (step2 > 0) {
                        returnVal = -1;
                        break;
                    }
                } else if (step2 == null && step1 != null) {
                    if (step1 > 0) {
                        returnVal = 1;
                        break;
                    }
                } else {
                    break;
                }
            } else if (step1 > step2) {
                returnVal = 1;
                break;
            } else if (step1 < step2) {
                returnVal = -1;
                break;
            }
            i++;
        }
        return returnVal;
    }

    /**
     * Counts direct entries, files and subdirectories alike, in the public directory; a missing
     * directory or an error gives 0.
     */
    public int countFilesIn(String directory){
        int ntotal=0;
        try {
            File contentDir = Environment.getExternalStoragePublicDirectory(directory);
            if (contentDir.isDirectory()) {
                String[] children = contentDir.list();
                for (int i = 0; i < children.length; i++)  ntotal++;
            }
        }
        catch(Exception e1){
        }

        return ntotal;
    }

    /**
     * mkdir creates only the last path segment, so the parent directory must already exist.
     */
    public void createPublicDirectory(String directory){
        File pdir = Environment.getExternalStoragePublicDirectory(directory);
        try {
            if (pdir.exists() == false) {
                pdir.mkdir();
                Log.d("FILE1", "create:" + directory);
            } else {
                Log.d("FILE1", pdir.toString() + " exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FILE", "CANT CREATE DIRECTORY");
        }
    }

    public void deleteAppFile(Context context,String fn){
        // Uses the same private directory as getAppDir and deletes fn there only if fileExists
        // reports it present.
        File filedir = context.getDir(context.getString(R.string.dir_timesheets), Context.MODE_PRIVATE);
        if (ReportUtils.fileExists(filedir.toString(), fn) == true) {
            File file1 = new File(filedir, fn);
            file1.delete();
        }
    }



}
