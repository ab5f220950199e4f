/*
 * A constant that yields a fresh Date on every read, so two reads during one evaluation can
 * differ. Every value getter goes through getDateValue. Comparison wraps the current instant in a
 * DateValue and delegates to it. Display, toString and hashCode use only the fixed $now text, so
 * all instances hash alike whatever the time.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

import java.util.Date;

/**
 * "$now": the current date and time, taken when it is read.
 */
public class NowConstantValue extends Value {
	private static final transient long serialVersionUID = -2201570923870553625L;
	public static final transient String DISPLAY_STRING = "$now";

	public NowConstantValue() {
		//intentionally empty
	}

	public NowConstantValue(final NowConstantValue copyFrom) {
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
		// A new Date is built on each call; no stack is consulted and nothing is cached.
		return new Date();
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
		return getDisplayString().hashCode();
	}
}
