/*
 * Expression for the null literal. Its type is TYPE_NULL and it evaluates to a Java null. It
 * renders as empty strings and has no children, so the tree operations do nothing.
 */
package com.ali.expressions;

import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.value.Value;

public class NullExpression extends Expression
{
	private static final long serialVersionUID = -2046698145923537502L;

	public NullExpression()
	{
		super();
	}

	public NullExpression(NullExpression copyFrom)
	{
		super(copyFrom);
	}	
	
	@Override
	public Expression.Type getType(IVariableStack stack)
	{
		return Expression.Type.TYPE_NULL;
	}

	@Override
	public Value evaluate(IVariableStack stack)
	{
		// Callers receive a Java null here, not a Value object.
		return null;
	}

	@Override
	public ValidationError isValidExpression(VariableStack stack)
	{
		// Validation always fails with an error message.
		ValidationError ve = new ValidationError(this);

		ve.addErrorMessage(new ErrorMessage("NullExpression: This should never happen.", ErrorMessage.Severity.ERROR));

		return ve;
	}

	@Override
	public String getDisplayString()
	{
		return "";
	}

	@Override
	public String getEvaluationString()
	{
		return "";
	}

	@Override
	public void ancestorChanged(Expression ancestor, int changeType)
	{
		//nothing
	}

	@Override
	public void replaceChild(Expression oldChild, Expression newChild)
	{
		//nothing
	}

	@Override
	public void searchAndReplaceChild(Expression searchFor, Expression replaceWith)
	{
		//nothing
	}

	@Override
	public boolean contains(Expression searchFor)
	{
		return false;
	}

	@Override
	public Expression find(Expression expressionToFind)
	{
		if (equals(expressionToFind))
		{
			return this;
		}
		return null;
	}

	/**
	 * Any NullExpression compares as 0, and anything else, including null, as -1, so all instances
	 * are equal to one another.
	 */
	public int compareTo(Object o)
	{
		if (o instanceof NullExpression)
		{
			return 0;
		}
		return -1;
	}

	@Override
	public boolean equals(Object obj)
	{
		return compareTo(obj) == 0;
	}

	@Override
	public int hashCode()
	{
		// Constant hash, 13 × 37 = 481, consistent with every instance being equal.
		int hash = 13;
		hash *= 37;
		return hash;
	}
}
