/*
 * Redeems a code against a licensing server on a background thread and reports whether it was
 * accepted. redeemInBackground sends the code, a key derived from the device id, the raw device
 * id, a proposed subscription date and device and locale info as a form POST. It returns true only
 * for a 200 reply whose JSON success field is "1". In that case it stores the server's
 * subscription date and records the code, the redeemed flag and non-trial state in preferences.
 * Every other outcome, including parse and network failures, yields false, which onPostExecute
 * forwards through notifyResult to the listener if one is set.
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;

/**
 * Background task to redeem code
 *
 */
public final class RedeemCodeTask extends AsyncTask<String, Boolean, Boolean> {

    private String tag = "IN-APP";
    private Context context;
    
    public RedeemCodeTask(Context c) {
        context = c;
    }

    public interface RedeemListener {
        void onRedeemResult(Boolean result);
    }

    /**
     * Read on the main thread when the task finishes, so it should be assigned before execute is
     * called to receive the result.
     */
    public RedeemListener listener = null;
    
    /**
     * params[0] is the code; it is sent as the licence field and, on success, saved as the licence
     * preference.
     */
    protected Boolean redeemInBackground(String... params) {    

        // Starts false and becomes true only on the success path, so any early exit or caught
        // exception reports failure.
        boolean result = false;

        String strlic = params[0];
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String info = deviceInfo.getDeviceId().toString();

        LicenseManager lic = new LicenseManager(context);
        // The request key comes from LicenseManager.md5Hex applied to the device id and is sent
        // alongside the raw id.
        String key = lic.md5Hex(info);

        String url = "http://www.vendor.example/inapp/tpdf_redeem_code_1_12.php";
        Log.d(tag, "url "+ url);

        // Create a new HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        new BasicHttpParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

        // create HttpPost
        HttpEntityEnclosingRequestBase httppost = new HttpPost(url);

        String currentdate = lic.getSubDate();
        Log.d(tag, "currentsubdate "+currentdate);
        String errmsg;
        ReportUtils utils = new ReportUtils(context);

        // The proposed date is the stored subscription date moved 366 days forward by
        // ReportUtils.addDays; it is only sent to the server, and the date saved on success is the
        // one the server returns.
        String newdate = utils.addDays(currentdate, 366);

        String dev = lic.getDeviceInfo();
        String lang = utils.getLocaleInfo(context);
        dev = dev +" " +lang;

        try {
            // Add your data
            List nameValuePairs = new ArrayList(5);
            nameValuePairs.add(new BasicNameValuePair("key", key));
            nameValuePairs.add(new BasicNameValuePair("licence", strlic));
            nameValuePairs.add(new BasicNameValuePair("udid", info));
            nameValuePairs.add(new BasicNameValuePair("newsubdate", newdate));
            nameValuePairs.add(new BasicNameValuePair("info", dev));
            Log.d(tag, "info  = " +dev);
            Log.d(tag, "newsubdate= " +newdate);

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP POST Request
            Log.d(tag, "httpPost");
            HttpResponse response = httpclient.execute(httppost);
            Log.d(tag, "response");

            HttpEntity entity = response.getEntity();
            Log.d(tag, "entity= " +entity);

            if (entity != null) {

                InputStream in = entity.getContent();

                // The body is read and the stream closed before the status check, so a non-200
                // body is consumed and logged but otherwise ignored, leaving result false.
                String re = lic.readStreamAsString(in);
                Log.d(tag, "result= " +re);

                in.close();

                Log.d(tag, "RESPONSE= " +response.getStatusLine().getStatusCode());

                if (response.getStatusLine().getStatusCode() == 200) {

                    Log.d(tag, "RESPONSE==200 " + re);

                    try {

                        // Parse the received JSON data
                        JSONObject jobj = new JSONObject(re);
                        // A missing success key throws JSONException, which the catch below turns
                        // into false.
                        String strsucc = jobj.getString("success");

                        if (strsucc.equals("1")) {
                            // newsubdate is read before anything is stored, so a reply lacking it
                            // throws before any date or preference is written.
                            String subdate = jobj.getString("newsubdate");
                            Log.d(tag, "subdate from examplesoft "+subdate);

                            lic.storeSubDate(subdate);
                            errmsg = "Redeem success with expdate="+subdate;
                            Log.d(tag, "RESPONSE==200 " + re);

                            // These writes run only after storeSubDate: trial becomes NO,
                            // isredeemcode true, and licence the submitted code.
                            PrefsHelper.putStringPref(context, "trial", "NO");
                            PrefsHelper.putBooleanPref(context, "isredeemcode", true);
                            PrefsHelper.putStringPref(context, "licence", strlic);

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
            Log.d(tag, "TEST response");

        }  catch (ClientProtocolException e) {
            // Protocol and I/O failures are logged and fall through to the return with result
            // still false.
            Log.d(tag, "ClientProtocolException : " +e.toString());
        } catch (IOException e) {
            Log.d(tag, "IOException : " +e.toString());
        }

        return result;
    }
     
    /**
     * Called from onPostExecute on the main thread; with no listener set, the result is logged as
     * an error and dropped.
     */
    protected void notifyResult(Boolean success){
        if (listener != null) {
            listener.onRedeemResult(success);
        } else {
            Log.e(tag, "You have not assigned IApiAccessResponse delegate");
        }
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        return redeemInBackground(params);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }
}
