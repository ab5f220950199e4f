/*
 * Abstract value that stands for a method call on a named object: at evaluation it looks the name
 * up on the variable stack, requires an ObjectValue there, and invokes its IMethodProxy on that
 * object's inner value with the stored parameter values. Parameter values are converted to the
 * Java types the proxy declares, and the raw result is cached in latestResult so the stack-free
 * getValue can return it afterwards. Subclasses fix the result type and supply cloneValue. Display
 * text is the method's qualified name followed either by the current parameter values or by the
 * declared parameter names.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IMethodProxy;
import com.ali.expressions.IVariableStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FunctionValue extends Value  {

    private static final transient long serialVersionUID = 8578503204456570478L;
    /**
     * Key looked up in the variable stack to find the object the method is invoked on.
     */
    private String targetObjectName;
    private IMethodProxy method;
    private List<Value> parameterValues = new ArrayList<Value>();
    /**
     * Result of the most recent stack-based getValue; null before the first call or when the call
     * returned null.
     */
    private Object latestResult;

    public FunctionValue(final String targetName, final IMethodProxy mp) {
        super();
        setTargetObjectName(targetName);
        setMethod(mp);
    }  
    
    public FunctionValue() {
        super();
    }
    
    /**
     * The parameter list is a new ArrayList but holds the same Value elements as the source, and
     * the method proxy is shared; a null target name becomes the empty string.
     */
    public FunctionValue(final FunctionValue copyFrom) {
        super(copyFrom);

        if (copyFrom.targetObjectName != null) {
            targetObjectName = new String(copyFrom.targetObjectName);
        } else {
            targetObjectName = "";
        }
        
        method = copyFrom.method;
        
        parameterValues = new ArrayList<Value>(copyFrom.parameterValues);
    }

    public abstract FunctionValue cloneValue();

    public IMethodProxy getMethod() {
        return method;
    }

    public void setMethod(final IMethodProxy method) {
        this.method = method;
    }

    public String getTargetObjectName() {
        return targetObjectName;
    }

    public void setTargetObjectName(final String targetObjectName) {
        this.targetObjectName = targetObjectName;
    }

    /**
     * Requires a method to have been set; the no-argument constructor leaves it null.
     */
    public boolean hasParameters() {
    	return method.hasParameters();
    }
    
    /**
     * Replaces the contents rather than the list reference, so a list obtained earlier from
     * getParameterValues sees the new values.
     */
    public void setParameterValues(final List<Value> values) {
        parameterValues.clear();
        final Iterator<Value> i = values.iterator();
        while (i.hasNext()) {
            final Value v = i.next();
            parameterValues.add(v);
        }
    }
    
    /**
     * Returns the live list, so callers can change the parameters directly.
     */
    public List<Value> getParameterValues() {
        return parameterValues;
    }
    
    public boolean hasParameterValues() {
        return parameterValues.size() > 0;
    }
    
    public List<Expression.Type> getParameterTypes() {
        return convertParameterTypesToTypes();
    }

    /**
     * Returns the parameter types for the wrapped Method as a List of Type objects.
     */
    private List<Expression.Type> convertParameterTypesToTypes() {
        // Maps each declared Java type name to an expression type: integral names to TYPE_INTEGER,
        // float and double to TYPE_REAL, boolean to TYPE_BOOLEAN, and everything else, such as
        // String or char, to TYPE_STRING. Parameters declared as (int, String, Double) give
        // [TYPE_INTEGER, TYPE_STRING, TYPE_REAL].
        final List<Expression.Type> methodParameterTypes = new ArrayList<Expression.Type>();
        final List<String> methodParameterJavaTypes = method.getParameterTypes();

        final Iterator<String> iter = methodParameterJavaTypes.iterator();
        while (iter.hasNext()) {
            final String javaType = iter.next();
            if ("int".equals(javaType) || "Integer".equals(javaType) 
                    || "long".equals(javaType) || "Long".equals(javaType)
                    || "short".equals(javaType) || "Short".equals(javaType)
                    || "byte".equals(javaType) || "Byte".equals(javaType)) {
                methodParameterTypes.add(Expression.Type.TYPE_INTEGER);
            } else if ("double".equals(javaType) || "Double".equals(javaType) 
                    || "float".equals(javaType) || "Float".equals(javaType)) {
                methodParameterTypes.add(Expression.Type.TYPE_REAL);
            } else if ("boolean".equals(javaType) || "Boolean".equals(javaType)) {
                methodParameterTypes.add(Expression.Type.TYPE_BOOLEAN);
            } else {
                methodParameterTypes.add(Expression.Type.TYPE_STRING);
            }
        }
        return methodParameterTypes;
    }

    /* (non-Javadoc)
     * @see com.ali.expressions.value.Value#getValue(com.ali.expressions.IVariableStack)
     */
    @Override
    public Object getValue(final IVariableStack stack) {
    	// Without a stack there is nothing to resolve, so null is returned and latestResult is
    	// left unchanged.
    	if (stack == null) return null;

    	// A missing name and a non-ObjectValue entry each raise a RuntimeException that names the
    	// target and this call's display string.
    	final Object targetObject = stack.getValue(getTargetObjectName());
    	if (targetObject == null) {
            throw new RuntimeException("Target object '" + getTargetObjectName() + "' is NULL for " + getDisplayString());
    	}
    	if (!(targetObject instanceof ObjectValue)) {
            throw new RuntimeException("Target object '" + getTargetObjectName() + "' for " 
                    + getDisplayString() + " is not a " + ObjectValue.class.getSimpleName() 
                    + ": " + targetObject.getClass().getName());
    	}
    	
        // Looks the name up a second time; the checks above make the cast succeed as long as the
        // stack returns the same entry.
        final ObjectValue targetObjectValue = (ObjectValue) stack.getValue(getTargetObjectName());

        // Cleared first so that a proxy call that throws leaves no earlier result behind.
        latestResult = null;
        // The parameterless branch ignores any stored parameter values.
        if (method.hasParameters()) {
            final Object[] methodParameters = this.convertValueParametersToObjects(getParameterValues());
            latestResult = method.getValue(targetObjectValue.getValue(), methodParameters);
        } else {
            latestResult = method.getValue(targetObjectValue.getValue());
        }
        return latestResult;
    }
    
	@Override
	public Value evaluate(final IVariableStack stack) {
		// Invokes the method through getValue, which also updates latestResult, and hands the raw
		// result to ValueFactory to wrap it back into a Value.
		final Object result = getValue(stack);
		return ValueFactory.createValueFromObject(result);
	}

    /**
     * Converts a List of Value objects to an Object[] of their inner values that 
     * can then be used as parameters to the wrapped Method.
     * 
     * @param valueParameters
     */
    private Object[] convertValueParametersToObjects(final List<Value> valueParameters) {
        // Conversion happens only when the stored value count equals the declared parameter count;
        // otherwise the loop is skipped and an empty array is returned.
        final List<Object> objectParameters = new ArrayList<Object>();
        final int methodParameterCount = method.getParameterTypes().size();
        
        if (methodParameterCount == valueParameters.size()) {
            for (int i = 0; i < methodParameterCount; i++) {
                final Value v = valueParameters.get(i);
                // Only numeric values are converted to the parameter's Java type
                if (v.isNumeric()) {
                    // Numeric values are narrowed or widened with the matching Number accessor,
                    // e.g. an IntegerValue 5 for a double parameter becomes Double 5.0, and a
                    // numeric value of 2.9 for an int parameter becomes Integer 2; a numeric value
                    // for a non-numeric declared type is passed as its raw value.
                    final String javaType = (String) method.getParameterTypes().get(i);
                    if ("int".equals(javaType) || "Integer".equals(javaType)) {
                        objectParameters.add(Integer.valueOf(v.getNumericValue().intValue()));
                    } else if ("long".equals(javaType) || "Long".equals(javaType)) {
                        objectParameters.add(Long.valueOf(v.getNumericValue().longValue()));
                    } else if ("short".equals(javaType) || "Short".equals(javaType)) {
                        objectParameters.add(Short.valueOf(v.getNumericValue().shortValue()));
                    } else if ("byte".equals(javaType) || "Byte".equals(javaType)) {
                        objectParameters.add(Byte.valueOf(v.getNumericValue().byteValue()));
                    } else if ("float".equals(javaType) || "Float".equals(javaType)) {
                        objectParameters.add(Float.valueOf(v.getNumericValue().floatValue()));
                    } else if ("double".equals(javaType) || "Double".equals(javaType)) {
                        objectParameters.add(Double.valueOf(v.getNumericValue().doubleValue()));
                    } else {
                        objectParameters.add(v.getValue());
                    }
                } else {
                    // Non-numeric values are passed as their stack-free inner value.
                    objectParameters.add(v.getValue());
                }
            }
        }
        
        return objectParameters.toArray();
    }
    
    public boolean isSameFunction(final FunctionValue other) {
    	// Compares only qualified names, so the target object and parameter values play no part.
    	return (method.getQualifiedName().equals(other.getMethod().getQualifiedName()));
    }
    
    @Override
    public Object getValue() {
        // Does not invoke the method; it returns whatever the last stack-based call cached.
        return latestResult;
    }
    
    public Object getLatestResult() {
        return latestResult;
    }
    
    public void setLatestResult(final Object latestResult) {
        this.latestResult = latestResult;
    }
    
    /* (non-Javadoc)
     * @see com.ali.expressions.value.Value#getDisplayString()
     */
    @Override
    public String getDisplayString() {
        return this.getDisplayString(true);
    }

    public String getParameterDescription() {
        final StringBuilder sb = new StringBuilder();
        
        int nameIndex = 0;
        // Joins the declared names with a bare comma, e.g. a,b.
        for (final String name : method.getParameterNames()) {
            if (nameIndex > 0) {
                sb.append(",");
            }
            sb.append(name);
            nameIndex++;
        }
        
        return sb.toString();
    }
    
    /**
     * @return List of Strings representing the Method's parameter names.
     */
    public List<String> getParameterNames() {
        final List<String> nameList = new ArrayList<String>();
        final String[] names = method.getParameterNames();
        for (final String n : names) {
            nameList.add(n);
        }
        return nameList;
    }
    
    /**
     * With showValues and at least one stored value the result looks like name(1, TRUE); otherwise
     * it falls back to name(a,b) from the declared names. A parameterless method shows the bare
     * qualified name without parentheses.
     */
    public String getDisplayString(final boolean showValues) {
        final StringBuilder sb = new StringBuilder();
        
        sb.append(method.getQualifiedName());
        if (method.hasParameters()) {
            if (showValues && this.hasParameterValues()) {
                this.appendParameterValues(sb);
            } else {
                sb.append("(" + getParameterDescription() + ")");
            }
        }
        
        return sb.toString();
    }

    private void appendParameterValues(final StringBuilder sb) {
        int parameterIndex = 0;
        sb.append("(");
        final Iterator<Value> i = parameterValues.iterator();
        while (i.hasNext()) {
            // The separator goes before every element but the first, so no trailing comma appears.
            if (parameterIndex != 0) {
                sb.append(", ");
            }
            final Value v = i.next();
            sb.append(v.getDisplayString());
            parameterIndex++;
        }
        sb.append(")");
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        
        sb.append("targetObjectName=");
        sb.append(targetObjectName);
        
        sb.append("  method=");
        sb.append(getDisplayString());
        
        sb.append("  parameters=");
        sb.append(parameterValues.toString());
        
        sb.append("  latestResult=");
        sb.append(latestResult);
        
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Uses the same 17/37 scheme as the other values; a null target name contributes 23 and a
        // null method or list contributes 0.
        final int prime = 37;
        int result = 17;
        result = prime * result + (targetObjectName != null ? targetObjectName.hashCode() : 23);
        result = prime * result + (method == null ? 0 : method.hashCode());
        result = prime * result + (parameterValues == null ? 0 : parameterValues.hashCode());
        return result;
    }
}
