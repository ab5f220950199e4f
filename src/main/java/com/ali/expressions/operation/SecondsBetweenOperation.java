/*
 * Computes the signed number of whole seconds from the left date or time to the right one as an
 * integer, and returns a null value when either side is null.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

public class SecondsBetweenOperation extends BinaryOperation {

	private static final transient long serialVersionUID = -6937235001281500625L;

	/**
	 * Two signatures, date with date and time with time, each giving an integer; mixed date and
	 * time pairs are not listed.
	 */
	private final static transient Type[][][] SECONDS_BETWEEN_VALIDATION_KEY = {
        {
			{Type.TYPE_DATE},
			{Type.TYPE_DATE},
			{Type.TYPE_INTEGER}
        },
        {
			{Type.TYPE_TIME},
			{Type.TYPE_TIME},
			{Type.TYPE_INTEGER}
        },
    };

    public SecondsBetweenOperation(SecondsBetweenOperation copyFrom) throws InstantiationException{
    	super(copyFrom);
    }
    public SecondsBetweenOperation(){
    } 

    /**
     * The no-argument form reports integer too, matching the stack-taking form.
     */
    public Type getType(){
        return Type.TYPE_INTEGER;
    }

    public Type getType(IVariableStack stack){
        return Type.TYPE_INTEGER;
    }

    public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue){
        if ( leftValue.isNull() || rightValue.isNull()){
            return new NullValue();
        }
        if (leftValue.canBeDate() && rightValue.canBeDate()) {
        	// Integer division truncates the millisecond gap toward zero, so 1999 ms gives 1 and
        	// -1999 ms gives -1; a left value later than the right one yields a negative count.
        	long seconds = (rightValue.getDateValue().getTime() - leftValue.getDateValue().getTime()) / 1000;
            return new IntegerValue(seconds);
        }
        throw new RuntimeException("One of the inputs to operation '" + getOperatorString()
                + "' was not a date.");
    }

    public static String getOperatorString() {
        return "seconds between";
    }

    static Type[][][] getValidationKey(){
        return SECONDS_BETWEEN_VALIDATION_KEY;
    }
 
}
