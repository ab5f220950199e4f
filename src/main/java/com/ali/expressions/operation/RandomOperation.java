package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.util.Random;

/**
 * <b>random(&lt;seed&gt;)</b> <br><br>
 *
 * A <i>random number generator</i>.
 * The method <code>evaluate()</code> of this class has been
 * over-ridden.
 *
 * @see Operation
 */
public class RandomOperation extends FunctionOperation
{

    // serialVersionUID is used for serialization and identifies a
    // particular version of a class. A failed deserialization happens
    // if two different versions (i.e., different serialVersionUIDs) of
    // serialized objects are compared.
    private static final long serialVersionUID = 2192374014042328246L;

    /**
     *  operation signature, as an array of types.<br><br>
     */
    private static final transient Expression.Type[][][] RANDOM_VALIDATION_KEY = {
        {
            // operand 0:
            {Expression.Type.TYPE_DOES_NOT_EXIST},
            // return type:
            {Expression.Type.TYPE_REAL}
        },
    };

    /**
     * @return the operation signature, as an array of arrays of types (which can be
     *          undefined, meaning that it can accept any (compatible) type as an
     *          input).<br><br>
     */
    static Expression.Type[][][] getValidationKey()
    {
        return MathOperationsUtil.generateValidationKey(RANDOM_VALIDATION_KEY);
    }


    /**
     * Random generator with an optional seed value.
     */
    private transient Random random;

    /**
     * <i>Random number Operation</i> Constructor. <br><br>
     *
     * Calls the superclass constructor with one operand.
     */
    public RandomOperation()
    {
        // A single operand, the optional seed.
        super (1);
    }

    /**
     * Constructs a RandomOperation from another one.
     * @param   copyFrom
     */
    public RandomOperation (RandomOperation copyFrom)
    throws InstantiationException
    {
        super (copyFrom);
    }

    /**
     * Returns the fixed size of this operation - for
     * <code>RandomOperation</code> is <i>1</i>.
     *
     * @return 1
     */

    @Override
    public int getDefaultOperandCount()
    {
        return 1;
    }

    /**
     * Returns the return type of the operation, which is always
     * {@link com.ali.expressions.Expression.Type#TYPE_REAL Real}.
     *
     * @return <code>{@link com.ali.expressions.Expression.Type#TYPE_REAL Real}</code>
     */
    @Override
    public Expression.Type getType (IVariableStack stack)
    {
        return Expression.Type.TYPE_REAL;
    }

    /**
     * Causes the internal Random object to be recreated
     * on the next evaluation.
     */
    public void resetXXX()
    {
        // The next evaluate re-reads the seed operand; the same seed then restarts the same
        // sequence.
        random = null;
    }

    /**
     * Evaluates the <i>random</i> operation.
     *
     * @param stack
     * @return a random real value
     */
    @Override
    public Value evaluate(IVariableStack stack)
    {
        // The generator is built once and kept, so later changes to the seed operand have no
        // effect until resetXXX. Being transient, it is null after deserialization, and a seeded
        // generator restarts from its seed. nextDouble gives values in [0.0, 1.0).
        if(random == null)
        {
            // evaluate the first operand
            Value numVal = getOperandAt(0).evaluate(stack);

            // is it a number or a null value?
            if(numVal.isNull())
                // we do not need a seed
                random = new Random ();
            else
            {
                // it's a number, so use it as the seed value
                long seed = numVal.getNumericValue(stack).longValue();
                // A real seed is reduced by longValue; for 3.9 that gives 3.
                random = new Random(seed); // store the seed
            }
        }
        // one way or the other, we need a random number
        return new RealValue(random.nextDouble());
    }

    /**
   * Returns the string that can be used to display this operation to the user in an 'operator' style display form.
   *
   */
    public static String getOperatorString()
    {
        return "random";
    }

    /**
     * Returns the parameter name given an argument index.
     * @param ndx
     */
    @Override
    public String getOperandName(int ndx)
    {
        switch(ndx)
        {
            // Operand 0 is the seed; a null seed gives an unseeded generator.
            case 0: return "seed";
            default: return super.getOperandName(ndx);
        }
    }

    /**
     * Returns the superclass hashcode.
     * @see Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Kept equal to the superclass hash; the generator state plays no part.
        return super.hashCode();
    }
}
