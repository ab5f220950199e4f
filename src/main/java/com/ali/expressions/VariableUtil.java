package com.ali.expressions;

import com.ali.expressions.operation.CompositeOperation;
import com.ali.expressions.operation.IfOperation;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.TodayConstantValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;
import com.ali.expressions.variable.ArrayVariable;
import com.ali.expressions.variable.DateVariable;
import com.ali.expressions.variable.IntegerVariable;
import com.ali.expressions.variable.RealVariable;
import com.ali.expressions.variable.StringVariable;
import com.ali.expressions.variable.Variable;
import com.ali.expressions.variable.VariableFactory;

public class VariableUtil {
  public static enum VariableType { TYPE_UNKNOWN, TYPE_OPERATION, TYPE_DEFINITION, TYPE_ARRAY };

  /**
   * Classifies by the expression assigned to the variable, not by the variable's class. Tests run
   * in order, so an expression matching more than one test gets the first match. ArrayValue is
   * tested first.
   */
  private static VariableType getClassType(Variable var) {
    Expression expr = var.getValue();

    if (expr instanceof ArrayValue) {
      return VariableType.TYPE_ARRAY;
    } else if (expr instanceof CompositeOperation || expr instanceof Value || expr == null) {
      // no expr assigned yet is treated as an operation
      return VariableType.TYPE_OPERATION;
    } else if (expr instanceof IfOperation) {
      return VariableType.TYPE_DEFINITION;
    } else {
      return VariableType.TYPE_UNKNOWN;
    }
  }
  
  public static boolean isTypeOperation(Variable var) {
    return (getClassType(var) == VariableType.TYPE_OPERATION);
  }
  
  public static boolean isTypeDefinition(Variable var) {
    return (getClassType(var) == VariableType.TYPE_DEFINITION);
  }
  
  /**
   * Unlike the other predicates, this checks the variable's own class. It can therefore disagree
   * with getClassType's TYPE_ARRAY result.
   */
  public static boolean isTypeArray(Variable var) {
    return (var instanceof ArrayVariable);
  }
  
  public static Variable createOperationVariable(String name, Expression.Type vartype) throws Exception {
    Variable var = VariableFactory.createTypedVariable(name, vartype);
    
    // Date operation variables start as a today constant instead of a factory-built typed value.
    if (vartype == Expression.Type.TYPE_DATE) {
        var.setValue(new TodayConstantValue());
    } else {
        var.setValue(ValueFactory.createTypedValue(vartype));
    }
    
    return var;
  }

  public static Variable createDefinitionVariable(String name, Expression.Type vartype) { 
    Variable var = VariableFactory.createTypedVariable(name, vartype);
    var.setValue(new IfOperation(vartype));
    return var;
  }
  
  public static Variable createArrayVariable(String name, Expression.Type vartype) { 
    // The variable is declared with the array container type of vartype, while the container value
    // is built from vartype itself.
    Variable var = VariableFactory.createTypedVariable(name, vartype.getArrayContainerType());
    Value val = ValueFactory.createTypedContainer(vartype);
    var.setValue(val);
    return var;
  }
  
  /**
   * Recurses down the else chain to the last IfOperation and inserts elseIf there. The old final
   * else moves onto elseIf, so it stays the last branch. Example: "if A else X" plus B becomes "if
   * A else if B else X". Any else already on elseIf is overwritten.
   */
  public static void addIfOperationToDefinition(IfOperation ifOp, IfOperation elseIf) {
    if (ifOp.getElseExpression() instanceof IfOperation) {
      VariableUtil.addIfOperationToDefinition((IfOperation)ifOp.getElseExpression(),elseIf);
    } else {
      elseIf.setElseExpression(ifOp.getElseExpression());
      ifOp.setElseExpression(elseIf);
    }
  }

    /**
     * Validates that the inputValue is a valid entry.
     * 1. Checks the variable's custom checks.
     * 2. Checks any other known type specific properties.
     * 
     * Returns true it is valid, else false.
     */
    public static boolean isValidEntry(Variable v, String strvalue){
    	
    	
    	//if it is not custom checked... no need to check.
    	if(v.getType() == Expression.Type.TYPE_STRING){
    		// Assumes every TYPE_STRING variable is a StringVariable; otherwise the cast throws
    		// ClassCastException.
    		StringVariable sv = (StringVariable)v; //get String Variable
    		if(sv.hasConstraints()){
    			//check the constraint
    			if(sv.hasConstraintValue(strvalue)){
    				
    				return true;
    				
    			}else{
    				return false; //failed constraint
    			}
    		}
    		return true; //no constraints
    	}else
    	if(v.getType() == Expression.Type.TYPE_REAL){
    		//See if it can create a number of this type. If it can't then don't which test etc.. just return false for failure
    		
    		RealVariable nv = (RealVariable)v; //get Real Variable
    		// A fresh stack holds only the parsed candidate under the variable's name, so
    		// constraints are judged against the input and not the variable's current value.
    		VariableStack vars = new VariableStack();
			try{
				// A parse failure counts as invalid instead of propagating.
				vars.putValue(v.getName(), ValueFactory.createValueFromString( Expression.Type.TYPE_REAL, strvalue, null), null);
			}catch(Exception e){
				return false;//failed to generate valid numeric
			}
			
			//Check Constraints if has any other than the default min & max values.
			  BooleanValue ret  = ((BooleanValue)nv.evaluateConstraints(vars) );
			  if(ret.getBooleanValue()){
					return true;
				}else{
					return false;
				}
			
    	}else
		if(v.getType() == Expression.Type.TYPE_INTEGER){
    		//See if it can create a number of this type. If it can't then don't which test etc.. just return false for failure
    		
    		IntegerVariable nv = (IntegerVariable)v; //get Integer Variable
    		VariableStack vars = new VariableStack();
			try{
				vars.putValue(v.getName(), ValueFactory.createValueFromString( Expression.Type.TYPE_INTEGER, strvalue, null), null);
			}catch(Exception e){
				
				return false;//failed to generate valid numeric
			}
			
			//Check Constraints if has any other than the default min & max values.
			  BooleanValue ret  = ((BooleanValue)nv.evaluateConstraints(vars) );
			  if(ret.getBooleanValue()){
					return true;
				}else{
					
					return false;
				}
			
    	}else
    		if(v.getType() == Expression.Type.TYPE_DATE){
    			
    			DateVariable dv = (DateVariable)v;
    			VariableStack vars = new VariableStack();
    			try{
    				vars.putValue(v.getName(), ValueFactory.createValueFromString( Expression.Type.TYPE_DATE, strvalue, dv.getFormat()), null);
    				// A date that parses to a null value is also invalid. Dates get only a parse
    				// check with the variable's format, with no constraint evaluation.
    				if(vars.getValue(v.getName()).isNull()){
    					return false;//failed to generate valid date
    				}
    			}catch(Exception e){
    				
    				return false;//failed to generate valid date
    			}
    			
    		}else
    			if(v.getType() == Expression.Type.TYPE_TIME){
        			
        			
        			// Times get only a parse check.
        			VariableStack vars = new VariableStack();
        			try{
        				vars.putValue(v.getName(), ValueFactory.createValueFromString( Expression.Type.TYPE_TIME, strvalue, null), null);
        			}catch(Exception e){
        				
        				return false;//failed to generate valid time
        			}
        			
        		}
    	// Reached by dates and times that parsed, and by every other type, which are accepted
    	// unchecked.
    	return true;
    	
    	
	
    	
    }
}
