package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

/**
 * Finds the minimum value for some array that conforms with some conditions.
 */
public class MineventMacroOperation extends MacroOperation {
	private static final long serialVersionUID = 3090606326140842620L;
	
	

	/**
     * Type key for the mineventMacroOperation operation.
     */
    private static final transient Type[][][] VALIDATION_KEY = {
        {
            {Type.TYPE_ARRAY_INTEGER, Type.TYPE_ARRAY_REAL},
            {Type.TYPE_BOOLEAN},
            {Type.TYPE_INTEGER,Type.TYPE_NULL},
            {Type.TYPE_INTEGER,Type.TYPE_NULL},
            {Type.TYPE_DOES_NOT_EXIST},
            }
    };

    /**
     * Return the validation key.
     *
     * @return an array of validation keys
     */
    static Type[][][] getValidationKey() {
        return MathOperationsUtil.generateValidationKey(VALIDATION_KEY);
    }

    /**
     * Creates a new MineventMacroOperation.
     */
    public MineventMacroOperation() {
    }

    /**
     * Creates a new MineventMacroOperation.
     *
     * @param copyFrom the operation to clone from
     *
     * @throws InstantiationException
     */
    public MineventMacroOperation(final MineventMacroOperation copyFrom)
            throws InstantiationException {
        super(copyFrom);
    }


    @Override
	protected Value macroEvaluate(final IVariableStack stack, final ArrayValue array, final Expression cond, final int start, final int stop) {
        // Starts at Double.MAX_VALUE, so an empty range or one where no element passes the
        // condition returns that value. For integer arrays it is rounded to Long.MAX_VALUE.
        double min = Double.MAX_VALUE;
        // Stop is clamped to the array size but start is not. For example, size 5 with stop 10
        // visits start..4.
        final int end = (array.getArraySize() < stop) ? array.getArraySize() : stop;
        for (int currentIndex = start; currentIndex < end; currentIndex++) {
            final Value v = array.getArrayElement(currentIndex);
            // The condition reads the element through CURRENT_ELEMENT_VAR. The variable is removed
            // at the end of every iteration, including iterations for null elements.
            stack.putValue(CURRENT_ELEMENT_VAR, v);
            // Null elements skip the condition and never affect the minimum.
            if (!v.isNull()) {
                final Value condResult = cond.evaluate(stack);
                if (condResult.getBooleanValue()) {
                    final double currentValue = v.getNumericValue().doubleValue();
                    if (currentValue < min) {
                        min = currentValue;
                    }
                }
            }
            stack.removeValue(CURRENT_ELEMENT_VAR);
        }

        // Integer arrays round the double minimum back to a long.
        if (array.getElementType() == Type.TYPE_INTEGER) {
            return new IntegerValue(Math.round(min));
        } else {
            return new RealValue(min);
        }
    }

    /**
     * Returns the operator string.
     *
     * @return the operator string
     */
    public static String getOperatorString() {
        return "min val in range";
    }

}
