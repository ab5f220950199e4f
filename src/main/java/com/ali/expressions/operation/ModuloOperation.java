/*
 * Computes the remainder of the left operand divided by the right as a binary expression node.
 * binaryEvaluate returns null for any null input and rejects non-numeric input. It then picks real
 * or integer arithmetic from getType, which evaluates both operands again to inspect their types.
 * Any node with a parent expression is treated as real.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

/**
 * The remainder of dividing the left operand by the right operand.
 */
 public class ModuloOperation extends BinaryOperation {
    private static final long   serialVersionUID    = -3509440703590323604L;

    private static final transient Type[][][] MODULO_VALIDATION_KEY = {{
                                                          {Type.TYPE_DOES_NOT_EXIST},
                                                          {Type.TYPE_DOES_NOT_EXIST},
                                                          {Type.TYPE_DOES_NOT_EXIST}
                                                      }};

    public ModuloOperation(final ModuloOperation copyFrom) throws InstantiationException {
        super(copyFrom);
    }

    /**
     * Creates a new ModuloOperation object.
     */
    public ModuloOperation() {
    }

    @Override
	public Type getType(final IVariableStack stack) {
        final Expression leftEx = this.getLeftOperand();
        final Expression rightEx = this.getRightOperand();

        // A nested modulo always takes the real branch, so its remainder comes from double % and a
        // zero divisor gives NaN instead of a null value.
        if (this.getParentExpression() != null) {
            return Type.TYPE_REAL;
        }

        if ((leftEx != null) && (rightEx != null)) {
            // the operands are evaluated just to find out their types
            final Value left = leftEx.evaluate(stack);
            final Value right = rightEx.evaluate(stack);

            // Example: 7 % 2.5 has a real right operand, so the result is real 2.0; 7 % 2 stays
            // integer and yields 1.
            if (((left != null) && (left.getType() == Type.TYPE_REAL)) ||
                    ((right != null) && (right.getType() == Type.TYPE_REAL))) {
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

        // Runs after the null check, so a null paired with a non-numeric value still yields null
        // rather than throwing.
        if (!(leftValue.canBeNumeric() && rightValue.canBeNumeric())) {
            throw new RuntimeException("One of the inputs to operation '" +
                getOperatorString() + "' was not numeric.");
        }

        if (this.getType(stack) == Type.TYPE_REAL) {
            final double val = leftValue.getNumericValue(stack).doubleValue() %
                rightValue.getNumericValue(stack).doubleValue();

            return new RealValue(val);
        } else {
            // Only the integer branch guards against a zero divisor, returning null where long %
            // would throw ArithmeticException.
            if (rightValue.getNumericValue(stack).longValue() == 0) {
                return new NullValue();
            }
            // Java's % keeps the sign of the dividend: -7 % 2 gives -1 and 7 % -2 gives 1.
            final long val = leftValue.getNumericValue(stack).longValue() %
                rightValue.getNumericValue(stack).longValue();

            return new IntegerValue(val);
        }
    }

    public static String getOperatorString() {
        return "%";
    }

    static Type[][][] getValidationKey() {
        return MathOperationsUtil.generateValidationKey(MODULO_VALIDATION_KEY);
    }
}
