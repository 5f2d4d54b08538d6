/*
 * Asks a licensing server whether this device already holds a subscription and, if it does,
 * restores it locally, all on a background thread. restoreInBackground posts a key derived from
 * the device id, the raw device id and a fixed feature id. On a 200 reply with success "1", it
 * stores the returned subscription date, sets trial to NO and isredeemcode to true, and saves the
 * licence the server sends. onPostExecute passes the Boolean to notifyResult, which forwards it to
 * the listener if one has been assigned.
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
    
    /**
     * Reads params[0], so calling it with no arguments throws ArrayIndexOutOfBoundsException
     * before any request is made.
     */
    protected Boolean restoreInBackground(String... params) {    
        
        String strlic = params[0];

        // Stays false unless the success branch completes, so network, status and parse failures
        // all report false.
        boolean result = false;
        
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String info = deviceInfo.getDeviceId().toString();
        
        LicenseManager lic = new LicenseManager(context);
        String key = lic.md5Hex(info);

        String url = "http://www.vendor.example/inapp/tpdf_check_subscription_1_10_2.php";

        Log.d(tag, "url "+ url);

        HttpClient httpclient = new DefaultHttpClient();
        new BasicHttpParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        
        HttpResponse response;
        HttpEntityEnclosingRequestBase httppost = new HttpPost(url);

        String errmsg;

        try {
            // Add your data
            List nameValuePairs = new ArrayList(3);
            nameValuePairs.add(new BasicNameValuePair("key", key));
            nameValuePairs.add(new BasicNameValuePair("udid", info));
            // The feature id here is the fixed base value, without the SKU suffix that
            // ExtendSubscriptionTask appends.
            nameValuePairs.add(new BasicNameValuePair("featureId", "TPDF GOOGLE"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP POST Request
            response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {

                InputStream in = entity.getContent();
                // Read stream as a string
                String re = lic.readStreamAsString(in);
                // The body is consumed and closed before the status check; a non-200 reply leaves
                // result false with nothing logged.
                in.close();
                if (response.getStatusLine().getStatusCode() == 200) {

                    Log.d(tag, "RESPONSE==200 " + re);

                    try {

                        // Parse the received JSON data
                        JSONObject jobj = new JSONObject(re);
                        String strsucc = jobj.getString("success");

                        // Any success value other than "1", such as "0", takes the failure branch.
                        if (strsucc.equals("1")) {

                            String subdate = jobj.getString("newsubdate");
                            Log.d(tag, "subdate from examplesoft "+subdate);

                            lic.storeSubDate(subdate);
                            errmsg = "Restore success with date:"+subdate;
                            Log.d(tag, "RESPONSE==200 " + re);

                            PrefsHelper.putStringPref(context, "trial", "NO");
                            PrefsHelper.putBooleanPref(context, "isredeemcode", true);

                            // licence is read after the date and both flags are already stored, so
                            // a reply missing it throws JSONException and reports false while
                            // those earlier writes remain.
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
            Header[] all = response.getAllHeaders();
            for ( int i=0; i<all.length; i++ ){
                System.out.println(all[i]);
            }
            
        } catch (IOException e) {
        }
        
        return result;
    }
     
    /**
     * Invoked on the main thread by onPostExecute; without a listener, the result is only logged.
     */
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
