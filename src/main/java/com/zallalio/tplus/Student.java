/*
 * Plain holder for one weekly time entry: string constants name the TimeEntry table and its
 * columns, and public fields hold the values of one row. Most constants pair with a field of
 * similar name, such as KEY_D3_Hr and D3_Hr, and the per-day groups run from day 1 to day 7. It
 * has no methods or logic of its own; unset fields keep Java defaults (0, 0.0 or null).
 */
package com.zallalio.tplus;

public class Student {
    /**
     * Table name that all KEY_ constants in this class refer to.
     */
    public static final String TABLE = "TimeEntry";
    /**
     * Primary key column; the field holding its value is student_ID, not a field named id.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_RefNo = "RefNo";
    /**
     * The column name is all lower case, while the matching field is weekstarting.
     */
    public static final String KEY_Weekstarting = "weekstarting";
    public static final String KEY_Distance = "Distance";
    public static final String KEY_OTRate = "OTRate";
    public static final String KEY_TravelRate = "TravelRate";
    public static final String KEY_HoursNormal = "HoursNormal";
    public static final String KEY_HoursOt = "HoursOt";
    public static final String KEY_HoursTotal = "HoursTotal";
    public static final String KEY_HourlyRate = "HourlyRate";
    /**
     * Column constant with no matching field in this class.
     */
    public static final String KEY_Cal = "Cal";
    public static final String KEY_email = "email";
    public static final String KEY_age = "age";
    public static final String KEY_notes = "notes";
    public static final String KEY_Sent = "Sent";
    public static final String KEY_Paid = "Paid";
    public static final String KEY_ClientName = "ClientName";
    public static final String KEY_Project = "Project";
    /**
     * Column name is lower case; its value is held in the int field OvertimeMethod.
     */
    public static final String KEY_OvertimeMethod = "overtimemethod";
    public static final String KEY_WeeklyOTCalc = "WeeklyOTCalc";
    public static final String KEY_WeeklyOTHours = "WeeklyOTHours";
    /**
     * Column value "TOILTaken" is held in the double field TOILTaken.
     */
    public static final String KEY_ToilTaken = "TOILTaken";
    public static final String KEY_idxClient = "idxClient";
    public static final String KEY_PaidBreak = "PaidBreak";
    //Each day is described from d1 to d7
    // Day	Start	Break	Finish
    public static final String KEY_D1_St = "D1_St";
    public static final String KEY_D1_Br = "D1_Br";
    public static final String KEY_D1_En = "D1_En";
    public static final String KEY_D2_St = "D2_St";
    public static final String KEY_D2_Br = "D2_Br";
    public static final String KEY_D2_En = "D2_En";
    public static final String KEY_D3_St = "D3_St";
    public static final String KEY_D3_Br = "D3_Br";
    public static final String KEY_D3_En = "D3_En";
    public static final String KEY_D4_St = "D4_St";
    public static final String KEY_D4_Br = "D4_Br";
    public static final String KEY_D4_En = "D4_En";
    public static final String KEY_D5_St = "D5_St";
    public static final String KEY_D5_Br = "D5_Br";
    public static final String KEY_D5_En = "D5_En";
    public static final String KEY_D6_St = "D6_St";
    public static final String KEY_D6_Br = "D6_Br";
    public static final String KEY_D6_En = "D6_En";
    public static final String KEY_D7_St = "D7_St";
    public static final String KEY_D7_Br = "D7_Br";
    public static final String KEY_D7_En = "D7_En";
    /**
     * Comment column for each day, one per day from 1 to 7.
     */
    public static final String KEY_D1_Comm = "D1_Comm";
    public static final String KEY_D2_Comm = "D2_Comm";
    public static final String KEY_D3_Comm = "D3_Comm";
    public static final String KEY_D4_Comm = "D4_Comm";
    public static final String KEY_D5_Comm = "D5_Comm";
    public static final String KEY_D6_Comm = "D6_Comm";
    public static final String KEY_D7_Comm = "D7_Comm";
    /**
     * Overtime text column per day; stored as String, unlike the numeric D?_HrOt columns.
     */
    public static final String KEY_D1_Ot = "D1_Ot";
    public static final String KEY_D2_Ot = "D2_Ot";
    public static final String KEY_D3_Ot = "D3_Ot";
    public static final String KEY_D4_Ot = "D4_Ot";
    public static final String KEY_D5_Ot = "D5_Ot";
    public static final String KEY_D6_Ot = "D6_Ot";
    public static final String KEY_D7_Ot = "D7_Ot";
    /**
     * Hours worked per day, held in double fields.
     */
    public static final String KEY_D1_Hr = "D1_Hr";
    public static final String KEY_D2_Hr = "D2_Hr";
    public static final String KEY_D3_Hr = "D3_Hr";
    public static final String KEY_D4_Hr = "D4_Hr";
    public static final String KEY_D5_Hr = "D5_Hr";
    public static final String KEY_D6_Hr = "D6_Hr";
    public static final String KEY_D7_Hr = "D7_Hr";
    /**
     * Per-day normal hours, kept apart from the per-day overtime hours below.
     */
    public static final String KEY_D1_HrNormal = "D1_HrNormal";
    public static final String KEY_D2_HrNormal = "D2_HrNormal";
    public static final String KEY_D3_HrNormal = "D3_HrNormal";
    public static final String KEY_D4_HrNormal = "D4_HrNormal";
    public static final String KEY_D5_HrNormal = "D5_HrNormal";
    public static final String KEY_D6_HrNormal = "D6_HrNormal";
    public static final String KEY_D7_HrNormal = "D7_HrNormal";
    public static final String KEY_D1_HrOt = "D1_HrOt";
    public static final String KEY_D2_HrOt = "D2_HrOt";
    public static final String KEY_D3_HrOt = "D3_HrOt";
    public static final String KEY_D4_HrOt = "D4_HrOt";
    public static final String KEY_D5_HrOt = "D5_HrOt";
    public static final String KEY_D6_HrOt = "D6_HrOt";
    public static final String KEY_D7_HrOt = "D7_HrOt";
    /**
     * Per-day hour limit column, one for each day from 1 to 7.
     */
    public static final String KEY_D1_HrLimit = "D1_HrLimit";
    public static final String KEY_D2_HrLimit = "D2_HrLimit";
    public static final String KEY_D3_HrLimit = "D3_HrLimit";
    public static final String KEY_D4_HrLimit = "D4_HrLimit";
    public static final String KEY_D5_HrLimit = "D5_HrLimit";
    public static final String KEY_D6_HrLimit = "D6_HrLimit";
    public static final String KEY_D7_HrLimit = "D7_HrLimit";
    /**
     * Per-day overtime rate, alongside the weekly OTRate column.
     */
    public static final String KEY_D1_OTRate = "D1_OTRate";
    public static final String KEY_D2_OTRate = "D2_OTRate";
    public static final String KEY_D3_OTRate = "D3_OTRate";
    public static final String KEY_D4_OTRate = "D4_OTRate";
    public static final String KEY_D5_OTRate = "D5_OTRate";
    public static final String KEY_D6_OTRate = "D6_OTRate";
    public static final String KEY_D7_OTRate = "D7_OTRate";
    /**
     * Per-day allowance amount column.
     */
    public static final String KEY_D1_Allowance = "D1_Allowance";
    public static final String KEY_D2_Allowance = "D2_Allowance";
    public static final String KEY_D3_Allowance = "D3_Allowance";
    public static final String KEY_D4_Allowance = "D4_Allowance";
    public static final String KEY_D5_Allowance = "D5_Allowance";
    public static final String KEY_D6_Allowance = "D6_Allowance";
    public static final String KEY_D7_Allowance = "D7_Allowance";
    /**
     * Per-day work type, held as an int code; the codes are not defined in this class.
     */
    public static final String KEY_D1_WorkType = "D1_WorkType";
    public static final String KEY_D2_WorkType = "D2_WorkType";
    public static final String KEY_D3_WorkType = "D3_WorkType";
    public static final String KEY_D4_WorkType = "D4_WorkType";
    public static final String KEY_D5_WorkType = "D5_WorkType";
    public static final String KEY_D6_WorkType = "D6_WorkType";
    public static final String KEY_D7_WorkType = "D7_WorkType";



    /**
     * Holds the value of the column named by KEY_ID ("id").
     */
    public int student_ID;
    public int RefNo;
    /**
     * Kept as text; this class does no date parsing or checking.
     */
    public String weekstarting;
    public double distance;
    public double otRate;
    public double travelRate;
    public double hoursNormal;
    public double hoursOt;
    public double hoursTotal;
    public double hourlyRate;
    /**
     * Client name as text; idxClient holds the numeric client index separately.
     */
    public String ClientName;
    public String Project;
    public String email;
    public String notes;
    public int age;
    /**
     * Int code with no values defined here; it defaults to 0 when never set.
     */
    public int OvertimeMethod;
    public int WeeklyOTCalc;
    public double WeeklyOTHours;
    /**
     * Stored as an int rather than a boolean; no allowed values are defined in this class.
     */
    public int PaidBreak;
    public double TOILTaken;
    /**
     * Sent and paid are ints here, while Timesheet holds its Sent and Paid as booleans.
     */
    public int sent;
    public int paid;
    public int idxClient;
//D1 to D7 each day of the week
    //Day	Start	Break	Finish
    public  String     D1_St;
    /**
     * Start, break and finish for each day are plain strings; this class does not fix their
     * format.
     */
    public  String  D1_Br;
    public  String     D1_En;
    public  String     D2_St;
    public  String     D2_Br;
    public  String      D2_En;
    public  String      D3_St;
    public  String      D3_Br;
    public  String      D3_En;
    public  String      D4_St;
    public  String      D4_Br;
    public  String      D4_En;
    public  String      D5_St;
    public  String      D5_Br;
    public  String      D5_En;
    public  String      D6_St;
    public  String      D6_Br;
    public  String      D6_En;
    public  String      D7_St;
    public  String      D7_Br;
    public  String      D7_En;
    /**
     * Per-day comment text; null until set.
     */
    public  String      D1_Comm;
    public  String      D2_Comm;
    public  String      D3_Comm;
    public  String      D4_Comm;
    public  String      D5_Comm;
    public  String      D6_Comm;
    public  String      D7_Comm;
    /**
     * Per-day overtime as text; the numeric overtime hours are held in D?_HrOt.
     */
    public  String      D1_Ot;
    public  String      D2_Ot;
    public  String      D3_Ot;
    public  String      D4_Ot;
    public  String      D5_Ot;
    public  String      D6_Ot;
    public  String      D7_Ot;
    //hours calculated separately for each day
    public double D1_Hr;
    public double D2_Hr;
    public double D3_Hr;
    public double D4_Hr;
    public double D5_Hr;
    public double D6_Hr;
    public double D7_Hr;
    /**
     * Normal hours for each day; together with D?_HrOt it splits the day's hours.
     */
    public double D1_HrNormal;
    public double D2_HrNormal;
    public double D3_HrNormal;
    public double D4_HrNormal;
    public double D5_HrNormal;
    public double D6_HrNormal;
    public double D7_HrNormal;
    public double D1_HrOt;
    public double D2_HrOt;
    public double D3_HrOt;
    public double D4_HrOt;
    public double D5_HrOt;
    public double D6_HrOt;
    public double D7_HrOt;
    /**
     * Per-day hour limit, defaulting to 0.0 when unset.
     */
    public double D1_HrLimit;
    public double D2_HrLimit;
    public double D3_HrLimit;
    public double D4_HrLimit;
    public double D5_HrLimit;
    public double D6_HrLimit;
    public double D7_HrLimit;
    /**
     * Per-day overtime rate as a double.
     */
    public double D1_OTRate;
    public double D2_OTRate;
    public double D3_OTRate;
    public double D4_OTRate;
    public double D5_OTRate;
    public double D6_OTRate;
    public double D7_OTRate;
    /**
     * Per-day allowance amount as a double.
     */
    public double  D1_Allowance;
    public double D2_Allowance;
    public double  D3_Allowance;
    public double  D4_Allowance;
    public double  D5_Allowance;
    public double  D6_Allowance;
    public double  D7_Allowance;
    /**
     * Per-day work type code as an int; defaults to 0.
     */
    public int D1_WorkType;
    public int D2_WorkType;
    public int D3_WorkType;
    public int D4_WorkType;
    public int D5_WorkType;
    public int D6_WorkType;
    public int D7_WorkType;
}
