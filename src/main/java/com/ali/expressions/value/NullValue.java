/*
 * A value with no payload: both getValue forms return null and the type is TYPE_NULL. The code is
 * kept only as data for callers and plays no part in comparison, display or hashing, so nulls with
 * different codes compare equal and share hash 23.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

/**
 * The null of every type. An optional code tells why the null was returned.
 */
public class NullValue extends Value {
	private static final transient long serialVersionUID = -4530412768335146214L;
	public static final transient String DISPLAY_STRING = "NULL";
	/**
	 * Zero when the no-argument constructor is used.
	 */
	private int code;

	public NullValue() {
		super();
	}

	public NullValue(final int code) {
		super();
		this.code = code;
	}

	public NullValue(final NullValue copyFrom) {
		super(copyFrom);
		code = copyFrom.code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return null;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_NULL;
	}

	@Override
	public boolean isNull() {
		return true;
	}

	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
		// A null can be ordered only against another null. A non-null value or an absent argument
		// gives COMPARE_NOT_POSSIBLE.
		if (otherVal != null && otherVal.isNull()) {
			return COMPARE_EQUAL;
		}
		return COMPARE_NOT_POSSIBLE;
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
		return 23;
	}
}
