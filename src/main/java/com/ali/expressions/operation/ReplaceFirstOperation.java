/*
 * Replaces only the first match of the regular expression via String.replaceFirst. Operand
 * evaluation, null handling and type checks come from ReplaceOperation.evaluate, which calls
 * execute.
 */
package com.ali.expressions.operation;

public class ReplaceFirstOperation extends ReplaceOperation {

    private static final long serialVersionUID = 4257740355011928819L;
    
    public ReplaceFirstOperation(){
    }
    
    public ReplaceFirstOperation(ReplaceFirstOperation copyFrom) throws InstantiationException{
    	super(copyFrom);
    }

    public static String getOperatorString() {
        return "replaceFirst";
    }

    @Override
    public String execute(final String input, final String regex, final String replacement) {
        return input.replaceFirst(regex, replacement);
    }

}
