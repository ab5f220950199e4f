/*
 * Replaces every match of the regular expression via String.replaceAll. Operand evaluation, null
 * handling and type checks come from ReplaceOperation.evaluate, which calls execute with the three
 * strings.
 */
package com.ali.expressions.operation;

public class ReplaceAllOperation extends ReplaceOperation {

    private static final long serialVersionUID = 7964201552341860114L;
    
    public ReplaceAllOperation(){
    }
    
    public ReplaceAllOperation(ReplaceAllOperation copyFrom) throws InstantiationException{
    	super(copyFrom);
    }

    public static String getOperatorString() {
        return "replaceAll";
    }

    @Override
    public String execute(final String input, final String regex, final String replacement) {
        return input.replaceAll(regex, replacement);
    }

}
