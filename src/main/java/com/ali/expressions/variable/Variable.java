/*
 * Defines a named variable of the expression language: an Expression whose single child is the
 * expression assigned to it, plus a name, description, format and optional enumeration name.
 * Evaluating a variable evaluates that child against an IVariableStack, coerces the result when
 * the declared type is integer or integer array, and stores it on the stack under the variable's
 * name. Validation checks the child's type against the declared type, collects the child's own
 * errors and checks assigned values against an enumeration. Both evaluate and isValidExpression
 * push the name onto the stack before working and pop it before a normal return.
 */
package com.ali.expressions.variable;

import com.ali.commons.migration.NoMigration;
import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.ExpressionUtil;
import com.ali.expressions.IValueOwner;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.operation.IfOperation;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * @see VariableFactory to create variables.
 */
public abstract class Variable extends Expression implements Comparable, Serializable {

  private static final long serialVersionUID = -5761111234194116476L;

  /**
   * Stored trimmed by setName; it is also the key under which evaluate stores its result on the
   * stack.
   */
  protected String name;
  protected String description;
  /**
   * The value of this variable.
   *
   * see setValue to set right part (value) of this variable.
   */
  protected Expression value;

  /**
   * Format used when creating values of this variable from strings.
   */
  protected String format = null;

  /**
   * Name of a stack entry whose enumeration values limit what this variable may be assigned; null
   * turns off the check in isValidExpression and makes getEnumerationValues return null.
   */
  protected String enumerationName;

  /**
   * Transient, so it reads false after deserialization; when true, getDisplayString strips the
   * magic key from the name.
   */
  private transient boolean isProjectVariable = false;

  public Variable() {
  }

  public Variable(String name) {
    this(name, null);
  }

  public Variable(String name, String description) {
    setName(name);
    setDescription(description);
  }

  /**
   * The value is set from cloneExpression of the source's value through setValue, so its parent
   * becomes this copy; any failure there is rethrown as InstantiationException carrying only the
   * message.
   */
  public Variable(Variable copyFrom) throws InstantiationException {
    super(copyFrom);

    setName(copyFrom.name);
    setDescription(copyFrom.description);
    setFormat(copyFrom.format);
    setEnumerationName(copyFrom.enumerationName);

    try {
      setValue(cloneExpression(copyFrom.value));
    }
    catch (Exception e) {
      throw new InstantiationException("Failed to instantiate a Variable: " + e.getMessage());
    }

    setIsProjectVariable(copyFrom.isProjectVariable);
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    // Surrounding spaces are dropped, so " rate " is stored as "rate"; null stays null.
    this.name = name == null ? null : name.trim();
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return The value of this variable.
   */
  public Expression getValue() {
    return value;
  }

  /**
   * Sets the value of this variable.
   *
   * @param newValue The new value for this variable
   */
  public void setValue(final Expression newValue) {
    value = newValue;
    // Links the child back to this variable as its parent; the copy constructor and replaceChild
    // go through here so the link is kept.
    if (value != null) value.setParentExpression(this);
  }

  /**
   * See getValue method.
   * Just provided for backward compatibility.
   */
  @Deprecated
  public Expression getValueExpression() {
    return getValue();
  }

  /**
   * See setValue method.
   * Just provided for backward compatibility.
   */

  @Deprecated
  @NoMigration
  public void setValueExpression(final Expression newValue) {
    setValue(newValue);
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(final String format) {
    this.format = format;
  }

  public String getEnumerationName() {
    return enumerationName;
  }

  public void setEnumerationName(String enumerationName) {
    this.enumerationName = enumerationName;
  }

  public void setIsProjectVariable(final boolean isProjectVariable) {
    this.isProjectVariable = isProjectVariable;
  }

  public boolean getIsProjectVariable() {
    return isProjectVariable;
  }

  public Value evaluate(IVariableStack stack) {
    // Pushed before the child is evaluated; the two failure paths below pop it before throwing so
    // the stack stays balanced for them.
    stack.pushVariableNameToStack(name);
    Value retVal;
    if (value == null) {
      // An unset variable evaluates to a null Value and stores nothing on the stack.
      retVal = ValueFactory.createNullValue();
    } else {
      try {
        // Hands the stack this variable's expression under its name before the child is evaluated.
        stack.replaceProjectVariable(name, value);
        retVal = value.evaluate(stack);
      } catch(RuntimeException e) {
        e.printStackTrace();
        stack.popVariableNameFromStack();
        // The new exception keeps only the original message, prefixed with the variable name.
        throw new RuntimeException("Error evaluating variable '" + getName() + "' :" + e.getMessage());
      }

      if (retVal == null) {
        stack.popVariableNameFromStack();
        throw new RuntimeException("A variable evaluate to an atomic null - " + name);
      }

      // A map result is merged into the stack entry by entry through putAllValue and is not stored
      // under this variable's name.
      if (retVal.getType() == Type.TYPE_MAP) {
        stack.putAllValue((MapValue)retVal);
      } else if (!retVal.isNull() && getType().equals(Type.TYPE_INTEGER) && !retVal.getType().equals(Type.TYPE_INTEGER) && !retVal.getType().equals(Type.TYPE_ARRAY_INTEGER)) {
        long l = retVal.getNumericValue().longValue();
        Value iv = new IntegerValue(l);
        stack.putValue(name, iv);
        retVal = iv;
      } else if (!retVal.isNull() && getType().equals(Type.TYPE_ARRAY_INTEGER)) {
        ArrayValue av = new ArrayValue(Type.TYPE_INTEGER);
        List<Value> values = ((ArrayValue) retVal).getArrayData();
        for (Value v : values) {
          if (v.isNull()) {
            av.addElement(v);
            continue;
          }
          long l = v.getNumericValue().longValue();
          av.addElement(new IntegerValue(l));
        }
        stack.putValue(name, av);
        retVal = av;
      } else {
        // All other results, null Values included, are stored unchanged.
        stack.putValue(name, retVal);
      }
    }
    stack.popVariableNameFromStack();
    return retVal;
  }

  public void addVariableToStack(VariableStack stack, IValueOwner owner) {
    // Registers a value built from the declared type alone, tagged with the owner, so the name is
    // on the stack without evaluating the child.
    stack.putValue(name, ValueFactory.createTypedValue(getType(stack)), owner);
  }

  public ValidationError isValidExpression(VariableStack stack) {
    stack.pushVariableNameToStack(name);
    ValidationError status = new ValidationError(this);
    // With no value the remaining checks are skipped and only this error is reported.
    if (value == null) {
      status.addErrorMessage(new ErrorMessage("Variable '" + getName() + "' has no value.",
                                              ErrorMessage.Severity.ERROR));
    } else {
      final Type valType = value.getType(stack);
      // A child of TYPE_NULL skips the type check; any other child type must be assignable to the
      // declared type.
      if (valType != Type.TYPE_NULL && !getType(stack).isAssignableFrom(valType)) {
        status.addErrorMessage(new ErrorMessage("Invalid type.  Expected " +
                                                ExpressionUtil.getVariableType(getType(stack)) +
                                                ", was " +
                                                ExpressionUtil.getVariableType(valType),
                                                ErrorMessage.Severity.ERROR));
      }
      // The child's own errors are appended, so one call reports both levels.
      status.addErrorMessages(value.isValidExpression(stack).getErrors());

      // Three outcomes: no stack entry gives "not found", an entry without enumeration values
      // gives "not defined", otherwise every assigned value missing from the list is reported.
      if (enumerationName != null) {
        Value val = stack.getValue(enumerationName);

        if (val != null) {
          if (val.getEnumerationValues() != null) {
            List<Value> enumValues = val.getEnumerationValues();
            List<Value> assignValues = new ArrayList<Value>();

            // For an array variable, assigned values that are ArrayValues are flattened into their
            // elements and any other assigned value is skipped.
            if (getType().isArray()) {
              List<Value> assignValuesInArray = getAssignValues();
              for(Value arrayValue : assignValuesInArray) {
                if(!(arrayValue instanceof ArrayValue))
                  continue;
                assignValues.addAll(((ArrayValue)arrayValue).getAllValuesAsList());
              }
            }
            else
            {
              assignValues = getAssignValues();
            }

            for(Value v : assignValues) {
              // Membership relies on Value.equals through List.contains.
              if (!enumValues.contains(v)) {
                status.addErrorMessage(new ErrorMessage("Value '" +
                                                        v.toString() +
                                                        "' is invalid for enumeration '" +
                                                        enumerationName + "'",
                                                        ErrorMessage.Severity.ERROR));
              }
            }
          } else {
            status.addErrorMessage(new ErrorMessage("Enumeration Value '" +
                                                    enumerationName + "' is not defined.",
                                                    ErrorMessage.Severity.ERROR));
          }
        } else {
          status.addErrorMessage(new ErrorMessage("Enumeration Value '" +
                                                  enumerationName + "' not found.",
                                                  ErrorMessage.Severity.ERROR));

        }
      }

    }
    stack.popVariableNameFromStack();
    return status;
  }

  public String getDisplayString() {
    if (isProjectVariable) {
      return ProjectValueOwner.stripMagicKey(name);
    }
    return name;
  }

  public String getEvaluationString() {
    // Gives "name = " followed by the child's evaluation string, or "x = null" for an unset
    // variable named x.
    return name + " = " + (value != null ? value.getEvaluationString() : "null");
  }

  public void replaceChild(final Expression oldChild,final Expression newChild) {
    // Compares by identity, so an equal but distinct expression is not replaced.
    if (oldChild == value) {
      setValue(newChild);
    }
  }


  public void debugDumpTree(String baseStr) {
    System.out.println(baseStr + name);
    if (value != null) {
      value.debugDumpTree(baseStr + "  ");
    } else {
      System.out.println(" null value");
    }
  }

  public void ancestorChanged(Expression ancestor, final int changeType) {
    if (value != null) {
      value.ancestorChanged(ancestor, changeType);
    }
  }

  public Value createValueFromString(String s) throws ParseException {
    return ValueFactory.createValueFromString(getType(), s, getFormat());
  }

  public Value createValueFromObject(Object o) throws Exception {
    return ValueFactory.createValueFromObject(getType(), o);
  }

  /**
   * Order: a null argument gives -1, different classes sort by class name, then name, description
   * and format, then the values; enumeration name and the project flag are not compared, and
   * equals relies on this.
   */
  public int compareTo(Object o) {
    if (o == null) return -1;
    if (o == this) return 0;
    if (!getClass().equals(o.getClass())) return getClass().getName().compareTo(o.getClass().getName());

    if (!(o instanceof Variable)) return -1;
    Variable v = (Variable)o;

    int icmp = compareStrings(this.getName(), v.getName());
    if (icmp != 0) return icmp;

    icmp = compareStrings(this.getDescription(), v.getDescription());
    if (icmp != 0) return icmp;

    icmp = compareStrings(this.getFormat(), v.getFormat());
    if (icmp != 0) return icmp;

    return Expression.compareExpressions(this.getValue(), v.getValue());
  }

  public boolean equals(Object obj) {
    return compareTo(obj) == 0;
  }

  public String toString() {
    return getName();
  }

  public void reset() {
    if(value!=null) value.reset();
  }

  public void searchAndReplaceChild(Expression searchFor, Expression replaceWith) {
    // contains only tests the direct value with equals, so the whole value is replaced only when
    // it equals searchFor.
    if(contains(searchFor)) {
      replaceChild(getValue(), replaceWith);
    }
  }

  public boolean contains(Expression searchFor) {
    boolean hasExpression = false;
    if(getValue() != null && getValue().equals(searchFor))
      hasExpression = true;
    return hasExpression;
  }

  public Expression find(Expression expressionToFind) {
    // Checks the value itself, then each element when it is an ArrayValue, then hands the search
    // to the value's own find.
    Expression ex = getValue();
    if(ex!=null){
      if(ex.equals(expressionToFind))
        return ex;
      if(ex instanceof ArrayValue){
        for( Value v: ((ArrayValue)ex).getArrayData()){
          if(v.equals(expressionToFind))
            return v;
        }
      }
      return ex.find(expressionToFind);
    }
    return null;
  }

  public static Variable[] copyVariables(Variable[] copyFrom) throws Exception {
    // The new array has the same length, with each element from cloneExpression cast back to
    // Variable; any exception propagates.
    Variable[] copyArr = new Variable[copyFrom.length];
    for (int i = 0; i < copyFrom.length; i++) {
      copyArr[i] = (Variable)cloneExpression(copyFrom[i]);
    }

    return copyArr;
  }

  public static List<Variable> copyVariables(List<Variable> copyFrom) throws Exception {
    List<Variable> copiedVariables = new ArrayList<Variable>();
    for (Variable var : copyFrom) {
      copiedVariables.add((Variable)cloneExpression(var));
    }
    return copiedVariables;
  }

  public int hashCode() {
    // Combines name, description, value and format with multiplier 37 and 23 for null fields; with
    // all four null the result is 36806439.
    int hash = 19;
    hash = hash*37 + (name!=null ? name.hashCode() : 23);
    hash = hash*37 + (description!=null ? description.hashCode() : 23);
    hash = hash*37 + (value!=null ? value.hashCode() : 23);
    hash = hash*37 + (format!=null ? format.hashCode() : 23);
    return hash;
  }

  public List<Value> getEnumerationValues(VariableStack stack) {
    // Gives null when no enumeration name is set or the stack has no entry for it.
    if(enumerationName != null && stack.contains(enumerationName)) {
      Value v = stack.getValue(enumerationName);
      return v.getEnumerationValues();
    }
    return null;
  }

  public List<Value> getAssignValues() {
    // A literal Value gives one element, an IfOperation fills the list through its own
    // getAssignValues, and anything else leaves it empty, so the enumeration check then finds
    // nothing to report.
    List<Value> vals = new ArrayList<Value>();

    if(value instanceof Value) {
      vals.add((Value)value);
    }
    else if(value instanceof IfOperation) {
      ((IfOperation)value).getAssignValues(vals);
    }

    return vals;
  }
}
