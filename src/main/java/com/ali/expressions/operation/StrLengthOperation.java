/*
 * Reports a string's length in UTF-16 chars through String.length, supplying the execute step of
 * its parent length operation under the name "strLength".
 */
package com.ali.expressions.operation;

public class StrLengthOperation extends AbstractStringLengthOperation {

	private static final long serialVersionUID = 7906049555874785852L;

	public StrLengthOperation() {
		super();
	}

	public
			StrLengthOperation(StrLengthOperation copyFrom) throws InstantiationException {
		super(copyFrom);
	}

	public static String getOperatorString() {
		return "strLength";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ali.expressions.operation.AbstractStringLengthOperation#execute(java
	 * .lang.String)
	 */
	@Override
	public int execute(String input) {
		// A character outside the Basic Multilingual Plane counts as 2.
		return input.length();
	}

}
