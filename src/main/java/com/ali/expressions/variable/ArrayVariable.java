/*
 * A variable that reports whatever type it was given at construction. The type is stored rather
 * than derived, and the copy constructor copies it. After the no-argument constructor the type
 * stays null, so getType then returns null.
 */
package com.ali.expressions.variable;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

/**
 * A variable whose type is one of the array types.
 */
public class ArrayVariable extends Variable {

   private static final long serialVersionUID = -2315207841964230587L;
   private Expression.Type type;

   public ArrayVariable() {
      super();
   }

   public ArrayVariable(String name, Expression.Type type) {
      super(name);
      this.type = type;
   }

   public ArrayVariable(ArrayVariable copyFrom) throws InstantiationException {
      super(copyFrom);
      type = copyFrom.type;
   }

   @Override
   public Expression.Type getType(IVariableStack stack) {
      return type;
   }
}
