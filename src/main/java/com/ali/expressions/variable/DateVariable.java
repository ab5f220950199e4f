/*
 * Date-typed variable that also sets the inherited format: the name constructor uses
 * DateValue.DEFAULT_FORMAT, the two-argument one the given string, and the copy takes the source's
 * format.
 */
package com.ali.expressions.variable;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.DateValue;

public class DateVariable extends Variable {

   private static final long serialVersionUID = -1624743944751120813L;

   /**
    * Leaves format as the superclass initialises it.
    */
   public DateVariable(){
      super();
   }

   public DateVariable(String name) {
      super(name);
      format = DateValue.DEFAULT_FORMAT;
   }
   
   public DateVariable(String name, String format) {
      super(name);
      this.format = format;
   }
   
   public DateVariable(DateVariable  copyFrom) throws InstantiationException {
      super(copyFrom);
      format = copyFrom.getFormat();
   }
   
   @Override
   public Expression.Type getType(IVariableStack stack) {
      return Expression.Type.TYPE_DATE;
   }

}
