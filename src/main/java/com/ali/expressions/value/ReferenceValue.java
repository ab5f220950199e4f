package com.ali.expressions.value;

import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.operation.CompositeOperation;

/**
 * Names a variable; it stands for the value that the stack holds under that name.
 */
public class ReferenceValue extends Value {
	private static final transient long serialVersionUID = 3021571146367734092L;
	private String name;

	public ReferenceValue(final ReferenceValue copyFrom) {
		super(copyFrom);
		name = copyFrom.name;
	}

	public ReferenceValue(final String name) {
		super();
		this.name = name;
	}

	public ReferenceValue() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getReferencedName() {
		return name;
	}

	/**
	 * The stack's current value for the name, or a null value when the stack has none.
	 */
	@Override
	public Value evaluate(final IVariableStack stack) {
		final Value value = stack.getValue(name);
		return value != null ? value : new NullValue();
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return evaluate(stack).getValue(stack);
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		if (stack == null) {
			return Expression.Type.TYPE_DOES_NOT_EXIST;
		}
		return stack.getType(name);
	}

	@Override
	public ValidationError isValidExpression(final VariableStack stack) {
		final ValidationError status = new ValidationError(this);
		if (!stack.contains(name)) {
			status.addErrorMessage(new ErrorMessage("Variable '" + name + "' is not defined.", ErrorMessage.Severity.ERROR));
		}
		return status;
	}

	/**
	 * References compare by the name they reference.
	 */
	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
		if (!(otherVal instanceof ReferenceValue)) {
			return COMPARE_NOT_POSSIBLE;
		}
		return Integer.signum(Expression.compareStrings(name, ((ReferenceValue) otherVal).name));
	}

	@Override
	public String getDisplayString() {
		return name;
	}

	/**
	 * Inside a composite, a row reference shows the row it stands for.
	 */
	@Override
	public String getEvaluationString() {
		final CompositeOperation composite = (CompositeOperation) getFirstParentOfType(CompositeOperation.class);
		return composite != null ? composite.getInternalEvaluationString(this) : getDisplayString();
	}

	@Override
	public String toString() {
		return getDisplayString();
	}

	@Override
	public int hashCode() {
		return 37 * 17 + (name != null ? name.hashCode() : 23);
	}
}
