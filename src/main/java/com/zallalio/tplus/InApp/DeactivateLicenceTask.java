/*
 * Runs a licence deactivation request on a background thread. doInBackground passes the licence
 * string in args[0] to deactivate, which posts it to the server with the device UUID and a key
 * derived from that UUID; onPostExecute then hands the Boolean to the callback on the UI thread.
 * On a 200 response whose JSON field success is "1", it stores a subscription date two days ahead,
 * sets isredeemcode to false and sets trial to NO. Any other status, a missing body, malformed
 * JSON or an I/O error yields false with the stored preferences left as they were. Assign callback
 * before calling execute, or the result is only logged.
 */
package com.zallalio.tplus.InApp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.client.PrefsHelper;
import app.license.LicenseManager;
import app.support.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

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

public final class DeactivateLicenceTask extends AsyncTask<String, Void, Boolean> {
	private String tag = "IN-APP";
	private Context context;
	
	/**
	 * Called from onPostExecute, so it runs on the UI thread, with true only when the server
	 * confirmed the deactivation.
	 */
	public interface DeactivateCallback{
		void onResult2(Boolean success);
	}

	/**
	 * 
	 * @param context Any Android Context, will not work with null
	 */
	public DeactivateLicenceTask(Context context) {
		this.context = context;
	}

	/**
	 * Public and checked only once the task finishes; a null callback makes notifyResult log an
	 * error instead of delivering the result.
	 */
	public DeactivateCallback callback = null;

	/**
	 * Needs at least one argument; an empty args array throws ArrayIndexOutOfBoundsException
	 * before any request is made. HTTP and I/O exceptions are caught and logged, so they end in
	 * false rather than propagating.
	 */
	protected Boolean deactivate(String... args) {
		Boolean result = false;

		String strlicence = args[0];
		

		DeviceInfo deviceInfo  = new DeviceInfo(context);
		UUID uuid = deviceInfo.getDeviceId();
		String androiduuid=uuid.toString();
				
		
		LicenseManager licenseManager  = new LicenseManager(context);

		// The key and the udid field below both come from the same device UUID string.
		String key = licenseManager.md5Hex(androiduuid);

		// Set up my HTTP request
		final String url = "https://www.vendor.example/inapp/tpdf_deactivate_code.php";
		Log.d(tag, "url " + url);
		
		
		HttpClient httpClient = new DefaultHttpClient();
		
		// The protocol parameters are built but never handed to the client.
		BasicHttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		
		HttpEntityEnclosingRequestBase request = new HttpPost(url);
		
		// Read only for logging; on success the stored date is overwritten with the new one.
		String currentsubdate=licenseManager.getSubDate();

		Log.d(tag,"currentsubdate "+currentsubdate);
		
		
		Log.d(tag,"strlicence received");
		Log.d(tag,"uuid " + androiduuid);
		
	
		try {
			// Add the form name/value pairs
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(4);
			params.add(new BasicNameValuePair("key", key));
			params.add(new BasicNameValuePair("licence", strlicence));
			params.add(new BasicNameValuePair("udid", androiduuid));
			params.add(new BasicNameValuePair("info","deactivate android"));
			request.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				// The body is read before the status is checked, so it is consumed for every
				// status code, not only 200.
				String content=licenseManager.readStreamAsString(instream);
				instream.close();
				
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.d(tag, "RESPONSE==200 "+content);

					try {
						JSONObject jsonresponse = new JSONObject(content);
						// getString throws JSONException when success is absent, which the catch
						// below turns into false.
						String success=jsonresponse.getString("success");						
						String strdeactivate ="Deactivate Failed";					
						
						
						if (success.equals("1")) {							
							
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							Date date = new Date();
							Calendar c = Calendar.getInstance();
							c.setTime(date);
							// Two days after today, formatted yyyy-MM-dd: a run on the 10th of a
							// month stores the 12th.
							c.add(Calendar.DATE, 2);
							String subdate = df.format(c.getTime());  
							PrefsHelper.putBooleanPref(context, "isredeemcode", false);;
							Log.d(tag, "subdate = " +subdate);
							
							licenseManager.storeSubDate(subdate);
														
							strdeactivate = "Deactive success with expdate=" + subdate ;		
							Log.d(tag, "RESPONSE==200 "+content);
							PrefsHelper.putStringPref(context,"trial", "NO");
							Log.d(tag, strdeactivate);
							
							result = true;
						}
						Log.d(tag, strdeactivate);
					} catch (JSONException e) {
						Log.d(tag, "JSONException " +e.getMessage().toString());
						result = false;
					}

				}
			}
			// Runs for every response, including when there was no entity or the status was not
			// 200.
			for (Header header : response.getAllHeaders()) {
				System.out.println(header);
			}
			Log.d("TEST response is : ",response.toString());
			
		} catch (ClientProtocolException ex) {
			Log.d(tag, ex.toString());
			
		} catch (IOException ioe) {
			Log.d(tag, ioe.toString());
		}
		return result;
	}

	/**
	 * Receives the value from deactivate and passes it on unchanged.
	 */
	protected void notifyResult(Boolean result) {
		if (this.callback != null) {
			this.callback.onResult2(result);
		} else {
			Log.e(tag, "You have not assigned IApiAccessResponse delegate");
		}
	}

	@Override
	protected Boolean doInBackground(String... args) {
		return deactivate(args);
	}

	
	/**
	 * Runs on the UI thread after doInBackground returns, so the callback can touch views.
	 */
	@Override 
	protected void onPostExecute(Boolean result) {		
		notifyResult(result);
	}

}
