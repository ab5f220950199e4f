/*
 * Function value whose call result is treated as a Number and reported as an integer type. The
 * stack-taking numeric getter invokes the method anew, while the stack-free getters read the
 * result cached by the last invocation, which is null until one has run.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IMethodProxy;
import com.ali.expressions.IVariableStack;

public class IntegerFunctionValue extends FunctionValue {

	private static final transient long serialVersionUID = -7070962725438688982L;

	public IntegerFunctionValue(final String targetName, final IMethodProxy mp) {
		super(targetName, mp);
	}

	public IntegerFunctionValue() {
		super();

	}

	public IntegerFunctionValue(final IntegerFunctionValue copyFrom) {
		super(copyFrom);
	}

	@Override
	public FunctionValue cloneValue() {
		// Uses the copy constructor, so the clone shares the method proxy and the parameter Value
		// objects.
		return new IntegerFunctionValue(this);
	}
	
	/* (non-Javadoc)
	 * @see com.ali.expressions.value.Value#getNumericValue(com.ali.expressions.IVariableStack)
	 */
	@Override
	public Number getNumericValue(final IVariableStack stack) {
		// Casts the raw result, so a method returning something other than a Number makes this
		// throw ClassCastException.
		return (Number) getValue(stack);
	}

    /* (non-Javadoc)
     * @see com.ali.expressions.value.Value#getNumericValue()
     */
    @Override
    public Number getNumericValue() {
        return (Number) getValue();
    }
	
	public long getAsLong() {
		// Unboxes the cached result, so a stack-based call must have produced a non-null result
		// first; a cached Double of 2.7 gives 2.
		return ((Number) getValue()).longValue();
	}
	
	public double getAsDouble() {
		// Goes through the long, so any fractional part of the result is dropped, e.g. 2.7 becomes
		// 2.0.
		return getAsLong();
	}
	
	/* (non-Javadoc)
	 * @see com.ali.expressions.value.Value#getType(IVariableStack stack)
	 */
	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_INTEGER;
	}
	
	/* (non-Javadoc)
	 * @see com.ali.expressions.value.Value#canBeNumeric()
	 */
	@Override
	public boolean canBeNumeric() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ali.expressions.value.Value#isNumeric()
	 */
	@Override
	public boolean isNumeric() {
		return true;
	}
	
    /* (non-Javadoc)
     * @see com.ali.expressions.value.Value#compare(com.ali.expressions.IVariableStack, com.ali.expressions.value.Value)
     */
    @Override
    public int compare(final IVariableStack stack, final Value otherVal) {
        return NumericValueUtility.compare(this, stack, otherVal);
    }
}
