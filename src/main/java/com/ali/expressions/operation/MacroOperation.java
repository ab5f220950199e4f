package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

import org.apache.log4j.Logger;

/**
 * A macro operation (sum, avg, etc) is an operation that performs operations on arrays {@link ArrayValue}.
 * 	The semantics of the evaluation are defined by the individual operation.  All macro operations take these operands:
 * 	
 *  <br>array: an integer or real array (e.g. flowRate)
 *  <br>condition: must be a boolean expression; the current array element is available under {@link #CURRENT_ELEMENT_VAR}
 *  <br>start index: first array index to evaluate (inclusive), defaults to 0
 *  <br>end index: array index at which evaluation stops (exclusive), defaults to the array size
 *  <br>
 *  <br>A NULL value is returned if either index is out of the array range, if the start index is past the end index,
 *  <br>if the array contains only nulls, or if the selected range contains only nulls.
 *  
 *  @see MaxeventMacroOperation 
 *  @see MaveventMacroOperation
 */
public abstract class MacroOperation extends Operation
{
	private static final long serialVersionUID = 6966771867211496919L;
	protected static final transient Logger log = Logger.getLogger( MacroOperation.class );

	/**
	 * In macro functions, the current array element is stored in the {@link IVariableStack} under this name, so that it can easily be 
	 * retrieved while evaluating the condition.
	 */
	public static final transient String CURRENT_ELEMENT_VAR = "$arrayelement";
	
	/**
	 * Order must match the *_OPERAND indices 0..3, because getOperandName indexes this array
	 * directly.
	 */
	static final transient String[] operandDescriptions = new String[] { "array", "condition","start index", "end index" };
	public static final transient int ARRAY_OPERAND = 0;
	public static final transient int CONDITION_OPERAND = 1;
	public static final transient int START_OPERAND = 2;
	public static final transient int STOP_OPERAND = 3;

	/**
	 * Default constructor.
	 */
	public MacroOperation()
	{
		// Four operand slots, one per *_OPERAND constant. The start and stop defaults are NULL, so
		// evaluate falls back to index 0 and the array size.
		super( 4 );
		setConditionOperand( new BinaryOperation() );
		setStartOperand( new NullValue() );
		setStopOperand( new NullValue() );
	}
	
	/**
	 * Copy constructor.
	 * @param copyFrom the {@link MacroOperation} to make a copy of.
	 * @throws InstantiationException if this object could not be made.
	 */
	public MacroOperation( final MacroOperation copyFrom ) 
		throws InstantiationException
	{
		super( copyFrom );
	}

	/**
	 * Returns the display strings for the arity of this operation.
	 * @see #operandDescriptions For the list of description.
	 * @see Expression#getOperandName(int) For more information.
	 * @param ndx the index of the operand to return.
	 */
	public String getOperandName( int ndx )
	{
		// Indices outside 0..3 are answered by the superclass.
		return ( ndx >= 0 && ndx < 4 ) ? operandDescriptions[ndx] : super.getOperandName( ndx );
	}
	
	/**
	 * Returns the number of operands that this operation accepts.
	 */
	public int getDefaultOperandCount()
	{
		return 4;
	}
	
	/**
	 * Evaluates this macro operation with the given variable stack.
	 * @param stack the {@link IVariableStack} for evaluation of this macro.
	 * @return a {@link Value} that is the result of the evaluation.
	 */
	public Value evaluate( final IVariableStack stack )
	{
		Value arrayOperand 	= getOperandAt( ARRAY_OPERAND ).evaluate( stack );
		Expression condition	= getOperandAt( CONDITION_OPERAND );
		// A missing or NULL condition is replaced by constant true for this evaluation only, so
		// every non-null element qualifies. The operand slot itself is left unchanged.
		if( condition == null || condition instanceof NullValue )
			condition = new BooleanValue( Boolean.TRUE );
		// The parent link is set on every call, including for the substituted constant.
		condition.setParentExpression( this );
		Value startValue 		= getOperandAt( START_OPERAND ).evaluate( stack );
		Value stopValue 		= getOperandAt( STOP_OPERAND ).evaluate( stack );

		// verify arguments
		if (arrayOperand == null)
			throw new RuntimeException( "An operand was null for operation '" + getDisplayString() + "'" );		
		if (! arrayOperand.canBeArray())
				throw new RuntimeException( "An array operand in not of 'Array' type" );
		// Only the condition's type is checked here. Its value is evaluated per element inside
		// macroEvaluate.
		if (!condition.getType( stack ).equals( Type.TYPE_BOOLEAN ))
			throw new RuntimeException( "A condition operand returns " + condition.getType( stack ).getTypeName() + " instead of a boolean type." );
		
		// cast operand types
		arrayOperand.setParentExpression( this );
		// The cast depends on the canBeArray() check above. Any value that passes that check must
		// be an ArrayValue.
		ArrayValue arrayVal = (ArrayValue) arrayOperand;
		int start = 0;
		int stop = 0;
		// A null or NULL start keeps 0. Fractional indices are truncated by intValue(), e.g. 2.7
		// becomes 2.
		if (startValue != null && !startValue.isNull()) 
		{
			start 				= startValue.getNumericValue().intValue();
		} 
		if (stopValue != null && !stopValue.isNull())			
		{	
			stop 				= stopValue.getNumericValue().intValue();
		} 
		else 
		{
			// A null or NULL stop selects through the end of the array. For example, size 5 gives
			// the range [0, 5).
			stop = arrayVal.getArraySize();			
		}
		
		// A start equal to the array size is accepted. For example, with size 5, start 5 passes
		// and start 6 yields NULL. Both bounds failures return the same NULL code.
		if (start < 0 || start > arrayVal.getArraySize()) 
		{ // start index in array is bad
			log.debug( "Start index value '" + start + "' is out of bounds for Array[0, " + arrayVal.getArraySize() + "]." );
			return new NullValue( 26 );					
		} 
		else if (stop < 0 || stop > arrayVal.getArraySize()) 
		{ // end index in array is bad
			log.debug( "End index value '" + stop + "' is out of bounds for Array[0, " + arrayVal.getArraySize() + "]." );
			return new NullValue( 26 );
		} 
		else if (start > stop) 
		{ // swap of indices
			// Only start > stop is rejected, so start == stop passes on to the checks below.
			return new NullValue( 13 );
		} 
		else if (arrayVal.isAllNull()) 
		{ // null array
			// Indices are already valid here. The whole-array check comes first, so an all-null
			// array yields this NULL whatever the range. The sub-range fragment check that follows
			// runs only when the range is not the full [0, size).
			log.debug( "Macro input array was empty or contained only nulls." );
			return new NullValue( 2 );
		}
		else if ((start > 0 || stop < arrayVal.getArraySize()) && arrayVal.isNullFragment( start, stop ))
			return new NullValue( 2 );
		else
			return macroEvaluate( stack, arrayVal, condition, start, stop );
	}

	/**
	 * Macro operations implement their evaluation here; it is called by {@link #evaluate(IVariableStack)} 
	 * once the operands and the index range have been checked.
	 */
	protected abstract Value macroEvaluate( IVariableStack stack, ArrayValue arrayVal, Expression condition, int start, int stop );
	
	/**
	 * Retrieves the display string of this operation.
	 * @return a display string.
	 */
	public String getDisplayString()
	{
		// A null operand leaves its slot empty but keeps the ", " separator, so the remaining
		// operands stay in their positions.
		StringBuffer displayString = new StringBuffer();
		displayString.append( OperationRegistry.getOperatorDisplayString( getClass() ) ).append( "(" );
		for ( int i = 0; i < super.getOperandCount(); i++ )
		{
			if ( getOperandAt( i ) != null )
				displayString.append( getOperandAt( i ).getDisplayString() );
			if ( i < getOperandCount() - 1 )
				displayString.append( ", " );
		}
		displayString.append( ")" );
		return displayString.toString();
	}
	
	/**
	 * Returns an {@link String} representing the operation, usually the operator.
	 * @return a {@link String}.
	 */
	public String getEvaluationString()
	{
		// Same layout as getDisplayString, but it uses each operand's evaluation string.
		StringBuffer evalString = new StringBuffer();
		evalString.append( OperationRegistry.getOperatorDisplayString( getClass() ) ).append( "(" );
		for ( int i = 0; i < super.getOperandCount(); i++ )
		{
			if ( getOperandAt( i ) != null )
				evalString.append( getOperandAt( i ).getEvaluationString() );
			if ( i < getOperandCount() - 1 )
				evalString.append( ", " );
		}
		evalString.append( ")" );
		return evalString.toString();	
	}

    /**
     * Prints to stdout, indenting one tab per tree level. A missing operand prints as NULL.
     */
    public void debugDumpTree( final String baseStr )
    {
        final String opStr = OperationRegistry.getOperatorDisplayString( getClass() );
        System.out.println( baseStr + opStr );
        for ( int i = 0; i < getOperandCount(); ++i )
        {
            if ( getOperandAt( i ) == null )
                System.out.println( baseStr + "\tNULL" );
            else
                getOperandAt( i ).debugDumpTree( baseStr + "\t" );
        }
    }

    /**
	 * @param arrayOperand the arrayOperand to set
	 */
	@NoMigration
	public void setArrayOperand( final Expression arrayOperand ) 
	{
		// The operand is stored even when null. Only a non-null operand gets this operation as its
		// parent. The other setters follow the same rule.
		setOperandAt( ARRAY_OPERAND, arrayOperand );
		if( arrayOperand != null )
			arrayOperand.setParentExpression( this );
	}

	/**
	 * @return the arrayOperand
	 */
	public Expression getArrayOperand() 
	{
		return getOperandAt( ARRAY_OPERAND );
	}

	/**
	 * @param conditionOperand the conditionOperand to set
	 */
	@NoMigration
	public void setConditionOperand( final Expression conditionOperand ) 
	{
		setOperandAt( CONDITION_OPERAND, conditionOperand );
		if( conditionOperand != null )
			conditionOperand.setParentExpression( this );
	}

	/**
	 * @return the conditionOperand
	 */
	public Expression getConditionOperand() 
	{
		return getOperandAt( CONDITION_OPERAND );		
	}
	
	/**
	 * @param startOperand the startOperand to set
	 */
	@NoMigration
	public void setStartOperand( final Expression startOperand ) 
	{
		setOperandAt( START_OPERAND, startOperand );
		if( startOperand != null )
			startOperand.setParentExpression( this );
	}

	/**
	 * @return the startOperand
	 */
	public Expression getStartOperand() 
	{
		return getOperandAt( START_OPERAND );
	}

	/**
	 * @param stopOperand the stopOperand to set
	 */
	@NoMigration
	public void setStopOperand( final Expression stopOperand ) 
	{
		setOperandAt( STOP_OPERAND, stopOperand );
		if( stopOperand != null )
			stopOperand.setParentExpression( this );
	}

	/**
	 * @return the stopOperand
	 */
	public Expression getStopOperand() 
	{
		return getOperandAt( STOP_OPERAND );
	}
	
	/* (non-Javadoc)
	 * @see com.ali.expressions.operation.Operation#isValidExpression(com.ali.expressions.VariableStack)
	 */
	public ValidationError isValidExpression( final VariableStack stack ) 
	{
		final ValidationError status = new ValidationError( this );
		// This stays TYPE_DOES_NOT_EXIST when the array operand is missing or not an array. The
		// current-element placeholder then gets that type.
		Type arrType = Type.TYPE_DOES_NOT_EXIST;
		if (getArrayOperand() == null ) {
			status.addErrorMessage( new ErrorMessage( "Array Parameter cannot be null", ErrorMessage.Severity.ERROR) );
		} else if (! getArrayOperand().getType(stack).isArray()) {
			status.addErrorMessage( new ErrorMessage( "Array Parameter must be an array type, was " + getArrayOperand().getType( stack ).getTypeName(), ErrorMessage.Severity.ERROR) );
		} else {
			arrType = getArrayOperand().getType( stack ).getArrayElementType(  );
		}
		
		// The placeholder must be on the stack before the operands and condition are typed, so
		// expressions that refer to CURRENT_ELEMENT_VAR resolve.
		stack.putValue( CURRENT_ELEMENT_VAR, ValueFactory.createTypedValue( arrType ) );
		
		// Operand validation runs while the placeholder is present.
		final ValidationError parentErrors = super.isValidExpression( stack );

		// validate the condition
		if (getConditionOperand() != null && getConditionOperand().getType( stack ) != Type.TYPE_BOOLEAN )
			status.addErrorMessage( new ErrorMessage( "The Condition Parameter must be a boolean type", ErrorMessage.Severity.ERROR ) );				
				
		// Removed only after both checks have run, so the placeholder does not reach sibling
		// expressions validated afterwards.
		stack.removeValue(  CURRENT_ELEMENT_VAR );
		//Add the errors for the parameters
		status.addErrorMessages( parentErrors.getErrors(  ) );

		return status;
	}

	/* (non-Javadoc)
	 * @see com.ali.expressions.operation.Operation#getType(com.ali.expressions.IVariableStack)
	 */
	public Type getType(final IVariableStack stack)
	{
		// A missing or non-array operand gives REAL.
		if (getArrayOperand() != null && getArrayOperand().getType( stack  ).isArray() )
			return getArrayOperand().getType(stack).getArrayElementType();
		else
			return Type.TYPE_REAL;
	}
}
