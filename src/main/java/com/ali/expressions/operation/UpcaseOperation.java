/*
 * Converts a string operand to upper case for the "upcase" operator. A null reference or null
 * value from the operand yields NullValue. A value that cannot be a string raises a
 * RuntimeException naming the operand and its value.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

public class UpcaseOperation extends FunctionOperation {

	private static final long serialVersionUID = 6818849768388005522L;

	static private final transient Expression.Type[][][] UPCASE_VALIDATION_KEY = {
			// source destination
			{ { Expression.Type.TYPE_STRING }, { Expression.Type.TYPE_STRING } } };

	public UpcaseOperation() {
		super(1);
	}

	public
			UpcaseOperation(UpcaseOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	@Override
	public int getDefaultOperandCount() {
		return 1;
	}

	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_STRING;
	}

	@Override
	public Value evaluate(IVariableStack stack) {
		Value sourceVal = getOperandAt(0).evaluate(stack);
		// The Java null check covers an operand whose evaluate returns no object at all, which the
		// other string operations here do not check.
		if (sourceVal == null || sourceVal.isNull()) {
			return new NullValue();
		}
		if (!sourceVal.canBeString()) {
			throw new RuntimeException("Input to operation '" + getOperatorString()
					+ "' was not a string. " + getOperandAt(0).getDisplayString()
					+ "=>" + sourceVal.getDisplayString());
		}

		String str = sourceVal.getStringValue();
		// toUpperCase without an argument follows the default locale, so "abc" becomes "ABC", but
		// results for some letters can vary with the platform locale.
		return new StringValue(str.toUpperCase());
	}

	@Override
	public String getOperandName(int ndx) {
		switch (ndx) {
		case 0:
			return "string";
		default:
			return super.getOperandName(ndx);
		}
	}

	public static String getOperatorString() {
		return "upcase";
	}

	static Expression.Type[][][] getValidationKey() {
		return UPCASE_VALIDATION_KEY;
	}

}
