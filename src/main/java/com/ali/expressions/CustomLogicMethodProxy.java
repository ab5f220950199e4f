/*
 * Wraps a public method marked with CustomLogicVariable so that expression evaluation can call it
 * by name on a target object. getLogicVariablesForClass walks a class and each of its superclasses
 * and builds one proxy for every annotated public method. The name, parameter names and type come
 * from the annotation. Each proxy keeps only the method's name and parameter types, so getValue
 * looks the method up again on the runtime class of each target before invoking it. The
 * no-argument constructor plus the setters let a proxy be filled in without a reflective Method.
 */
package com.ali.expressions;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.value.Value;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CustomLogicMethodProxy<T> implements IMethodProxy<T>
{
	private static final transient Logger logger = Logger.getLogger(CustomLogicMethodProxy.class);

	private static final transient String PERIOD_SEPARATOR = ".";

	//namespace assigned to this proxy
	private String namespace;

	//name assigned to this proxy
	private String proxyName;

	//name of the target method
	private String targetMethodName;

	//parameter types for the target (proxy) method
	private Class<?>[] targetMethodParameters;

	//parameter names given to the parameter types for the target method to accept
	private String[] parameterNames;

	//return type for the target (proxy) method
	private Expression.Type returnType;

	/**
	 * Constructor
	 *
	 * @param method
	 * @param ns
	 * @param name
	 * @param parameterNameString
	 * @param dataType
	 */
	public CustomLogicMethodProxy(Method method, String ns, String name, String parameterNameString, Expression.Type dataType)
	{
		// Only the name and parameter types are kept, not the Method itself, so each call resolves
		// the method against whatever class the target object has.
		targetMethodName = method.getName();
		targetMethodParameters = method.getParameterTypes();
		// parameterNameString must not be null; the annotation's default is an empty string.
		parameterNames = parseParameterNames(parameterNameString);
		namespace = ns;
		proxyName = name;
		returnType = dataType;
	}

	/**
	 * Default constructor
	 */
	public CustomLogicMethodProxy()
	{
		super();
	}

	/**
	 * Parse the delimited Parameter name string into an array for easy use during evaluation
	 *
	 * @param parameterNameString (delimited with ",")
	 * @return
	 */
	private String[] parseParameterNames(String parameterNameString)
	{
		String[] nameList = new String[0];

		// The guard matters because an empty string passed to split yields a one-element array
		// holding "", not an empty array.
		if (parameterNameString.length() > 0)
		{
			// The pattern swallows spaces after each comma but not before, so "amount, date" gives
			// ["amount", "date"] while "a ,b" gives ["a ", "b"].
			nameList = parameterNameString.split(",\\s*");
		}

		return nameList;
	}

	/**
	 * Only superclasses are visited, not interfaces. If an annotated method is overridden and the
	 * override is annotated too, both produce a proxy.
	 */
	public static <T> List<IMethodProxy> getLogicVariablesForClass(Class<T> targetClass, String variableNamespace)
	{
		List<IMethodProxy> proxyList = new ArrayList<IMethodProxy>();

		for (Method m : getDeclaredMethodsForClassHierarchy(targetClass))
		{
			CustomLogicVariable logicVariable = m.getAnnotation(CustomLogicVariable.class);
			if (logicVariable != null)
			{
				IMethodProxy methodProxy = new CustomLogicMethodProxy<T>(m, variableNamespace, logicVariable.name(), logicVariable.parameters(), logicVariable.type());
				proxyList.add(methodProxy);
			}
		}

		return proxyList;
	}

	/**
	 * Collects the public declared methods of the class and all of its super classes.
	 *
	 * @param aClass
	 * @return
	 */
	private static List<Method> getDeclaredMethodsForClassHierarchy(Class<?> aClass)
	{
		List<Method> allMethods = new ArrayList<Method>();
		Method[] classMethods = aClass.getDeclaredMethods();

		for (Method aMethod : classMethods)
		{
			// Non-public methods are skipped because getValue resolves through getMethod, which
			// sees only public methods.
			if (Modifier.isPublic(aMethod.getModifiers()))
			{
				allMethods.add(aMethod);
			}
		}

		// Recursion stops after Object, whose superclass is null.
		Class<?> superClass = aClass.getSuperclass();
		if (superClass != null)
		{
			allMethods.addAll(getDeclaredMethodsForClassHierarchy(superClass));
		}

		return allMethods;
	}

	@Override
	public Object getValue(T targetObject, Object... args)
	{
		try
		{
			// A target without a matching public method, or a null target, raises an exception
			// that is caught below.
			Method targetMethod = targetObject.getClass().getMethod(targetMethodName, targetMethodParameters);
			// An args array of null works for methods with no parameters, since invoke accepts
			// null in that case.
			Object result = targetMethod.invoke(targetObject, args);
			if (result == null && logger.isDebugEnabled())
			{
				logger.debug("Result is null for " + toString());
			}
			return result;
		}
		catch (Throwable t)
		{
			logger.error("Error evaluating custom logic proxy method " + toString() + ": " + t.getMessage());
			throw new RuntimeException("Error evaluating custom logic proxy " + getQualifiedName(), t);
		}
	}

	@Override
	public Object getValue(T targetObject)
	{
		// The cast passes null as the whole argument array, not as a single null argument.
		return getValue(targetObject, (Object[]) null);
	}

	@Override
	public boolean hasParameters()
	{
		// A proxy built with the default constructor and no parameter types set reports false.
		if (targetMethodParameters != null && targetMethodParameters.length > 0)
		{
			return true;
		}
		return false;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	@NoMigration
	public String getName()
	{
		return proxyName;
	}

	public String getProxyName()
	{
		return proxyName;
	}

	public void setProxyName(String proxyName)
	{
		this.proxyName = proxyName;
	}

	public String getTargetMethodName()
	{
		return targetMethodName;
	}

	public void setTargetMethodName(String targetMethodName)
	{
		this.targetMethodName = targetMethodName;
	}

	public Class<?>[] getTargetMethodParameters()
	{
		return targetMethodParameters;
	}

	public void setTargetMethodParameters(Class<?>[] targetMethodParameters)
	{
		this.targetMethodParameters = targetMethodParameters;
	}

	@Override
	public String[] getParameterNames()
	{
		return parameterNames;
	}

	public void setParameterNames(String[] parameterNames)
	{
		this.parameterNames = parameterNames;
	}

	@Override
	public List<String> getParameterTypes()
	{
		// targetMethodParameters must be set before this is called. The order follows the method
		// signature, e.g. (int, String) gives ["int", "String"].
		List<String> parameterTypes = new ArrayList<String>();

		for (Class<?> paramType : targetMethodParameters)
		{
			parameterTypes.add(paramType.getSimpleName());
		}

		return parameterTypes;
	}

	@Override
	public Expression.Type getReturnType()
	{
		return returnType;
	}

	public void setReturnType(Expression.Type returnType)
	{
		this.returnType = returnType;
	}

	public String getQualifiedName()
	{
		// For example, namespace "Address" and name "ZipCode" give "Address.ZipCode".
		return getNamespace() + PERIOD_SEPARATOR + getName();
	}

	@Override
	public List<Value> getEnumeration()
	{
		// A new empty list is returned on every call.
		return new ArrayList<Value>();
	}

	@Override
	public String toString()
	{
		// A proxy with two parameter names renders as "[namespace=Address proxy-name=ZipCode
		// target-method-name=getZip return-type=TYPE_STRING parameter-names=( a b)]". Nothing
		// follows "parameter-names=" when the names are null.
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("namespace=");
		sb.append(namespace);
		sb.append(" proxy-name=");
		sb.append(proxyName);
		sb.append(" target-method-name=");
		sb.append(targetMethodName);
		sb.append(" return-type=");
		sb.append(returnType);
		sb.append(" parameter-names=");
		if (parameterNames != null)
		{
			sb.append("(");
			for (String name : parameterNames)
			{
				sb.append(" " + name);
			}
			sb.append(")");
		}
		sb.append("]");
		return sb.toString();
	}
}
