/*
 * Asks a remote service, on a background thread, to release a redeem-code licence from this
 * device. On success it shortens the local subscription so it ends two days from now.
 * doInBackground posts the licence, the device UUID and the UUID's MD5 hash as form fields.
 * Success requires HTTP 200 and a JSON "success" field of "1"; the code then clears "isredeemcode"
 * and saves the new date through InAppHelper. onPostExecute passes the Boolean to the delegate on
 * the main thread, so the delegate must be set before execute is called.
 */
package com.zallalio.tplus.InApp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zallalio.tplus.Prefs;
import com.zallalio.tplus.misc.DeviceUuidFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiDeactivateRedeemCode extends AsyncTask<String,Void,Boolean> {
	private Context context;
	private String TAG = "IN-APP";
	private static final String url = "https://www.vendor.example/inapp/tpdf_deactivate_code.php";
	
	/**
	 * Receives the result after the task ends; if it is still null, the result is only logged.
	 */
	public DeactivatePurchaseResponse delegate = null;   
	
	public ApiDeactivateRedeemCode(Context c) {
		context = c;
	}
	
	@Override
	protected Boolean doInBackground(String... data) {
		Boolean success = false;
		
		// The licence must be the first argument; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		String strlicence = data[0];
		String udid = new DeviceUuidFactory(context).getDeviceUuid().toString();
		
		InAppHelper inApp = new InAppHelper(context);
		// The hex MD5 of the device UUID is sent as "key" with the plain UUID, so both describe
		// the same device.
		String key = inApp.MD5(udid);
		
		Log.d(TAG,"url " + url);
		
		HttpClient httpClient = new DefaultHttpClient();
		// http post
		HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        HttpPost httpPost = new HttpPost(url);
	
        String currentsubdate = inApp.getCurrentSubDate();

        Log.d(TAG,"currentsubdate " + currentsubdate );
        Log.d(TAG,"strlicence " + strlicence );
        Log.d(TAG,"uuid " + udid );
        
        try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			
			nameValuePairs.add(new BasicNameValuePair("key", key));
			nameValuePairs.add(new BasicNameValuePair("licence", strlicence));
			nameValuePairs.add(new BasicNameValuePair("udid", udid));
			nameValuePairs.add(new BasicNameValuePair("info", "deactivate android"));
		    
		    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        	// execute HTTP post request
        	HttpResponse response = httpClient.execute(httpPost);
        	HttpEntity entity = response.getEntity();

        	String text = "";
        	
        	if (entity != null) {
        	    InputStream instream = entity.getContent();
        	    text = inApp.convertStreamToString(instream);
        	    instream.close();

        	    // The status is checked after the body is read; any code other than 200 leaves
        	    // success false and the body unused.
        	    int status = response.getStatusLine().getStatusCode();
                
                if (status == 200) {
                	Log.d(TAG,"RESPONSE==200 " + text);
                	
                	try {
						JSONObject json = new JSONObject(text);
						// getString throws JSONException if "success" is missing, which the catch
						// below logs, leaving the result false.
						String ok = json.getString("success");
						String str = "";

						if (ok.equals("1")) {
							// add 2 days from now and set the expiry date to it
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
							Date now = new Date();
							   
							Calendar cal = Calendar.getInstance();
						    cal.setTime(now);
						    // Calendar rolls over month and year, so two days after the last day
						    // of a month gives the second day of the next month.
						    cal.add(Calendar.DATE, 2);
							String expiredate = formatter.format(cal.getTime());
							
							Prefs.WriteBoolean(context, "isredeemcode", false);
							
							Log.d(TAG,"subdate = " + expiredate);
							inApp.saveSubDate(expiredate);
	      
							success = true;

							str = "Deactive success with expdate=" + expiredate;
							Log.d(TAG,"RESPONSE==200 " + text);
							
							Prefs.Write(context, "trial", "NO");
							Log.d(TAG, str);
						} else {
							success = false;
							str = "Deactivate Failed";
						}
						
						Log.d(TAG, str);
					} catch (JSONException e) {
						Log.d(TAG,"JSONException " + e.getMessage().toString());
					}
                }
        	}
        	
            // Headers are printed whenever execute returned, even with no entity or a non-200
            // status.
            Header[] headers = response.getAllHeaders();
            for (int j=0; j<headers.length; j++) {
                   System.out.println(headers[j]);
            }
            Log.d("TEST response is : ", response.toString());
		} catch (ClientProtocolException e) {
        	// Protocol and I/O failures are only logged, so the task reports false.
        	Log.d(TAG, e.toString());
		} catch (IOException e) {
        	Log.d(TAG, e.toString());
		}
        
        return success;
		
	}

	public interface DeactivatePurchaseResponse {
	    void postDeactivateResult(Boolean success);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// onPostExecute runs on the main thread, so the delegate may update the UI directly.
		if(delegate!=null) {
	        delegate.postDeactivateResult(success);
	    }
	    else {
	    	Log.e(TAG, "You have not assigned IApiAccessResponse delegate");
	    }
	}

}
