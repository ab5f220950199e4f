/*
 * Helpers shared by the tests. op creates an operation from its operator text through
 * OperationRegistry and sets its operands by position. eval evaluates such a tree against a new,
 * empty VariableStack. The one-letter factories wrap Java values in the matching Value classes.
 */
package com.ali.expressions;

import com.ali.expressions.operation.Operation;
import com.ali.expressions.operation.OperationRegistry;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.DateValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.ReferenceValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds expression trees the way a caller does: operations from OperationRegistry, real values.
 */
public final class Trees {

	private Trees() {
	}

	public static Operation op(String operator, Expression... operands) {
		Operation op = OperationRegistry.createOperationFromOperator(operator);
		// The operands fill slots 0, 1, 2 and so on, in the order they are passed.
		for (int i = 0; i < operands.length; i++) {
			op.setOperandAt(i, operands[i]);
		}
		return op;
	}

	public static Value eval(String operator, Expression... operands) {
		// Each call uses a new, empty stack, so a reference operand finds no variables here.
		return op(operator, operands).evaluate(new VariableStack());
	}

	public static IntegerValue i(long value) {
		return new IntegerValue(value);
	}

	public static RealValue r(double value) {
		return new RealValue(value);
	}

	public static StringValue s(String value) {
		return new StringValue(value);
	}

	public static ReferenceValue ref(String name) {
		return new ReferenceValue(name);
	}

	/**
	 * The text must be in year-month-day form, such as 2024-03-01, as every test passes it.
	 */
	public static Value date(String yyyyMMdd) {
		return DateValue.createDateFromString(yyyyMMdd);
	}

	/**
	 * elementType is the type of each element, not of the array; the values keep the order they
	 * are given in.
	 */
	public static ArrayValue array(Expression.Type elementType, Value... values) {
		List<Value> list = new ArrayList<Value>();
		for (Value v : values) {
			list.add(v);
		}
		return new ArrayValue(elementType, list);
	}
}
