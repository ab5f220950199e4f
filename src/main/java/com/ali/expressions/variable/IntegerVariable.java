/*
 * Integer-typed variable that carries a range constraint as an expression tree. The name
 * constructor builds an AndOperation whose left branch tests a reference to the variable with >=
 * against a lower IntegerValue and whose right branch tests it with <= against an upper
 * IntegerValue. The bound accessors reach into that fixed shape by casting, and
 * evaluateConstraints runs the tree against a VariableStack. Copies deep-clone the tree, and
 * equality and hashing include it.
 */
package com.ali.expressions.variable;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.operation.AndOperation;
import com.ali.expressions.operation.GreaterThanEqualToOperation;
import com.ali.expressions.operation.LessThanEqualToOperation;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.ReferenceValue;
import com.ali.expressions.value.Value;

public class IntegerVariable extends Variable {

   private static final long serialVersionUID = 3470676520782520210L;
   /**
    * Null after the no-arg constructor; the bound getters and setters need the AndOperation shape
    * built by setConstraintsExpression and throw ClassCastException if setConstraints installed
    * any other tree.
    */
   protected Expression constraints;

   public IntegerVariable() {
      super();
   }

   public IntegerVariable(String name) {
      super(name);
      setConstraintsExpression();
   }

   public IntegerVariable(IntegerVariable copyFrom) throws InstantiationException {
      super(copyFrom);
      try {
         // Any failure while cloning is rethrown as InstantiationException carrying the cause's
         // class name and message, as that is the only checked exception this constructor
         // declares.
         this.constraints = Expression.cloneExpression(copyFrom.constraints);
      }
      catch (Exception e) {
         throw new InstantiationException("Failed to instantiate constraints for an IntegerVariable: "
            + e.getClass().getName() + " - " + e.getMessage());
      }
   }

   @Override
   public Expression.Type getType(IVariableStack stack) {
      return Expression.Type.TYPE_INTEGER;
   }

   public Expression getConstraints() {
      return this.constraints;
   }

   public void setConstraints(Expression constraints) {
      this.constraints = constraints;
   }

   /**
    * Replaces any existing constraints with name >= Long.MIN_VALUE and name <= Long.MAX_VALUE, so
    * every long passes until a bound is narrowed; for a variable named count,
    * setLowerConstraint(new IntegerValue(0)) then gives count >= 0 and count <= Long.MAX_VALUE.
    * Both references use the name current at this call.
    */
   public void setConstraintsExpression() {
      this.constraints = new AndOperation();
      GreaterThanEqualToOperation GTE = new GreaterThanEqualToOperation();
      GTE.setLeftOperand(new ReferenceValue(this.getName()));
      GTE.setRightOperand(new IntegerValue(Long.MIN_VALUE));
      LessThanEqualToOperation LTE = new LessThanEqualToOperation();
      LTE.setLeftOperand(new ReferenceValue(this.getName()));
      LTE.setRightOperand(new IntegerValue(Long.MAX_VALUE));
      ((AndOperation) this.constraints).setLeftOperand(GTE);
      ((AndOperation) this.constraints).setRightOperand(LTE);
   }

   @NoMigration
   public void setLowerConstraint(IntegerValue val) {
      ((GreaterThanEqualToOperation) ((AndOperation) this.constraints).getLeftOperand()).setRightOperand(val);
   }

   @NoMigration
   public void setUpperConstraint(IntegerValue val) {
      ((LessThanEqualToOperation) ((AndOperation) this.constraints).getRightOperand()).setRightOperand(val);
   }

   public IntegerValue getLowerConstraint() {
      return (IntegerValue) ((GreaterThanEqualToOperation) ((AndOperation) this.constraints).getLeftOperand())
            .getRightOperand();
   }

   public IntegerValue getUpperConstraint() {
      return (IntegerValue) ((LessThanEqualToOperation) ((AndOperation) this.constraints).getRightOperand())
            .getRightOperand();
   }

   public String getConstraintsEvaluationString() {
      return (this.constraints.getEvaluationString());
   }

   public Value evaluateConstraints(VariableStack vars) {
      return (this.constraints.evaluate(vars));
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (!super.equals(obj))
         return false;
      if (getClass() != obj.getClass())
         return false;
      IntegerVariable other = (IntegerVariable) obj;
      if (this.constraints == null) {
         if (other.constraints != null)
            return false;
      }
      else if (!this.constraints.equals(other.constraints))
         return false;
      return true;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + ((this.constraints == null) ? 0 : this.constraints.hashCode());
      return result;
   }

}
