/*
 * Finds the length of the longest run of consecutive array elements, between the start index and
 * the stop index, for which a boolean condition holds. Each element is bound to
 * CURRENT_ELEMENT_VAR on the variable stack while the condition is evaluated, then removed, so the
 * condition reads the current element through that variable. The count is always returned as an
 * integer.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.Value;

/**
 * Finds the maximum sequence size of values for some array that conforms with some conditions.
 */
public class MxconsecMacroOperation extends MacroOperation {
	private static final long serialVersionUID = 852947504247879200L;
	
	
	/**
     * Type key for the MxconsecMacroOperation operation.
     */
    private static final transient Type[][][] VALIDATION_KEY = {
        {
            {Type.TYPE_ARRAY_INTEGER, Type.TYPE_ARRAY_DATE, Type.TYPE_ARRAY_REAL, Type.TYPE_ARRAY_STRING, Type.TYPE_ARRAY_BOOLEAN},
            {Type.TYPE_BOOLEAN},
            {Type.TYPE_INTEGER,Type.TYPE_NULL},
            {Type.TYPE_INTEGER,Type.TYPE_NULL},
            {Type.TYPE_INTEGER},
            }
    };

    static Type[][][] getValidationKey() {
        return VALIDATION_KEY;
    }

    /**
     * Creates a new MxconsecMacroOperation.
     */
    public MxconsecMacroOperation() {
    }

    /**
     * Creates a new MxconsecMacroOperation.
     *
     * @param copyFrom the operation to clone from
     *
     * @throws InstantiationException
     */
    public MxconsecMacroOperation(final MxconsecMacroOperation copyFrom)
            throws InstantiationException {
        super(copyFrom);
    }
    
    @Override
    protected Value macroEvaluate(final IVariableStack stack, final ArrayValue array, final Expression cond, final int start, final int stop) {
    	int longest = 0;
    	int pretender = 0;
    	// The upper bound is clipped to the array size, so a stop past the end scans to the last
    	// element.
    	final int end = (array.getArraySize() < stop) ? array.getArraySize() : stop;
        for (int currentIndex = start; currentIndex < end; currentIndex++) {
            final Value v = array.getArrayElement(currentIndex);
            stack.putValue(CURRENT_ELEMENT_VAR, v);
            Value condResult = null;
            // A null element is never tested; it counts as a failed condition and ends the current
            // run.
            if (!v.isNull()) {
                condResult = cond.evaluate(stack);
            }
            if ((condResult != null) && (condResult.getBooleanValue())) {
            	pretender++;
            } else {
            	// A run is compared with the best only when it ends, which is why the check
            	// repeats after the loop.
            	if (pretender > longest) {
            		longest = pretender;
            	}
            	pretender = 0;
            }
            stack.removeValue(CURRENT_ELEMENT_VAR);
        }

        // Example: conditions true, true, false, true, true, true give runs of 2 and 3, and the
        // final 3 is recorded only here. An empty range returns 0.
        if (pretender > longest) {
    		longest = pretender;
    	}
        
		return new IntegerValue(longest);
    }

    public static String getOperatorString() {
        return "max seq in range";
    }

    @Override
    public Type getType(IVariableStack stack) {
        return Type.TYPE_INTEGER;
    }
}
