package com.ali.expressions;

import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.ReferenceValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;
import com.ali.expressions.variable.ProjectValueOwner;
import com.ali.expressions.variable.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A basic implementation of an Ali Stack. This stack contains the values, their
 * owners, and their enumerations.
 * 
 */
public class VariableStack extends RuntimeStack {

	private static final long serialVersionUID = -7162879799932974553L;

	/**
	 * Plain HashMaps, unlike the concurrent value map.
	 */
	private Map<String, IValueOwner> ownerMap = new HashMap<String, IValueOwner>();

	private Map<String, MapValue> enumMap = new HashMap<String, MapValue>();

	/**
	 * Retrieves the IValueOwner for the variable on the stack
	 * 
	 * @param name
	 *            String name for stack variable
	 * @return IValueOwner owner of the variable.
	 */
	public IValueOwner getOwner(String name) {
		// Null when no owner was recorded for the name.
		return ownerMap.get(name);
	}

	/**
	 * Retrieves the enumeration map for the variable on the stack
	 * 
	 * @param name
	 *            String name for stack variable
	 * @return MapValue enumeration of the variable.
	 */
	public MapValue getEnum(String name) {
		return enumMap.get(name);
	}

	/**
	 * Sets the enumeration map for the variable on the stack
	 * 
	 * @param name
	 *            String name for stack variable
	 * @param map
	 *            MapValue enumeration of the variable.
	 */
	public void setEnum(String name, MapValue map) {
		enumMap.put(name, map);
	}

	/**
	 * Retrieves a list of variable names as an array from the stack for the
	 * specified owner.
	 * 
	 * @param owner
	 *            IValueOwner to find matching variables on stack.
	 * @return String[] an array of variable names that match the owner.
	 */
	public String[] getValueNamesByOwner(IValueOwner owner) {
		List<String> returnList = new ArrayList<String>();
		for (Iterator<Map.Entry<String, IValueOwner>> i = ownerMap.entrySet()
				.iterator(); i.hasNext();) {
			Map.Entry<String, IValueOwner> entry = i.next();

			// Owners are matched by identity, not equals; isProjectVariable uses equals.
			if (entry.getValue()  == owner) {
				returnList.add(entry.getKey());
			}
		}

		return returnList.toArray(new String[returnList.size()]);
	}

	/**
	 * Retrieves a list of variable names as an array from the stack for the
	 * specified type.
	 * 
	 * @param type
	 *            Type to find matching variables on stack.
	 * @return String[] an array of variable names that match the type.
	 */
	public String[] getValueNamesByType(Expression.Type type) {
		List<String> returnList = new ArrayList<String>();
		String[] names = getNames();
		for (int i = 0; i < names.length; i++) {
			Value v = getValue(names[i]);

			// Names come from getNames, so only stored values are considered; project variables
			// are evaluated first.
			if (v.getType() == type) {
				returnList.add(names[i]);
			}
		}

		return returnList.toArray(new String[returnList.size()]);
	}

	/**
	 * Retrieves a list of variable names as an array from the stack for the
	 * specified type. Looks for assignable variable names for subclasses of the
	 * dynamic objects. For primitive variables, this call is the same as
	 * getValueNamesByType. For Dynamic variables, this call realizes that a
	 * variable that is a subclass of the object is actually assignable to the
	 * base object.
	 * 
	 * @param type
	 *            Type to find assignable variables on stack.
	 * @return String[] an array of variable names assignable to the type.
	 */
	public String[] getAssignableValueNames(Expression.Type type) {
		List<String> returnList = new ArrayList<String>();
		String[] names = getNames();
		for (int i = 0; i < names.length; i++) {
			Value v = getValue(names[i]);

			// Keeps variables whose type can be assigned to the requested type, not the reverse.
			if (type.isAssignableFrom(v.getType())) {
				returnList.add(names[i]);
			}
		}

		return returnList.toArray(new String[returnList.size()]);
	}

	/**
	 * Retrieves a list of all IValueOwners registered with the stack.
	 * 
	 * @return IValueOwner[] array of all value owners configured for the stack.
	 */
	public IValueOwner[] getAllOwners() {
		List<IValueOwner> returnList = new ArrayList<IValueOwner>();

		for (Iterator<IValueOwner> i = ownerMap.values().iterator(); i
				.hasNext();) {
			IValueOwner owner = i.next();

			// An owner shared by several variables appears once; duplicates are found with equals.
			if (!returnList.contains(owner)) {
				returnList.add(owner);
			}
		}

		return returnList.toArray(new IValueOwner[returnList.size()]);
	}
	
	/**
	 * Retrieves a list of values of the specified type from the stack. If the
	 * type is TYPE_DOES_NOT_EXIST, then the call returns all values.
	 * 
	 * @param type
	 * @return VariableStack containing all variables matching the specified
	 *         type.
	 */
	public VariableStack getValuesOfType(Expression.Type type) {
		VariableStack stack = new VariableStack();
		if (type == Expression.Type.TYPE_DOES_NOT_EXIST) {
			// Resolves to putAll(VariableStack), so owners and enumerations are copied too. The
			// filtered branch below copies values only.
			stack.putAll(this);
		} else {
			String[] vnames = getValueNamesByType(type);
			for (String name : vnames) {
				stack.putValue(name, this.getValue(name));
			}
		}
		return stack;
	}

	/**
	 * Retrieves a list of values on the stack can be assigned to the specified
	 * type. If the type is TYPE_DOES_NOT_EXIST, then the call returns all
	 * values. This method should return the same list as the getValuesOfType
	 * method, unless dynamic variables are returned that are subclasses of the
	 * variable.
	 * 
	 * @param type
	 * @return VariableStack containing all variables matching the specified
	 *         type.
	 */
	public VariableStack getAssignableValues(Expression.Type type) {
		VariableStack stack = new VariableStack();
		if (type == Expression.Type.TYPE_DOES_NOT_EXIST) {
			stack.putAll(this);
		} else {
			String[] vnames = getAssignableValueNames(type);
			for (String name : vnames) {
				stack.putValue(name, this.getValue(name));
			}
		}
		return stack;
	}

	/**
	 * Adds a typed value for the method proxy's return type to the stack.
	 * 
	 * @param methodProxy
	 *            to register
	 * @return void
	 */
	public void addValueToStack(IMethodProxy methodProxy) {
		// An empty enumeration is treated like none.
		Value v = ValueFactory.createTypedValue(methodProxy.getReturnType());
		if (methodProxy.getEnumeration() != null
				&& methodProxy.getEnumeration().size() > 0) {
			v.setEnumerationValues(methodProxy.getEnumeration());
		}
		putValue(methodProxy.getQualifiedName(), v);
	}

	/**
	 * Puts the specified value into the stack under the name. Uses null, null,
	 * as defaults for the owner and enumerationMap.
	 * 
	 * @param name
	 *            String name of variable.
	 * @param val
	 *            Value of the variable.
	 * @return void
	 */
	public void putValue(String name, Value val) {
		// Overrides the base putValue without calling it. On this class, project-variable
		// replacement and parent propagation therefore do not run, including from inherited
		// callers such as putAll(IVariableStack).
		putValue(name, val, null, null);
	}

	/**
	 * Puts the specified value into the stack under the name. Uses null as
	 * default for the enumerationMap.
	 * 
	 * @param name
	 *            String name of variable.
	 * @param val
	 *            Value of the variable.
	 * @param owner
	 *            The IValueOwner of the variable.
	 * @return void
	 */
	public void putValue(String name, Value val, IValueOwner owner) {
		putValue(name, val, owner, null);
	}

	/**
	 * Puts the specified value into the stack under the name.
	 * 
	 * @param name
	 *            String name of variable.
	 * @param val
	 *            Value of the variable.
	 * @param owner
	 *            The IValueOwner of the variable.
	 * @param enumerationMap
	 *            the enumeration for the value map.
	 * @return void
	 */
	public void putValue(String name, Value val, IValueOwner owner,
			MapValue enumerationMap) {

		// Rejected before any map changes, so a failed put leaves the stack untouched.
		if (val instanceof ReferenceValue) {
			throw new ClassCastException(
			"Cannot put a Reference Value on to the stack: " + name);
		}

		// A null name or value throws NullPointerException from the concurrent map.
		getValueMap().put(name, val);

		// A null owner or enumeration leaves any earlier entry for the name in place rather than
		// clearing it.
		if (owner != null) {
			ownerMap.put(name, owner);
		}

		if (enumerationMap != null) {
			enumMap.put(name, enumerationMap);
		}
	}

	/**
	 * Remove value from stack
	 * 
	 * @param name
	 *            the name of the value to remove
	 */
	public void removeValue(String name) {
		// Clears all three maps; a project-variable expression for the name stays.
		super.removeValue(name);
		ownerMap.remove(name);
		enumMap.remove(name);
	}

	/**
	 * Compares case insensitive version of variable names to determine if the
	 * stack contains a specified variable.
	 * 
	 * @param name
	 * @return boolean, if the stack contains the specified variable.
	 */
	public boolean containsIgnoreCase(String name) {
		String[] names = getNames();
		for (int i = 0; i < names.length; i++) {
			// Only names with a stored value are checked; a null name throws NullPointerException.
			if (name.equalsIgnoreCase(names[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the name (String) of the variable type (Expression.Type
	 * enumeration). Returns Expression.Type.TYPE_DOES_NOT_EXIST if the
	 * specified variable does not exist on the stack.
	 * 
	 * @param name
	 * @return
	 */
	public Expression.Type getType(String name) {
		Value val = getValue(name);
		if (val == null) {
			return Expression.Type.TYPE_DOES_NOT_EXIST;
		}
		return val.getType();
	}

	/**
	 * Changes the IValueOwner for the specified variable name given.
	 * 
	 * @param name
	 *            String name of variable to change.
	 * @param newOwner
	 *            the new IValueOwner to reassociate.
	 * 
	 * @return void
	 */
	public void changeOwner(String name, IValueOwner newOwner) {
		// Can record an owner for a name that has no value.
		ownerMap.put(name, newOwner);
	}

	protected Map<String, IValueOwner> getOwnerMap() {
		return ownerMap;
	}
	
	protected Map<String, MapValue> getEnumMap() {
		return enumMap;
	}

	/**
	 * Copies the values, owners and enumerations of the passed in stack into
	 * this stack.
	 * 
	 * @param otherStack
	 */
	public void putAll(VariableStack otherStack) {
		if (otherStack != null) {
			// Copies raw map entries, bypassing putValue. There is no ReferenceValue check, and
			// the other stack's project variables are not copied. Names absent from the other
			// stack keep their current entries here.
			getValueMap().putAll(otherStack.getValueMap());
			ownerMap.putAll(otherStack.getOwnerMap());
			enumMap.putAll(otherStack.getEnumMap());
		}

	}

	/**
	 * Puts the values for the given map
	 */
	public void putAll(Map<String, Object> m) {
		for (Iterator<Map.Entry<String, Object>> itr = m.entrySet().iterator(); itr
		.hasNext();) {
			Map.Entry<String, Object> e = itr.next();

			putValue(e.getKey(), ValueFactory.createValueFromObject(e.getValue()));
		}

	}

	/**
	 * Puts all of the mappings in the passed in MapValue into this stack.
	 */
	public void putAllValue(MapValue map) {
		Iterator<Map.Entry<String, Value>> iter = map.getMap().entrySet()
		.iterator();

		while (iter.hasNext()) {
			Map.Entry<String, Value> e = iter.next();
			// Same as putValue without an owner.
			putValue(e.getKey(), e.getValue(), null);
		}

	}

	/**
	 * Dump out the contents of this stack
	 */
	public void dump() {
		System.out.println("Dumping stack ");
		System.out.print(dumpToString());
	}

	/**
	 * Return a string representation of this stack.
	 * 
	 */
	public String dumpToString() {
		// Lists stored names only, unlike the inherited toString, which also lists project
		// variables that have only an expression.
		String[] names = getNames();
		Arrays.sort(names);
		StringBuffer buf = new StringBuffer();
		buf.append("Stack Contents:\n");
		for (int i = 0; i < names.length; i++) {
			buf.append(names[i]).append("=>").append(this.getValue(names[i]))
					.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Takes the intersection of the stacks and adds it to this stack. This
	 * is useful when a value must be available across the intersection of two
	 * different execution paths like an IF and ELSE or multiple WHEN branches.
	 * <p>
	 * If the value owners are the same for each value, then that same owner
	 * will be kept. But if the owners are different for the same value, a
	 * mergedOwner will be used In that case the mergedOwner will be the actual
	 * object where the variables are stored.
	 * 
	 * @param stacks
	 *            variable stacks to intersect
	 * @param mergedOwner
	 *            IValueOwner on value be used if owners for variables are
	 *            different.
	 */
	public void intersectAndAddStacks(VariableStack[] stacks,
			IValueOwner mergedOwner) {
		if (stacks == null || stacks.length == 0) {
			return;
		}

		// if only one stack is being passed in, then just copy it and return
		if (stacks.length == 1) {
			// A single stack is copied whole, owners and enumerations included, with no
			// intersection.
			this.putAll(stacks[0]);
			return;
		}

		// intersect the remaining items
		String[] names = stacks[0].getNames();
		// Candidates come from the first stack's stored names. contains on the other stacks also
		// accepts names that are only project variables there.
		for (int nameNdx = 0; nameNdx < names.length; nameNdx++) {
			boolean isInStacks = true;
			boolean sameSpace = true;

			String name = names[nameNdx];
			IValueOwner baseOwner = stacks[0].getOwner(name);

			// look for the same value in all available stacks.
			for (int i = 1; i < stacks.length; i++) {

				if (!stacks[i].contains(name)) {
					isInStacks = false;
					break;
				}

				// if the name exists, check the name
				IValueOwner stackOwner = stacks[i].getOwner(name);
				String stackOwnerName = null;
				if (stackOwner != null) {
					stackOwnerName = stackOwner.getName();
				}
				// Owners are compared by name, not identity, and a null owner on either side never
				// counts as a difference. E.g. owners named A, A, B select mergedOwner, while A,
				// null, A keep the first stack's owner.
				if (baseOwner != null && stackOwner != null
						&& !baseOwner.getName().equals(stackOwnerName)) {
					sameSpace = false;
				}

			}

			// if the name exists in all stacks, put it in the merged stack,
			// using the merged owner when the owners differ.
			if (isInStacks) {
				IValueOwner owner = stacks[0].getOwner(name);
				if (!sameSpace) {
					owner = mergedOwner;
				}
				// Value and enumeration always come from the first stack. With a null owner, any
				// owner this stack already had for the name is kept.
				this.putValue(name, stacks[0].getValue(name), owner, stacks[0]
				                                                            .getEnum(name));
			}
		}
	}

	/**
	 * Takes the union of the stacks and adds it to this stack. This is
	 * useful when a value must be available from all of the different execution
	 * paths. If a value exists in more than one stack, its value from the LAST
	 * added stack is used, along with its owner and enumeration.
	 * 
	 * @param stacks
	 *            variable stacks to combine.
	 * @param mergedOwner
	 *            not used.
	 */
	public void unionAndAddStacks(VariableStack[] stacks,
			IValueOwner mergedOwner) {

		// mergedOwner is not read.
		if (stacks == null || stacks.length == 0) {
			return;
		}

		for (int i = 0; i < stacks.length; i++) {
			// Later stacks overwrite earlier ones name by name. E.g. x in stacks 0 and 2 ends with
			// stack 2's value, but an owner or enumeration that only stack 0 recorded for x
			// survives.
			this.putAll(stacks[i]);
		}
	}
	
	/**
	 * Test to see if the variable is in the project owner.
	 * @param var
	 * @return
	 */
	public Boolean isProjectVariable(Variable var) {
		return this.isProjectVariable(var.getName());
	}
	
	public Boolean isProjectVariable(String varName) {
		// Compared with equals against the singleton; never returns null.
		return (this.getOwner(varName) != null && this.getOwner(varName).equals(ProjectValueOwner.getInstance()));
	}
	
	public String[] getProjectVariables() {
		// Matched by identity through getValueNamesByOwner, unlike isProjectVariable.
		return getValueNamesByOwner(ProjectValueOwner.getInstance());
	}
	
}
