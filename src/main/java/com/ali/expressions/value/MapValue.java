/*
 * A collection of values keyed by string, exposed as a map-typed, non-atomic expression value. The
 * copy constructor clones each element through Expression.cloneExpression, while getMap and setMap
 * hand out or adopt the live map without copying. Equality compares the maps' contents, but
 * compare reports 0 only for the very same instance.
 */
package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapValue extends Value {
	private static final transient long serialVersionUID = -3582439526920212731L;

    private Map<String, Value> map = new HashMap<String, Value>();

    public MapValue() {
    }

	/**
	 * @param copyFrom a non-null MapValue to clone
	 * @throws InstantiationException when the MapValue cannot be instantiated for any reason
	 */
	public MapValue(final MapValue copyFrom) throws InstantiationException {
		super(copyFrom);
		map = new HashMap<String, Value>();
		// Keys are copied and each value is cloned; any failure while cloning is rethrown as
		// InstantiationException carrying the original exception's class name and message.
		for ( final Map.Entry<String, Value> entry : copyFrom.map.entrySet() ) {
			try {	
				this.map.put(new String(entry.getKey()), (Value) Expression.cloneExpression(entry.getValue()));
			} catch (final Exception e) {
				throw new InstantiationException("Failed to instantiate a MapValue: " + e.getClass().getName() + " - " + e.getMessage());
			}
		}
	}

    public Iterator<String> getElementNameIterator() {
        return map.keySet().iterator();
    }

    public Iterator<Value> getElementValueIterator() {
        return map.values().iterator();
    }

    /**
     * A duplicate name replaces the earlier value.
     */
    public void addElement(final String name, final Value val) {
        map.put(name, val);
    }

    /**
     * Returns null both for a missing name and for a name stored with a null value.
     */
    public Value getElement(final String name) {
		return map.get(name);
    }

	/**
	 * The live map, so changes made through it change this value.
	 */
	public Map<String, Value> getMap() {
		return map;
	}

	public void setMap(final Map<String, Value> map) {
		this.map = map;
	}

    public void removeElement(final String name) {
        map.remove(name);
    }

    public void clearElements() {
        map.clear();
    }

    public int getElementCount() {
        return map.size();
    }

    @Override
    public Expression.Type getType(final IVariableStack stack) {
        return Expression.Type.TYPE_MAP;
    }

    @Override
    public boolean isAtomicValue() {
        return false;
    }

    @Override
    public Object getValue(final IVariableStack stack) {
        return map;
    }

    @Override
    public int compare(final IVariableStack stack, final Value otherVal) {
        if (otherVal == null) {
            return COMPARE_NOT_POSSIBLE;
        }
        if (otherVal.isNull()) {
            return COMPARE_NOT_POSSIBLE;
        }
        // Two distinct MapValue instances compare as -1 even when their contents are equal, so
        // this result only tells identity apart.
        if (otherVal instanceof MapValue) {
            return (this == otherVal ? 0 : -1);
        }

        return COMPARE_NOT_POSSIBLE;
    }

    @Override
    public String getDisplayString() {
		// Entries appear in HashMap iteration order, for example {a => 1, b => TRUE}, each element
		// shown by its own display string.
		String retStr = "{";
		final Iterator<Map.Entry<String, Value>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			final Map.Entry<String, Value> entry = iter.next();
			retStr += (entry.getKey() + " => " + entry.getValue().getDisplayString());
			if (iter.hasNext()) {
				retStr += ", ";
			}
		}
		retStr += "}";
        return retStr;
    }

	@Override
	public boolean canBeType(final Expression.Type type) {
		switch (type) {
			case TYPE_MAP:
				return true;
			default:
				// Types other than TYPE_MAP fall back to the base class rule.
				return super.canBeType(type);
		}
	}

	@Override
    public boolean equals(final Object obj) {

        if (!(obj instanceof MapValue)) {
            return false;
        }
        final MapValue compMap = (MapValue) obj;

        // Delegates to Map.equals, which compares entries using each element's equals.
        if (!this.getMap().equals(compMap.getMap())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;

        // Mixes every key and then its value in iteration order, using 23 for a null key or value.
        for (final String key : map.keySet()) {
            result = (37 * result) + (key  != null ? key.hashCode()   : 23);
            result = (37 * result) + (map.get(key) != null ? map.get(key).hashCode() : 23);
        }

        return result;
    }

}
