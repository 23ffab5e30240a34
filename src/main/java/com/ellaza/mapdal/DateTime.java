/*
 * Holds a calendar date and time of day in six short fields. The no-argument constructor reads the
 * current time in UTC from a Calendar, and the other constructor stores its arguments unchecked.
 * toString prints the fields zero-padded as year-month-day hours:minutes:seconds.
 */
package com.ellaza.mapdal;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date and time of day in UTC, as the engine uses them (month 1-12).
 */
public class DateTime {
	public short year;
	public short month;
	public short day;
	public short hours;
	public short minutes;
	public short seconds;

	/** The current time. */
	public DateTime() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		year = (short) c.get(Calendar.YEAR);
		// Calendar counts months from 0, so 1 is added to give 1-12; for example March is read as
		// 2 and stored as 3.
		month = (short) (c.get(Calendar.MONTH) + 1);
		day = (short) c.get(Calendar.DAY_OF_MONTH);
		hours = (short) c.get(Calendar.HOUR_OF_DAY);
		minutes = (short) c.get(Calendar.MINUTE);
		seconds = (short) c.get(Calendar.SECOND);
	}

	public DateTime(short year, short month, short day, short hours, short minutes, short seconds) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hours, minutes, seconds);
	}
}
