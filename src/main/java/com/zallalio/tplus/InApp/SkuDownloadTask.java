/*
 * Downloads a JSON product description on a background thread, derives the current in-app SKU from
 * it and saves it in the currentSKU preference. doInBackground calls downloadSkus, which posts an
 * empty form, reads the body with readStream and passes it to parseSku; onPostExecute then reports
 * to the callback. The reported result is always true, so it means the task finished, not that the
 * download or parse worked. A failed request or unparseable JSON leaves the preference unchanged,
 * while a parsed but too short SKU falls back to the 003 suffix.
 */
package com.zallalio.tplus.InApp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.client.PrefsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SkuDownloadTask extends AsyncTask<String, Void, Boolean> {
	private String tag = "IN-APP";
	private Context context;
	/**
	 * Holds the response body stream only for the duration of downloadSkus.
	 */
	private InputStream stream = null;

	private String skuList = "";
	/**
	 * Starts empty, so if the parsed array has no elements the length check below chooses the 003
	 * fallback.
	 */
	private String currentSku = "";

	public interface SkuDownloadCallback {
		void onSkuResult(Boolean success);
	}

	/**
	 * @param context Any Android Context, will not work with null
	 */
	public SkuDownloadTask(Context context) {
		
		this.context = context;
	}

	public SkuDownloadCallback callback = null;

	/**
	 * Wrapping the text in brackets lets one object or several comma-separated objects parse as an
	 * array, and the loop keeps the google_sku of the last element. Example: a body of
	 * {"google_sku":"005"} becomes [{"google_sku":"005"}] and stores
	 * com.zallalio.tplus.12month.005. A missing google_sku key throws JSONException, which is
	 * caught and logged, and nothing is stored.
	 */
	private void parseSku(String strjson) {
		// Using JSON technique
		strjson = "[" + strjson + "]";
		try {
			JSONArray jsonSku = new JSONArray(strjson);
			for (int i = 0; i < jsonSku.length(); i++) {
				JSONObject

				subArray = jsonSku.getJSONObject(i);

				currentSku = subArray.getString("google_sku");
			}
			//force continue 
			if (currentSku.length() >2){
			currentSku = "com.zallalio.tplus.12month." + currentSku;
			PrefsHelper.putStringPref(context, "currentSKU", currentSku);
			}else{
				currentSku = "com.zallalio.tplus.12month." + "003";
				PrefsHelper.putStringPref(context, "currentSKU", currentSku);
				
			}
			Log.d(tag, "JSON currentSKU=" + currentSku );

		} catch (JSONException e) {
			Log.d(tag,"JSONException: "+e.toString() );
		}

	}


	/**
	 * Appends a newline after every line, so the result ends with one; on a read error it returns
	 * whatever was read so far. The stream is closed in the finally block, so callers get it back
	 * already closed. Bytes are decoded with the platform default charset.
	 */
	public String readStream(InputStream is) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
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
	 * Downloads the SKU list and stores the current SKU.
	 * 
	 * @param args unused
	 * @return always true
	 */
	protected Boolean downloadSkus(String... args) {
		String json = null;

		// Left empty, so the POST carries an empty form body.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();


		try {

			HttpClient httpClient = new DefaultHttpClient();

			HttpEntityEnclosingRequestBase request = new HttpPost("https://www.vendor.example/inapp/tpdf.json");
			request.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				stream = entity.getContent();

				json = readStream(stream);
				stream.close();
				parseSku(json);
			}else{
				Log.d(tag, "ERROR Json Download");
			}
	

		} catch (UnsupportedEncodingException uee) {
			// The numeric prefixes 1 to 4 in these logs tell which catch block fired.
			Log.e(tag,"1"+ uee.toString());
			uee.printStackTrace();
		} catch (ClientProtocolException uee) {
			Log.e(tag, "2"+uee.toString());
			uee.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e(tag,"3"+ e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(tag,"4"+ e.toString());
			e.printStackTrace();
		}

		// Force to continue.
		return true;
	}

	/**
	 * 
	 * @param result
	 */
	protected void notifyResult(Boolean result) {
		// The value passed in is always true here, since downloadSkus never returns anything else.
		if (this.callback != null) {
			this.callback.onSkuResult(result);
		} else {
			Log.e("TEST", "You have not assigned IApiAccessResponse delegate");
		}
	}

	@Override
	protected Boolean doInBackground(String... args) {
		return downloadSkus(args);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

}
