/*
 * Scans the selected index range of an array and returns the largest element that is non-null and
 * satisfies the condition, which reads the element from the variable stack. The array element type
 * decides whether the result is an IntegerValue or a RealValue.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

/**
 * Returns the maximum value of the array elements in the range that satisfy the condition.
 * Same semantics as {@link MacroOperation}.
 *
 */
public class MaxeventMacroOperation extends MacroOperation
{
	private static final long serialVersionUID = 4439009388332957490L;
	/**
	 * The only wildcard is the result bunch, so expansion gives two rows, one with an INTEGER
	 * result and one with a REAL result.
	 */
	private static final transient Type[][][] VALIDATION_KEY =
			new Type[][][]
	        {
			    { { Type.TYPE_ARRAY_INTEGER	, Type.TYPE_ARRAY_REAL }	, { Type.TYPE_BOOLEAN }   , { Type.TYPE_INTEGER, Type.TYPE_NULL } , { Type.TYPE_INTEGER, Type.TYPE_NULL } , { Type.TYPE_DOES_NOT_EXIST } },
	        };

	static Type[][][] getValidationKey()
	{
		return MathOperationsUtil.generateValidationKey(VALIDATION_KEY);
	}

	/**
	 * Default constructor.
	 */
	public MaxeventMacroOperation()
	{
	}

	/**
	 * Copy constructor.
	 */
	public MaxeventMacroOperation( final MaxeventMacroOperation copyFrom ) throws InstantiationException
	{
		super( copyFrom );
	}

    /**
     * @see com.ali.expressions.operation.MacroOperation#macroEvaluate(com.ali.expressions.IVariableStack,com.ali.expressions.value.ArrayValue,
               com.ali.expressions.Expression, int, int)
     */
	protected Value macroEvaluate( final IVariableStack stack, ArrayValue array, Expression condition, int start, int stop  ) 
	{
		// When no element qualifies, max stays at negative infinity, which Math.round turns into
		// Long.MIN_VALUE for integer arrays and RealValue receives unchanged.
		double max = Double.NEGATIVE_INFINITY;

		// Determine the last index and force not to overflow
		final int end = array.getArraySize() < stop ? array.getArraySize() : stop;
		// For example [3, null, 7, 5] with the condition element < 6 over 0..4 skips the null,
		// rejects 7 and gives 5.
		for( int currentIndex = start; currentIndex < end; currentIndex++)
		{
			Value v = array.getArrayElement( currentIndex );
			stack.putValue( CURRENT_ELEMENT_VAR, v );
			if( !v.isNull() && condition.evaluate( stack ).getBooleanValue() )
			{
				BigDecimal currentValue = BigDecimal.valueOf( v.getNumericValue().doubleValue() );
				if( currentValue.doubleValue() > max )
				{
					max = currentValue.doubleValue();
				}
			}
			// Each index puts and then removes the variable, so it is absent from the stack once
			// the loop ends.
			stack.removeValue( CURRENT_ELEMENT_VAR );
		}

		// integer arrays yield an integer result
		if ( array.getElementType() == Type.TYPE_INTEGER )
			return new IntegerValue( Math.round( max ) );
		else
			return new RealValue( max );
	}

	public static String getOperatorString()
	{
		return "max val in range";
	}
}
