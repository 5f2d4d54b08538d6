/*
 * A plain data holder of public fields with no methods, so it keeps no rule linking one field to
 * another.
 */
package app.settings;

/**
 * One row of tblSettings: the snapshot of the preferences that SettingsStore backs up and restores.
 */
public class SettingsRecord {
	/**
	 * Every text and numeric preference is kept as a String here, so code that reads the tax
	 * percentages, overtime multipliers or hour limits has to parse them itself.
	 */
	public String addressLine1, addressLine2, addressLine3, allocationStartDate, allowanceLabel;
	public String amountsExcTax, annualLeaveAllocation, annualLeaveLabel, appInfo, clientLabel;
	public String emailTo, expenseLabel, fax, hoursExceedingFri, hoursExceedingMon;
	public String hoursExceedingSat, hoursExceedingSun, hoursExceedingThu, hoursExceedingTue;
	public String hoursExceedingWed, managerLabel, minutesInterval, nameLabel, normalHoursLabel;
	public String notes, otMultFri, otMultMon, otMultSat, otMultSun, otMultThu, otMultTue, otMultWed;
	public String overtimeLabel, overtimeMethod, sickLeaveAllocation, signatureLabel, startDay;
	public String taxLabel1, taxLabel2, taxPct1, taxPct2, timeTotalFormat, toilTakenLabel;
	public String totalHoursLabel, tsHeading, units, weeklyOvertimeHours, workLabel, yourName;
	public String yourPhone;
	/**
	 * A record that is created but never filled has 0 in these ints, false in the booleans below
	 * and null in every String above.
	 */
	public int fileTimesheet, fileClient, fileDatestamp, fileProject, fileWeek, fileYourName, showTax1, showTax2;
	public boolean ignoreBreakTime, showAllowance;
}
