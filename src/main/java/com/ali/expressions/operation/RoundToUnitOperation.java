/*
 * Rounds a number to the nearest multiple of a rounding unit and produces a real.
 * isValidExpression adds an error when a numeric unit operand evaluates to zero or less; evaluate,
 * when it meets such a unit at run time, returns the input unchanged instead. Negative inputs are
 * rounded on their magnitude and the sign is restored afterwards, so halves round away from zero.
 */
package com.ali.expressions.operation;

import com.ali.commons.Messages;
import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

public class RoundToUnitOperation extends FunctionOperation {

    private static final long serialVersionUID = -4982875927210477925L;
    
    private final static transient Type[][][] ROUND_TO_UNIT_VALIDATION_KEY = {
        {
            {Type.TYPE_REAL, Type.TYPE_INTEGER},
            {Type.TYPE_REAL, Type.TYPE_INTEGER},
            {Type.TYPE_REAL}
        }
    };

    public RoundToUnitOperation(RoundToUnitOperation copyFrom) throws InstantiationException{
        super(copyFrom);
    }

	public RoundToUnitOperation(){
		super(2);		
	}

    @Override
    public int getDefaultOperandCount() {
        return 2;
    }

    public Type getType(IVariableStack stack){
    	return Type.TYPE_REAL;
    }

    /**
     * Builds on the superclass status and inspects only operand 1; the check is skipped when that
     * operand is absent, has a non-numeric type or evaluates to null.
     */
    public ValidationError isValidExpression(VariableStack stack) {
    	ValidationError status = super.isValidExpression(stack); 

    	if (getOperandAt(1) != null){
    		
    		final Value rightValue = getOperandAt(1).evaluate(stack);
    		
    		if (getOperandAt(1).getType().isNumber() && rightValue != null){
    			if (rightValue.getNumericValue().doubleValue() <= 0){
    				status.addErrorMessage(new ErrorMessage(
        					Messages.getString("UnitRoundOperation.warning.badprecision"), ErrorMessage.Severity.ERROR));
    			}
    		}
    	}
    	
    	return status;
    }
    
    public Value evaluate(IVariableStack stack) {
       final Value leftValue = getOperandAt(0).evaluate(stack);
       final Value rightValue = getOperandAt(1).evaluate(stack);

       if(leftValue.isNull() || rightValue.isNull()){
           return new NullValue();
       }
       
       if(leftValue.canBeNumeric() && rightValue.canBeNumeric()){
    	   
    	   // A unit of zero or less returns the left value object itself, which keeps its own
    	   // type.
    	   if (rightValue.getNumericValue().doubleValue() <= 0){
       			return leftValue;
       		}
    	   
    	    double x = leftValue.getNumericValue(stack).doubleValue();
    	    boolean negative = false;
    	    
    	    // Working on the absolute value makes the half-up rounding symmetric: -2.5 with unit 1
    	    // becomes 2.5, rounds to 3, and is returned as -3.
    	    if (x < 0){
    	    	negative = true;
    	    	x = x *-1;
    	    }
    	    
    	    final double u = rightValue.getNumericValue(stack).doubleValue();
    	    
	   		// BigDecimal.valueOf takes the double's shortest decimal form, so the product is
	   		// formed in decimal: 7.26 with unit 0.05 gives round(about 145.2) = 145, and 145 ×
	   		// 0.05 is computed as exactly 7.25 before converting back to double.
	   		BigDecimal bd_u = BigDecimal.valueOf(u);
	   		BigDecimal bd_round = BigDecimal.valueOf(Math.round(x/u));
	   		
	   		BigDecimal bd_val = bd_round.multiply(bd_u);
	   		double val = bd_val.doubleValue();
	   		
    		return (negative) ? new RealValue(-1.0*val) : new RealValue(val);
       }

       throw new RuntimeException(
               "One of the inputs to operation '" + getOperatorString() + "' was not numeric.");
    }
    
    public static String getOperatorString() {
       return "unitRound";
    }
    
    static Type[][][] getValidationKey(){
        return MathOperationsUtil.generateValidationKey(ROUND_TO_UNIT_VALIDATION_KEY);
    }

    @Override
    public String getOperandName(int ndx) {
        switch (ndx) {
            case 0:
                return "number";
            case 1:
                return "roundingUnit";
            default:
                return super.getOperandName(ndx);
        }
    }
}
