/*
 * Returns the value below which a given probability of a normal distribution lies, for the given
 * mean and standard deviation. Colt's Probability.normalInverse gives the standard normal quantile
 * z, which is then scaled as mean plus standard deviation times z.
 */
package com.ali.expressions.operation;

import cern.jet.stat.Probability;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

/**
 * Wraps Colt's normal inverse, scaled by the given mean and standard deviation.
 *
 */
public class NormalInverseOperation extends AbstractColtOperation
{
    private static final long serialVersionUID = -805029528265800602L;
    
    static String[] arguments = {"probability", "mean", "standardDeviation"};

    public NormalInverseOperation(final NormalInverseOperation copyFrom) throws InstantiationException
    {
        super(copyFrom);
    }

    public NormalInverseOperation()
    {
        super(arguments.length);
    }

    public static String getOperatorString()
    {
        return "normalInverse";
    }
    @Override
    protected String [] getArguments() { return arguments; }


    @Override
    public Value evaluate(final IVariableStack stack)
    {
        Value probabilityValue = this.getOperandAt(0).evaluate(stack);
        Double probability = probabilityValue.getNumericValue().doubleValue();

        Value meanValue = this.getOperandAt(1).evaluate(stack);
        Double mean = meanValue.getNumericValue().doubleValue();

        Value stdDeviationValue = this.getOperandAt(2).evaluate(stack);
        Double stdDeviation = stdDeviationValue.getNumericValue().doubleValue();

        Double z = Probability.normalInverse(probability);
        // A NaN quantile is logged but not stopped; it flows into the returned real value.
        if(z.isNaN())
        	logNan(stack, getOperatorString());	    
        Double adjustment = stdDeviation * z;
        // Example: probability 0.975, mean 10 and deviation 2 give a z of about 1.96 and a result
        // of about 13.92.
        Double x = mean + adjustment;
        return ValueFactory.createRealValue(x.doubleValue());
    }
}
