/*
 * Holds a 64-bit whole number as an integer-typed expression value; both getters return the field
 * boxed as a Long, and the stack is never consulted. Comparison is delegated to
 * NumericValueUtility.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

public class IntegerValue extends Value {
	private static final transient long serialVersionUID = 4529770552494315167L;
	private long value;

	public IntegerValue(final IntegerValue copyFrom) {
		super(copyFrom);
		value = copyFrom.value;
	}

	public IntegerValue(final long value) {
		super();
		this.value = value;
	}

	/**
	 * Truncates through longValue, e.g. a Double of 3.9 becomes 3.
	 */
	public IntegerValue(final Number number) {
		value = number.longValue();
	}

	/**
	 * Leaves the field at its default of 0.
	 */
	public IntegerValue() {
		super();
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return value;
	}

    @Override
    public Object getValue() {
        return getValue(null);
    }

    @Override
	public Number getNumericValue(final IVariableStack stack) {
		return value;
	}
	
    @Override
    public Number getNumericValue() {
        return getNumericValue(null);
    }


	public long getAsLong() {
		return value;
	}

	public double getAsDouble() {
		return value;
	}

	public void setValue(final long value) {
		this.value = value;
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_INTEGER;
	}

	@Override
	public boolean canBeNumeric() {
		return true;
	}

	@Override
	public boolean isNumeric() {
		return true;
	}

	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
	    return NumericValueUtility.compare(this, stack, otherVal);
	}
	
	@Override
	public String toString() {
		final String enumString = getEnumerationString();
		// An enumeration label, when set, wins over the decimal text.
		return enumString != null ? enumString : getDisplayString();
	}
	
	@Override
	public String getDisplayString() {
	    return Long.toString(value);
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		// Folds the high 32 bits into the low ones, the same mixing Long.hashCode uses, before
		// applying the 17/37 scheme.
		result = 37 * result + (int) (value ^ (value >>> 32));
		return result;
	}
}
