/*
 * Base for regex replacement functions that take a source string, a pattern and a replacement.
 * evaluate evaluates all three operands and returns a null value when the source is null. It
 * substitutes a default StringValue for a null pattern or replacement, rejects values that cannot
 * be strings, and passes the three strings to the subclass's execute, wrapping the result as a
 * string value.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

public abstract class ReplaceOperation extends FunctionOperation {

    private static final long serialVersionUID = -8467808950037351605L;
    private final static transient Type[][][] VALIDATION_KEY = {
            {
                {Type.TYPE_STRING},
                {Type.TYPE_STRING},
                {Type.TYPE_STRING},
                {Type.TYPE_STRING}
            },
    };

    public ReplaceOperation(){
    	super(3);
    }
    
    public ReplaceOperation(ReplaceOperation copyFrom) throws InstantiationException{
    	super(copyFrom);
    }
    
    public Type getType(IVariableStack stack){
        return Type.TYPE_STRING;
    }

    public Value evaluate(IVariableStack stack){
        Value inputVal = getOperandAt(0).evaluate(stack);
    	Value regexVal = getOperandAt(1).evaluate(stack);
        Value replacementVal = getOperandAt(2).evaluate(stack); 
        
        // A null source short-circuits before the other two operands are type-checked.
        if(inputVal.isNull()){
            return new NullValue();
        }
        if(!inputVal.canBeString()){
        	throw new RuntimeException("The input to operation '" + getOperatorString() + "' was not a string.");
        }

        // A null pattern is swapped for a default-constructed StringValue, so the conversion below
        // does not meet a null value.
        if(regexVal.isNull()){
            regexVal = new StringValue();
        }
        if(!regexVal.canBeString()){
            throw new RuntimeException("The regular expression to operation '" + getOperatorString() + "' was not a string.");
        }

        if(replacementVal.isNull()){
            replacementVal = new StringValue();
        }
        if(!replacementVal.canBeString()){
            throw new RuntimeException("The replacement to operation '" + getOperatorString() + "' was not a string.");
        }
        
        // These calls use the no-argument getStringValue, not the stack-taking form that
        // RegexMatchOperation uses.
        final String input = inputVal.getStringValue();
        final String regex = regexVal.getStringValue();
        final String replacement = replacementVal.getStringValue();
        
        // Pattern syntax errors from the String methods propagate out as PatternSyntaxException;
        // in the replacement, $ and \ are special, so "$1" inserts group one.
        return new StringValue(execute(input, regex, replacement));
    }

    /**
     * Called by evaluate after the type checks; each subclass decides which matches get replaced.
     */
    public abstract String execute(final String input, final String regex, final String replacement);

    @Override
    public int getDefaultOperandCount() {
        return 3;
    }

    static Type[][][] getValidationKey() {
        return VALIDATION_KEY;
    }
    
    @Override
    public String getOperandName(int ndx) {
        switch (ndx) {
            case 0:
                return "sourceString";
            case 1:
                return "regularExpression";
            case 2:
                return "replacementValue";
            default:
                return super.getOperandName(ndx);
        }
    }

}
