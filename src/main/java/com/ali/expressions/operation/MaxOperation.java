/*
 * Computes the larger of two numeric operands as an expression node. getType picks INTEGER or REAL
 * from the operands' evaluated types, unless the node has a parent, and evaluate then compares
 * either as BigDecimal or as long. When one operand is null, evaluate returns the other without
 * comparing. getValidationKey expands one all-wildcard template into the concrete type rows for
 * two operands and a result.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

/**
 * A 'max' function that returns the max of its operands. 
 * If either operand is REAL, the result is REAL.
*/
public class MaxOperation extends FunctionOperation
{
    private static final transient long serialVersionUID = 1413493727608577952L;
    /**
     * Three wildcard bunches, two operands then the result, which the expansion turns into five
     * rows: INTEGER,INTEGER,INTEGER; INTEGER,INTEGER,REAL; REAL,INTEGER,REAL; INTEGER,REAL,REAL;
     * REAL,REAL,REAL.
     */
    private static final transient Type[][][] MAX_VALIDATION_KEY = new Type[][][]
            {{{Type.TYPE_DOES_NOT_EXIST}, {Type.TYPE_DOES_NOT_EXIST}, {Type.TYPE_DOES_NOT_EXIST}}};

    /**
     * Copy constructor.
     */
    public MaxOperation( final MaxOperation copyFrom ) throws InstantiationException
    {
        super(copyFrom);
    }

    /**
     * Default constructor.
     */
    public MaxOperation()
    {
        super( 2 );
    }

    /**
     * @param exp the first operand
     */
    @NoMigration
    public void setLeftOperand( final Expression exp ) 
    {
        setOperandAt(0, exp);
    }

    /**
     * @param exp the second operand
     */
    @NoMigration
    public void setRightOperand( final Expression exp )
    {
        setOperandAt(1, exp);
    }

    public Type getType( final IVariableStack stack)
    {
        Expression leftEx = getOperandAt( 0 );
        Expression rightEx = getOperandAt( 1 );

        if (getParentExpression() != null)
            return Type.TYPE_REAL; // nested in another expression: always real
        
        if (leftEx != null && rightEx != null) 
        {
            // The type is decided from evaluated values, so each call to getType evaluates both
            // operands, and evaluate triggers this again after its own evaluation of them.
            Value left = leftEx.evaluate(stack);
            Value right = rightEx.evaluate(stack);

            if ( (left != null && left.getType(stack) == Type.TYPE_REAL) 
                    || (right != null && right.getType(stack) == Type.TYPE_REAL))
                return Type.TYPE_REAL;
        }
        // Reached when either operand is missing or neither value is REAL, e.g. 3 and 5 give
        // INTEGER.
        return Type.TYPE_INTEGER;
    }

    /**
     * @see com.ali.expressions.operation.Operation#evaluate(com.ali.expressions.IVariableStack)
     */
    public Value evaluate( final IVariableStack stack )
    {
        final Value leftValue = getOperandAt(0).evaluate(stack);
        final Value rightValue = getOperandAt(1).evaluate(stack);
        
        // If the left value is null, the right one is returned as it is, even when it is null too,
        // so max(null, null) yields the right null.
        if (leftValue.isNull())
            return rightValue;         // return non-null value if there is one.
        else if (rightValue.isNull())
            return leftValue;
        
        // For example 2 and 2.5 take the REAL path and yield 2.5 as a RealValue, while 2 and 7
        // compare as longs and yield IntegerValue 7.
        if (getType(stack) == Type.TYPE_REAL) 
        {
            BigDecimal left = getOperandAsBigDecimal( stack, leftValue );
            BigDecimal right = getOperandAsBigDecimal( stack, rightValue );
            return new RealValue( left.max( right ) );
        }
        else
            return new IntegerValue( Math.max( leftValue.getNumericValue( stack ).longValue(), 
                                               rightValue.getNumericValue( stack ).longValue() ) );
    }

    /**
     * Returns the string representing this operation.
     */
    public static String getOperatorString()
    {
        return "max";
    }

    static Type[][][] getValidationKey()
    {
        return MathOperationsUtil.generateValidationKey(MAX_VALIDATION_KEY);
    }

    /**
     * @see com.ali.expressions.operation.Operation#getDefaultOperandCount()
     */
    public int getDefaultOperandCount() 
    {
        return 2;
    }

    /**
     * @see com.ali.expressions.operation.Operation#getOperandName(int)
     */
    public String getOperandName( final int ndx )
    {
        // Both operands share the same label; indices past 1 fall back to the superclass.
        switch( ndx )
        {
            case 0:
                return "number";
            case 1:
                return "number";
            default:
                return super.getOperandName( ndx );
        }
    }

}
