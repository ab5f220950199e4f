/*
 * Returns the cumulative probability of a normal distribution up to an integration limit. It reads
 * mean, variance and limit from operands 0 to 2 and passes them to Colt's Probability.normal.
 */
package com.ali.expressions.operation;

import cern.jet.stat.Probability;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

/**
 * Wraps Colt's normal operation.
 *
 */
public class NormalOperation extends AbstractColtOperation
{
    private static final long serialVersionUID = 6462316951079534743L;
    
    static String[] arguments = {"mean", "variance", "integrationLimit"};

    public NormalOperation(final NormalOperation copyFrom) throws InstantiationException
    {
        super(copyFrom);
    }

    public NormalOperation()
    {
        super(arguments.length);
    }

    static public String getOperatorString()
    {
        return "normal";
    }
    @Override
    protected String[] getArguments() { return arguments;  }


    @Override
    public Value evaluate(final IVariableStack stack)
    {
        Value meanValue = this.getOperandAt(0).evaluate(stack);
        Double meanDouble = meanValue.getNumericValue().doubleValue();

        Value varianceValue = this.getOperandAt(1).evaluate(stack);
        // The second operand is a variance, not a standard deviation: for a standard deviation of
        // 2 it must be 4.
        Double varianceDouble = varianceValue.getNumericValue().doubleValue();

        Value integrationLimitValue = this.getOperandAt(2).evaluate(stack);
        Double integrationLimitValueDouble = integrationLimitValue.getNumericValue().doubleValue();

        // Example: mean 0, variance 1 and limit 0 give 0.5, the area left of the mean.
        Double probability = Probability.normal(meanDouble, varianceDouble, integrationLimitValueDouble);
        // A NaN result is logged and still returned as a real value.
        if(probability.isNaN())
        	logNan(stack, getOperatorString());
        return ValueFactory.createRealValue(probability.doubleValue());
    }
}
