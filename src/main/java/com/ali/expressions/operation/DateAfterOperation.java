/*
 * Implements the boolean "after" operator on two dates. It is true only when the left date is
 * strictly later than the right. A null operand yields false rather than null, and an operand that
 * cannot be a date raises a RuntimeException.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

public class DateAfterOperation extends BinaryOperation
{
	private static final long serialVersionUID = 4297363438988992078L;
	/**
	 * One signature: two date operands producing a boolean.
	 */
	private final static transient Expression.Type[][][] DATEAFTER_VALIDATION_KEY = {{{Expression.Type.TYPE_DATE},{Expression.Type.TYPE_DATE}, {Expression.Type.TYPE_BOOLEAN}}};

	public DateAfterOperation(DateAfterOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}

	public DateAfterOperation()
	{
		super();
	}

	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		return Expression.Type.TYPE_BOOLEAN;
	}

	@Override
	public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue)
	{
		//if one operand is null, then the result is false
		if(leftValue.isNull() || rightValue.isNull())
		{
			return new BooleanValue(Boolean.valueOf(false));
		}

		// Both operands must be convertible to dates; otherwise control falls through to the
		// exception below.
		if(leftValue.canBeDate() && rightValue.canBeDate())
		{
			// Date.after is strict, so two equal instants compare as false.
			return new BooleanValue(Boolean.valueOf(leftValue.getDateValue(stack).after(rightValue.getDateValue(stack))));
		}
		throw new RuntimeException("One of the inputs to operation '"+getOperatorString()+"' was not a date.");
	}

	static public String getOperatorString()
	{
		return "after";
	}

	static Expression.Type[][][] getValidationKey()
	{
		return DATEAFTER_VALIDATION_KEY;
	}
}
