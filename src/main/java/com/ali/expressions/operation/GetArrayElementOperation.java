package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

/**
 * This class provides an operation for accessing a value within an
 * array.
 */


public class GetArrayElementOperation extends FunctionOperation {
   private static final long serialVersionUID = 4187232304126718300L;
   
   /**
    * Maps each supported array type and index type to the type of
    * the element that is returned.
    */
   private static final transient Expression.Type GET_ELEMENT_VALIDATION_KEY
         [][][] = {
         // Array type in slot 0, index type in slot 1, result type in slot 2
         { {Expression.Type.TYPE_ARRAY_STRING}, {Expression.Type.TYPE_INTEGER}, {Expression.Type.TYPE_STRING} },
         { {Expression.Type.TYPE_ARRAY_INTEGER}, {Expression.Type.TYPE_INTEGER}, {Expression.Type.TYPE_INTEGER} },
         { {Expression.Type.TYPE_ARRAY_REAL}, {Expression.Type.TYPE_INTEGER}, {Expression.Type.TYPE_REAL} },
         { {Expression.Type.TYPE_ARRAY_DATE}, {Expression.Type.TYPE_INTEGER}, {Expression.Type.TYPE_DATE} },
         { {Expression.Type.TYPE_ARRAY_TIME}, {Expression.Type.TYPE_INTEGER}, {Expression.Type.TYPE_TIME} },
         { {Expression.Type.TYPE_ARRAY_BOOLEAN}, {Expression.Type.TYPE_INTEGER}, {Expression.Type.TYPE_BOOLEAN} }
      };
   
   
   
   public GetArrayElementOperation() {
      super(2);
   }
   
   
   
   public GetArrayElementOperation(GetArrayElementOperation copyFrom) throws InstantiationException {
      super(copyFrom);
   }
   
   
   
   @NoMigration
   public void setArray(Expression exp) {
      setOperandAt(0, exp);
   }
   
   
   
   @NoMigration
   public void setIndex(Expression exp) {
      setOperandAt(1, exp);
   }



   /**
    * The array operand is evaluated just to read its element type, so a type query runs that
    * operand. A missing or non-array operand yields TYPE_DOES_NOT_EXIST.
    */
   @Override
   public Expression.Type getType(IVariableStack stack) {
      Expression exp = getOperandAt(0);
      if (exp != null && exp.getType(stack).isArray()) {
         ArrayValue array = (ArrayValue) exp.evaluate(stack);
         return array.getElementType();
      }
      return Expression.Type.TYPE_DOES_NOT_EXIST;
   }



   /**
    * The array operand must evaluate to an ArrayValue and the index to an IntegerValue, because
    * both are cast without a check. An index that isValidArrayIndex rejects returns a NullValue
    * instead of throwing.
    */
   @Override
   public Value evaluate(IVariableStack stack) {
      Value val = getOperandAt(0).evaluate(stack);
      Value indexVal = getOperandAt(1).evaluate(stack);
      ArrayValue av = (ArrayValue) val;
      IntegerValue numv = (IntegerValue) indexVal;
      int idx = numv.getNumericValue().intValue();
      
      if (av.isValidArrayIndex(idx)) {
         return av.getArrayElement(idx);
      }
      else {
         return new NullValue();
      }
   }
   

   
      
   /**
    * This method is used to determine the keyword used to express
    * the operation in a formula.
    */
  public static String getOperatorString() {
    return "getElement";
  }
   

   /**
    * Returns the valid operand and return types for the operation.
    */
   static Expression.Type [][][] getValidationKey() {
      return GET_ELEMENT_VALIDATION_KEY;
   }



   @Override
   public int getDefaultOperandCount() {
      return 2;
   }
   
   

   /**
    * @return String name of operand, based on index or superclass
    */
   @Override
   public String getOperandName(int ndx) {
      // Names must follow the slot order used by setArray (0) and setIndex (1).
      switch(ndx) {
      case 0: return "array";
      case 1: return "indexPosition";
      default: return super.getOperandName(ndx);
      }
   }
   


}
