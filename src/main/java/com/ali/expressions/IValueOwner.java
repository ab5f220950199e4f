package com.ali.expressions;

/**
 * This interface allows objects to have access to Values, even if the state of
 * that value changes during the life of the object.
 */
public interface IValueOwner
{
	/**
	 * Returns the name of this ValueOwner.
	 *
	 * @return
	 */
	String getName();
}
