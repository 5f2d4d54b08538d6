package app.settings;

/**
 * Plain field holder with no logic; every field starts at Java's default of 0, 0.0 or null.
 */
public class ShiftEntry {
	public String overtimeMethod, comments, breakTime, finishTime, startTime;
	public int autoId, startHour, startMinute, shiftId, count, idxClient, idxTimesheet, nTimesheetID, sequence, unitCount;
	public int position, offset, rank, weekIndex, startIndex, endIndex, day;
	public double total, ratio, rate, overtimeRate, endRate, holidayRate, doubleRate, weight, travelAllowance;
	public double dailyHourLimit, allowance, multiplier, sickHours, leaveHours, bonus, subtotal, shiftNumber, holidayHours;
	public String label2, title, code, note;
	public int mode, state, type, label, level, flags;
	public int breakMinutes, dayOfWeek, entryDate, index;
	public String hoursOvertime, hoursTotal, hoursNormal, workType;
}
