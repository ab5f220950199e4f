// Stand-in for the maker's commons library (com.ali.commons), which no registry serves.
package com.ali.commons.validation;

import java.io.Serializable;

/**
 * One message of a validation: its text and how severe it is.
 */
public class ErrorMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum Severity
	{
		ERROR
	}

	private final String text;
	private final Severity severity;

	public ErrorMessage(String text, Severity severity)
	{
		this.text = text;
		this.severity = severity;
	}

	public String getText()
	{
		return text;
	}

	public Severity getSeverity()
	{
		return severity;
	}

	@Override
	public String toString()
	{
		return severity + ": " + text;
	}
}
