/*
 * A one-operand "dayOfWeek" function that returns a date's weekday as an integer. A null date
 * propagates as a NullValue. The date is placed on a Gregorian calendar and the DAY_OF_WEEK field
 * is read back.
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

public class DayOfWeekOperation extends FunctionOperation
{
	private static final transient long serialVersionUID = 3211975657464826411L;
	private final static transient Expression.Type[][][] DAYOFWEEK_VALIDATION_KEY = {{
		{Expression.Type.TYPE_DATE},
		{Expression.Type.TYPE_INTEGER}
	}};

	public DayOfWeekOperation(DayOfWeekOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}

	public DayOfWeekOperation()
	{
		// Declares exactly one operand, the date.
		super(1);
	}

	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		return Expression.Type.TYPE_INTEGER;
	}

	@Override
	public Value evaluate(IVariableStack stack)
	{
		Value v = getOperandAt(0).evaluate(stack);
		if(v.isNull())
		{
			return new NullValue();
		}

		Date dt = v.getDateValue(stack);

		// The calendar uses the JVM's default time zone, so the weekday of an instant near
		// midnight depends on where the code runs.
		Calendar cal = new GregorianCalendar();
		cal.setTime(dt);
		// Calendar numbers days from 1 for Sunday to 7 for Saturday, so a Wednesday yields 4.
		int val = cal.get(Calendar.DAY_OF_WEEK);
		return new IntegerValue(val);
	}

	static public String getOperatorString()
	{
		return "dayOfWeek";
	}

	static Expression.Type[][][] getValidationKey()
	{
		return DAYOFWEEK_VALIDATION_KEY;
	}

	@Override
	public int getDefaultOperandCount()
	{
		return 1;
	}

	@Override
	public String getOperandName(int ndx)
	{
		// Only index 0 has its own label; any other index uses the inherited name.
		switch(ndx)
		{
			case 0:
				return "date";
			default:
				return super.getOperandName(ndx);
		}
	}
}
