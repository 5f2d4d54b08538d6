package app.settings;

/**
 * One row of tblSplitShift (a day's second and later shifts); the columns are listed in
 * Structs.SplitShift.
 */
public class ShiftRecord {
	public int idxTimesheet, autoId, idxClient, workType, shiftNumber, overtimeMethod;
	public String entryDate, day, startTime, finishTime, breakTime, overTime, comments;
	public double hoursNormal, hoursOvertime, hoursTotal, multiplier, allowance, dailyHourLimit;
}
