/*
 * Adds two independent parenthesis flags to a binary joining operation, each wrapping the
 * inherited "left operator right" text on one side. Because the flags are separate, a bracket
 * opened on one operation need not be closed on the same one.
 */
package com.ali.expressions.operation;

/**
 * AND and OR: they join conditions, and carry the parentheses a user puts around parts of a condition.
 */
public abstract class BooleanJoiningOperation extends BinaryOperation {
	private static final long serialVersionUID = 4617264019985623850L;

	private boolean leftParenthesis;
	private boolean rightParenthesis;

	public BooleanJoiningOperation() {
		super();
	}

	/**
	 * The flags are not operands, so they must be copied here or a copied condition would lose its
	 * brackets.
	 */
	public BooleanJoiningOperation(BooleanJoiningOperation copyFrom) throws InstantiationException {
		super(copyFrom);
		leftParenthesis = copyFrom.leftParenthesis;
		rightParenthesis = copyFrom.rightParenthesis;
	}

	public boolean hasLeftParenthesis() {
		return leftParenthesis;
	}

	public void setLeftParenthesis(boolean leftParenthesis) {
		this.leftParenthesis = leftParenthesis;
	}

	public boolean hasRightParenthesis() {
		return rightParenthesis;
	}

	public void setRightParenthesis(boolean rightParenthesis) {
		this.rightParenthesis = rightParenthesis;
	}

	@Override
	public String getDisplayString() {
		// For example, with operands a and b, operator text op and only the left flag set, this
		// gives "(a op b".
		return (leftParenthesis ? "(" : "") + super.getDisplayString() + (rightParenthesis ? ")" : "");
	}

	@Override
	public String getEvaluationString() {
		return (leftParenthesis ? "(" : "") + super.getEvaluationString() + (rightParenthesis ? ")" : "");
	}
}
