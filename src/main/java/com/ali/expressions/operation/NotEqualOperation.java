package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

/**
 * The not equal operation returns true if and only if the
 * left operand does not compare equal to the right operand.
 *
 */
 public class NotEqualOperation extends BinaryOperation
{
    private static final long   serialVersionUID    = -5282883077738790876L;

    /**
     * The Validation Key for this not equal operation
     */
    private static final transient Type[][][] NOTEQUAL_VALIDATION_KEY =
            {
                      {
                          {Type.TYPE_VALIDATION_ATOMIC_MATCHING},
                          {Type.TYPE_VALIDATION_ATOMIC_MATCHING},
                          {Type.TYPE_BOOLEAN}
                      },
                      {
                          {Type.TYPE_TIME},
                          {Type.TYPE_TIME},
                          {Type.TYPE_BOOLEAN}
                      },
                      {
                          {Type.TYPE_INTEGER},
                          {Type.TYPE_REAL},
                          {Type.TYPE_BOOLEAN}
                      },
                      {
                          {Type.TYPE_REAL},
                          {Type.TYPE_INTEGER},
                          {Type.TYPE_BOOLEAN}
                      }
            };

    public NotEqualOperation(final NotEqualOperation copyFrom)
        throws InstantiationException
    {
        super(copyFrom);
    }

    /**
     * Creates a new NotEqualOperation object.
     */
    public NotEqualOperation()
    {
    }

    @Override
	public Type getType(final IVariableStack stack)
    {
        // Always boolean, whatever the operand types are.
        return Type.TYPE_BOOLEAN;
    }

    @Override
	public Value binaryEvaluate(final IVariableStack stack, final Value leftValue, final Value rightValue)
    {
        // Only a compare result of exactly 0 counts as equal. Any other value, positive or
        // negative, gives TRUE. Null handling is left to compare.
        if (leftValue.compare(stack, rightValue) == 0) {
            return BooleanValue.FALSE;
        } else {
            return BooleanValue.TRUE;
        }
    }

    /**
     * The String representation of this operator.
     *
     * @return the operator's String representation
     */
    public static String getOperatorString()
    {
        return "<>";
    }

    /**
     * The validation key for this operation.
     *
     * @return the validation key
     */
    static Type[][][] getValidationKey()
    {
        // Each row is left type, right type, result type. Rows cover
        // TYPE_VALIDATION_ATOMIC_MATCHING pairs, time pairs, and integer with real in either
        // order. The result is always boolean.
        return NOTEQUAL_VALIDATION_KEY;
    }

}
