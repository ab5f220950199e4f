/*
 * Wraps a single Boolean as an expression value that reports the boolean type, can always be read
 * as a boolean, converts to 1 or 0 when read as a number, and displays as upper-case TRUE or
 * FALSE. The stack-taking getters ignore the stack and return the stored field, so evaluation
 * never depends on variables. Comparison only succeeds against values that can be boolean, and it
 * orders true above false.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

public class BooleanValue extends Value {
	private static final transient long serialVersionUID = 6795775405550779237L;
	public static final transient BooleanValue TRUE = new BooleanValue(Boolean.TRUE);
	public static final transient BooleanValue FALSE = new BooleanValue(Boolean.FALSE);

	/**
	 * Case-insensitive match on "true"; any other text, including null, yields false.
	 */
	public static boolean isBooleanTrue(final String text) {
		return Boolean.parseBoolean(text);
	}

	/**
	 * Exact negation of isBooleanTrue, so any text that is not "true" in some letter case counts
	 * as false, e.g. "yes" or "0".
	 */
	public static boolean isBooleanFalse(final String text) {
		return !Boolean.parseBoolean(text);
	}

	private Boolean value;

	/**
	 * A null argument is stored as FALSE so the field starts non-null.
	 */
	public BooleanValue(final Boolean val) {
		super();
		if (val != null) {
			value = val;
		} else {
			value = Boolean.FALSE;
		}
	}

	public BooleanValue() {
		this(Boolean.FALSE);
	}

	public BooleanValue(final BooleanValue copyFrom) {
		super(copyFrom);
		value = copyFrom.value.booleanValue();
	}

	public void setValue(final Boolean val) {
		value = val;
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return value;
	}

	@Override
	public Boolean getBooleanValue(final IVariableStack stack) {
		return value;
	}

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Boolean getBooleanValue() {
        return value;
    }

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_BOOLEAN;
	}
	
	@Override
	public Number getNumericValue(final IVariableStack stack) {
	    return getNumericValue();
	}

    @Override
    public Number getNumericValue() {
        // Unboxes the field, so TRUE gives 1 and FALSE gives 0.
        return (value ? 1 : 0);
    }
	
	@Override
	public String getStringValue(final IVariableStack stack) {
	    return getStringValue();
	}

    @Override
    public String getStringValue() {
	    return getDisplayString();
    }

    @Override
	public boolean canBeBoolean() {
		return true;
	}

	@Override
	public boolean isBoolean() {
		return true;
	}

	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
	    if (otherVal == null) {
            return COMPARE_NOT_POSSIBLE;
        }
        if (otherVal.isNull()) {
            return COMPARE_NOT_POSSIBLE;
        }
        if (!otherVal.canBeBoolean()) {
            return COMPARE_NOT_POSSIBLE;
        }
        // Equal truth values compare as 0; otherwise the side holding true is greater, so TRUE
        // against FALSE gives 1 and FALSE against TRUE gives -1.
        if (getBooleanValue(stack).booleanValue() == otherVal.getBooleanValue(stack).booleanValue()) {
            return 0;
        }
        return getBooleanValue(stack).booleanValue() ? 1 : -1;
	}

	public Expression createExpressionCopy() {
		return new BooleanValue(Boolean.valueOf(value.booleanValue()));
	}

    @Override
    public String getDisplayString() {
        if (value) {
            return Boolean.TRUE.toString().toUpperCase();
        }
        return Boolean.FALSE.toString().toUpperCase();
    }

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + (value != null ? value.hashCode() : 23);
		return result;
	}

	@Override
	public String toString() {
		// An enumeration label, when set, takes precedence over the lowercase Boolean text.
		final String enumString = getEnumerationString();
		return enumString != null ? enumString : value.toString();
	}
}
