/*
 * Wraps an object proxy as a TYPE_OBJECT value, with identity as the rule throughout. compare
 * reports equality only for the very same ObjectValue instance, and hashCode uses the identity
 * hash. So two wrappers of one proxy, including a copy, do not compare equal and need not hash
 * alike.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IObjectProxy;
import com.ali.expressions.IVariableStack;

/**
 * An object that custom logic methods are called on.
 */
public class ObjectValue extends Value {
	private static final transient long serialVersionUID = -1387092237346811452L;
	private IObjectProxy value;

	public ObjectValue(final ObjectValue copyFrom) {
		super(copyFrom);
		// The copy holds the same proxy reference, not a duplicate of it.
		value = copyFrom.value;
	}

	public ObjectValue(final IObjectProxy value) {
		super();
		this.value = value;
	}

	public ObjectValue() {
		super();
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_OBJECT;
	}

	/**
	 * An object value is equal only to itself.
	 */
	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
		return otherVal == this ? COMPARE_EQUAL : COMPARE_NOT_POSSIBLE;
	}

	@Override
	public String getDisplayString() {
		// Shows the proxy's namespace, or the NULL text when no proxy was set, as after the
		// no-argument constructor.
		return value == null ? NullValue.DISPLAY_STRING : value.getNamespace();
	}

	@Override
	public String toString() {
		return getDisplayString();
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
