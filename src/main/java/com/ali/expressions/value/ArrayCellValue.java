package com.ali.expressions.value;

import com.ali.expressions.Expression;
import com.ali.expressions.ExpressionUtil;
import com.ali.expressions.IVariableStack;

/**
 * Value representing the cell of an array.  This value represents both that cell in the array and
 * the array itself.
 */
public class ArrayCellValue extends Value {
	
	private static final transient long serialVersionUID = -5610021032779219258L;
	
	/**
	 * Type of the cells in this array.
	 */
	Expression.Type cellType = Expression.Type.TYPE_DOES_NOT_EXIST;

	/**
	 * Creates an empty array cell value.
	 */
	public ArrayCellValue() {
		super();
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param copyFrom
	 */
	public ArrayCellValue(ArrayCellValue copyFrom) {
		super(copyFrom);

		this.cellType = copyFrom.cellType;
	}

	@Override
	public Object getValue(IVariableStack stack) {
		return evaluate(stack);
	}

	@Override
	public int compare(IVariableStack stack, Value otherVal) {
		// Every comparison reports equality, whatever the other value is.
		return 0;
	}
	
	@Override
	public String getDisplayString() {
		return ExpressionUtil.getVariableType(cellType) + "[i]";
	}

	@Override
	public Expression.Type getType(IVariableStack stack) {
		return cellType;
	}
	
	public Expression.Type getCellType() {
		return cellType;
	}
	
	public void setCellType(Expression.Type cellType) {
		this.cellType = cellType;
	}
	
	@Override
	public Value evaluate(IVariableStack stack) {
		// This always evaluates to a null value regardless of cell type, and getValue returns the
		// same result.
		return new NullValue();
	}
    
    @Override
    public int compareTo(Object o) {
		int cmp = super.compareTo(o);
    	if (cmp != 0) {
    		return cmp;
    	}
    	ArrayCellValue v = (ArrayCellValue) o;
    	// Only 0 or -1 is returned, so this tests for equal cell types rather than giving an
    	// ordering.
    	return (cellType == v.cellType) ? 0 : -1;
    }

    @Override
    public int hashCode() {
        // The hash depends only on cellType, matching what compareTo looks at.
        return (cellType != null) ? cellType.hashCode() : 23;
    }
}
