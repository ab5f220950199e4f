/*
 * Real-typed variable whose range constraint is an expression tree: an AndOperation combining name
 * >= a lower RealValue and name <= an upper RealValue. The bound accessors cast through that exact
 * shape, evaluateConstraints runs it against a VariableStack, and copies deep-clone it.
 */
package com.ali.expressions.variable;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.operation.AndOperation;
import com.ali.expressions.operation.GreaterThanEqualToOperation;
import com.ali.expressions.operation.LessThanEqualToOperation;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.ReferenceValue;
import com.ali.expressions.value.Value;

public class RealVariable extends Variable {

	private static final long serialVersionUID = -3652348548282889067L;
	/**
	 * Null after the no-arg constructor; bound getters and setters throw ClassCastException if
	 * setConstraints installed a tree of another shape.
	 */
	protected Expression constraints;
	
	public RealVariable(){
		super();
	}

	public RealVariable(String name) {
		super(name);
		setConstraintsExpression();
	}
   
   public RealVariable(RealVariable copyFrom) throws InstantiationException {
      super(copyFrom);
      try {
         // Clone failures of any kind surface as InstantiationException with the cause's class
         // name and message.
         this.constraints = Expression.cloneExpression(copyFrom.constraints);
      }
      catch (Exception e) {
         throw new InstantiationException("Failed to instantiate constraints for a NumericVariable: "
            + e.getClass().getName() + " - " + e.getMessage());
      }
   }
	
	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_REAL;
	}
	
	public Expression getConstraints(){
		return constraints;
	}
	
	public void setConstraints(Expression constraints){
		this.constraints = constraints;
	}
	
	/**
	 * Defaults to negative and positive infinity, so every finite double passes;
	 * setUpperConstraint(new RealValue(1.0)) then makes it name >= -Infinity and name <= 1.0. The
	 * references use the name current at this call.
	 */
	public void setConstraintsExpression(){
		constraints = new AndOperation();
		
		GreaterThanEqualToOperation GTE = new GreaterThanEqualToOperation();
		GTE.setLeftOperand(new ReferenceValue(getName()));
		GTE.setRightOperand(new RealValue(Double.NEGATIVE_INFINITY));
		
		LessThanEqualToOperation LTE = new LessThanEqualToOperation();
		LTE.setLeftOperand(new ReferenceValue(getName()));
		LTE.setRightOperand(new RealValue(Double.POSITIVE_INFINITY));
		
		((AndOperation)constraints).setLeftOperand(GTE);
		((AndOperation)constraints).setRightOperand(LTE);
	}
	
	@NoMigration
	public void setLowerConstraint(RealValue val){
		((GreaterThanEqualToOperation)((AndOperation)constraints).getLeftOperand()).setRightOperand(val);
	}
	
	@NoMigration
	public void setUpperConstraint(RealValue val){
		((LessThanEqualToOperation)((AndOperation)constraints).getRightOperand()).setRightOperand(val);
	}
	
	public RealValue getLowerConstraint(){
		return (RealValue)((GreaterThanEqualToOperation)((AndOperation)constraints).getLeftOperand()).getRightOperand();
	}
	
	public RealValue getUpperConstraint(){
		return (RealValue)((LessThanEqualToOperation)((AndOperation)constraints).getRightOperand()).getRightOperand();
	}
	
	public String getConstraintsEvaluationString(){
		return(constraints.getEvaluationString());
	}
	
	/**
	 * Returns the AndOperation's result, which reads the variable's value from vars through its
	 * name reference.
	 */
	public Value evaluateConstraints(VariableStack vars){
		return(constraints.evaluate(vars));
	}
	

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		// Uses 37 as multiplier and 23 in place of a null constraints tree, so the tree's contents
		// feed the hash.
		hash = hash*37 + (constraints != null ? constraints.hashCode() : 23);
		return hash;
	}
}
