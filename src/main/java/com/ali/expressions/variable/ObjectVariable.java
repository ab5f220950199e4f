/*
 * Object-typed variable that can record a class name string alongside the base Variable state;
 * getType always reports TYPE_OBJECT.
 */
package com.ali.expressions.variable;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

public class ObjectVariable extends Variable {

   private static final transient long serialVersionUID = -7299407510331032754L;
   /**
    * Stays null unless given to the two-argument constructor or setClassName, or copied; nothing
    * here checks that it names a loadable class.
    */
   private String className = null;

   public ObjectVariable() {
      super();
   }

   public ObjectVariable(String name) {
      super(name);
   }
   
   public ObjectVariable(String name, String className) {
      super(name);
      this.className = className;
   }

   public ObjectVariable(ObjectVariable copyFrom) throws InstantiationException {
      super(copyFrom);
      className = copyFrom.getClassName();
   }

   @Override
   public Expression.Type getType(IVariableStack stack) {
      return Expression.Type.TYPE_OBJECT;
   }

   public String getClassName() {
      return className;
   }

   public void setClassName(String className) {
      this.className = className;
   }
}
