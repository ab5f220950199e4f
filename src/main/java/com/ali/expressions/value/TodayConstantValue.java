package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * "$today": the current day (00:00), taken when it is read.
 */
public class TodayConstantValue extends Value {
	private static final transient long serialVersionUID = 7412893547021953184L;
	public static final transient String DISPLAY_STRING = "$today";

	public TodayConstantValue() {
		//intentionally empty
	}

	public TodayConstantValue(final TodayConstantValue copyFrom) {
		super(copyFrom);
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return getDateValue();
	}

	@Override
	public Object getValue() {
		return getDateValue();
	}

	@Override
	public Date getDateValue(final IVariableStack stack) {
		return getDateValue();
	}

	@Override
	public Date getDateValue() {
		final Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_DATE;
	}

	@Override
	public boolean canBeDate() {
		return true;
	}

	@Override
	public boolean isDate() {
		return true;
	}

	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
		return new DateValue(getDateValue()).compare(stack, otherVal);
	}

	@Override
	public String getDisplayString() {
		return DISPLAY_STRING;
	}

	@Override
	public String toString() {
		return getDisplayString();
	}

	@Override
	public int hashCode() {
		return DISPLAY_STRING.hashCode();
	}
}
