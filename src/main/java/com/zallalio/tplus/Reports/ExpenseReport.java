/*
 * Builds a PDF expense report for a date range, client and project. It reads receipt rows from
 * ReceiptRepo, formats each as a fixed-width text line followed by a total, and copies each
 * existing receipt image into a temporary folder. The text lines are written in Courier New on A4
 * pages in up to two columns, followed by the images four per page, and the document is saved
 * under a dated name beside the temporary file. currentFont is set when the font loads;
 * isCharacterEncodeable tests each character against it, so writeTextWithSymbol can replace
 * characters the font cannot encode with spaces.
 */
package com.zallalio.tplus.Reports;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.zallalio.tplus.Prefs;
import com.zallalio.tplus.R;
import com.zallalio.tplus.Receipt.ReceiptRepo;
import com.zallalio.tplus.UtilityFunctions;
import com.zallalio.tplus.tejpratapsingh.utils.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.Character.UnicodeBlock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class ExpenseReport
{
    private String TAG      = "PDFBOX";
    protected Context context;
    /**
     * Set only after the Courier New font loads; isCharacterEncodeable reads it for every
     * character written.
     */
    private PDType0Font currentFont;
    //constructor
    public ExpenseReport(Context context) { this.context = context.getApplicationContext();}


    /**
     * IOExceptions during drawing or saving are only logged, so the returned File may not exist on
     * disk.
     */
    public File createExpenseReportUsingPDFBox(boolean helper, String _startDate, String _endDate, String _clientID, String _projectID, int _lastRawID, int _ppage)
    {

        Log.d(TAG,"createExpense_PDFBox weekStartDate="+_startDate);
        Log.d(TAG,"createExpense_PDFBox weekEndDate="+_endDate);
        Log.d(TAG,"createExpense_PDFBox clientId="+_clientID);
        Log.d(TAG,"createExpense_PDFBox projectId="+_projectID);

        String yourName     = Prefs.Read(context, "yourname");
        String language     = Prefs.Read(context, "language");
        String symbol       = Prefs.Read(context, "symbol");
        String yourName_YYYYMMDD;

        SimpleDateFormat sdoY1 = new SimpleDateFormat("yyyy-MM-dd");

        long todayRaw           = System.currentTimeMillis();
        Date today              = new Date(todayRaw);
        String previewDate      = sdoY1.format(today);


        // The name embeds today's date in yyyy-MM-dd form and the stored name, so a second report
        // on the same day with the same name targets the same path.
        yourName_YYYYMMDD       = "expenses_" + previewDate + "_" + yourName + ".pdf";

        // the name of the file
        Log.d(TAG,"* expense name = " + yourName_YYYYMMDD);
        // folders
        UtilityFunctions uf     = new UtilityFunctions(context);
        FileManager fm          = FileManager.getInstance();

        File tempDir                    = fm.createTempExpenseFile(context, "pdf", false);

        // Only the parent folder of the temporary file is used; the report and the copied images
        // are both written there.
        File dir                    = tempDir.getParentFile();
            String dirFull          = dir.toString();
            File pdfFile            = new File(dirFull,  yourName_YYYYMMDD);
            Log.d("PDF3","START:createExpense_PDFBox:" + yourName_YYYYMMDD);
            Log.d("PDF3","START exportPdf:" + pdfFile.getAbsolutePath());


        String absWorkPath      = uf.getAppFilesDirectory(context);
        String absTempDirPath   = dir.toString();
            ReceiptRepo repo        = new ReceiptRepo(context);
        ArrayList<HashMap<String, String>> history2 = new ArrayList<>();
        // Each row is a map whose category, receiptdate, amount and link values are read below. A
        // null list skips all formatting, leaving only the name line on the page.
        history2                = repo.getReceiptImageList(_startDate, _endDate, _clientID, _projectID, "total", true);
        List<String> list       = new ArrayList<String>();
        List<String> images     = new ArrayList<String>();
        int longestExpense      = 0;

        // variables for formatting
        if (history2 != null)
        {

            // pre process array to get the longest strings
            int highCat = 0;
            int highDate = 0;
            int n = history2.size();
            int catLen, dateLen;
            // This first pass measures the raw receiptdate strings before getLocaleDate reformats
            // them, so the date column width follows the stored form.
            for (int i = 0; i < n; i++) {

                String category = history2.get(i).get("category").toString();
                String date = history2.get(i).get("receiptdate").toString();
                catLen = category.length();
                dateLen = date.length();
                if (catLen > highCat)
                    highCat = catLen;
                if (dateLen > highDate)
                    highDate = dateLen;
            }

            //
            // add spaces to each variable's width
            int padCat  = 2;
            int padDate = 3;
            // Example: a longest category of 6 characters and a longest date of 10 give catWidth 8
            // and dateWidth 13.
            int catWidth = highCat + padCat;
            int dateWidth = highDate + padDate;
            Log.d(TAG,"recs=" + n);

            double amount = 0;
            double totalExpense = 0;
            String link;
            String category;
            String date;
            String bigAmountStr;
            String spaces = "";
            for (int i = 0; i < n; i++) {

                category            = history2.get(i).get("category").toString();
                category            = UtilityFunctions.padString(category, catWidth);
                String theDate      = history2.get(i).get("receiptdate").toString();
                date                = UtilityFunctions.getLocaleDate(theDate, context);
                date                = UtilityFunctions.padString(date, dateWidth);

                boolean isCJK       = isCJK(category);
                boolean isChinese   = false;
                boolean isHindi     = false;

                if (language.equals("cn"))
                    isChinese = true;
                else if (language.equals("hi"))
                    isHindi = true;

                // A non-numeric amount throws NumberFormatException, which none of this method's
                // handlers catch.
                amount              = Double.parseDouble(history2.get(i).get("amount").toString());



                // smaller than 10
                if (amount < 10)
                    spaces = "   ";
                else if (amount >= 10 && amount < 100)
                    spaces = "  ";
                else if (amount >= 100 && amount < 1000)
                    spaces = " ";
                else
                    spaces = "";

                // The leading spaces right-align amounts below 1000 to a common width. For
                // example, 5.5 becomes three spaces, the symbol and 5.50, and 250 becomes one
                // space, the symbol and 250.00, while 1000 and above get none. Negative amounts
                // fall into the three-space branch.
                bigAmountStr = String.format("%s%s%.2f", spaces, symbol, amount);
                bigAmountStr = UtilityFunctions.padString(bigAmountStr, 15);


                totalExpense        = totalExpense + amount;
                link                = history2.get(i).get("link").toString();

                String line = String.format("%s %s %s", date, category, bigAmountStr);
                // Measures the padded category and date, so it tracks the widest formatted row;
                // the symbol and amount are not counted.
                int theLength = category.length() + date.length();
                if (theLength > longestExpense)
                    longestExpense = theLength;

                list.add(line);
                // An empty link means the receipt has no image. A link whose file is missing from
                // the app files directory is logged and skipped, so images holds only copies that
                // exist.
                if (link.length() > 0)
                {
                    String original_file    = absWorkPath + "/" + link;         // original filename
                    String temp_file        = absTempDirPath + "/" + link;      // temporary filename in temp folder
                    File ofile = new File(absWorkPath, link);
                    if (ofile.exists())
                    {
                        UtilityFunctions.copyFile(original_file, temp_file);  // copy to temp directory with same name
                        images.add(temp_file);
                        Log.d(TAG, "ADD IMAGE TO ARRAY : " + temp_file);
                    } else
                    {
                        Log.d(TAG, "IMAGE NOT FOUND : " + ofile.toString());
                    }


                }

            }
            // total amount line
            Log.d(TAG, "longestExpense is " + longestExpense);

            String TOTAL_AMOUNT     = context.getString(R.string.total_amount);
               String totalStr      = TOTAL_AMOUNT;
            // For Chinese and Hindi, the translated total label is replaced by four spaces, so the
            // total line shows only the symbol and the sum.
            if(language.equals("cn") || language.equals("hi"))
                totalStr            ="    ";
            String totalAmt         = String.format("%s %s %s%.2f", UtilityFunctions.padString(" ", dateWidth), UtilityFunctions.padString(totalStr, catWidth), symbol, totalExpense);

            // Example: a longestExpense of 20 becomes 22, giving a rule of 30 dashes. The raised
            // value is also the padding base in the text loop.
            longestExpense = longestExpense + 2;
            String dashes = new String(new char[longestExpense+8]).replace('\0', '-');
            list.add(dashes);
            list.add(totalAmt);

        }
        PDDocument document = new PDDocument();
        PDPage page         = new PDPage(PDRectangle.A4);
        document.addPage(page);

        PDType0Font font    = null;
        AssetManager mngr   = context.getAssets();



        try
        {
            // A failed load is only logged, which leaves font and currentFont null for all text
            // written afterwards.
            font            = PDType0Font.load(document, mngr.open("Courier-New.ttf"));     //CourierNew
            currentFont     = font;
        }
        catch (Exception e)
        {
            Log.d(TAG,"EXC:" + e.getMessage().toString());
        }


        PDPageContentStream contentStream = null;
        try
        {
            contentStream = new PDPageContentStream(document, page);
            contentStream.beginText();
            contentStream.setNonStrokingColor(3, 20, 125);
            contentStream.setFont(font, 9);
            // The name line sits near the bottom edge at y=20 in 9-point text, on the first page
            // only.
            contentStream.newLineAtOffset(9, 20);
            String theLine  = yourName;
            writeTextWithSymbol(contentStream, theLine);
            contentStream.endText();

            int i;
            int l;
            l           = list.size();  // numebr of lines
            int line    = 820;
            int xcord   = 9;
            int newpadding;
            // Lines switch to a right-hand column at x=295 after 10 rows, or after 50 rows when
            // there are more than 20 lines. Fifty rows step down from y=820 to y=330. After a full
            // right-hand column the lines continue on a new page.
            int totalitems=10;
            if(l>20)
                totalitems=50;

            for (i = 0; i < l; i++)
            {

                if(i>0 && i%totalitems==0)
                {
                    if(xcord==9)
                    {
                        xcord   = 295;
                    }
                    else
                    {
                        contentStream.close();
                        contentStream = null;
                        PDPage textPage = new PDPage(PDRectangle.A4);
                        document.addPage(textPage);
                        contentStream = new PDPageContentStream(document, textPage);
                        xcord   = 9;
                    }
                    line    = 820;
                }
                theLine = list.get(i);
                // Any tilde in a line is replaced by spaces so that the colon moves toward column
                // longestExpense. With longestExpense 22 and a colon at index 7, newpadding is 15;
                // a line with no colon gets longestExpense+1 spaces because indexOf returns -1.
                newpadding=longestExpense-theLine.indexOf(":");
                if (newpadding > 0)
                {
                    String spaceRep = new String(new char[newpadding]).replace('\0', ' ');
                    theLine=theLine.replace("~", spaceRep);
                }
                else
                {
                    theLine=theLine.replace("~", "");
                }
                Log.d(TAG,i + "~ ADD TEXT ~" + theLine);

                contentStream.beginText();
                contentStream.setNonStrokingColor(3, 20, 125);
                contentStream.setFont(font, 8);
                contentStream.newLineAtOffset(xcord, line);  //xoffset, yoffset
                writeTextWithSymbol(contentStream, theLine);

                contentStream.endText();

                // Rows are 10 points apart. With 20 lines or fewer, each column holds ten rows, so
                // the text ends at y=730 and never leaves the first page.
                line            = line - 10;   // move down one line
            }

            // With more than 20 lines, the images start on a fresh page. With fewer, they share
            // the first page, where the images' top edge at y=705 stays below the last text row at
            // y=730.
            if(l>20)
            {
                contentStream.close();
                contentStream       = null;


                PDPage page1        = new PDPage(PDRectangle.A4);
                document.addPage(page1);
                // The two true flags ask PDFBox to append to existing content and to compress the
                // stream; a new page has no content to append to.
                contentStream       = new PDPageContentStream(document, page1, true, true);
                Log.d(TAG, "ADD NEW PAGE:" );
            }

            Log.d(TAG, "ADD TEXT DONE");

            Log.d(TAG, "IMG TO PDF:" + images.size());

            float xoffset       = 0;
            float yoffset       = 0;
            String pathStr;
            int imageWidth      = 285;
            int imageHeight     = 325;
            int index           = 0;

            // four images per page: two columns, two rows
            for (i = 0; i < images.size(); i++)
            {
                // Slots 0 and 1 fill the top row at y=380 and slots 2 and 3 the bottom row at
                // y=15, at x=4 and x=290. Each image is drawn 285 by 325 points.
                if (index==0)
                {
                    xoffset = 4;
                    yoffset = 380;
                }
                if (index==1)
                {
                    xoffset = 290;
                    yoffset = 380;
                }
                if (index==2)
                {
                    yoffset = 15;
                    xoffset = 4;
                }
                if (index==3)
                {
                    yoffset = 15 ;
                    xoffset = 290;
                }
                // A fifth image starts a new page in the top-left slot, and index then advances to
                // 1, so images five to eight fill the second page in the same order.
                if (index==4)
                {
                    contentStream.close();
                    contentStream   = null;
                    PDPage page1    = new PDPage(PDRectangle.A4);
                    document.addPage(page1);
                    contentStream   = new PDPageContentStream(document, page1);
                    Log.d(TAG,"ADD NEW PAGE:");
                    index           =0;
                    yoffset         = 380;
                    xoffset         = 4;
                }

                pathStr             = images.get(i);
                FileInputStream imgStream   = new FileInputStream(pathStr);
                PDImageXObject bitimg;
                try
                {
                    // Every image is decoded as a JPEG. The stream is closed in finally whether
                    // decoding succeeds or fails.
                    bitimg                  = JPEGFactory.createFromStream(document, imgStream);
                }
                finally
                {
                    imgStream.close();
                }
                contentStream.drawXObject(bitimg, xoffset, yoffset, imageWidth, imageHeight);

                index               = index + 1;
                Log.d(TAG,"IMG ADDED");
            }
            // The stream must be closed so its content is written into the page before save;
            // setting it to null keeps the finally block from closing it again.
            contentStream.close();
            contentStream = null;

            Log.d(TAG,"document.save(pdfFile): " + pdfFile );
            document.save(pdfFile);
            document.close();

        }
        catch (IOException e)
        {
            // An IOException from any drawing, image or save step skips the remaining steps, but
            // the finally block still closes the stream and the document.
            Log.d(TAG,"FAILED EXPENSE PDF : " + e.getMessage().toString());
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (contentStream != null)
                    contentStream.close();
            }
            catch (IOException e)
            {
                Log.d(TAG,"FAILED EXPENSE PDF : " + e.getMessage());
            }
            try
            {
                document.close();
            }
            catch (IOException e)
            {
                Log.d(TAG,"FAILED EXPENSE PDF : " + e.getMessage());
            }
        }

        return pdfFile ;
    }


    /**
     * Returns true at the first character in the CJK Unified Ideographs, CJK Unified Ideographs
     * Extension A or CJK Compatibility Ideographs blocks; an empty string returns false.
     * Characters outside the BMP are tested by their surrogate halves, which belong to none of
     * these blocks.
     */
    private static boolean isCJK (String str) {

        int len      = str.length();
        UnicodeBlock ub;
        int index       = 0;
        while (index < len) {

            char ch = str.charAt(index);

            ub      = UnicodeBlock.of(ch);
            if (UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(ub)
                    || UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(ub)
                    || UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(ub))
                return true;

            index++;
        }
        return false;
    }


    /**
     * Check if character can be encoded to be added to PDF content stream.
     * @param c Character that should be encoded
     * @return Boolean true if character can be encoded, false otherwise
     * @throws IOException When encoding with the font fails
     */
    private boolean isCharacterEncodeable(char c) throws IOException {
        try {
            // The encoded bytes are discarded; all that matters is whether encode throws
            // IllegalArgumentException.
            currentFont.encode(Character.toString(c));
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Character cannot be encoded: " + c);
            return false;
        }
        return true;
    }

    /**
     * Each character the font cannot encode becomes one space, so the line keeps its length and
     * its columns stay aligned in the monospaced Courier New font. An empty message writes
     * nothing.
     */
    private void writeTextWithSymbol(PDPageContentStream contentStream, String message)throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (char c : message.toCharArray()) {
            if (isCharacterEncodeable(c)) {
                sb.append(c);
            } else {
                sb.append(" ");
            }
        }
        if (sb.length() > 0) {
            contentStream.showText(sb.toString());
        }
    }

}
