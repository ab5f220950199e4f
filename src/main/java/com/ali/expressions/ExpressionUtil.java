package com.ali.expressions;

/**
 * A class that wraps all the explicit features of expressions that do not really
 * have any place else.
 */
public class ExpressionUtil
{
    /**
     * Get the types of expression variables
     *
     * @return String[]
     */
    public static String[] getVariableTypes()
    {
        // Five types in this fixed order, with string first. Boolean and the array types are not
        // offered.
        return new String[]
                {
                    Expression.Type.TYPE_STRING.getTypeName(),
                    Expression.Type.TYPE_INTEGER.getTypeName(),
                    Expression.Type.TYPE_REAL.getTypeName(),
                    Expression.Type.TYPE_DATE.getTypeName(),
                    Expression.Type.TYPE_TIME.getTypeName()
                };
    }

    /**
     * Get the type
     *
     * @param type String
     */
    public static Expression.Type getVariableType(String type)
    {
        for (Expression.Type t : Expression.Type.values())
        {
            // type is the receiver, so a null type throws NullPointerException, whereas
            // Type.importType returns TYPE_DOES_NOT_EXIST for null.
            if (type.equalsIgnoreCase(t.getTypeName()))
            {
                return t;
            }
        }
        return Expression.Type.TYPE_DOES_NOT_EXIST;
    }

    /**
     * Get the type name
     *
     * @param type Expression.Type
     */
    public static String getVariableType(Expression.Type type)
    {
        return type.getTypeName();
    }
}
