/*
 * Posts a diagnostics report on a background thread and tells a listener whether the server
 * accepted it. doInBackground passes the caller's three strings to sendDiagnostics. That method
 * appends storage state, folder counts, free space and storage permission status to the notes, may
 * clear the tpdf folders, and sends everything as a URL-encoded form POST. The boolean comes back
 * on the main thread through onPostExecute and deliverResult to the DiagnosticsCallback in
 * listener, which the caller must set before execute. Only a 200 response whose JSON body has
 * success equal to 1 yields true.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.client.ReportUtils;
import app.client.PrefsHelper;

import androidx.core.content.ContextCompat;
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

public class DiagnosticsTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Public so the caller can assign it directly; if it is still null when the task ends, the
     * result is only logged.
     */
    public DiagnosticsCallback listener = null;
    private Context context;

    public DiagnosticsTask(Context context) {
        this.context = context;
    }

    /**
     * Reads the whole stream as text and ends every line with "\n", even a last line that had
     * none, then closes the stream itself. An IOException in mid-read is printed, and the text
     * read up to that point is returned.
     */
    public String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) !=null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }

        }

        return builder.toString();
    }

    /**
     * Expects at least three strings (name, param1, notes) in that order, and replaces every
     * "<BR>" in them with a space before anything is appended.
     */
    protected Boolean sendDiagnostics(String... strings) {
        Boolean result = false;

        DeviceInfo deviceInfo = new DeviceInfo(this.context);
        ReportUtils utils = new ReportUtils(this.context);
        String udid = deviceInfo.getDeviceId().toString();
        String companyName = (String)strings[0];
        String param1 = (String)strings[1];
        String notes = (String)strings[2];
        companyName = companyName.replace("<BR>", " ");
        param1 = param1.replace("<BR>", " ");
        notes = notes.replace("<BR>", " ");
        // These stay 0 in the report when counting throws, because the outer catch swallows the
        // exception.
        int fileExtDocCount = 0;
        int fileExtDloadsCount = 0;

        try {
            // Downloads is counted first; if that count throws, the Documents count and the
            // shared-storage check are both skipped.
            fileExtDloadsCount = utils.countFilesIn(Environment.DIRECTORY_DOWNLOADS + "/tpdf");
            fileExtDocCount = utils.countFilesIn(Environment.DIRECTORY_DOCUMENTS + "/tpdf");

            // The SD card state is only checked when both folders could be counted
            try {
                // getExternalStorageState returns "shared" while the storage is exposed over USB
                // mass storage.
                if ("shared".equals(android.os.Environment.getExternalStorageState())) {
                    Log.d("SDC", "Sd card has connected to PC in MSC mode");
                    notes += "**SD CARD has connected to PC in MSC mode|";
                } else {
                    Log.d("SDC", " Sd card NOT CONNECTED");
                }
            } catch (Exception e) {
                ;
            }
        } catch (Exception e) {
            ;
        }

        // Path and existence are reported apart from the count, so the notes still show whether a
        // folder exists when counting failed.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/tpdf");
        File docDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/tpdf");
        String docfilePath = docDir.toString();
        String filePath = dir.toString();
        boolean docDirExists = docDir.exists();
        boolean extDirExists = dir.exists();
        // Each check adds a segment ending in "|", and a leading "**" marks a problem state.
        // Example: a Downloads/tpdf folder at /x/Download/tpdf that exists and holds 3 files adds
        // " Dwn=/x/Download/tpdf | DwnEx=true|count=3|".
        notes = notes + " Dwn=" + filePath + " | DwnEx=" + extDirExists + "|count=" + fileExtDloadsCount+ "|";
        notes = notes + " Doc=" +  docfilePath + " | DocEx=" + docDirExists + "|count=" + fileExtDocCount + "|";
        notes = notes + " FREE=" + utils.getFreeSpaceMb() + "MB|";

        // Both storage permissions are checked at report time, so the notes show the grant state
        // at the moment of the failure.
        int permissionCheck =  ContextCompat.checkSelfPermission( context,"android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            notes = notes + "WRITE PERM GRANTED|";
        } else {
            notes = notes + "**WRITE PERM NOT GRANTED|";

        }
        permissionCheck =  ContextCompat.checkSelfPermission( context,"android.permission.READ_EXTERNAL_STORAGE");
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            notes = notes + "READ PERM GRANTED|";
        } else {
            notes = notes + "**READ PERM NOT GRANTED|";

        }
        // The test scans the whole notes text, including the error passed in by the caller. An
        // EACCES or ENOENT from a failed file access therefore clears both tpdf folders before the
        // report is sent.
        if ((notes.contains("EACCES") ||  notes.contains("ENOENT") )) {
            utils.clearPublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/tpdf");
            utils.clearPublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/tpdf");
            notes += "**CLEARING TPDF FOLDERS|";
        }

        String subDate = PrefsHelper.getStringPref(context, "subdate");
        String postURL = new StringBuilder().append("https://www.diagnostics.example/tsnetwork/").append("ts_diagnostics_v3.php").toString();
        Log.d("DIAG", postURL);
        HttpClient httpClient = new DefaultHttpClient();
        // This parameter set is created on its own and is not handed to the client
        new BasicHttpParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        HttpEntityEnclosingRequestBase httpPost = new HttpPost(postURL);

        try {
            // Six form fields are sent: key, companyname, param1, notes, udid and subdate.
            List nameValuePairs = new ArrayList<>(6);

            nameValuePairs.add(new BasicNameValuePair("key",  "API_KEY_PLACEHOLDER"));
            nameValuePairs.add(new BasicNameValuePair("companyname", companyName));
            nameValuePairs.add(new BasicNameValuePair("param1", param1));
            nameValuePairs.add(new BasicNameValuePair("notes", notes));
            nameValuePairs.add(new BasicNameValuePair("udid", udid));
            nameValuePairs.add(new BasicNameValuePair("subdate", subDate));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            // With no response body, or with any status other than 200, control falls through to
            // the header dump and the method returns false.
            if(null != responseEntity) {
                InputStream inputStream = responseEntity.getContent();
                String postResult = readStream(inputStream);
                inputStream.close();
                Log.d("DIAG", "RESULT\n" + postResult);
                if (response.getStatusLine().getStatusCode() == 200) {
                    Log.d("DIAG", "RESPONSE==200");
                    try {
                        // A body that is not JSON, or that lacks an integer "success", is logged
                        // and leaves result false.
                        JSONObject joSuccess = new JSONObject(postResult);
                        int success = joSuccess.getInt("success");
                        if (success == 1) {
                            result = true;
                        }
                    } catch (JSONException e) {
                        Log.d("DIAG", "JSONException " + e.getMessage());
                    }
                    return result;
                }

            }

            // Headers of a response that did not return through the 200 path are written to
            // standard output; the method still returns false.
            Header[] headerers = response.getAllHeaders();

            for(int i = 0; i < headerers.length; ++i) {
                System.out.println(headerers[i]);
            }

        } catch (ClientProtocolException e) {
            // Protocol and I/O errors return false, and the finally block still runs.
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // Shutting down the connection manager releases the client's connections on every
            // exit, including the early return inside the 200 branch.
            httpClient.getConnectionManager().shutdown();
        }

        return false;
    }

    protected  void onPreExecute() {
    }

    /**
     * Runs on the main thread, because onPostExecute calls it.
     */
    protected  void deliverResult(Boolean result) {
        if(null != this.listener)
        {this.listener.onResult(result);}
        else
        {Log.e("DIAG", "You have not assigned IApiAccessResponse delegate");
        }
    }

    /**
     * Runs on a worker thread, which keeps the network call in sendDiagnostics off the main
     * thread.
     */
    protected Boolean doInBackground(String... strings) {
        return this.sendDiagnostics(strings);
    }

    protected  void onPostExecute(Boolean result) {
            this.deliverResult(result);
    }

    public interface DiagnosticsCallback {
        void onResult(Boolean result);
    }
}
