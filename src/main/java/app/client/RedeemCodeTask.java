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

    public RedeemListener listener = null;
    
    protected Boolean redeemInBackground(String... params) {    

        boolean result = false;

        String strlic = params[0];
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String info = deviceInfo.getDeviceId().toString();

        LicenseManager lic = new LicenseManager(context);
        String key = lic.md5Hex(info);

        String url = "http://www.vendor.example/inapp/tpdf_redeem_code_1_12.php";
        Log.d(tag, "url "+ url);

        // Create a new HttpClient
        g_2 httpclient = new C2.h_2();
        new J2.b_2().d("http.protocol.version", k2.u_2.n);

        // create HttpPost
        o2.b_2 httppost = new o2.e_2(url);

        String currentdate = lic.getSubDate();
        Log.d(tag, "currentsubdate "+currentdate);
        String errmsg;
        ReportUtils utils = new ReportUtils(context);

        String newdate = utils.addDays(currentdate, 366);

        String dev = lic.getDeviceInfo();
        String lang = utils.getLocaleInfo(context);
        dev = dev +" " +lang;

        try {
            // Add your data
            List nameValuePairs = new ArrayList(5);
            nameValuePairs.add(new I2.k_2("key", key));
            nameValuePairs.add(new I2.k_2("licence", strlic));
            nameValuePairs.add(new I2.k_2("udid", info));
            nameValuePairs.add(new I2.k_2("newsubdate", newdate));
            nameValuePairs.add(new I2.k_2("info", dev));
            Log.d(tag, "info  = " +dev);
            Log.d(tag, "newsubdate= " +newdate);

            httppost.n(new n2.a_2(nameValuePairs));

            // Execute HTTP POST Request
            Log.d(tag, "httpPost");
            r_2 response = httpclient.a(httppost);
            Log.d(tag, "response");

            k2.j_2 entity = response.c();
            Log.d(tag, "entity= " +entity);

            if (entity != null) {

                InputStream in = entity.o();

                String re = lic.readStreamAsString(in);
                Log.d(tag, "result= " +re);

                in.close();

                Log.d(tag, "RESPONSE= " +response.v().c());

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
                            errmsg = "Redeem success with expdate="+subdate;
                            Log.d(tag, "RESPONSE==200 " + re);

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
            d_2[] all = response.k();
            for ( int i=0; i<all.length; i++ ){
                System.out.println(all[i]);
            }
            Log.d(tag, "TEST response");

        }  catch (m2.d_2 e) {
            Log.d(tag, "ClientProtocolException : " +e.toString());
        } catch (IOException e) {
            Log.d(tag, "IOException : " +e.toString());
        }

        return result;
    }
     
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
