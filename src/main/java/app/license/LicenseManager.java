/*
 * Manages a licence string and a subscription end date, both kept as text through PrefsHelper
 * string preferences. extendSubDate and storeSubDate write the yyyy-MM-dd date and set the trial
 * key to NO; daysUntilSubDate reads it back to count remaining days. refreshSubDate computes a
 * date one year on but only returns it, so persisting it is left to the caller, for instance
 * through storeSubDate.
 */
package app.license;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.client.PrefsHelper;

public class LicenseManager {
    private Context context;

    public LicenseManager(Context context) {
        this.context = context;
    }

    public String md5Hex(String key){
        try {
            final MessageDigest m = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII keys can hash differently
            // across devices.
            final byte[] data = key.getBytes();
            m.update(data,0,data.length);
            byte[] b = m.digest();
            StringBuffer buff = new StringBuffer();
            for(int y=0; y<b.length; ++y) {
                // OR-ing 0x100 forces three hex digits so substring(1,3) keeps two zero-padded
                // ones: byte 0x0A gives "10a", then "0a".
                buff.append(Integer.toHexString((b[y] & 0xFF) | 0x100).substring(1,3));
            }
            return buff.toString();
        }
        catch(NoSuchAlgorithmException e) {
            return null;
        }
    }

    public  String readStreamAsString(InputStream iStream) {
        BufferedReader r = new BufferedReader(new InputStreamReader(iStream));
        StringBuilder total = new StringBuilder();
        String line;
        try {
            // Every line, the last included, gets a trailing newline, so an empty stream yields an
            // empty string; on IOException the text read so far is returned.
            while((line = r.readLine()) != null){total.append(line+"\n");}
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                iStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }

    public String generateLicence(String licenceKey) {
        int length = licenceKey.length();
        int maxChars = 12;
        // Keys longer than 12 characters are cut to their first 12 and shorter ones are kept
        // whole, so "abc" becomes "ABC" followed by the current year.
        int messageLen = Math.min(length, maxChars);
        String message = licenceKey.substring(0, messageLen);

        Calendar c = Calendar.getInstance();
        int capYear = c.get(Calendar.YEAR);


        String newLicence = (message + capYear).toUpperCase();

        PrefsHelper.putStringPref(context, "licence", newLicence);

        return newLicence;
    }

    ///returns how many days remain until sub date, negative if past
    public int daysUntilSubDate() {
        String oldDate = PrefsHelper.getStringPref(context, "subdate");
        int daysRemaining = 0;

        try{
            SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dateFormat_ = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            // Formatting then reparsing today drops the time of day, so both dates sit at local
            // midnight.
            String olddate = sdf_.format(new Date());
            Date todayDate = sdf_.parse(olddate);
            Date oldtrialdate = dateFormat_.parse(oldDate);
            long diff = oldtrialdate.getTime() - todayDate.getTime();
            // Dividing by milliseconds per day gives whole days: a subdate three days ahead yields
            // 3.
            String timeDiff =  Long.toString(diff/(24*60*60*1000));

            daysRemaining = Integer.parseInt(timeDiff);
        }
        catch(Exception e){
            // A missing or malformed stored subdate lands here, and the method returns 0, the same
            // as a subdate of today.
            Log.e("DIDN'T WORK", "exception " + e);
        }
        return daysRemaining;
    }

    public String getSubDate() {
        return PrefsHelper.getStringPref(context, "subdate");
    }

    public void setLicence(String licence) {
        PrefsHelper.putStringPref(context, "licence", licence);
    }



    public String getDeviceInfo()
    {
         String manufacturer = "";

        try {
          manufacturer= (Build.MANUFACTURER).toUpperCase() +" " +  Build.MODEL +
                  " " + Build.VERSION.RELEASE +  " SDK:" + Build.VERSION.SDK_INT + " b" + 349;

        } catch (Exception ex) {
        }
        return manufacturer;
    }



    //sets the sub date to today plus the given number of days
    public  String extendSubDate(int days) {

        // Stored as the subdate if the date arithmetic throws; the trial key is still set to NO.
        String currentDate = "2024-01-01";

        try{
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String today = sdf.format(new Date());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date new_date = dateFormat.parse(today);
            c.setTime(new_date);
            // Calendar.add rolls months and years over, so 10 days from the 25th of a 31-day month
            // lands on the 4th of the next.
            c.add(Calendar.DATE, days);
            Date d = c.getTime();
            currentDate = dateFormat.format(d);
        }
        catch(Exception e){
        }

        PrefsHelper.putStringPref(context, "subdate", currentDate);
        PrefsHelper.putStringPref(context, "trial", "NO");


        Log.d("IN-APP", "NEW SUB DATE IS " + currentDate);

        return currentDate;
    }


    public String refreshSubDate() {
        String oldsubdate = PrefsHelper.getStringPref(context, "subdate");
        Log.d("IN-APP", "CURRENT SUB DATE = " + oldsubdate );

        try{
            String trialdate = oldsubdate;
            Calendar c = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String today = sdf.format(c.getTime());
            // String order matches date order because yyyy-MM-dd is fixed-width and zero-padded; a
            // non-negative result means today is on or after the stored date.
            int datecomp = today.compareTo(trialdate);

            //once the sub date has been reached, count from today instead
            if(datecomp >= 0) {
                oldsubdate = today;
                Log.d("IN-APP", "CURRENT SUB, UPDATE TO TODAY " + oldsubdate);
            }
        }
        catch(Exception e){
            Log.d("IN-APP", "ERRROR " + e.getMessage());
        }

        //now calculate the new sub date, one year later

        String[] newbits = oldsubdate.split("-");
        // Requires three dash-separated parts, otherwise this index throws outside the try block.
        String day = newbits[2];
        String month = newbits[1];
        String yearnum = newbits[0];

        // Only the year is incremented; month and day are copied as text, so their leading zeros
        // survive.
        int newyear = Integer.parseInt(yearnum) + 1;
        String newsubdate = newyear + "-" + month + "-" + day;

        Log.d("IN-APP", "newsubdate is " + newsubdate);

        return newsubdate;
    }



    /**
     * Stores the string unchecked, so it must be yyyy-MM-dd for daysUntilSubDate and
     * refreshSubDate to parse it.
     */
    public void storeSubDate(String subdate) {
            PrefsHelper.putStringPref(context, "subdate", subdate);
            PrefsHelper.putStringPref(context, "trial", "NO");
            Log.d("TEST", "NEW SUB DATE IS " + subdate);

    }




}
