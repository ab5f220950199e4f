/*
 * Computes the smaller of two numeric operands as an expression node with operands at indices 0
 * and 1. evaluate evaluates both operands and, if either is null, returns the other one. Otherwise
 * it asks getType for the result kind. getType evaluates the operands a second time just to read
 * their types, so each operand is evaluated twice per call. The result is real when this node has
 * a parent expression or either operand is real, and integer otherwise.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

public class MinOperation extends FunctionOperation {
    private static final long   serialVersionUID     = 1413493727608577952L;

    /**
     * The type key for min expressions.
     */
    private static final transient Type[][][] MIN_VALIDATION_KEY = {{
                                                          {Type.TYPE_DOES_NOT_EXIST},
                                                          {Type.TYPE_DOES_NOT_EXIST},
                                                          {Type.TYPE_DOES_NOT_EXIST}
                                                      }};

    public MinOperation(final MinOperation copyFrom) throws InstantiationException {
        super(copyFrom);
    }

    /**
     * Creates a new MinOperation object.
     */
    public MinOperation() {
        // Fixes the operand slots at two, matching the indices used by the setters and by
        // evaluate.
        super(2);
    }


    @NoMigration
	public void setLeftOperand(final Expression exp) {
        this.setOperandAt(0, exp);
    }


    @NoMigration
	public void setRightOperand(final Expression exp) {
        this.setOperandAt(1, exp);
    }


    @Override
	public Type getType(final IVariableStack stack) {
        Expression leftEx = this.getOperandAt(0);
        Expression rightEx = this.getOperandAt(1);

        // Any nested min reports real regardless of its operands, so min(3, 7) inside another
        // expression yields 3.0 rather than 3.
        if (this.getParentExpression() != null) {
            return Type.TYPE_REAL;
        }

        if ((leftEx != null) && (rightEx != null)) {
            // the operands are evaluated just to find out their types
            Value left = leftEx.evaluate(stack);
            Value right = rightEx.evaluate(stack);

            // One real operand is enough: min(3, 2.5) is real and yields 2.5, while min(3, 7)
            // stays integer and yields 3.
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
    public Value evaluate(final IVariableStack stack) {
        final Value leftValue = this.getOperandAt(0).evaluate(stack);
        final Value rightValue = this.getOperandAt(1).evaluate(stack);

        // MinOperation is a special case for either one of the values being NULL; this will
        // return the other value.
        if (leftValue.isNull()) {
            return rightValue;
        } else if (rightValue.isNull()) {
            return leftValue;
        }

        // The integer branch compares longValue() of each operand, so any fractional part would be
        // dropped; that branch is reached only when there is no parent expression and getType saw
        // no real operand.
        if (this.getType(stack) == Type.TYPE_REAL) {
            final double val = Math.min(leftValue.getNumericValue(stack).doubleValue(),
                                  rightValue.getNumericValue(stack).doubleValue());

            return new RealValue(val);
        } else {
            return new IntegerValue(Math.min(leftValue.getNumericValue(stack).longValue(),
                                             rightValue.getNumericValue(stack).longValue()));
        }
    }


    /**
     * The String representation of this operator.
     *
     * @return the operator's String representation
     */
    public static String getOperatorString() {
        return "min";
    }


    static Type[][][] getValidationKey() {
        return MathOperationsUtil.generateValidationKey(MIN_VALIDATION_KEY);
    }

    /**
     * by default 2 operands exist.
     */
	@Override
	public int getDefaultOperandCount() {
		return 2;
	}


	/**
     * both default operands are named "number".
     */
    @Override
	public String getOperandName(int ndx) {
        switch (ndx) {
			case 0: { return "number"; }
			case 1: { return "number"; }
			default: { return super.getOperandName(ndx); }
        }

    }


}
