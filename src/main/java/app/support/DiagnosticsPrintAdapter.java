/*
 * Feeds one existing file on disk to the Android print framework as a document, and sends a
 * diagnostics report when writing it fails. The framework calls onLayout first, which answers with
 * a PrintDocumentInfo named after fileName. It then calls onWrite, which copies the file at
 * filePath byte for byte into the destination descriptor. If that copy throws, the adapter reports
 * the failure to the framework and starts a DiagnosticsTask with itself as listener; the task's
 * outcome comes back through onResult, which only logs it. fileName and filePath are fixed at
 * construction and used by all of these steps.
 */
package app.support;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.client.ReportUtils;
import app.client.PrefsHelper;

public class DiagnosticsPrintAdapter extends PrintDocumentAdapter implements DiagnosticsTask.DiagnosticsCallback {

    private Context context ;

    private String fileName;
    private String filePath;

    public DiagnosticsPrintAdapter(Context context,  String fileName, String filePath) {
        this.context = context;
        this.fileName = fileName;
        this.filePath = filePath;
    }
    /**
     * Builds the three strings DiagnosticsTask.sendDiagnostics reads by position: index 0 is the
     * stored name wrapped as "NAME:~…~", index 1 is the support info prefixed with "TPDF PRINT:",
     * and index 2 is the error text followed by filePath and fileName, each closed with "~".
     * Example: error "x", filePath "/a.pdf" and fileName "a.pdf" give notes
     * "xfilePath=/a.pdf~fileName=a.pdf~".
     */
    private void submitDiagnostics(String error) {

        Log.d("DIAG", "submitDiagnotics");
        ReportUtils utils = new ReportUtils(context);
        String yourName = PrefsHelper.getStringPref(context, "yourname");
        String companyName = "NAME:~" + yourName + "~";
        String supportInfo = utils.buildSupportInfo(context);
        String param1 = "TPDF PRINT:" + supportInfo;
        String notes = error + "filePath=" + filePath + "~";
        notes += "fileName=" + fileName + "~";

        String[] data = {companyName, param1, notes};
        DiagnosticsTask task = new DiagnosticsTask(context);

        // The listener is set before execute so the task's onPostExecute reaches onResult; with no
        // listener the task only logs an error.
        task.listener = this;

        task.execute(data);
    }

    /**
     * Both branches log the same line, and the result changes nothing in the print flow because
     * onWriteFailed was already sent before the task started.
     */
    @Override
    public void onResult(Boolean result) {
        Log.d("NET", "postDiagnosticsResult = " + result);
        if (result)
        {
            Log.d("DIAG", "RESULT\n" + result);

        } else {
            Log.d("DIAG", "RESULT\n" + result);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle extras) {
        Log.d("DIAG", "onLayout");
        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        Log.d("PRINT", "-----PRINT----");
        Log.d("PRINT", "PATH:" + filePath);

        Log.d("PRINT", "FILE:" + fileName);
        // Return print information to print framework
                PrintDocumentInfo info = new PrintDocumentInfo
                        .Builder(fileName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();

                Log.d("DIAG", "PDI:" + info.toString());


                // Passing true reports the content as changed on every layout, so the framework
                // does not reuse output written for an earlier layout.
                callback.onLayoutFinished(info, true);

    }

    /**
     * The whole file is copied whatever pageRanges asks for, and success is reported as ALL_PAGES.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(filePath);
            output = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[1024];
            int bytesWritten;
            // read returns -1 at end of stream, which ends the loop; with a 1024-byte buffer a
            // FileInputStream does not return 0 before that.
            while ((bytesWritten = input.read(buf)) > 0) {
                output.write(buf, 0, bytesWritten);
            }
            Log.d("EXP", "OUTPUT EXPENSE FILE:" + filePath);
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee)
        {
            // A FileNotFoundException gets its own log text; both catch paths then fail the write
            // first and send diagnostics second.
            Log.d("EXP", "PRINT FILE NOT FOUND"+ ee.toString());
            callback.onWriteFailed(ee.getMessage());
            submitDiagnostics(ee.getMessage().toString());
        } catch (Exception e)
        {

            Log.d("EXP", "PRINT EXCEPTION"+ e.toString());
            callback.onWriteFailed(e.getMessage());
            submitDiagnostics(e.getMessage().toString());
        }
        finally {

            // The streams are closed whether the copy succeeded or failed; a close failure is only
            // logged and does not change the callback already sent.
            try {

                if ( null != input) input.close();
                if ( null != output) output.close();

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("PRINT", "PRINT EXCEPTION" + e.toString());
            }

        }

    }


}
