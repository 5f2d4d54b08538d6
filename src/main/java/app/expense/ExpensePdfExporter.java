/*
 * Builds a PDF expense report on the device from stored expense rows. createExpensePdf fetches the
 * rows as string maps and formats each one into a fixed-width text line. It then draws the lines
 * and copies of the attached receipt images onto A4 pages with PDFBox. writeText and canEncode
 * read the font through the pdfFont field, which createExpensePdf sets while building the same
 * document, so they only work after that step. The finished file is saved beside the cache "pdf"
 * directory, and its File is returned to the caller.
 */
package app.expense;

import storage.FileCacheManager;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;

import app.client.ReportUtils;
import app.client.PrefsHelper;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExpensePdfExporter {
    private String tag = "PDFBOX";
    protected Context context;
    /**
     * Holds the font last loaded by createExpensePdf, which canEncode reads; it keeps that font
     * between calls.
     */
    private PDType0Font pdfFont;

    public ExpensePdfExporter(Context context) {
        // Keeping the application context stops this exporter from holding on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns true at the first char in the CJK Unified, Compatibility or Extension A blocks, and
     * false for an empty string. It tests single chars, so characters made of surrogate pairs fall
     * in the surrogate blocks and never match.
     */
    private static boolean containsCjk(String c) {
        for (int i = 0; i < c.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c.charAt(i));

            if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) ||
                    Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block) ||
                    Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block)

            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Probes the font by encoding the one character, and relies on PDType0Font.encode throwing
     * IllegalArgumentException when the font has no glyph for it.
     */
    private boolean canEncode(char ch) throws IOException {
        try {
            pdfFont.encode(Character.toString(ch));
            return true;
        } catch (IllegalArgumentException e) {
            Log.d(tag, "Character cannot be encoded: " + ch);
            return false;
        }
    }

    /**
     * Writes a text line, replacing characters the font cannot encode with spaces.
     */
    private void writeText(PDPageContentStream pdfContent, String text) throws IOException {

        // A space takes the place of each character that cannot be encoded, so the line keeps its
        // length and the padded columns stay aligned in the monospaced font.
        StringBuilder sbLine = new StringBuilder();

        for (char ch : text.toCharArray()) {
            if (canEncode(ch)) {
                sbLine.append(ch);
            } else {
                // replace it by a space, you may use another character here
                sbLine.append(" ");
            }
        }

        // An empty line is not shown, but the caller still moves down one line step.
        if (sbLine.length() > 0) {
            pdfContent.showText(sbLine.toString());
        }

    }


    /**
     * Picks the expense rows either by a range of timesheet ids or by the date, name and category
     * search. It lays the rows out as text lines, then draws the receipt images, and saves the
     * result under a name made from today's date, so exports on the same day use the same file
     * name. On an IOException it logs, closes what is open and still returns the target path,
     * which may not have been written.
     */
    public File createExpensePdf(boolean isFilter, String startDate, String endDate,
                                 String name, String category, int firstTimeSheetId, int lastTimeSheetId) {
        Log.d(tag, "createExpense_PDFBox");
        int numLinedPrinted;

        String fileName = "";

        // The language decides the label of the total row, and the currency symbol is put in front
        // of each amount.
        String language = PrefsHelper.getStringPref(context, "language");
        String currencySymbol = PrefsHelper.getStringPref(context, "symbol");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date rightNow = new Date(System.currentTimeMillis());
        String sCurDate = df.format(rightNow);
        fileName = "expenses-" + sCurDate + ".pdf";

        ReportUtils utils = new ReportUtils(context);
        // The PDF and the copied receipt images go into the parent of the cache "pdf" directory,
        // not into that directory itself.
        String exportpdf = FileCacheManager.getInstance().getDir(context, "pdf", false).getParent();
        Log.d(tag, "START:createExpense_PDFBox path:" + exportpdf);

        File documentDirectory = new File(exportpdf, fileName);
        Log.d(tag, "START:createExpense_PDFBox:" + fileName.toString());

        Log.d(tag, "START exportPdf:" + documentDirectory.getAbsolutePath());
        String appPath = utils.getAppDir(context);
        int recs = 0;
        ExpenseDao dao = new ExpenseDao(context);
        ArrayList<HashMap<String, String>> expenses = new ArrayList<HashMap<String, String>>();


        if (isFilter) {
            expenses = dao.getExpenseMapsForTimesheets(firstTimeSheetId, lastTimeSheetId);
        } else {
            expenses = dao.searchExpenses(startDate, endDate,
                    name, category, "total", true);
        }


        int longestExpense = 0;
        // Once there are more than 20 lines, the text layout changes and the images start on a
        // separate page.
        int recsPerPage = 20;
        List<String> imgArray = new ArrayList<String>();
        List<String> sbArray = new ArrayList<String>();

        // create columns for PDF
        String sPDFCategory;
        String sPDFAmount;
        String sPDFReceipt;

        int longestCategory = 0;
        int longestReceiptDate = 0;
        double totalAmount = 0.00;

        if (expenses != null) {
            recs = expenses.size();

            // This first pass finds the widest category and receipt-date strings, so that the
            // second pass can pad every row to the same column widths.
            for (int i = 0; i < recs; i++) {
                String cat = ((String) expenses.get(i).get("category")).toString();
                String rcptdt = ((String) expenses.get(i).get("receiptdate")).toString();
                int catSize = cat.length();
                int rcptSize = rcptdt.length();

                if (catSize > longestCategory) {
                    longestCategory = catSize;
                }
                if (rcptSize > longestReceiptDate) {
                    longestReceiptDate = rcptSize;
                }
            }

            // The extra 2 and 3 characters leave gaps between the columns; for example, a longest
            // category of 9 characters gives a width of 11.
            longestCategory = longestCategory + 2;
            longestReceiptDate = longestReceiptDate + 3;

            Log.d(tag, "recs=" + recs);
            for (int i = 0; i < recs; i++) {
                sPDFCategory = (String) expenses.get(i).get("category");
                boolean isCJK = containsCjk(sPDFCategory);
                sPDFCategory = ReportUtils.padRight(sPDFCategory, longestCategory);
                sPDFReceipt = (String) expenses.get(i).get("receiptdate");
                String fmtRcptDt = ReportUtils.formatDateLocalized(sPDFReceipt, context);
                sPDFReceipt = ReportUtils.padRight(fmtRcptDt, longestReceiptDate);
                String charCorrect = "";

                if (language.equals("cn")) {
                    charCorrect = "";
                } else if (language.equals("hi")) {
                    charCorrect = "";

                }

                // Leading spaces line up amounts below 1000 on the right: 5.00 gets three, 42.50
                // gets two, 250.00 gets one, and 1000 or more gets none. A negative value also
                // falls in the first case and gets three.
                double am$ = Double.parseDouble((String) expenses.get(i).get("amount"));
                String spaces = "";
                if (am$ < 10.00) {
                    spaces = "   ";
                } else if (am$ >= 10.00 && am$ < 100.00) {
                    spaces = "  ";
                } else if (am$ >= 100.00 && am$ < 1000.00) {
                    spaces = " ";
                }

                // With symbol "$", an amount of 42.5 becomes "  $42.50".
                sPDFAmount = String.format("%s%s%.2f", spaces, currencySymbol, am$);

                sPDFAmount = ReportUtils.padRight(sPDFAmount, 15);
                // The total adds up the parsed values, not the rounded strings that are printed.
                totalAmount = totalAmount + am$;

                String imgName = (String) expenses.get(i).get("link");
                String s = String.format("%s %s %s", sPDFReceipt, sPDFCategory, sPDFAmount);
                // Only the date and category widths are measured; the widest such prefix later
                // sets the width of the dash rule and the '~' fill.
                int sln = sPDFReceipt.length() + sPDFCategory.length();

                if (sln > longestExpense) {
                    longestExpense = sln;
                }
                sbArray.add(s);


                // A receipt image is copied next to the PDF and queued for drawing only if its
                // file exists in the app directory; a missing file is logged and skipped.
                if (imgName.length() > 0) {
                    String sourceImageLocation = appPath + "/" + imgName;
                    String destinationImageLocation = exportpdf + "/" + imgName;
                    File file2move = new File(appPath, imgName);

                    if (file2move.exists()) {
                        ReportUtils.copyFile(sourceImageLocation, destinationImageLocation);
                        imgArray.add(destinationImageLocation);
                        Log.d(tag, "ADD IMAGE TO ARRAY : " + destinationImageLocation);
                    } else {
                        Log.d(tag, "IMAGE NOT FOUND : " + file2move.toString());
                    }
                }
            }
            Log.d(tag, "longestExpense is " + longestExpense);

            // The label of the total row comes from a string resource, and fixed strings take its
            // place for cn and hi.
            String ss = context.getString(2131886633);

            if (language.equals("cn")) {
                ss = "    ";
            } else if (language.equals("hi")) {
                ss = "    ";
            }

            ss = ReportUtils.padRight(ss, longestCategory);
            // The total row leaves the date column blank, pads the label to the category width,
            // and then prints the symbol and the sum to two decimals.
            sPDFAmount = String.format("%s %s  %s%.2f", ReportUtils.padRight(" ", longestReceiptDate), ss, currencySymbol, totalAmount);

            // The separator line is made of dashes: a zero-filled char array of length
            // longestExpense + 8, taken after the +2, with each '\0' turned into '-'. A prefix
            // width of 20 gives 30 dashes.
            longestExpense = longestExpense + 2;
            String tmpStr = new String(new char[longestExpense + 8]).replace('\0', '-');
            sbArray.add(tmpStr);
            sbArray.add(sPDFAmount);
        }

        // The document starts with one A4 page, which the text loop writes to first.
        PDDocument myPDF = new PDDocument();
        PDPage pdfPage = new PDPage(PDRectangle.A4);
        myPDF.addPage(pdfPage);

        PDType0Font tt;

        AssetManager am = context.getAssets();
        try {
            // Courier New is a monospaced font, so the padding with spaces keeps the columns lined
            // up. If loading fails, the error is logged and tt stays null.
            tt = PDType0Font.load(myPDF, am.open("Courier-New.ttf"));
            pdfFont = tt;
        } catch (Exception e) {
            Log.d(tag, "EXC:" + e.getMessage().toString());
            tt = null;
        }

        PDPageContentStream pdfContent = null;
        try {

            pdfContent = new PDPageContentStream(myPDF, pdfPage);

            int len = sbArray.size();
            numLinedPrinted = 10;
            if (len > recsPerPage) {
                numLinedPrinted = 50;
            }
            int xidx = 9;
            int yidx = 820;

            for (int i = 0; i < len; i++) {
                if (i == numLinedPrinted) {
                    xidx = 295;
                    yidx = 820;
                }
                // past the page bottom the lines go on at the top of a new page
                if (yidx < 10) {
                    // Starting at y=820 and moving down 10 per line, the 83rd line of a column
                    // reaches y=0 and is the first to start a new page, where x goes back to the
                    // left column.
                    pdfContent.close();
                    pdfPage = new PDPage(PDRectangle.A4);
                    myPDF.addPage(pdfPage);
                    pdfContent = new PDPageContentStream(myPDF, pdfPage);
                    xidx = 9;
                    yidx = 820;
                }

                String line = (String) sbArray.get(i);
                // Any '~' in the line is replaced with spaces, enough to move the first ':' to
                // column longestExpense. When there is no ':', indexOf returns -1, so the fill is
                // longestExpense + 1 spaces. When the count is not positive, the tildes are simply
                // removed.
                int str_idx = longestExpense - line.indexOf(":");
                if (str_idx > 0) {
                    String tmpStr = new String(new char[str_idx]).replace('\0', ' ');
                    line = line.replace("~", tmpStr);
                } else {
                    line = line.replace("~", "");
                }

                Log.d(tag, i + "~ ADD TEXT ~" + line);

                pdfContent.beginText();
                // Each line is drawn in its own text block, in blue at 8 points, with a 10-point
                // step between lines.
                pdfContent.setNonStrokingColor(15, 38, 192);
                pdfContent.setFont(tt, 8);
                pdfContent.newLineAtOffset(xidx, yidx);
                writeText(pdfContent, line);
                pdfContent.endText();
                yidx = yidx - 10;
            }

            // When there are more than 20 lines, the images start on a new page. This constructor
            // opens the stream in append mode with compression.
            if (len > recsPerPage) {

                pdfContent.close();
                pdfPage = new PDPage(PDRectangle.A4);
                myPDF.addPage(pdfPage);
                pdfContent = new PDPageContentStream(myPDF, pdfPage, true, true);
                Log.d(tag, "ADD NEW PAGE:");
            }

            Log.d(tag, "ADD TEXT DONE");

            // add pictures
            Log.d(tag, "IMG TO PDF:" + imgArray.size());

            int numPictures = 0;
            float xpos = 0;
            float ypos = 0;

            // four pictures per page, placed in a 2x2 grid
            for (int inx = 0; inx < imgArray.size(); inx++) {

                // The grid slots sit at (4,380), (290,380), (4,15) and (290,15), and each image is
                // 285 by 325 points. The first four images share the page the text ended on, or
                // the fresh page opened after long text.
                if (numPictures == 0) {
                    xpos = 4;
                    ypos = 380;
                }
                if (numPictures == 1) {
                    xpos = 290;
                    ypos = 380;
                }
                if (numPictures == 2) {
                    xpos = 4;
                    ypos = 15;
                }
                if (numPictures == 3) {
                    xpos = 290;
                    ypos = 15;
                }

                // The fifth image, and every fourth one after it, opens a new page and goes back
                // to the top-left slot.
                if (numPictures == 4) {
                    pdfContent.close();
                    pdfPage = new PDPage(PDRectangle.A4);
                    myPDF.addPage(pdfPage);
                    pdfContent = new PDPageContentStream(myPDF, pdfPage);
                    Log.d(tag, "ADD NEW PAGE:");
                    numPictures = 0;
                    xpos = 4;
                    ypos = 380;
                }
                String imgLoc = imgArray.get(inx);
                float width = 285;
                float height = 325;
                // JPEGFactory expects JPEG data. The try-with-resources block closes each image
                // stream once that image is drawn.
                try (FileInputStream imgStream = new FileInputStream(imgLoc)) {
                    pdfContent.drawImage(JPEGFactory.createFromStream(myPDF, imgStream), xpos, ypos, width, height);
                }
                numPictures++;

                Log.d(tag, "IMG ADDED");
            }


            // The content stream is closed before saving so that its drawing operators are written
            // to the page. Setting it to null keeps the catch block from closing it a second time.
            pdfContent.close();
            pdfContent = null;

            Log.d(tag, "SAVE EXPENSE: " + documentDirectory);
            myPDF.save(documentDirectory);
            myPDF.close();
        } catch (IOException e) {
            Log.d(tag, "FAILED EXPENSE PDF : " + e.getMessage().toString());
            e.printStackTrace();
            // On failure it closes the stream and the document, and ignores any error raised while
            // closing, so that the path can still be returned.
            try {
                if (pdfContent != null) {
                    pdfContent.close();
                }
            } catch (IOException ignored) {
            }
            try {
                myPDF.close();
            } catch (IOException ignored) {
            }
        }

        return documentDirectory;
    }


}
