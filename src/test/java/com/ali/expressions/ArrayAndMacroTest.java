/*
 * Tests the array element operations and the range macros over one fixed array: copies versus the
 * input, index bounds, start and stop limits, null elements and the coded nulls that bad ranges
 * return.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.array;
import static com.ali.expressions.Trees.eval;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ali.expressions.operation.MacroOperation;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

import org.junit.Test;

public class ArrayAndMacroTest {

	private static final Expression.Type INT = Expression.Type.TYPE_INTEGER;

	@Test
	public void arrayElementOperations() {
		ArrayValue numbers = array(INT, i(1), i(2));
		// addElement returns a new array with 3 appended; the next assertion checks that the input
		// still holds two elements.
		assertEquals(array(INT, i(1), i(2), i(3)), eval("addElement", numbers, i(3)));
		assertEquals("addElement leaves its input alone", 2, numbers.getArraySize());
		assertEquals(i(2), eval("getElement", numbers, i(1)));
		// Index 2 is one past the end and -1 is before the start; both give a null value rather
		// than an exception.
		assertTrue(eval("getElement", numbers, i(2)).isNull());
		assertTrue(eval("getElement", numbers, i(-1)).isNull());
		assertEquals(array(INT, i(9), i(2)), eval("setElement", array(INT, i(1), i(2)), i(9), i(0)));
		// setElement takes the value, then the index; index 5 lies outside the two-element array,
		// so the array comes back unchanged.
		assertEquals(array(INT, i(1), i(2)), eval("setElement", array(INT, i(1), i(2)), i(9), i(5)));
	}

	/** [1, 5, 3, NULL, 7] */
	private static ArrayValue data() {
		return array(INT, i(1), i(5), i(3), new NullValue(), i(7));
	}

	private static Value macro(String operator, Expression array, Expression start, Expression stop) {
		// The condition reads each element through the CURRENT_ELEMENT_VAR reference, so on the
		// data it keeps 5, 3 and 7; start and stop stay unset when passed null.
		MacroOperation macro = (MacroOperation) op(operator, array, op(">", ref(MacroOperation.CURRENT_ELEMENT_VAR), i(2)));
		if (start != null) {
			macro.setStartOperand(start);
		}
		if (stop != null) {
			macro.setStopOperand(stop);
		}
		return macro.evaluate(new VariableStack());
	}

	private static Value macro(String operator) {
		return macro(operator, data(), null, null);
	}

	@Test
	public void macrosOverTheWholeArrayWithACondition() {
		// Matches are 5, 3 and 7: three of them, max 7, min 3, average (5+3+7)/3 = 5, sum 15, 3 of
		// the 4 non-null elements = 75%, first match at index 1, and the longest run is 5, 3,
		// since the null breaks it before 7.
		assertEquals(i(3), macro("total in range"));
		assertEquals(i(7), macro("max val in range"));
		assertEquals(i(3), macro("min val in range"));
		assertEquals(r(5), macro("mov avg in range"));
		assertEquals(i(15), macro("sum in range"));
		assertEquals(r(75), macro("% in range"));
		assertEquals(i(1), macro("index in range"));
		assertEquals(i(2), macro("max seq in range"));
	}

	@Test
	public void macrosOverARange() {
		// The stop is expected to be exclusive: 1 to 3 covers 5 and 3, giving a sum of 8 and a
		// first match at relative index 0, while 0 to 1 covers only the 1, which fails, giving -1.
		assertEquals(i(8), macro("sum in range", data(), i(1), i(3)));
		assertEquals(i(0), macro("index in range", data(), i(1), i(3)));
		assertEquals(i(-1), macro("index in range", data(), i(0), i(1)));
		assertEquals(r(6.5), macro("max val in range", array(Expression.Type.TYPE_REAL, r(2.5), r(6.5)), null, null));
	}

	private static void assertNullCode(int code, Value result) {
		assertTrue(result instanceof NullValue);
		assertEquals(code, ((NullValue) result).getCode());
	}

	@Test
	public void badRangesAndNullDataGiveCodedNulls() {
		// Start 6 or -1, or stop 6 on five elements, give code 26; start after stop gives 13; a
		// range holding only nulls gives 2, as 3 to 4 covers just the null at index 3.
		assertNullCode(26, macro("sum in range", data(), i(6), null));
		assertNullCode(26, macro("sum in range", data(), i(-1), null));
		assertNullCode(26, macro("sum in range", data(), i(0), i(6)));
		assertNullCode(13, macro("sum in range", data(), i(3), i(2)));
		assertNullCode(2, macro("sum in range", array(INT, new NullValue(), new NullValue()), null, null));
		assertNullCode(2, macro("sum in range", data(), i(3), i(4)));
	}

	@Test
	public void conditionMustBeBoolean() {
		MacroOperation macro = (MacroOperation) op("sum in range", data(), i(1));
		try {
			macro.evaluate(new VariableStack());
			fail("integer condition");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("instead of a boolean"));
		}
		macro.setConditionOperand(new NullValue());
		// With a null condition, every non-null element counts: 1 + 5 + 3 + 7 = 16.
		assertEquals("a null condition takes every element", i(16), macro.evaluate(new VariableStack()));
	}
}
