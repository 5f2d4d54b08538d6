/*
 * Plain mutable data holder with public fields and no behavior; callers read and write the fields
 * directly, so each one holds Java's default (0, 0.0 or null) until it is set.
 */
package app.client;

/**
 * Product record class: one row of the weekly TimeEntry table (the columns are listed in Student).
 *
 */
public class ProductRecord {

	public int id;
	public int clientId;
	public String clientName;
	public String project;
	public String email;
	public int age;
	public String weekStarting;
	public int sent;
	public int paid;
	/**
	 * Hour, rate, distance and time-off figures are doubles, so fractional values such as 7.5
	 * hours are kept as entered.
	 */
	public double hoursNormal;
	public double hoursOt;
	public double hoursTotal;
	public double distance;
	public double travelRate;
	public double otRate;
	public double hourlyRate;
	public String notes;
	public int refNo;
	public double weeklyOtHours;
	public int weeklyOtCalc;
	public int overtimeMethod;
	public int paidBreak;
	public double toilTaken;

	/**
	 * Each of the seven day groups d1 to d7 has the same shape: start, break, end, overtime and
	 * comment as strings, six double figures, and an int work type.
	 */
	public String d1Start, d1Break, d1End, d1Ot, d1Comment;
	public double d1Hours, d1HoursNormal, d1HoursOt, d1Allowance, d1OtRate, d1HourLimit;
	public int d1WorkType;

	public String d2Start, d2Break, d2End, d2Ot, d2Comment;
	public double d2Hours, d2HoursNormal, d2HoursOt, d2Allowance, d2OtRate, d2HourLimit;
	public int d2WorkType;

	public String d3Start, d3Break, d3End, d3Ot, d3Comment;
	public double d3Hours, d3HoursNormal, d3HoursOt, d3Allowance, d3OtRate, d3HourLimit;
	public int d3WorkType;

	public String d4Start, d4Break, d4End, d4Ot, d4Comment;
	public double d4Hours, d4HoursNormal, d4HoursOt, d4Allowance, d4OtRate, d4HourLimit;
	public int d4WorkType;

	public String d5Start, d5Break, d5End, d5Ot, d5Comment;
	public double d5Hours, d5HoursNormal, d5HoursOt, d5Allowance, d5OtRate, d5HourLimit;
	public int d5WorkType;

	public String d6Start, d6Break, d6End, d6Ot, d6Comment;
	public double d6Hours, d6HoursNormal, d6HoursOt, d6Allowance, d6OtRate, d6HourLimit;
	public int d6WorkType;

	public String d7Start, d7Break, d7End, d7Ot, d7Comment;
	public double d7Hours, d7HoursNormal, d7HoursOt, d7Allowance, d7OtRate, d7HourLimit;
	public int d7WorkType;
}
