/*
 * Checks the error texts that isValidExpression reports for operations, macros, variables,
 * enumerations and plain values. Most checks validate against a fresh stack holding the integer a
 * = 1 and the string name = "x", collect the message texts, and require the expected ones to be
 * among them. Extra messages therefore do not fail a check, apart from the tests that count errors
 * or read the first one.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.array;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.ref;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.operation.BinaryOperation;
import com.ali.expressions.value.DateValue;
import com.ali.expressions.value.UndefinedValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.variable.Variable;
import com.ali.expressions.variable.VariableFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ValidationTest {

	/**
	 * Builds a new stack on every call, so no check sees values put there by another.
	 */
	private static VariableStack stack() {
		VariableStack stack = new VariableStack();
		stack.putValue("a", i(1));
		stack.putValue("name", s("x"));
		return stack;
	}

	private static List<String> messages(Expression expression) {
		List<String> texts = new ArrayList<String>();
		for (ErrorMessage message : expression.isValidExpression(stack()).getErrors()) {
			texts.add(message.getText());
		}
		return texts;
	}

	private static void assertReports(Expression expression, String... expected) {
		List<String> texts = messages(expression);
		// The collected texts are the failure message, so a failing check shows what was actually
		// reported.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
	}

	@Test
	public void validTreesHaveNoErrors() {
		assertEquals(0, messages(op("+", ref("a"), i(1))).size());
		assertEquals(0, messages(op("concat", ref("name"), s("y"))).size());
		assertEquals(0, messages(op("AND", op("=", ref("a"), i(1)), op("<>", ref("name"), s("z")))).size());
		Variable v = VariableFactory.createTypedVariable("v", Expression.Type.TYPE_REAL);
		v.setValue(op("*", ref("a"), r(1.5)));
		// A variable declared real accepts an integer times a real.
		assertEquals(0, messages(v).size());
	}

	@Test
	public void operandErrors() {
		// Only operand 0 of '+' is set, so operand 1 is reported as not defined; the indexes in
		// the messages count from 0.
		assertReports(op("+", i(1)), "Operand '#1' is not defined.");
		assertReports(op("+", s("x"), i(1)), "Operand '#0' is an invalid type.");
		// An undefined reference gives two errors: one for the name, and one for the operation
		// whose input it was.
		assertReports(op("+", ref("undefined"), i(1)), "Variable 'undefined' is not defined.",
				"Uninitialized input for the operation.");
		// An empty BinaryOperation as an operand counts as uninitialized input.
		assertReports(op("+", new BinaryOperation(), i(1)), "Uninitialized input for the operation.");
		assertReports(op("=", ref("name"), ref("a")), "Matching type error - string does not match integer");
		// A rounding unit of 0 is rejected, while 0.1 passes with no errors.
		assertReports(op("unitRound", r(2.5), i(0)), "The rounding unit must be greater than zero.");
		assertTrue(messages(op("unitRound", r(2.5), r(0.1))).isEmpty());
	}

	@Test
	public void macroErrors() {
		// $arrayelement stands for the current element inside the condition; here the first
		// operand is an integer instead of an array.
		assertReports(op("sum in range", i(1), op(">", ref("$arrayelement"), i(0))),
				"Array Parameter must be an array type, was integer");
		assertReports(op("sum in range", array(Expression.Type.TYPE_INTEGER, i(1)), i(1)),
				"The Condition Parameter must be a boolean type");
		assertTrue(messages(op("sum in range", array(Expression.Type.TYPE_INTEGER, i(1)),
				op(">", ref("$arrayelement"), i(0)))).isEmpty());
	}

	@Test
	public void variableErrors() {
		Variable n = VariableFactory.createTypedVariable("n", Expression.Type.TYPE_INTEGER);
		assertReports(n, "Variable 'n' has no value.");
		n.setValue(s("text"));
		assertReports(n, "Invalid type.  Expected integer, was string");
	}

	@Test
	public void enumerationErrors() {
		Variable colour = VariableFactory.createTypedVariable("colour", Expression.Type.TYPE_STRING);
		colour.setValue(s("blue"));
		colour.setEnumerationName("colours");
		VariableStack stack = stack();
		// Three stages follow: first no value named colours exists, then one exists but has no
		// enumeration values, then blue is not among red and green.
		assertEquals("Enumeration Value 'colours' not found.", colour.isValidExpression(stack).getErrors().get(0).getText());

		Value colours = s("");
		stack.putValue("colours", colours);
		assertEquals("Enumeration Value 'colours' is not defined.", colour.isValidExpression(stack).getErrors().get(0).getText());

		colours.setEnumerationValues(new ArrayList<Value>(Arrays.<Value>asList(s("red"), s("green"))));
		assertEquals("Value 'blue' is invalid for enumeration 'colours'", colour.isValidExpression(stack).getErrors().get(0).getText());
		colour.setValue(s("red"));
		assertEquals(0, colour.isValidExpression(stack).getNumberOfErrors());
	}

	@Test
	public void valueErrors() {
		// A date value wrapping a null Date reports that no value is defined.
		assertReports(new DateValue((java.util.Date) null), "No value is defined.");
		assertReports(new UndefinedValue(), "Undefined value.");
		// Element index 1, counting from 0, is the string in an integer array.
		assertReports(array(Expression.Type.TYPE_INTEGER, i(1), s("x")), "Array Element 1 type mismatch. Expected integer, got string");
		ValidationError none = i(1).isValidExpression(stack());
		// A valid value still returns a ValidationError object, but one marked ignorable.
		assertTrue(none.isIgnorable());
	}
}
