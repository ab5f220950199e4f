/*
 * Squares a single numeric operand, giving a real result when the operand evaluates to a real and
 * an integer result otherwise. getType evaluates the operand to choose the result type, and
 * evaluate calls getType, so the operand is evaluated twice per evaluation. A null or non-numeric
 * operand yields a NullValue rather than an error.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

public class SquareOperation extends FunctionOperation {

	private static final long serialVersionUID = 5487930392030088166L;

	static private final transient Expression.Type[][][] SQUARE_VALIDATION_KEY = { //
			{ { Expression.Type.TYPE_DOES_NOT_EXIST }, { Expression.Type.TYPE_DOES_NOT_EXIST } } };

	public SquareOperation() {
		super(1);
	}

	public SquareOperation(SquareOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	@Override
	public int getDefaultOperandCount() {
		return 1;
	}

	@Override
	public Expression.Type getType(IVariableStack stack) {
		// A missing operand or a non-real value falls through to the integer type.
		Expression ex = getOperandAt(0);
		if (ex != null) {
			Value exval = ex.evaluate(stack);
			if (exval != null && exval.getType() == Expression.Type.TYPE_REAL) {
				return Expression.Type.TYPE_REAL;
			}
		}
		return Expression.Type.TYPE_INTEGER;
	}

	@Override
	public Value evaluate(IVariableStack stack) {
		Value val = getOperandAt(0).evaluate(stack);
		if (!val.isNull() && val.canBeNumeric()) {
			Expression.Type t = getType(stack);
			// For example 1.5 takes the real branch and gives 2.25, while 3 takes the integer
			// branch and gives 9 through long multiplication.
			if (t == Expression.Type.TYPE_REAL) {
				double number = val.getNumericValue().doubleValue();
				return new RealValue(number * number);
			} else {
				long number = val.getNumericValue().longValue();
				return new IntegerValue(number * number);
			}
		}
		return new NullValue();
	}

	public static String getOperatorString() {
		return "square";
	}

	@Override
	public void debugDumpTree(String baseStr) {
	}

	static Expression.Type[][][] getValidationKey() {
		return MathOperationsUtil.generateValidationKey(SQUARE_VALIDATION_KEY);
	}

	@Override
	public String getOperandName(int ndx) {
		switch (ndx) {
		case 0:
			return "number";
		default:
			return super.getOperandName(ndx);
		}
	}

}
