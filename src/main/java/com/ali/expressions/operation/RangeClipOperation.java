/*
 * Clamps a numeric input between a minimum and a maximum, and returns a fallback operand when the
 * input is null or not numeric. evaluate computes all four operands up front, picks one of them by
 * comparing doubles, and hands it to returnNumber, which builds a real or an integer according to
 * getType. getType reports real if any present operand is real, so a single real bound makes even
 * an integer input come back as a real.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

public class RangeClipOperation extends FunctionOperation {

	private static final long serialVersionUID = 8471193022930456161L;

	/**
	 * The single signature uses TYPE_DOES_NOT_EXIST in every slot, and getValidationKey passes it
	 * through MathOperationsUtil.generateValidationKey instead of returning it directly.
	 */
	private final static transient Type[][][] RANGECLIP_VALIDATION_KEY = {
        {
			{Type.TYPE_DOES_NOT_EXIST}, 
			{Type.TYPE_DOES_NOT_EXIST},
			{Type.TYPE_DOES_NOT_EXIST},
			{Type.TYPE_DOES_NOT_EXIST},
			{Type.TYPE_DOES_NOT_EXIST},
        },
	};
	
    public RangeClipOperation(){
    	super(4);
    }
    
    public RangeClipOperation(RangeClipOperation copyFrom) throws InstantiationException{
    	super(copyFrom);
    }
    
    @Override
	public int getDefaultOperandCount() {
		return 4;
	}

    /**
     * Operand slots that are null are skipped, so an unset slot never forces a real result.
     */
    public Type getType(IVariableStack stack){
    	if (getOperandAt(0) != null && getOperandAt(0).getType(stack) == Type.TYPE_REAL || 
    		getOperandAt(1) != null && getOperandAt(1).getType(stack) == Type.TYPE_REAL ||
    		getOperandAt(2) != null && getOperandAt(2).getType(stack) == Type.TYPE_REAL ||
    		getOperandAt(3) != null && getOperandAt(3).getType(stack) == Type.TYPE_REAL){
    		return Type.TYPE_REAL;
    	}
    	return Type.TYPE_INTEGER;
    }

    public Value evaluate(IVariableStack stack) {
        Value inp = getOperandAt(0).evaluate(stack);
        Value min = getOperandAt(1).evaluate(stack);
        Value max = getOperandAt(2).evaluate(stack);
        Value mis = getOperandAt(3).evaluate(stack);
        
        // The missing-value operand is returned here without being compared against the bounds.
        if (inp.isNull() || !inp.canBeNumeric()){
        	return returnNumber(stack, mis);
        } 

    	// With bounds 0 and 10, an input of -3 returns 0 here, 15 returns 10 at the next test, and
    	// 7 passes both tests and comes back unchanged.
    	if (inp.getNumericValue(stack).doubleValue() < min.getNumericValue(stack).doubleValue()){
    		return returnNumber(stack, min);
    	}

    	if (inp.getNumericValue(stack).doubleValue() > max.getNumericValue(stack).doubleValue()){
    		return returnNumber(stack, max);
    	}
    	
    	return returnNumber(stack, inp);
    }
    
    /**
     * getType is called again for each result, so the operand types are worked out anew on every
     * evaluation.
     */
    private Value returnNumber(IVariableStack stack, Value x){
    	if (getType(stack) == Type.TYPE_REAL){
    		return new RealValue(x.getNumericValue().doubleValue());
    	}

		return new IntegerValue(x.getNumericValue().longValue());
    }

    public static String getOperatorString() {
        return "rangeClip";
    }

    static Type[][][] getValidationKey(){
        return MathOperationsUtil.generateValidationKey(RANGECLIP_VALIDATION_KEY);
    }

	@Override
	public String getOperandName(int ndx) {
        switch (ndx) {
            case 0:
                return "number";
            case 1:
                return "minimumValue";
            case 2:
                return "maximumValue";
            case 3:
                return "missingValue";
            default:
                return super.getOperandName(ndx);
        }
	}

}
