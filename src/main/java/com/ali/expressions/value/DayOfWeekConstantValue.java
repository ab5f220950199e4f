/*
 * A constant whose numeric value is today's day of week as Calendar numbers it, from 1 for Sunday
 * to 7 for Saturday, displayed symbolically as $dayofweek. The day is computed on the first
 * numeric read and cached in the instance, so later reads on the same object return that first
 * result. Every value getter routes through the no-argument getNumericValue, and comparison is
 * numeric against any value that can be numeric.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DayOfWeekConstantValue extends Value {
	private static final transient long serialVersionUID = -1711260748874687718L;
	public static final transient String DISPLAY_STRING = "$dayofweek";
	/**
	 * Transient, so a deserialized instance has null here and recomputes the day on its next read.
	 */
	private transient Integer day = null;

	public DayOfWeekConstantValue() {
		//intentionally empty
	}
	
	public DayOfWeekConstantValue(final DayOfWeekConstantValue copyFrom) {
		super(copyFrom);
		// Copies only a day already computed; an uncomputed source leaves the copy to compute its
		// own.
		if (copyFrom.day != null) {
			day = copyFrom.day.intValue();
		}
	}
	
	@Override
	public Object getValue(final IVariableStack stack) {
	    return getNumericValue();
	}

    @Override
    public Object getValue() {
        return getNumericValue();
    }

    @Override
	public Number getNumericValue(final IVariableStack stack) {
		return getNumericValue();
	}

    @Override
    public Number getNumericValue() {
        if (day == null) {
            final GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            day = cal.get(Calendar.DAY_OF_WEEK);
        }

        return day;
    }

    @Override
	public int compare(final IVariableStack stack, final Value otherVal) {
	    if (otherVal == null) {
	        return COMPARE_NOT_POSSIBLE;
	    }
	    if (otherVal.isNull()) {
	        return COMPARE_NOT_POSSIBLE;
	    }
	    if (! otherVal.canBeNumeric()) {
	        return COMPARE_NOT_POSSIBLE;
	    }
        // Both sides are narrowed to int, so another value of 3.7 compares as 3.
        final int myday = getNumericValue(stack).intValue();
        final int otherday = otherVal.getNumericValue(stack).intValue();
        if (myday < otherday) {
            return -1;
        }
        if (myday > otherday) {
            return 1;
        }
        return 0;
	}

	@Override
	public String getDisplayString() {
	    return DISPLAY_STRING;
	}

	/**
	 * Always returns true.
	 * @see com.ali.expressions.value.Value#canBeNumeric()
	 */
	@Override
	public boolean canBeNumeric() {
		return true;
	}

	/**
	 * Always returns true.
	 * @see com.ali.expressions.value.Value#isNumeric()
	 */
	@Override
	public boolean isNumeric() {
		return true;
	}
	
	/**
	 * Returns TYPE_INTEGER.
	 * @see com.ali.expressions.value.Value#getType(IVariableStack stack)
	 */
	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_INTEGER;
	}
	
	@Override
	public String toString() {
		// Prints the numeric day rather than the $dayofweek symbol.
		return getValue().toString();
	}
}
