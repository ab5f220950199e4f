package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

/**
 * Provides the natural log of a number
 *
 */
public class LogOperation extends FunctionOperation {
	private static final long serialVersionUID = -6847535632310653155L;

	/**
     * Constructs a new <code>LogOperation</code>
     */
    public LogOperation() {
        super(1);
    }

    public LogOperation(LogOperation copy) throws InstantiationException {
        super(copy);
    }

    /**
     * @see com.ali.expressions.operation.FunctionOperation#getDefaultOperandCount()
     */
    @Override
    public int getDefaultOperandCount() {
        return 1;
    }

    @Override
    public Type getType(IVariableStack stack) {
        return Type.TYPE_REAL;
    }

    /**
     * @see com.ali.expressions.Expression#evaluate(IVariableStack)
     */
    @SuppressWarnings("unchecked")
	@Override
    public Value evaluate(IVariableStack stack) {
        Value val = getOperandAt(0).evaluate(stack);

        // A null input yields a null result instead of an error.
        if (val.isNull())
            return new NullValue();

        if (!val.canBeNumeric())
            throw new RuntimeException("Input to operation " + getOperatorString() + " was not numeric");

    	// The result is the natural log of the value as a double. An input of 0 gives -Infinity
    	// and a negative input gives NaN, and both are wrapped as a RealValue.
    	return new RealValue(Math.log(BigDecimal.valueOf(val.getNumericValue().doubleValue()).doubleValue()));
    }

    /**
     * Returns the operator's string.
     * 
     * @return The operator's string.
     */
    public static String getOperatorString() {
        return "ln";
    }

    /**
     * The validation key is based on the single numeric element in the expression and the result, which is a real.
     */
    private static final transient Type[][][] LOG_VALIDATION_KEY = new Type[][][] { { { Type.TYPE_DOES_NOT_EXIST },
            { Type.TYPE_REAL } } };

    /**
     * Returns the validation key for this expression.
     * 
     * @return The validation key.
     */
    static Type[][][] getValidationKey() {
        // The single-operand row is expanded by MathOperationsUtil.generateValidationKey; the
        // result is always TYPE_REAL, matching getType.
        return MathOperationsUtil.generateValidationKey(LOG_VALIDATION_KEY);
    }

    @Override
    public String getOperandName(int ndx) {
        switch (ndx) {
            case 0:
                return "number";
            default:
                return super.getOperandName(ndx);
        }
    }

}
