/*
 * Turns a string operand into an array value that holds one single-character string per UTF-16
 * char, under the operator name "splitString". Evaluation reads operand 0 from the variable stack.
 * A null value or an empty string gives an empty string array. A value that cannot be read as a
 * string raises a RuntimeException.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

import java.util.ArrayList;
import java.util.List;

public class SplitOperation extends FunctionOperation {
	private static final long serialVersionUID = 5480651149190606584L;

	/**
	 * One signature: a string operand, with the array-of-strings type in the final slot, matching
	 * what getType reports.
	 */
	static private final transient Expression.Type[][][] SPLIT_VALIDATION_KEY = {//
			/* Split(String) */
			{ { Expression.Type.TYPE_STRING }, { Expression.Type.TYPE_ARRAY_STRING } } };

	public SplitOperation() {
		super(1);
	}

	public SplitOperation(SplitOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	@NoMigration
	public void setStringToSplit(Expression exp) {
		setOperandAt(0, exp);
	}

	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_ARRAY_STRING;
	}

	@Override
	public Value evaluate(IVariableStack stack) {
		Value strVal = getOperandAt(0).evaluate(stack);
		if (strVal.isNull())
			return new ArrayValue(Expression.Type.TYPE_STRING, new ArrayList(0));
		if (!strVal.canBeString())
			throw new RuntimeException("The argument to operation '" + getOperatorString() + "' was not a string.");

		// An empty string has to return here because "".split("") yields one empty element, which
		// would become a one-element array.
		String string = strVal.getStringValue();
		if (string == null || string.isEmpty())
			return new ArrayValue(Expression.Type.TYPE_STRING, new ArrayList(0));

		// Splitting on the empty pattern separates every char, so "abc" becomes ["a", "b", "c"]
		// with no leading empty entry.
		String chars[] = string.split("");
		List<Value> list = new ArrayList<>(chars.length);
		for (int i = 0; i < chars.length; i++)
			list.add(new StringValue(chars[i]));

		return new ArrayValue(Expression.Type.TYPE_STRING, list);
	}

	public static String getOperatorString() {
		return "splitString";
	}

	@Override
	public String getOperandName(int ndx) {
		switch (ndx) {
		case 0:
			return "sourceString";
		default:
			return super.getOperandName(ndx);
		}
	}

	static Expression.Type[][][] getValidationKey() {
		return SPLIT_VALIDATION_KEY;
	}

	@Override
	public int getDefaultOperandCount() {
		return 1;
	}

}
