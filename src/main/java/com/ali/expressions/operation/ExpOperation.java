/*
 * A one-operand "exp" function computing e raised to a number, always returned as a real. A null
 * operand yields a NullValue, while a non-null operand that is not numeric raises a
 * RuntimeException. Integer and real operands are both accepted, as the two validation signatures
 * show.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

public class ExpOperation extends FunctionOperation
{
	private static final transient long serialVersionUID = -7774701812775301921L;
	/**
	 * Two signatures, one real and one integer input, both producing a real.
	 */
	private final static transient Expression.Type[][][] EXPX_VALIDATION_KEY = {{
		{Expression.Type.TYPE_REAL},
		{Expression.Type.TYPE_REAL}
	},
	{
		{Expression.Type.TYPE_INTEGER},
		{Expression.Type.TYPE_REAL}
	}};

	public ExpOperation(ExpOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}

	public ExpOperation()
	{
		super(1);
	}

	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		return Expression.Type.TYPE_REAL;
	}

	@Override
	public Value evaluate(IVariableStack stack)
	{
		Value v = getOperandAt(0).evaluate(stack);
		if(v.isNull())
		{
			return new NullValue();
		}
		else if(!v.canBeNumeric())
		{
			throw new RuntimeException("The input to operation '" + getOperatorString() + "' was not numeric.");
		}
		else
		{
			// The number passes through a double, so precision is that of double arithmetic. For
			// example, exp(1) evaluates to 2.718281828459045.
			BigDecimal x = BigDecimal.valueOf(v.getNumericValue().doubleValue());
			return new RealValue(Math.exp(x.doubleValue()));
		}
	}

	static public String getOperatorString()
	{
		return "exp";
	}

	static Expression.Type[][][] getValidationKey()
	{
		return EXPX_VALIDATION_KEY;
	}

	@Override
	public int getDefaultOperandCount()
	{
		return 1;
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
