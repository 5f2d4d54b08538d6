/*
 * Gathers device diagnostics in the background and posts them, with caller-supplied text, to a
 * diagnostics web service. Storage folder paths, their file counts, free internal space, storage
 * state and permission results are appended to the notes string before the upload. The upload is a
 * URL-encoded form POST, and its JSON reply decides the Boolean result. That result goes back on
 * the UI thread to the delegate in onPostExecute. Callers set delegate and then execute with three
 * strings: company name, param1 and notes.
 */
package com.zallalio.tplus.misc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zallalio.tplus.Prefs;
import com.zallalio.tplus.UtilityFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yields true only when the server answers HTTP 200 with a JSON body whose success field is 1;
 * every other outcome yields false.
 */
public class DiagnosticsUpload extends AsyncTask<String, Void, Boolean> {

	/**
	 * Must be assigned before execute; if it is still null when the task finishes, the result is
	 * only logged as an error.
	 */
	public DiagnosticsUploadResponse delegate = null;
	private Context context;

	public interface DiagnosticsUploadResponse {
		void postDiagnosticsUploadResult(Boolean output);
	}

	public DiagnosticsUpload(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String... _params) {

		DeviceUuidFactory duuFact = new DeviceUuidFactory(context);
		UtilityFunctions utility = new UtilityFunctions(context);

		Boolean result = false;

		String udid = duuFact.getDeviceUuid().toString();

		String companyname, param1, notes;

		// At least three non-null params are required, or this line throws in the background
		// thread; <BR> markers become spaces, so "a<BR>b" is sent as "a b".
		companyname = _params[0].replace("<BR>", " ");
		param1 = _params[1].replace("<BR>", " ");
		notes = _params[2].replace("<BR>", " ");

		int downloadCount = 0;
		int documentsCount = 0;
		// Any exception from counting is swallowed and leaves both counts at 0, and the nested
		// storage-state check is then skipped as well.
		try {
			downloadCount = utility.countFilesTPDFFolder(Environment.DIRECTORY_DOWNLOADS + "/tpdf");
			documentsCount = utility.countFilesTPDFFolder(Environment.DIRECTORY_DOCUMENTS + "/tpdf");
			try {
				String state = Environment.getExternalStorageState();
				// MEDIA_SHARED means the storage is shared over USB; problem entries in notes
				// carry a "**" prefix, as with the permission lines below.
				if (Environment.MEDIA_SHARED.equals(state)) {
					notes = notes + "**SD CARD has connected to PC in MSC mode|";
					Log.d("SDC", "Sd card has connected to PC in MSC mode");
				} else {
					Log.d("SDC", " Sd card NOT CONNECTED");
				}

			} catch (Exception e) {
			}
		} catch (Exception e) {
		}

		// check folders
		File myFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/tpdf");
		File myFile2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/tpdf");

		String pathStr1 = myFile2.toString();
		String pathStr2 = myFile.toString();
		boolean exists1 = myFile2.exists();
		boolean exists2 = myFile.exists();
		// Each folder adds one "|"-separated segment holding its path, whether it exists, and its
		// counted files, e.g. "DwnEx=false|count=0|" when the folder is absent.
		notes = notes + " Dwn=" + pathStr2 + " | DwnEx=" + exists2 + "|count=" + downloadCount + "|";
		notes = notes + " Doc=" + pathStr1 + " | DocEx=" + exists1 + "|count=" + documentsCount + "|";
		// check internal space
		notes = notes + " FREE=" + utility.getFreeInternalSpace() + "MB|";
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			notes = notes + "WRITE PERM GRANTED|";
		} else {
			notes = notes + "**WRITE PERM NOT GRANTED|";
		}
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			notes = notes + "READ PERM GRANTED|";
		} else {
			notes = notes + "**READ PERM NOT GRANTED|";
		}
		// check for potential errors and clean up folder if necessary
		if (notes.contains("EACCES") || notes.contains("ENOENT")) {
			utility.clearTPDFFolder(Environment.DIRECTORY_DOCUMENTS + "/tpdf");
			utility.clearTPDFFolder(Environment.DIRECTORY_DOWNLOADS + "/tpdf");
			notes = notes + "**CLEARING TPDF FOLDERS|";
		}

		String subDate = Prefs.Read(context, "subdate");

		String ApiUrl = "https://www.tplus-diag.example/tsnetwork/" + "ts_diagnostics_v3.php";
		Log.d("DIAG", ApiUrl);
		// A new client is made for each run and its connection manager is shut down in the finally
		// block, on every exit path.
		HttpClient httpClient = new DefaultHttpClient();
		@SuppressWarnings("deprecation")
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(ApiUrl);
		try {
			// Six form fields are sent; subDate is passed exactly as read from Prefs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("key", "abc-123"));
			nameValuePairs.add(new BasicNameValuePair("companyname", companyname));
			nameValuePairs.add(new BasicNameValuePair("param1", param1));
			nameValuePairs.add(new BasicNameValuePair("notes", notes));
			nameValuePairs.add(new BasicNameValuePair("udid", udid));
			nameValuePairs.add(new BasicNameValuePair("subdate", subDate));


			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// A network failure throws IOException, which is caught below, so the task returns
			// false.
			HttpResponse responseHTTP = httpClient.execute(httpPost);

			HttpEntity resEntity = responseHTTP.getEntity();

			if (resEntity != null) {
				InputStream iStream = resEntity.getContent();
				String responseString = convertStreamToString(iStream);
				iStream.close();
				Log.d("DIAG", "RESULT\n" + responseString);
				// The body is read and logged before the status is checked, so it appears in the
				// log even for non-200 replies.
				if (responseHTTP.getStatusLine().getStatusCode() == 200) {
					Log.d("DIAG", "RESPONSE==200");
					try {

						JSONObject json = new JSONObject(responseString);

						// A missing or non-integer success field throws JSONException, which is
						// logged; any value other than 1 leaves result false.
						if (json.getInt("success") == 1) {
							result = true;
						}
					} catch (JSONException e) {
						Log.d("DIAG", "JSONException " + e.getMessage());

					}
					// Returning here still runs the finally block, so the connection manager is
					// shut down.
					return result;
				}
			}

			// additional check to see why upload isn't working
			Header[] headers = responseHTTP.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				System.out.println(headers[i]);
			}

		} catch (IOException e) {

		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Runs on the UI thread with the value returned from doInBackground.
		if (this.delegate != null) {
			this.delegate.postDiagnosticsUploadResult(result);
		} else {
			Log.e("DIAG", "You have not assigned IApiAccessResponse delegate");
		}

	}

	/**
	 * Each line gets "\n" appended, so the result ends with a newline; bytes are decoded with the
	 * platform default charset, and a read error returns the text gathered so far.
	 */
	public String convertStreamToString(InputStream is) {
		/*
		 * Reads the stream line by line into a string, then closes the stream.
		 */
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

}
