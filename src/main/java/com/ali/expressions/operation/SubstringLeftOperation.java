/*
 * Returns the first N characters of a string operand, with N taken from a numeric second operand.
 * The string operand is evaluated first, and a null there returns a NullValue before the count is
 * evaluated at all. A non-string or non-numeric operand raises a RuntimeException that names the
 * operand and its value.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

public class SubstringLeftOperation extends FunctionOperation {

	private static final long serialVersionUID = -2884309107634904194L;

	static private final transient Expression.Type[][][] SUBSTLEFT_VALIDATION_KEY = {//
	/* String, Integer */
	{ { Expression.Type.TYPE_STRING }, { Expression.Type.TYPE_INTEGER }, { Expression.Type.TYPE_STRING } } };

	public SubstringLeftOperation() {
		super(2);
	}

	public
			SubstringLeftOperation(SubstringLeftOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	@Override
	public int getDefaultOperandCount() {
		return 2;
	}

	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_STRING;
	}

	@Override
	public Value evaluate(IVariableStack stack) {
		Value strVal = getOperandAt(0).evaluate(stack);
		if (strVal.isNull())
			return new NullValue();
		if (!strVal.canBeString())
			throw new RuntimeException("First input to operation '" + getOperatorString()
					+ "' was not a string. " + getOperandAt(0).getDisplayString() + "=>"
					+ strVal.getDisplayString());

		Value numVal = getOperandAt(1).evaluate(stack);
		if (!numVal.canBeNumeric())
			throw new RuntimeException("Second input to operation '" + getOperatorString()
					+ "' was not a number." + getOperandAt(1).getDisplayString() + "=>"
					+ numVal.getDisplayString());

		String val = strVal.getStringValue(stack);
		int len = numVal.getNumericValue(stack).intValue();
		// This check comes before the non-positive check, so an empty string with a count of 0
		// returns an empty string rather than a NullValue.
		if (len >= val.length())
			return new StringValue(val);
		// A zero or negative count on a non-empty string yields NullValue, not an empty string.
		if (len <= 0)
			return new NullValue();
		// For "hello" and 3 this returns "hel"; a count of 10 was already handled above and
		// returns "hello".
		return new StringValue(val.substring(0, len));
	}

	public static String getOperatorString() {
		return "substLeft";
	}

	@Override
	public String getOperandName(int ndx) {
		switch (ndx) {
		case 0:
			return "sourceString";
		case 1:
			return "characterCount";
		default:
			return super.getOperandName(ndx);
		}
	}

	static Expression.Type[][][] getValidationKey() {
		return SUBSTLEFT_VALIDATION_KEY;
	}

}
