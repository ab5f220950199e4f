/*
 * Rounds a numeric operand to a whole number, and returns a null value for null or non-numeric
 * input.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

public class RoundOperation extends FunctionOperation {
    
	private static final long serialVersionUID = -6835783005910752253L;

	private final static transient Type[][][] ROUND_VALIDATION_KEY = {
        {
			{Type.TYPE_DOES_NOT_EXIST}, 
			{Type.TYPE_INTEGER},
        },
	};
	
    public RoundOperation(){
    	super(1);
    }
    
    public RoundOperation(RoundOperation copyFrom) throws InstantiationException{
    	super(copyFrom);
    }

	@Override
	public int getDefaultOperandCount() {
		return 1;
	}
	
	public Type getType(IVariableStack stack){
		return Type.TYPE_INTEGER;
	}
	
	public Value evaluate(IVariableStack stack) {
		Value val = getOperandAt(0).evaluate(stack);
        
        if (val.isNull() || !val.canBeNumeric()){
        	return new NullValue();
        }

        // round to 4 decimal places. 
        double precise = val.getNumericValue().doubleValue();
        // The value is rounded to four decimal places first: 2.49996 becomes 24999.6, rounds to
        // 25000 and divides back to 2.5, so the final Math.round yields 3, where rounding 2.49996
        // directly would give 2.
        precise = precise * 10000;
        precise = Math.round(precise);
        precise = precise / 10000;
        
		// Math.round rounds halves toward positive infinity, so -2.5 gives -2.
		return new IntegerValue(Math.round(precise));
	}

    public static String getOperatorString() {
        return "round";
    }

    static Type[][][] getValidationKey(){
        return MathOperationsUtil.generateValidationKey(ROUND_VALIDATION_KEY);
    }

	@Override
	public String getOperandName(int ndx) {
        switch (ndx) {
            case 0:
                return "number";
            default:
                return super.getOperandName(ndx);
        }
	}

}
