/*
 * Tests deep copying by cloneExpression, copyVariables and serialization, and the display and
 * evaluation strings of operations, ifs, variables and composites. The grade variable from
 * ControlTest is the shared sample tree; a copy must equal its source yet change independently of
 * it.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.array;
import static com.ali.expressions.Trees.date;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.ref;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ali.expressions.operation.BinaryOperation;
import com.ali.expressions.operation.BooleanJoiningOperation;
import com.ali.expressions.operation.CompositeOperation;
import com.ali.expressions.operation.IfOperation;
import com.ali.expressions.operation.Operation;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.variable.IntegerVariable;
import com.ali.expressions.variable.Variable;
import com.ali.expressions.variable.VariableFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CopyAndDisplayTest {

	/**
	 * Reads the value returned by evaluate rather than the stack entry.
	 */
	private static String evaluate(Variable v, long score) {
		VariableStack stack = new VariableStack();
		stack.putValue("score", i(score));
		return v.evaluate(stack).getStringValue();
	}

	@Test
	public void cloneExpressionCopiesWholeTrees() throws Exception {
		Variable grade = ControlTest.gradeDefinition();
		Variable copy = (Variable) Expression.cloneExpression(grade);
		assertEquals(grade, copy);
		// The copy equals the original but holds a distinct IfOperation, so changing its
		// then-branch gives top at 95 while the original still gives A, and the two no longer
		// compare equal.
		assertNotSame(grade.getValue(), copy.getValue());
		assertEquals("B", evaluate(copy, 85));

		((IfOperation) copy.getValue()).setThenExpression(s("top"));
		assertEquals("top", evaluate(copy, 95));
		assertEquals("A", evaluate(grade, 95));
		assertFalse(grade.equals(copy));
		Operation sum = op("+", i(1), i(2));
		// equals also weighs the operand count: 1 + 2 differs from an operation given 1, 2 and 3.
		Operation longer = op("+");
		longer.setOperands(new Expression[] { i(1), i(2), i(3) });
		assertFalse("an operation with more operands differs", sum.equals(longer));

		BooleanJoiningOperation and = (BooleanJoiningOperation) op("AND", op(">", ref("a"), i(1)), op("<", ref("b"), i(2)));
		// Only the left parenthesis flag is set, and the clone keeps exactly that state.
		and.setLeftParenthesis(true);
		BooleanJoiningOperation andCopy = (BooleanJoiningOperation) Expression.cloneExpression(and);
		assertTrue(andCopy.hasLeftParenthesis());
		assertFalse(andCopy.hasRightParenthesis());
	}

	@Test
	public void copyVariables() throws Exception {
		IntegerVariable n = (IntegerVariable) VariableFactory.createIntegerVariable("n");
		n.setValue(op("+", ref("m"), i(1)));
		Variable label = VariableFactory.createStringVariable("label");
		label.setValue(s("x"));
		Variable[] copies = Variable.copyVariables(new Variable[] { n, label });
		assertEquals(n, copies[0]);
		assertNotSame(n, copies[0]);
		// Both the array and the list form copy each variable, keeping its value and settings such
		// as the integer upper constraint.
		List<Variable> listCopies = Variable.copyVariables(Arrays.asList(n, label));
		assertEquals(label, listCopies.get(1));
		assertEquals(n.getUpperConstraint(), ((IntegerVariable) listCopies.get(0)).getUpperConstraint());
	}

	@Test
	public void serializationRoundTripKeepsTheTree() throws Exception {
		Variable grade = ControlTest.gradeDefinition();
		// A serialization round trip must keep the tree equal and evaluable; the map mixes a date
		// with a real array holding an integer element, and the right parenthesis flag must
		// survive too.
		Variable copy = (Variable) Expression.copyViaSerialization(grade);
		assertEquals(grade, copy);
		assertEquals("B", evaluate(copy, 85));

		MapValue map = new MapValue();
		map.addElement("when", date("2024-03-01"));
		map.addElement("list", array(Expression.Type.TYPE_REAL, r(1.5), i(2)));
		Variable m = VariableFactory.createMapVariable("m");
		m.setValue(map);
		Variable mapCopy = (Variable) Expression.copyViaSerialization(m);
		assertEquals(m.getValue(), mapCopy.getValue());

		BooleanJoiningOperation or = (BooleanJoiningOperation) op("OR", op("before", ref("d"), date("2024-01-01")), op("=", ref("s"), s("x")));
		or.setRightParenthesis(true);
		BooleanJoiningOperation orCopy = (BooleanJoiningOperation) Expression.copyViaSerialization(or);
		assertEquals(or, orCopy);
		assertTrue(orCopy.hasRightParenthesis());
	}

	@Test
	public void displayAndEvaluationStrings() throws Exception {
		// The binary form matches BinaryOperation.getDisplayString: left, operator, right with
		// single spaces; substLeft shows in call form, where a null operand becomes empty text.
		assertEquals("a + 1", op("+", ref("a"), i(1)).getDisplayString());
		assertEquals("substLeft(name, 2)", op("substLeft", ref("name"), i(2)).getDisplayString());
		assertEquals("substLeft(, 2)", op("substLeft", null, i(2)).getEvaluationString());
		assertEquals("d before 2024-01-01", op("before", ref("d"), date("2024-01-01")).getDisplayString());
		// A range macro with no start or stop shows NULL in those places.
		assertEquals("sum in range(xs, $arrayelement > 0, NULL, NULL)",
				op("sum in range", ref("xs"), op(">", ref("$arrayelement"), i(0))).getDisplayString());

		BooleanJoiningOperation and = (BooleanJoiningOperation) op("AND", op(">", ref("a"), i(1)), op("<", ref("b"), i(2)));
		and.setLeftParenthesis(true);
		and.setRightParenthesis(true);
		assertEquals("(a > 1 AND b < 2)", and.getEvaluationString());

		Variable grade = ControlTest.gradeDefinition();
		assertEquals("grade", grade.getDisplayString());
		// An if displays each branch in braces on tab-indented lines, with the else-if following
		// else and a tab.
		assertEquals("if (score >= 90)\n{\n\tA\n}\nelse\tif (score >= 80)\n{\n\tB\n}\nelse\tC", grade.getValue().getDisplayString());
		assertTrue(grade.getEvaluationString().startsWith("grade = if (score >= 90)"));
		Variable empty = VariableFactory.createStringVariable("empty");
		// A variable with no value shows as its name followed by = null.
		assertEquals("empty = null", empty.getEvaluationString());

		CompositeOperation composite = new CompositeOperation(Expression.Type.TYPE_INTEGER);
		composite.insertOperation((BinaryOperation) op("+", ref("x"), i(1)), 0);
		composite.insertOperation((BinaryOperation) op("*", composite.getInternalRowReference(0), i(2)), 1);
		// The evaluation string puts row 0 in brackets where the display would show $line1 * 2.
		assertEquals("( x + 1 ) * 2", composite.getEvaluationString());
		// Row 2 refers to its own index, which the display reports as INVALID.
		composite.insertOperation((BinaryOperation) op("-", composite.getInternalRowReference(2), i(1)), 2);
		assertEquals("a row that reads itself is invalid", "INVALID", composite.getDisplayString());
	}
}
