/*
 * Checks OperationRegistry, which maps operator text and names to operation classes. The tests
 * cover the size and grouping of its lists, lookups by operator and by name, and the filtering of
 * operations and operand types by the operand values given and the wanted result type. The last
 * test swaps one operation for another inside a variable's tree and evaluates the result. Every
 * lookup goes through static registry methods, so no registry instance is created.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ali.expressions.operation.AddArrayElementOperation;
import com.ali.expressions.operation.AdditionOperation;
import com.ali.expressions.operation.AndOperation;
import com.ali.expressions.operation.BinaryOperation;
import com.ali.expressions.operation.ConcatenateOperation;
import com.ali.expressions.operation.EqualsOperation;
import com.ali.expressions.operation.GreaterThanOperation;
import com.ali.expressions.operation.IfOperation;
import com.ali.expressions.operation.Operation;
import com.ali.expressions.operation.OperationRegistry;
import com.ali.expressions.operation.OrOperation;
import com.ali.expressions.operation.SplitOperation;
import com.ali.expressions.operation.SquareOperation;
import com.ali.expressions.operation.SumeventMacroOperation;
import com.ali.expressions.value.Value;
import com.ali.expressions.variable.Variable;
import com.ali.expressions.variable.VariableFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class RegistryTest {

	/**
	 * Puts the items into a set, so that arrays the registry returns in any order compare by
	 * content alone.
	 */
	private static Set<Object> set(Object... items) {
		return new HashSet<Object>(Arrays.asList(items));
	}

	@Test
	public void operationsAreRegisteredFromXml() {
		List<Class<?>> operators = OperationRegistry.getAllOperators();
		// The plain operator list is expected to hold 59 classes; AND, the sum macro and IF are
		// absent from it.
		assertEquals(59, operators.size());
		assertTrue(operators.contains(AdditionOperation.class));
		assertFalse(operators.contains(AndOperation.class));
		assertFalse(operators.contains(SumeventMacroOperation.class));
		assertFalse(operators.contains(IfOperation.class));
		// The boolean joining group holds exactly AND and OR.
		assertEquals(set(AndOperation.class, OrOperation.class), set((Object[]) OperationRegistry.getAllBooleanJoiningOperations()));
		// The macro group holds eight classes, SumeventMacroOperation among them.
		assertEquals(8, OperationRegistry.getAllMacroOperations().length);
		assertTrue(Arrays.asList(OperationRegistry.getAllMacroOperations()).contains(SumeventMacroOperation.class));
	}

	@Test
	public void lookUpsByOperator() throws Exception {
		assertTrue(OperationRegistry.createOperationFromOperator("+") instanceof AdditionOperation);
		// An unknown operator gives null rather than an exception, and an empty name looks up
		// nothing.
		assertNull(OperationRegistry.createOperationFromOperator("no such operator"));
		assertSame(ConcatenateOperation.class, OperationRegistry.getOperationByName("concat"));
		assertNull(OperationRegistry.getOperationByName(""));
		// Looking up "is in set" and asking for its display string gives back the same text.
		assertEquals("is in set", OperationRegistry.getOperatorDisplayString(
				OperationRegistry.getOperationByName("is in set")));
		assertTrue(OperationRegistry.isArrayFunction(SplitOperation.class));
		assertTrue(OperationRegistry.isArrayFunction(AddArrayElementOperation.class));
		assertFalse(OperationRegistry.isArrayFunction(AdditionOperation.class));
		// BinaryOperation, the operation later filled with operands and translated in place, is
		// not counted as an array function.
		assertFalse(OperationRegistry.isArrayFunction(BinaryOperation.class));
		// This method takes the class name as a string, not the Class object.
		assertTrue(OperationRegistry.isConditonalOperation(EqualsOperation.class.getName()));
		assertFalse(OperationRegistry.isConditonalOperation(AdditionOperation.class.getName()));
	}

	@Test
	public void validOperationsForOperandsAndReturnType() {
		VariableStack stack = new VariableStack();
		Value[] twoIntegers = { i(1), i(2) };
		// With two integer operands, asking for a boolean result offers comparisons and excludes
		// arithmetic.
		List<Class<?>> conditions = Arrays.asList(OperationRegistry.getValidOperationClasses(stack, twoIntegers, Expression.Type.TYPE_BOOLEAN));
		assertTrue(conditions.contains(EqualsOperation.class));
		assertTrue(conditions.contains(GreaterThanOperation.class));
		assertFalse(conditions.contains(AdditionOperation.class));
		// Asking for an integer result offers addition but not comparisons; concat is left out
		// because its operands would have to be strings.
		List<Class<?>> integers = Arrays.asList(OperationRegistry.getValidOperationClasses(stack, twoIntegers, Expression.Type.TYPE_INTEGER));
		assertTrue(integers.contains(AdditionOperation.class));
		assertFalse(integers.contains(EqualsOperation.class));
		assertFalse(integers.contains(ConcatenateOperation.class));
	}

	@Test
	public void validOperandTypes() {
		VariableStack stack = new VariableStack();
		// The right slot is null because it is the one being asked about: which types may go at
		// index 1 when the left operand is an integer.
		Value[] leftInteger = { i(1), null };
		AdditionOperation add = new AdditionOperation();
		// For an integer result, '+' takes only an integer on the right; for a real result it
		// takes an integer or a real.
		assertEquals(set(Expression.Type.TYPE_INTEGER),
				set((Object[]) OperationRegistry.getValidOperandTypes(stack, add, leftInteger, 1, Expression.Type.TYPE_INTEGER)));
		assertEquals(set(Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_REAL),
				set((Object[]) OperationRegistry.getValidOperandTypes(stack, add, leftInteger, 1, Expression.Type.TYPE_REAL)));
		// With a string on the left, no combination for '+' matches, so the array is empty.
		assertEquals("a string fits no row of '+'", 0,
				OperationRegistry.getValidOperandTypes(stack, add, new Value[] { s("x"), null }, 1, Expression.Type.TYPE_DOES_NOT_EXIST).length);
		assertEquals(set(Expression.Type.TYPE_STRING),
				set((Object[]) OperationRegistry.getUnrestrictedValidOperandTypes(new ConcatenateOperation(), 0)));
		// BinaryOperation places no limit on its operand, so every Expression.Type is returned.
		assertEquals(Expression.Type.values().length, OperationRegistry.getUnrestrictedValidOperandTypes(new BinaryOperation(), 0).length);
	}

	@Test
	public void blankOperationIsTranslatedInPlace() throws Exception {
		Variable total = VariableFactory.createTypedVariable("total", Expression.Type.TYPE_INTEGER);
		BinaryOperation blank = new BinaryOperation();
		blank.setLeftOperand(i(2));
		blank.setRightOperand(i(3));
		// The variable becomes the parent of the BinaryOperation, with 2 and 3 as its operands.
		total.setValue(blank);

		// The returned operation takes the old one's place in the variable and becomes the parent
		// of the carried-over operands; the two assertions that follow check both.
		Operation add = blank.inplaceTranslateToNewOperation(AdditionOperation.class);
		assertSame(add, total.getValue());
		assertSame(add, add.getOperandAt(0).getParentExpression());
		assertEquals(i(5), total.evaluate(new VariableStack()));

		// Square keeps only the first operand, 2, so the variable now evaluates to 4.
		Operation square = add.inplaceTranslateToNewOperation(SquareOperation.class);
		assertEquals("square keeps only its one operand", 1, square.getOperandCount());
		assertEquals(i(4), total.evaluate(new VariableStack()));
	}
}
