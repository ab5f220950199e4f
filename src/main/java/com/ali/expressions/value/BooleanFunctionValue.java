package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IMethodProxy;
import com.ali.expressions.IVariableStack;

/**
 * Updateable function value with boolean return.
 */
public class BooleanFunctionValue extends FunctionValue {

	private static final transient long serialVersionUID = 5254172716401867873L;
	
	/**
	 * Creates a value bound to the given method proxy.
	 * 
	 * @param targetName Target field name that the result of this method call will be put into.
	 * @param mp Method proxy to call for this value.
	 */
	public BooleanFunctionValue(String targetName, IMethodProxy mp) {
		super(targetName, mp);
	}
	
	/**
	 * Creates an empty value.
	 */
	public BooleanFunctionValue() {
		super();
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param copyFrom
	 */
	public BooleanFunctionValue(BooleanFunctionValue copyFrom) {
		super(copyFrom);
	}
	
	@Override
	public FunctionValue cloneValue() {
		return new BooleanFunctionValue(this);
	}
	
	@Override
	public Boolean getBooleanValue(IVariableStack stack) {
		// The proxy result is cast directly, so a non-Boolean result throws ClassCastException. A
		// null result makes the numeric and string getters below throw.
		return (Boolean) this.getValue(stack);
	}
	
	@Override
	public Boolean getBooleanValue() {
		return (Boolean) this.getValue();
	}
	
	
	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_BOOLEAN;
	}

	
	@Override
	public Number getNumericValue(IVariableStack stack) {
		// true maps to 1 and false maps to 0.
		return (this.getBooleanValue(stack).booleanValue() ? 1 : 0 );
	}
	
	@Override
	public Number getNumericValue() {
		return (this.getBooleanValue().booleanValue() ? 1 : 0 );
	}
	
	
	@Override
	public String getStringValue(IVariableStack stack) {
		return this.getBooleanValue(stack).toString();
	}

	@Override
	public String getStringValue() {
		return this.getBooleanValue().toString();
	}

	
	@Override
	public boolean canBeBoolean() {
		return true;
	}
	
	@Override
	public boolean isBoolean() {
		return true;
	}
	
	
	
	/**
	 * Returns -2 when the other value is missing, null or not boolean.
	 */
	@Override
	public int compare(IVariableStack stack, Value otherVal) {
		// A missing reference, a null value and a non-boolean value all give COMPARE_NOT_POSSIBLE
		// instead of throwing.
		if (otherVal == null) {
			return COMPARE_NOT_POSSIBLE;
		}
		
		if (otherVal.isNull()) {
			return COMPARE_NOT_POSSIBLE;
		} else if (!otherVal.canBeBoolean()) {
			return COMPARE_NOT_POSSIBLE;
		} else {
			// false orders before true. For example, this true against other false gives 1.
			return ((this.getBooleanValue(stack).booleanValue() == otherVal.getBooleanValue(stack).booleanValue()) ? 0 : ((this.getBooleanValue(stack).booleanValue()) ? 1 : -1));
		}
	}
	

}
