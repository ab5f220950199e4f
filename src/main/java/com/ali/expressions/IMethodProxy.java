package com.ali.expressions;

import com.ali.expressions.value.Value;

import java.util.List;

/**
 * The IMethodProxy interface allows a Variable to represent any object or method that
 * is <b>not related to</b> this expression engine but can be accessed during
 * evaluation time.
 */
public interface IMethodProxy<T>
{
	/**
	 * Gets the value of this operation against a single object
	 *
	 * @param targetObject
	 * @return value
	 */
	Object getValue(T targetObject);

	/**
	 * Gets the value of this operation against a single object, using the
	 * given arguments
	 *
	 * @param targetObject
	 * @param args
	 * @return value
	 */
	Object getValue(T targetObject, Object... args);

	/**
	 * The name of the Proxy
	 *
	 * @return the name
	 */
	String getName();

	/**
	 * The namespace and name of the proxy, seperated by a period.
	 *
	 * Example: "Address.ZipCode"
	 *
	 * @return
	 */
	String getQualifiedName();

	/**
	 * Gets the names of the parameters
	 *
	 * @return
	 */
	String[] getParameterNames();

	/**
	 * Gets the type of the returned object
	 *
	 * @return Expression.Type
	 */
	Expression.Type getReturnType();

	/**
	 * Gets the types of parameters the method requires. Order is important; the
	 * method should have input parameters consistent with this list.
	 *
	 * @return
	 */
	List<String> getParameterTypes();

	/**
	 * Does the variable accept parameters
	 *
	 * @return
	 */
	boolean hasParameters();

	/**
	 * Gets a list of <b>valid</b> values that this Proxy Variable type can
	 * result in. If this option refers to, for example, a set of user Email
	 * groups, then the returned list would contain string values for each of
	 * those groups.
	 *
	 * @return
	 */
	List<Value> getEnumeration();
}
