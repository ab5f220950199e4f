/*
 * A real number kept as a primitive double, which the getters box to Double. Comparison delegates
 * to NumericValueUtility, and because the boxed value is a Double it always takes the double path
 * there. Display uses Double.toString, and hashing uses the double's bit pattern.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

import java.math.BigDecimal;

public class RealValue extends Value {
	private static final transient long serialVersionUID = 2630817513340297146L;
	private double value;

	public RealValue(final RealValue copyFrom) {
		super(copyFrom);
		value = copyFrom.value;
	}

	public RealValue(final double value) {
		super();
		this.value = value;
	}

	public RealValue(final BigDecimal value) {
		// The BigDecimal is narrowed to the nearest double, so digits beyond a double's precision
		// are dropped.
		this(value.doubleValue());
	}

	public RealValue() {
		super();
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return value;
	}

	@Override
	public Object getValue() {
		// Delegates with a null stack, which the stack-taking form never reads.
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

	public double getAsDouble() {
		return value;
	}

	public void setValue(final double value) {
		this.value = value;
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_REAL;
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
		// An enumeration label, when the base class supplies one, takes precedence over the
		// numeric text.
		return enumString != null ? enumString : getDisplayString();
	}

	@Override
	public String getDisplayString() {
		return Double.toString(value);
	}

	@Override
	public int hashCode() {
		final long bits = Double.doubleToLongBits(value);
		// Folds the 64-bit pattern into 32 bits the way Double.hashCode does and adds 37*17 = 629.
		// Because 0.0 and -0.0 have different bits, they hash differently.
		return 37 * 17 + (int) (bits ^ (bits >>> 32));
	}
}
