/*
 * Runs a sequence of sub-operations as numbered lines, where each line can read earlier results
 * through stack variables named "$line1", "$line2" and so on, and the whole yields the last line's
 * value. Evaluation, type validation, display strings and reference clean-up on line removal all
 * share this one-based "$line" naming, so a change to the prefix or numbering must be made in
 * every one of them together.
 */
package com.ali.expressions.operation;

import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.ReferenceValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

public class CompositeOperation extends Operation 
{	
	private static final long serialVersionUID = -6245834402101197547L;

	/**
	 * Declared result type: validation requires each line's type to be assignable to it, and it
	 * also feeds the hash code.
	 */
	private Type type;
	
	public CompositeOperation(Type type)
	{
		// Starts with no operand slots; lines are added through insertOperation.
		super(0);
		this.type = type; 
	}

	public CompositeOperation(CompositeOperation copyFrom) throws InstantiationException 
	{
		super(copyFrom);
		this.type = copyFrom.type;
	}

	public CompositeOperation() 
	{
		
	}

	public void initializeNew()
	{
		// Gives a fresh composite its first line, which matters because display and evaluation
		// both read the last line.
		insertOperation(new BinaryOperation(), 0);
	}
	
	public Type getType(IVariableStack stack) 
	{
		return type;
	}
	
	public void setType(Type type)
	{
	    this.type = type;
	}

	/**
	 * Evaluates every line in order, exposing each result to later lines as "$lineN",
	 * and returns the result of the last line.
	 */
	public Value evaluate(IVariableStack stack) 
	{
		Value [] rowResults = new Value[getOperandCount()];
		for (int i =0; i < getOperandCount();i++)
		{
			rowResults[i] = getOperandAt(i).evaluate(stack);
			stack.putValue("$line" + (i+1),rowResults[i]);
		}
		for (int i =0; i < getOperandCount();i++)
		{
			// Names are removed only after every line has run, so no line loses an earlier result
			// mid-evaluation and none remain in the caller's stack afterwards.
			stack.removeValue("$line" + (i+1));
		}
		return rowResults[rowResults.length-1];
	}
	
	public void insertOperation(Operation newOp, int ndx)
	{
		insertOperandAt(ndx, newOp);
		// The parent link is what clearReferences later uses, through getParentExpression, to
		// reach the owner of a reference it clears.
		newOp.setParentExpression(this);
	}
	
	
	public void removeOperation(int ndx)
	{
		removeOperandAt(ndx);
		// Runs after the removal, so the scan uses the shortened line count and walks the whole
		// tree from this composite down.
		clearReferences(this,ndx);
	}
	
	private void clearReferences(Expression baseExp,int ndx)
	{
		if(baseExp instanceof ReferenceValue)
		{
			ReferenceValue refVal = (ReferenceValue)baseExp;
			// Bounds use the new count: removing index 1 of three lines leaves two, so only
			// "$line2" is matched, and each matching reference is replaced by null in its parent.
			for(int i =ndx; i < getOperandCount(); i++)
			{
				if(refVal.getName().equals("$line" + (i+1)))
				{
					baseExp.getParentExpression().replaceChild(refVal, null);
				}
			}
		}
		else if (baseExp instanceof Operation)
		{
			Operation op = (Operation)baseExp;
			for(int i = 0; i < op.getOperandCount(); i++)
			{
				clearReferences(op.getOperandAt(i),ndx);
			}
		}
	}
	
	public Operation getOperation(int ndx)
	{
		return (Operation)getOperandAt(ndx);
	}

	public String getDisplayString() 
	{
		// A line that refers to its own row is shown as INVALID instead of being rendered.
		if(hasInvalidReference())
		{
			return "INVALID";
		}
		return getOperandAt(getOperandCount()-1).getDisplayString();
	}
	
	public String getEvaluationString()
	{
		if(hasInvalidReference())
		{
			return "INVALID";
		}
		String displayStr = getOperandAt(getOperandCount()-1).getEvaluationString();
		// Blank text from the last line is reported as UNDEFINED.
		if (displayStr.trim().length() == 0)
		    return "UNDEFINED";
		return displayStr;
	}
	
	public boolean hasInvalidReference()
	{
		for(int i =0; i < getOperandCount(); i++)
		{
			// Builds a reference named for row i and stops at the first line whose operation
			// reports holding that operand, meaning a line that refers to its own row.
			Value v = getInternalRowReference(i);
			if(getOperation(i).hasOperand(v))
			{
				return true;
			}
		}
		return false;
	}
	
	public void debugDumpTree(String baseStr) 
	{
		for (int i = 0; i < getOperandCount(); i++)
		{
			getOperandAt(i).debugDumpTree(baseStr+i+"\t\t");
		}
	}

	public Value getInternalRowReference(int row)
	{
		// Row is zero-based while the name is one-based: row 0 gives "$line1".
		return new ReferenceValue("$line" + (row+1));
	}
	
	public ValidationError isValidExpression(VariableStack stack)
	{
		ValidationError status = new ValidationError(this);
		for(int i =0; i < getOperandCount();i++)
		{
		    status.addErrorMessages(getOperandAt(i).isValidExpression(stack).getErrors());
		    Type newType = getOperandAt(i).getType(stack);
		    if(!type.isAssignableFrom(newType))
		    {
		        status.addErrorMessage(new ErrorMessage("Line " + (i+1) + " is an invalid type.",ErrorMessage.Severity.ERROR));
		    }
		    // Puts a typed placeholder rather than a computed value, so later lines' validation
		    // and getType calls see this line's type without evaluating anything.
		    stack.putValue("$line" + (i+1),ValueFactory.createTypedValue(newType), null);
		}
		for (int i =0; i < getOperandCount();i++)
		{
			stack.removeValue("$line" + (i+1));
		}
		return status;
	}
	
	public void addInternalVariablesToRow(VariableStack stack, int row)
	{
		// Defines placeholders for rows 0 through row-1 only; for example, row 2 puts $line1 and
		// $line2.
		for(int i =0; i < row; i++)
		{
			Type newType = getOperandAt(i).getType(stack);
			stack.putValue("$line" + (i+1),ValueFactory.createTypedValue(newType), null);
		}
	}

	@Override
	public int getDefaultOperandCount() 
	{
		return -1;
	}
	
	public String getInternalEvaluationString(ReferenceValue val)
	{
		if(val.getName().startsWith("$line"))
		{
			int line = -1;
			
			try
			{
				// Strips the five-character "$line" prefix, so "$line3" parses to 3; a non-numeric
				// tail leaves line at -1 and falls through to the plain display string.
				line = Integer.parseInt(val.getName().substring(5));
			}
			catch (Exception e)
			{
				//ignore this intentially..
			}
			if(line != -1 && line <= getOperandCount())
			{
				Expression exp = getOperandAt(line-1);
				// If the referenced operand is this composite itself, its referenced name is shown
				// instead of recursing into its own evaluation string.
				if(exp != this)
				{
				    return "( " + exp.getEvaluationString() + " )";
				}
				else // this is a self-referencing line!!!!
				{
					return "(" + val.getReferencedName() + ")";
				}
			}
		}
		return val.getDisplayString();
		
	}

	@Override
	public int hashCode()
	{
		int hash = super.hashCode();
		// A null type contributes the constant 23.
		hash = 37*hash + (type != null ? type.hashCode(): 23);
		return hash;
	}
}
