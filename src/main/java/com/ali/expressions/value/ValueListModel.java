package com.ali.expressions.value;

import java.util.ArrayList;

/**
 * The list of values that a variable proxy enumerates.
 */
public class ValueListModel extends ArrayList<Value> {
	/**
	 * Kept fixed so serialized lists stay readable after the class changes.
	 */
	private static final long serialVersionUID = -5326905364640208436L;
}
