package com.ali.expressions.operation;

import com.ali.expressions.Expression;

/**
 * Represents the static info about an operation.
 * 
 */
class StaticOperationDetails {

	private Expression.Type[][][] validationKey;
	private String displayString;
	private boolean isReturnable;

	/**
	 * Values are fixed here; there are no setters.
	 */
	public StaticOperationDetails(Expression.Type[][][] validationKey, String displayString, boolean isReturnable) {
		this.validationKey = validationKey;
		this.displayString = displayString;
		this.isReturnable = isReturnable;

	}

	/**
	 * @return the isReturnable
	 */
	public boolean getIsReturnable() {
		return isReturnable;
	}

	/**
	 * @return the displayString
	 */
	public String getDisplayString() {
		return displayString;
	}

	/**
	 * @return the validationKey
	 */
	public Expression.Type[][][] getValidationKey() {
		// Returns the stored array itself, so a caller that edits it changes the shared key.
		return validationKey;
	}

}
