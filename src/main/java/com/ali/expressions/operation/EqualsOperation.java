/*
 * Implements "=" by delegating to Value.compare on the two evaluated operands, with true exactly
 * when compare returns 0. The validation key allows four signatures: two operands of matching
 * atomic type, two times, and an integer with a real in either order. Every signature produces a
 * boolean.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

public class EqualsOperation extends BinaryOperation
{
	private static final long serialVersionUID = 8558654684724176184L;
	
	private final static transient Expression.Type[][][] EQUALS_VALIDATION_KEY = {
		{{Expression.Type.TYPE_VALIDATION_ATOMIC_MATCHING}, {Expression.Type.TYPE_VALIDATION_ATOMIC_MATCHING}, {Expression.Type.TYPE_BOOLEAN}},
		{{Expression.Type.TYPE_TIME}, {Expression.Type.TYPE_TIME}, {Expression.Type.TYPE_BOOLEAN}},
		{{Expression.Type.TYPE_INTEGER}, {Expression.Type.TYPE_REAL}, {Expression.Type.TYPE_BOOLEAN}},
		{{Expression.Type.TYPE_REAL}, {Expression.Type.TYPE_INTEGER}, {Expression.Type.TYPE_BOOLEAN}}
	};

	public EqualsOperation(EqualsOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}

	public EqualsOperation()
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
		// Any cross-type handling, such as integer 2 against real 2.0, depends entirely on
		// compare.
		if(leftValue.compare(stack, rightValue) == 0)
		{
			// Returns the shared TRUE and FALSE constants rather than allocating new values.
			return BooleanValue.TRUE;
		}
		return BooleanValue.FALSE;
	}

	static public String getOperatorString()
	{
		return "=";
	}

	static Expression.Type[][][] getValidationKey()
	{
		return EQUALS_VALIDATION_KEY;
	}
}
