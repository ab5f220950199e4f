/*
 * Checks how typed variables behave when built through VariableFactory and VariableUtil.
 * Evaluating a variable coerces its value to the declared type and stores it on a VariableStack
 * under the variable's name. Map variables instead spread their elements onto the stack as
 * separate entries. Other tests cover bounds and text entries accepted per type, the default
 * values new variables get, cloning and type changes, and the output of two demo main methods.
 * Each test builds its own stack; the only shared state is System.out, which printedBy swaps and
 * restores.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.array;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.ref;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.TodayConstantValue;
import com.ali.expressions.operation.VariableListMapOperation;
import com.ali.expressions.variable.ArrayVariable;
import com.ali.expressions.variable.DateVariable;
import com.ali.expressions.variable.IntegerVariable;
import com.ali.expressions.variable.MapVariable;
import com.ali.expressions.variable.RealVariable;
import com.ali.expressions.variable.StringVariable;
import com.ali.expressions.variable.Variable;
import com.ali.expressions.variable.VariableFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VariableTest {

	@Test
	public void variableEvaluatesOntoTheStack() {
		Variable half = VariableFactory.createTypedVariable("half", Expression.Type.TYPE_INTEGER);
		// With n = 7 the division yields 3.5, and the integer variable is expected to drop the
		// fraction, giving 3; likewise 10 / 4 = 2.5 gives 2 below.
		half.setValue(op("/", ref("n"), i(2)));
		VariableStack stack = new VariableStack();
		stack.putValue("n", i(7));
		half.evaluate(stack);
		assertEquals("a real result is stored as an integer", i(3), stack.getValue("half"));
		Variable avg = VariableFactory.createTypedVariable("avg", Expression.Type.TYPE_INTEGER);
		avg.setValue(op("/", ref("total"), i(4)));
		stack.putValue("total", i(10));
		assertEquals("the coerced value is returned", i(2), avg.evaluate(stack));
		// A block evaluates its variables together and returns them as a map keyed by name: 9 / 2
		// = 4.5 becomes 4 under "half", and the stack entry "half" stays integer-typed.
		VariableListMapOperation block = new VariableListMapOperation();
		Variable halfOfNine = VariableFactory.createTypedVariable("half", Expression.Type.TYPE_INTEGER);
		halfOfNine.setValue(op("/", i(9), i(2)));
		block.addVariable(halfOfNine, true);
		MapValue blockResult = (MapValue) block.evaluate(stack);
		assertEquals(i(4), blockResult.getElement("half"));
		assertEquals(Expression.Type.TYPE_INTEGER, stack.getValue("half").getType());

		// Evaluating a map variable puts each element ("a", "b") on the stack under its own key.
		MapVariable pair = (MapVariable) VariableFactory.createTypedVariable("pair", Expression.Type.TYPE_MAP);
		pair.addElement("a", i(1));
		pair.addElement("b", s("x"));
		pair.evaluate(stack);
		assertEquals(i(1), stack.getValue("a"));
		assertEquals(s("x"), stack.getValue("b"));
	}

	@Test
	public void arrayVariableStoresIntegers() {
		Variable xs = VariableFactory.createTypedVariable("xs", Expression.Type.TYPE_ARRAY_INTEGER);
		assertTrue(xs instanceof ArrayVariable);
		assertTrue(VariableUtil.isTypeArray(xs));
		// The source array is real-typed and holds a null; the stored array takes the variable's
		// integer element type, turns 1.5 into 1, and keeps the null in place.
		xs.setValue(array(Expression.Type.TYPE_REAL, r(1.5), r(2), new NullValue()));
		VariableStack stack = new VariableStack();
		xs.evaluate(stack);
		ArrayValue stored = (ArrayValue) stack.getValue("xs");
		assertEquals(Expression.Type.TYPE_ARRAY_INTEGER, stored.getType());
		assertEquals(array(Expression.Type.TYPE_INTEGER, i(1), i(2), new NullValue()), stored);
	}

	@Test
	public void numericConstraints() {
		IntegerVariable n = (IntegerVariable) VariableFactory.createIntegerVariable("n");
		// Both bounds are inclusive: 10 passes and 11 fails, and an entry of "0" (below the lower
		// bound) or non-numeric text is rejected.
		n.setLowerConstraint(i(1));
		n.setUpperConstraint(i(10));
		VariableStack stack = new VariableStack();
		stack.putValue("n", i(10));
		assertEquals(BooleanValue.TRUE, n.evaluateConstraints(stack));
		stack.putValue("n", i(11));
		assertEquals(BooleanValue.FALSE, n.evaluateConstraints(stack));
		assertTrue(VariableUtil.isValidEntry(n, "1"));
		assertFalse(VariableUtil.isValidEntry(n, "0"));
		assertFalse(VariableUtil.isValidEntry(n, "five"));
		assertEquals("n >= 1 AND n <= 10", n.getConstraintsEvaluationString());

		// With no bounds set, any number is accepted; after the upper bound 2.5 is set, 2.5 itself
		// still passes while 2.6 does not.
		RealVariable x = (RealVariable) VariableFactory.createRealVariable("x");
		assertTrue("unbounded by default", VariableUtil.isValidEntry(x, "-123456789.5"));
		x.setUpperConstraint(r(2.5));
		assertTrue(VariableUtil.isValidEntry(x, "2.5"));
		assertFalse(VariableUtil.isValidEntry(x, "2.6"));
	}

	@Test
	public void stringConstraintsAndOtherEntries() throws Exception {
		// With no constraints any text is valid; once one is added, only a listed value passes,
		// matched here against its second argument, "red".
		StringVariable colour = (StringVariable) VariableFactory.createStringVariable("colour");
		assertTrue(VariableUtil.isValidEntry(colour, "anything"));
		colour.addConstraint("r", "red");
		assertTrue(VariableUtil.isValidEntry(colour, "red"));
		assertFalse(VariableUtil.isValidEntry(colour, "blue"));

		// Parsing is strict: "2023-02-30" fits the pattern but is rejected because February has no
		// 30th.
		DateVariable day = (DateVariable) VariableFactory.createDateVariable("day");
		day.setFormat("yyyy-MM-dd");
		assertTrue(VariableUtil.isValidEntry(day, "2023-02-28"));
		assertFalse(VariableUtil.isValidEntry(day, "next week"));
		assertFalse(VariableUtil.isValidEntry(day, "2023-02-30"));

		// No format is set, yet "10:30" is accepted; an hour of 25 and a word are both rejected.
		Variable time = VariableFactory.createTimeVariable("t");
		assertTrue(VariableUtil.isValidEntry(time, "10:30"));
		assertFalse(VariableUtil.isValidEntry(time, "25:00"));
		assertFalse(VariableUtil.isValidEntry(time, "noon"));
	}

	@Test
	public void variableUtilCreatesTypedVariables() throws Exception {
		// For a date type the default value is today's constant, for an integer type it is 0, and
		// an array variable starts as an empty array of the given element type.
		Variable day = VariableUtil.createOperationVariable("day", Expression.Type.TYPE_DATE);
		assertTrue(day.getValue() instanceof TodayConstantValue);
		assertTrue(VariableUtil.isTypeOperation(day));
		Variable count = VariableUtil.createOperationVariable("count", Expression.Type.TYPE_INTEGER);
		assertEquals(i(0), count.getValue());
		Variable list = VariableUtil.createArrayVariable("list", Expression.Type.TYPE_STRING);
		assertEquals(array(Expression.Type.TYPE_STRING), list.getValue());
	}

	@Test
	public void factoryCreatesClonesAndChangesType() throws Exception {
		// Every left-hand-side type must survive both creation and cloning with its type
		// unchanged.
		for (Expression.Type type : Expression.Type.getVariableLHSTypes()) {
			Variable v = VariableFactory.createTypedVariable("v", type);
			assertEquals(type, v.getType());
			assertEquals(type, VariableFactory.cloneVariable(v).getType());
		}

		IntegerVariable n = (IntegerVariable) VariableFactory.createIntegerVariable("n");
		n.setValue(i(3));
		n.setUpperConstraint(i(5));
		// The clone is equal to the original but holds its own value object and its own
		// constraints, so changing the copy's upper bound to 9 leaves the original at 5.
		IntegerVariable copy = (IntegerVariable) VariableFactory.cloneVariable(n);
		assertEquals(n, copy);
		assertNotSame(n.getValue(), copy.getValue());
		copy.setUpperConstraint(i(9));
		assertEquals(i(5), n.getUpperConstraint());

		// Changing the type keeps the name, and compareTo between the two kinds must give opposite
		// signs in the two directions.
		Variable changed = VariableFactory.changeType(n, Expression.Type.TYPE_STRING);
		assertTrue(changed instanceof StringVariable);
		assertEquals("n", changed.getName());
		assertEquals("variables of other kinds order one way", -Integer.signum(n.compareTo(changed)), Integer.signum(changed.compareTo(n)));
	}

	/**
	 * Captures everything main prints; the stream flushes automatically, and the finally block
	 * puts the real System.out back even if main throws.
	 */
	private static String printedBy(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void demoMains() {
		String factory = printedBy(() -> VariableFactory.main(new String[0]));
		// Carriage returns are removed so the comparison holds whatever line separator the
		// platform writes.
		assertEquals("type: TYPE_STRING\ntype: TYPE_MAP\n", factory.replace("\r", ""));
		String map = printedBy(() -> MapVariable.main(new String[0]));
		// The order of map entries in the printout is not checked, only that each pair appears.
		assertTrue(map, map.startsWith("map = {"));
		assertTrue(map, map.contains("one => 1") && map.contains("two => 2") && map.contains("three => 3"));
	}

	@Test
	public void mapVariableSpreadsEveryElement() {
		MapValue map = new MapValue();
		map.addElement("p", i(1));
		map.addElement("q", i(2));
		// Setting a ready-made MapValue as the value spreads its elements the same way addElement
		// does.
		Variable m = VariableFactory.createMapVariable("m");
		m.setValue(map);
		VariableStack stack = new VariableStack();
		m.evaluate(stack);
		assertEquals(i(2), stack.getValue("q"));
		assertFalse("the map itself is not stored", stack.contains("m"));
	}

	@Test
	public void clonedMapVariableKeepsItsElements() {
		MapVariable size = (MapVariable) VariableFactory.createMapVariable("size");
		size.addElement("unit", s("cm"));
		size.addElement("depth", i(3));
		// The clone starts with both elements; adding "width" to it shows up in the copy's value,
		// while the original still has two elements.
		MapVariable copy = (MapVariable) VariableFactory.cloneVariable(size);
		assertEquals(2, copy.getElements().size());
		copy.addElement("width", i(5));
		assertEquals(i(5), ((MapValue) copy.getValue()).getElement("width"));
		assertEquals(2, size.getElements().size());
	}
}
