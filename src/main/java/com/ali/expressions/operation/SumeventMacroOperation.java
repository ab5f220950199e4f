/*
 * Sums the numeric elements of an array value that satisfy a condition, within an index range, for
 * the "sum in range" macro. For each element, macroEvaluate binds it to CURRENT_ELEMENT_VAR on the
 * variable stack so the condition expression can read it. It then evaluates the condition and
 * removes the binding before moving on.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

public class SumeventMacroOperation extends MacroOperation {

	private static final long serialVersionUID = -8752568752686416706L;

	static private final transient Expression.Type[][][] VALIDATION_KEY = {//
			{ { Expression.Type.TYPE_ARRAY_INTEGER, Expression.Type.TYPE_ARRAY_REAL }, //
					{ Expression.Type.TYPE_BOOLEAN }, // Condition
					{ Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_NULL }, //
					{ Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_NULL }, //
					{ Expression.Type.TYPE_DOES_NOT_EXIST } } //
	};

	static Expression.Type[][][] getValidationKey() {
		return MathOperationsUtil.generateValidationKey(VALIDATION_KEY);
	}

	public SumeventMacroOperation() {
	}

	public SumeventMacroOperation(SumeventMacroOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	@Override
	protected Value macroEvaluate(IVariableStack stack, ArrayValue array, Expression cond, int start, int stop) {

		double sum = 0;
		// The range runs from start inclusive to the smaller of stop and the array size, so [1, 2,
		// 3, 4] with start 1 and stop 10 visits 2, 3 and 4.
		int end = (array.getArraySize() < stop ? array.getArraySize() : stop);
		for (int currentIndex = start; currentIndex < end; currentIndex++) {
			Value v = array.getArrayElement(currentIndex);
			stack.putValue(CURRENT_ELEMENT_VAR, v);
			// Null elements are skipped without evaluating the condition.
			if (!v.isNull())
				if (cond.evaluate(stack).getBooleanValue())
					sum += v.getNumericValue().doubleValue();
			stack.removeValue(CURRENT_ELEMENT_VAR);
		}
		// The total builds up as a double; arrays of integer elements round it back to an integer
		// value.
		if (array.getElementType() == Expression.Type.TYPE_INTEGER)
			return new IntegerValue(Math.round(sum));
		return new RealValue(sum);
	}

	public static String getOperatorString() {
		return "sum in range";
	}

}
