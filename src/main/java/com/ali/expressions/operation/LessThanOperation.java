package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

public class LessThanOperation extends BinaryOperation {
    private static final long serialVersionUID = 5024063071154061378L;

	/**
	 * Constructs a new <code>LessThanOperation</code>
	 */
	public LessThanOperation() {
		super();
	}

	public LessThanOperation(LessThanOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}
	

	@Override
	public Type getType(IVariableStack stack) {
		return Type.TYPE_BOOLEAN;
	}

    @Override
    public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue) {
        // TRUE only when compare returns exactly -1. Equal values (0) and any other result give
        // FALSE.
        if (leftValue.compare(stack, rightValue) == -1)
            return BooleanValue.TRUE;

        return BooleanValue.FALSE;
    }

/**
	 * Returns the operator's string.
	 * 
	 * @return The operator's string.
	 */
	public static String getOperatorString(){
		return "<";
	}

	/**
   * The validation key is based on the left and right side of the expression and the result (which is a boolean).
   */
    private static final transient Type[][][] LESS_VALIDATION_KEY = new Type[][][] { 
    	{ { Type.TYPE_TIME },{ Type.TYPE_TIME },{ Type.TYPE_BOOLEAN } },
    	{ { Type.TYPE_DOES_NOT_EXIST },{ Type.TYPE_DOES_NOT_EXIST },{ Type.TYPE_BOOLEAN } } };

	/**
	 * Returns the validation key for this expression.
	 * 
	 * @return The validation key.
	 */
    static Type[][][] getValidationKey() {
		// The time and DOES_NOT_EXIST rows are passed through
		// MathOperationsUtil.generateValidationKey rather than returned directly.
		return MathOperationsUtil.generateValidationKey(LESS_VALIDATION_KEY);
	}

}
