/*
 * Turns a numeric operand into text, either through a DecimalFormat pattern from the second
 * operand or, when that operand evaluates to null, through the number's own toString. A null
 * number yields a null value, and any other non-numeric input is an error.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ConvertNumberToStringOperation extends FunctionOperation
{		
    private static final transient long serialVersionUID = -4380834634208776121L;
    /**
     * Four signatures: an integer or real input, with either a string pattern or a null second
     * operand, and a string result in every case.
     */
    private static final transient Type[][][] CONVERTNS_VALIDATION_KEY = {
		
		{ /* convert Integer to String        */
			{Type.TYPE_INTEGER},
			{Type.TYPE_STRING},
			{Type.TYPE_STRING}
		},
        { /* convert Real to String        */
            {Type.TYPE_REAL},
            {Type.TYPE_STRING},
            {Type.TYPE_STRING}
        },
        
        {     
            {Type.TYPE_REAL},
            {Type.TYPE_NULL},
            {Type.TYPE_STRING}
        },
        {
            {Type.TYPE_INTEGER},
            {Type.TYPE_NULL},
            {Type.TYPE_STRING}
        }
	};

	public ConvertNumberToStringOperation()
	{
	    super(2);
	}

	public ConvertNumberToStringOperation(ConvertNumberToStringOperation copyFrom) throws InstantiationException 
	{
		super(copyFrom);
	}
	
	@NoMigration
    public void setNumberToConvert(Expression exp)
    {
        setOperandAt(0,exp);
    }
	
	@NoMigration
	public void setConversionFormat(Expression exp)
	{
	    setOperandAt(1,exp);
	}

	public Type getType(IVariableStack stack) 
	{
		return Type.TYPE_STRING;
	}
	
	public Value evaluate(IVariableStack stack) 
	{
	    Value numVal = getOperandAt(0).evaluate(stack);
	    // Both operands are evaluated before the null check, so the pattern expression runs even
	    // when the number turns out to be null.
	    Value pattVal = getOperandAt(1).evaluate(stack);
	    if(numVal.isNull())
	    {
	        
			return new NullValue();
	    }
	    if(numVal.canBeNumeric())
	    {
	        String str = null;
	        if(!pattVal.isNull())
	        {
	        	// Example: pattern "#,##0.00" formats 1234.5 as "1,234.50" under a locale with
	        	// comma grouping and a dot decimal. The value goes through doubleValue, and an
	        	// IllegalArgumentException from a bad pattern is not caught here.
	        	NumberFormat formatter = new DecimalFormat(pattVal.getStringValue());
	        	str = formatter.format(numVal.getNumericValue().doubleValue());
            } 
	        else 
	        {
	        	// With no pattern, the number's toString is used as is.
	        	str = numVal.getNumericValue().toString();
            }
	        return new StringValue(str);
	    }
	    else
	    {
	        throw new RuntimeException("The input to operation '" + getOperatorString() + "' was not numeric.");
	    }
	}
	public static String getOperatorString() 
	{
		return "numberToString";
	}
    
    public String getOperandName(int ndx)
    {
        switch(ndx)
        {
            case 0:
                return "number";
            case 1:
                return "numberFormat";
            default:
                return super.getOperandName(ndx);
        }
    }

    static Type[][][] getValidationKey()
	{
		return CONVERTNS_VALIDATION_KEY;
	}

    public int getDefaultOperandCount()
    {
        return 2;
    }
}
