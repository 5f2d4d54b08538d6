/*
 * Sends a subscription-extension request for this device to a licensing server on a background
 * thread, then hands a Boolean to a listener on the main thread. doInBackground delegates to
 * extendInBackground, which builds a form-encoded POST. The POST carries the stored SKU suffix,
 * the stored licence, the device id and a key derived from it, device and locale info, and the
 * caller's four arguments. The reply is only inspected for a blocked-device answer, which rewrites
 * the stored subscription date and ends the process. onPostExecute passes the outcome to
 * notifyResult, so the listener must be assigned before the task finishes or the outcome is only
 * logged.
 */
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

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;

/**
 * Background task to extend the re-subscription date
 *
 */
public class ExtendSubscriptionTask extends AsyncTask<String, Boolean, Boolean> {
    
    private Context context;
    /**
     * Base feature id, which extendInBackground extends in place with a suffix taken from the
     * stored SKU.
     */
    private String featureId = "TPDF GOOGLE";
    
    public ExtendSubscriptionTask(Context c) {
        this.context = c;
    }

    public interface ExtendListener {
        void onExtendResult(Boolean result);
    }

    public ExtendListener listener = null;
    
    /**
     * Expects params in the order purchase time, purchase token, order id, new subscription date;
     * fewer than four entries throws ArrayIndexOutOfBoundsException before any request is sent.
     */
    protected Boolean extendInBackground(String... params) {

        String sku = PrefsHelper.getStringPref(context, "currentSKU");
        // Only a SKU longer than four characters contributes, and only its last four characters: a
        // nine-character SKU ending in 0042 gives substring(5) = 0042, which is appended to the
        // feature id, while a SKU of four or fewer characters leaves the id unchanged.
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
        HttpClient httpclient = new DefaultHttpClient();
        new BasicHttpParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        String strurl = "http://www.vendor.example/inapp/tplus_extend_subscription_android.php";
        // create HttpPost
        HttpEntityEnclosingRequestBase httppost = new HttpPost(strurl);

        // Get device info for listing
        String dev = lic.getDeviceInfo();
        // Get device lang info for listing
        ReportUtils utils = new ReportUtils(context);
        String lang = utils.getLocaleInfo(context);
        // concanate everything together
        dev = dev +" " +lang;

        // The nine pairs below are URL-encoded as the POST body in the order they are added.
        try {
            // Add your data
            List nameValuePairs = new ArrayList(9);
            nameValuePairs.add(new BasicNameValuePair("key", key));
            nameValuePairs.add(new BasicNameValuePair("udid", info));
            nameValuePairs.add(new BasicNameValuePair("licence", strlic));
            nameValuePairs.add(new BasicNameValuePair("newsubdate", subdate));
            nameValuePairs.add(new BasicNameValuePair("featureId", featureId));
            nameValuePairs.add(new BasicNameValuePair("info", dev));
            nameValuePairs.add(new BasicNameValuePair("purchasetime", ptime));
            nameValuePairs.add(new BasicNameValuePair("purchasetoken", tok));
            nameValuePairs.add(new BasicNameValuePair("orderid", gpa));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP POST Request
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The body is read and the stream closed before the status is checked, so a
                // non-200 reply is still consumed but only its status line is logged.
                InputStream in = resEntity.getContent();
                // Read stream as a string
                String res = lic.readStreamAsString(in);
                in.close();

                if (response.getStatusLine().getStatusCode() == 200) {
                    Log.d("IN-APP", "RESPONSE==200 " + res);
                    Log.d("IN-APP", "subdate = " +subdate);
                    try {
                        // Parse the received JSON data
                        JSONObject jobj = new JSONObject(res);
                        // Both keys must be present: if success is missing, getString throws
                        // JSONException before error_message is read, and the blocked-device check
                        // is skipped with only a log line.
                        jobj.getString("success");
                        String emsg = jobj.getString("error_message");
                        // Blocked device: reset the subscription date and exit
                        if (emsg.equals("b-list")) {
                            // A b-list error message stores a fixed subscription date and then
                            // calls System.exit(0), so in that case onPostExecute and the listener
                            // never run.
                            new LicenseManager(context).storeSubDate("2000-10-20");
                            System.exit(0);
                        }
                    } catch (JSONException e1) {
                        Log.d("IN-APP", "JSONException " + e1.getMessage().toString());
                    }
                } else {
                    Log.d("IN-APP", "response.getStatusLine() = " + response.getStatusLine().toString());
                }
            }
            // Response headers are printed to standard output for every reply that arrives,
            // including non-200 ones.
            Header[] all = response.getAllHeaders();
            for (int i = 0; i < all.length; i++) {
                System.out.println(all[i]);
            }

        } catch (IOException e) {
        }
        
        return true;
    }
     
    /**
     * Runs on the main thread through onPostExecute; with no listener set, the outcome is dropped
     * after an error log.
     */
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
