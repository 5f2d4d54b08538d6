package com.zallalio.tplus.InApp;

import C2.h_2;

import I2.k_2;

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

import k2.d_2;
import k2.j_2;
import k2.r_2;
import k2.u_2;

import m2.g_2;

import o2.e_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the licence deactivation request off the UI thread and hands the Boolean outcome to
 * callback on the UI thread through onPostExecute.
 */
public final class DeactivateLicenceTask extends AsyncTask<String, Void, Boolean> {
	private String tag = "IN-APP";
	private Context context;
	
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

	public DeactivateCallback callback = null;

	protected Boolean deactivate(String... args) {
		Boolean result = false;

		// args[0] must hold the licence code; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException on the background thread.
		String strlicence = args[0];
		

		DeviceInfo deviceInfo  = new DeviceInfo(context);
		UUID uuid = deviceInfo.getUuid();
		String androiduuid=uuid.toString();
				
		
		LicenseManager licenseManager  = new LicenseManager(context);

		// The key sent to the server is derived from the device UUID string, so it matches the
		// udid parameter of the same request.
		String key = licenseManager.md5Hex(androiduuid);

		// Set up my HTTP request
		final String url = "https://www.vendor.example/inapp/tpdf_deactivate_code.php";
		Log.d(tag, "url " + url);
		
		
		g_2 httpClient = new h_2();
		
		// The protocol parameters are built but never handed to the client.
		J2.b_2 httpParameters = new J2.b_2();
		httpParameters.d("http.protocol.version", u_2.n);
		
		o2.b_2 request = new e_2(url);
		
		String currentsubdate=licenseManager.getSubDate();

		Log.d(tag,"currentsubdate "+currentsubdate);
		
		
		Log.d(tag,"strlicence received");
		Log.d(tag,"uuid " + androiduuid);
		
	
		try {
			// Add the form name/value pairs
			List<k_2> params = new ArrayList<k_2>(4);
			params.add(new k_2("key", key));
			params.add(new k_2("licence", strlicence));
			params.add(new k_2("udid", androiduuid));
			params.add(new k_2("info","deactivate android"));
			request.n(new n2.a_2(params));
			r_2 response = httpClient.a(request);
			j_2 entity = response.c();

			if (entity != null) {
				InputStream instream = entity.o();
				String content=licenseManager.readStreamAsString(instream);
				instream.close();
				
				// The body is read and the stream closed before the status check, so it is
				// consumed on every status, but only a 200 reply can set result to true.
				if (response.v().c() == 200) {
					Log.d(tag, "RESPONSE==200 "+content);

					try {
						JSONObject jsonresponse = new JSONObject(content);
						// A reply without "success" throws JSONException here and leaves result
						// false; any value other than "1" also leaves it false.
						String success=jsonresponse.getString("success");						
						String strdeactivate ="Deactivate Failed";					
						
						
						if (success.equals("1")) {							
							
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							Date date = new Date();
							Calendar c = Calendar.getInstance();
							c.setTime(date);
							// Stores a subscription date two calendar days after today in
							// yyyy-MM-dd form; Calendar carries the day over month and year ends.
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
			// Headers are printed whenever a response arrives, including a missing body or a
			// status other than 200.
			for (d_2 header : response.k()) {
				System.out.println(header);
			}
			Log.d("TEST response is : ",response.toString());
			
		} catch (m2.d_2 ex) {
			Log.d(tag, ex.toString());
			
		} catch (IOException ioe) {
			Log.d(tag, ioe.toString());
		}
		// Network and protocol failures are only logged and return false; other runtime exceptions
		// are not caught here.
		return result;
	}

	protected void notifyResult(Boolean result) {
		// With no callback assigned, the result is only logged and the caller gets nothing.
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

	
	@Override 
	protected void onPostExecute(Boolean result) {		
		notifyResult(result);
	}

}
