// Stand-in for the maker's commons library (com.ali.commons), which no registry serves.
package com.ali.commons.util;

import java.text.ParseException;

/**
 * Zoned-decimal numbers: digits whose sign is overpunched in the last (or first) character,
 * '{' and 'A'..'I' for +0..+9, '}' and 'J'..'R' for -0..-9.
 */
public class ZonedDecimal
{
	public static long zdStringToLong(String text) throws ParseException
	{
		if (text == null || text.length() == 0)
		{
			throw new ParseException("Empty zoned decimal", 0);
		}
		int sign = 1;
		StringBuilder digits = new StringBuilder(text);
		for (int i : new int[] { text.length() - 1, 0 })
		{
			char c = text.charAt(i);
			int digit = overpunchedDigit(c);
			if (digit >= 0)
			{
				sign = (c == '}' || (c >= 'J' && c <= 'R')) ? -1 : 1;
				digits.setCharAt(i, (char) ('0' + digit));
				break;
			}
		}
		for (int i = 0; i < digits.length(); i++)
		{
			if (digits.charAt(i) < '0' || digits.charAt(i) > '9')
			{
				throw new ParseException("Not a zoned decimal: " + text, i);
			}
		}
		try
		{
			return sign * Long.parseLong(digits.toString());
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("Not a zoned decimal: " + text, 0);
		}
	}

	private static int overpunchedDigit(char c)
	{
		if (c == '{' || c == '}')
		{
			return 0;
		}
		if (c >= 'A' && c <= 'I')
		{
			return c - 'A' + 1;
		}
		if (c >= 'J' && c <= 'R')
		{
			return c - 'J' + 1;
		}
		return -1;
	}
}
