/*
 * Array function that returns an array holding the first operand's elements plus one appended
 * value. Operand 0 is the array and operand 1 is the value. The validation key pairs each array
 * type with the element types it accepts. getType reports the array's type, so checks applied to
 * the result see an array rather than the element.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.Value;

public class AddArrayElementOperation extends FunctionOperation {

  private static final long serialVersionUID = 1163213055442898398L;
  /**
   * Each group holds the array type, the accepted element types and the resulting array type.
   * Integer and real arrays each accept either numeric type, and every group accepts a null
   * element.
   */
  private static final transient Type[][][] ADD_ELEMENT_VALIDATION_KEY = {
    {
      {Type.TYPE_ARRAY_STRING},
      {Type.TYPE_STRING, Type.TYPE_NULL},
      {Type.TYPE_ARRAY_STRING}
    },
    {
      {Type.TYPE_ARRAY_INTEGER},
      {Type.TYPE_INTEGER, Type.TYPE_REAL, Type.TYPE_NULL},
      {Type.TYPE_ARRAY_INTEGER}
    },
    {
      {Type.TYPE_ARRAY_REAL},
      {Type.TYPE_REAL, Type.TYPE_INTEGER, Type.TYPE_NULL},
      {Type.TYPE_ARRAY_REAL}
    },
    {
      {Type.TYPE_ARRAY_DATE},
      {Type.TYPE_DATE, Type.TYPE_NULL},
      {Type.TYPE_ARRAY_DATE}
    },
    {
      {Type.TYPE_ARRAY_TIME},
      {Type.TYPE_TIME, Type.TYPE_NULL},
      {Type.TYPE_ARRAY_TIME}
    },
    {
      {Type.TYPE_ARRAY_BOOLEAN},
      {Type.TYPE_BOOLEAN, Type.TYPE_NULL},
      {Type.TYPE_ARRAY_BOOLEAN}
    }
  };

  public AddArrayElementOperation() {
    super(2);
  }

  public AddArrayElementOperation(AddArrayElementOperation copyFrom) throws InstantiationException {
    super(copyFrom);
  }

  @NoMigration
  public void setArray(Expression exp) {
    setOperandAt(0,exp);
  }

  @NoMigration
  public void setValueToAdd(Expression exp) {
    setOperandAt(1,exp);
  }

  /**
   * Prefers the array operand's type. With no array set, it derives the array type from the
   * value's type through getArrayContainerType; with neither set, it reports TYPE_DOES_NOT_EXIST.
   */
  public Type getType(IVariableStack stack) {
    // Since we are untyped with respect to the variable, use the type of the array so that
    // compile-time checking of applied operations is successful
    Expression exp = getOperandAt(0);
    if (exp != null) {
      return exp.getType(stack);
    } else { 
      Expression val = getOperandAt(1);
      if (val != null) {
        return val.getType(stack).getArrayContainerType();
      } else {
        return Type.TYPE_DOES_NOT_EXIST;
      }
    }

  }

  @Override
  public Value evaluate(IVariableStack stack) {
    // The cast assumes operand 0 evaluates to an ArrayValue; any other value throws
    // ClassCastException.
    ArrayValue array = (ArrayValue)getOperandAt(0).evaluate(stack);
    // The element goes into a new ArrayValue built from the evaluated array, not into the
    // evaluated array itself.
    ArrayValue copy = new ArrayValue(array);
    Value addval = getOperandAt(1).evaluate(stack);
    copy.addElement(addval);
    return copy;
  }
  
  public static String getOperatorString() {
    return "addElement";
  }
  
  static Type[][][] getValidationKey() {
    return ADD_ELEMENT_VALIDATION_KEY;
  }

  public int getDefaultOperandCount() {
    return 2;
  }

  public String getOperandName(int ndx) {
    String retval = "";
      switch(ndx) {
        case 0:
          retval = "array";
          break;
        case 1:
          retval = "value";
          break;
        default:
          retval = super.getOperandName(ndx);
      }
      
      return retval;
  }
}
