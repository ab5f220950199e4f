/*
 * Tests control structures built as a user would: an if with an else-if chain, a composite whose
 * rows read earlier rows, and for-each loops whose body fills an output. Each run uses a fresh
 * VariableStack, then checks what the stack holds and that the temporaries are gone.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.array;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.op;
import static com.ali.expressions.Trees.ref;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ali.commons.validation.ValidationError;
import com.ali.expressions.operation.BinaryOperation;
import com.ali.expressions.operation.CompositeOperation;
import com.ali.expressions.operation.ForEachOperation;
import com.ali.expressions.operation.GreaterThanEqualToOperation;
import com.ali.expressions.operation.IfOperation;
import com.ali.expressions.operation.VariableListMapOperation;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.variable.MapVariable;
import com.ali.expressions.variable.Variable;
import com.ali.expressions.variable.VariableFactory;

import org.junit.Test;

public class ControlTest {

	/** grade = if score >= 90 "A" else if score >= 80 "B" else "C", built as a user does it. */
	static Variable gradeDefinition() throws Exception {
		// The definition's value is an IfOperation whose condition is a blank BinaryOperation,
		// which has no type and throws on binaryEvaluate, so it must be translated before the if
		// can run.
		Variable grade = VariableUtil.createDefinitionVariable("grade", Expression.Type.TYPE_STRING);
		IfOperation ifOp = (IfOperation) grade.getValue();
		BinaryOperation blank = (BinaryOperation) ifOp.getIfExpression();
		// The operands are set on the returned >= operation, not on the blank one.
		BinaryOperation atLeast90 = (BinaryOperation) blank.inplaceTranslateToNewOperation(GreaterThanEqualToOperation.class);
		atLeast90.setLeftOperand(ref("score"));
		atLeast90.setRightOperand(i(90));
		ifOp.setThenExpression(s("A"));
		// The else C is set before the else-if is added; the display later shows the else-if in
		// between and C last.
		ifOp.setElseExpression(s("C"));

		IfOperation elseIf = new IfOperation(Expression.Type.TYPE_STRING);
		elseIf.setIfExpression(op(">=", ref("score"), i(80)));
		elseIf.setThenExpression(s("B"));
		VariableUtil.addIfOperationToDefinition(ifOp, elseIf);
		return grade;
	}

	private static String gradeFor(Variable grade, long score) {
		VariableStack stack = new VariableStack();
		stack.putValue("score", i(score));
		// Evaluation stores the result on the stack under the variable's name, which is read back
		// as a string.
		grade.evaluate(stack);
		return stack.getValue("grade").getStringValue();
	}

	@Test
	public void ifWithElseIfChain() throws Exception {
		Variable grade = gradeDefinition();
		// The if's nearest Variable parent is the grade variable itself.
		assertTrue(grade.getValue().getFirstParentOfType(Variable.class) == grade);
		assertEquals("A", gradeFor(grade, 95));
		assertEquals("B", gradeFor(grade, 85));
		assertEquals("C", gradeFor(grade, 50));
		IfOperation ifOp = (IfOperation) grade.getValue();
		assertEquals(3, ifOp.getGroupCount());
		assertEquals(3, ifOp.getResultExpressions().size());
		assertTrue(VariableUtil.isTypeDefinition(grade));

		VariableStack stack = new VariableStack();
		// ReferenceValue.isValidExpression reports any name the stack lacks, so score must be
		// declared even though its value does not matter here.
		stack.putValue("score", i(0));
		ValidationError errors = grade.isValidExpression(stack);
		assertEquals(errors.toString(), 0, errors.getNumberOfErrors());
	}

	@Test
	public void ifBranchOfWrongTypeIsReported() throws Exception {
		Variable grade = gradeDefinition();
		((IfOperation) grade.getValue()).setThenExpression(i(1));
		VariableStack stack = new VariableStack();
		stack.putValue("score", i(0));
		assertFalse(grade.isValidExpression(stack).isIgnorable());
	}

	@Test
	public void compositeRowsReadEarlierRows() {
		// line1: x + 1, line2: $line1 * 2
		CompositeOperation composite = new CompositeOperation(Expression.Type.TYPE_INTEGER);
		// Row 0 is x + 1, and row 1 multiplies row 0 through getInternalRowReference(0); with x =
		// 4 the result is (4 + 1) * 2 = 10.
		composite.insertOperation((BinaryOperation) op("+", ref("x"), i(1)), 0);
		composite.insertOperation((BinaryOperation) op("*", composite.getInternalRowReference(0), i(2)), 1);
		Variable y = VariableFactory.createTypedVariable("y", Expression.Type.TYPE_INTEGER);
		y.setValue(composite);

		VariableStack stack = new VariableStack();
		stack.putValue("x", i(4));
		assertEquals(0, y.isValidExpression(stack).getNumberOfErrors());
		y.evaluate(stack);
		assertEquals(i(10), stack.getValue("y"));
		// Row values serve only during evaluation; the display shows the last row with its
		// reference, while getInternalEvaluationString expands $line1 to row 0 in brackets.
		assertFalse("row values leave the stack", stack.contains("$line1"));
		assertEquals("$line1 * 2", composite.getDisplayString());
		assertEquals("( x + 1 )", composite.getInternalEvaluationString(ref("$line1")));
	}

	/** doubled = for each of [1, 2, 3]: doubled_OUTPUT = t + doubled_INPUT, with the temporary t = doubled_INPUT */
	@Test
	public void forEachBuildsTheOutputArray() {
		// The body copies the input loop variable into t and sets the output loop variable to t
		// plus the input, so elements 1, 2, 3 become 2, 4, 6.
		VariableListMapOperation body = new VariableListMapOperation();
		Variable t = VariableFactory.createTypedVariable("t", Expression.Type.TYPE_INTEGER);
		t.setValue(ref("doubled" + ForEachOperation.LOOP_VARIABLE_INPUT_NAME));
		body.addVariable(t, false);
		Variable output = VariableFactory.createTypedVariable("doubled" + ForEachOperation.LOOP_VARIABLE_OUTPUT_NAME,
				Expression.Type.TYPE_INTEGER);
		output.setValue(op("+", ref("t"), ref("doubled" + ForEachOperation.LOOP_VARIABLE_INPUT_NAME)));
		body.addVariable(output, true);

		ForEachOperation forEach = new ForEachOperation(Expression.Type.TYPE_INTEGER);
		forEach.setInputArrayOperand(array(Expression.Type.TYPE_INTEGER, i(1), i(2), i(3)));
		forEach.setLoopBody(body);
		// With an output type set, the outputs are also stored as an array under the map
		// variable's name; the last test shows that without it only the map comes back.
		forEach.setOutputType(Expression.Type.TYPE_INTEGER);
		MapVariable doubled = (MapVariable) VariableFactory.createMapVariable("doubled");
		doubled.setValue(forEach);

		VariableStack stack = new VariableStack();
		ValidationError errors = doubled.isValidExpression(stack);
		assertEquals(errors.toString(), 0, errors.getNumberOfErrors());
		MapValue result = (MapValue) doubled.evaluate(stack);

		assertEquals(array(Expression.Type.TYPE_INTEGER, i(2), i(4), i(6)), stack.getValue("doubled"));
		// The returned map keys each output by name plus position, so doubled1 holds the second
		// output, 4; t stays neither in the map nor on the stack.
		assertEquals(i(4), result.getElement("doubled1"));
		assertFalse("temporary loop variables leave the stack", stack.contains("t"));
		assertFalse(stack.contains("doubled" + ForEachOperation.LOOP_VARIABLE_INPUT_NAME));
		assertNull(result.getElement("t"));

		VariableStack declared = new VariableStack();
		// addVariableToStack declares doubled as an integer array, which lets getElement on it
		// validate.
		doubled.addVariableToStack(declared, null);
		assertEquals(Expression.Type.TYPE_ARRAY_INTEGER, declared.getValue("doubled").getType());
		ValidationError element = op("getElement", ref("doubled"), i(1)).isValidExpression(declared);
		assertEquals(element.toString(), 0, element.getNumberOfErrors());
	}

	@Test
	public void forEachWithoutOutputTypeReturnsOnlyTheMap() {
		VariableListMapOperation body = new VariableListMapOperation();
		Variable output = VariableFactory.createTypedVariable("n" + ForEachOperation.LOOP_VARIABLE_OUTPUT_NAME,
				Expression.Type.TYPE_INTEGER);
		output.setValue(ref("n" + ForEachOperation.LOOP_VARIABLE_INPUT_NAME));
		body.addVariable(output, true);
		ForEachOperation forEach = new ForEachOperation(Expression.Type.TYPE_INTEGER);
		forEach.setInputArrayOperand(array(Expression.Type.TYPE_INTEGER, i(7)));
		forEach.setLoopBody(body);
		Variable n = VariableFactory.createMapVariable("n");
		n.setValue(forEach);

		VariableStack stack = new VariableStack();
		MapValue result = (MapValue) n.evaluate(stack);
		// The single element 7 comes back under n0, but n itself is not put on the stack.
		assertEquals(i(7), result.getElement("n0"));
		assertFalse(stack.contains("n"));
	}
}
