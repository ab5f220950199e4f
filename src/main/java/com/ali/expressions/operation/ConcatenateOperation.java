/*
 * Joins two operands into one string value and passes a null side through, so a null with a string
 * gives that string and two nulls give a null value.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

public class ConcatenateOperation extends BinaryOperation
{
    private static final long serialVersionUID = 3922147147206169554L;
    private static final transient Type[][][] CONCAT_VALIDATION_KEY = {
		{ /* both opperands are strings        */
			{Type.TYPE_STRING},
			{Type.TYPE_STRING},
			{Type.TYPE_STRING}
		},
	};

	public ConcatenateOperation()
	{
		super();
	}

	public ConcatenateOperation(ConcatenateOperation copyFrom) throws InstantiationException 
	{
		super(copyFrom);
	}
	
	public Type getType(IVariableStack stack) 
	{
		return Type.TYPE_STRING;
	}

	public Value binaryEvaluate(IVariableStack stack,Value leftValue, Value rightValue)
	{
	    // The null cases are tested before the general case. Example: "ab" with a null right side
	    // yields "ab"; these null-side branches read the string without the stack, while the
	    // general case passes it.
	    if(leftValue.isNull() && rightValue.isNull())
	    {
	    	return new NullValue();
	    }
		if(leftValue.isNull() && rightValue.canBeString())
	    {
	        return new StringValue(rightValue.getStringValue());
	    }
	    if(leftValue.canBeString() && rightValue.isNull())
	    {
	        return new StringValue(leftValue.getStringValue());
	    }
		if(leftValue.canBeString() && rightValue.canBeString())
	    {
	        String val = leftValue.getStringValue(stack) + rightValue.getStringValue(stack);
	        return new StringValue(val);
	    }
	    // Reached only when none of the four cases above applies.
	    throw new RuntimeException("One of the inputs to operation '" + getOperatorString() + "' was not a string.");
	}
	
	public static String getOperatorString() 
	{
		return "concat";
	}

	static Type[][][] getValidationKey()
	{
		return CONCAT_VALIDATION_KEY;
	}
}
