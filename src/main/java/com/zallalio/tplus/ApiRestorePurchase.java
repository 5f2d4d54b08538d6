/*
 * Asks the licensing server whether this device holds a subscription and, if so, restores the
 * expiry date and licence locally. Unlike redeeming, the request identifies the device only, by
 * UUID, its MD5 key and a fixed feature id, and the licence is taken from the reply. The Boolean
 * returned from doInBackground goes through onPostExecute to delegate on the UI thread.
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

public final class ApiRestorePurchase extends
		AsyncTask<String, Void, Boolean>
{

	public interface RestorePurchaseResponse
	{
		void postRestoreResult(Boolean result);
	}

	public RestorePurchaseResponse delegate = null;

	private String TAG = "IN-APP";
	private Context context;

	public ApiRestorePurchase(Context context)
	{

		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{

		// Only the complete success branch sets this true; every exception is caught without
		// logging or rethrowing and leaves it false.
		Boolean result = false;

		// Callers must pass at least one string, since params[0] is read here.
		String strlic = params[0];

		String udid = new DeviceUuidFactory(context).getDeviceUuid().toString();

		InAppHelper ih = new InAppHelper(context);

		String key = ih.MD5(udid);

		// Fixed id, without the SKU suffix that the purchase task appends.
		String featureId = "TPDF GOOGLE";
		String link = "http://www.tplus-api.example/inapp/tpdf_check_subscription_"
				+ "1_10_2" + ".php";

		Log.d(TAG, "url " + link);
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params1 = new BasicHttpParams();
		params1.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(link);

		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					3);
			nameValuePairs.add(new BasicNameValuePair("key", key));
			nameValuePairs.add(new BasicNameValuePair("udid", udid));
			nameValuePairs.add(new BasicNameValuePair("featureId", featureId));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);

			HttpEntity entity = response.getEntity();

			if (entity != null)
			{
				InputStream instream = entity.getContent();
				String strreturn = ih.convertStreamToString(instream);
				instream.close();

				if (response.getStatusLine().getStatusCode() == 200)
				{
					Log.d(TAG, "RESPONSE==200 " + strreturn);
					JSONObject jObj;
					try
					{
						jObj = new JSONObject(strreturn);
						String success = jObj.getString("success");
						String message = "";

						if (success.equals("1"))
						{
							String subdate = jObj.getString("newsubdate");
							Log.d(TAG, "subdate from quadra " + subdate);

							// The date and the trial flags are written before the licence is read,
							// so a reply without a licence key leaves them saved while getString
							// throws and result stays false.
							ih.saveSubDate(subdate);

							message = "Restore success with date:" + subdate;
							Log.d(TAG, "RESPONSE==200 " + strreturn);
							// Set app as trial or purchased
							Prefs.Write(context, "trial", "NO");
							Prefs.WriteBoolean(context, "isredeemcode", true);

							String licence = jObj.getString("licence");
							Prefs.Write(context, "licence", licence);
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
		}

		catch (ClientProtocolException e)
		{

		}
		catch (IOException e)
		{
		}

		return result;
	}

	/**
	 * Delivers the result on the UI thread; without a delegate it is only logged.
	 */
	protected void onPostExecute(Boolean result)
	{
		if (delegate != null)
		{
			delegate.postRestoreResult(result);
		}
		else
		{
			Log.e(TAG, "You have not assigned IApiAccessResponse delegate");
		}
	}

}
