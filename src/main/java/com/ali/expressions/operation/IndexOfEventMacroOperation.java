/*
 * Scans part of an array and reports where a condition first holds. The condition is evaluated
 * once per element, with that element bound on the variable stack under CURRENT_ELEMENT_VAR.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.Value;

public class IndexOfEventMacroOperation extends MacroOperation{
	private static final long serialVersionUID = 2615504464971696545L;
    /**
     * One signature with five columns: an array of any listed element type, a boolean condition,
     * two integers that may be null, and an integer.
     */
    private static final transient Type[][][] VALIDATION_KEY = new Type[][][]{{
    	{Type.TYPE_ARRAY_INTEGER, Type.TYPE_ARRAY_STRING, Type.TYPE_ARRAY_REAL, Type.TYPE_ARRAY_DATE, Type.TYPE_ARRAY_TIME, Type.TYPE_ARRAY_BOOLEAN},
    	{Type.TYPE_BOOLEAN},
    	{Type.TYPE_INTEGER, Type.TYPE_NULL},
    	{Type.TYPE_INTEGER, Type.TYPE_NULL},
    	{Type.TYPE_INTEGER}
    }};

	static Type[][][] getValidationKey(){
		return VALIDATION_KEY;
	}
	
	
	public IndexOfEventMacroOperation() {
		super();
	}

	public IndexOfEventMacroOperation(IndexOfEventMacroOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	


	/**
	 * Returns the position, relative to start, of the first element in [start, stop) for which the condition holds,
	 * or -1 if none does.
	 */
	@Override
	protected Value macroEvaluate(IVariableStack stack, ArrayValue array, Expression cond, int start, int stop){

        // Clamps stop to the array size. With 5 elements, start 2 and stop 10, end becomes 5, and
        // a match at index 3 returns 1. If start is at or beyond end, the loop is skipped and -1
        // is returned.
        int end = array.getArraySize() < stop ? array.getArraySize() : stop;

        for (int currentIndex = start; currentIndex < end ; currentIndex++) {
            Value v = array.getArrayElement(currentIndex).evaluate(stack);
            // The element binding is removed before returning a match and before moving to the
            // next element, so later expressions don't see a stale current element.
            stack.putValue(CURRENT_ELEMENT_VAR, v);
            if (cond.evaluate(stack).getBooleanValue()) {
                stack.removeValue(CURRENT_ELEMENT_VAR);
                return new IntegerValue(currentIndex-start);
            }
            stack.removeValue(CURRENT_ELEMENT_VAR);
        }
        return new IntegerValue(-1L);
    } 

	public static String getOperatorString(){
		return "index in range";
	}

	@Override
	public Type getType(IVariableStack stack) {
		return Type.TYPE_INTEGER;
	}
}
