/*
 * String-typed variable with an optional set of allowed values held in a MapValue keyed by
 * constraint name, plus a flag for whether other values are accepted. When that set is non-empty,
 * addVariableToStack registers it with the stack as the enum for this variable's name after the
 * base entry is added.
 */
package com.ali.expressions.variable;

import com.ali.expressions.Expression;
import com.ali.expressions.IValueOwner;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

import java.util.Iterator;

public class StringVariable extends Variable{
	
	private static final long serialVersionUID = -3308879000908031084L;
	/**
	 * Created empty by both plain constructors; hasConstraints and hasConstraintValue require it
	 * non-null, while addVariableToStack checks for null.
	 */
	private MapValue constraintMap;
	private boolean acceptsCustomValues = false;
	
	public StringVariable(){
		super();
		constraintMap = new MapValue();
	}

	public StringVariable(String name) {
		super(name);
		constraintMap = new MapValue();
	}
	
   public StringVariable(StringVariable copyFrom) throws InstantiationException {
      super(copyFrom);
      try {
         this.constraintMap = (MapValue) Expression.cloneExpression(copyFrom.constraintMap);
         this.acceptsCustomValues = copyFrom.acceptsCustomValues;
      }
      catch (Exception e) {
         throw new InstantiationException("Failed to instantiate a StringVariable: " + e.getClass().getName() + " - "
            + e.getMessage());
      }
   }
	
	public void setAcceptsCustomValues(boolean val) {
		acceptsCustomValues = val;
	}
	
	public boolean getAcceptsCustomValues() {
		return acceptsCustomValues;
	}
	
	public void addConstraint(String constraintName, String val){
		constraintMap.addElement(constraintName, new StringValue(val));
	}
	
	public void removeConstraint(String constraintName){
		constraintMap.removeElement(constraintName);
	}
	
	public MapValue getConstraintMap(){
		return constraintMap;
	}
	
	public void setConstraintMap(MapValue constraints){
		constraintMap =  constraints;
	}
	
	public boolean hasConstraints() {
		return constraintMap.getElementCount() > 0;		
	}
	
	/**
	 * Linear scan comparing val with each element's string; every element must be a StringValue,
	 * as addConstraint ensures, and val must be non-null.
	 */
	public boolean hasConstraintValue(String val) {
		Iterator<Value> itr = constraintMap.getElementValueIterator();
		while(itr.hasNext()) {
			StringValue v = (StringValue) itr.next();
			if(val.equals(v.getStringValue()))
				return true;
		}
		return false;
	}
	
	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_STRING;
	}
	
	@Override
	public void addVariableToStack(VariableStack stack, IValueOwner owner) {
		super.addVariableToStack(stack, owner);
		if(constraintMap != null && constraintMap.getMap().size() > 0)
				stack.setEnum(name, constraintMap);
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		hash = hash*37 + (constraintMap != null ? constraintMap.hashCode() : 23);
		// A true flag adds 0 and false adds 1 after multiplying by 37.
		hash = hash*37+(acceptsCustomValues ? 0 : 1);
		return hash;
	}
	
}
