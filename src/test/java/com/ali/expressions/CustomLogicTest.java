/*
 * Tests custom logic: annotated methods of an object become method proxies, ValueFactory turns
 * each proxy into a function value of the declared type, and evaluation finds the target object on
 * the stack by namespace. It also covers a missing or non-object target, and VariableProxy
 * enumerations and stack entries.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ali.commons.TimeOfDay;
import com.ali.expressions.value.BooleanFunctionValue;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.FunctionValue;
import com.ali.expressions.value.IntegerFunctionValue;
import com.ali.expressions.value.ObjectValue;
import com.ali.expressions.value.RealFunctionValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.StringFunctionValue;
import com.ali.expressions.value.TimeFunctionValue;
import com.ali.expressions.value.TimeValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;
import com.ali.expressions.value.ValueListModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CustomLogicTest {

	/** An object that expressions reach through its custom logic methods. */
	public static class Pump implements IObjectProxy {
		/**
		 * Each annotated method is exposed under its name and type; the double returned here is
		 * read as a real.
		 */
		@CustomLogicVariable(name = "flow", type = Expression.Type.TYPE_REAL)
		public double getFlow() {
			return 2.5;
		}

		/**
		 * parameters names the arguments in order; their values come from setParameterValues, so 3
		 * and 4 give 10 * 3 + 4 = 34.
		 */
		@CustomLogicVariable(name = "scaled", parameters = "factor, offset", type = Expression.Type.TYPE_INTEGER)
		public long scaled(int factor, Integer offset) {
			return 10L * factor + offset;
		}

		@CustomLogicVariable(name = "label", type = Expression.Type.TYPE_STRING)
		public String getLabel() {
			return "P-1";
		}

		@CustomLogicVariable(name = "running", type = Expression.Type.TYPE_BOOLEAN)
		public boolean isRunning() {
			return true;
		}

		@CustomLogicVariable(name = "start", type = Expression.Type.TYPE_TIME)
		public TimeOfDay getStart() {
			return new TimeOfDay(6, 30, 0);
		}

		/**
		 * Without the annotation this method is not picked up, which is why there are five
		 * proxies.
		 */
		public String notExposed() {
			return "hidden";
		}

		public List<IMethodProxy> getVariables() {
			// Proxies are built from Pump.class and the pump namespace, which is also the stack
			// name the function values look up.
			return CustomLogicMethodProxy.getLogicVariablesForClass(Pump.class, getNamespace());
		}

		public String getNamespace() {
			return "pump";
		}
	}

	private static Map<String, IMethodProxy> proxies() {
		Map<String, IMethodProxy> byName = new HashMap<String, IMethodProxy>();
		for (IMethodProxy proxy : new Pump().getVariables()) {
			byName.put(proxy.getName(), proxy);
		}
		return byName;
	}

	private static VariableStack stackWithPump() {
		VariableStack stack = new VariableStack();
		// Function values find their target under the namespace pump, so the stack holds a Pump
		// under that name.
		stack.putValue("pump", new ObjectValue(new Pump()));
		return stack;
	}

	@Test
	public void customLogicMethodsBecomeFunctionValues() {
		Map<String, IMethodProxy> proxies = proxies();
		assertEquals(5, proxies.size());
		VariableStack stack = stackWithPump();

		// createTypedValue picks the function value class from the proxy's declared type: real,
		// integer, string, boolean or time.
		Value flow = ValueFactory.createTypedValue("pump", proxies.get("flow"));
		assertTrue(flow instanceof RealFunctionValue);
		assertEquals(new RealValue(2.5), flow.evaluate(stack));
		// A function value takes part in arithmetic like a plain value: 2.5 + -1 = 1.5.
		assertEquals(new RealValue(1.5), op("+", flow, i(-1)).evaluate(stack));

		FunctionValue scaled = (FunctionValue) ValueFactory.createTypedValue("pump", proxies.get("scaled"));
		assertTrue(scaled instanceof IntegerFunctionValue);
		// Before parameters are set, the display lists the parameter names; afterwards it shows
		// the values.
		assertEquals("pump.scaled(factor,offset)", scaled.getDisplayString());
		scaled.setParameterValues(Arrays.<Value>asList(i(3), i(4)));
		assertEquals(i(34), scaled.evaluate(stack));
		assertEquals("pump.scaled(3, 4)", scaled.getDisplayString());
		assertEquals(0, scaled.compare(stack, i(34)));

		Value label = ValueFactory.createTypedValue("pump", proxies.get("label"));
		assertTrue(label instanceof StringFunctionValue);
		assertEquals(s("P-1"), label.evaluate(stack));
		assertEquals(BooleanValue.TRUE, op("=", label, s("P-1")).evaluate(stack));

		Value running = ValueFactory.createTypedValue("pump", proxies.get("running"));
		assertTrue(running instanceof BooleanFunctionValue);
		assertEquals(BooleanValue.TRUE, running.evaluate(stack));

		Value start = ValueFactory.createTypedValue("pump", proxies.get("start"));
		assertTrue(start instanceof TimeFunctionValue);
		assertEquals(new TimeValue(new TimeOfDay(6, 30, 0)), start.evaluate(stack));
		// 6:30 is before 7:00, so compare gives -1.
		assertEquals(-1, start.compare(stack, new TimeValue(new TimeOfDay(7, 0, 0))));
	}

	@Test
	public void missingTargetObjectIsAnError() {
		Value flow = ValueFactory.createTypedValue("pump", proxies().get("flow"));
		try {
			// With no pump on the stack evaluation throws, and an integer under pump fails because
			// it is not an ObjectValue.
			flow.evaluate(new VariableStack());
			fail("no pump on the stack");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("'pump' is NULL"));
		}
		VariableStack stack = new VariableStack();
		stack.putValue("pump", i(1));
		try {
			flow.evaluate(stack);
			fail("the pump is not an object");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("is not a ObjectValue"));
		}
	}

	@Test
	public void methodProxyValuesOnTheStack() {
		VariableStack stack = new VariableStack();
		// addValueToStack files the proxy under namespace.name, here pump.flow, with its declared
		// type and no enumeration values.
		stack.addValueToStack(proxies().get("flow"));
		assertEquals(Expression.Type.TYPE_REAL, stack.getType("pump.flow"));
		assertNull(stack.getValue("pump.flow").getEnumerationValues());
	}

	@Test
	public void variableProxyEnumerations() {
		VariableProxy colour = new VariableProxy("colour", Expression.Type.TYPE_STRING, "paint");
		// Enumeration values are looked up and removed by their text.
		colour.addEnumerationValue(s("red"));
		colour.addEnumerationValue(s("green"));
		assertTrue(colour.containsEnumeration("green"));
		assertEquals(s("red"), colour.getEnumerationValue("red"));
		colour.removeEnumerationValue("green");
		assertFalse(colour.containsEnumeration("green"));

		VariableProxy copy = VariableProxy.clone(colour);
		assertEquals(colour, copy);
		// Clearing the copy's enumeration leaves the original's red in place and the two hashes
		// still equal.
		copy.clearEnumeration();
		assertEquals("equal proxies hash alike", colour.hashCode(), copy.hashCode());
		assertTrue(colour.containsEnumeration("red"));

		VariableStack stack = new VariableStack();
		// The proxy goes on the stack under paint.colour, and that value prints its enumeration as
		// {red}.
		colour.addProxyValueToStack(stack);
		Value onStack = stack.getValue("paint.colour");
		assertEquals(Expression.Type.TYPE_STRING, onStack.getType());
		assertTrue(onStack.getEnumerationValues() instanceof ValueListModel);
		assertEquals("{red}", onStack.toString());
	}
}
