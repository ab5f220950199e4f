/*
 * Tests the comparison, set, regex and AND/OR operations, how nulls and mixed kinds of value
 * compare, and how validating an if reports unbalanced parentheses on joined conditions.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.array;
import static com.ali.expressions.Trees.date;
import static com.ali.expressions.Trees.eval;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.ref;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ali.commons.TimeOfDay;
import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.operation.BooleanJoiningOperation;
import com.ali.expressions.operation.IfOperation;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.TimeValue;
import com.ali.expressions.value.Value;

import org.junit.Test;

public class ComparisonTest {

	private static boolean isTrue(Value v) {
		return v.getBooleanValue();
	}

	private static TimeValue time(int h, int m) {
		return new TimeValue(new TimeOfDay(h, m, 0));
	}

	@Test
	public void comparisonsOnNumbersStringsDatesAndTimes() {
		// Integer 2 and real 2.0 are expected to be equal, as in NumericValueUtility.compare,
		// which falls back to double comparison when either Number is not a whole type.
		assertTrue(isTrue(eval("=", i(2), r(2.0))));
		assertTrue(isTrue(eval("=", s("abc"), s("abc"))));
		assertTrue(isTrue(eval("=", date("2024-03-01"), date("2024-03-01"))));
		assertTrue(isTrue(eval("<>", i(2), i(3))));
		assertFalse(isTrue(eval("<>", s("a"), s("a"))));
		assertTrue(isTrue(eval("<", i(1), r(1.5))));
		assertFalse(isTrue(eval("<", i(2), i(2))));
		assertTrue(isTrue(eval("<=", i(2), i(2))));
		assertTrue(isTrue(eval(">", s("b"), s("a"))));
		assertTrue(isTrue(eval(">=", time(11, 0), time(10, 30))));
		assertFalse(isTrue(eval(">=", time(9, 0), time(10, 30))));
		assertTrue(isTrue(eval("before", date("2024-03-01"), date("2024-03-02"))));
		assertFalse(isTrue(eval("after", date("2024-03-01"), date("2024-03-02"))));
		// is in set looks for the left value among the elements of the array on the right.
		assertTrue(isTrue(eval("is in set", i(2), array(Expression.Type.TYPE_INTEGER, i(1), i(2), i(3)))));
		assertFalse(isTrue(eval("is in set", s("x"), array(Expression.Type.TYPE_STRING, s("a"), s("b")))));
		// abc123 fits letters followed by digits, while abc holds no digit at all.
		assertTrue(isTrue(eval("regex matches", s("abc123"), s("[a-z]+\\d+"))));
		assertFalse(isTrue(eval("regex matches", s("abc"), s("\\d+"))));
	}

	@Test
	public void nullComparesEqualOnlyToNull() {
		// A null on either side makes = false and <> true, two nulls are equal, and ordering,
		// before, after and regex against a null all come out false rather than failing.
		assertFalse(isTrue(eval("=", new NullValue(), i(2))));
		assertFalse(isTrue(eval("=", i(2), new NullValue())));
		assertTrue(isTrue(eval("<>", i(2), new NullValue())));
		assertTrue(isTrue(eval("=", new NullValue(), new NullValue())));
		assertFalse(isTrue(eval(">", i(2), new NullValue())));
		assertFalse(isTrue(eval("before", new NullValue(), date("2024-03-02"))));
		assertFalse(isTrue(eval("after", date("2024-03-02"), new NullValue())));
		assertFalse(isTrue(eval("regex matches", new NullValue(), s(".*"))));
	}

	@Test
	public void valuesOfDifferentKindsDoNotCompare() {
		// Values of different kinds are never equal, in either order, even when their text would
		// read the same.
		assertFalse(isTrue(eval("=", s("2"), i(2))));
		assertFalse(isTrue(eval("=", i(2), s("2"))));
		assertFalse(isTrue(eval("=", date("2024-03-01"), s("2024-03-01"))));
	}

	@Test
	public void andOrJoinConditions() {
		// With a = 5 and b = 1, a > 1 and b < 2 hold while a > 9 and b > 2 do not, so only an AND
		// of two true sides, or an OR with one true side, gives TRUE.
		VariableStack stack = new VariableStack();
		stack.putValue("a", i(5));
		stack.putValue("b", i(1));
		Expression aAbove1 = op(">", ref("a"), i(1));
		Expression bBelow2 = op("<", ref("b"), i(2));
		assertEquals(BooleanValue.TRUE, op("AND", aAbove1, bBelow2).evaluate(stack));
		assertEquals(BooleanValue.FALSE, op("AND", op(">", ref("a"), i(9)), op("<", ref("b"), i(2))).evaluate(stack));
		assertEquals(BooleanValue.TRUE, op("OR", op(">", ref("a"), i(9)), op("<", ref("b"), i(2))).evaluate(stack));
		assertEquals(BooleanValue.FALSE, op("OR", op(">", ref("a"), i(9)), op(">", ref("b"), i(2))).evaluate(stack));
	}

	/**
	 * The if gets valid integer branches and a stack declaring a and b, so the condition's
	 * references resolve and its brackets are what is being checked.
	 */
	private static ValidationError validateCondition(Expression condition) {
		VariableStack stack = new VariableStack();
		stack.putValue("a", i(5));
		stack.putValue("b", i(1));
		IfOperation ifOp = new IfOperation(Expression.Type.TYPE_INTEGER);
		ifOp.setIfExpression(condition);
		ifOp.setThenExpression(i(1));
		ifOp.setElseExpression(i(0));
		return ifOp.isValidExpression(stack);
	}

	private static boolean reportsUnbalanced(ValidationError errors) {
		// Finds the unbalanced report by its exact text among all error messages, ignoring any
		// others.
		for (ErrorMessage message : errors.getErrors()) {
			if (message.getText().equals("Parentheses are not balanced")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void ifValidationChecksParenthesesOfJoinedConditions() {
		// "(a > 1 AND b < 2"
		BooleanJoiningOperation open = (BooleanJoiningOperation) op("AND", op(">", ref("a"), i(1)), op("<", ref("b"), i(2)));
		// Only the left flag is set, so validation reports imbalance and the display shows the
		// lone opening bracket.
		open.setLeftParenthesis(true);
		assertTrue(reportsUnbalanced(validateCondition(open)));
		assertEquals("(a > 1 AND b < 2", open.getDisplayString());

		// "(a > 1 AND b < 2) OR a = 5": the right parenthesis sits on the inner AND
		open.setRightParenthesis(true);
		Expression balanced = op("OR", open, op("=", ref("a"), i(5)));
		ValidationError errors = validateCondition(balanced);
		assertEquals(errors.toString(), 0, errors.getNumberOfErrors());

		// "a > 1 AND (b < 2 OR a = 5" : the left parenthesis of the inner OR is never closed
		BooleanJoiningOperation inner = (BooleanJoiningOperation) op("OR", op("<", ref("b"), i(2)), op("=", ref("a"), i(5)));
		// Here the open bracket sits on the inner OR, the right operand of the AND, and nothing
		// closes it.
		inner.setLeftParenthesis(true);
		assertTrue(reportsUnbalanced(validateCondition(op("AND", op(">", ref("a"), i(1)), inner))));
	}
}
