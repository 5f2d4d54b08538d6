/*
 * Reports a completed subscription purchase to the licensing server in the background and hands a
 * result to a delegate on the UI thread. doInBackground builds a form POST from the device UUID,
 * its MD5 key, the stored licence and SKU, device info and four caller-supplied purchase strings,
 * then reads the JSON reply only to act on a blacklist message. onPostExecute forwards the
 * returned Boolean to delegate, which must be set before execute for the callback to happen.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPurchaseSubscription extends AsyncTask<String, Void, Boolean>
{

	public interface PurchaseSubsResponse
	{
		void postPurchaseSubsResult(Boolean result);
	}

	public PurchaseSubsResponse delegate = null;
	private Context context;

	/**
	 * Base feature id that doInBackground appends to; this happens once per instance because an
	 * AsyncTask can only be executed once.
	 */
	private String kFeatureId = "TPDF GOOGLE";

	public ApiPurchaseSubscription(Context context)
	{
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{

		// Example: a SKU longer than four characters ending in 1234 gives TPDF GOOGLE1234, with no
		// separator, while a SKU of four characters or fewer leaves the base id unchanged.
		String sku = Prefs.Read(context, "currentSKU");

		// The feature id carries the last four characters of the current SKU
		if (sku.length() > 4)
		{
			kFeatureId = kFeatureId + sku.substring(sku.length() - 4);
		}

		Log.d("IN-APP", "featureid = " + kFeatureId);

		InAppHelper ih = new InAppHelper(context);

		String strurl = "http://www.tplus-api.example/inapp/tplus_extend_subscription_android.php";

		String udid = new DeviceUuidFactory(context).getDeviceUuid().toString();

		String key = ih.MD5(udid);
		String strlic = Prefs.Read(context, "licence");

		// Callers must pass at least four strings in this order: purchase time, purchase token,
		// order id, new subscription date; fewer throws ArrayIndexOutOfBoundsException before any
		// request is made.
		String ptime = params[0];
		String tok = params[1];
		String gpa = params[2];

		Log.d("IN-APP", "SAVE TO VODIEN");
		Log.d("IN-APP", "ptime:" + ptime + " gpa:" + gpa);

		String subdate = params[3];

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params1 = new BasicHttpParams();
		params1.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(strurl);
		String info = ih.getDeviceInfo();

		try
		{

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					9);
			nameValuePairs.add(new BasicNameValuePair("key", key));
			nameValuePairs.add(new BasicNameValuePair("udid", udid));
			nameValuePairs.add(new BasicNameValuePair("licence", strlic));
			nameValuePairs.add(new BasicNameValuePair("newsubdate", subdate));
			nameValuePairs.add(new BasicNameValuePair("featureId", kFeatureId));
			nameValuePairs.add(new BasicNameValuePair("info", info));

			nameValuePairs.add(new BasicNameValuePair("purchasetime", ptime));
			nameValuePairs.add(new BasicNameValuePair("purchasetoken", tok));
			nameValuePairs.add(new BasicNameValuePair("orderid", gpa));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if (entity != null)
			{
				// The body is read and the stream closed before the status is checked, so a
				// non-200 reply is consumed but only its status line is logged.
				InputStream instream = entity.getContent();
				String strreturn = ih.convertStreamToString(instream);
				instream.close();
				if (response.getStatusLine().getStatusCode() == 200)
				{
					Log.d("IN-APP", "RESPONSE==200 " + strreturn);

					Log.d("IN-APP", "subdate = " + subdate);

					JSONObject jObj;
					try
					{
						jObj = new JSONObject(strreturn);
						// getString throws JSONException if either key is absent, so a reply
						// without error_message skips the blacklist check and is only logged.
						String success = jObj.getString("success");
						String message = jObj.getString("error_message");

						// Blacklisted device: expire the subscription and quit
						if (message.equals("b-list"))
						{
							InAppHelper helper = new InAppHelper(context);
							helper.saveSubDate("2000-10-20");
							// Ending the process here means onPostExecute and the delegate are
							// never reached.
							System.exit(0);
						}

					}
					catch (JSONException e)
					{
						Log.d("IN-APP", "JSONException "
								+ e.getMessage().toString());
					}
				}
				else
				{
					Log.d("IN-APP",
							"response.getStatusLine() = "
									+ response.getStatusLine().toString());
				}

			}

			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++)
			{
				System.out.println(headers[i]);
			}

		}
		catch (IOException e)
		{
		}
		// Every path that reaches this line returns true, whatever the server replied and also
		// after a caught IOException.
		return true;
	}

	protected void onPostExecute(Boolean result)
	{
		if (delegate != null)
		{
			delegate.postPurchaseSubsResult(result);
		}
		else
		{
			Log.e("TEST", "You have not assigned IApiAccessResponse delegate");
		}
	}

}
