/*
 * Models a three-operand conditional expression node. Operand 0 is the condition, operand 1 the
 * THEN branch and operand 2 the ELSE branch, all kept in the base Operation's operand slots. A
 * node built with a result type gets default children from initializeNew, and each setter also
 * makes this node the parent of the child it stores. Evaluation evaluates the condition and then
 * only the chosen branch. Validation checks both branch types against resultType and checks the
 * parenthesis balance of the condition. Chains built by nesting another IfOperation in the ELSE
 * slot are walked by getResultExpressions, getGroupCount and getAssignValues.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.DateValue;
import com.ali.expressions.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * if/then/else construct for Expression language
 */
public class IfOperation extends Operation {
    private static final long serialVersionUID = -5147294030289139939L;

    /**
     * The type this operation evaluates to; both branches are validated against it.
     */
    private Type resultType;

    /**
     * Fixed operand slot indices used by every accessor, setter, evaluate and getOperandName, so
     * the order condition, THEN, ELSE must stay consistent across them.
     */
    private static final transient int IF_OPERAND = 0;

    private static final transient int THEN_OPERAND = 1;

    private static final transient int ELSE_OPERAND = 2;

    /**
     * Leaves resultType null and creates no default children; hashCode falls back to 23 for the
     * null type.
     */
    public IfOperation() {
        super();
    }

    /**
     * Sizes the node for three operands and then fills them; resultType must be assigned before
     * initializeNew because the defaults it builds depend on it.
     */
    public IfOperation(Type resultType) {
        super(3);

        this.resultType = resultType;

        initializeNew();
    }

    public IfOperation(IfOperation copyFrom) throws InstantiationException {
        super(copyFrom);

        // Copy the variables.

        resultType = copyFrom.resultType;
    }

    /**
     * Returns the declared resultType without inspecting either branch, so the stack argument
     * plays no part.
     */
    @Override
    public Type getType(IVariableStack stack) {
        return resultType;
    }

    public Type getResultType() {
        return resultType;
    }

    public void setResultType(Type type) {
        resultType = type;
    }

    /**
     * @see com.ali.expressions.Expression#evaluate(IVariableStack)
     */
    @Override
    @SuppressWarnings("unchecked")
    public Value evaluate(IVariableStack stack) {
        // All three slots are checked before anything is evaluated, so a node whose branches are
        // still null fails here even if the condition would pick the other branch. A TYPE_MAP node
        // is in this state straight after initializeNew.
        if (getOperandAt(IF_OPERAND) == null || getOperandAt(THEN_OPERAND) == null || getOperandAt(ELSE_OPERAND) == null){
            throw new RuntimeException("IfOperation operand was null");
        }

        Value ifValue = getOperandAt(IF_OPERAND).evaluate(stack);

        // A null Value, a Value that can't be boolean, or one whose boolean value is null each
        // raise a RuntimeException. Otherwise only the selected branch is evaluated, and its
        // result is returned unchanged.
        if( ifValue == null ){
            throw new RuntimeException("If operand evaluated to atomic null.");
        }else if (ifValue.canBeBoolean()) {
            if( ifValue.getBooleanValue(stack) != null ){
                if (ifValue.getBooleanValue(stack)) {
                    return getOperandAt(THEN_OPERAND).evaluate(stack);
                } else {
                    return getOperandAt(ELSE_OPERAND).evaluate(stack);
                }
            }else{
                throw new RuntimeException("If operand evaluated to non-boolean.");
            }
        } else {
            throw new RuntimeException("If operand evaluated to non-boolean.");
        }
    }

    public Expression getIfExpression() {
        return getOperandAt(IF_OPERAND);
    }

    public Expression getThenExpression() {
        return getOperandAt(THEN_OPERAND);
    }

    public Expression getElseExpression() {
        return getOperandAt(ELSE_OPERAND);
    }

    /**
     * Initializes the "if" and "else" expressions to appropriate default values.
     */
    private void initializeNew() {
        // The condition always starts as a new BinaryOperation. For dates both branches get
        // DateValue defaults, for maps both stay null, and every other type gets an initialized
        // CompositeOperation of the same result type in each branch.
        setIfExpression(new BinaryOperation());

        if (resultType == Expression.Type.TYPE_DATE) {
            setThenExpression(new DateValue());
            setElseExpression(new DateValue());
        } else if (resultType == Expression.Type.TYPE_MAP) {
            //Do nothing, leave the Then and Else fields as null
        } else {
            //Initialize then and else as you would a composite expression
            CompositeOperation thenOp = new CompositeOperation(resultType);
            thenOp.initializeNew();
            setThenExpression(thenOp);

            CompositeOperation elseOp = new CompositeOperation(resultType);
            elseOp.initializeNew();
            setElseExpression(elseOp);
        }
    }

    @NoMigration
    public void setIfExpression(Expression ifExp) {
        // Stores the child first and then points its parent back at this node, so the argument
        // must not be null.
        setOperandAt(IF_OPERAND, ifExp);
        ifExp.setParentExpression(this);
    }

    @NoMigration
    public void setElseExpression(Expression elseExp) {
        setOperandAt(ELSE_OPERAND, elseExp);
        elseExp.setParentExpression(this);
    }

    @NoMigration
    public void setThenExpression(Expression thenExp) {
        setOperandAt(THEN_OPERAND, thenExp);
        thenExp.setParentExpression(this);
    }

    public static String getOperatorString() {
        return "";
    }

    /**
     * @see com.ali.expressions.Expression#getDisplayString()
     */
    @Override
    public String getDisplayString() {

        // Builds multi-line text: the condition in parentheses, the THEN text indented inside
        // braces, then the ELSE text after a tab. A null operand simply contributes no text.
        StringBuffer displayString = new StringBuffer("if (");

        if (getIfExpression() != null) {
            displayString.append(getIfExpression().getDisplayString());
        }

        displayString.append(")\n");
        displayString.append("{\n");
        displayString.append("\t");

        if (getThenExpression() != null) {
            displayString.append(getThenExpression().getDisplayString());
        }

        displayString.append("\n");
        displayString.append("}\n");
        displayString.append("else");

        displayString.append("\t");

        if (getElseExpression() != null) {
            displayString.append(getElseExpression().getDisplayString());
        }

        return displayString.toString();
    }

    /**
     * @see com.ali.expressions.Expression#getEvaluationString()
     */
    @Override
    public String getEvaluationString() {
        // Reuses the display form, so the two strings are always identical for this node.
        return getDisplayString();
    }

    public boolean isElseExpression(Expression isElse) {
        // Compares by reference, so an expression that is equal to the ELSE operand but is a
        // different object yields false.
        return isElse == getOperandAt(ELSE_OPERAND);
    }

    /**
     * The validation key: a boolean condition, followed by THEN and ELSE operands of matching types.
     */
    private static final transient Type[][][] IF_VALIDATION_KEY = new Type[][][] { { { Type.TYPE_BOOLEAN },
            { Type.TYPE_VALIDATION_ATOMIC_MATCHING }, { Type.TYPE_VALIDATION_ATOMIC_MATCHING } },
            { { Type.TYPE_BOOLEAN }, { Type.TYPE_REAL, Type.TYPE_INTEGER }, { Type.TYPE_REAL, Type.TYPE_INTEGER } },
            { { Type.TYPE_BOOLEAN }, { Type.TYPE_MAP }, { Type.TYPE_MAP } },
            { { Type.TYPE_BOOLEAN }, { Type.TYPE_ARRAY_INTEGER }, { Type.TYPE_ARRAY_INTEGER } },
            { { Type.TYPE_BOOLEAN }, { Type.TYPE_ARRAY_REAL }, { Type.TYPE_ARRAY_REAL } },
            { { Type.TYPE_BOOLEAN }, { Type.TYPE_ARRAY_STRING }, { Type.TYPE_ARRAY_STRING } },
            { { Type.TYPE_BOOLEAN }, { Type.TYPE_ARRAY_DATE }, { Type.TYPE_ARRAY_DATE } },
            { { Type.TYPE_BOOLEAN }, { Type.TYPE_ARRAY_TIME }, { Type.TYPE_ARRAY_TIME } },
            { { Type.TYPE_BOOLEAN }, { Type.TYPE_ARRAY_BOOLEAN }, { Type.TYPE_ARRAY_BOOLEAN } } };

    /**
     * Returns the validation key for this expression.
     * 
     * @return The validation key.
     */
    static Type[][][] getValidationKey() {
        return IF_VALIDATION_KEY;
    }

    /**
     * Prints the IF, THEN and ELSE branches of the expression tree for debugging, each operand indented below its
     * label.
     */
    @Override
    public void debugDumpTree(String baseStr) {
        System.out.println(baseStr + "IF");
        if (getOperandAt(IF_OPERAND) != null)
            getOperandAt(IF_OPERAND).debugDumpTree(baseStr + "  ");

        System.out.println(baseStr + "THEN");
        if (getOperandAt(THEN_OPERAND) != null)
            getOperandAt(THEN_OPERAND).debugDumpTree(baseStr + "  ");

        System.out.println(baseStr + "ELSE");
        if (getOperandAt(ELSE_OPERAND) != null)
            getOperandAt(ELSE_OPERAND).debugDumpTree(baseStr + "  ");
    }

    @Override
    public ValidationError isValidExpression(VariableStack stack) {

        // Branch types are checked only when the base result is ignorable. A branch typed
        // TYPE_DOES_NOT_EXIST or TYPE_NULL never raises a mismatch; any other branch type must be
        // assignable to resultType.
        ValidationError retStatus = super.isValidExpression(stack);
        if (retStatus.isIgnorable()) {
            Type thenType = getOperandAt(THEN_OPERAND).getType(stack);
            Type elseType = getOperandAt(ELSE_OPERAND).getType(stack);

            if (!resultType.isAssignableFrom(thenType)
                    && thenType != Expression.Type.TYPE_DOES_NOT_EXIST && thenType != Type.TYPE_NULL) {
                retStatus.addErrorMessage(new ErrorMessage("The THEN clause is the wrong type.",
                        ErrorMessage.Severity.ERROR));
            }
            if (!resultType.isAssignableFrom(elseType)
                    && elseType != Expression.Type.TYPE_DOES_NOT_EXIST && elseType != Type.TYPE_NULL) {
                retStatus.addErrorMessage(new ErrorMessage("The ELSE clause is the wrong type.",
                        ErrorMessage.Severity.ERROR));
            }
        }
        
        // The parenthesis check runs whatever the base validation returned, so an imbalance is
        // reported alongside any earlier errors.
        if ( getIfExpression() != null && getParenCount(getIfExpression()) != 0 ) {
        	retStatus.addErrorMessage(new ErrorMessage("Parentheses are not balanced", ErrorMessage.Severity.ERROR));
        }
        
        return retStatus;
    }
    
    /**
     * Returns the number of opened parentheses - number of closed ones
     */
    public static int getParenCount(Expression expr) {
    	// Only BooleanJoiningOperation nodes are counted and descended; any other expression
    	// counts 0 and its children are not visited. Example: a join with a left parenthesis whose
    	// left child is a join with a left parenthesis and whose right child is a join with a
    	// right parenthesis gives 1 + 1 - 1 = 1, which validation reports as unbalanced.
    	int count = 0;
    	if ( expr instanceof BooleanJoiningOperation ) {
    		BooleanJoiningOperation joinOp = (BooleanJoiningOperation) expr;
    		if ( joinOp.hasLeftParenthesis() )
    			count++;
    		if ( joinOp.hasRightParenthesis() )
    			count--;
    		count += getParenCount(joinOp.getLeftOperand());
    		count += getParenCount(joinOp.getRightOperand());
    	}
    	return count;
    }

    @Override
    protected boolean carryStackThroughValidation() {
        return false;
    }

    @Override
    public String getOperandName(int ndx) {
        // Labels the three fixed slots; any other index is named by the base class.
        switch (ndx) {
            case IF_OPERAND:
                return "If";
            case THEN_OPERAND:
                return "Then";
            case ELSE_OPERAND:
                return "Else";
            default:
                return super.getOperandName(ndx);
        }
    }

    @Override
    public int getDefaultOperandCount() {
        return 3;
    }
    
    
    public List<Expression>  getResultExpressions(){
    	// Flattens an else-if chain into its branch results in order, so if A then X else if B
    	// then Y else Z returns [X, Y, Z]. Only the ELSE side is followed; an IfOperation in a
    	// THEN slot is added as a single entry.
    	List<Expression> results = new ArrayList<Expression>();
    	
    	//process the first if expression
    	IfOperation op = this;
    	results.add(op.getThenExpression());
    	
    	while ( op.getElseExpression() instanceof IfOperation){
    		op = (IfOperation)op.getElseExpression();
    		results.add(op.getThenExpression());
    	}
    	results.add(op.getElseExpression());
    	
    	return results;
    }
    
    public int getGroupCount() {
    	// Starts at 2 for this node's THEN and ELSE and adds one for each IfOperation nested down
    	// the ELSE chain. The example above gives 3, which matches the size of
    	// getResultExpressions.
    	int count = 2;
    	IfOperation op = this;
    	
    	while (op.getElseExpression() instanceof IfOperation) {
    		op = (IfOperation)op.getElseExpression();
    		count++;
    	}
    	
    	return count;
    }

    public int hashCode() {
        // Mixes resultType into the base hash with multiplier 37, using 23 when the type is null.
        int hash = super.hashCode();
        hash = 37 * hash + (resultType != null ? resultType.hashCode() : 23);
        return hash;
    }

    public void getAssignValues(List<Value> assignmentValues) {

        // THEN is appended only when it is a Value. ELSE is appended when it is a Value, or
        // searched recursively when it is a nested IfOperation. Nested IfOperations in THEN slots
        // and other expression kinds add nothing, and results go into the caller's list.
        if (getThenExpression() instanceof Value) {
        		assignmentValues.add((Value) getThenExpression());
        }
        if (getElseExpression() instanceof Value) {
        		assignmentValues.add((Value) getElseExpression());

         } else if (getElseExpression() instanceof IfOperation) {
             ((IfOperation)getElseExpression()).getAssignValues(assignmentValues);
         }
    }
}
