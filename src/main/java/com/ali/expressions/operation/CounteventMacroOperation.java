/*
 * Counts how many elements of an array, within an index range, satisfy a boolean condition, and
 * returns the count as an integer. macroEvaluate receives the array, the condition expression and
 * the start and stop bounds. For each index it evaluates the element and binds it on the variable
 * stack under CURRENT_ELEMENT_VAR so the condition can refer to it. It then evaluates the
 * condition and removes the binding before moving on.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

/**
 * Counts the number of occurrences over a range in an array of the event.
 */
public class CounteventMacroOperation extends MacroOperation
{
	private static final long serialVersionUID = -5379442336534822792L;

	/**
	 * A single signature of five slots: an array of any element type, a boolean condition, two
	 * slots that accept an integer or null, and a final integer matching the type getType reports.
	 */
	private final static transient Expression.Type[][][] VALIDATION_KEY = {{
		{Expression.Type.TYPE_ARRAY_INTEGER, Expression.Type.TYPE_ARRAY_DATE, Expression.Type.TYPE_ARRAY_REAL, Expression.Type.TYPE_ARRAY_STRING, Expression.Type.TYPE_ARRAY_BOOLEAN},
		{Expression.Type.TYPE_BOOLEAN},
        {Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_NULL},
        {Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_NULL},
        {Expression.Type.TYPE_INTEGER}
	}};
	
	static Expression.Type[][][] getValidationKey()
	{
		return VALIDATION_KEY;
	}

	public CounteventMacroOperation()
	{
		super();
	}
	
	public CounteventMacroOperation(CounteventMacroOperation copyFrom) throws InstantiationException
	{
		super(copyFrom);
	}
	
	@Override
	protected Value macroEvaluate(IVariableStack stack, ArrayValue array, Expression cond, int start, int stop)
	{
		int eventCounter = 0;
		
		int currentIndex = start;
		// Stop is exclusive and is clamped to the array size. With size 5 and stop 10 the loop
		// visits start through 4; with stop 3 it visits start through 2. If start is at or past
		// end, the loop never runs and the count is 0.
		int end = array.getArraySize()<stop?array.getArraySize():stop;
		if(end==0)
		{
			System.out.println("array size was 0");
		}
		
		Value v;
		for(;currentIndex<end;++currentIndex)
		{
			Value elemval = array.getArrayElement(currentIndex);
			// A missing element is bound as a NullValue, so the condition still runs with the
			// element variable defined.
			if(elemval!=null)
			{
				v = elemval.evaluate(stack);
			}
			else
			{
				System.out.println("start "+start+" stop "+stop);
				v = new NullValue();
			}
			// The binding must be in place before the condition is evaluated, because the
			// condition reads the current element from the stack.
			stack.putValue(CURRENT_ELEMENT_VAR, v);
			if(cond.evaluate(stack).getBooleanValue())
			{
				eventCounter++;
			}
			// Removing the binding after each element keeps it from outliving the loop.
			stack.removeValue(CURRENT_ELEMENT_VAR);
		}
		
		return new IntegerValue(eventCounter);
	}

	static public String getOperatorString()
	{
		return "total in range";
	}

	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		return Expression.Type.TYPE_INTEGER;
	}
}
