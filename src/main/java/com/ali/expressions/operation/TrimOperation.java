/*
 * Removes leading and trailing whitespace from a string operand for the "trim" operator. A null
 * operand value yields NullValue, and a value that cannot be a string raises a RuntimeException.
 * setStringToTrim sets operand 0.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

public class TrimOperation extends FunctionOperation {
	private static final long serialVersionUID = 6108441416167591063L;

	/**
	 * One signature: a string operand, with the string type in the final slot, matching getType.
	 */
	static private final transient Expression.Type[][][] TRIM_VALIDATION_KEY = {//
			/* src */ { { Expression.Type.TYPE_STRING }, { Expression.Type.TYPE_STRING } } };

	public TrimOperation() {
		super(1);
	}

	public TrimOperation(TrimOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	@NoMigration
	public void setStringToTrim(Expression exp) {
		setOperandAt(0, exp);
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
			throw new RuntimeException("The input to operation '" + getOperatorString() + "' was not a string.");

		String str = strVal.getStringValue();
		// String.trim strips every leading and trailing char at or below U+0020, so " a b "
		// becomes "a b" while the inner space stays.
		return new StringValue(str.trim());
	}

	public static String getOperatorString() {
		return "trim";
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

	static Expression.Type[][][] getValidationKey() {
		return TRIM_VALIDATION_KEY;
	}

	@Override
	public int getDefaultOperandCount() {
		return 1;
	}

}
