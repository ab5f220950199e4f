package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.Value;

/**
 * An operation written "left operator right". A BinaryOperation itself is the blank operation that
 * is later turned into a real one with inplaceTranslateToNewOperation.
 */
public class BinaryOperation extends Operation {
	private static final long serialVersionUID = -1934418309263527410L;

	private static final transient int LEFT_OPERAND = 0;
	private static final transient int RIGHT_OPERAND = 1;

	public BinaryOperation() {
		super(2);
	}

	public BinaryOperation(BinaryOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	public Expression getLeftOperand() {
		return getOperandAt(LEFT_OPERAND);
	}

	public void setLeftOperand(Expression left) {
		setOperandAt(LEFT_OPERAND, left);
	}

	public Expression getRightOperand() {
		return getOperandAt(RIGHT_OPERAND);
	}

	public void setRightOperand(Expression right) {
		setOperandAt(RIGHT_OPERAND, right);
	}

	/**
	 * The blank operation has no type until it is turned into a real one.
	 */
	@Override
	public Type getType(IVariableStack stack) {
		return Type.TYPE_DOES_NOT_EXIST;
	}

	@Override
	public Value evaluate(IVariableStack stack) {
		if (getLeftOperand() == null || getRightOperand() == null) {
			throw new RuntimeException("An operand was null for operation '" + getDisplayString() + "'");
		}
		return binaryEvaluate(stack, getLeftOperand().evaluate(stack), getRightOperand().evaluate(stack));
	}

	/**
	 * Applies the operator to the values of both operands.
	 */
	public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue) {
		throw new RuntimeException("The operation has no operator to apply.");
	}

	@Override
	public String getDisplayString() {
		String left = getLeftOperand() != null ? getLeftOperand().getDisplayString() : "";
		String right = getRightOperand() != null ? getRightOperand().getDisplayString() : "";
		return left + " " + OperationRegistry.getOperatorDisplayString(getClass()) + " " + right;
	}

	@Override
	public String getEvaluationString() {
		String left = getLeftOperand() != null ? getLeftOperand().getEvaluationString() : "";
		String right = getRightOperand() != null ? getRightOperand().getEvaluationString() : "";
		return left + " " + OperationRegistry.getOperatorDisplayString(getClass()) + " " + right;
	}

	@Override
	public int getDefaultOperandCount() {
		return 2;
	}
}
