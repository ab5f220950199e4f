/*
 * Binary '+' over numeric values, producing either a real or an integer sum. getType decides the
 * result type by evaluating both operands. binaryEvaluate calls getType again to choose between
 * decimal addition and long addition. A null on either side yields a null result.
 */
package com.ali.expressions.operation;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.Value;

import java.math.BigDecimal;

public class AdditionOperation extends BinaryOperation {
  private static final long serialVersionUID = 943624295671201419L;
  private static final transient Type[][][] ADD_VALIDATION_KEY = {
    {
      {Type.TYPE_DOES_NOT_EXIST},
      {Type.TYPE_DOES_NOT_EXIST},
      {Type.TYPE_DOES_NOT_EXIST}
    }
  };

  public AdditionOperation(AdditionOperation copyFrom) throws InstantiationException {
    super(copyFrom);
  }

  public AdditionOperation() {
  }
  
  /**
   * A real evaluated operand on either side makes the result real. Otherwise a parent that is
   * neither a BinaryOperation nor a FunctionOperation can impose integer or real. Every other case
   * falls back to integer.
   */
  public Type getType(IVariableStack stack) {
    Expression leftEx = getLeftOperand();
    Expression rightEx = getRightOperand();

    if (leftEx != null && rightEx != null) {
      Value left = leftEx.evaluate(stack);
      Value right = rightEx.evaluate(stack);
      
      if ((left != null && left.getType(stack) == Type.TYPE_REAL) ||
          (right != null && right.getType(stack) == Type.TYPE_REAL)) {
        return Type.TYPE_REAL;
      }
    }

    // default to integer if the children are constants or not set yet.

    // TODO: this is a little hacky since if an Integer function has 3 real operators, we won't check the types.
    if (getParentExpression() != null && !(getParentExpression() instanceof BinaryOperation) && !(getParentExpression() instanceof FunctionOperation) && getParentExpression().getType() != null) {
      if (getParentExpression().getType() == Type.TYPE_INTEGER) {
        return Type.TYPE_INTEGER;
      } else if (getParentExpression().getType() == Type.TYPE_REAL) {
        return Type.TYPE_REAL;  
      } 
    }

    return Type.TYPE_INTEGER;
  }

  public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue) {
    if (leftValue.isNull() || rightValue.isNull()) {
      return new NullValue();
    } else if (leftValue.canBeNumeric() && rightValue.canBeNumeric()) {
      if (getType(stack) == Type.TYPE_REAL) {
        // BigDecimal.valueOf uses each double's shortest decimal form, so 0.1 + 0.2 yields 0.3
        // instead of 0.30000000000000004.
        BigDecimal left = BigDecimal.valueOf(leftValue.getNumericValue(stack).doubleValue());
        BigDecimal right = BigDecimal.valueOf(rightValue.getNumericValue(stack).doubleValue());
        double val = left.add(right).doubleValue();
        return new RealValue(val);
      } else {
        // Each value is taken as a long and the two are summed with Java long arithmetic, which
        // wraps around on overflow.
        long val = (leftValue.getNumericValue(stack).longValue() + rightValue.getNumericValue(stack).longValue());
        return new IntegerValue(val);
      }
    } else {
      throw new RuntimeException("One of the inputs to operation '" + getOperatorString() + "' was not numeric.");
    }
  }
  
  public static String getOperatorString() {
    return "+";
  }
  
  /**
   * The TYPE_DOES_NOT_EXIST key is not returned as it stands but is passed through
   * MathOperationsUtil.generateValidationKey.
   */
  static Type[][][] getValidationKey() {
    return MathOperationsUtil.generateValidationKey(ADD_VALIDATION_KEY);
  }
}
