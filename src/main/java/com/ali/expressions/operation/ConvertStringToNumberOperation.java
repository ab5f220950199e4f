/*
 * Converts a string operand into an integer or real value, choosing real when the text contains a
 * '.', with an optional format string read from the second operand. getType applies the same dot
 * test to the operand's current value, so the reported type depends on what the stack holds when
 * it is asked. Parse failures become a null value instead of an error.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

import java.text.ParseException;

public class ConvertStringToNumberOperation extends FunctionOperation
{		
    private static final transient long serialVersionUID = 710493321657773677L;
	
    /**
     * Base key allowing a string or null format; getValidationKey expands it through
     * MathOperationsUtil before use.
     */
    private static final transient Type[][][] CONVERTSN_VALIDATION_KEY = {
		{ /* convert String to Number        */
			{Type.TYPE_STRING},
			{Type.TYPE_STRING,Type.TYPE_NULL},
			{Type.TYPE_DOES_NOT_EXIST}
		},
	};

	public ConvertStringToNumberOperation()
	{
		super(2);
	}

	public ConvertStringToNumberOperation(ConvertStringToNumberOperation copyFrom) throws InstantiationException 
	{
		super(copyFrom);
	}

	@NoMigration
	public void setStringToConvert(Expression exp)
	{
	    setOperandAt(0,exp);
	}
	
	@NoMigration
    public void setFormatString(Expression exp)
    {
        setOperandAt(1, exp);
    }
	
	/**
	 * Real when the source string contains a decimal point, integer otherwise.
	 */
	public Type getType(IVariableStack stack) 
	{
		Type retType;
		Expression ex = getOperandAt(0);
		// Evaluates the source when its static type is string, so a type query runs the operand.
		// Example: "3.5" gives real and "42" gives integer; a null string or a non-string source
		// falls back to integer.
		if(ex != null && ex.getType(stack) == Type.TYPE_STRING)
		{
			Value strVal = ex.evaluate(stack);
			String str = strVal.getStringValue();
			if(str != null && str.indexOf('.') != -1)
			{
				retType = Type.TYPE_REAL;
			}
			else
			{
				retType = Type.TYPE_INTEGER;
			}
		}
		else
		{
			retType = Type.TYPE_INTEGER;
		}
		return retType;
	}

	public Value evaluate(IVariableStack stack) 
	{
	    Value strVal = getOperandAt(0).evaluate(stack);
	    if(strVal.isNull())
	    {
	        return new NullValue();
	    }
	    if(strVal.canBeString())
	    {
	        String str = strVal.getStringValue();
	        String format = null;
            
	        // The format is taken only when operand 1 exists, does not evaluate to null and is a
	        // string; otherwise null is passed to the factory.
	        if (getOperandAt(1) != null)
	        {
	            Value formatVal = getOperandAt(1).evaluate(stack);
	            if (!formatVal.isNull())
	            {
	                if (formatVal.isString())
	                    format = formatVal.getStringValue();
	            }
	        }
	        Value v = null;
	        try
	        {
	            // Same dot test as getType: "1.0" parses as real and "10" as integer.
	            if(str.indexOf('.') != -1)
	            {
	                v = ValueFactory.createValueFromString(Type.TYPE_REAL,str,format);
	            }
	            else
	            {
	                v = ValueFactory.createValueFromString(Type.TYPE_INTEGER, str,format);
	            }
	        } 
	        catch (ParseException e)
	        {
	            // Text the factory cannot parse yields a null value rather than propagating the
	            // ParseException.
	            v = new NullValue();
	        }
	        return v;
	    }
	    else
	    {
	        // A non-null input that cannot be a string is an error, and the message shows both the
	        // operand and its value.
	        throw new RuntimeException("Input to operation '" + getOperatorString() + "' was not a string. " + getOperandAt(0).getDisplayString() + "=>" + strVal.getDisplayString());
	    }
	}
	public static String getOperatorString() 
	{
		return "strToNumber";
	}
	
	
	
	public String getOperandName(int ndx)
    {
        switch(ndx)
        {
            case 0:
                return "string";
            case 1:
                return "numberFormat";
            default:
                return super.getOperandName(ndx);
        }
    }

	static Type[][][] getValidationKey()
	{
		return MathOperationsUtil.generateValidationKey(CONVERTSN_VALIDATION_KEY);
	}

    public int getDefaultOperandCount()
    {
        return 2;
    }
}
