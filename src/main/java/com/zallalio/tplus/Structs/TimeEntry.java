/*
 * Holds one row of the tblTimeEntry table. The static KEY_ constants name its columns and the
 * public fields hold a row's values; the class has no behaviour beyond a few field initializers.
 * Several constant names differ from the column strings they hold, so mapping code should go by
 * each string's value and not by the constant's name.
 */
package com.zallalio.tplus.Structs;

public class TimeEntry {

    public static final String TABLE = "tblTimeEntry";
    /**
     * Holds the TimeEntryID value; its column name is kept in KEY_IDXWe.
     */
    public int IdxWe;
    //columns
    public static final String KEY_IDXWe= "TimeEntryID";


    public static final String KEY_AutoID = "AutoID";
    public static final String KEY_CompanyID = "CompanyID";
    /**
     * KEY_RemoteID holds the column name RemoteTimeEntryID, which matches the field
     * RemoteTimeEntryID.
     */
    public static final String KEY_RemoteID = "RemoteTimeEntryID";
    public static final String KEY_UserID = "UserID";
    public static final String KEY_ProjectID = "ProjectID";
    /**
     * The constant names end in Name, but the columns are simply Project and Client, matching the
     * String fields Project and Client.
     */
    public static final String KEY_ProjectName = "Project";
    public static final String KEY_Measurement = "Measurement";
    public static final String KEY_TravelApplied = "TravelApplied";
    public static final String KEY_TravelRate = "TravelRate";
    /**
     * KEY_HourlyRate names the ChargeOutApplied column, which pairs with the ChargeOutApplied
     * field.
     */
    public static final String KEY_HourlyRate = "ChargeOutApplied";
    public static final String KEY_ClientID = "ClientID";
    public static final String KEY_ClientName = "Client";
    public static final String KEY_PaidBreak = "PaidBreak";
    public static final String KEY_Task = "Task";
    public static final String KEY_InvoiceNo = "invoiceno";
    public static final String KEY_CostApplied = "CostApplied";
    /**
     * SQLite compares column names without regard to case, so "Annualleave" and the field
     * annualleave still refer to the same column.
     */
    public static final String KEY_AnnualLeave = "Annualleave";

    /**
     * KEY_Allowance names the LAFHApplied column, which pairs with the double field LafhApplied.
     * It is separate from KEY_Lafh ("lafh"), which pairs with the int field lafh.
     */
    public static final String KEY_Allowance = "LAFHApplied";
    public static final String KEY_SickLeave = "sickleave";
    public static final String KEY_OtherLeave = "otherleave";
    public static final String KEY_Lafh = "lafh";
    public static final String KEY_EntryDate = "EntryDate";
    public static final String KEY_Day = "Day";
    public static final String KEY_StartTime = "StartTime";
    public static final String KEY_FinishTime = "FinishTime";
    public static final String KEY_BreakTime = "BreakTime";
    public static final String KEY_OverTime = "OverTime";
    public static final String KEY_HoursNormal = "HoursNormal";
    public static final String KEY_DailyOTLimit = "DailyOTLimit";
    /**
     * These two rate columns pair with the fields ot1Rate and ot2Rate.
     */
    public static final String KEY_OT1Rate = "OTTier1Rate";
    public static final String KEY_OT2Rate = "OTTier2Rate";
    public static final String KEY_TOILApplied = "TOILApplied";

    /**
     * Normal, time-and-a-half and double-time hours each have two columns: a numeric value and a
     * separate String form.
     */
    public static final String KEY_HoursNormalString = "HoursNormalString";
    public static final String KEY_HoursOverTime= "HoursOverTime";
    public static final String
            KEY_HoursTimeHalf= "HoursTimeHalf";
    /**
     * This column name starts with a lower-case h, unlike the other hour columns.
     */
    public static final String KEY_HoursTimeHalfString= "hoursTimeHalfString";
    public static final String KEY_HoursDoubleTime = "HoursDoubleTime";
    public static final String KEY_HoursDoubleTimeString = "HoursDoubleTimeString";
    public static final String KEY_HoursTotal = "HoursTotal";
    public static final String KEY_Comments = "Comments";
    public static final String KEY_Location = "location";
    public static final String KEY_Status = "Status";
    public static final String KEY_TOILTaken = "TOILTaken";
    public static final String KEY_GeoLong = "geolong";
    public static final String KEY_GeoLat = "geolat";
    public static final String KEY_PubHol = "PubHol";
    public static final String KEY_Approved = "Approved";
    public static final String KEY_ClientApproved = "clientApproved";
    public static final String KEY_Paid = "Paid";
    public static final String KEY_Encrypted = "Encrypted";
    public static final String KEY_EntryMethod = "entrymethod";
    public static final String KEY_IsDeleted = "isDeleted";
    public static final String KEY_ClientApprovalCode = "clientApprovalCode";
    public static final String KEY_RemoteInvoiceID = "RemoteInvoiceID";
    public static final String KEY_Submitted = "Submitted";
    public static final String KEY_Sent = "Sent";
    public static final String KEY_Fullname = "Fullname";
    public static final String KEY_WorkType = "WorkType";
    public static final String KEY_OvertimeMethod = "OvertimeMethod";
    public static final String KEY_ShiftNumber = "ShiftNumber";



    public int AutoID;
    //columns
    public int  CompanyID;
    public int  RemoteTimeEntryID;
    public int  UserID;
    public int  ProjectID;
    public String Project;
    public String Task;
    public double Measurement;
    /**
     * Stored under KEY_TravelApplied ("TravelApplied").
     */
    public double travelApplied;
    public double TravelRate;
    public double ChargeOutApplied;
    public int ClientID;
    public String Client;
    public int PaidBreak;
    public double CostApplied;
    public int annualleave;
    public int sickleave;
    public int otherleave;
    public double LafhApplied;
    public String EntryDate;
    public String Day;
    public String StartTime;
    public String FinishTime;
    public String BreakTime;
    public String OverTime;
    public double HoursNormal;
    public double DailyOTLimit;
    public double ot1Rate;
    public double ot2Rate;
    public double TOILTaken;
    public double TOILApplied;
    public String HoursNormalString;
    public double HoursOverTime;
    public double HoursTimeHalf;
    public String HoursTimeHalfString;
    public double HoursDoubleTime;
    public String HoursDoubleTimeString;
    public double HoursTotal;
    public String Comments;
    public String location;
    public int Status;

    /**
     * Without a location fix, an entry carries 0.0 for both coordinates.
     */
    public double geolong=0.0;
    public double geolat=0.0;
    public int PubHol;
    public int approved;
    public int clientApproved;
    public int lafh;
    public int Paid;
    /**
     * Java already sets int fields to 0, so these explicit initializers give the same value as the
     * fields left uninitialized.
     */
    public int encrypted=0;
    public int EntryMethod=0;
    public String clientApprovalCode;
    public int isDeleted=0;
    public int RemoteInvoiceID;
    public int submitted;
    public int Sent;
    public String Fullname;
    /**
     * Held as an int, but stored under the lower-case column name "invoiceno".
     */
    public int InvoiceNo;
    public int WorkType;
    public int OvertimeMethod;
    public int ShiftNumber;
}
