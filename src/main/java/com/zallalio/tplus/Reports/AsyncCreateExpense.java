/*
 * Generates an expense PDF off the UI thread and then submits it to the Android print service,
 * with a non-cancelable progress dialog shown in between. onPreExecute shows the dialog,
 * doInBackground builds the report through ExpenseReport and prints it, and onPostExecute
 * dismisses the dialog and hands the file name to delegate. delegate must be assigned before
 * execute for the result to be delivered.
 */
package com.zallalio.tplus.Reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.print.PrintManager;
import android.util.Log;

import com.zallalio.tplus.R;
import com.zallalio.tplus.UtilityFunctions;
import com.zallalio.tplus.misc.PDFPrintDocumentAdapter;

import java.io.File;

public class AsyncCreateExpense extends AsyncTask<String, String, String> {

    private String TAG = "EXP";
    ProgressDialog progressDialog;
    private Context context;
    private String filename;

    public interface AsyncCreateExpenseResponse {
        void postAsyncCreateExpenseResult(String output);
    }

    public AsyncCreateExpenseResponse delegate = null;

    public AsyncCreateExpense(Context context) {
        this.context = 	context;
    }

    @Override
    protected String doInBackground(String... params) {
        try
        {
            Log.d(TAG, "AsyncCreateExpenseResponse");
            // params needs at least five entries: start date, end date, client ID, project ID,
            // then a folder that is only logged. Fewer entries throw inside the try, which leaves
            // filename null.
            String inputData0       = params[0];
            String inputData1       = params[1];
            String inputData2       = params[2];
            String inputData3       = params[3];
            String m_PublicFolder   = params[4];

            File fname = (new ExpenseReport(context)).createExpenseReportUsingPDFBox(false, inputData0, inputData1, inputData2, inputData3,0,0);
            filename = fname.getName();
            Log.d(TAG, "EXP m_PublicFolder is " + m_PublicFolder);
            Log.d(TAG, "EXP filename is " + filename);
            printExpense(filename);
        }
        catch ( Exception e)
        { e.printStackTrace(); }
        // If anything before the assignment of filename throws, this returns null and the delegate
        // receives null.
        return filename ;
    }

    @Override
    protected void onPostExecute(String _result) {
        try
        {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }  catch (Exception e)
        {
        }


        // final result delegator
        if (delegate != null) {
            delegate.postAsyncCreateExpenseResult(_result);
        } else
            Log.d(TAG, "You have not assigned IApiAccessResponse delegate");
    }

    @Override
    protected void onPreExecute() {
        String msg = context.getString(R.string.Progress_dialog);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress)
    {
    }


    private void printExpense(String _filename)
    {

        UtilityFunctions uf     = new UtilityFunctions(context);
        String root             = uf.getPublicDirectory(context);
        // The print adapter reads the report from the public directory joined with the bare file
        // name.
        String reportFileName   = root + "/" + _filename;

        Log.d("PRINT", "PRINT:" + reportFileName);

        PrintManager pm = (PrintManager)context.getSystemService(Context.PRINT_SERVICE);
        String jobName = "TTN Document";
        PDFPrintDocumentAdapter pda;

        pda = new PDFPrintDocumentAdapter(context, _filename, reportFileName);

        // Null attributes leave the print job's settings to the system print dialog's defaults.
        pm.print(jobName, pda, null);

    }




}
