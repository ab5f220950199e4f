/*
 * Removes from a source string every character that appears in a second, character-set string, and
 * returns the result as a string value. evaluate checks both inputs, makeRegEx turns the set into
 * a regex character class, escapeMetaChars backslash-quotes regex-special characters, and
 * String.replaceAll deletes each match.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;

import java.util.HashSet;
import java.util.Set;

public class CompressOperation extends FunctionOperation
{		
	private static final long serialVersionUID = -881602372432261541L;
    /**
     * Each row gives the allowed types for the first operand, the second operand and the result;
     * here there is one signature, with all three strings.
     */
    private static final transient Type[][][] COMPRESS_VALIDATION_KEY = {
        { /* both opperands are strings        */
            {Type.TYPE_STRING},
            {Type.TYPE_STRING},
            {Type.TYPE_STRING}
        },
    };

	public CompressOperation()
	{
		super(2);
	}

	public CompressOperation(CompressOperation copyFrom) throws InstantiationException 
	{
		super(copyFrom);

	}
	
	public int getDefaultOperandCount()
	{
		return 2;
	}
	
	public Type getType(IVariableStack stack) 
	{
		return Type.TYPE_STRING;
	}

	public Value evaluate(IVariableStack stack) 
	{
	    Value sourceVal = getOperandAt(0).evaluate(stack);
	    // A null source short-circuits to a null value before the character set is even evaluated.
	    if(sourceVal == null || sourceVal.isNull())
	    {
	    	return new NullValue();
	    }
	    if(!sourceVal.canBeString())
	    {
	    	throw new RuntimeException("First input to operation '" + getOperatorString() + "' was not a string. " + getOperandAt(0).getDisplayString() + "=>" + sourceVal.getDisplayString());
	    }
	    Value charsVal = getOperandAt(1).evaluate(stack);
	    // Unlike the source, a missing character set is an error rather than a null result.
	    if(charsVal == null)
        {
            throw new RuntimeException("Second input to operation '" + getOperatorString() + "' was null." + getOperandAt(1).getDisplayString() + "=>null");
        }
	    
	    if(!charsVal.canBeString())
        {
            throw new RuntimeException("Second input to operation '" + getOperatorString() + "' was not a character set." + getOperandAt(1).getDisplayString() + "=>" + charsVal.getDisplayString());
        }
	    
	    String str = sourceVal.getStringValue(stack);
	    String regex = makeRegEx(charsVal.getStringValue(stack));
	    
	    // Example: source "a-b c" with set "- " builds the class [\-\s ] and yields "abc".
	    return new StringValue(str.replaceAll(regex,""));
	}
	
	/**
	 * Builds a character-class regex from the given characters, stripping surrounding quotes;
	 * falls back to whitespace when no characters are given.
	 */
	public String makeRegEx(String chars)
	{
		if(chars == null || chars.length() == 0)
		    return "[\\s]";
		// Quotes are stripped only when the same quote character opens and closes and the length
		// exceeds one, so "'ab'" becomes "ab" while a lone "'" is kept; "''" shrinks to empty and
		// takes the whitespace fallback below.
		if(chars.length() > 1 && ((chars.startsWith("'") && chars.endsWith("'")) || (chars.startsWith("\"") && chars.endsWith("\""))))
		    chars = chars.substring(1, chars.length()-1);
		if(chars.length() < 1)
            return "[\\s]";
		return "[" + escapeMetaChars(chars) + "]";
	}
	
	private String escapeMetaChars(String chars)
	{
	    char[] metaChars = {'^','$','\\','.','-','?','*','+','{','}','[',']','(',')','|','&'};
	    
	    Set<Character> metas = new HashSet<Character>();
	    
	    for(int i=0; i < metaChars.length; i++)
	    {
	        metas.add(metaChars[i]);
	    }
	    char [] chs = chars.toCharArray();
	    StringBuffer sb = new StringBuffer();
	    for(int i=0; i < chars.length(); i++)
	    {
	        Character c = chs[i];
	        
	        // Whitespace adds \s and then the character itself as well, so a space in the set
	        // removes any whitespace.
	        if(Character.isWhitespace(chs[i]))
	        {
	            sb.append("\\s");
	        }
	        // Class-special characters such as '-', '^' and ']' get a backslash, so every
	        // character in the set is matched literally.
	        if(metas.contains(c))
	        {
	            sb.append("\\");
	        }
	        sb.append(c.charValue());
	    }
	    return sb.toString();
	}
	
	@NoMigration
	public void setStringToCompress(Expression exp)
    {
        setOperandAt(0,exp);
    }
	
	@NoMigration
	public void setCharsToRemove(Expression exp)
    {
        setOperandAt(1,exp);
    }

	public String getOperandName(int ndx)
    {
        switch(ndx)
        {
            case 0:
                return "sourceString";
            case 1:
                return "removeCharacters";
            default:
                return super.getOperandName(ndx);
        }
    }
	public static String getOperatorString() 
	{
		return "compress";
	}

	static Type[][][] getValidationKey()
	{
		return COMPRESS_VALIDATION_KEY;
	}
}
