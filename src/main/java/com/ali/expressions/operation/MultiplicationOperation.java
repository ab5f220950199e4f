/*
 * Multiplies two numeric operands as a binary expression node. binaryEvaluate returns null if
 * either input is null and throws if either is not numeric. It then uses getType to choose between
 * decimal-based real multiplication and long multiplication. getType evaluates both operands again
 * to see whether either is real, and reports real for any node that has a parent expression.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

/**
 * The product of the left and right operands.
 */
 public class MultiplicationOperation extends BinaryOperation {
    private static final long   serialVersionUID    = 7585325232413648761L;

    private static final transient Type[][][] MULT_VALIDATION_KEY = {{
                                                         {Type.TYPE_DOES_NOT_EXIST},
                                                         {Type.TYPE_DOES_NOT_EXIST},
                                                         {Type.TYPE_DOES_NOT_EXIST}
                                                     }};

    /**
     * Creates a new MultiplicationOperation object.
     *
     * @param copyFrom
     *
     * @throws InstantiationException
     */
    public MultiplicationOperation(final MultiplicationOperation copyFrom)
            throws InstantiationException {
        super(copyFrom);
    }

    /**
     * Creates a new MultiplicationOperation object.
     */
    public MultiplicationOperation() {
    }

    @Override
	public Type getType(final IVariableStack stack) {
        final Expression leftEx = this.getLeftOperand();
        final Expression rightEx = this.getRightOperand();

        // Because a nested product is always real, 3 * 4 inside a larger expression yields 12 as a
        // real value, not an integer.
        if (this.getParentExpression() != null) {
            return Type.TYPE_REAL;
        }

        if ((leftEx != null) && (rightEx != null)) {
            // the operands are evaluated just to find out their types
            final Value left = leftEx.evaluate(stack);
            final Value right = rightEx.evaluate(stack);

            if (((left != null) &&
                    (left.getType(stack) == Type.TYPE_REAL)) ||
                    ((right != null) &&
                        (right.getType(stack) == Type.TYPE_REAL))) {
                return Type.TYPE_REAL;
            }
        }

        return Type.TYPE_INTEGER;
    }

    @Override
	public Value binaryEvaluate(final IVariableStack stack, final Value leftValue, final Value rightValue) {
        if ((leftValue.isNull()) || (rightValue.isNull())) {
            return new NullValue();
        }

        // Checked after nulls, so a null next to a non-numeric operand yields null instead of an
        // exception.
        if (!(leftValue.canBeNumeric() && rightValue.canBeNumeric())) {
            throw new RuntimeException("One of the inputs to operation '" +
                getOperatorString() + "' was not numeric.");
        }

        if (this.getType(stack) == Type.TYPE_REAL) {
            // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 * 3 multiplies
            // 0.1 by 3.0 exactly and gives 0.30, without the binary rounding error of a plain
            // double product.
            final BigDecimal left = BigDecimal.valueOf(leftValue.getNumericValue(stack).doubleValue());
            final BigDecimal right = BigDecimal.valueOf(rightValue.getNumericValue(stack).doubleValue());
            return new RealValue(left.multiply(right));
        } else {
            // long multiplication wraps around on overflow, so a product beyond Long.MAX_VALUE
            // comes back with a changed magnitude and possibly a flipped sign.
            final long val = leftValue.getNumericValue(stack).longValue() *
                rightValue.getNumericValue(stack).longValue();

            return new IntegerValue(val);
        }
    }

    public static String getOperatorString() {
        return "*";
    }

    static Type[][][] getValidationKey() {
        return MathOperationsUtil.generateValidationKey(MULT_VALIDATION_KEY);
    }
}
