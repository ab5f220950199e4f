/*
 * A function value whose result is read as a time of day, with the getters casting the inherited
 * getValue result to TimeOfDay. Comparison wraps the current result in a TimeValue and delegates
 * to it. An absent or null other value, or one that cannot act as a time, therefore gives
 * COMPARE_NOT_POSSIBLE.
 */
package com.ali.expressions.value;

import com.ali.commons.TimeOfDay;
import com.ali.expressions.Expression;
import com.ali.expressions.IMethodProxy;
import com.ali.expressions.IVariableStack;

/**
 * Updateable function value with time return.
 */
public class TimeFunctionValue extends FunctionValue {

	private static final transient long serialVersionUID = 1795502473826103375L;

	public TimeFunctionValue(final String targetName, final IMethodProxy mp) {
		super(targetName, mp);
	}

	public TimeFunctionValue() {
		super();
	}

	public TimeFunctionValue(final TimeFunctionValue copyFrom) {
		super(copyFrom);
	}

	@Override
	public FunctionValue cloneValue() {
		// Built with the copy constructor, so the clone keeps the time return type.
		return new TimeFunctionValue(this);
	}

	@Override
	public TimeOfDay getTimeValue(final IVariableStack stack) {
		return (TimeOfDay) getValue(stack);
	}

	@Override
	public TimeOfDay getTimeValue() {
		return (TimeOfDay) getValue();
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_TIME;
	}

	@Override
	public boolean canBeTime() {
		return true;
	}

	@Override
	public boolean isTime() {
		return true;
	}

	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
		return new TimeValue(getTimeValue(stack)).compare(stack, otherVal);
	}
}
