/*
 * Implements "/" on numeric values using BigDecimal division. A null operand or a zero divisor
 * yields a NullValue, and non-numeric input raises a RuntimeException. Whether the result is an
 * IntegerValue or a RealValue is decided by getType. When the operation sits inside a parent
 * expression the result is always real. At top level it is real only if either operand evaluates
 * to a real.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.NumericValueUtility;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

public class DivisionOperation extends BinaryOperation
{
	private static final long serialVersionUID = 391776669589424236L;
	/**
	 * A template of placeholder slots that MathOperationsUtil.generateValidationKey expands; it is
	 * not used directly.
	 */
	private final static transient Expression.Type[][][] DIV_VALIDATION_KEY = {{
		{Expression.Type.TYPE_DOES_NOT_EXIST},
		{Expression.Type.TYPE_DOES_NOT_EXIST},
		{Expression.Type.TYPE_DOES_NOT_EXIST}
	}};

	public DivisionOperation(DivisionOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}

	public DivisionOperation()
	{
		super();
	}

	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		Expression leftEx = getLeftOperand();
		Expression rightEx = getRightOperand();
		// A nested division always reports real, so an expression like (7/2)+1 keeps the 3.5.
		if(getParentExpression() != null)
		{
			return Expression.Type.TYPE_REAL;
		}
		else if(leftEx != null && rightEx != null)
		{
			// Deciding the type evaluates both operands. binaryEvaluate calls getType again, so
			// each division evaluates its operands more than once.
			Value left = leftEx.evaluate(stack);
			Value right = rightEx.evaluate(stack);
			if((left != null && left.getType(stack) == Expression.Type.TYPE_REAL) || (right != null && right.getType(stack) == Expression.Type.TYPE_REAL))
			{
				return Expression.Type.TYPE_REAL;
			}
		}
		return Expression.Type.TYPE_INTEGER;
	}

	@Override
	public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue)
	{
		if(leftValue.isNull() || rightValue.isNull())
		{
			return new NullValue();
		}
		if(leftValue.canBeNumeric() && rightValue.canBeNumeric())
		{
			BigDecimal left = getOperandAsBigDecimal(stack, leftValue);
			BigDecimal right = getOperandAsBigDecimal(stack, rightValue);
			// Checking the sign first turns division by zero into a null result; BigDecimal.divide
			// would otherwise throw ArithmeticException.
			if(right.signum() == 0)
			{
				return new NullValue();
			}
					
			// The MathContext bounds the precision, so a non-terminating quotient such as 1/3 is
			// rounded instead of throwing.
			BigDecimal result = left.divide(right, NumericValueUtility.mathContext);

			if(getType(stack) == Expression.Type.TYPE_INTEGER)
			{
				// longValue truncates toward zero. At top level with two integers, 7/2 gives 3 and
				// -7/2 gives -3.
				return new IntegerValue(result.longValue());
			}
			else
			{
				return new RealValue(result);
			}
		}

		throw new RuntimeException("One of the inputs to operation '"+getOperatorString()+"' was not numeric.");
	}

	static public String getOperatorString()
	{
		return "/";
	}

	static Expression.Type[][][] getValidationKey()
	{
		return MathOperationsUtil.generateValidationKey(DIV_VALIDATION_KEY);
	}
}
