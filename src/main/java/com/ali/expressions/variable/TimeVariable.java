/*
 * Time-typed variable: inherits all state and copying from Variable and only reports TYPE_TIME
 * from getType, ignoring the stack argument.
 */
package com.ali.expressions.variable;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

public class TimeVariable extends Variable {

	private static final long serialVersionUID = 6153905397072889430L;

	public TimeVariable(){
		super();
	}

	public TimeVariable(String name) {
		super(name);
	}
	
   public TimeVariable(TimeVariable copyFrom) throws InstantiationException {
      super(copyFrom);
   }
	
	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_TIME;
	}

}
