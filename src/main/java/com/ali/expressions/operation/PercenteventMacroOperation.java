package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

/**
 * <b>% in Range Macro Operation</b> <br><br>
 * calculates the percentage of times a certain condition is true.
 */
public class PercenteventMacroOperation extends MacroOperation
{
    private static final long serialVersionUID = 1869405659848265922L;

    /**
     *  operation signature, as an array of types.<br><br>
     */
    private static final transient Expression.Type[][][] VALIDATION_KEY= {
        {
            // operand 0:
            {Expression.Type.TYPE_ARRAY_INTEGER, Expression.Type.TYPE_ARRAY_DATE,
                Expression.Type.TYPE_ARRAY_REAL, Expression.Type.TYPE_ARRAY_STRING, 
                Expression.Type.TYPE_ARRAY_BOOLEAN},
            // operand 1:
            {Expression.Type.TYPE_BOOLEAN},
            // operand 2:
            {Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_NULL},
            // operand 3:
            {Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_NULL},

            // return type:
            {Expression.Type.TYPE_REAL}
        }
    };
    /**
     * @return the operation signature, as an array of arrays of types (which can be
     *          undefined, meaning that it can accept any (compatible) type as an
     *          input).<br><br>
     */
    static Expression.Type[][][] getValidationKey() {
        // Operand 0 must be an array and operand 1 the boolean condition. Start and stop also
        // accept TYPE_NULL.
        return VALIDATION_KEY;

    }

    /**
     * Constructor for PercenteventMacroOperation. <br><br>
     */
    public PercenteventMacroOperation()
    {
    }

    /**
     * Constructs a PercenteventMacroOperation from another one.
     * @param   copyFrom
     */
    public PercenteventMacroOperation(PercenteventMacroOperation copyFrom)
    throws InstantiationException
    {
	super(copyFrom);
    }

    /**
     * Performs the specific array macro operation.
     *
     * @param   array A reference to the array value on which to
     *          perform the macro operation.
     * @param   start Starting array index.
     * @param   stop Ending array index.
     * @return  A Value that contains the result of the operation.
     */
    @Override
    protected Value macroEvaluate(IVariableStack stack, ArrayValue array,
                               Expression cond, int start, int stop)
    {
        int eventCounter = 0;
        int totalCounter = 0;

        // The array size itself needs to be adjusted if it is
        // superceeded by a lower 'stop' value.
        int end = (array.getArraySize() < stop ? array.getArraySize() : stop);

        // end is the smaller of the array size and stop, and stop is exclusive: size 10, start 2,
        // stop 5 visits indices 2, 3 and 4.
        for (int currentIndex = start ; currentIndex < end ; currentIndex++)
	    {
		Value v = array.getArrayElement(currentIndex);
		// The condition reads the element under CURRENT_ELEMENT_VAR, so the value must be on the
		// stack before cond is evaluated.
		stack.putValue (CURRENT_ELEMENT_VAR, v);
                // Null elements count toward neither the events nor the total. An array of only
                // nulls therefore gives a null result.
                if(v.isNull() == false) // ignore null
                {
                    if (cond.evaluate(stack).getBooleanValue())
                        eventCounter++;
                    totalCounter++;
                }
		// Removed after each element so the variable does not outlive the loop.
		stack.removeValue (CURRENT_ELEMENT_VAR);
        }

        // no element counted: no percentage
        if (totalCounter == 0)
            return new NullValue(2);

        // Calculate the percentage.
        double percentage =
	    (
             // casting one of the arguments to double forces the calculation
             // to be done using doubles.
	     (double) eventCounter /
	     (double) totalCounter
             )
	    *100; //translate to percentage value
        // 3 events among 4 non-null elements gives 0.75 * 100 = 75.0.
        return new RealValue (percentage);
    } // macroEvaluate()

    /**
   * Returns the string that can be used to display this operation to the user in an 'operator' style display form.
   *
   */
    public static String getOperatorString()
    {
        // Registry lookups by name use this exact string, spaces included.
        return "% in range";
    }

    /**
     * Returns the return type of the operation using the stack as
     * resolution for any variables found. The type returned is
     * always {@link com.ali.expressions.Expression.Type#TYPE_REAL Real}.
	 * @param stack - the variable stack.
     */
    @Override
    public Expression.Type getType(IVariableStack stack)
    {
        return Expression.Type.TYPE_REAL;
    }
}
