/*
 * Subtracts the right operand from the left for the "-" operator. The binary parent passes already
 * evaluated values to binaryEvaluate, which then calls getType. getType evaluates both operand
 * expressions again to choose between real and integer arithmetic. A null on either side yields
 * NullValue, and a non-numeric value raises a RuntimeException.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

public class SubtractionOperation extends BinaryOperation {

	private static final long serialVersionUID = -3620261770598528234L;

	static private final transient Expression.Type[][][] SUB_VALIDATION_KEY = { //
			{ { Expression.Type.TYPE_DOES_NOT_EXIST }, { Expression.Type.TYPE_DOES_NOT_EXIST }, { Expression.Type.TYPE_DOES_NOT_EXIST } } };

	public SubtractionOperation() {
	}

	public
			SubtractionOperation(SubtractionOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	@Override
	public Expression.Type getType(IVariableStack stack) {
		Expression leftEx = getLeftOperand();
		Expression rightEx = getRightOperand();
		if (leftEx != null && rightEx != null) {
			Value left = leftEx.evaluate(stack);
			Value right = rightEx.evaluate(stack);
			// Either side being real makes the result real; a missing operand or two non-real
			// values give the integer type.
			if ((left != null && left.getType(stack) == Expression.Type.TYPE_REAL)
					|| (right != null && (right.getType(stack) == Expression.Type.TYPE_REAL)))
				return Expression.Type.TYPE_REAL;
		}
		return Expression.Type.TYPE_INTEGER;
	}

	@Override
	public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue) {
		if (leftValue.isNull() || rightValue.isNull()) {
			return new NullValue();
		}

		if (!leftValue.canBeNumeric() || !rightValue.canBeNumeric())
			throw new RuntimeException("One of the inputs to operation '" + getOperatorString() + "' was not numeric.");

		Expression.Type t = getType(stack);
		// For example 7 - 2.5 gives the real 4.5, while 7 - 2 gives the integer 5.
		if (t == Expression.Type.TYPE_REAL) {
			double val = leftValue.getNumericValue(stack).doubleValue() - rightValue.getNumericValue(stack).doubleValue();
			return new RealValue(val);
		} else {
			// Both sides are narrowed through longValue before subtracting, so the integer branch
			// never sees a fractional part.
			long val = leftValue.getNumericValue(stack).longValue() - rightValue.getNumericValue(stack).longValue();
			return new IntegerValue(val);
		}
	}

	public static String getOperatorString() {
		return "-";
	}

	static Expression.Type[][][] getValidationKey() {
		return MathOperationsUtil.generateValidationKey(SUB_VALIDATION_KEY);
	}

}
