/*
 * Evaluates its single operand as a date and returns that date's calendar year as an integer
 * value, or a null value when the operand evaluates to null. The operator string and validation
 * key describe the function to the code that registers it.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class YearOperation extends FunctionOperation {
	
	private static final transient long serialVersionUID = 3346444436715762400L;
	
	/**
	 * One signature: a date operand, followed by an integer entry that matches what getType
	 * reports.
	 */
	private static final transient Expression.Type[][][] YEAR_VALIDATION_KEY = new Expression.Type[][][] {
		{
			{Expression.Type.TYPE_DATE},
			{Expression.Type.TYPE_INTEGER}
		}
	};	
	
	/**
	 * Copy constructor.
	 * 
	 * @param copyFrom
	 */
	public YearOperation(YearOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}
	
	public YearOperation() {
		super(1);
	}
	
	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_INTEGER;
	}

	@Override
	public Value evaluate(IVariableStack stack) {
		Value v = getOperandAt(0).evaluate(stack);
		
		// Checked before getDateValue, so a null operand gives a null result instead of a date
		// conversion.
		if (v.isNull()) {
			// If the value is null, well, then everything is null.
			return new NullValue();
		}
		
		Date dt = v.getDateValue(stack);
		
		// A new GregorianCalendar uses the JVM's default time zone, so an instant near New Year
		// can yield different years on differently configured machines.
		Calendar cal = new GregorianCalendar();
		cal.setTime(dt);
		int val = cal.get(Calendar.YEAR);
		
		return new IntegerValue(val);
	}
	
	@SuppressWarnings("nls")
	public static String getOperatorString() {
		return "year";
	}

	/**
	 * @return the VALIDATION_KEY
	 */
	static Expression.Type[][][] getValidationKey() {
		return YEAR_VALIDATION_KEY;
	}

	@Override
	public int getDefaultOperandCount() {
		return 1;
	}
	
	@Override
	@SuppressWarnings("nls")
	public String getOperandName(int ndx) {
		// Only index 0 has a name here; any other index falls back to the superclass.
		switch(ndx) {
		case 0:
			return "date";
		}
		
		return super.getOperandName(ndx);
	}
}
