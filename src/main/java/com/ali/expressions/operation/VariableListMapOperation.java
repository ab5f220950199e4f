package com.ali.expressions.operation;

import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;
import com.ali.expressions.variable.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Functions to implement a list of temporary variables in a given expression block.  When this operation is evaluated
 * all temporary variables in the list of variables are added to the variable stack and acessible by expression / operations 
 * to the right of the expression.  Any variable that is set as "returnable" will be added to a Map object and returned 
 * as the value of the expression.  Note that all "temporary" variables are removed from the stack before the value is 
 * returned but if there's a reference to a "returnable" variable then the returned variable will resolve the value from 
 * the Map and *not* the variable Stack.
 */
public class VariableListMapOperation extends Operation {
	
	private static final long serialVersionUID = -2738833517113840675L;
	
	/**
	 * Index represents operand index (should match operand index in superclass).
	 */
	private List<Boolean> isReturnableVariable = new ArrayList<Boolean>();
	
	/**
	 * Starts with no operands. Add variables through addVariable or insertVariableAt so that each
	 * operand gets a matching returnable flag at the same index.
	 */
	public VariableListMapOperation() {
		super(0);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param copyFrom
	 */
	public VariableListMapOperation(VariableListMapOperation copyFrom) throws InstantiationException {
		super(copyFrom);
		
		// The flags are copied into this instance's own list, so adding or removing variables on
		// the copy leaves the source's flag list unchanged.
		isReturnableVariable.addAll(copyFrom.isReturnableVariable);
	}
	
	public void setIsReturnableVariable(List<Boolean> isReturnableVariable) {
		// The given list is kept as is, not copied. Its entries must line up index for index with
		// the operands.
		this.isReturnableVariable = isReturnableVariable;
	}
	
	public List<Boolean> getIsReturnableVariable() {
		return isReturnableVariable;
	}
	
	
	@Override
	public Expression.Type getType(IVariableStack stack) {
		return Expression.Type.TYPE_MAP;
	}

	@Override
	public Value evaluate(IVariableStack stack) {
		MapValue mapVal = new MapValue();
		
		// Operands are evaluated left to right, and each result is put on the stack before the
		// next one runs. A later variable can therefore refer to an earlier one.
		for (int i=0; i<getOperandCount(); i++) {
			Value result = this.getOperandAt(i).evaluate(stack);
			
			// Non-returnables will be removed from the stack below.  But if there's a 
			// reference to it, it should be populated in the map and the value will resolve
			// from the Map rather than from the stack.
			String name = ((Variable) this.getOperandAt(i)).getName();
			stack.putValue(name, result);
			if (isReturnable(i)) {
				mapVal.addElement(name, result);
			}
		}
		
		// Okay, we've got our return variables in mapVal.  Now remove all the temporary variables.
		for (int i=0; i<getOperandCount(); i++) {
			if (!isReturnable(i)) {
				stack.removeValue(((Variable) this.getOperandAt(i)).getName());
			}
		}
		
		return mapVal;
	}
	
	@Override
	public String getDisplayString() {
		return null;
	}
	
	@Override
	public String getEvaluationString() {
		return null;
	}
	
	@Override
	public void debugDumpTree(String baseStr) {
		System.out.println("VariableListMap");
		for (int i=0; i<getOperandCount(); i++) {
			this.getOperandAt(i).debugDumpTree(baseStr + "\t");
		}
	}
	
	/**
	 * Adds a new variable to this list of variables.
	 * 
	 * @param var
	 * @param isReturnable
	 */
	public void addVariable(Variable var, boolean isReturnable) {
		addOperand(var);
		isReturnableVariable.add(isReturnable);
		var.setParentExpression(this);
	}
	
	/**
	 * Inserts a new variable to this list of variables a the given index.
	 * 
	 * @param var
	 * @param isReturnable
	 */
	public void insertVariableAt(Variable var, int index, boolean isReturnable) {
		insertOperandAt(index, var);
		isReturnableVariable.add(index, isReturnable);
		var.setParentExpression(this);
	}
	
	/**
	 * Removes a variable from this group of variables.
	 * 
	 * @param var
	 */
	public void removeVariable(Variable var) {
		int idx = findOperandPosition(var);
		removeOperandAt(idx);
		// The index is an int, so this removes by position, keeping the flag list aligned with the
		// operand just removed.
		isReturnableVariable.remove(idx);
		var.setParentExpression(null);
	}
	
	/**
	 * Returns true if given item index represents a returnable variable.
	 * 
	 * @param index
	 * @return
	 */
	public boolean isReturnable(int index) {
		// An index with no flag counts as not returnable, for example an operand added without
		// going through addVariable. A negative index throws from get.
		if (index < isReturnableVariable.size())	{
			return isReturnableVariable.get(index);
		} else {
			return false;
		}
	}


	@Override
	public ValidationError isValidExpression(VariableStack stack) {
		ValidationError status = new ValidationError(this);
	
		for (int i=0; i<getOperandCount(); i++) {
			status.addErrorMessages(this.getOperandAt(i).isValidExpression(stack).getErrors());

			// Replace the variable value with the null value for the target type before continuing.
			Variable var = (Variable) getOperandAt(i);
			// Validation does not evaluate anything. It stores a typed value for each variable's
			// type so that later operands can be checked against the right type.
			stack.putValue(var.getName(), ValueFactory.createTypedValue(var.getType(stack)), null);			
		}
		
		// Now remove all the temporary variables.
		for (int i=0; i<getOperandCount(); i++) {
			// This mirrors the cleanup in evaluate, so the stack ends validation in the same shape
			// as after evaluation.
			if (!isReturnable(i)) {
				stack.removeValue(((Variable) this.getOperandAt(i)).getName());
			}
		}

		return status;
	}

	/**
	 * Returns an array of all the returnable variables.
	 * 
	 * @return
	 */
	public Variable[] getReturnableVariables() {
		List<Expression> returnList = new ArrayList<Expression>();
		
		for (int i=0; i<getOperandCount(); i++) {
			if (isReturnable(i)) {
				returnList.add(getOperandAt(i));
			}
		}
		
		return returnList.toArray(new Variable[returnList.size()]);
	}

	/**
	 * Returns an array of all the variables at this block level.
	 * 
	 * @return
	 */
	public Variable[] getVariables() {
		Variable[] vars = new Variable[getOperandCount()];
		
		for (int i=0; i<getOperandCount(); i++) {
			vars[i] = (Variable) getOperandAt(i);
		}
		
		return vars;
	}

	/**
	 * Returns variable at given index.
	 * 
	 * @param index Index of variable to return
	 * @return
	 */
	public Variable getVariableAt(int index) {
		return (Variable) getOperandAt(index);
	}
	
	/**
	 * Returns number of variables in this list.
	 * 
	 * @return
	 */
	public int getVariableCount() {
		return getOperandCount();
	}

	/**
	 * Moves given variable by moveAmount.  Positive values of moveAmount move it "down" the list (closer to
	 * the right hand side of the list).  Negative values move it "up" the list (closer to the left hand side
	 * of the list).
	 * 
	 * A variable failing to move one notch (because it's already at the appropriate end) is a non-event
	 * and nothing happens.
	 * 
	 * @param varToMove
	 * @param moveAmount
	 */
	public void moveVariable(Variable varToMove, int moveAmount) {
		int varIdx = findOperandPosition(varToMove);
		int moveIdx = varIdx + moveAmount;
		
		// A move past either end is ignored rather than clamped. For example, index 1 with
		// moveAmount -3 gives -2, so nothing moves.
		if ((moveIdx < 0) || (moveIdx > (getOperandCount()-1))) {
			// No moving possible.  There's nowhere to move towards.  It's at an end of the list.
			return;
		} else {
			removeOperandAt(varIdx);
			// The flag is moved together with its operand so both lists stay aligned. After the
			// removal, moveIdx is still at most the new size, so the insert is in range.
			Boolean returnable = isReturnableVariable.remove(varIdx);
			insertOperandAt(moveIdx, varToMove);
			isReturnableVariable.add(moveIdx, returnable);
		}
	}

	/**
	 * Returns all variables before given variable.  If given variable doesn't exist
	 * in list for any reason, then all known variables are returned.  This can be
	 * used to implement the "scope" that a given variable may live in so
	 * to know what values can be assigned to a variable at different places in the block.
	 * 
	 * @param name Name of variable to return prior variables for.
	 * @return
	 */
	@SuppressWarnings("nls")
	public Variable[] getVariablesBefore(String name) {
		List<Variable> retVars = new ArrayList<Variable>();
		int varCount = getVariableCount();
		for(int i=0; i<varCount; i++) {
			Variable currVar = getVariableAt(i);
			// Names are matched exactly. The named variable itself is excluded, and if no name
			// matches, every variable is returned.
			if (currVar.getName().equals(name)) {
				// Found our match.  All done.
				break;
			} else {
				retVars.add(currVar);
			}
		}
		return retVars.toArray(new Variable[retVars.size()]);
	}
	
	/**
	 * Returns a variable of the appropriate name (if any).  Otherwise returns null.
	 * 
	 * @param name
	 * @return
	 */
	@SuppressWarnings("nls")
	public Variable getVariable(String name) {
		int varCount = getVariableCount();
		for(int i=0; i<varCount; i++) {
			Variable currVar = getVariableAt(i);
			if (currVar.getName().equals(name)) {
				// Found our match.  All done.
				return currVar;
			}
		}
		return null;
	}

	/**
	 * -1 marks a variable number of operands.
	 */
	@Override
	public int getDefaultOperandCount() {
		// Variable number of operands
		return -1;
	}
	
	@Override
	public int hashCode() {
		int hash = super.hashCode();
		// The returnable flags take part in the hash, so lists holding the same variables with
		// different flags hash differently.
		hash = (hash * 37) + ((isReturnableVariable != null) ? isReturnableVariable.hashCode() : 23);
		return hash;
	}
}
