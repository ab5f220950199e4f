/*
 * Writes a value into one slot of an array and returns that array. The operands are the array, the
 * element and the index, and the three setters fill these slots. evaluate evaluates all three
 * operands, turns the index into an int, and stores the element only when the array accepts that
 * index, so an out-of-range index leaves the array as it was and raises no error. The value
 * returned is the array object the first operand produced, changed in place.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.Value;

public class SetArrayElementOperation extends FunctionOperation {

    private static final transient long serialVersionUID = -1905419407441540986L;

    /**
     * Each signature pairs an array type with the element types it accepts, null included, an
     * integer index, and the same array type as the result; integer and real arrays each take
     * either numeric kind.
     */
    private final static transient Type[][][] SET_ELEMENT_VALIDATION_KEY = {
            {
                    {Type.TYPE_ARRAY_STRING},
                    {Type.TYPE_STRING, Type.TYPE_NULL},
                    {Type.TYPE_INTEGER},
                    {Type.TYPE_ARRAY_STRING},
            },
            {
                    {Type.TYPE_ARRAY_INTEGER},
                    {Type.TYPE_INTEGER, Type.TYPE_REAL, Type.TYPE_NULL },
                    {Type.TYPE_INTEGER},
                    {Type.TYPE_ARRAY_INTEGER},
            },
            {
                    {Type.TYPE_ARRAY_REAL},
                    {Type.TYPE_REAL, Type.TYPE_INTEGER, Type.TYPE_NULL },
                    {Type.TYPE_INTEGER},
                    {Type.TYPE_ARRAY_REAL},
            },
            {
                    {Type.TYPE_ARRAY_DATE},
                    {Type.TYPE_DATE, Type.TYPE_NULL },
                    {Type.TYPE_INTEGER},
                    {Type.TYPE_ARRAY_DATE},
            },
            {
                {Type.TYPE_ARRAY_TIME},
                {Type.TYPE_TIME, Type.TYPE_NULL },
                {Type.TYPE_INTEGER},
                {Type.TYPE_ARRAY_TIME},
            },
            {
                    {Type.TYPE_ARRAY_BOOLEAN},
                    {Type.TYPE_BOOLEAN, Type.TYPE_NULL },
                    {Type.TYPE_INTEGER},
                    {Type.TYPE_ARRAY_BOOLEAN},
            }
    };

    public SetArrayElementOperation() {
    	super(3);
    }

    public SetArrayElementOperation(SetArrayElementOperation copyFrom) throws InstantiationException {
    	super(copyFrom);
    }
    
    /**
     * Operand order matters because evaluate reads the slots by position: 0 is the array, 1 the
     * element, 2 the index.
     */
    @NoMigration
    public void setArray(final Expression exp) {
        this.setOperandAt(0, exp);
    }

    @NoMigration
    public void setElement(final Expression exp) {
        this.setOperandAt(1, exp);
    }
 
    @NoMigration
    public void setIndex(final Expression exp) {
        this.setOperandAt(2, exp);
    }

    /**
     * Prefers the array operand's type; without it, the array type is derived from the element's
     * type through getArrayContainerType, and TYPE_DOES_NOT_EXIST is reported when neither is set.
     */
    public Type getType(IVariableStack stack) {
        final Expression exp =  getOperandAt(0);
        if(exp != null) {
            return exp.getType(stack);
        }
        final Expression val = getOperandAt(1);
        if(val != null) {
            return val.getType(stack).getArrayContainerType();
        }
        return Type.TYPE_DOES_NOT_EXIST;
    }

    public Value evaluate(IVariableStack stack) {
        // The cast requires the first operand to yield an ArrayValue; any other value raises
        // ClassCastException.
        final ArrayValue array = (ArrayValue)getOperandAt(0).evaluate(stack);
        final Value element = getOperandAt(1).evaluate(stack);
        final Value position = getOperandAt(2).evaluate(stack);

        // intValue truncates a real index, so 2.7 addresses slot 2.
        final int idx = position.getNumericValue().intValue();
        if(array.isValidArrayIndex(idx)){
        	array.setElement(idx, element);
        }
        return array;
    }

    public static String getOperatorString() {
        return "setElement";
    }

    static Type[][][] getValidationKey() {
        return SET_ELEMENT_VALIDATION_KEY;
    }

    @Override
    public int getDefaultOperandCount() {
        return 3;
    }

    @Override
    public String getOperandName(int ndx) {
        switch (ndx) {
            case 0:
                return "array";
            case 1:
                return "value";
            case 2:
                return "indexPosition";
            default:
                return super.getOperandName(ndx);
        }
    }
}
