package com.ali.expressions.value;

import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The full array of data.
 */
public class ArrayValue extends Value {

	private static final transient long serialVersionUID = -3142216167922960958L;

	/**
	 * Array Element Type
	 */
	private Expression.Type elementType = Expression.Type.TYPE_DOES_NOT_EXIST;

	/**
	 * Array data is represented by a list so that array entries can be added or removed.
	 */
	private List<Value> arrayData = new ArrayList<Value>();

	/**
	 * Creates an empty array value.
	 */
	public ArrayValue() {
		super();
	}

	/**
	 * Creates an array with a specific declared type.
	 * 
	 * @param elementType Type of individual elements of array.  Note that it's not possible
	 * to recursively nest arrays - the type here cannot be an array - implementors must declare array
	 * of arrays as arrayA[arrayB[]].
	 */
	public ArrayValue(Expression.Type elementType) {
		super();
		// Nested array element types are rejected. The type must not be null, since isArray is
		// called on it.
		if (elementType.isArray()) {
			throw new RuntimeException("Internal error - cannot construct an array type with a non-atomic element type");
		}
		this.elementType = elementType;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param copyFrom
	 */
	public ArrayValue(ArrayValue copyFrom) {
		super(copyFrom);
		// The copy holds the values produced by getAllValuesAsList in a new list, not the source's
		// list object.
		arrayData = copyFrom.getAllValuesAsList();
		elementType = copyFrom.elementType;
	}

	/**
	 * ArrayValue with declared elementType and array values.
	 * 
	 * @param elementType
	 * @param list
	 */
	public ArrayValue(Expression.Type elementType, List<Value> list) {
		this(elementType);
		addElements(list);
	}


	@Override
	public Object getValue(IVariableStack stack) {
		return getAllValuesAsList();
	}
	
	@Override
	public Object getValue() {
		return getAllValuesAsList();
	}

	@Override
	public int compare(IVariableStack stack, Value otherVal) {
		// Arrays are not comparable
		return COMPARE_NOT_POSSIBLE;
	}

	/**
	 * Convenience method to get the internal array modifiable data.
	 * 
	 * @return
	 */
	public List<Value> getArrayData() {
		// This returns the live list, so changes made through it alter this array directly.
		return arrayData;
	}

	/**
	 * Sets the array data - for subclasses or whatever needs to override this.
	 * 
	 * @param arrayData
	 */
	public void setArrayData(List<Value> arrayData) {
		this.arrayData = arrayData;
	}

	/**
	 * Returns the size of the array.
	 * 
	 * @return
	 */
	public int getArraySize() {
		return arrayData.size();
	}

	/**
	 * Returns the element at the given index, or null if the index is past the end of the array.
	 * 
	 * @param ndx
	 * @return
	 */
	public Value getArrayElement(int ndx) {
		// Only an index past the end returns null. A negative index throws from List.get.
		if (ndx < arrayData.size()) {
			return arrayData.get(ndx);
		} else {
			return null;
		}
	}

	/**
	 * Add element at given index.  If -1 is passed as index, then
	 * entry is added to end of list.
	 * 
	 * @param ndx
	 * @param val
	 */
	public void addElementAt(int ndx, Value val) {
		// Any index at or beyond the size appends. For example, size 3 with ndx 10 places the
		// value at index 3. Negative indexes other than -1 throw from ArrayList.add.
		if (ndx == -1 || (ndx >= arrayData.size())) {
			arrayData.add(val);
		} else {
			arrayData.add(ndx, val);
		}
	}

	/**
	 * Appends an element to the end of the list.
	 * @param val
	 */
	public void addElement(Value val) {
		addElementAt(-1, val);
	}

	/**
	 * 
	 * @param list Values to add at the end of the array.
	 */
	public void addElements(List<Value> list) {
		Iterator<Value> it = list.iterator();
		while(it.hasNext()) {
			Value val = it.next();
			addElement(val);
		}
	}

	/**
	 * Removes element from array.
	 * @param val
	 */
	public void removeElement(Value val) {
		// Removes the first element that equals val, and does nothing if there is none.
		arrayData.remove(val);
	}

	/**
	 * Remove element at given array index.
	 * @param idx
	 */
	public void removeElement(int idx) {
		// An out-of-range index is ignored here, whereas setElement throws for the same input.
		if (isValidArrayIndex(idx)) {
			arrayData.remove(idx);
		}
	}

	/**
	 * Returns the original set/declared type of the elements of the array.
	 * 
	 * @return
	 */
	public Expression.Type getElementType() {
		return elementType;
	}

	/**
	 * Set element of array.
	 * 
	 * @param idx
	 * @param val
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public void setElement(int idx, Value val)
	{
		if ((idx < 0) || (idx >= arrayData.size()))
		{
			throw new ArrayIndexOutOfBoundsException();
		}

		arrayData.set(idx, val);
	}

	/**
	 * Returns false
	 */
	@Override
	public boolean isAtomicValue() {
		return false;
	}

	/**
	 * Returns "[" &lt;display string of each element&gt; "]" as the representative string.
	 * 
	 * @return Returns the internal representation of the ArrayValue as a string.
	 */
	@Override
	public String getDisplayString() {
		@SuppressWarnings("nls")
		String retStr = "[";
		int count = getArraySize();
		for(int i=0; i<count; i++) {
			retStr += getArrayElement(i).getDisplayString();
			if (i != (count - 1)) {
				@SuppressWarnings("nls")
				String appendStr = ", ";
				retStr += appendStr;
			}
		}
		@SuppressWarnings("nls")
		String finalStr = "]";
		retStr += finalStr; 
		return retStr;
	}

	@Override
	public String getExportString() {
		@SuppressWarnings("nls")
		String retStr = "[";
		int count = getArraySize();
		for(int i=0; i<count; i++) {
			retStr += getArrayElement(i).toString();
			if (i != (count - 1)) {
				@SuppressWarnings("nls")
				String appendStr = ",";
				retStr += appendStr;
			}
		}
		@SuppressWarnings("nls")
		String finalStr = "]";
		retStr += finalStr; 
		return retStr;
	}

	/**
	 * Convenience method to extract copies of all values out to an array.
	 * 
	 * @return
	 */
	public Value[] getAllValues() {
		int size = arrayData.size();
		Value[] returnArray = new Value[size]; 
		for(int i=0; i<size; i++) { // each element is cloned so callers get independent copies
			try {
				// If cloning an element fails, the error is printed and that slot is left null in
				// the returned array.
				returnArray[i] = (Value)Expression.cloneExpression(arrayData.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return returnArray;
	}

	/**
	 * Get all values for the ArrayValue as a list.
	 * 
	 * @return 
	 */
	public List<Value> getAllValuesAsList() {
		List<Value> l = new ArrayList<Value>();
		l.addAll(Arrays.asList(getAllValues()));
		return l;
	}

	/**
	 * Returns the array data as an array of the proper length.  Note that downcasting
	 * is not yet supported so mixed type data will just result in an array of values and
	 * it will be up to users of this array to work out what to do with that.  Only
	 * atomic values can be stored in an array.  [[a],[b]] is an invalid form of array and will cause
	 * errors.
	 *  
	 * @return
	 */
	public Value[] getAllValues(IVariableStack stack) {
		Value[] returnArray = new Value[arrayData.size()]; 
		for(int i=0; i<arrayData.size(); i++) {
			returnArray[i] = arrayData.get(i).evaluate(stack);
		} 
		return returnArray;
	}

	/**
	 * Checks whether the array has an entry with the given value in it.
	 * 
	 * @param val Value to check for in the array.
	 * @return Returns true if value is contained in array.
	 */
	public boolean containsValue(Value val) {
		// Special case - if null, then is it effectively a search for any null entries.
		if (val.isNull()) {
			// A null value is treated as a search for null entries, so val itself must be a
			// non-null reference.
			return (getNullCount() > 0);
		}
		
		// A value whose type does not fit the element type cannot match, so the scan is skipped.
		if (!(elementType.isAssignableFrom(val.getType()))) {
			// Less expensive than testing for each element whether it's of the appropriate type.
			return false;
		}
		
		// If we find a matching non-null value, then we're all done.  Else, we keep looking.
		for(int i=0; i<arrayData.size(); i++) {
			Value x = arrayData.get(i);
			// Null entries are skipped so that they never match a non-null search value.
			if (!x.isNull() && (x.equals(val))) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ArrayValue)) return false;
		ArrayValue other = (ArrayValue) obj;
		// Element types are compared with ==, and the elements are then compared pairwise in
		// order.
		if (elementType != other.elementType) return false;
		if (arrayData.size() != other.arrayData.size()) return false;
		for (int i = 0; i < arrayData.size(); i++) {
			if (!arrayData.get(i).equals(other.arrayData.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true for an ArrayValue.
	 * 
	 * @return Returns true - can be converted to an array
	 */
	@Override
	public boolean canBeArray() {
		return true;
	}

	/**
	 * Returns true for an ArrayValue.
	 * 
	 * @return Returns true - is an array
	 */
	@Override
	public boolean isArray() {
		return true;
	}

	/**
	 * Checks whether the given number is in bounds for the array.
	 * 
	 * @param num Index to check.
	 * @return Returns true if index is within the bounds of the array.
	 */
	public boolean isValidArrayIndex(int num) {
		return ((num > -1) && (num < arrayData.size()));
	}

	/**
	 * Returns true if every element in the array is "null".
	 * 
	 * @return
	 */
	public boolean isAllNull() {
		// An empty array counts as all null, since 0 equals a null count of 0.
		return (arrayData.size() == getNullCount());
	}
	
	/**
	 * Returns true if from beginning (inclusive) to end (exclusive) are all null. Beginning is
	 * clipped to zero and end is clipped to max size of array. 
	 * 
	 * @param beginning
	 * @param end
	 * @return
	 */
	public boolean isNullFragment(int beginning, int end) {
		int start = Math.max(beginning, 0);
		int stop = Math.min(end, arrayData.size());
		
		// An empty range after clipping gives false. For example, (-2, 0) clips to (0, 0).
		if (start == stop)	{
			return false;
		}
		
		for(int i=start; i<stop; i++) {
			if (!arrayData.get(i).isNull()) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns the number of null entries in the array.
	 * 
	 * @return
	 */
	public int getNullCount() {
		int nullcount = 0;
		
		for (Value v : arrayData) {
			if (v.isNull()) {
				nullcount++;
			}
		}
		return nullcount;
	}

	/**
	 * Returns the type of this array.  Note that all arrays push depth by
	 * exactly one level.  
	 * 
	 * @return Returns the type of the values in the array.
	 */
	@Override
	public Expression.Type getType(IVariableStack stack) {
		// The reported type is the array container of the element type, not the element type
		// itself.
		return elementType.getArrayContainerType();
	}

	/**
	 * Set element type of array to specified type.
	 * 
	 * @param type
	 */
	public void setElementType(Expression.Type type) {
		if (type.isArray()) {
			// Passing an array type stores its element type, so an array type and its element type
			// give the same result. This keeps evaluate's constructor from rejecting the type.
			this.elementType = type.getArrayElementType();
		} else {
			this.elementType = type;
		}
	}
	
    @Override
    public int compareTo(Object o) {
    	// Returns 0 only when the arrays are equal, otherwise -1, so this is no ordering.
    	if (this.equals(o)) {
    		return 0;
    	} else {
    		return -1;
    	}
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((elementType != null) ? elementType.hashCode() : 23);
        // The list hash is built from the element hashes in order, matching the pairwise check in
        // equals.
        result = 37 * result + ((arrayData != null) ? arrayData.hashCode() : 23);
        return result;
    }

    /**
     * Constructs a new copy of the Array and its data.  The data values will be evaluated in the context of the given
     * stack.  Values are added to this copy, however, the Elment type is unchanged.  No downcasting to a tighter type
     * as been done yet.
     */
    @Override
    public Value evaluate(IVariableStack stack) {
    	ArrayValue arrayCopy = new ArrayValue(elementType);
    	for (int i=0; i<arrayData.size(); i++) {
    		Value actualValue = arrayData.get(i).evaluate(stack);
    		// Evaluated values go straight into the new array, and the original elements are left
    		// as they were.
    		arrayCopy.arrayData.add(actualValue);
    	}
    	
    	return arrayCopy;
    }
    
	/**
	 * Validates that all the values in the array are valid expressions.
	 */
	@Override
	public ValidationError isValidExpression(VariableStack stack) {
		ValidationError err = new ValidationError();
		
		error: for (int i=0; i<arrayData.size(); i++) {
			Value v = this.getArrayElement(i);
			
			// Missing elements are reported and skipped. The type check runs only for elements
			// that validated without errors.
			if (v == null) {
				err.addErrorMessage(new ErrorMessage("Array Element " + i + " is not defined", ErrorMessage.Severity.ERROR));
				continue error;
			}
			
			ValidationError verr = v.isValidExpression(stack);
			// If the expression is NOT valid
			if (verr.getNumberOfErrors() > 0) {
				err.addErrorMessages(verr.getErrors());
			} else if (!(this.getElementType().isAssignableFrom(v.getType(stack)))) {
				err.addErrorMessage(new ErrorMessage("Array Element " + i + " type mismatch. Expected " + this.getElementType().getTypeName() + ", got " + v.getType(stack).getTypeName(), ErrorMessage.Severity.ERROR));
			}
		}
		
		return err;
	}

	@Override
	public String toString() {
		return getDisplayString();
	}
	
}
