package com.ali.expressions;

import com.ali.commons.validation.ValidationError;
import com.ali.commons.xml.ALIXStream;
import com.ali.expressions.value.Value;
import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * equals goes through compareTo, while hashCode depends only on the concrete class. The two stay
 * consistent as long as compareTo returns 0 only for expressions of the same class.
 */
public abstract class Expression implements Comparable, Serializable
{
	private static final long serialVersionUID = 2145891448275174517L;

	/**
	 * getTypeName returns the display name, which importType matches. The constant name is what
	 * toType matches.
	 */
	public enum Type
	{
		/**
		 * Flagged atomic, so getAtomicTypes includes it. It is also the "no match" result of
		 * importType, toType and the element/container lookups.
		 */
		TYPE_DOES_NOT_EXIST("does not exist", true, false, false),
		TYPE_NULL("null", false, false),
		TYPE_INTEGER("integer", true, true),
		TYPE_REAL("real", true, true),
		TYPE_STRING("string", true, false),
		TYPE_DATE("date", true, false),
		TYPE_TIME("time", true, false),
		TYPE_BOOLEAN("boolean", true, false, false),
		TYPE_MAP("map", false, false, false),
		TYPE_ARRAY_INTEGER("array (integer)", false, false, true),
		TYPE_ARRAY_REAL("array (real)", false, false, true),
		TYPE_ARRAY_STRING("array (string)", false, false, true),
		TYPE_ARRAY_DATE("array (date)", false, false, true),
		TYPE_ARRAY_TIME("array (time)", false, false, true),
		TYPE_ARRAY_BOOLEAN("array (boolean)", false, false, true),
		/**
		 * isArray is true here, so getArrayTypes lists this type, yet getArrayElementType returns
		 * TYPE_DOES_NOT_EXIST for it.
		 */
		TYPE_OBJECT("Vincio Object", false, false, true),
		TYPE_VALIDATION_ATOMIC_MATCHING("validation atomic matching", false, false, false),
		TYPE_VALIDATION_ATOMIC_ANY("validation atomic any", false, false, false);

		private final String displayName;
		private final boolean isAtomic;
		private final boolean isNumber;
		private final boolean isArray;

		/**
		 * The three-argument form always sets isArray to false.
		 */
		Type(String name, boolean isAtomic, boolean isNumber)
		{
			this(name, isAtomic, isNumber, false);
		}

		Type(String name, boolean isAtomic, boolean isNumber, boolean isArray)
		{
			displayName = name;
			this.isAtomic = isAtomic;
			this.isNumber = isNumber;
			this.isArray = isArray;
		}

		public String getTypeName()
		{
			return displayName;
		}

		/**
		 * Return the state of the Type is Atomic.
		 *
		 * @return
		 */
		public boolean isAtomicType()
		{
			return isAtomic;
		}

		/**
		 * return the state of the Type is a Number.
		 *
		 * @return
		 */
		public boolean isNumber()
		{
			return isNumber;
		}

		/**
		 * return the status of the Type is an array.
		 *
		 * @return
		 */
		public boolean isArray()
		{
			return isArray;
		}

		/**
		 * return true if the Type is a Validation type
		 * 
		 * @return
		 */
		public boolean isValidationType()
		{
			return this == TYPE_VALIDATION_ATOMIC_MATCHING
				|| this == TYPE_VALIDATION_ATOMIC_ANY;
		}
		
		/**
		 * Returns the corresponding logic expression type for the string passed
		 * in. Type names are case insensitive. TYPE_DOES_NOT_EXIST will be
		 * returned if no matching type was found. If type is null,
		 * TYPE_DOES_NOT_EXIST will be returned. This will return only a singular
		 * type. For arrays, you must use getArrayElementType().
		 *
		 * @param name Name of the type to return
		 * @return
		 */
		public static Type importType(String name)
		{
			// Matches display names, not constant names: "ARRAY (INTEGER)" gives
			// TYPE_ARRAY_INTEGER, but "TYPE_INTEGER" gives TYPE_DOES_NOT_EXIST. A null name
			// matches nothing, because equalsIgnoreCase(null) is false.
			Type[] all = values();
			for (Type t : all)
			{
				if (t.getTypeName().equalsIgnoreCase(name))
				{
					return t;
				}
			}

			return Expression.Type.TYPE_DOES_NOT_EXIST;
		}

		/**
		 * Gets an array containing all the number types.
		 *
		 * @return
		 */
		public static Type[] getNumerics()
		{
			// A new array is built on every call, so callers may change it without affecting other
			// callers.
			return new Type[]
			{
				Expression.Type.TYPE_INTEGER, Expression.Type.TYPE_REAL
			};
		}
		
		/**
		 * Gets the containable Types.
		 *
		 * @return
		 */
		public static Type[] getContainables()
		{
			return new Type[]
			{
				Expression.Type.TYPE_INTEGER,
				Expression.Type.TYPE_REAL,
				Expression.Type.TYPE_STRING,
				Expression.Type.TYPE_DATE,
				Expression.Type.TYPE_TIME
			};
		}

		/**
		 * Gets an all atomic types as an array.
		 *
		 * @return
		 */
		public static Type[] getAtomicTypes()
		{
			// Results follow declaration order: TYPE_DOES_NOT_EXIST, TYPE_INTEGER, TYPE_REAL,
			// TYPE_STRING, TYPE_DATE, TYPE_TIME, TYPE_BOOLEAN.
			Type all[] = values();

			List<Type> atomics = new ArrayList<Type>();
			for (Type t : all)
			{
				if (t.isAtomicType())
				{
					atomics.add(t);
				}
			}
			return atomics.toArray(new Type[atomics.size()]);
		}

		/**
		 * Gets an all array types as an array.
		 *
		 * @return
		 */
		public static Type[] getArrayTypes()
		{
			Type all[] = values();

			List<Type> arrays = new ArrayList<Type>();
			for (Type t : all)
			{
				if (t.isArray())
				{
					arrays.add(t);
				}
			}
			return arrays.toArray(new Type[arrays.size()]);
		}

		/**
		 * Gets all types that can be assigned to a variable, including the
		 * array types.
		 *
		 * @return
		 */
		public static Type[] getVariableLHSTypes()
		{
			return new Type[]
			{
				Expression.Type.TYPE_INTEGER,
				Expression.Type.TYPE_REAL,
				Expression.Type.TYPE_STRING,
				Expression.Type.TYPE_DATE,
				Expression.Type.TYPE_TIME,
				Expression.Type.TYPE_BOOLEAN,
				Expression.Type.TYPE_ARRAY_INTEGER,
				Expression.Type.TYPE_ARRAY_REAL,
				Expression.Type.TYPE_ARRAY_STRING,
				Expression.Type.TYPE_ARRAY_DATE,
				Expression.Type.TYPE_ARRAY_TIME,
				Expression.Type.TYPE_ARRAY_BOOLEAN
			};
		}

		/**
		 * Gets all types that can be assigned to a variable, except for arrays.
		 *
		 * @return
		 */
		public static Type[] getVariableLHSTypesNoArrays()
		{
			return new Type[]
			{
				Expression.Type.TYPE_INTEGER,
				Expression.Type.TYPE_REAL,
				Expression.Type.TYPE_STRING,
				Expression.Type.TYPE_DATE,
				Expression.Type.TYPE_TIME,
				Expression.Type.TYPE_BOOLEAN
			};
		}

		/**
		 * Checks to see if the passed in type (otherType) can be assigned as
		 * the current type (this). TYPE_NULL and the same type are always
		 * assignable, and TYPE_INTEGER and TYPE_REAL are assignable to each
		 * other. Anything else returns FALSE.
		 *
		 * @param otherType
		 * @return
		 */
		public boolean isAssignableFrom(Type otherType)
		{
			// A null otherType throws NullPointerException. TYPE_NULL is assignable to every type,
			// arrays included.
			if (otherType.equals(TYPE_NULL))
			{
				return true;
			}

			if (equals(otherType))
			{
				return true;
			}

			if (equals(TYPE_REAL) && otherType.equals(TYPE_INTEGER))
			{
				return true;
			}

			if (equals(TYPE_INTEGER) && otherType.equals(TYPE_REAL))
			{
				return true;
			}

			return false;
		}

		/**
		 * Gets the element type of an array (ie, TYPE_ARRAY_INTEGER returns
		 * TYPE_INTEGER). If the current type is NOT an array, the method
		 * returns Expression.Type.TYPE_DOES_NOT_EXIST.
		 *
		 * @return
		 */
		public Type getArrayElementType()
		{
			// This method and getArrayContainerType are inverses for the six atomic/array pairs.
			// Any other input gives TYPE_DOES_NOT_EXIST.
			if (equals(TYPE_ARRAY_INTEGER))
			{
				return TYPE_INTEGER;
			}

			if (equals(TYPE_ARRAY_REAL))
			{
				return TYPE_REAL;
			}

			if (equals(TYPE_ARRAY_STRING))
			{
				return TYPE_STRING;
			}

			if (equals(TYPE_ARRAY_DATE))
			{
				return TYPE_DATE;
			}

			if (equals(TYPE_ARRAY_TIME))
			{
				return TYPE_TIME;
			}

			if (equals(TYPE_ARRAY_BOOLEAN))
			{
				return TYPE_BOOLEAN;
			}

			return Expression.Type.TYPE_DOES_NOT_EXIST;
		}

		/**
		 * Gets the container variable type for an element of this type.
		 */
		public Type getArrayContainerType()
		{
			if (equals(TYPE_INTEGER))
			{
				return TYPE_ARRAY_INTEGER;
			}

			if (equals(TYPE_REAL))
			{
				return TYPE_ARRAY_REAL;
			}

			if (equals(TYPE_STRING))
			{
				return TYPE_ARRAY_STRING;
			}

			if (equals(TYPE_DATE))
			{
				return TYPE_ARRAY_DATE;
			}

			if (equals(TYPE_TIME))
			{
				return TYPE_ARRAY_TIME;
			}

			if (equals(TYPE_BOOLEAN))
			{
				return TYPE_ARRAY_BOOLEAN;
			}

			return Expression.Type.TYPE_DOES_NOT_EXIST;
		}

		/**
		 * Gets the base array element types or TYPE_NULL. The first element is
		 * the underlying type of the array (TYPE_ARRAY_REAL also allows
		 * TYPE_INTEGER), and the last element is Expression.Type.TYPE_NULL.
		 * The point of this method is to allow quick validation by a for loop
		 * if the sub type is equal to any in the array.
		 *
		 * @return
		 */
		public Type[] getAllArrayElementType()
		{
			// TYPE_NULL is always the last element for array types. A non-array gets a one-element
			// array holding only TYPE_DOES_NOT_EXIST, with no TYPE_NULL.
			Type[] copy;

			if (this.equals(TYPE_ARRAY_INTEGER))
			{
				copy = new Type[2];
				copy[0] = TYPE_INTEGER;
				copy[1] = TYPE_NULL;
				return copy;
			}

			if (this.equals(TYPE_ARRAY_REAL))
			{
				copy = new Type[3];
				copy[0] = TYPE_REAL;
				copy[1] = TYPE_INTEGER;
				copy[2] = TYPE_NULL;
				return copy;
			}

			if (this.equals(TYPE_ARRAY_STRING))
			{
				copy = new Type[2];
				copy[0] = TYPE_STRING;
				copy[1] = TYPE_NULL;
				return copy;
			}

			if (this.equals(TYPE_ARRAY_DATE))
			{
				copy = new Type[2];
				copy[0] = TYPE_DATE;
				copy[1] = TYPE_NULL;
				return copy;
			}

			if (this.equals(TYPE_ARRAY_TIME))
			{
				copy = new Type[2];
				copy[0] = TYPE_TIME;
				copy[1] = TYPE_NULL;
				return copy;
			}

			if (this.equals(TYPE_ARRAY_BOOLEAN))
			{
				copy = new Type[2];
				copy[0] = TYPE_BOOLEAN;
				copy[1] = TYPE_NULL;
				return copy;
			}

			//Not an array type
			copy = new Type[1];
			copy[0] = TYPE_DOES_NOT_EXIST;

			return copy;
		}

		/**
		 * Checks to see if the sub type specified is a valid data type for this
		 * type. In all cases when subType is TYPE_NULL this will return TRUE,
		 * and is TYPE_DOES_NOT_EXIST then this will return TRUE, since it's not
		 * technically invalid. If the main type is TYPE_NULL, then this will
		 * return FALSE. If the main type is not an array, then the result will
		 * be FALSE.
		 *
		 * @param subType
		 */
		public boolean isValidArrayElementType(Type subType)
		{
			if (!isArray())
			{
				return false;
			}

			// This runs after the isArray check, so a non-array returns false even for a TYPE_NULL
			// subType. For TYPE_OBJECT only TYPE_NULL and TYPE_DOES_NOT_EXIST pass.
			if (subType.equals(Expression.Type.TYPE_NULL) || subType.equals(Expression.Type.TYPE_DOES_NOT_EXIST))
			{
				return true;
			}

			if (equals(TYPE_ARRAY_INTEGER) && subType.equals(TYPE_INTEGER))
			{
				return true;
			}

			if (equals(TYPE_ARRAY_REAL) && (subType.equals(TYPE_INTEGER) || subType.equals(TYPE_REAL)))
			{
				return true;
			}

			if (equals(TYPE_ARRAY_STRING) && subType.equals(TYPE_STRING))
			{
				return true;
			}

			if (equals(TYPE_ARRAY_DATE) && subType.equals(TYPE_DATE))
			{
				return true;
			}

			if (equals(TYPE_ARRAY_TIME) && subType.equals(TYPE_TIME))
			{
				return true;
			}

			if (equals(TYPE_ARRAY_BOOLEAN) && subType.equals(TYPE_BOOLEAN))
			{
				return true;
			}

			return false;
		}		
		
		/**
		 * exports the string to the enum Type value
		 * 
		 * @param str
		 * @return
		 */
		public static Type toType(String str)
		{
			try
			{
				// valueOf matches the exact, case-sensitive constant name, e.g. "TYPE_INTEGER". It
				// throws on null or an unknown name, and both cases map to TYPE_DOES_NOT_EXIST.
				return valueOf(str);
			}
			catch (Exception ex)
			{
				return TYPE_DOES_NOT_EXIST;
			}
		}
	}

	private Expression parentExpression;
	private boolean trace = false;

	protected Expression()
	{
		super();
	}

	protected Expression(Expression copyFrom)
	{
		// The copy shares the source's parent reference, and the trace flag is copied too.
		parentExpression = copyFrom.parentExpression;
		trace = copyFrom.getTrace();
	}

	/**
	 *
	 * Returns the type of the expression by parsing it, if needed
	 *
	 * @return
	 *
	 */
	public Type getType()
	{
		// Passes a null stack, so every getType(IVariableStack) implementation must accept null.
		return getType(null);
	}

	public abstract Type getType(IVariableStack stack);

	/**
	 * Evaluates this expression using the passed-in value lookup object, and
	 * returns the result.
	 *
	 * @param stack - an object used as the value lookup mechanism
	 * (VariableStack or otherwise)
	 * @return the result of the expression being parsed
	 */
	public abstract Value evaluate(IVariableStack stack);

	/**
	 * Checks if this expression meets its rules and guidelines, given the
	 * variable stack passed in. The stack is used for various rules. So, if the
	 * expression needed a variable named "Fee" it would look up on the stack
	 * and find its type, and then use that type in its rules.
	 *
	 * @param stack object representing the stack of variables
	 * @return null if there is no error, otherwise a fully defined ValidError
	 */
	public abstract ValidationError isValidExpression(VariableStack stack);

	public Expression getParentExpression()
	{
		return parentExpression;
	}

	public void setParentExpression(Expression parent)
	{
		parentExpression = parent;
	}

	/**
	 * Returns a string representing this expression.
	 *
	 * @return
	 */
	public abstract String getDisplayString();

	/**
	 *
	 * Returns a String representation of this expression in the simpler
	 * expression language
	 *
	 * @return the evaluation string
	 *
	 */
	public abstract String getEvaluationString();

	/**
	 * Notifies this expression that one of its ancestors has changed.
	 *
	 * @param ancestor
	 * @param changeType
	 */
	public abstract void ancestorChanged(Expression ancestor, int changeType);

	/**
	 * Important to keep in place if the node becomes a root or gets consumed.
	 *
	 * @param oldChild
	 * @param newChild
	 */
	public abstract void replaceChild(Expression oldChild, Expression newChild);

	/**
	 * Goes through and recursively searches down the tree branch and where ever
	 * the searchFor expression is found it is replaced with the replaceWith.
	 *
	 * @param searchFor
	 * @param replaceWith
	 */
	public abstract void searchAndReplaceChild(Expression searchFor, Expression replaceWith);

	/**
	 * Special method to allow for efficient searching of a node for the
	 * existance of another node. You have to actually have the node in hand.
	 * For example, search for an Expression like "5 + 5" won't find the
	 * expression, because '5' != '5'.
	 *
	 * @param searchFor
	 * @return
	 */
	public abstract boolean contains(Expression searchFor);

	/**
	 *
	 * Returns the expression if this node contains an Expression that is equal
	 * to the "expressionToFind"; otherwise, it returns null.
	 *
	 */
	public abstract Expression find(Expression expressionToFind);

	/**
	 * Returns the first parent search which is of the requested type. If the
	 * Expression has NO parent or there are no parents that match, this will
	 * return null.
	 *
	 * @return
	 */
	public Expression getFirstParentOfType(Class<?> type)
	{
		// The expression itself is never tested, only its ancestors. isInstance also matches
		// subclasses of type.
		if (parentExpression != null)
		{
			if (type.isInstance(parentExpression))
			{
				return parentExpression;
			}
			else
			{
				return parentExpression.getFirstParentOfType(type);
			}
		}
		return null;
	}

	public void debugDumpTree(String baseStr)
	{
	}

	/**
	 *
	 * Make a copy of an expression object through its copy constructor.
	 *
	 */
	public static Expression cloneExpression(Expression copyFrom) throws Exception
	{
		if (copyFrom == null)
		{
			return null;
		}
		Class<?> baseClass = copyFrom.getClass();

		// Needs a public constructor whose single parameter is exactly the concrete class. Without
		// one, NoSuchMethodException reaches the caller.
		Constructor<?> construct = baseClass.getConstructor(baseClass);
		return (Expression) construct.newInstance(copyFrom);
	}

	/** 
	 * This method is overridden by objects that can reset their state
	 */
	public void reset()
	{

	}

	/*
	 * Compares two expressions. Two nulls are equal; if only one of them is
	 * null, -1 is returned.
	 */
	public static int compareExpressions(Expression ex1, Expression ex2)
	{
		if (ex1 == null && ex2 == null)
		{
			return 0;
		}
		if (ex1 == null || ex2 == null)
		{
			return -1;
		}
		return ex1.compareTo(ex2);
	}

	/**
	 * Compares two strings. Two nulls are equal; if only one of them is null,
	 * -1 is returned.
	 */
	public static int compareStrings(String s1, String s2)
	{
		if (s1 == null && s2 == null)
		{
			return 0;
		}
		if (s1 == null || s2 == null)
		{
			return -1;
		}
		return s1.compareTo(s2);
	}

	@Override
	public boolean equals(Object obj)
	{
		// The identity check comes first. After that, only Expression instances are compared, so
		// any other object, or null, is unequal.
		boolean equal = this == obj;
		if (!equal && obj instanceof Expression)
		{
			equal = compareTo((Expression) obj) == 0;
		}
		return equal;
	}

	@Override
	public int hashCode()
	{
		return getClass().getName().hashCode();
	}

	public static Expression copyViaSerialization(Expression ex)
	{
		// Deep copy by an XML round trip through a new ALIXStream. Every field of the expression
		// tree must be something that stream can write and read back.
		XStream xstream = new ALIXStream();

		String exXml = xstream.toXML(ex);

		return (Expression) xstream.fromXML(exXml);
	}

	public static void traceTypeArrayStructure(Logger logger, String name, Type[][][] type)
	{
		// Does nothing unless trace logging is enabled. A null logger is allowed.
		if (logger != null && logger.isTraceEnabled())
		{
			logger.trace("Type[][][]: " + name);

			if (type == null)
			{
				logger.trace("null found for Type[][][]");
				return;
			}

			for (int levelA = 0; levelA < type.length; levelA++)
			{
				// Only the outer array is checked for null. A null inner array throws
				// NullPointerException.
				for (int levelB = 0; levelB < type[levelA].length; levelB++)
				{
					for (int levelC = 0; levelC < type[levelA][levelB].length; levelC++)
					{
						logger.trace("[" + levelA + "][" + levelB + "][" + levelC + "]: " + type[levelA][levelB][levelC]);
					}
				}
			}
		}
	}

	public boolean getTrace()
	{
		return trace;
	}

	public void setTrace(boolean trace)
	{
		this.trace = trace;
	}
}
