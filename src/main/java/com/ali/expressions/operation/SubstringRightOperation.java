/*
 * Returns the last N characters of a string operand, with N taken from a numeric second operand.
 * The string is evaluated first, and a null there returns NullValue before the count is evaluated.
 * A non-string or non-numeric operand raises a RuntimeException that names the operand and its
 * value.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

public class SubstringRightOperation extends FunctionOperation {

	private static final long serialVersionUID = 5893498059457671209L;

	static private final transient Expression.Type[][][] SUBSTRIGHT_VALIDATION_KEY = {//
	/* String, Integer */
	{ { Expression.Type.TYPE_STRING }, { Expression.Type.TYPE_INTEGER }, { Expression.Type.TYPE_STRING } } };

	public SubstringRightOperation() {
		super(2);
	}

	public
			SubstringRightOperation(SubstringRightOperation copyFrom) throws InstantiationException {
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
		// Checked before the non-positive case, so an empty string with a count of 0 returns an
		// empty string rather than NullValue.
		if (len >= val.length())
			return new StringValue(val);
		// A zero or negative count on a non-empty string yields NullValue.
		if (len <= 0)
			return new NullValue();
		// The start index is the length minus the count, so "hello" with 3 starts at 2 and gives
		// "llo".
		return new StringValue(val.substring(val.length() - len));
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

	public static String getOperatorString() {
		return "substRight";
	}

	static Expression.Type[][][] getValidationKey() {
		return SUBSTRIGHT_VALIDATION_KEY;
	}

}
