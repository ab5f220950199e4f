/*
 * Implements the boolean "before" operator on two dates. It is true only when the left date is
 * strictly earlier than the right. A null operand yields false rather than null, and an operand
 * that cannot be a date raises a RuntimeException.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

public class DateBeforeOperation extends BinaryOperation
{
	private static final long serialVersionUID = 1000927986163870899L;
	/**
	 * One signature: two date operands producing a boolean.
	 */
	private final static transient Expression.Type[][][] DATEBEFORE_VALIDATION_KEY = {{{Expression.Type.TYPE_DATE},{Expression.Type.TYPE_DATE}, {Expression.Type.TYPE_BOOLEAN}}};

	public DateBeforeOperation(DateBeforeOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}

	public DateBeforeOperation()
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
			// Date.before is strict, so two equal instants compare as false.
			return new BooleanValue(Boolean.valueOf(leftValue.getDateValue(stack).before(rightValue.getDateValue(stack))));
		}
		throw new RuntimeException("One of the inputs to operation '"+getOperatorString()+"' was not a date.");
	}

	static public String getOperatorString()
	{
		return "before";
	}

	static Expression.Type[][][] getValidationKey()
	{
		return DATEBEFORE_VALIDATION_KEY;
	}
}
