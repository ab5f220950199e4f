/*
 * Represents a value that does not exist. It evaluates to itself, reports TYPE_DOES_NOT_EXIST,
 * displays as UNDEFINED and always fails validation with an error-severity message. Every is and
 * canBe test answers true, and isNull does too, so it passes any type check a caller makes through
 * these methods.
 */
package com.ali.expressions.value;

import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;

public class UndefinedValue extends Value {

  private static final transient long serialVersionUID = 5335709641024139801L;

  public UndefinedValue() {
  }

  public UndefinedValue(UndefinedValue copyFrom) {
    super(copyFrom);
  }

  @Override
  public Object getValue(IVariableStack stack) {
    // Returns the instance itself rather than a plain Java object, so a caller that unwraps values
    // still receives the undefined marker.
    return this;
  }

  @Override
  public int compare(IVariableStack stack, Value otherVal) {
    if (otherVal == null) {
      return COMPARE_NOT_POSSIBLE;
    } else if (otherVal instanceof UndefinedValue) {
      return COMPARE_EQUAL;
    } else if (otherVal.isNull()) {
      return COMPARE_NOT_POSSIBLE;
    } else {
      return COMPARE_NOT_POSSIBLE;
    }
  }

  @Override
  public String getDisplayString() {
    return "UNDEFINED";
  }

  @Override
  public Expression.Type getType(IVariableStack stack) {
    return Expression.Type.TYPE_DOES_NOT_EXIST;
  }

  @Override
  public ValidationError isValidExpression(VariableStack stack) {
    ValidationError status = new ValidationError(this);
    status.addErrorMessage(new ErrorMessage("Undefined value.", ErrorMessage.Severity.ERROR));
    return status;
  }

  @Override
  public boolean canBeNumeric() {
    return true;
  }

  @Override
  public boolean canBeString() {
    return true;
  }

  @Override
  public boolean canBeDate() {
    return true;
  }

  @Override
  public boolean canBeTime() {
    return true;
  }

  @Override
  public boolean canBeBoolean() {
    return true;
  }

  @Override
  public boolean isNull() {
    return true;
  }

  @Override
  public boolean isString() {
    return true;
  }

  @Override
  public boolean isNumeric() {
    return true;
  }

  @Override
  public boolean isDate() {
    return true;
  }

  @Override
  public boolean isTime() {
    return true;
  }

  @Override
  public boolean isBoolean() {
    return true;
  }
}
