/*
 * Implements "daysBetween": the whole-day difference between two dates as an integer, computed by
 * DateUtil.getDaysBetween. Unlike the date comparison operators, a null operand yields a NullValue
 * rather than false. Operands that cannot be dates raise a RuntimeException.
 */
package com.ali.expressions.operation;

import com.ali.commons.util.DateUtil;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

public class DaysBetweenOperation extends BinaryOperation
{
	private static final long serialVersionUID = -8008478990428905873L;
	/**
	 * One signature: two dates producing an integer.
	 */
	private final static transient Expression.Type[][][] DAYSBETWEEN_VALIDATION_KEY = {{
		{Expression.Type.TYPE_DATE},
		{Expression.Type.TYPE_DATE},
		{Expression.Type.TYPE_INTEGER}
	}};

	public DaysBetweenOperation(DaysBetweenOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}

	public DaysBetweenOperation()
	{
		super();
	}

	/**
	 * Both getType overloads report integer, with or without a variable stack.
	 */
	@Override
	public Expression.Type getType()
	{
		return Expression.Type.TYPE_INTEGER;
	}

	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		return Expression.Type.TYPE_INTEGER;
	}

	@Override
	public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue)
	{
		if(leftValue.isNull() || rightValue.isNull())
		{
			return new NullValue();
		}

		if(leftValue.canBeDate() && rightValue.canBeDate())
		{
			// The right operand's date is passed first and the left's second. Swapping them
			// changes the arguments DateUtil receives and so can change the sign of the result.
			int days = DateUtil.getDaysBetween(rightValue.getDateValue(), leftValue.getDateValue());
			return new IntegerValue(days);
		}
		throw new RuntimeException("One of the inputs to operation '"+getOperatorString()+"' was not a date.");
	}

	static public String getOperatorString()
	{
		return "daysBetween";
	}

	static Expression.Type[][][] getValidationKey()
	{
		return DAYSBETWEEN_VALIDATION_KEY;
	}
}
