/*
 * A one-operand "floor" function that rounds a number down to the nearest integer. Unlike exp, a
 * null operand and a non-numeric operand both yield a NullValue instead of throwing. The value is
 * processed as a double, floored, and returned as an IntegerValue.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

public class FloorOperation extends FunctionOperation
{
	private static final long serialVersionUID = -3244331812645292318L;
	/**
	 * A template expanded by MathOperationsUtil.generateValidationKey, with an integer result.
	 */
	private final static transient Expression.Type[][][] FLOOR_VALIDATION_KEY = {{
		{Expression.Type.TYPE_DOES_NOT_EXIST},
		{Expression.Type.TYPE_INTEGER}
	}};
	
	public FloorOperation()
	{
		super(1);
	}
	
	public FloorOperation(FloorOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}
	
	@Override
	public int getDefaultOperandCount()
	{
		return 1;
	}
	
	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		return Expression.Type.TYPE_INTEGER;
	}
	
	@Override
	public Value evaluate(IVariableStack stack)
	{
		Value val = getOperandAt(0).evaluate(stack);
		if(val.isNull() || !val.canBeNumeric())
		{
			return new NullValue();
		}
		else
		{
			// Conversion goes through a double, so precision is limited to double range and
			// digits.
			BigDecimal precise = BigDecimal.valueOf(val.getNumericValue().doubleValue());
			// Math.floor rounds toward negative infinity: 3.9 becomes 3.0 and -2.5 becomes -3.0.
			precise = BigDecimal.valueOf(Math.floor(precise.doubleValue()));
			// The floored double is already whole, so Math.round only converts it to a long; -3.0
			// becomes -3.
			return new IntegerValue(Math.round(precise.doubleValue()));	
		}
	}
	
	static public String getOperatorString()
	{
		return "floor";
	}
	
	static Expression.Type[][][] getValidationKey()
	{
		return MathOperationsUtil.generateValidationKey(FLOOR_VALIDATION_KEY);
	}
	
	@Override
	public String getOperandName(int ndx)
	{
		switch(ndx)
		{
			case 0:
				return "number";
			default:
				return super.getOperandName(ndx);
		}
	}
}
