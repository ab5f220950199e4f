// Stand-in for the maker's commons library (com.ali.commons), which no registry serves.
package com.ali.commons;

import java.util.ResourceBundle;

/**
 * Texts from the resource bundle messages.properties beside this class.
 */
public class Messages
{
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ali.commons.messages");

	public static String getString(String key)
	{
		return BUNDLE.getString(key);
	}
}
