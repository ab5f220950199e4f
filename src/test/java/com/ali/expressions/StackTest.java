/*
 * Exercises VariableStack and RuntimeStack. It covers named values with an owner and lookups by
 * name, type and owner, and enumerations that a StringVariable adds. It also covers project
 * variables that are evaluated again on every read, writes that reach a parent stack, merging of
 * several stacks by intersection or union, and RuntimeStack's name stack and processors. Owners
 * are lambdas, so each one is a distinct object and the tests compare owners by identity.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.ref;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ali.expressions.value.MapValue;
import com.ali.expressions.variable.ProjectValueOwner;
import com.ali.expressions.variable.StringVariable;
import com.ali.expressions.variable.VariableFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class StackTest {

	/**
	 * IValueOwner can be written as a lambda, so it has a single abstract method; these two owners
	 * differ by identity and by the text they return.
	 */
	private static final IValueOwner PLANT = () -> "plant";
	private static final IValueOwner OTHER_PLANT = () -> "other";

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void valuesOwnersAndLookUps() {
		VariableStack stack = new VariableStack();
		stack.putValue("count", i(1), PLANT);
		stack.putValue("rate", r(0.5), PLANT);
		stack.putValue("label", s("x"), OTHER_PLANT);
		assertEquals(Expression.Type.TYPE_REAL, stack.getType("rate"));
		assertEquals(Expression.Type.TYPE_DOES_NOT_EXIST, stack.getType("missing"));
		assertSame(PLANT, stack.getOwner("count"));
		// The names owned by PLANT are count and rate; label belongs to OTHER_PLANT, so two owners
		// exist in all.
		assertEquals(set("count", "rate"), set(stack.getValueNamesByOwner(PLANT)));
		assertEquals(2, stack.getAllOwners().length);
		// Only count holds an integer value.
		assertArrayEquals(new String[] { "count" }, stack.getValueNamesByType(Expression.Type.TYPE_INTEGER));
		// The names that can be assigned to a real include the integer count as well as rate; the
		// string label is left out.
		assertEquals(set("count", "rate"), set(stack.getAssignableValueNames(Expression.Type.TYPE_REAL)));
		assertEquals(set("label"), set(stack.getValuesOfType(Expression.Type.TYPE_STRING).getNames()));
		// Using TYPE_DOES_NOT_EXIST as the filter returns all three values.
		assertEquals(3, stack.getValuesOfType(Expression.Type.TYPE_DOES_NOT_EXIST).getValueCount());
		assertTrue(stack.containsIgnoreCase("COUNT"));
		// toObjectMap unwraps each value into a plain Java object, so rate comes back as the
		// Double 0.5.
		assertEquals(0.5, stack.toObjectMap().get("rate"));

		// Once label is moved to PLANT, only one owner remains.
		stack.changeOwner("label", PLANT);
		assertEquals(1, stack.getAllOwners().length);
		stack.removeValue("count");
		assertFalse(stack.contains("count"));
		// Removing a value also drops its owner.
		assertNull(stack.getOwner("count"));
		try {
			// The two-argument putValue throws ClassCastException when given a ReferenceValue.
			stack.putValue("r", ref("count"));
			fail("a reference is not a value");
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void enumerations() {
		StringVariable colour = (StringVariable) VariableFactory.createStringVariable("colour");
		colour.addConstraint("r", "red");
		VariableStack stack = new VariableStack();
		// Adding the variable puts an empty string value under its name, its "r" to "red"
		// constraint as an enumeration, and the given owner.
		colour.addVariableToStack(stack, PLANT);
		assertEquals(s(""), stack.getValue("colour"));
		assertEquals(s("red"), stack.getEnum("colour").getElement("r"));
		assertSame(PLANT, stack.getOwner("colour"));
		stack.removeValue("colour");
		assertNull("a removed value keeps no enumeration", stack.getEnum("colour"));
	}

	@Test
	public void projectVariablesAreReevaluatedOnRead() {
		VariableStack stack = new VariableStack();
		stack.putValue("a", i(1));
		stack.putValue("b", i(2));
		// total holds the expression a + b rather than a number, and the changeOwner call marks it
		// as a project variable.
		stack.putProjectVariable("total", op("+", ref("a"), ref("b")));
		stack.changeOwner("total", ProjectValueOwner.getInstance());
		assertEquals(i(3), stack.getValue("total"));
		stack.putValue("a", i(10));
		// After a is changed to 10 the next read gives 10 + 2 = 12, so the sum is computed on each
		// read, not stored.
		assertEquals(i(12), stack.getValue("total"));
		assertTrue(stack.isProjectVariable("total"));
		assertArrayEquals(new String[] { "total" }, stack.getProjectVariables());

		// The copy gets b = 5 and reads 10 + 5 = 15, while the original still reads 12, so changes
		// to the copy stay out of the original.
		RuntimeStack copy = new RuntimeStack(stack);
		copy.putValue("b", i(5));
		assertEquals(i(15), copy.getValue("total"));
		assertEquals(i(12), stack.getValue("total"));
	}

	@Test
	public void projectValuesPropagateToTheParentStack() {
		RuntimeStack parent = new RuntimeStack();
		parent.putProjectVariable("shared", i(0));
		RuntimeStack child = new RuntimeStack();
		child.setParentStack(parent);
		// shared already exists as a project variable in the parent, so the child's write reaches
		// the parent; local does not exist there and stays in the child.
		child.putValue("shared", i(7));
		child.putValue("local", i(8));
		assertEquals(i(7), parent.getValue("shared"));
		assertFalse(parent.contains("local"));
	}

	/**
	 * Builds a stack with "a" under the given owner plus one other name owned by PLANT.
	 */
	private static VariableStack branch(IValueOwner ownerOfA, String other) {
		VariableStack stack = new VariableStack();
		stack.putValue("a", i(1), ownerOfA);
		stack.putValue(other, i(2), PLANT);
		return stack;
	}

	@Test
	public void intersectKeepsCommonValues() {
		IValueOwner merged = () -> "merged";
		VariableStack target = new VariableStack();
		// Only names found in every stack are kept: b and c each appear in one stack, so only a
		// survives.
		target.intersectAndAddStacks(new VariableStack[] { branch(PLANT, "b"), branch(OTHER_PLANT, "c") }, merged);
		assertEquals(set("a"), set(target.getNames()));
		assertSame("owners differ: the merged owner is used", merged, target.getOwner("a"));

		VariableStack same = new VariableStack();
		// When both stacks agree on the owner, that owner is kept rather than the merged one.
		same.intersectAndAddStacks(new VariableStack[] { branch(PLANT, "b"), branch(PLANT, "b") }, merged);
		assertEquals(set("a", "b"), set(same.getNames()));
		assertSame(PLANT, same.getOwner("a"));
	}

	@Test
	public void unionKeepsAllValuesTheLastWinning() {
		VariableStack first = branch(PLANT, "b");
		VariableStack last = branch(OTHER_PLANT, "c");
		last.putValue("a", i(9), OTHER_PLANT);
		VariableStack target = new VariableStack();
		// All names from every stack are kept; for the shared name a, the value 9 and the owner
		// from the last stack win. The owner argument here is null.
		target.unionAndAddStacks(new VariableStack[] { first, last }, null);
		assertEquals(set("a", "b", "c"), set(target.getNames()));
		assertEquals(i(9), target.getValue("a"));
		assertSame(OTHER_PLANT, target.getOwner("a"));
	}

	@Test
	public void mapsAndNameStack() {
		MapValue map = new MapValue();
		map.addElement("x", i(1));
		RuntimeStack stack = new RuntimeStack();
		// Every entry of the map becomes a named value on the stack.
		stack.putAllValue(map);
		assertEquals(i(1), stack.getValue("x"));
		// A null name reads as a null value, with no exception.
		assertTrue(stack.getValue(null).isNull());
		stack.pushVariableNameToStack("outer");
		stack.pushVariableNameToStack("inner");
		// Names come off in last-in, first-out order, and peek leaves the top in place.
		assertEquals("inner", stack.popVariableNameFromStack());
		assertEquals("outer", stack.peekVariableNameOnStack());
	}

	@Test
	public void processedByMatchesClassesAndInterfaces() {
		RuntimeStack stack = new RuntimeStack();
		stack.addProcessor(new StringBuilder());
		// The check matches by type, including supertypes and interfaces: StringBuilder is a
		// CharSequence but not an Integer.
		assertTrue(stack.processedBy(StringBuilder.class));
		assertTrue(stack.processedBy(CharSequence.class));
		assertFalse(stack.processedBy(Integer.class));
	}
}
