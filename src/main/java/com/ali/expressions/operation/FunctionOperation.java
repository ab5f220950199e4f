/*
 * Builds the display and evaluation text of operations written as name(op1, op2, ...). The name
 * comes from OperationRegistry for the concrete class, and each operand supplies its own string,
 * separated by commas.
 */
package com.ali.expressions.operation;

/**
 * This class should be extended by operators that
 * are written in the form: _function_(op1,op2,...)
 */

public abstract class FunctionOperation extends Operation {
      private static final long serialVersionUID = 8090554509687850155L;

      public FunctionOperation() {
   }
   
   
   
   public FunctionOperation(int operandCount) {
      super(operandCount);
   }
   
   
   
   public FunctionOperation(FunctionOperation copyFrom) 
   throws InstantiationException {
      super(copyFrom);
   }

   
   
   @Override
   public String getDisplayString() {
      StringBuffer displayString = new StringBuffer(); 
      displayString.append(OperationRegistry.getOperatorDisplayString(this.getClass()));
      displayString.append("(");
      
      // A null operand leaves its slot empty while the separator is still written; with three
      // operands and a null middle one, the text is name(a, , c).
      for (int i = 0; i < super.getOperandCount(); i++) {
         if (getOperandAt(i) != null) {
            displayString.append(getOperandAt(i).getDisplayString());
         }
         
         if (i < getOperandCount() - 1) {
            displayString.append(", ");
         }
      }
      displayString.append(")");
      
      return displayString.toString();
   }
   
   /**
    * Same layout as getDisplayString, but it calls each operand's getEvaluationString instead.
    */
   @Override
   public String getEvaluationString() {
      StringBuffer evalString = new StringBuffer(); 
      evalString.append(OperationRegistry.getOperatorDisplayString(this.getClass()));
      evalString.append("(");
      for (int i = 0; i < super.getOperandCount(); i++) {
         if (getOperandAt(i) != null) {
            evalString.append(getOperandAt(i).getEvaluationString());
         }
         
         if (i < getOperandCount() - 1) {
            evalString.append(", ");
         }
      }
      evalString.append(")");

      return evalString.toString();

   }

}
