package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

/**
 * Computes the position of the second string within the first string. Numbering starts from 1; returns 0 if the
 * substring doesn't exist within the source string, and -1 if the substring is null.
 */
public class IndexOperation extends FunctionOperation {

    private static final long serialVersionUID = 3944540834741309523L;

    /**
     * Default constructor
     */
    public IndexOperation() {
        super(2);
    }

    /**
     * Constructs a copy of the given <code>IndexOperation</code>
     */
    public IndexOperation(IndexOperation copyFrom) throws InstantiationException {
        super(copyFrom);
    }

    /**
     * @return the string of characters in which to search
     */
    public Value getSourceString() {
        return (Value) getOperandAt(0);
    }

    /**
     * Sets the string of characters in which to search
     * 
     * @param source
     */
    @NoMigration
    public void setSourceString(Value source) {
        setOperandAt(0, source);
    }

    /**
     * @return the substring to locate within the source string
     */
    public Value getSubStringToFind() {
        return (Value) getOperandAt(1);
    }

    /**
     * Sets the substring to locate within the source string
     * 
     * @param subString
     */
    @NoMigration
    public void setSubStringToFind(Value subString) {
        setOperandAt(1, subString);
    }

    /**
     * @see com.ali.expressions.operation.FunctionOperation#getDefaultOperandCount()
     */
    @Override
    public int getDefaultOperandCount() {
        return 2;
    }

    @Override
    public Type getType(IVariableStack stack) {
        return Type.TYPE_INTEGER;
    }

    /**
     * @see com.ali.expressions.Expression#evaluate(IVariableStack)
     */
    @Override
    @SuppressWarnings("unchecked")
    public Value evaluate(IVariableStack stack) {

        Value sourceVal = getSourceString().evaluate(stack);

        // A null source yields a null result, whereas a null substring below yields -1.
        if (sourceVal.isNull()) {
            return new NullValue();
        } else if( !sourceVal.canBeString() ){
            throw new RuntimeException("First input to operation " + "'" + IndexOperation.getOperatorString() + "'"
            + " was not a string. " + getOperandAt(0).getDisplayString() + "=>" + sourceVal.getDisplayString());
        }

        Value excerptVal = getSubStringToFind().evaluate(stack);

        // Both a Java null and a null Value count as a missing substring.
        if (excerptVal == null || excerptVal.isNull()) {
            return new IntegerValue(-1L);
        } else if (!excerptVal.canBeString()) {
            throw new RuntimeException("Second input to operation " + "'" + IndexOperation.getOperatorString() + "'"
                    + " was not a number." + getOperandAt(1).getDisplayString() + "=>" + excerptVal.getDisplayString());
        }

        String str = sourceVal.getStringValue();
        String sub = excerptVal.getStringValue();

        // A zero-length substring is searched for as a single space.

        if (sub.equals("")) {
            // An empty substring is searched for as one space. "a b" then gives 2, and a source
            // with no space gives 0.
            sub = " ";
        }

        // indexOf is 0-based and returns -1 when absent, so adding 1 gives 1-based positions and 0
        // for "not found". For example, "abc" with "c" gives 3.
        int pos = str.indexOf(sub) + 1;
        return new IntegerValue(pos);
    }

    public static String getOperatorString() {
        return "index";
    }

    @Override
    public String getOperandName(int ndx) {
        switch (ndx) {
            case 0:
                return "sourceString";
            case 1:
                return "searchString";
            default:
                return super.getOperandName(ndx);
        }
    }

    /**
     * The validation key is based on the elements in the expression (two strings) and the output of the index
     * function (an integer).
     */
    private static final transient Type[][][] INDEX_VALIDATION_KEY = new Type[][][] { { { Type.TYPE_STRING },
            { Type.TYPE_STRING }, { Type.TYPE_INTEGER } } };

    /**
     * Returns the validation key for this expression.
     * 
     * @return The validation key.
     */
    static Type[][][] getValidationKey() {
        return INDEX_VALIDATION_KEY;
    }
}
