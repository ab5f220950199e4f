// Stand-in for the maker's commons library (com.ali.commons), which no registry serves.
package com.ali.commons.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages that a validation of some source object produced.
 */
public class ValidationError implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Object source;
	private final List<ErrorMessage> errors = new ArrayList<ErrorMessage>();

	public ValidationError()
	{
		this(null);
	}

	public ValidationError(Object source)
	{
		this.source = source;
	}

	public Object getSource()
	{
		return source;
	}

	public void addErrorMessage(ErrorMessage message)
	{
		errors.add(message);
	}

	public void addErrorMessages(List<ErrorMessage> messages)
	{
		errors.addAll(messages);
	}

	public List<ErrorMessage> getErrors()
	{
		return errors;
	}

	public int getNumberOfErrors()
	{
		return errors.size();
	}

	/**
	 * True while no message of severity ERROR has been added.
	 */
	public boolean isIgnorable()
	{
		for (ErrorMessage message : errors)
		{
			if (message.getSeverity() == ErrorMessage.Severity.ERROR)
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString()
	{
		return errors.toString();
	}
}
