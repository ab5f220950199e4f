/*
 * Implements "^", raising the left operand to the power of the right using Math.pow on doubles.
 * The result is always returned as a real. Non-numeric operands and negative exponents both raise
 * a RuntimeException before any computation.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

public class ExponentOperation extends BinaryOperation
{
	private static final long serialVersionUID = -7072457151210183828L;
	
	/**
	 * A template with placeholder operand slots and an integer-or-real result, expanded by
	 * MathOperationsUtil.generateValidationKey.
	 */
	private static final transient Expression.Type[][][] EXP_VALIDATION_KEY = {{
		{Expression.Type.TYPE_DOES_NOT_EXIST},
		{Expression.Type.TYPE_DOES_NOT_EXIST},
		{Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_REAL}
	}};

	public ExponentOperation(ExponentOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}

	public ExponentOperation()
	{
		super();
	}

	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		return Expression.Type.TYPE_REAL;
	}

	@Override
	public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue)
	{
		if(!leftValue.canBeNumeric() || !rightValue.canBeNumeric())
		{
			throw new RuntimeException("One of the inputs to operation '" + getOperatorString() + "' was not numeric.");
		}

		// An exponent such as -1 is rejected here; 0 is allowed, so 5^0 gives 1.
		if(rightValue.getNumericValue(stack).doubleValue() < 0d)
		{
			throw new RuntimeException("Exponent to operation '"+getOperatorString()+"' was less than 0.");
		}

		// A negative base with a fractional exponent, for example (-8)^0.5, makes Math.pow return
		// NaN. Constructing a BigDecimal from NaN then throws NumberFormatException.
		double val = Math.pow(leftValue.getNumericValue(stack).doubleValue(), rightValue.getNumericValue(stack).doubleValue());

		// new BigDecimal(double) keeps the exact binary value. For example, 2^0.5 carries the full
		// expansion of 1.4142135623730951 rather than a rounded decimal.
		BigDecimal returnVal = new BigDecimal(val);
		return new RealValue(returnVal);
	}

	static public String getOperatorString()
	{
		return "^";
	}

	static Expression.Type[][][] getValidationKey()
	{
		return MathOperationsUtil.generateValidationKey(EXP_VALIDATION_KEY);
	}
}
