package com.ali.expressions;

import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.Value;

/**
 * Expression.getType() passes a null stack, so code written against this interface may be handed
 * null rather than an empty stack.
 */
public interface IVariableStack
{
	/**
	 * Finds the variable associated by the passed-in name and return the object
	 * represented buy it. If null is returned this means that either the name
	 * does not exist, the object contained is delared null, or a system error
	 * was encountered. Returned value parameter can be null.
	 *
	 * @param name Variable name for the value to find
	 * @return the value requested or null
	 */
	Value getValue(String name);

	/**
	 * Finds the variable associated by the passed-in name and return its type.
	 * If TYPE_DOES_NOT_EXIST is returned that means the variable does not
	 * exist. Parameter can be null.
	 *
	 * @param name Variable name for the type to find
	 * @return
	 */
	Expression.Type getType(String name);

	/**
	 * Returns the number of values currently on the stack
	 *
	 * @return Variable depth
	 */
	int getValueCount();

	/**
	 * Returns all the names that are in the stack.
	 *
	 * @return
	 */
	String[] getNames();

	/**
	 * Puts the passed-in value with the passed-in name into the stack as the
	 * top of the stack. The name is inserted as entered; if for some reason a
	 * user decides to name a variable "bill" vs. "BILL" vs. "BiLl", then the
	 * entire stack (unless a IValueTrace object intercepts) simply sees the
	 * name as entered and does not alias any of the differences above to the
	 * same value. In the case when a user types "bill" vs "BILL", the name is
	 * considered different, even though in the end visually they could be alone
	 * in some user interfaces that would show both names as all upper-case. The
	 * variable stacks and Vincio know they are different altogether.
	 *
	 * @param name The name to associate to the pushed value
	 * @param v The value to push onto the stack
	 */
	void putValue(String name, Value v);

	/**
	 * Adds a set of values to this stack; more efficient than adding each
	 * individually.
	 *
	 * @param newValues
	 */
	void putAllValue(MapValue newValues);

	/**
	 * This method should only be called to set the state of a stack to be the
	 * same as another.
	 *
	 * @param sourceStack
	 */
	void putAll(IVariableStack sourceStack);

	/**
	 * If the name passed-in is found on the real object stack of values then
	 * the value at that location is removed.
	 *
	 * @param name The name of the variable in the stack to remove
	 * @throws RuntimeException when the item to remove cannot be found on the
	 * stack
	 */
	void removeValue(String name);

	/**
	 *
	 * If exist, returns the name of the variable on the top of the stack;
	 * otherwise, it returns null. This will not pop the name off the stack but
	 * only peek at it.
	 *
	 * @return String
	 */
	@Deprecated
	String peekVariableNameOnStack();

	/**
	 *
	 * If exist, returns the name of the variable on the top of the stack;
	 * otherwise, it returns null. After the value is retrieved, it is removed
	 * off the stack.
	 *
	 * @return String
	 */
	@Deprecated
	String popVariableNameFromStack();

	/**
	 *
	 * Pushes a variable name onto the stack
	 *
	 * @param newVariableOnStack
	 */
	@Deprecated
	void pushVariableNameToStack(String newVariableOnStack);

	/**
	 * Checks to see if the variable exists in the local stack.
	 *
	 * @param name
	 * @return
	 */
	boolean contains(String name);

	/**
	 * Keyed by a String name like putValue, but it takes an Expression instead of a Value.
	 */
	void replaceProjectVariable(String key, Expression expressionForRefresh);
}
