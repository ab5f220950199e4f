/*
 * Formats a date operand as text with a SimpleDateFormat pattern taken from the second operand.
 * The operands are evaluated and checked in order, date first, and the pattern is compiled anew on
 * every call.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertDateToStringOperation extends FunctionOperation
{		
    private static final long serialVersionUID = 3177951423129407633L;
    /**
     * One signature: a date input, a string pattern and a string result.
     */
    private static final transient Type[][][] CONVERTDS_VALIDATION_KEY = {
        {  /* convert Date to String       */
            {Type.TYPE_DATE},
            {Type.TYPE_STRING},
            {Type.TYPE_STRING}
        },
    };

	public ConvertDateToStringOperation()
	{
		super(2);
	}

	public ConvertDateToStringOperation(ConvertDateToStringOperation copyFrom) throws InstantiationException 
	{
		super(copyFrom);
	}
	
	public Type getType(IVariableStack stack) 
	{
		return Type.TYPE_STRING;
	}

	@NoMigration
    public void setDateToConvert(Expression exp)
    {
        setOperandAt(0,exp);
    }
    
    @NoMigration
    public void setFormatString(Expression exp)
    {
        setOperandAt(1, exp);
    }
	
	public Value evaluate(IVariableStack stack) 
	{
	    Value dateVal = getOperandAt(0).evaluate(stack);
	    if(!dateVal.canBeDate())
	    {
	        throw new RuntimeException("The first argument to operation '" + getOperatorString() + "' was not a date.");
	    }
	    
	    // The format operand is evaluated only after the date has passed its check.
	    Value formatVal = getOperandAt(1).evaluate(stack);
	    if(!formatVal.canBeString())
	    {
	        throw new RuntimeException("The second argument to operation '" + getOperatorString() + "' was not a string.");
	    }
	    
	    Date dateStr = dateVal.getDateValue(); 
        String formatStr = formatVal.getStringValue(); 
        try
        {
            // SimpleDateFormat uses the JVM's default locale and time zone. An illegal pattern
            // makes the constructor throw IllegalArgumentException, which is rethrown with the
            // pattern text in the message.
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            return new StringValue(format.format(dateStr));
        }
        catch (IllegalArgumentException iaee)
        {
            throw new RuntimeException("Incorrect date format '" + formatStr + "'");
        }
	}
	public static String getOperatorString() 
	{
		return "dateToString";
	}
	
	public String getOperandName(int ndx)
    {
        switch(ndx)
        {
            case 0:
                return "date";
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
