/*
 * Extracts a run of characters from a string operand, given a zero-based start position and a
 * character count. Unlike the left and right variants, all three operands are evaluated before any
 * check, so the position and count expressions run even when the string is null. A null string
 * returns NullValue. An operand of the wrong kind raises a RuntimeException naming it and its
 * value.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

public class SubstringMidOperation extends FunctionOperation {

	private static final long serialVersionUID = 6064780637275392951L;

	static private final transient Expression.Type[][][] SUBSTMID_VALIDATION_KEY = {//
			/* String */ //
			{ { Expression.Type.TYPE_STRING }, //
					/* Integer */ { Expression.Type.TYPE_INTEGER }, //
					/* Integer */ { Expression.Type.TYPE_INTEGER }, //
					/* String */ { Expression.Type.TYPE_STRING } } };

	public SubstringMidOperation() {
		super(3);
	}

	public
			SubstringMidOperation(SubstringMidOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	@Override
	public int getDefaultOperandCount() {
		return 3;
	}

	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_STRING;
	}

	@Override
	public Value evaluate(IVariableStack stack) {
		Value strVal = getOperandAt(0).evaluate(stack);
		Value numVal = getOperandAt(1).evaluate(stack);
		Value cntVal = getOperandAt(2).evaluate(stack);
		if (strVal.isNull())
			return new NullValue();
		if (!strVal.canBeString())
			throw new RuntimeException("First input to operation '" + getOperatorString()
					+ "' was not a string. " + getOperandAt(0).getDisplayString() + "=>"
					+ strVal.getDisplayString());
		if (!numVal.canBeNumeric())
			throw new RuntimeException("Second input to operation '" + getOperatorString()
					+ "' was not a number." + getOperandAt(1).getDisplayString() + "=>"
					+ numVal.getDisplayString());
		if (!cntVal.canBeNumeric())
			throw new RuntimeException("Third input to operation '" + getOperatorString()
					+ "' was not a number." + getOperandAt(2).getDisplayString() + "=>"
					+ cntVal.getDisplayString());

		String val = strVal.getStringValue(stack);
		// A negative start is clamped to 0, so -3 reads from the first character.
		int start = Math.max(0, numVal.getNumericValue(stack).intValue());
		int len = cntVal.getNumericValue(stack).intValue();
		// A start at or past the end, or a negative count, yields NullValue; a count of 0 with a
		// valid start gives an empty string.
		if ((start >= val.length()) || len < 0)
			return new NullValue();
		// Counts that run past the end are cut short: for "abcdef", start 4 and count 5 give "ef".
		if (start + len > val.length())
			return new StringValue(val.substring(start));
		// For "abcdef", start 2 and count 3 give "cde".
		return new StringValue(val.substring(start, start + len));
	}

	@Override
	public String getOperandName(int ndx) {
		switch (ndx) {
		case 0:
			return "sourceString";
		case 1:
			return "startPosition";
		case 2:
			return "characterCount";
		default:
			return super.getOperandName(ndx);
		}
	}

	public static String getOperatorString() {
		return "substMid";
	}

	static Expression.Type[][][] getValidationKey() {
		return SUBSTMID_VALIDATION_KEY;
	}

}
