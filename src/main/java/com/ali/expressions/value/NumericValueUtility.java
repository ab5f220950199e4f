package com.ali.expressions.value;

import com.ali.expressions.IVariableStack;

import java.math.MathContext;

/**
 * Numeric comparison and arithmetic settings shared by the numeric values.
 */
public class NumericValueUtility {

	/**
	 * Precision of decimal division, so that a quotient without an exact decimal form is rounded.
	 */
	public static MathContext mathContext = MathContext.DECIMAL64;

	/**
	 * Compares the numeric values of two values: -1, 0 or 1, or Value.COMPARE_NOT_POSSIBLE when the
	 * other value is missing, null or not numeric.
	 */
	public static int compare(final Value self, final IVariableStack stack, final Value other) {
		if (other == null || other.isNull() || !other.canBeNumeric()) {
			return Value.COMPARE_NOT_POSSIBLE;
		}
		final Number left = self.getNumericValue(stack);
		final Number right = other.getNumericValue(stack);
		if (isWhole(left) && isWhole(right)) {
			return Long.compare(left.longValue(), right.longValue());
		}
		final double l = left.doubleValue();
		final double r = right.doubleValue();
		return l < r ? -1 : (l > r ? 1 : 0);
	}

	private static boolean isWhole(final Number n) {
		return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
	}
}
