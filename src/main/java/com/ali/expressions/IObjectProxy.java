package com.ali.expressions;

import java.util.List;

/**
 * This interface allows Objects to be accessed via an Expression, and retain
 * its relationship with other Objects.
 */
public interface IObjectProxy
{
	/**
	 * Returns all the variables associated to this Object.
	 *
	 * @return
	 */
	List<IMethodProxy> getVariables();

	/**
	 * Returns the namespace this object is associated to.
	 *
	 * @return
	 */
	String getNamespace();
}
