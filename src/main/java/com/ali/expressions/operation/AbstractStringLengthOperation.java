/*
 * Template for string functions that return an integer. evaluate resolves the single operand, maps
 * a null input to a null result and rejects values that cannot be strings. It then hands the
 * string to the subclass's execute and wraps the returned int in an IntegerValue.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

/**
 * Computes an integer (such as the length) from the input string.
 */
public abstract class AbstractStringLengthOperation extends FunctionOperation {

    private static final long serialVersionUID = 1668269673712342919L;

    /**
     * One string operand and an integer result. The last group matches the type that getType
     * reports.
     */
    private static final transient Type[][][] VALIDATION_KEY = {
            {
                    {Type.TYPE_STRING},
                    {Type.TYPE_INTEGER}
            }
    };

    public AbstractStringLengthOperation() {
        super(1);
    }
    
    public AbstractStringLengthOperation(AbstractStringLengthOperation copyFrom) throws InstantiationException {
        super(copyFrom);
    }

    @Override
    public Type getType(IVariableStack stack) {
        return Type.TYPE_INTEGER;
    }

    @Override
    public Value evaluate(IVariableStack stack) {
        Value inputVal = getOperandAt(0).evaluate(stack);
        // if input is null return null
        if (inputVal.isNull()) {
            return new NullValue();
        }

        if (!inputVal.canBeString()) {
            throw new RuntimeException("The string to operation '" + getOperatorString() + "' was not a string.");
        }

        String input = inputVal.getStringValue();
        return new IntegerValue(execute(input));
    }

    /**
     * Called only after the null and string checks pass. The int it returns becomes the
     * operation's integer result.
     */
    abstract public int execute(String input);

    @Override
    public String getOperandName(int ndx) {
        String retval = "";
        switch (ndx) {
            case 0:
                retval = "string";
                break;
            default:
                retval = super.getOperandName(ndx);
        }

        return retval;
    }

    static Type[][][] getValidationKey() {
        return VALIDATION_KEY;
    }

    @Override
    public int getDefaultOperandCount() {
        return 1;
    }
}
