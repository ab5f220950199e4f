/*
 * Splits a string on a literal delimiter and returns a string array. evaluate settles the edge
 * cases before splitting: a null or empty source gives an empty array, and a null or empty
 * delimiter gives a one-element array holding the original value. In all other cases the delimiter
 * is quoted, so regex characters in it are matched literally.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SplitDelimiterOperation extends FunctionOperation {

    private static final long serialVersionUID = 5480651149190606584L;

    private final static transient Type[][][] SPLIT_VALIDATION_KEY = {
            { 
                    { Type.TYPE_STRING }, 
                    { Type.TYPE_STRING },
                    { Type.TYPE_ARRAY_STRING }
            }, };
    
    public SplitDelimiterOperation() {
        super(2);
    }
    
    public SplitDelimiterOperation(SplitDelimiterOperation copyFrom) throws InstantiationException {
        super(copyFrom);
    }
    
    /**
     * The setters fill slots 0 and 1, which evaluate reads as the source and the delimiter.
     */
    @NoMigration
    public void setStringToSplit(final Expression exp) {
        this.setOperandAt(0, exp);
    }
    
    @NoMigration
    public void setDelimToSplit(final Expression exp) {
        this.setOperandAt(1, exp);
    }
    
    /**
     * Returns the string array type.
     */
    public Type getType(IVariableStack stack) {
        return Type.TYPE_ARRAY_STRING;
    }

    public Value evaluate(IVariableStack stack) {
        Value strVal = getOperandAt(0).evaluate(stack);
        Value delimVal = getOperandAt(1).evaluate(stack);

        if (strVal.isNull()) {
            // This return comes before the delimiter is evaluated for type, so a null source never
            // raises an error.
            return new ArrayValue(Type.TYPE_STRING,new ArrayList<Value>(0));
        }

        if (!strVal.canBeString() || !delimVal.canBeString()) {
            throw new RuntimeException("The argument to operation '" + getOperatorString()
                    + "' was not a string.");
        }

        final String string = strVal.getStringValue();
        if (string == null || string.isEmpty()) {
            return new ArrayValue(Type.TYPE_STRING,new ArrayList<Value>(0));
        }
        final String delim = delimVal.getStringValue();
        if (delim == null || delim.isEmpty()) {
            List<Value> list = new ArrayList<Value>();
        	// The original operand value is added as it is, not wrapped in a new StringValue.
        	list.add(strVal);
        	return new ArrayValue(Type.TYPE_STRING,list );
        }
        
        // Quoting makes "." or "|" split on that character itself; String.split drops trailing
        // empty strings but keeps leading ones, so "a,b,," with "," gives [a, b], while ",a" gives
        // ["", a].
        String[] parts = string.split(Pattern.quote(delim));
        final List<Value> list = new ArrayList<Value>(parts.length);
        for (int i = 0; i < parts.length; i++) {
            list.add(new StringValue(parts[i]));
        }

        return new ArrayValue(Type.TYPE_STRING,list);
    }

    public static String getOperatorString() {
        return "splitStringDelimiter";
    }

    @Override
    public String getOperandName(int ndx) {
        switch (ndx) {
            case 0:
                return "sourceString";
            case 1:
                return "delimiter";
            default:
                return super.getOperandName(ndx);
        }
    }
    
    static Type[][][] getValidationKey() {
        return SPLIT_VALIDATION_KEY;
    }

    @Override
    public int getDefaultOperandCount() {
        return 2;
    }
}
