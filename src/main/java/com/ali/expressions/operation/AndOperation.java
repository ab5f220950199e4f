/*
 * Boolean AND of two operand values, with a result typed boolean.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

public class AndOperation extends BooleanJoiningOperation
{
  private static final long serialVersionUID = 3355558617711528564L;
  private static final transient Type[][][] AND_VALIDATION_KEY = {
    {
      {Type.TYPE_BOOLEAN},
      {Type.TYPE_BOOLEAN},
      {Type.TYPE_BOOLEAN}
    }
  };
    
  public AndOperation(AndOperation copyFrom) throws InstantiationException {
    super(copyFrom);
  }

  public AndOperation()
  {
  }

  public Type getType(IVariableStack stack) {
    return Type.TYPE_BOOLEAN;
  }
  
  /**
   * Both values must be able to act as booleans. The result is the shared TRUE constant only when
   * both are true, and FALSE otherwise.
   */
  public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue) {
    if(leftValue.canBeBoolean() && rightValue.canBeBoolean()) {
      if(leftValue.getBooleanValue(stack) && rightValue.getBooleanValue(stack)) {
        return BooleanValue.TRUE;
      } else {
        return BooleanValue.FALSE;
      }
    }

    // A non-boolean input on either side throws a RuntimeException instead of yielding false.
    throw new RuntimeException("One of the inputs to operation '" + getOperatorString() + "' was not boolean.");
  }
  
  public static String getOperatorString() {
    return "AND";
  }

  static Type[][][] getValidationKey() {
    return AND_VALIDATION_KEY;
  }
}
