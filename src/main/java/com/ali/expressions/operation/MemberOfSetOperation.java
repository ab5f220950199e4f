package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

/**
 * An operation that determines whether an {@link Expression} is in a set ({@link ArrayValue}).
 * 
 * The second operand must evaluate to an ArrayValue; the result is true if any of its elements
 * compares equal to the first operand.
 * 
 */
public class MemberOfSetOperation extends BinaryOperation
{
	private static final long serialVersionUID = 1911809634770906009L;
	/**
	 * Each row lists left operand types (or NULL), right array types, and a boolean result. An
	 * integer may be tested against a real array, but a real only against a real array.
	 */
	private static final transient Type[][][] MEMBER_VALIDATION_KEY = new Type[][][]
	{
		{{Type.TYPE_INTEGER, Type.TYPE_NULL}, {Type.TYPE_ARRAY_INTEGER, Type.TYPE_ARRAY_REAL}, {Type.TYPE_BOOLEAN}},
		{{Type.TYPE_REAL, Type.TYPE_NULL}, {Type.TYPE_ARRAY_REAL}, {Type.TYPE_BOOLEAN}},
		{{Type.TYPE_STRING, Type.TYPE_NULL}, {Type.TYPE_ARRAY_STRING}, {Type.TYPE_BOOLEAN}},
		{{Type.TYPE_DATE, Type.TYPE_NULL}, {Type.TYPE_ARRAY_DATE}, {Type.TYPE_BOOLEAN}},
		{{Type.TYPE_TIME, Type.TYPE_NULL}, {Type.TYPE_ARRAY_TIME}, {Type.TYPE_BOOLEAN}},
		{{Type.TYPE_BOOLEAN, Type.TYPE_NULL}, {Type.TYPE_ARRAY_BOOLEAN}, {Type.TYPE_BOOLEAN}}
	};

	/**
	 * Copy constructor.
	 */
	public MemberOfSetOperation( final MemberOfSetOperation copyFrom ) throws InstantiationException
	{
		super( copyFrom );
	}

	/**
	 * Default constructor.
	 */
	public MemberOfSetOperation()
	{
	}

	/* (non-Javadoc)
	 * @see com.ali.expressions.operation.Operation#getType(com.ali.expressions.IVariableStack)
	 */
	public Type getType( final IVariableStack stack )
	{
		// Always BOOLEAN, independent of the operands.
		return Type.TYPE_BOOLEAN;
	}

	/* (non-Javadoc)
	 * @see com.ali.expressions.operation.BinaryOperation#binaryEvaluate(com.ali.expressions.IVariableStack, com.ali.expressions.value.Value, com.ali.expressions.value.Value)
	 */
	public Value binaryEvaluate( final IVariableStack stack, Value leftValue, Value rightValue )
	{
		// The cast relies on the validation key allowing only array types as the right operand.
		ArrayValue set = (ArrayValue) rightValue;
		// Linear scan that stops at the first element comparing equal. An empty set gives FALSE.
		for (Value value : set.getAllValues())
		{
			// Membership means compare() returns 0. It does not use equals().
			int compare = leftValue.compare(stack, value);
			if (compare == 0)
				return BooleanValue.TRUE;
		}
		return BooleanValue.FALSE;
	}

	public static String getOperatorString()
	{
		return "is in set";
	}

	static Type[][][] getValidationKey()
	{
		return MEMBER_VALIDATION_KEY;
	}

}
