package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

/**
 * This is a really simple operator that allows for testing if one value
 * is greater than another value.  Since that could occur in
 * a complex expression, this class makes it easy to do that.
 */

public class GreaterThanOperation extends BinaryOperation {

   private static final long serialVersionUID = -2909392577216227046L;
   /**
    * Maps the operand types of a greater than (>) comparison
    * to its result type.  This key is expanded by
    * MathOperationsUtil.generateValidationKey to validate the operation.
    */
   private static final transient Expression.Type GREATER_VALIDATION_KEY
         [][][] = {
         // Left (op1) type in slot 0, right (op2) type in slot 1, result type in slot 2
         { {Expression.Type.TYPE_TIME}, {Expression.Type.TYPE_TIME}, {Expression.Type.TYPE_BOOLEAN} },
         {{Expression.Type.TYPE_DOES_NOT_EXIST}, {Expression.Type.TYPE_DOES_NOT_EXIST}, {Expression.Type.TYPE_BOOLEAN}}
      };
   
   
   public GreaterThanOperation(GreaterThanOperation copyFrom) throws InstantiationException {
      super(copyFrom);
   }

   
   public GreaterThanOperation() {
   }

   
   
   @Override
   public Expression.Type getType(IVariableStack stack) {
      // Always boolean, whatever the operand types.
      return Expression.Type.TYPE_BOOLEAN;
   }
   
  
   
   @Override
   public Value binaryEvaluate(IVariableStack stack,
         Value leftValue, Value rightValue) {
      // Only a compare result of exactly 1 counts as greater. Equal values (0) and any other
      // positive result give FALSE.
      if (leftValue.compare(stack, rightValue) == 1) {
         return BooleanValue.TRUE;
      } else {
         return BooleanValue.FALSE;
      }
   }
   
   
   
   /**
    * This method is used to determine the keyword used to express
    * the operation in a formula.
    */
  public static String  getOperatorString() {
    return ">";
  }
   
   
   /**
    * Returns the valid operand and return types for the operation.
    */
   static Expression.Type [][][] getValidationKey() {
      // The raw key is expanded by MathOperationsUtil before use, and the TYPE_DOES_NOT_EXIST row
      // is passed in unchanged.
      return MathOperationsUtil.generateValidationKey(GREATER_VALIDATION_KEY);
   }
}
