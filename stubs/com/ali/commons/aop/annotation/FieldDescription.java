// Stand-in for the maker's commons library (com.ali.commons), which no registry serves.
package com.ali.commons.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a description of the field that the setter sets.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldDescription
{
	String value();
}
