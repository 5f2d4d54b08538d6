package app.client;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.license.LicenseManager;
import app.support.DeviceInfo;

import k2.d_2;
import k2.r_2;

import m2.g_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task to Restore the re-subscription date 
 *
 */
public final class RestoreSubscriptionTask extends AsyncTask<String, Boolean, Boolean> {

    private String tag = "IN-APP";
    private Context context;
    
    public RestoreSubscriptionTask(Context c){
        context = c;
    }
    
    public interface RestoreListener {
        void onResult(Boolean result);
    }

    public RestoreListener listener = null;
    
    protected Boolean restoreInBackground(String... params) {    
        
        String strlic = params[0];

        boolean result = false;
        
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String info = deviceInfo.getDeviceId().toString();
        
        LicenseManager lic = new LicenseManager(context);
        String key = lic.md5Hex(info);

        String url = "http://www.vendor.example/inapp/tpdf_check_subscription_1_10_2.php";

        Log.d(tag, "url "+ url);

        g_2 httpclient = new C2.h_2();
        new J2.b_2().d("http.protocol.version", k2.u_2.n);
        
        r_2 response;
        o2.b_2 httppost = new o2.e_2(url);

        String errmsg;

        try {
            // Add your data
            List nameValuePairs = new ArrayList(3);
            nameValuePairs.add(new I2.k_2("key", key));
            nameValuePairs.add(new I2.k_2("udid", info));
            nameValuePairs.add(new I2.k_2("featureId", "TPDF GOOGLE"));
            httppost.n(new n2.a_2(nameValuePairs));

            // Execute HTTP POST Request
            response = httpclient.a(httppost);

            k2.j_2 entity = response.c();
            if (entity != null) {

                InputStream in = entity.o();
                // Read stream as a string
                String re = lic.readStreamAsString(in);
                in.close();
                if (response.v().c() == 200) {

                    Log.d(tag, "RESPONSE==200 " + re);

                    try {

                        // Parse the received JSON data
                        JSONObject jobj = new JSONObject(re);
                        String strsucc = jobj.getString("success");

                        if (strsucc.equals("1")) {

                            String subdate = jobj.getString("newsubdate");
                            Log.d(tag, "subdate from examplesoft "+subdate);

                            lic.storeSubDate(subdate);
                            errmsg = "Restore success with date:"+subdate;
                            Log.d(tag, "RESPONSE==200 " + re);

                            PrefsHelper.putStringPref(context, "trial", "NO");
                            PrefsHelper.putBooleanPref(context, "isredeemcode", true);

                            String strlicence = jobj.getString("licence");
                            PrefsHelper.putStringPref(context, "licence", strlicence);

                            Log.d(tag, errmsg);

                            result = true;

                        } else {
                            errmsg = "Restore Failed - Code not found";

                            result = false;
                        }
                        Log.d(tag, errmsg);

                    } catch (JSONException e1) {
                        Log.d(tag, "JSONException " + e1.getMessage().toString());
                        result = false;
                    }
                }
            }
            d_2[] all = response.k();
            for ( int i=0; i<all.length; i++ ){
                System.out.println(all[i]);
            }
            
        } catch (IOException e) {
        }
        
        return result;
    }
     
    protected void notifyResult(Boolean success){
        if (listener != null) {
            listener.onResult(success);
        } else {
            Log.e(tag, "You have not assigned IApiAccessResponse delegate");
        }
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        return restoreInBackground(params);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }
}
