/*
 * A function value whose result is read as a string. The string getters cast the inherited
 * getValue result to String, so a non-string result raises ClassCastException. Comparison wraps
 * the current result in a StringValue and delegates, so ordering and null handling follow
 * StringValue.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IMethodProxy;
import com.ali.expressions.IVariableStack;

/**
 * Updateable function value with string return.
 */
public class StringFunctionValue extends FunctionValue {

	private static final transient long serialVersionUID = 6329840213471164583L;

	public StringFunctionValue(final String targetName, final IMethodProxy mp) {
		super(targetName, mp);
	}

	public StringFunctionValue() {
		super();
	}

	public StringFunctionValue(final StringFunctionValue copyFrom) {
		super(copyFrom);
	}

	@Override
	public FunctionValue cloneValue() {
		// Built with the copy constructor, so the clone stays a string-returning function value.
		return new StringFunctionValue(this);
	}

	@Override
	public String getStringValue(final IVariableStack stack) {
		return (String) getValue(stack);
	}

	@Override
	public String getStringValue() {
		return (String) getValue();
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
		return new StringValue(getStringValue(stack)).compare(stack, otherVal);
	}
}
