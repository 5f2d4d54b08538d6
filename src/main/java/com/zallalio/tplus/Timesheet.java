/*
 * Plain holder for one timesheet row in tblTimesheet: string constants name its columns, and
 * public fields hold one week's values. The days are grouped Monday to Sunday, each with start,
 * break, end, comment and overtime text plus numeric hours. It has no logic; unset fields keep
 * Java defaults.
 */
package com.zallalio.tplus;

public class Timesheet {
    /**
     * Table name shared by every KEY_ constant in this class.
     */
    public static final String TABLE = "tblTimesheet";
    /**
     * The constant is named Send but the column is "Sent", matching the boolean field Sent.
     */
    public static final String KEY_Send = "Sent";
    /**
     * Primary key column, held in idxTimeSheet.
     */
    public static final String KEY_ID = "idxTimeSheet";
    public static final String KEY_idxClient = "idxClient";
    public static final String KEY_Weekstarting = "Weekstarting";
    public static final String KEY_Distance = "Distance";
    /**
     * Paid column; here it is held as a boolean.
     */
    public static final String KEY_Paid = "Paid";
    public static final String KEY_OTRate = "OTRate";
    public static final String KEY_HoursNormal = "HoursNormal";
    public static final String KEY_HoursOt = "HoursOt";
    public static final String KEY_HoursTotal = "HoursTotal";
    public static final String KEY_HourlyRate = "HourlyRate";
    /**
     * Column held as text in the String field Cal.
     */
    public static final String KEY_Cal = "Cal";
    /**
     * Monday group; each weekday from Tu to Su repeats these six keys: St, Br, En, Comm, Ot, Hr.
     */
    public static final String KEY_Mo_St = "Mo_St";
    public static final String KEY_Mo_Br = "Mo_Br";
    public static final String KEY_Mo_En = "Mo_En";
    public static final String KEY_Mo_Comm = "Mo_Comm";
    public static final String KEY_Mo_Ot = "Mo_Ot";
    public static final String KEY_Mo_Hr = "Mo_Hr";
    public static final String KEY_Tu_St = "Tu_St";
    public static final String KEY_Tu_Br = "Tu_Br";
    public static final String KEY_Tu_En = "Tu_En";
    public static final String KEY_Tu_Comm = "Tu_Comm";
    public static final String KEY_Tu_Ot = "Tu_Ot";
    public static final String KEY_Tu_Hr = "Tu_Hr";
    public static final String KEY_We_St = "We_St";
    public static final String KEY_We_Br = "We_Br";
    public static final String KEY_We_En = "We_En";
    public static final String KEY_We_Comm = "We_Comm";
    public static final String KEY_We_Ot = "We_Ot";
    public static final String KEY_We_Hr = "We_Hr";
    public static final String KEY_Th_St = "Th_St";
    public static final String KEY_Th_Br = "Th_Br";
    public static final String KEY_Th_En = "Th_En";
    public static final String KEY_Th_Comm = "Th_Comm";
    public static final String KEY_Th_Ot = "Th_Ot";
    public static final String KEY_Th_Hr = "Th_Hr";
    public static final String KEY_Fr_St = "Fr_St";
    public static final String KEY_Fr_Br = "Fr_Br";
    public static final String KEY_Fr_En = "Fr_En";
    public static final String KEY_Fr_Comm = "Fr_Comm";
    public static final String KEY_Fr_Ot = "Fr_Ot";
    public static final String KEY_Fr_Hr = "Fr_Hr";
    public static final String KEY_Sa_St = "Sa_St";
    public static final String KEY_Sa_Br = "Sa_Br";
    public static final String KEY_Sa_En = "Sa_En";
    public static final String KEY_Sa_Comm = "Sa_Comm";
    public static final String KEY_Sa_Ot = "Sa_Ot";
    public static final String KEY_Sa_Hr = "Sa_Hr";
    public static final String KEY_Su_St = "Su_St";
    public static final String KEY_Su_Br = "Su_Br";
    public static final String KEY_Su_En = "Su_En";
    public static final String KEY_Su_Comm = "Su_Comm";
    public static final String KEY_Su_Ot = "Su_Ot";
    public static final String KEY_Su_Hr = "Su_Hr";
    /**
     * Row key read or written through KEY_ID.
     */
    public int idxTimeSheet;
    public int idxClient;
    public String Weekstarting;
    public double Distance;
    /**
     * Boolean, unlike the int paid field in Student.
     */
    public boolean Paid;
    public double OTRate;
    public double HoursNormal;
    public double HoursOt;
    public double HoursTotal;
    public double HourlyRate;
    /**
     * Text value for the Cal column.
     */
    public String Cal;
    /**
     * Each day's start, break, end, comment and overtime values are strings; only the day's hours
     * (Mo_Hr and so on) are doubles.
     */
    public String Mo_St;
    public String Mo_Br;
    public String Mo_En;
    public String Mo_Comm;
    public String Mo_Ot;
    /**
     * Monday hours as a double; 0.0 when unset.
     */
    public double Mo_Hr;
    public String Tu_St;
    public String Tu_Br;
    public String Tu_En;
    public String Tu_Comm;
    public String Tu_Ot;
    public double Tu_Hr;
    public String We_St;
    public String We_Br;
    public String We_En;
    public String We_Comm;
    public String We_Ot;
    public double We_Hr;
    public String Th_St;
    public String Th_Br;
    public String Th_En;
    public String Th_Comm;
    public String Th_Ot;
    public double Th_Hr;
    public String Fr_St;
    public String Fr_Br;
    public String Fr_En;
    public String Fr_Comm;
    public String Fr_Ot;
    public double Fr_Hr;
    public String Sa_St;
    public String Sa_Br;
    public String Sa_En;
    public String Sa_Comm;
    public String Sa_Ot;
    public double Sa_Hr;
    public String Su_St;
    public String Su_Br;
    public String Su_En;
    public String Su_Comm;
    public String Su_Ot;
    public double Su_Hr;
    /**
     * Held under the column named by KEY_Send; false when unset.
     */
    public boolean Sent;
}
