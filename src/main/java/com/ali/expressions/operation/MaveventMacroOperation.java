package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

/**
 * Provides the moving average for event macro functions, e.g. (mov avg in range( val, cond, startIdx, endIdx ). Same
 * semantics as {@link MacroOperation}.
 */
public class MaveventMacroOperation extends MacroOperation
{
	private static final long serialVersionUID = 4851035796591108920L;
	/**
	 * This key has no wildcards because the result is always REAL. It is returned as is, without
	 * generateValidationKey.
	 */
	private static final transient Type[][][] VALIDATION_KEY =
			new Type[][][]
		{
		    { { Type.TYPE_ARRAY_INTEGER	, Type.TYPE_ARRAY_REAL 	}	, { Type.TYPE_BOOLEAN }	, { Type.TYPE_INTEGER, Type.TYPE_NULL } , { Type.TYPE_INTEGER, Type.TYPE_NULL }	, { Type.TYPE_REAL } }
		};

	static Type[][][] getValidationKey()
	{
		return VALIDATION_KEY;
	}

	/**
	 * Default constructor.
	 */
	public MaveventMacroOperation()
	{
	}

	/**
	 * Copy constructor.
	 */
	public MaveventMacroOperation( final MaveventMacroOperation copyFrom ) throws InstantiationException
	{
		super( copyFrom );
	}

    /**
     * @see com.ali.expressions.operation.MacroOperation#macroEvaluate(com.ali.expressions.IVariableStack,com.ali.expressions.value.ArrayValue,
               com.ali.expressions.Expression,int,int)
     */
	protected Value macroEvaluate( final IVariableStack stack, ArrayValue array, Expression condition, int start, int stop )
	{
		// Clamps stop to the array size.
		int currentIndex = array.getArraySize() < stop ? array.getArraySize() : stop;
		BigDecimal result = BigDecimal.valueOf(0.0);

		// check for the last good value to start with 
		int ndx = findNextGoodValue( stack, array, condition, currentIndex - 1, start);
		// When no element qualifies, the result stays 0.0 rather than NULL.
		if( ndx >= 0 )
			result = BigDecimal.valueOf(array.getArrayElement( ndx ).getNumericValue().doubleValue() );

		// walk backwards, averaging each further good value with the running result
		while( ndx >= start )
		{
			ndx--;
			ndx = findNextGoodValue( stack, array, condition, ndx, start);
			if( ndx >= start )
			{
				BigDecimal y = BigDecimal.valueOf(array.getArrayElement( ndx ).getNumericValue().doubleValue() );
				result = result.add(y);
				// Halving each step weights lower indices more. For example, 2, 4, 8 at indices
				// 0..2 gives (8+4)/2 = 6, then (6+2)/2 = 4. Dividing a finite decimal by 2 always
				// terminates, so divide() does not throw here.
				result = result.divide(BigDecimal.valueOf(2));
			}
		}
		return new RealValue( result ); 
	}

	private int findNextGoodValue( IVariableStack stack, ArrayValue array, Expression cond, int ndx, int end )
	{
		for( int i = ndx; i >= end; i-- )
		{
			Value v = array.getArrayElement( i );
			// On a match the method returns before the removal below, so CURRENT_ELEMENT_VAR still
			// holds the matched element afterwards.
			stack.putValue( CURRENT_ELEMENT_VAR, v );
			if( !v.isNull() && cond.evaluate( stack ).getBooleanValue() )
				return  i;
			stack.removeValue( CURRENT_ELEMENT_VAR );
		}

		// -1 is below any valid start, which ends the caller's loop.
		return -1;
	}
	
	public static String getOperatorString()
	{
		return "mov avg in range";
	}
	
	/* (non-Javadoc)
	 * @see com.ali.expressions.operation.MacroOperation#getType(com.ali.expressions.IVariableStack)
	 */
	public Type getType(final IVariableStack stack)
	{
		//this return type is specific to this operator
		return Type.TYPE_REAL;
	}
}
