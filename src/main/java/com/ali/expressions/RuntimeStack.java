package com.ali.expressions;

import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple stack object that holds the values of variables during expression
 * evaluation. Simple list structure.
 * <p>
 * This is a delegated implementation of the IVariableStack interface. If
 * creating a new stack concrete implementation, this class (or another
 * effective implementation of the IVariableStack) is recommended as the base
 * object.
 */
public class RuntimeStack implements Serializable, IVariableStack {

	private static final long serialVersionUID = 3288300878356753804L;

	private Map<String, Value> valueMap;

	private List<String> activeVariableStack;

	private RuntimeStack parentStack;

	/**
	 * Not serialized; a deserialized stack has no handler until setStackHandler is called.
	 */
	private transient IStackHandler stackHandler;

	/**
	 * Name to defining expression. Names in this map are re-evaluated on every getValue rather
	 * than served from a cached result.
	 */
	private Map<String, Expression> projectVariables = Collections
			.synchronizedMap(new HashMap<String, Expression>());
	
	/**
	 * Grows only through getTracedNames(true); nothing removes entries.
	 */
	private List<String> tracedNames = new ArrayList<String>();
	private Set<Object> processors = Collections.synchronizedSet(new HashSet<Object>());

	/**
	 * Copy constructor.
	 * 
	 * @param stack
	 */
	public RuntimeStack(RuntimeStack stack) {
		// Order matters: values are copied while this stack has no project variables yet, so
		// putValue cannot replace any expression. The source's expressions are added afterwards,
		// and then traced names are collected from them. Parent stack, handler and processors are
		// not copied.
		this();
		putAll(stack);
		putProjectVariablesFrom(stack);
		getTracedNames(true);
	}

	/**
	 * Indicates if any traced names are recorded on this stack.
	 */
	public boolean getTrace() {
		return tracedNames != null && tracedNames.size() > 0;
	}

	public List<String> getTracedNames() {
		return getTracedNames(false);
	}

	/**
	 * Returns the traced names. If append is true, every project variable whose
	 * expression (or one of its parent expressions) is traced is added first.
	 * 
	 * @param append
	 */
	public List<String> getTracedNames(boolean append) {
		if (append) {
			for (Map.Entry<String, Expression> entry : projectVariables.entrySet()) {
				Expression exp = projectVariables.get(entry.getKey());
				// The contains check keeps each name at most once across repeated calls.
				if (getTrace(exp) && !tracedNames.contains(entry.getKey())) {
					tracedNames.add(entry.getKey());
				}
			}
		}
		return tracedNames;
	}

	// walks up the parent expressions until a traced one is found
	private boolean getTrace(Expression exp) {
		boolean isTraced = false;
		Expression parent = null;
		if (exp != null) {
			parent = exp.getParentExpression();
			isTraced = exp.getTrace();
		}
		if (!isTraced && exp != null) {
			isTraced = getTrace(parent);
		}
		return isTraced;
	}

	/**
	 * Create a default stack with the base format RuntimeStack.
	 */
	public RuntimeStack() {
		// ConcurrentHashMap rejects null keys and values, so storing a null name or value throws
		// NullPointerException.
		valueMap = new ConcurrentHashMap<String, Value>();
		activeVariableStack = new ArrayList<String>();
	}

	/**
	 * Create a stack with a specified initial size.
	 * 
	 * @param size
	 *            Integer, initial size for stack, hashed value is grown.
	 */
	public RuntimeStack(int size) {
		// Capacity is twice the expected count, e.g. size 10 gives 20. A negative size makes the
		// map constructor throw IllegalArgumentException.
		valueMap = new ConcurrentHashMap<String, Value>(size * 2);
		activeVariableStack = new ArrayList<String>();
	}

	/**
	 * If the specified name is for a project variable, store its expression
	 * value. This expression is then re-run when values are re-read from the
	 * stack to ensure that the value of the stack variable is calculated
	 * correctly.
	 * 
	 * @param name
	 *            String variable name
	 * @param exp
	 *            Expression as the stack expression.
	 */
	public void replaceProjectVariable(String name, Expression exp) {
		// Only replaces an existing entry; a name that is not already a project variable is
		// ignored.
		if (this.containsProjectVariable(name)) {
			this.putProjectVariable(name, exp);
		}
	}

	/**
	 * Puts an expression that designates the project variable value for the
	 * specified name.
	 * 
	 * @param name
	 * @param exp
	 */
	public void putProjectVariable(String name, Expression exp) {
		projectVariables.put(name, exp);
	}

	/**
	 * Put all the project variables for a stack located in the source stack
	 * object into this stack. This only puts the variables into the stack if
	 * the variable is not in this stack. This method can be used to ensure that
	 * after child monitor stacks are created from parent stacks that the
	 * special project variables are placed on the child.
	 * 
	 * @param sourceStack
	 *            the source stack to grab variables from.
	 */
	public void putProjectVariablesFrom(RuntimeStack sourceStack) {
		if (sourceStack != null) {
			Iterator<String> names = sourceStack.projectVariables.keySet()
					.iterator();
			while (names.hasNext()) {
				String name = names.next();
				Expression expression = sourceStack.projectVariables.get(name);
				// Entries already on this stack win over the source's.
				if (!projectVariables.containsKey(name)) {
					this.putProjectVariable(name, expression);
				}
			}
		}
	}

	public Set<String> getProjectVariableNames() {
		// Live key set of the synchronized map, not a copy.
		return projectVariables.keySet();
	}

	/**
	 * Puts the specified value into the stack under the name.
	 * 
	 * @param name
	 *            String name of variable.
	 * @param val
	 *            Value of the variable.
	 * @return void
	 */
	public void putValue(String name, Value val) {
		// first, check to see if the value is for a "project variable".
		// if its a project variable, then store the variable.
		replaceProjectVariable(name, val);

		// store the value in the stack.
		valueMap.put(name, val);
		// check to see if the parent stack has this name and if so,
		// update

		if (parentStack != null) {
			// Only names the parent holds as project variables propagate. The call dispatches to
			// the parent's own putValue, so with this implementation it keeps climbing the parent
			// chain.
			if (parentStack.getProjectVariableNames().contains(name)) {
				parentStack.putValue(name, val);
			}
		}
	}

	/**
	 * Retrieves the value for the specified variable from the stack. Returns
	 * null if the variable does not exist, the actual value object otherwise.
	 * 
	 * @param name
	 *            String name of the variable to retrieve.
	 * @return Value the value of the variable.
	 */
	public Value getValue(String name) {
		// A null name yields a NullValue, whereas an unknown name yields null.
		if (name == null) {
			return new NullValue();
		}

		// Project variables are computed on every read, and the result is never stored back.
		if (containsProjectVariable(name)) {
			// retrieve the value from the stack first.

			Value value = valueMap.get(name);
			// A stored value takes precedence over the registered expression; either one is
			// evaluated against this stack.
			if (value != null) {
				// we know we've seen this on this stack before.
				// re-evaluate the expression on this new stack.
				value = value.evaluate(this);
				return value;
			} else {
				// We have not seen this stack yet.
				// Pull the expression out of the and process it.
				value = projectVariables.get(name).evaluate(this);
				return value;
			}
		} else {
			// not a project variable - grab the value from the stack.
			return valueMap.get(name);
		}
	}

	/**
	 * Returns true if the stack contains a header expression for a project
	 * variable with the name specified.
	 * 
	 * @param name
	 */
	public boolean containsProjectVariable(String name) {
		return projectVariables.containsKey(name);
	}

	/**
	 * Retrieves the names of the variables on the stack as an array.
	 * 
	 * @return String array names of variables.
	 */
	public String[] getNames() {
		// Snapshot of names with a stored value only. A project variable that has only an
		// expression is left out, unlike in contains and getValueCount.
		return new HashSet<String>(valueMap.keySet()).toArray(new String[valueMap.size()]);
	}
	
	public Collection<String> getAllNames() {
		return new HashSet<String>(valueMap.keySet());
	}

	/**
	 * Removes the specified variable name from the stack.
	 * 
	 * @param name
	 *            String name of variable to remove.
	 * @return void
	 */
	public void removeValue(String name) {
		// Any project-variable expression for the name stays, so contains still returns true and
		// getValue still evaluates it.
		valueMap.remove(name);
	}

	/**
	 * Indicates if the stack contains the specified variable.
	 * 
	 * @param name
	 *            String name of the variable to check.
	 * @return boolean true if specified variable is contained in the stack.
	 */
	public boolean contains(String name) {
		return valueMap.containsKey(name)
				|| (this.containsProjectVariable(name));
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
		// For a project variable this evaluates it. A null name returns the NullValue's type, not
		// TYPE_DOES_NOT_EXIST.
		Value val = getValue(name);
		if (val == null) {
			return Expression.Type.TYPE_DOES_NOT_EXIST;
		}
		return val.getType();
	}
	
	/**
	 * Live map; writes through it bypass putValue and its project-variable handling.
	 */
	protected Map<String, Value> getValueMap() {
		return valueMap;
	}

	/**
	 * Puts all of the mappings in the passed in Stack to this stack.
	 * 
	 * @param stack
	 *            Stack containing name value pairs.
	 * @return void
	 */
	public void putAll(IVariableStack stack) {
		// Values are read through getValue, so project variables on the source arrive already
		// evaluated and are stored as plain values.
		String[] names = stack.getNames();
		for (int i = 0; i < names.length; i++) {
			putValue(names[i], stack.getValue(names[i]));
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
			putValue(e.getKey(), e.getValue());
		}

	}

	/**
	 * Puts all values from Map into stack.
	 * 
	 * @param inputs
	 */
	public void putAll(Map<String, Object> inputs) {
		for (Map.Entry<String, Object> e : inputs.entrySet()) {
			String key = e.getKey();
			Object value = e.getValue();
			putValue(key, ValueFactory.createValueFromObject(value));
		}
	}
	
	public int getValueCount() {
		// A name present in both maps counts once, e.g. values {a, b} and project variables {b, c}
		// give 3.
		Set<String> uniqueNames = new HashSet<String>();
		uniqueNames.addAll(valueMap.keySet());
		uniqueNames.addAll(projectVariables.keySet());
		return uniqueNames.size();
	}

	/**
	 * Dump out the contents of this stack
	 */
	public void dump() {
		System.out.println("Dumping stack ");
		System.out.print(toString());
	}

	/**
	 * Return a string representation of this runtime stack.
	 * 
	 */
	@Override
	public String toString() {

		// Includes project variables without a stored value and evaluates each one. Names are
		// sorted so the output order is stable.
		StringBuffer buf = new StringBuffer();
		buf.append("Stack Contents:\n");

		Set<String> uniqueNames = new HashSet<String>();
		uniqueNames.addAll(valueMap.keySet());
		uniqueNames.addAll(projectVariables.keySet());

		// copy name set into list and sort
		List<String> sortedNames = new ArrayList<String>();
		sortedNames.addAll(uniqueNames);
		Collections.sort(sortedNames);

		for (String name : sortedNames) {
			buf.append(name).append("=>").append(this.getValue(name))
					.append("\n");

		}
		return buf.toString();
	}

	/**
	 * Pushes a variable name onto the stack. This is to keep track of the last
	 * variable name accessed. If an exception occurs, this is used to trace the
	 * name of the "last" variable referenced.
	 * 
	 * @param name
	 */
	public void pushVariableNameToStack(String name) {
		// Index 0 is the top, so push, peek and pop all work at the head; each push shifts the
		// existing entries.
		activeVariableStack.add(0, name);
	}

	/**
	 * Retrieves name at the top of the stack for the variable name, without
	 * removing it from the stack. Returns an empty string if the stack is
	 * empty.
	 */
	public String peekVariableNameOnStack() {
		// An empty stack gives "" rather than null or an exception.
		if (activeVariableStack.size() == 0) {
			return "";
		}
		return activeVariableStack.get(0);
	}

	/**
	 * Pops the latest variable name used off the stack. Returns an empty string
	 * if the stack is empty.
	 */
	public String popVariableNameFromStack() {
		if (activeVariableStack.size() == 0) {
			return "";
		}
		return activeVariableStack.remove(0);
	}

	/**
	 * Returns the static primitive value map that contains all variables
	 * currently on the stack, and their equivalent primitives. For example, for
	 * a double, the double primitive wrapper type is returned as the value.
	 * 
	 * @return HashMap
	 */
	public HashMap<String, Object> toObjectMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		String[] names = getNames();
		for (int i = 0; i < names.length; i++) {
			// Each name comes from getNames and so has a stored value; project variables are
			// evaluated before unwrapping.
			map.put(names[i], this.getValue(names[i]).getValue());
		}
		return map;
	}

	/**
	 * @return Returns the parentStack.
	 */
	public RuntimeStack getParentStack() {
		return parentStack;
	}

	/**
	 * Sets the parentStack. Project variable values put on this stack are
	 * also put on the parent stack.
	 * 
	 * @param parentStack
	 *            The parentStack to set.
	 */
	public void setParentStack(RuntimeStack parentStack) {
		this.parentStack = parentStack;
	}

	public IStackHandler getStackHandler() {
		return stackHandler;
	}

	public void setStackHandler(IStackHandler stackHandler) {
		this.stackHandler = stackHandler;
	}
	
	public void addProcessor(Object processor) {
		// Locks the processor object itself; the set does its own locking. A null processor throws
		// NullPointerException here.
		synchronized(processor) {
			processors.add(processor);
		}
	}
	
	/**
	 * True when any registered processor is an instance of clazz, subclasses and implementing
	 * classes included.
	 */
	public boolean processedBy(Class<?> clazz) {
		boolean processedByClass = false;
		
		// Iterating a synchronized set requires holding its lock.
		synchronized(processors) {
			for (Object processor : processors) {
				if (clazz.isInstance(processor)) {
					processedByClass = true;
					break;
				} else if (clazz.isInterface()) {
					try {
						clazz.cast(processor);
						processedByClass = true;
						break;	
					} catch (ClassCastException ex) {
						// failed. try again.
					}
				}
			}
		}
		
		return processedByClass;
	}
}
