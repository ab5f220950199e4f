/*
 * Callback with two notifications, each passing the RuntimeStack concerned.
 */
package com.ali.expressions;

public interface IStackHandler
{
	void finished(RuntimeStack stack);

	void stop(RuntimeStack stack);
}
