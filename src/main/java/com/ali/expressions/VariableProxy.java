package com.ali.expressions;

import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;
import com.ali.expressions.value.ValueListModel;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A proxy object that is a light weight representation of a variable. Variables
 * are used to define type information about a variable. The variable is given a
 * name and a type.
 */
public class VariableProxy implements Comparable, Serializable {

	private static final long serialVersionUID = 9121721903914286818L;

	private String name;

	private Expression.Type type;

	private String namespace;

	/**
	 * Can become null through setEnumeration(null). clone and addProxyValueToStack check for that;
	 * addEnumerationValue and the lookups require it non-null.
	 */
	private ValueListModel enumeration = new ValueListModel();

	/**
	 * Construct a variable that has a name, a type and a namespace.
	 * 
	 * @param name
	 * @param type
	 * @param ns
	 */
	public VariableProxy(String name, Expression.Type type, String ns) {
		// A null namespace is stored as "", so proxies built here never hold a null namespace. The
		// default constructor leaves it null.
		this.setNamespace(ns);
		this.setName(name);
		this.setType(type);
	}

	/**
	 * Construct a variable that has a name and a type.
	 * 
	 * @param name
	 * @param type
	 */
	public VariableProxy(String name, Expression.Type type) {
		this(name, type, null);
	}

	/**
	 * Default constructor.
	 */
	public VariableProxy() {

	}

	/**
	 * Override readResolve so if an older variable is found, we can create a
	 * new valuemodel
	 * 
	 * @return
	 * @throws ObjectStreamException
	 */
	private Object readResolve() throws ObjectStreamException {
		// Streams that lack these fields leave them null. Normalizing to "" and an empty list
		// makes equals and hashCode match proxies built through the constructors.
		if (namespace == null) {
			this.setNamespace("");
		}
		if (enumeration == null) {
			enumeration = new ValueListModel();
		}
		return this;
	}
	
	/**
	 * Returns the name fo this proxy
	 * 
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the proxy.
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		// Trimmed so " total " and "total" name the same variable; null stays null.
		this.name = name == null ? null : name.trim();
	}

	/**
	 * @return Returns the name prefixed with the namespace, if any.
	 */
	public String getQualifiedName() {
		// E.g. namespace "sales" and name "total" give "sales.total"; an empty namespace gives
		// "total".
		if (namespace == null || namespace.length() == 0) {
			return name;
		}
		return namespace + "." + name;
	}

	/**
	 * Sets the type of variable stored
	 * 
	 * @param type
	 *            The type to set.
	 */
	public void setType(Expression.Type type) {
		this.type = type;
	}

	/**
	 * Gets the variable type
	 * 
	 * @return Returns the type.
	 */
	public Expression.Type getType() {
		return type;
	}

	/**
	 * @return Returns the namespace.
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * @param ns
	 *            The namespace to set.
	 */
	public void setNamespace(String ns) {
		this.namespace = ns == null ? "" : ns.trim();
	}

	/**
	 * @return Returns the enumeration.
	 */
	public ValueListModel getEnumeration() {
		return enumeration;
	}

	/**
	 * @param enumeration
	 *            The enumeration to set.
	 */
	public void setEnumeration(ValueListModel enumeration) {
		this.enumeration = enumeration;
	}

	/**
	 * Add an enumeration value
	 * 
	 * @param value
	 */
	public void addEnumerationValue(Value value) {
		enumeration.add(value);
	}

	/**
	 * Clears the list of enumerations from this object
	 */
	public void clearEnumeration() {
		enumeration.clear();
	}

	/**
	 * Retrieve the enumeration value of the enumeration
	 * 
	 * @param enumerationValue
	 * @return
	 */
	public Value getEnumerationValue(String enumerationValue) {
		for (Value enumVal : enumeration) {
			// Returns the first match by string value. A null argument never matches, so null is
			// returned.
			if (enumVal.getStringValue().equals(enumerationValue)) {
				return enumVal;
			}
		}
		return null;
	}

	/**
	 * @param value
	 */
	public void removeEnumerationValue(String value) {
		// When nothing matches, null is passed to remove.
		enumeration.remove(getEnumerationValue(value));
	}

	/**
	 * @param enumerationValue
	 * @return
	 */
	public boolean containsEnumeration(String enumerationValue) {
		for (Value enumVal : enumeration) {
			if (enumVal.getStringValue().equals(enumerationValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clones a variable proxy fully
	 * 
	 * @param copyFrom
	 * @return
	 */
	public static VariableProxy clone(VariableProxy copyFrom) {
		VariableProxy var = new VariableProxy(copyFrom.getName(), copyFrom
				.getType(), copyFrom.getNamespace());
		// A null source enumeration leaves the clone with its own fresh empty list. Each value is
		// cloned; a value whose clone throws is dropped, so the copy may hold fewer entries.
		if (copyFrom.enumeration != null) {
			var.setEnumeration(new ValueListModel());
			for (Value val : copyFrom.enumeration) {
				try {
					var.getEnumeration().add(
							(Value) Expression.cloneExpression(val));
				} catch (Exception e) {

				}
			}
		}
		return var;
	}

	/**
	 * Create a variable proxy without a namespace
	 * 
	 * @param name
	 *            the name of the value
	 * @param type
	 *            the type of the value
	 * @return the variable proxy
	 */
	public static VariableProxy createVariableProxy(String name, Expression.Type type) {
		return new VariableProxy(name, type, "");
	}

	/**
	 * Proper code for handling "equals" of a variable proxy
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof VariableProxy)) {
			return false;
		}

		VariableProxy other = (VariableProxy) obj;
		// The enumeration is not part of equality. A null namespace (default constructor) is not
		// equal to "".
		if ((((name == null && other.name == null) || (name != null && name
				.equals(other.name)))
				&& ((type == null && other.type == null) || (type != null && type
						.equals(other.type))) && ((namespace == null && other.namespace == null) || (namespace != null && namespace
					.equals(other.namespace))))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Proper code for handling hash code for a variable proxy
	 */
	public int hashCode() {
		// Uses the same three fields as equals, so equal proxies hash alike.
		int result = 17;
		result = type == null ? result : 37 * result + type.hashCode();
		result = name == null ? result : 37 * result + name.hashCode();
		result = namespace == null ? result : 37 * result + namespace.hashCode();
		return result;
	}

	/**
	 * Compares two variables for sorting
	 */
	public int compareTo(Object o) throws ClassCastException {
		if (o instanceof VariableProxy) {
			// Orders by qualified name only, so proxies that differ only in type compare as 0
			// while equals is false.
			return getQualifiedName().compareTo(
					((VariableProxy) o).getQualifiedName());
		}
		throw new ClassCastException();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getQualifiedName());
		sb.append(" : ");
		// A null type leaves the text after the colon empty, e.g. "sales.total : ".
		sb.append(type != null ? type.getTypeName() : "");
		return sb.toString();
	}

	/**
	 * Adds the value to a stack
	 * 
	 * @param stack
	 */
	public void addProxyValueToStack(VariableStack stack) {
		Value v = ValueFactory.createTypedValue(getType());
		if (enumeration != null) {
			v.setEnumerationValues(enumeration);
		}
		// Stored under the qualified name, with no owner.
		stack.putValue(this.getQualifiedName(), v);
	}
}
