package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

/**
 * <b>OR</b> <br><br>
 *
 * An <i>OR Operation</i>.
 *         
 * @see Operation
 */
public class OrOperation extends BooleanJoiningOperation {
    private static final long serialVersionUID = 2862083622883165845L;
    
    /**
     * A single block with boolean operands and a boolean return. That all-boolean return is what
     * makes isConditonalOperation true for OR.
     */
    private static final transient Expression.Type[][][] OR_VALIDATION_KEY= { 
        {
            // operand 0:
            {Expression.Type.TYPE_BOOLEAN},
            // operand 1:
            {Expression.Type.TYPE_BOOLEAN},
            // return type:
            {Expression.Type.TYPE_BOOLEAN}
        }
    };

    /**
     * Constructs an OrOperation from another one.
     */
    public OrOperation(OrOperation copyFrom) throws InstantiationException {
	super (copyFrom);
    }

    /**
     * Constructor for OrOperation. <br><br>
     *
     * Just calls the superclass constructor with the same signature.
     */
    public OrOperation() {
    }

    /**
     * Returns {@link com.ali.expressions.Expression.Type#TYPE_BOOLEAN Boolean}.
	 * @param stack  - the variable stack.
     */
    @Override
    public Expression.Type getType(IVariableStack stack) {
        return Expression.Type.TYPE_BOOLEAN;
    }

    /**
     * Evaluates the <i>Or</i> operation on a pair of <i>BooleanValues</i>. <br><br>
     *
     * @see Value#canBeBoolean()
     *
	 * @param stack  - the variable stack.
     * @param leftValue
     * @param rightValue
     */
    @Override
    public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue) {
        // Both inputs are checked before either is read; a non-boolean input throws rather than
        // yielding false.
        if(leftValue.canBeBoolean() && rightValue.canBeBoolean())
        {
            // Java's || short-circuits, so when the left value is true the right value's boolean
            // is never read.
            if(leftValue.getBooleanValue(stack) || rightValue.getBooleanValue(stack))
                return BooleanValue.TRUE;
            else
                return BooleanValue.FALSE;
        }
        else
            throw new RuntimeException("One of the inputs to operation '"+this.getOperatorString()+"' was not boolean.");
    }
    
    
    
    /**
     * Returns the string that can be used to display this operation to the user in an 'operator' style display form.
     * 
     */
    public static String getOperatorString()
    {
    	// The registry matches this exact string in getOperationByName and
    	// createOperationFromOperator.
    	return "OR";
    }

    /**
     * @return the operation signature, as an array of arrays of types (which can be
     *          undefined, meaning that it can accept any (compatible) type as an
     *          input).<br><br>
     */
    static Expression.Type[][][] getValidationKey() {
        return OR_VALIDATION_KEY;

    }
}
