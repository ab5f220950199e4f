/*
 * Serializable holder for a named expression string with an optional description. The copy
 * constructor and copyFrom both copy all three fields by reference; copyFrom overwrites this
 * instance in place. Each setter carries annotations naming its field, its getter and a
 * description.
 */
package com.ali.expressions;

import com.ali.commons.aop.annotation.FieldDescription;
import com.ali.commons.aop.annotation.FieldGetterMethod;
import com.ali.commons.aop.annotation.FieldName;

import java.io.Serializable;

public class DynamicStringVariable implements Serializable
{
	/**
	 * Fixed so that serialized instances stay readable after recompiling, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 7951671074424294547L;

	private String name = null;
	private String expression = null;
	private String description = null;

	/**
	 * The description stays null with this constructor.
	 */
	public DynamicStringVariable(String name, String expression)
	{
		this.name = name;
		this.expression = expression;
	}

	public DynamicStringVariable()
	{
	}

	/**
	 * objToModel must not be null.
	 */
	public DynamicStringVariable(DynamicStringVariable objToModel)
	{
		name = objToModel.name;
		expression = objToModel.expression;
		description = objToModel.description;
	}

	/**
	 * Copies a null description over too, clearing this instance's value.
	 */
	public void copyFrom(DynamicStringVariable objToModel)
	{
		name = objToModel.name;
		expression = objToModel.expression;
		description = objToModel.description;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	@FieldName(value = "name")
	@FieldGetterMethod(value = "getName")
	@FieldDescription(value = "dynamic variable name")
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the expression
	 */
	public String getExpression()
	{
		return expression;
	}

	/**
	 * @param expression the expression to set
	 */
	@FieldName(value = "expression")
	@FieldGetterMethod(value = "getExpression")
	@FieldDescription(value = "dynamic variable expression")
	public void setExpression(String expression)
	{
		this.expression = expression;
	}

	/**
	 * @param description the description to set
	 */
	@FieldName(value = "description")
	@FieldGetterMethod(value = "getDescription")
	@FieldDescription(value = "dynamic variable description")
	public void setDescription(String description)
	{
		this.description = description;
	}	
	
	public String getDescription()
	{
		return description;
	}
}
