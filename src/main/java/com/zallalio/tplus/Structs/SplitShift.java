/*
 * Holds one row of the tblSplitShift table. The static KEY_ constants give the column names that
 * SplitShiftRepo uses for its ContentValues and SQL, and the public instance fields carry that
 * row's values.
 */
package com.zallalio.tplus.Structs;

public class SplitShift {
    public static final String TABLE = "tblSplitShift";
    /**
     * The table's ShiftID column is an autoincrement primary key that SQLite assigns on insert;
     * SplitShiftRepo.insert returns that new id rather than reading this field.
     */
    public int shiftID;
    public static final String KEY_AutoID = "AutoID";
    /**
     * Names the IdxTimesheet column, which ties each split shift to its timesheet; the repo's
     * update, deleteShift, update_client and weekly totals all filter on it.
     */
    public static final String KEY_IDXWE = "IdxTimesheet";
    public static final String KEY_ClientID = "IdxClient";
    public static final String KEY_EntryDate = "EntryDate";
    public static final String KEY_Day = "Day";
    public static final String KEY_StartTime = "StartTime";
    public static final String KEY_FinishTime = "FinishTime";
    public static final String KEY_BreakTime = "BreakTime";
    public static final String KEY_OverTime = "OverTime";
    public static final String KEY_Comments = "Comments";
    public static final String KEY_HoursNormal = "HoursNormal";
    public static final String KEY_HoursOvertime = "HoursOvertime";
    public static final String KEY_HoursTotal = "HoursTotal";
    public static final String KEY_WorkType = "WorkType";
    public static final String KEY_Multiplier = "Multiplier";
    public static final String KEY_Allowance = "Allowance";
    public static final String KEY_DailyHourLimit = "DailyHourLimit";
    public static final String KEY_ShiftNumber = "ShiftNumber";
    public static final String KEY_OvertimeMethod = "OvertimeMethod";
    public static final String KEY_SHIFTID = "ShiftID";

    //columns
    public int IdxTimesheet;
    public int AutoID;
    public int IdxClient;
    public String EntryDate;
    public String Day;
    public String StartTime;
    public String FinishTime;
    public String BreakTime;
    public String OverTime;
    public String Comments;
    public double HoursNormal;
    public double HoursOvertime;
    public double HoursTotal;
    /**
     * Stored under KEY_WorkType ("WorkType"); the field's lower-case t differs from the column
     * name.
     */
    public int Worktype;
    /**
     * When a row is inserted without this column, the table definition defaults it to 1, not 0.
     */
    public double Multiplier;
    public double Allowance;
    public double DailyHourLimit;
    /**
     * Together with IdxTimesheet and EntryDate, this forms the match key that
     * SplitShiftRepo.update uses to find the rows to overwrite.
     */
    public int ShiftNumber;
    public int OvertimeMethod;
}
