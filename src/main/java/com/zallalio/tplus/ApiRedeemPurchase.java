/*
 * Redeems a licence code with the licensing server off the UI thread and reports success to a
 * delegate. doInBackground posts the code with the device UUID, its MD5 key, device info and a
 * proposed subscription date; on a 200 reply whose success field is "1" it saves the server's date
 * and marks the app as purchased in Prefs. The Boolean it returns, false unless that branch
 * completes, goes through onPostExecute to delegate.
 */
package com.zallalio.tplus;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zallalio.tplus.InApp.InAppHelper;
import com.zallalio.tplus.misc.DeviceUuidFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

public final class ApiRedeemPurchase extends AsyncTask<String, Void, Boolean>
{

	public interface RedeemPurchaseResponse
	{
		void postRedeemResult(Boolean result);
	}

	public RedeemPurchaseResponse delegate = null;

	private String TAG = "IN-APP";
	private Context context;

	public ApiRedeemPurchase(Context context)
	{

		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{

		// Stays false on every path except the complete success branch: a non-200 status, a
		// missing entity, a JSON error or a network exception all leave it false.
		Boolean result = false;

		// params[0] is the licence code to redeem; it is sent to the server and, on success,
		// stored as the licence, so callers must pass at least one string.
		String strlic = params[0];

		String udid = new DeviceUuidFactory(context).getDeviceUuid().toString();

		InAppHelper ih = new InAppHelper(context);

		String key = ih.MD5(udid);

		String link = "http://www.tplus-api.example/inapp/tpdf_redeem_code_1_12.php";

		Log.d(TAG, "url " + link);
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params1 = new BasicHttpParams();
		params1.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(link);
		String currentsubdate = ih.getCurrentSubDate();
		Log.d(TAG, "currentsubdate " + currentsubdate);

		UtilityFunctions uf = new UtilityFunctions(context);
		// Proposed expiry: the current subscription date passed to addDate with 366; the date the
		// reply carries, not this value, is what gets saved.
		String newsubdate = uf.addDate(currentsubdate, 366);

		String info = ih.getDeviceInfo();

		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					5);

			nameValuePairs.add(new BasicNameValuePair("key", key));
			nameValuePairs.add(new BasicNameValuePair("licence", strlic));
			nameValuePairs.add(new BasicNameValuePair("udid", udid));
			nameValuePairs.add(new BasicNameValuePair("newsubdate", newsubdate));

			nameValuePairs.add(new BasicNameValuePair("info", info));
			Log.d(TAG, "info  = " + info);

			Log.d(TAG, "newsubdate= " + newsubdate);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			Log.d(TAG, "httpPost");
			HttpResponse response = httpClient.execute(httpPost);
			Log.d(TAG, "response");
			HttpEntity entity = response.getEntity();
			Log.d(TAG, "entity= " + entity);

			if (entity != null)
			{
				InputStream instream = entity.getContent();
				String strreturn = ih.convertStreamToString(instream);
				Log.d(TAG, "result= " + strreturn);
				instream.close();

				Log.d(TAG,
						"RESPONSE= " + response.getStatusLine().getStatusCode());

				if (response.getStatusLine().getStatusCode() == 200)
				{
					Log.d(TAG, "RESPONSE==200 " + strreturn);
					JSONObject jObj;
					try
					{
						jObj = new JSONObject(strreturn);
						String success = jObj.getString("success");

						String message = "";
						// success is compared as the string "1"; any other value, such as "0",
						// takes the failure branch.
						if (success.equals("1"))
						{
							String subdate = jObj.getString("newsubdate");
							Log.d(TAG, "subdate from quadra " + subdate);

							// The saved date comes from the reply's newsubdate key; if that key is
							// missing, getString throws before anything is written and result
							// stays false.
							ih.saveSubDate(subdate);

							message = "Redeem success with expdate=" + subdate;
							Log.d(TAG, "RESPONSE==200 " + strreturn);
							// Set app as trial or purchased
							Prefs.Write(context, "trial", "NO");
							Prefs.WriteBoolean(context, "isredeemcode", true);

							Prefs.Write(context, "licence", strlic);
							Log.d(TAG, message);

							result = true;

						}
						else
						{
							result = false;
							message = "Restore Failed - Code not found";
						}

						Log.d(TAG, message);
					}
					catch (JSONException e)
					{
						Log.d(TAG, "JSONException " + e.getMessage().toString());
					}

				}

			}

			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++)
			{
				System.out.println(headers[i]);
			}
			Log.d(TAG, "TEST response");
		}

		catch (ClientProtocolException e)
		{

			Log.d(TAG, "ClientProtocolException : " + e.toString());

		}
		catch (IOException e)
		{
			Log.d(TAG, "IOException : " + e.toString());
		}

		return result;
	}

	/**
	 * Runs on the UI thread after doInBackground; without a delegate the result is only logged as
	 * an error.
	 */
	protected void onPostExecute(Boolean result)
	{
		if (delegate != null)
		{
			delegate.postRedeemResult(result);
		}
		else
		{
			Log.e(TAG, "You have not assigned IApiAccessResponse delegate");
		}
	}

}
