package app.message;

/**
 * Process-wide flags. pdfResourceHolder stays null until something sets it.
 */
public class AppFlags {
    public static PdfResourceHolder pdfResourceHolder;
}
