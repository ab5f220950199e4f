/*
 * Boolean-typed variable: adds no state to Variable and reports TYPE_BOOLEAN from getType
 * regardless of the stack passed.
 */
package com.ali.expressions.variable;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

public class BooleanVariable extends Variable {

   private static final long serialVersionUID = 9131964166406408351L;

   public BooleanVariable(){
      super();
   }

   public BooleanVariable(String name) {
      super(name);
   }
   
   /**
    * Copies through the superclass constructor, which may throw InstantiationException.
    */
   public BooleanVariable(BooleanVariable copyFrom) throws InstantiationException {
      super(copyFrom);
   }
   
   @Override
   public Expression.Type getType(IVariableStack stack) {
      return Expression.Type.TYPE_BOOLEAN;
   }

}
