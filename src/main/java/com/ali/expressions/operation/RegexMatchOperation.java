/*
 * Tests whether a whole string matches a regular expression and yields a boolean. binaryEvaluate
 * receives the already evaluated left value as the text and the right value as the pattern. A null
 * text gives false, two string-convertible values go to Pattern.matches, and any other combination
 * throws.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.Value;

import java.util.regex.Pattern;

public class RegexMatchOperation extends BinaryOperation {

	private static final long serialVersionUID = -6259077137687353264L;

	/**
	 * Single signature: string text and string pattern give a boolean.
	 */
	private final static transient Type[][][] REGEX_VALIDATION_KEY = {
        {
			{Type.TYPE_STRING}, 
			{Type.TYPE_STRING},
			{Type.TYPE_BOOLEAN}
        },
    };

    public RegexMatchOperation(RegexMatchOperation copyFrom) throws InstantiationException{
    	super(copyFrom);
    }

    public RegexMatchOperation(){	
    } 

    public Type getType(IVariableStack stack){
        return Type.TYPE_BOOLEAN;
    }

    public Value binaryEvaluate(IVariableStack stack, Value leftValue, Value rightValue){
    	if (leftValue.isNull()){
    		return BooleanValue.FALSE;
    	}
    	
    	if (leftValue.canBeString() && rightValue.canBeString()){
    		final String testStr = leftValue.getStringValue(stack);
    		final String regexStr = rightValue.getStringValue(stack);
    		
    		// Pattern.matches compiles the pattern on every call and needs the entire text to
    		// match, so "ab" against "a" is false; a malformed pattern throws
    		// PatternSyntaxException.
    		if(Pattern.matches(regexStr, testStr)){
    			return BooleanValue.TRUE;
    		} else {
    			return BooleanValue.FALSE;
    		}
    	}

        throw new RuntimeException(
                "One of the inputs to operation '" + getOperatorString() + "' was not a string.");
    }

    public static String getOperatorString() {
        return "regex matches";
    }

    static Type[][][] getValidationKey(){
        return REGEX_VALIDATION_KEY;
    }
}
