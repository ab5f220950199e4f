/*
 * A time value that reads the clock on each call instead of using its stored field. The inherited
 * getters, date conversion and comparison all go through getTimeValue, so each of them sees the
 * current time.
 */
package com.ali.expressions.value;

import com.ali.commons.TimeOfDay;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * "$hourofday": the current time of day, taken when it is read.
 */
public class TimeConstantValue extends TimeValue {
	private static final transient long serialVersionUID = -3916604931578204761L;
	public static final transient String DISPLAY_STRING = "$hourofday";

	public TimeConstantValue() {
		//intentionally empty
	}

	public TimeConstantValue(final TimeConstantValue copyFrom) {
		super(copyFrom);
	}

	@Override
	public TimeOfDay getTimeValue() {
		final Calendar cal = new GregorianCalendar();
		// Resolution is whole seconds in the default time zone, so the clock's milliseconds are
		// dropped.
		return new TimeOfDay(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	@Override
	public String getDisplayString() {
		return DISPLAY_STRING;
	}

	@Override
	public int hashCode() {
		return DISPLAY_STRING.hashCode();
	}
}
