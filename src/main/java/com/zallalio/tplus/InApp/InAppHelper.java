package com.zallalio.tplus.InApp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zallalio.tplus.Prefs;
import com.zallalio.tplus.misc.DeviceUuidFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppHelper {
	private Context context;
	
	/**
	 * Constructors
	 */

	public InAppHelper(Context context) {
		this.context = context; // this could be any activity
	}

	public int daysRemainingOnSubscription() {
		String currentsubdt = Prefs.Read(context, "subdate");

		try {
			SimpleDateFormat formattertoday = new SimpleDateFormat("yyyy-MM-dd");

			/*
			 * get todays date in yyymmdd format
			 */

			Date thedate;
			thedate = new Date();
			thedate = formattertoday.parse(formattertoday.format(thedate));

			/*
			 * get sub date in yyyymmdd format
			 */

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date eventdate = formatter.parse(currentsubdt);

			/*
			 * subtract todays date from the sub date to get remaining
			 */
			long diff = eventdate.getTime() - thedate.getTime();
			long days = diff / (1000 * 60 * 60 * 24); // get days from
														// milliseconds
			return Integer.parseInt(Long.toString(days));
		} catch (Exception ex) {
			Log.e("DIDN'T WORK", "exception " + ex);
		}

		return 0;
	}

	/**
	 * Save new sub date and increment it by 1 year
	 */
	public String saveNewSubDateIn1Year() {
		String currentsubdate = Prefs.Read(context, "subdate");

		Log.d("IN-APP", "CURRENT SUB DATE = " + currentsubdate);

		/*
		 * if current subscription is lapsed then set todays date as current
		 * subscription
		 */

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();

			String todaysdate = sdf.format(c.getTime());

			int result = todaysdate.compareTo(currentsubdate);

			if (result >= 0) {
				currentsubdate = todaysdate;
				Log.d("IN-APP", "CURRENT SUB, UPDATE TO TODAY " + todaysdate);
			}

		} catch (Exception ex) {
			Log.d("IN-APP", "ERRROR " + ex.getMessage());
		}

		String split[] = currentsubdate.split("-");

		String strDay = split[2];
		String strMonth = split[1];
		int intYear = Integer.parseInt(split[0]) + 1;

		String newsubdate = intYear + "-" + strMonth + "-" + strDay;
		Log.d("IN-APP", "newsubdate is " + newsubdate);

		return newsubdate;
	}
	
	
	public String saveAndIncrementNewSubDate(int days) {
		String newsubdate = "2024-01-01";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(); 
			
			String strDate = sdf.format(date);
		
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		    Date now = formatter.parse(strDate);
		   
		    Calendar cal = Calendar.getInstance();
		    cal.setTime(now);
		    cal.add(Calendar.DATE, days);
			newsubdate = formatter.format(cal.getTime());
			
		} catch (Exception e) { 
			
		}
		
		Prefs.Write(context, "subdate", newsubdate);
		Prefs.Write(context, "trial", "NO");
		
		Log.d("IN-APP", "NEW SUB DATE IS " + newsubdate);
		
		return newsubdate;
	}

	public void saveSubDate(String newsubdate) {
		Prefs.Write(context, "subdate", newsubdate);
		
		Prefs.Write(context, "trial", "NO");

		Log.d("TEST", "NEW SUB DATE IS " + newsubdate);
	}
	
	
	/**
	 * Convert http response to string
	 * 
	 * @param is
	 *            input stream
	 * @return String the whole content contained in the response
	 */
	public String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}

	/**
	 * MD5 hash of the given string as lowercase hex
	 * 
	 * @return the hex digest, or null if MD5 is unavailable
	 */
	public String MD5(String md5) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
		}
		return null;
	}

	

	/**
	 * Get current subscription date
	 * 
	 * @return date in String yyyy-MM-dd
	 */
	public String getCurrentSubDate() {
		return Prefs.Read(context, "subdate");
	}
	
	/**
	 * Gets formatted information about the current device.
	 * 
	 * @return A string of important device details
	 */
	public String getDeviceInfo() {
		String device_verbose = "";

		try {
			device_verbose = "";

			// Put the model in the version
			device_verbose += Build.MANUFACTURER.toUpperCase();
			device_verbose += " " + Build.MODEL;

			device_verbose += " " + Build.VERSION.RELEASE;
			device_verbose += " SDK:" + Build.VERSION.SDK_INT;

			device_verbose += "b327";
		} catch (Exception e) {
		}

		return device_verbose;
	}

	/**
	 * Create the licence code from the first 12 characters of the given
	 * string and the current year, and save it
	 * 
	 * @param email String to build the code from
	 * @return the licence code in upper case
	 */
	public String createLicenceCode(String email) {
		StringBuilder sb = new StringBuilder();
		
		String str = email;
		String str2 = str.substring(0, Math.min(str.length(), 12));
		
		Calendar c = Calendar.getInstance(); 
		int year = c.get(Calendar.YEAR);
		
		sb.append(str2);
		sb.append(year);
		
		str = sb.toString().toUpperCase();
		
		Prefs.Write(context, "licence", str);
		return str;
	}


	public String convertEpochTime(long epoch, String format) {
		
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(epoch);

		return formatter.format(calendar.getTime());
	}
	

	/**
	 * Task to restore a purchase on this device from a licence code
	 * 
	 */
	public class transferRestorePurchase extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... data) {

			String licence = data[0];
			String udid = new DeviceUuidFactory(context).getDeviceUuid().toString();
			
			String key = MD5(udid);

			String url = "https://www.vendor.example/inapp/tplus_restore_purchase.php";

			HttpClient httpClient = new DefaultHttpClient();

			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);

			// Create the http POST
			HttpPost httpPost = new HttpPost(url);

			try {
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	
					nameValuePairs.add(new BasicNameValuePair("key", key));
					nameValuePairs.add(new BasicNameValuePair("licence", licence));
					nameValuePairs.add(new BasicNameValuePair("udid", udid));
					nameValuePairs.add(new BasicNameValuePair("featureid", "TODO FEATUREID"));
			    
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


				// execute HTTP post request
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();

				// Parse the response and process the JSON object
				if (entity != null) {

					InputStream inputStream = entity.getContent();
					String jsonreturnstring = convertStreamToString(inputStream);
					inputStream.close();

					// get the status code - 200 means success
					int status = response.getStatusLine().getStatusCode();

					if (status == 200) {
						Log.d("TEST", "RESPONSE==200 " + jsonreturnstring);

						JSONObject json;

						try {
							json = new JSONObject(jsonreturnstring);
							String ok = json.getString("success");
							String str = "";
							
							if (ok.equals("1")) {
								String expiredate = json.getString("expiredate");
								saveSubDate(expiredate);
								Log.d("TEST", "RESPONSE==200 ");
								
								Prefs.Write(context, "licence", licence);
								Prefs.WriteBoolean(context, "isredeemcode", true);
								Prefs.Write(context, "trial", "NO");	
							} else {
								str = "Restore Failed - Code not found";
							}
							
							Log.d("TEST", str);
						} catch (JSONException e) {
							Log.d("TEST", "JSONException "
									+ e.getMessage().toString());
						}
					}
				}

				Header[] headers = response.getAllHeaders();
				for (int j = 0; j < headers.length; j++) {
					System.out.println(headers[j]);
				}
			} catch (IOException e) {
			}

			return true;
		}
	}

}
