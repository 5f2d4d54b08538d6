package app.settings;

/**
 * One row of tblTimeEntry (one shift); the readable column set is in Structs.TimeEntry.
 * Plain field holder with no logic; every field starts at Java's default of 0, 0.0 or null.
 */
public class ShiftEntry {
	public int autoId, idxTimesheet, clientId, projectId, companyId, userId, remoteTimeEntryId;
	public String client, project, task, comments, entryDate, day, fullname, location, clientApprovalCode;
	public String startTime, breakTime, overTime, finishTime;
	public double hoursNormal, hoursOverTime, hoursTotal, hoursTimeHalf, hoursDoubleTime;
	public int sent, paid, sickLeave, annualLeave, otherLeave, lafh, isDeleted, pubHol, entryMethod;
	public double costApplied, chargeOutApplied, lafhApplied, measurement, otTier1Rate, otTier2Rate;
	public double travelApplied, travelRate, dailyOtLimit, toilApplied, toilTaken, geoLat, geoLong;
	public int overtimeMethod, shiftNumber, workType, paidBreak, remoteInvoiceId, clientApproved;
	public int invoiceNo, encrypted, status, submitted, approved;
}
