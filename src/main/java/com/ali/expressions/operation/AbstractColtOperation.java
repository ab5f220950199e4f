/*
 * Base for probability operations that produce a real number. Subclasses supply the operand names
 * through getArguments, which also sets the default operand count and the name shown for each
 * operand. getType reports a real result. logNan handles a NaN result: it logs the operands and
 * then throws, so a NaN never comes back as a value.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;

import org.apache.log4j.Logger;

/**
 * Abstract class for probability function operations using Colt.
 */
public abstract class AbstractColtOperation extends FunctionOperation {

    private static final long serialVersionUID = -8085168294808278732L;

    protected static transient Logger log = Logger.getLogger(AbstractColtOperation.class);

    public AbstractColtOperation(AbstractColtOperation copyFrom) throws InstantiationException {
        super(copyFrom);
    }

    @Override
    public Type getType(IVariableStack stack) {
        return Type.TYPE_REAL;
    }

    public AbstractColtOperation(int argumentCount) {
        super(argumentCount);
	}

	/**
	 * Three integer-or-real operand slots followed by the real result type. getValidationKey
	 * passes this through MathOperationsUtil.generateValidationKey instead of returning it
	 * directly.
	 */
	private static transient Type[][][] VALIDATION_KEY = {
        {
            {Type.TYPE_INTEGER, Type.TYPE_REAL},
            {Type.TYPE_INTEGER, Type.TYPE_REAL},
            {Type.TYPE_INTEGER, Type.TYPE_REAL},
            {Type.TYPE_REAL}
        }
    };

    public static Type[][][] getValidationKey() {
        return MathOperationsUtil.generateValidationKey(VALIDATION_KEY);
    }

    @Override
	public int getDefaultOperandCount() {
		return getArguments().length;
	}

	/**
	 * Never returns normally, because it always throws a RuntimeException after logging. The loop
	 * logs each operand expression from getOperandAt, not an evaluated value.
	 */
	protected void logNan(IVariableStack stack, String operationName) {
        log.error("evaluation of " + operationName + " " + "probability function results in NaN (not a number)");
        for (int index = 0; index < getOperandCount(); index++) {
		log.error("\tstack value for operand " + index + ": " + getOperandAt(index));
        }
		throw new RuntimeException("Result is NaN for operation: " + operationName);
    }

	@Override
	public String getOperandName(int ndx) {
		String retval = "";
		// Indexes past the subclass's argument list fall back to the generic name from the
		// superclass.
		if (ndx < getArguments().length) {
			retval = getArguments()[ndx];
		} else {
			retval = super.getOperandName(ndx);
		}
		return retval;
	}

	protected abstract String[] getArguments();

}
