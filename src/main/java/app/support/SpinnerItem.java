/*
 * Plain value holder for one spinner entry: an integer code, a title, a subtitle and a detail,
 * defaulting to 0 and empty strings. ItemAdapter reads the title for display, and any field holds
 * null only if a setter was passed null.
 */
package app.support;

public class SpinnerItem {


    private int    code = 0;
    private String title = "";
    private String subtitle = "";
    private String detail = "";

    public int getCode() {
        return  code;
    }

    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }

    public void setCode(int value) {
         code = value;
    }
    public void setTitle(String value) {
        title =  value;
    }
    public void setSubtitle(String value) {
        subtitle  = value;
    }
    public void setDetail(String value) {
        detail  = value;
    }
}
