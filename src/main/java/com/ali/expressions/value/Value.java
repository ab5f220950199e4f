/*
 * Base of the value hierarchy: a Value is an Expression that is already evaluated, so evaluate
 * returns itself and the tree-editing hooks do nothing. Subclasses override the typed getters,
 * which otherwise throw ClassCastException, and the canBe and is flags, which otherwise answer
 * false. canBeType maps an Expression.Type onto those flags. Equality and ordering both rest on
 * the abstract compare, which they call with a null stack and only between instances of the same
 * concrete class. An optional list of enumeration values can be attached and rendered as a
 * brace-delimited string.
 */
package com.ali.expressions.value;

import com.ali.commons.TimeOfDay;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class Value extends Expression implements Serializable, Comparable {

  private static final transient long serialVersionUID = 6126071165238775258L;

  protected static transient Logger _logger = Logger.getLogger(Value.class);

  /**
   * Result codes of compare. COMPARE_NOT_POSSIBLE (-2) sits outside the -1/0/1 ordering, so
   * callers can tell an incomparable pair from an ordered one.
   */
  public static final transient int COMPARE_NOT_POSSIBLE = -2;
  public static final transient int COMPARE_LESS_THAN = -1;
  public static final transient int COMPARE_EQUAL = 0;
  public static final transient int COMPARE_GREATER_THAN = 1;

  public boolean staticType = false;

  /**
   * Transient, so enumeration values are dropped when a Value is serialized. Null means no
   * enumeration is attached.
   */
  protected transient List<Value> enumerationValues;

  public Value() {
  }

  public Value(Value copyFrom) {
    super(copyFrom);
  }

  public abstract Object getValue(IVariableStack stack);

  /**
   * The stack-taking getters and the no-argument getters below are separate overridable sets. Each
   * default throws ClassCastException naming the concrete class, so a subclass must override
   * whichever form its callers use.
   */
  public Number getNumericValue(IVariableStack stack) {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Number.");
  }

  public String getStringValue(IVariableStack stack) {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a String.");
  }

  public Date getDateValue(IVariableStack stack) {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Date.");
  }


  public TimeOfDay getTimeValue(IVariableStack stack) {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Timestamp.");
  }

  public Boolean getBooleanValue(IVariableStack stack) {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Boolean.");
  }

  public Object getValue() {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Value.");
  }

  public Number getNumericValue() {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Number.");
  }

  public String getStringValue() {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a String.");
  }

  public Date getDateValue() {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Date.");
  }


  public TimeOfDay getTimeValue() {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Timestamp.");
  }

  public Boolean getBooleanValue() {
    throw new ClassCastException(getClass().getName() + " does not support conversion to a Boolean.");
  }

  /**
   * The canBe and is families all default to false. A subclass answers true only for the types it
   * opts into.
   */
  public boolean canBeNumeric() {
    return false;
  }

  public boolean canBeString() {
    return false;
  }

  public boolean canBeDate() {
    return false;
  }

  public boolean canBeTime() {
    return false;
  }

  public boolean canBeBoolean() {
    return false;
  }

  public boolean canBeArray() {
    return false;
  }

  public boolean isNull() {
    return false;
  }

  public boolean isString() {
    return false;
  }

  public boolean isNumeric() {
    return false;
  }

  public boolean isDate() {
    return false;
  }

  public boolean isTime() {
    return false;
  }

  public boolean isBoolean() {
    return false;
  }

  public boolean isArray() {
    return false;
  }

  /**
   * Indicates whether or not this Value represents an atomic value or not.
   */
  public boolean isAtomicValue() {
    return true;
  }

  /**
   * Integer and real both map to canBeNumeric, so a numeric value answers true for either. Array
   * types instead demand an exact match of getType(), and any type not listed returns false.
   * Example: a value whose getType() is TYPE_ARRAY_REAL gives true for TYPE_ARRAY_REAL but false
   * for TYPE_ARRAY_INTEGER.
   */
  public boolean canBeType(Type type) {
    switch (type) {
    case TYPE_INTEGER:
      return canBeNumeric();
    case TYPE_REAL:
      return canBeNumeric();
    case TYPE_STRING:
      return canBeString();
    case TYPE_DATE:
      return canBeDate();
    case TYPE_TIME:
      return canBeTime();
    case TYPE_BOOLEAN:
      return canBeBoolean();
    case TYPE_ARRAY_INTEGER:
      return getType().equals(Expression.Type.TYPE_ARRAY_INTEGER);
    case TYPE_ARRAY_REAL:
      return getType().equals(Expression.Type.TYPE_ARRAY_REAL);
    case TYPE_ARRAY_STRING:
      return getType().equals(Expression.Type.TYPE_ARRAY_STRING);
    case TYPE_ARRAY_DATE:
      return getType().equals(Expression.Type.TYPE_ARRAY_DATE);
    case TYPE_ARRAY_BOOLEAN:
      return getType().equals(Expression.Type.TYPE_ARRAY_BOOLEAN);
    case TYPE_NULL:
      return isNull();
    default:
      return false;
    }
  }

  @Override
  public Value evaluate(IVariableStack stack) {
    return this;
  }

  @Override
  public ValidationError isValidExpression(VariableStack stack) {
    return new ValidationError(this);
  }

  public abstract int compare(IVariableStack stack, Value otherVal);

  @Override
  public abstract String getDisplayString();

  @Override
  public String getEvaluationString() {
    return getDisplayString();
  }

  /**
   * Values are leaves, so child replacement, change notification and child search have nothing to
   * act on.
   */
  @Override
  public void replaceChild(Expression oldChild, Expression newChild) {
  }

  @Override
  public void debugDumpTree(String baseStr) {
    // Writes straight to standard output rather than to the class logger.
    System.out.println(baseStr + getDisplayString());
  }

  @Override
  public void ancestorChanged(Expression ancestor, int changeType) {
  }

  /**
   * <p>
   * Overridden to prevent the default {@link Object#equals(Object)} implementation based on
   * <i>identity comparison</i> and replaced with a <i>sameness comparison</i>. We are not interested in whether two
   * variables are <i>identical</i> but whether or not there <i>value</i> is the same. This works out because all of
   * the sub-classes of {@link Value} implement a sensible {@link Value#compare(IVariableStack, Value)} method for the
   * concrete type and the method is static type (only instances of the same concrete type will return <tt>true</tt>).
   * </p>
   */
  @Override
  public boolean equals(Object obj) {
    // Two instances of the same class are equal when compare returns COMPARE_EQUAL. An instance of
    // any other class, including a subclass, is never equal, so compare only has to handle its own
    // type. compare is called with a null stack, so it must work without variable lookup.
    if (this == obj) {
      return true;
    }
    if (obj == null || !getClass().equals(obj.getClass())) {
      return false;
    }
    Value objAsValue = (Value) obj;
    return (compare(null, objAsValue) == 0);
  }

  public String getExportString() {
    return getDisplayString();
  }

  @Override
  public void searchAndReplaceChild(Expression searchFor, Expression replaceWith) {
  }

  @Override
  public boolean contains(Expression searchFor) {
    return false;
  }

  @Override
  public Expression find(Expression expressionToFind) {
    // Uses equals, so this returns itself for any same-class instance with an equal value, not
    // only for the identical object.
    if (this.equals(expressionToFind)) {
      return this;
    }
    return null;
  }

  /**
   * A null or different-class argument gives -1 instead of an exception. Otherwise compare's
   * result passes through unchanged, so an incomparable pair yields -2, which sorting routines
   * read as less-than.
   */
  public int compareTo(Object obj) {
    if (obj == null || !getClass().equals(obj.getClass())) {
      return -1;
    } else {
      return compare(null, (Value)obj);
    }
  }

  public List<Value> getEnumerationValues() {
    return enumerationValues;
  }

  /**
   * Stores the caller's list reference itself, so later changes to that list show through
   * getEnumerationValues and getEnumerationString.
   */
  public void setEnumerationValues(List<Value> enumerationValues) {
    this.enumerationValues = enumerationValues;
  }

  /**
   * Example: three values displaying as 1, 2 and 3 give "{1, 2, 3}". A null or empty list gives
   * null, not "{}".
   */
  public String getEnumerationString() {
    if (enumerationValues != null && enumerationValues.size() > 0) {
      StringBuilder sb = new StringBuilder();
      sb.append("{");
      int count = enumerationValues.size();
      for (int i = 0; i < count; i++) {
        Value v = enumerationValues.get(i);
        sb.append(v.getDisplayString());
        // The separator goes only between elements, so there is no trailing comma before the
        // closing brace.
        if (i < (count -1)) {
          sb.append(", ");
        }
      }
      sb.append("}");
      return sb.toString();
    }
    return null;
  }

  public boolean isStaticType() {
    return staticType;
  }

  public void setStaticType(boolean staticType) {
    this.staticType = staticType;
  }
}
