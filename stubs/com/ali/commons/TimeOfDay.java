// Stand-in for the maker's commons library (com.ali.commons), which no registry serves.
package com.ali.commons;

import java.io.Serializable;
import java.text.ParseException;

/**
 * A time of day: hours, minutes and seconds.
 */
public class TimeOfDay implements Comparable<TimeOfDay>, Serializable
{
	private static final long serialVersionUID = 1L;

	private final int hours;
	private final int minutes;
	private final int seconds;

	public TimeOfDay(int hours, int minutes, int seconds)
	{
		if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59)
		{
			throw new IllegalArgumentException("Not a time of day: " + hours + ":" + minutes + ":" + seconds);
		}
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	/**
	 * Reads "HH:mm" or "HH:mm:ss".
	 */
	public static TimeOfDay parse(String text) throws ParseException
	{
		String[] parts = text.trim().split(":", -1);
		if (parts.length < 2 || parts.length > 3)
		{
			throw new ParseException("Not a time of day: " + text, 0);
		}
		int[] fields = new int[3];
		for (int i = 0; i < parts.length; i++)
		{
			if (!parts[i].matches("\\d{1,2}"))
			{
				throw new ParseException("Not a time of day: " + text, 0);
			}
			fields[i] = Integer.parseInt(parts[i]);
		}
		try
		{
			return new TimeOfDay(fields[0], fields[1], fields[2]);
		}
		catch (IllegalArgumentException e)
		{
			throw new ParseException(e.getMessage(), 0);
		}
	}

	public int getHours()
	{
		return hours;
	}

	public int getMinutes()
	{
		return minutes;
	}

	public int getSeconds()
	{
		return seconds;
	}

	private int getSecondOfDay()
	{
		return (hours * 60 + minutes) * 60 + seconds;
	}

	public int compareTo(TimeOfDay other)
	{
		return Integer.compare(getSecondOfDay(), other.getSecondOfDay());
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof TimeOfDay && compareTo((TimeOfDay) obj) == 0;
	}

	@Override
	public int hashCode()
	{
		return getSecondOfDay();
	}

	@Override
	public String toString()
	{
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
}
