/*
 * Builds a PDF expense report from stored receipts and returns where it was written.
 * createExpenseReportUsingPDFBox reads rows from ReceiptRepo, either by an id range or by date,
 * category and timesheet filters. It turns each row into a space-padded text line, adds a dash
 * rule and a total line, and draws the lines on A4 pages in up to two columns. It then embeds the
 * copied receipt images four to a page. The field currentFont is set when the font loads and is
 * read by isCharacterEncodeable, so text can only be written after that load.
 */
package com.zallalio.tplus.Receipt;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.zallalio.tplus.Prefs;
import com.zallalio.tplus.R;
import com.zallalio.tplus.UtilityFunctions;
import com.zallalio.tplus.tejpratapsingh.utils.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class ExpenseReport {

    private String TAG="PDFBOX";
    /**
     * Shared with isCharacterEncodeable; it is assigned only after the asset font loads, and every
     * character check reads it.
     */
    private PDType0Font currentFont;
    protected Context context;

    public ExpenseReport(Context context) {
        // Only the application context is kept, so the report does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
    }

    /**
     * When flagIds is true only idFrom and idTo select rows; otherwise DateFrom, DateTo, catFilter
     * and timesheetid do. After an IOException is caught the same path is still returned, even
     * though the file may not have been saved.
     */
    public File createExpenseReportUsingPDFBox(boolean flagIds, String DateFrom, String DateTo, String catFilter,String timesheetid,int idFrom,int idTo) {

        Log.d(TAG,"createExpense_PDFBox");
        String language = Prefs.Read(context, "language");
        String symbol = Prefs.Read(context, "symbol");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The name depends only on today's yyyy-MM-dd date, so two reports made on the same day
        // target the same file.
        String sdate = sdf.format(new Date(System.currentTimeMillis()));

        String fname = "expenses-" + sdate + ".pdf";

        UtilityFunctions objUtil = new UtilityFunctions(context);
        // Only the parent directory of the temp file is used; both the PDF and the copied receipt
        // images are placed there.
        String absname = FileManager.getInstance().createTempExpenseFile(context, "pdf", false).getParent();
        Log.d(TAG,"START:createExpense_PDFBox path:" + absname);

        File destinationPath = new File(absname, fname);
        Log.d(TAG,"START:createExpense_PDFBox:" + fname.toString());
        Log.d(TAG,"START exportPdf:" + destinationPath.getAbsolutePath());

        String internalImageDir = objUtil.getAppFilesDirectory(context);
        ReceiptRepo repo = new ReceiptRepo(context);

        // Image copies that get appended to the PDF
        String sourceImg;
        String destImg;
        ArrayList<HashMap<String, String>> receipts = new ArrayList<>();

        if (flagIds) {
            receipts = repo.getReceiptImageList(idFrom,idTo);
        } else {
            receipts = repo.getReceiptImageList(DateFrom, DateTo, catFilter, timesheetid,"total",true);
        }

        //STRING REPORT
        List<String> helloWorld = new ArrayList<>();
        int TotalDash=0;

        List<String> imagePaths = new ArrayList<String>();

        //STRING REPORT
        if (receipts != null) {
            // First pass: find the widest category and date so every line pads them to the same
            // column widths.
            int catMaxLength=0;
            int Datelength=0;

            int recs = receipts.size();

            for (int i = 0; i < recs; i++) {
                String category = receipts.get(i).get("category").toString();
                String receiptdate = receipts.get(i).get("receiptdate").toString();
                int catlength= category.length();
                int datelen= receiptdate.length();

                if(catlength>catMaxLength)
                    catMaxLength=catlength;

                if(datelen>Datelength)
                    Datelength=datelen;
            }

            // Padding widths are measured from the raw receiptdate values, while the text padded
            // later is the locale-formatted date. Example: a longest category "Travel" (6) gives a
            // width of 8.
            catMaxLength = catMaxLength + 2;
            Datelength = Datelength + 3;

            Log.d(TAG,"recs=" + recs);
            String confFor = "";

            //STRING REPORT
            double totalAmount = 0;
            String spaces="";
            int longestExpense=0;
            for (int i = 0; i < recs; i++) {

                String category = receipts.get(i).get("category");
                category = objUtil.padString(category, catMaxLength);
                String receiptdate = objUtil.getLocaleDate(receipts.get(i).get("receiptdate"), context);
                receiptdate = objUtil.padString(receiptdate, Datelength);

                if (isCJK(category) && language.equals("cn")) {
                    confFor = "   ";
                } else if (isCJK(category) && language.equals("hi")) {
                    confFor = "   ";
                } else {
                    confFor = "";
                }

                double amount = Double.parseDouble(receipts.get(i).get("amount"));
                spaces="";
                // Fewer leading spaces are used as the amount grows, so the decimal points line up
                // in the monospaced font. For example 5.5 gives "   $5.50" and 250 gives "
                // $250.00"; at 1000 and above no spaces are added.
                if (amount<10)
                    spaces = "   " ;
                else if (amount>=10&&amount<100)
                    spaces = "  ";
                else if (amount>=100&&amount<1000) {
                    spaces = " ";
                }

                String Amount = String.format("%s%s%.2f", spaces, symbol, amount);
                int amtLen=15;
                // Each amount column is padded to 15 characters.
                Amount = objUtil.padString(Amount, amtLen);

                totalAmount += amount;
                String tmpLink = receipts.get(i).get("link");
                // Create Line
                String aline = String.format("%s %s %s", receiptdate, category, Amount);

                // Add Line
                int linelen=category.length() + receiptdate.length();

                if(linelen>longestExpense)
                    longestExpense=linelen;

                helloWorld.add(aline);

                // Copy the receipt image next to the PDF so it can be embedded
                if (tmpLink.length() > 0) {
                    sourceImg = internalImageDir + "/" + tmpLink;

                    destImg = absname + "/" + tmpLink;

                    File imgPath = new File(internalImageDir, tmpLink);
                    if (imgPath.exists()) {
                        objUtil.copyFile(sourceImg, destImg);
                        imagePaths.add(destImg);
                        Log.d(TAG,"ADD IMAGE TO ARRAY : " + destImg);
                    } else {
                        Log.d(TAG,"IMAGE NOT FOUND : " + imgPath.toString());
                    }
                }
            }
            Log.d(TAG,"longestExpense is " +longestExpense);

            String totalLabel = context.getString(R.string.total_amount);
            // For the cn and hi languages the total label is replaced with blanks.
            if (language.equals("cn") || language.equals("hi")) {
                totalLabel = "    ";
            }

            String totalfor=" ";
            // The total line leaves the date column blank, pads the label to the category width,
            // then prints the symbol and the sum. It does not use the amount column's space
            // prefix.
            String totalAmountStr = String.format("%s %s  %s%.2f", objUtil.padString(totalfor, Datelength),
                    objUtil.padString(totalLabel, catMaxLength), symbol, totalAmount);

            // Example: with longestExpense 21, TotalDash is 23 and the rule is 31 dashes.
            TotalDash = longestExpense + 2;

            // The new char array starts as all '\0', and each one is replaced with '-'.
            helloWorld.add(new String(new char[TotalDash + 8]).replace('\0', '-'));
            helloWorld.add(totalAmountStr);

        }//END OF STRING REPORT

        PDDocument doc = new PDDocument();
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);

        // Load the report font
        AssetManager am = context.getAssets();

        PDType0Font font = null;
        try {
            // Courier New is monospaced, which the space padding relies on for column alignment.
            // If loading fails, the exception is only logged and font stays null.
            InputStream inputStream = am.open("Courier-New.ttf");
            font = PDType0Font.load(doc, inputStream);
            currentFont = font;
        } catch (Exception ex) { Log.d(TAG,"EXC:" + ex.getMessage().toString()); }
        try {
            //STRING REPORT
            PDPageContentStream contentStream = new PDPageContentStream(doc, page);
            // Text starts at x 9, y 820, near the top of an A4 page (842 points high). Lines are
            // 10 points apart, and the second column starts at x 295.
            int xx = 9;
            int yy = 820;
            int lineheight = 10;
            int xx2=295;

            //STRING LINE
            int linescount = helloWorld.size();
            int splitLine=10;
            if (linescount>20)
                splitLine=50;

            for (int i = 0; i < linescount; i++) {
                if (i==splitLine){ // new column!
                    xx=xx2;
                    yy=820;
                }
                // A column holds 82 lines (y 820 down to 10). After a break, text restarts at the
                // left margin of a new page. Because the column switch happens only once, later
                // pages use a single column.
                if (yy < lineheight) { // column reached the page bottom, continue on a new page
                    contentStream.close();
                    PDPage textpage = new PDPage(PDRectangle.A4);
                    doc.addPage(textpage);
                    contentStream = new PDPageContentStream(doc, textpage);
                    xx = 9;
                    yy = 820;
                }

                String cline = helloWorld.get(i);
                // Any '~' in a line becomes enough spaces to reach column TotalDash, counted from
                // the first ':'. With no ':' present, indexOf gives -1, so the fill is TotalDash+1
                // spaces.
                int pos = cline.indexOf(":");
                int tailsp = TotalDash - pos;
                String padSpaces="";
                if(tailsp>0)
                   padSpaces = new String(new char[tailsp]).replace('\0', ' ');
                cline = cline.replace("~", padSpaces);

                Log.d(TAG, i + "~ ADD TEXT ~" + cline.toString());

                contentStream.beginText();////ADD STRING TEXT TO CONTENT STREAM
                // The text is blue, with RGB components on a 0–255 scale.
                contentStream.setNonStrokingColor(15, 38, 192);
                // The 8-point font size sits inside the 10-point line height.
                contentStream.setFont(font, 8);
                contentStream.newLineAtOffset(xx, yy);

                writeTextWithSymbol(contentStream, cline);

                contentStream.endText();
                yy = yy - lineheight;
            }

            // With more than 20 lines, images start on a new page. With 20 or fewer, text uses at
            // most ten rows per column (y 820 to 730). That leaves room below for the top image
            // row, whose top edge is at y 705 (380 + 325).
            if (linescount>20){
                contentStream.close();
                PDPage newpage = new PDPage(PDRectangle.A4);
                doc.addPage(newpage);
                contentStream = new PDPageContentStream(doc,newpage, true, true);
                Log.d(TAG,"ADD NEW PAGE:");
            }

            Log.d(TAG, "ADD TEXT DONE");

            Log.d(TAG,"IMG TO PDF:" + imagePaths.size());

            int xxpos = 0;
            int yypos = 0;
            int ctr=0;

            // Four images per page, in a 2x2 grid
            for (int ip = 0; ip < imagePaths.size(); ip++) {

                    if(ctr==0) {
                        xxpos = 4;
                        yypos = 380;
                    }
                    if(ctr==1) {
                        xxpos = 290;
                        yypos = 380;
                    }
                    if(ctr==2) {
                        xxpos = 4;
                        yypos = 15;
                    }
                    if(ctr==3) {
                        xxpos = 290;
                        yypos = 15;
                    }
                    if(ctr==4) {
                        contentStream.close();
                        PDPage newpage = new PDPage(PDRectangle.A4);
                        doc.addPage(newpage);
                        contentStream = new PDPageContentStream(doc,newpage);
                        Log.d(TAG,"ADD NEW PAGE:");
                        xxpos = 4;
                        yypos = 380;
                        ctr=0;
                    }

                String img = imagePaths.get(ip);
                PDImageXObject pdImage;
                try (FileInputStream imageInStream = new FileInputStream(img)) {
                    // Every image is decoded as JPEG. An IOException here skips the remaining
                    // images and the save, and is handled by the catch below.
                    pdImage = JPEGFactory.createFromStream(doc, imageInStream);
                }
                // Every image is scaled to 285×325 points, whatever its own aspect ratio.
                contentStream.drawXObject(pdImage, xxpos, yypos, 285, 325);
                ctr++;
                Log.d(TAG,"IMG ADDED");
            }

            // The last content stream must be closed before doc.save writes the document.
            contentStream.close();

            Log.d(TAG,"SAVE EXPENSE: " + destinationPath);
            doc.save(destinationPath);
            doc.close();

        } catch (IOException e) {
                Log.d(TAG,"FAILED EXPENSE PDF : " + e.getMessage().toString());
            e.printStackTrace();
        } finally {
            try {
                doc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return destinationPath;
    }

    /**
     * Each UTF-16 char is checked on its own against three ideograph blocks; the method returns
     * true on the first match. An empty string returns false.
     */
    private static boolean isCJK(String str) {
        final int length = str.length();
        for (int offset = 0; offset < length; ) {
            final int codepoint = str.charAt(offset);
            final Character.UnicodeBlock block = Character.UnicodeBlock.of(codepoint);
            if ((Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS == block)
                    || (Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS == block)
                    || (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A == block)) {
                return true;
            }
            offset++;
        }
        return false;
    }

    /**
     * This will return true if the character can be encoded with the current font, and false if it cannot.
     *
     * @param c character
     * @return true if the character can be encoded with the current font, false if it cannot.
     * @throws IOException
     */

    private boolean isCharacterEncodeable(char c) throws IOException {
        try {
            // PDFBox signals a missing glyph with IllegalArgumentException; any other exception
            // from encode propagates to the caller.
            currentFont.encode(Character.toString(c));
            return true;
        } catch (IllegalArgumentException e) {
            Log.d(TAG,"Character cannot be encoded: " + c);
            return false;
        }
    }

    /**
     * Attempt to write the text to the page with the current font. If symbols cannot be encoded then they will be replaced by spaces.
     *
     * @param contentStream
     * @param text
     * @throws IOException
     */
    private void writeTextWithSymbol(PDPageContentStream contentStream, String text) throws IOException {
        StringBuilder outputText = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isCharacterEncodeable(c)) {
                outputText.append(c);
            } else {
                outputText.append(" ");
            }
        }
        // When the text is empty, showText is not called, so the line only advances the position.
        if (outputText.length() > 0) {
            contentStream.showText(outputText.toString());
        }
    }
}
