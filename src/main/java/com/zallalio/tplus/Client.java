/*
 * Holds one client record: the constants name the tblClient table and its columns, and the public
 * fields carry one row's values with no behaviour of their own.
 */
package com.zallalio.tplus;

public class Client
{
	public static final String TABLE = "tblClient";
	public static final String KEY_ID = "idxClient";
	public static final String KEY_ClientName = "ClientName";
	public static final String KEY_Project = "Project";
	public static final String KEY_Phone = "ClientPhone";
	public static final String KEY_Email = "EmailAddress";
	public static final String KEY_Manager = "ManagerName";
	public static final String KEY_Active = "Active";
	public static final String KEY_Default = "DefaultClient";
	public static final String KEY_HourlyRate = "HourlyRate";
	public static final String KEY_OTRate = "OTRate";
	public static final String KEY_TravelRate = "TravelRate";
	public int idxClient;
	public String ClientName;
	public String Project;
	public String Phone;
	public String Email;
	public String ManagerName;
	/**
	 * Active and defaultClient are held as ints, not booleans.
	 */
	public int Active;
	public int defaultClient;
	public double HourlyRate;
	public double OTRate;
	public double TravelRate;

}
