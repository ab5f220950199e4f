/*
 * Holds a TimeOfDay, which defaults to midnight, 0:00:00. Every getter goes through the
 * no-argument getTimeValue, so a subclass can change where the time comes from by overriding that
 * one method. As a date, the value is that time on the current day by the clock. Comparison uses
 * only the time of day and accepts any value that can act as a time.
 */
package com.ali.expressions.value;

import com.ali.commons.TimeOfDay;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A time of day. As a date it is that time on the current day.
 */
public class TimeValue extends Value {
	private static final transient long serialVersionUID = 5107318630651948420L;
	private TimeOfDay value = new TimeOfDay(0, 0, 0);

	public TimeValue(final TimeValue copyFrom) {
		super(copyFrom);
		// The copy shares the same TimeOfDay object.
		value = copyFrom.value;
	}

	public TimeValue(final TimeOfDay value) {
		super();
		this.value = value;
	}

	public TimeValue() {
		super();
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return getTimeValue();
	}

	@Override
	public Object getValue() {
		return getTimeValue();
	}

	@Override
	public TimeOfDay getTimeValue(final IVariableStack stack) {
		return getTimeValue();
	}

	@Override
	public TimeOfDay getTimeValue() {
		return value;
	}

	@Override
	public Date getDateValue(final IVariableStack stack) {
		return getDateValue();
	}

	@Override
	public Date getDateValue() {
		final TimeOfDay time = getTimeValue();
		// A new calendar starts at the current instant in the default time zone. Only hour, minute
		// and second are overwritten, so the date part stays today.
		final Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, time.getHours());
		cal.set(Calendar.MINUTE, time.getMinutes());
		cal.set(Calendar.SECOND, time.getSeconds());
		// Clearing milliseconds makes two conversions of the same time on the same day give equal
		// Dates; otherwise the clock's current milliseconds would carry over.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_TIME;
	}

	@Override
	public boolean canBeTime() {
		return true;
	}

	@Override
	public boolean isTime() {
		return true;
	}

	@Override
	public boolean canBeDate() {
		return true;
	}

	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
		if (otherVal == null || otherVal.isNull() || !otherVal.canBeTime()) {
			return COMPARE_NOT_POSSIBLE;
		}
		// The order comes from TimeOfDay.compareTo, which signum reduces to -1, 0 or 1.
		return Integer.signum(getTimeValue(stack).compareTo(otherVal.getTimeValue(stack)));
	}

	@Override
	public String toString() {
		final String enumString = getEnumerationString();
		return enumString != null ? enumString : getDisplayString();
	}

	@Override
	public String getDisplayString() {
		return getTimeValue().toString();
	}

	@Override
	public int hashCode() {
		// The result is 629 plus the time's own hash.
		return 37 * 17 + getTimeValue().hashCode();
	}
}
