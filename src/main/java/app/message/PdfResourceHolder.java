package app.message;

/**
 * What ExpenseList keeps once the PDF library's resources are loaded; it holds nothing itself.
 */
public class PdfResourceHolder {
}
