package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.commons.util.ZonedDecimal;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.text.ParseException;

/**
 * Converts a string representing a zoned decimal number to an actual
 * number.  Produces a decimal or integer value depending on input.  
 */
public class ZonedDecimalStringToNumberOperation extends FunctionOperation {

	private static final transient long serialVersionUID = -4013304003829936515L;

	/**
	 * Each signature lists the operand types in order, followed by the result type. The second
	 * signature lets the divisor be a null operand.
	 */
	private static final transient Expression.Type[][][] CONVERTZDSN_VALIDATION_KEY = new Expression.Type[][][] {
		{
			{Expression.Type.TYPE_STRING},
			{Expression.Type.TYPE_INTEGER},
			{Expression.Type.TYPE_REAL}
		},
		{
			{Expression.Type.TYPE_STRING},
			{Expression.Type.TYPE_NULL}, /* because "null" is accepted as a value here, and isn't changed to a zero, we have to allow a null operand in order to get to the null */
			{Expression.Type.TYPE_REAL}
		}
	};

    /**
     * Constructor to create empty function - processor may impose limits on the
     * number of arguments.
    */
	public ZonedDecimalStringToNumberOperation() {
	    super(2);
	}
    
    /**
     * Copy constructor.
     * 
	 * @param copyFrom
	 */
	public ZonedDecimalStringToNumberOperation(ZonedDecimalStringToNumberOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}
	
	@NoMigration
	public void setStringToConvert(Expression exp) {
		this.setOperandAt(0, exp);
	}
	
	@NoMigration
	public void setDivisor(Expression exp) {
		this.setOperandAt(1, exp);
	}
    
    @Override
    public Expression.Type getType(IVariableStack stack) {
        return Expression.Type.TYPE_REAL;
    }

    @Override
    public Value evaluate(IVariableStack stack) {
    	// Both operands are evaluated up front, even when the string turns out to be null.
    	Value strVal = this.getOperandAt(0).evaluate(stack), div  = this.getOperandAt(1).evaluate(stack);
    	if (strVal.isNull()) {
    		// If the value is null, well, then everything is null.
    		return new NullValue();
    	}
    	
    	// A non-null value that cannot be read as a string is an error, unlike a null value or an
    	// unparseable string.
    	if (!strVal.canBeString()) {
    		throw new RuntimeException("Input to operation '" + getOperatorString() + "' was not a string. " + 
    				getOperandAt(0).getDisplayString() + "=>" + strVal.getDisplayString());
    	}
    	String str = strVal.getStringValue();
    	
    	Value v = null;
        
		try {
			// Expose the number from the String as a long integer ...
			// This will have the correct sign if the String is a (leading or trailing) signed ZD,
			// but if it's unsigned, it will have the correct magnitude, but will always be positive.
			long number = ZonedDecimal.zdStringToLong(str);
			// The divisor is applied only when it is a non-null numeric value. Otherwise the whole
			// number is returned as an integer.
			if (!div.isNull() && div.isNumeric()) {
				// Divide down by 10 to the powerOfTen if it's declared
				int pow10 = div.getNumericValue().intValue();
				// Zero or a negative power leaves the number undivided. For example, -1 still
				// yields the integer 12345.
				if (pow10 > 0) {
					// Use arithmetic to avoid loosing significance by converting to string and parsing
					double divisor = Math.pow(10, pow10);
					double result = number / divisor;
					v = new RealValue(result);
				} else {
					// Exponent is invalid - treat as zero
					v = new IntegerValue(number);
				}
			} else {
				v = new IntegerValue(number);
			}
		} catch (ParseException e) {
			v = new NullValue();
		}
        return v;
    }
    
    @SuppressWarnings("nls")
	public static String getOperatorString() {
        return "ZDStrToNumber";
    }

    /**
     * Return indices for validation map - 
     * 
     * @return the VALIDATION_KEY
     */
    static Expression.Type[][][] getValidationKey() {
        return CONVERTZDSN_VALIDATION_KEY;
    }
    
    @Override
    public int getDefaultOperandCount() {
        return 2;
    }
    
    @Override
    @SuppressWarnings("nls")
	public String getOperandName(int ndx) {
    	switch(ndx) {
	    	case 0:
	    		return "zonedDecimalString";
	    	case 1:
	    		return "divisor";
    	}
    	
    	return super.getOperandName(ndx);
    }

}
