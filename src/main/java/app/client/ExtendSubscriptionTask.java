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
 * Background task to extend the re-subscription date
 *
 */
public class ExtendSubscriptionTask extends AsyncTask<String, Boolean, Boolean> {
    
    private Context context;
    private String featureId = "TPDF GOOGLE";
    
    public ExtendSubscriptionTask(Context c) {
        this.context = c;
    }

    public interface ExtendListener {
        void onExtendResult(Boolean result);
    }

    public ExtendListener listener = null;
    
    protected Boolean extendInBackground(String... params) {

        String sku = PrefsHelper.getStringPref(context, "currentSKU");
        if (sku.length()>4) {
            featureId = featureId +sku.substring(sku.length()-4);
        }
        Log.d("IN-APP", "featureid = "+featureId);

        LicenseManager lic = new LicenseManager(context);
        // Get deviceId
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String info = deviceInfo.getDeviceId().toString();
        // Derive request key from the device id
        String key = lic.md5Hex(info);
        // Get stored license
        String strlic = PrefsHelper.getStringPref(context, "licence");

        String ptime = params[0];
        String tok = params[1];
        String gpa = params[2];
        Log.d("IN-APP", "SAVE TO VODIEN");
        Log.d("IN-APP", "ptime:"+ptime+ " gpa:"  +gpa);

        // New subscription date passed by the caller
        String subdate = params[3];

        // Create a new HttpClient
        g_2 httpclient = new C2.h_2();
        new J2.b_2().d("http.protocol.version", k2.u_2.n);
        String strurl = "http://www.vendor.example/inapp/tplus_extend_subscription_android.php";
        // create HttpPost
        o2.b_2 httppost = new o2.e_2(strurl);

        // Get device info for listing
        String dev = lic.getDeviceInfo();
        // Get device lang info for listing
        ReportUtils utils = new ReportUtils(context);
        String lang = utils.getLocaleInfo(context);
        // concanate everything together
        dev = dev +" " +lang;

        try {
            // Add your data
            List nameValuePairs = new ArrayList(9);
            nameValuePairs.add(new I2.k_2("key", key));
            nameValuePairs.add(new I2.k_2("udid", info));
            nameValuePairs.add(new I2.k_2("licence", strlic));
            nameValuePairs.add(new I2.k_2("newsubdate", subdate));
            nameValuePairs.add(new I2.k_2("featureId", featureId));
            nameValuePairs.add(new I2.k_2("info", dev));
            nameValuePairs.add(new I2.k_2("purchasetime", ptime));
            nameValuePairs.add(new I2.k_2("purchasetoken", tok));
            nameValuePairs.add(new I2.k_2("orderid", gpa));

            httppost.n(new n2.a_2(nameValuePairs));

            // Execute HTTP POST Request
            r_2 response = httpclient.a(httppost);

            k2.j_2 resEntity = response.c();
            if (resEntity != null) {
                InputStream in = resEntity.o();
                // Read stream as a string
                String res = lic.readStreamAsString(in);
                in.close();

                if (response.v().c() == 200) {
                    Log.d("IN-APP", "RESPONSE==200 " + res);
                    Log.d("IN-APP", "subdate = " +subdate);
                    try {
                        // Parse the received JSON data
                        JSONObject jobj = new JSONObject(res);
                        jobj.getString("success");
                        String emsg = jobj.getString("error_message");
                        // Blocked device: reset the subscription date and exit
                        if (emsg.equals("b-list")) {
                            new LicenseManager(context).storeSubDate("2000-10-20");
                            System.exit(0);
                        }
                    } catch (JSONException e1) {
                        Log.d("IN-APP", "JSONException " + e1.getMessage().toString());
                    }
                } else {
                    Log.d("IN-APP", "response.getStatusLine() = " + response.v().toString());
                }
            }
            d_2[] all = response.k();
            for (int i = 0; i < all.length; i++) {
                System.out.println(all[i]);
            }

        } catch (IOException e) {
        }
        
        return true;
    }
     
    protected void notifyResult(Boolean success){
        if (listener != null) {
            listener.onExtendResult(success);
        } else {
            Log.e("TEST", "You have not assigned IApiAccessResponse delegate");
        }
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        return extendInBackground(params);

    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }
}
