package com.ali.expressions;

import static com.ali.expressions.Trees.eval;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.variable.Variable;
import com.ali.expressions.variable.VariableFactory;

import java.util.Random;

import org.junit.Test;

public class ArithmeticTest {

	@Test
	public void binaryArithmeticOnIntegersAndReals() {
		assertEquals(i(7), eval("+", i(3), i(4)));
		assertEquals(r(7.5), eval("+", i(3), r(4.5)));
		assertEquals(i(-1), eval("-", i(3), i(4)));
		assertEquals(r(0.5), eval("-", r(3.5), i(3)));
		assertEquals(i(12), eval("*", i(3), i(4)));
		assertEquals(r(1.5), eval("*", r(0.5), i(3)));
		// At the top level, dividing two integers stays an integer and truncates: 7 / 2 gives 3.
		assertEquals(i(3), eval("/", i(7), i(2)));
		assertEquals(r(3.5), eval("/", r(7), i(2)));
		// Integers are long: 9000000000 is past the int range and still divides exactly.
		assertEquals(i(3000000000L), eval("/", i(9000000000L), i(3)));
		assertEquals(i(1), eval("%", i(7), i(3)));
		assertEquals(r(1.5), eval("%", r(7.5), i(3)));
		// The power is real even for integer operands: 2 ^ 3 gives 8.0.
		assertEquals(r(8), eval("^", i(2), i(3)));
	}

	@Test
	public void mathFunctions() {
		assertEquals(i(9), eval("square", i(3)));
		assertEquals(r(2.25), eval("square", r(1.5)));
		assertEquals(r(1), eval("exp", i(0)));
		assertEquals(r(0), eval("ln", i(1)));
		assertEquals(i(2), eval("floor", r(2.7)));
		// Floor goes toward minus infinity: -2.5 gives -3, not -2.
		assertEquals(i(-3), eval("floor", r(-2.5)));
		assertEquals(i(3), eval("round", r(2.5)));
		// unitRound goes to the nearest multiple of the unit and mirrors for negatives: 7.3 by 0.5
		// gives 7.5, and -7.3 gives -7.5.
		assertEquals(r(7.5), eval("unitRound", r(7.3), r(0.5)));
		assertEquals(r(-7.5), eval("unitRound", r(-7.3), r(0.5)));
		assertEquals(i(3), eval("min", i(3), i(5)));
		assertEquals(r(5.5), eval("max", i(3), r(5.5)));
		// Operands are value, low bound, high bound, and the result for a null value.
		assertEquals(i(10), eval("rangeClip", i(15), i(0), i(10), i(-1)));
		assertEquals(i(0), eval("rangeClip", i(-4), i(0), i(10), i(-1)));
		assertEquals(i(4), eval("rangeClip", i(4), i(0), i(10), i(-1)));
		// The argument seeds java.util.Random, so the result is the first draw of that seed.
		assertEquals(r(new Random(42).nextDouble()), eval("random", i(42)));
	}

	@Test
	public void nullOperandGivesNull() {
		for (String operator : new String[] { "+", "-", "*", "/", "%" }) {
			assertTrue(operator, eval(operator, i(3), new NullValue()).isNull());
		}
		for (String operator : new String[] { "square", "exp", "ln", "floor", "round" }) {
			assertTrue(operator, eval(operator, new NullValue()).isNull());
		}
		assertTrue(eval("unitRound", new NullValue(), r(0.5)).isNull());
		// A zero divisor yields null instead of throwing.
		assertTrue("integer remainder by zero", eval("%", i(7), i(0)).isNull());
		assertTrue("division by zero", eval("/", i(7), i(0)).isNull());
		assertEquals(i(-1), eval("rangeClip", new NullValue(), i(0), i(10), i(-1)));
		assertEquals("min and max skip a null operand", i(5), eval("min", new NullValue(), i(5)));
		assertEquals(i(3), eval("max", i(3), new NullValue()));
	}

	@Test
	public void nestedDivisionIsReal() {
		// a division inside another expression is real: (7 / 2) + 0 = 3.5
		Value sum = op("+", op("/", i(7), i(2)), i(0)).evaluate(new VariableStack());
		assertEquals(r(3.5), sum);
		assertEquals(Expression.Type.TYPE_REAL, sum.getType());
	}

	private static VariableStack numbers() {
		VariableStack stack = new VariableStack();
		stack.putValue("a", i(4));
		stack.putValue("qty", i(10));
		stack.putValue("ratio", r(0.75));
		return stack;
	}

	@Test
	public void nestedAdditionsEnd() {
		assertEquals(i(12), op("+", op("+", i(3), i(4)), i(5)).evaluate(numbers()));
		assertEquals(i(20), op("*", op("+", i(2), i(3)), i(4)).evaluate(numbers()));
		assertEquals(i(25), op("square", op("+", i(2), i(3))).evaluate(numbers()));
		assertEquals(i(5), op("max", op("+", i(2), i(3)), i(1)).evaluate(numbers()));
		assertEquals(r(12.5), op("+", op("+", i(3), i(4)), r(5.5)).evaluate(numbers()));
		Expression difference = op("-", op("+", ref("a"), i(1)), i(2));
		assertEquals(0, difference.isValidExpression(numbers()).getErrors().size());
		assertEquals(i(3), difference.evaluate(numbers()));

		VariableStack stack = numbers();
		Variable x = VariableFactory.createTypedVariable("x", Expression.Type.TYPE_INTEGER);
		x.setValue(op("+", op("+", ref("a"), i(1)), i(1)));
		assertEquals(0, x.isValidExpression(stack).getErrors().size());
		x.evaluate(stack);
		assertEquals(i(6), stack.getValue("x"));
		Variable y = VariableFactory.createTypedVariable("y", Expression.Type.TYPE_REAL);
		y.setValue(op("+", i(3), i(4)));
		y.evaluate(stack);
		assertEquals("a real variable still sets its addition's type", r(7), stack.getValue("y"));
	}

	@Test
	public void moduloAndRangeClipUseTheStack() {
		assertEquals(i(2), op("%", ref("qty"), i(4)).evaluate(numbers()));
		// A real value clipped by integer bounds stays real.
		assertEquals(r(0.75), op("rangeClip", ref("ratio"), i(0), i(1), i(0)).evaluate(numbers()));
		assertEquals(r(5), op("rangeClip", op("*", r(2.5), i(2)), i(0), i(10), i(-1)).evaluate(numbers()));
	}

	@Test
	public void unitRoundKeepsNumberForNonPositiveUnit() {
		// A unit of zero or less returns the number unchanged.
		assertEquals(r(7.3), eval("unitRound", r(7.3), i(0)));
	}

	@Test
	public void nonNumericOrNegativeExponentIsRefused() {
		try {
			eval("^", i(2), i(-1));
			fail("negative exponent");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("less than 0"));
		}
		try {
			eval("+", i(2), Trees.s("x"));
			fail("string operand");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("not numeric"));
		}
	}

	@Test
	public void normalDistribution() {
		assertEquals(0.5, eval("normal", i(0), i(1), i(0)).getNumericValue().doubleValue(), 1e-9);
		// Operands are mean, standard deviation and x: the standard normal at 1 is about 0.8413.
		assertEquals(0.8413447, eval("normal", i(0), i(1), i(1)).getNumericValue().doubleValue(), 1e-6);
		assertEquals(10.0, eval("normalInverse", r(0.5), i(10), i(2)).getNumericValue().doubleValue(), 1e-9);
		// Operands are probability, mean and deviation: 10 + 1.96 * 1 is about 11.96.
		assertEquals(11.9599, eval("normalInverse", r(0.975), i(10), i(1)).getNumericValue().doubleValue(), 1e-4);
	}
}
