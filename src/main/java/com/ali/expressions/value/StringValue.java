/*
 * A string value. The field starts out empty, but the String constructor and setValue both accept
 * null, so each reader handles null on its own terms. Display shows it as empty text, comparison
 * reports COMPARE_NOT_POSSIBLE, and hashing substitutes 23.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

public class StringValue extends Value {
	private static final transient long serialVersionUID = -6811463410964306826L;
	private String value = "";

	public StringValue(final StringValue copyFrom) {
		super(copyFrom);
		value = copyFrom.value;
	}

	public StringValue(final String value) {
		super();
		this.value = value;
	}

	public StringValue() {
		super();
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public String getStringValue(final IVariableStack stack) {
		return value;
	}

	@Override
	public String getStringValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_STRING;
	}

	@Override
	public boolean canBeString() {
		return true;
	}

	@Override
	public boolean isString() {
		return true;
	}

	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
		// Only values that can act as strings are ordered; absent and null values cannot be.
		if (otherVal == null || otherVal.isNull() || !otherVal.canBeString()) {
			return COMPARE_NOT_POSSIBLE;
		}
		final String other = otherVal.getStringValue(stack);
		if (value == null || other == null) {
			return COMPARE_NOT_POSSIBLE;
		}
		// compareTo is case-sensitive and compares UTF-16 code units, and signum reduces the
		// result to -1, 0 or 1. For example, "apple" against "banana" gives -1.
		return Integer.signum(value.compareTo(other));
	}

	@Override
	public String toString() {
		final String enumString = getEnumerationString();
		return enumString != null ? enumString : getDisplayString();
	}

	@Override
	public String getDisplayString() {
		return value == null ? "" : value;
	}

	@Override
	public int hashCode() {
		// The result is 629 plus the string's hash, so equal strings hash alike and a null string
		// hashes to 652.
		return 37 * 17 + (value != null ? value.hashCode() : 23);
	}
}
