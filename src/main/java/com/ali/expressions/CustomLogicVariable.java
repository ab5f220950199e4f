/*
 * Runtime-visible method annotation giving the exposed name, comma-separated parameter names and
 * Expression type read by CustomLogicMethodProxy.
 */
package com.ali.expressions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomLogicVariable
{
	String name() default "";

	String parameters() default "";

	Expression.Type type() default Expression.Type.TYPE_NULL;
}
