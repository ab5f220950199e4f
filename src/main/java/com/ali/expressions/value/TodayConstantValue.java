/*
 * Gives $today as today's date at midnight, recomputed from the clock on every call to
 * getDateValue.
 */
package com.ali.expressions.value;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * "$today": the current day (00:00), taken when it is read.
 */
public class TodayConstantValue extends NowConstantValue {
	private static final transient long serialVersionUID = 7412893547021953184L;
	public static final transient String DISPLAY_STRING = "$today";

	public TodayConstantValue() {
		//intentionally empty
	}

	public TodayConstantValue(final TodayConstantValue copyFrom) {
		super(copyFrom);
	}

	@Override
	public Date getDateValue() {
		// A new GregorianCalendar starts at the current instant in the default time zone; zeroing
		// the time fields keeps only the day, so 14:37:05.120 becomes 00:00:00.000.
		final Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	@Override
	public String getDisplayString() {
		return DISPLAY_STRING;
	}
}
