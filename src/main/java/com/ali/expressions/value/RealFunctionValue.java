/*
 * A function value whose result is read as a real number. The numeric getters cast the inherited
 * getValue result to Number, so a result that is not a Number raises ClassCastException.
 * Comparison uses the shared numeric comparison.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IMethodProxy;
import com.ali.expressions.IVariableStack;

/**
 * Updateable function value with real return.
 */
public class RealFunctionValue extends FunctionValue {

	private static final transient long serialVersionUID = -3604893112447263510L;

	public RealFunctionValue(final String targetName, final IMethodProxy mp) {
		super(targetName, mp);
	}

	public RealFunctionValue() {
		super();
	}

	public RealFunctionValue(final RealFunctionValue copyFrom) {
		super(copyFrom);
	}

	@Override
	public FunctionValue cloneValue() {
		// Built with the copy constructor, so the clone keeps this real-returning runtime type.
		return new RealFunctionValue(this);
	}

	@Override
	public Number getNumericValue(final IVariableStack stack) {
		return (Number) getValue(stack);
	}

	@Override
	public Number getNumericValue() {
		return (Number) getValue();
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
		// When both numbers are Long, Integer, Short or Byte they compare as longs, otherwise as
		// doubles. An absent, null or non-numeric other value gives COMPARE_NOT_POSSIBLE.
		return NumericValueUtility.compare(this, stack, otherVal);
	}
}
