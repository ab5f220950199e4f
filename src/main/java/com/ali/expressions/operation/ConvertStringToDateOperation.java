/*
 * Parses a string operand into a date value using a SimpleDateFormat pattern from the second
 * operand. A null input gives a null value and a non-string operand is an error; text that does
 * not parse in full is logged and also yields a null value rather than an exception.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.DateValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertStringToDateOperation extends FunctionOperation
{		
    private static final long serialVersionUID = 3025054701660524847L;
    /**
     * One signature: a string input, a string pattern and a date result.
     */
    private static final transient Type[][][] CONVERTDS_VALIDATION_KEY = {
        {  /* convert String to Date       */
            {Type.TYPE_STRING},
            {Type.TYPE_STRING},
            {Type.TYPE_DATE}
        },
    };

	public ConvertStringToDateOperation()
	{
		super(2);
	}

	public ConvertStringToDateOperation(ConvertStringToDateOperation copyFrom) throws InstantiationException 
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

	public Type getType(IVariableStack stack) 
	{
		return Type.TYPE_DATE;
	}

	public Value evaluate(IVariableStack stack) 
	{
	    Value dateVal = getOperandAt(0).evaluate(stack);
	    // Checked before the format operand is evaluated, so a null input never evaluates the
	    // pattern.
	    if(dateVal.isNull())
	    {
	        return new NullValue();
	    }
	    if(!dateVal.canBeString())
	    {
	        throw new RuntimeException("The first argument to operation '" + getOperatorString() + "' was not a string.");
	    }
	    
	    Value formatVal = getOperandAt(1).evaluate(stack);
	    if(!formatVal.canBeString())
	    {
	        throw new RuntimeException("The second argument to operation '" + getOperatorString() + "' was not a string.");
	    }
	    
	    
	    String dateStr = dateVal.getStringValue(); 
        String formatStr = formatVal.getStringValue(); 
        
        // An illegal pattern throws IllegalArgumentException from this constructor, and it is not
        // caught here.
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        // Stays a null value unless the full-consumption check below succeeds.
        Value returnVal = new NullValue();
        ParsePosition pp = new ParsePosition(0);
        // Parsing with a ParsePosition returns null on failure instead of throwing, and leaves the
        // index where parsing stopped. Example: pattern "dd" applied to "12x" stops at index 2 of
        // 3, so the text is rejected.
        Date d = format.parse(dateStr,pp);
        // only accept the date when the whole string was consumed
        if(d != null && pp.getIndex() == dateStr.length() && pp.getErrorIndex() == -1)
        {
            returnVal = new DateValue(d);
        }    		
        else
        {
            logger.error("Unable to parse '" + dateStr + "' as a date.");
        }
        return returnVal;
	}
	public static String getOperatorString() 
	{
		return "stringToDate";
	}
	
	public String getOperandName(int ndx)
    {
        switch(ndx)
        {
            case 0:
                return "string";
            case 1:
                return "dateFormat";
            default:
                return super.getOperandName(ndx);
        }
    }

	static Type[][][] getValidationKey()
	{
		return CONVERTDS_VALIDATION_KEY;
	}

    public int getDefaultOperandCount()
    {
        return 2;
    }
}
