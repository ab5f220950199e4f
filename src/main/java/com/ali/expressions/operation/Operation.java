package com.ali.expressions.operation;

import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.ExpressionUtil;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.NullExpression;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;
import com.ali.expressions.variable.Variable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Operands are kept in an array where setOperandAt, insertOperandAt and addOperand store a
 * NullExpression placeholder instead of null. getOperandAt reports a placeholder as null, while
 * getOperands and getOperandsAsList return the raw entries.
 */
public abstract class Operation extends Expression {

	private static final long serialVersionUID = -4936481765080762249L;

	protected final static transient   Logger logger = Logger.getLogger(Operation.class);

	/* access to the operands is complicated in order to ensure that there are not null pointers */
	private Expression[] operands;


	/**
	 *  Create a new operation with no operands.
	 */
	public Operation() {
		operands = new Expression[0];
	}

	/**
	 * Each slot starts as a placeholder owned by this operation, so slot count equals operandCount
	 * before any operand is set.
	 */
	protected Operation(int operandCount) {
		operands = new Expression[operandCount];
		for (int i = 0; i < operandCount; i++) {
			Expression ne =  new NullExpression();
			ne.setParentExpression(this);
			operands[i] = ne;
		}
	}


	/**
	 * Create a copy of another operation, cloning each of its operands.
	 * @param copyFrom the operation to copy
	 */
	public Operation(Operation copyFrom) throws InstantiationException {
		super(copyFrom);
		operands = new Expression[copyFrom.getOperandCount()];
		for (int i = 0; i < copyFrom.getOperandCount(); i++) {
			try {
				// getOperandAt hides placeholders, so the source's undefined slots reach
				// cloneExpression as null; the parent is set only on a non-null clone.
				operands[i] = Expression.cloneExpression(copyFrom.getOperandAt(i));
				if (this.getOperandAt(i) != null) {
					this.getOperandAt(i).setParentExpression(this);
				}
			} catch (Exception e) {
				logger.error(e);
				// Any failure becomes an InstantiationException that carries only the cause's
				// class name and message.
				throw new InstantiationException("Failed to instantiate an Operation: " + e.getClass().getName() + " - " + e.getMessage());
			}
		}
	}


	public int getOperandCount() {
		return (operands.length);
	}


	public Expression getOperandAt(int pos) {
		// Only the upper bound is checked: a position past the end gives null, but a negative
		// position throws.
		if (operands.length > pos) {
			Expression p = operands[pos];
			if (p instanceof NullExpression) {
				p = null;
			}
			return (p);
		} else {
			return (null);
		}
	}


	public void setOperandAt(int pos, Expression expr) {
		// A position past the end is ignored silently; a null expr becomes a fresh placeholder.
		if (operands.length > pos) {
			if (expr != null) {
				expr.setParentExpression(this);
				operands[pos] = expr;
			} else {
				Expression ne = new NullExpression();
				ne.setParentExpression(this);
				operands[pos] = ne;
			}
		}
	}


	/**
	 * Get the list of operands as an ArrayList<Expression>.
	 * @return the ArrayList<Expression> of the operands
	 */
	public List<Expression> getOperandsAsList() {
		// Placeholders are included as they are, unlike getOperandAt, so the list length always
		// equals getOperandCount.
		List<Expression> arr = new ArrayList<Expression>();
		for (int i = 0; i < operands.length; i++) {
			arr.add(operands[i]);
		}
		return (arr);
	}


	/**
	 * Save the modified list of operands to the actual operands array -- this should be done for all modifications
	 * that use the getOperandsAsList() method.  
	 * @param arr the modified array of operands (as ArrayList<Expression>)
	 */
	protected void saveArrayListToOperands(List<Expression> arr) {
		// Replaces the whole array; parent links of the listed expressions are not touched here.
		operands = arr.toArray(new Expression[arr.size()]);
	}


	public void setOperands(Expression[] operands) {
		this.operands = operands;
	}


	public Expression[] getOperands() {
		return (operands);
	}


	public void insertOperandAt(int pos, Expression expr) {
		List<Expression> arr = this.getOperandsAsList();
		if (expr != null) {
			expr.setParentExpression(this);
			arr.add(pos, expr);
		} else {
			Expression ne = new NullExpression();
			ne.setParentExpression(this);
			arr.add(pos, ne);
		}
		this.saveArrayListToOperands(arr);
	}


	public Expression removeOperandAt(int pos) {
		List<Expression> arr = this.getOperandsAsList();
		// The removed entry may be a placeholder, and its parent link still points here.
		Expression p = arr.remove(pos);
		this.saveArrayListToOperands(arr);
		return (p);
	}


	/**
	 * Add an expression to the end of the operand array.
	 * @param expr
	 */
	public void addOperand(Expression expr) {
		List<Expression> arr = this.getOperandsAsList();
		if (expr != null) {
			expr.setParentExpression(this);
			arr.add(expr);
		} else {
			Expression ne = new NullExpression();
			ne.setParentExpression(this);
			arr.add(ne);
		}
		this.saveArrayListToOperands(arr);
	}


	public int findOperandPosition(Expression expr) {
		for (int i = 0; i < operands.length; i++) {
			// Identity match; a null expr finds the first undefined slot, since getOperandAt
			// reports placeholders as null.
			if (this.getOperandAt(i) == expr) {
				return (i);
			}
		}
		return (-1);
	}


	public boolean hasOperand(Expression expr) {
		for (int i = 0; i < operands.length; i++) {
			// Undefined slots are skipped, so this never matches them.
			if (this.getOperandAt(i) != null && this.getOperandAt(i).equals(expr)) {
				return(true);
			}
		}
		return (false);
	}


	/**
	 * Create a new operation of the given class and put it in this operation's place in its parent.
	 * Operands that fit the positions of the new operation are moved over in order.
	 * @param targetOperation - the class of the new operation
	 * @return the new operation
	 */
	public Operation inplaceTranslateToNewOperation(Class<?> targetOperation) throws IllegalAccessException, InstantiationException {
		// The target class needs an accessible no-argument constructor.
		Operation newOp = (Operation) targetOperation.newInstance();

		/* Do not copy attributes or ID information */
		if (this.getParentExpression() instanceof Operation) {
			Operation parentOp = (Operation) this.getParentExpression();
			// The new operation takes this one's place in the parent before the operands are
			// moved.
			parentOp.replaceChild(this, newOp);
		} else if (this.getParentExpression() instanceof Variable) {
			((Variable) this.getParentExpression()).setValue(newOp);
		}

		List<Expression> expressions = new ArrayList<Expression>();

		// Positions run to the larger of both counts. With 3 operands and a target default of 2,
		// the third is dropped. With 2 operands and a default of 4, the list is [a, b, null,
		// null]. A default of -1 keeps every operand.
		for (int i = 0; i < Math.max(newOp.getDefaultOperandCount(), operands.length); i++) {
			Expression exp = null;
			if (operands.length > i) {
				exp = this.getOperandAt(i);
			}
			if (newOp.getDefaultOperandCount() > i || newOp.getDefaultOperandCount() == -1) {
				expressions.add(exp);
				if (exp != null) {
					exp.setParentExpression(newOp);
				}
			}
		}
		newOp.saveArrayListToOperands(expressions);

		return (newOp);
	}


	/**
	 * Whether all operands are validated against the same stack; if not, each operand gets its own copy.
	 * @return true to share the stack between operands
	 */
	protected boolean carryStackThroughValidation() {
		// With true, stack changes made while validating one operand are seen by the operands
		// after it.
		return (true);
	}

	@Override
	public ValidationError isValidExpression(VariableStack stack) {
		ValidationError status = new ValidationError(this);

		VariableStack origStack = stack;

		Expression.Type[] returnTypes = new Expression.Type[this.getOperandCount()];

		for (int i = 0; i < getOperandCount(); i++) {
			if (getOperandAt(i) == null) {
				status.addErrorMessage(new ErrorMessage("Operand \'" + this.getOperandName(i) + "\' is not defined.", ErrorMessage.Severity.ERROR));
			} else {
				if (!this.carryStackThroughValidation()) {
					// A separate copy per operand keeps one operand's stack changes from reaching
					// the next.
					stack = new VariableStack();
					stack.putAll(origStack);
					stack.putProjectVariablesFrom(origStack);
				}
				status.addErrorMessages((getOperandAt(i).isValidExpression(stack)).getErrors());
				// Types stay null for undefined operands, which already produced an error above.
				returnTypes[i] = getOperandAt(i).getType(stack);
			}
		}


		for (int i = 0; i < returnTypes.length; i++) {
			if (returnTypes[i] == Type.TYPE_DOES_NOT_EXIST) {
				status.addErrorMessage(new ErrorMessage("Uninitialized input for the operation.", ErrorMessage.Severity.ERROR));
			}
		}

		// Rows are alternatives; inside a row each operand position lists its allowed types.
		Expression.Type[][][] validationKey = OperationRegistry.getOperatorValidationKey(this.getClass());

		if (validationKey == null) {
			status.addErrorMessage(new ErrorMessage("Invalid operation.", ErrorMessage.Severity.ERROR));
		}

		if (status.isIgnorable()) {
			boolean hasValidRow = false;
			List<ErrorMessage> validationErrors = new ArrayList<ErrorMessage>();
			// An operation is valid if any one row fits; errors from failing rows are reported
			// only when no row fits.
			for (int i = 0; i < validationKey.length; i++) {
				boolean isValidRow = true;
				Expression.Type[][] currentKey = validationKey[i];
				Expression.Type checkType = Expression.Type.TYPE_DOES_NOT_EXIST;
				// Every row must hold at least as many positions as there are operands.
				for (int j = 0; j < returnTypes.length; j++) {
					// All atomic-matching positions in a row must share one atomic type, and
					// TYPE_NULL fits any of them. Two operands with different atomic types fail
					// the row.
					if (currentKey[j][0] == Expression.Type.TYPE_VALIDATION_ATOMIC_MATCHING) {
						if (returnTypes[j] != Expression.Type.TYPE_NULL && !returnTypes[j].isAtomicType()) {
							isValidRow = false;
							validationErrors.add(new ErrorMessage("Matching types must be atomic.", ErrorMessage.Severity.ERROR));
						}
						if (checkType == Expression.Type.TYPE_DOES_NOT_EXIST && returnTypes[j] != Expression.Type.TYPE_NULL) {
							checkType = returnTypes[j];
						} else if (checkType != returnTypes[j] && returnTypes[j] != Expression.Type.TYPE_NULL) {
							isValidRow = false;
							validationErrors.add(new ErrorMessage("Matching type error - " + ExpressionUtil.getVariableType(checkType)
									+ " does not match " + ExpressionUtil.getVariableType(returnTypes[j]), ErrorMessage.Severity.ERROR));
						}
					} else if (currentKey[j][0] == Expression.Type.TYPE_VALIDATION_ATOMIC_ANY) {
					} else {
						boolean isValid = false;
						for (int k = 0; k < currentKey[j].length; k++) {
							// Otherwise the operand type must be one of the listed types exactly.
							if (returnTypes[j] == currentKey[j][k]) {
								isValid = true;
								break;
							}
						}
						if (!isValid) {
							isValidRow = false;
							validationErrors.add(new ErrorMessage("Operand \'" + this.getOperandName(j) + "\' is an invalid type.",
									ErrorMessage.Severity.ERROR));
						}
					}
				}
				if (isValidRow) {
					hasValidRow = true;
				}
			}

			if (!hasValidRow) {
				status.addErrorMessages(validationErrors);
			}
		}

		return (status);
	}


	@Override
	public String getDisplayString() {
		return (null);
	}


	@Override
	public String getEvaluationString() {
		return (null);
	}


	@Override
	public Expression.Type getType(IVariableStack stack) {
		return (null);
	}


	public static String getOperatorString() {
		return("");
	}




	/**
	 * Replace a child of the operation with a new expression.
	 * @param oldChild- the old child to replace
	 * @param newChild- the new child
	 */
	@Override
	public void replaceChild(Expression oldChild, Expression newChild) {
		for (int i = 0; i < this.getOperandCount(); i++) {
			// Identity match, so a null oldChild replaces the first undefined slot.
			if (oldChild == this.getOperandAt(i)) {
				this.setOperandAt(i, newChild);
				if(newChild != null)
					newChild.setParentExpression(this);
				return;
			}
		}
	}


	/**
	 * Create an empty typed value for each operand, based on the operand's type.
	 * Undefined operand slots stay null.
	 * @return the array of typed values
	 */
	public Value[] getOperandTypedValues(VariableStack stack) {
		Value[] returnValues = new Value[this.getOperandCount()];
		for (int i = 0; i < this.getOperandCount(); i++) {
			if (this.getOperandAt(i) == null) {
				returnValues[i] = null;
			} else {
				returnValues[i] = ValueFactory.createTypedValue(this.getOperandAt(i).getType(stack));
			}
		}
		return (returnValues);
	}




	/**
	 * Get the 3-Dimensional key with all the valid castings
	 * Dimension a: an OR between rows of valid castings
	 * Dimension b: the ANDs between the operands of a row
	 * Dimension c: an OR between the types allowed for one operand
	 * @return the 3-Dimensional validation key; none at this level
	 */
	static Expression.Type[][][] getValidationKey() {
		// Static, so subclasses hide it rather than override it; validation reads keys from
		// OperationRegistry.
		return (null);
	}


	@Override
	public void ancestorChanged(Expression ancestor, int changeType) {
		for (int i = 0; i < this.getOperandCount(); i++) {
			if (this.getOperandAt(i) != null) {
				this.getOperandAt(i).ancestorChanged(ancestor, changeType);
			}
		}
	}


	/**
	 * Return the name of the operand based on the current index.
	 * @param index - 0 based
	 * @return the operand name
	 */
	public String getOperandName(int index) {
		return ("#" + index);
	}


	/**
	 * How many operands are defined by default without further changes?
	 * @return standard operand count
	 */
	public abstract int getDefaultOperandCount();


	@Override
	public void reset() {
		for (int i = 0; i < getOperandCount(); i++) {
			Expression exp = this.getOperandAt(i);

			if (exp != null) {
				exp.reset();
			}
		}
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return (true);
		}

		if (!(obj instanceof Operation)) {
			return (false);
		}

		// Classes must match exactly, so a subclass instance never equals its parent class.
		if (this.getClass().equals(obj.getClass()) == false) {
			return (false);
		}

		if (this.getOperandCount() != ((Operation) obj).getOperandCount()) {
			return (false);
		}

		for (int i = 0; i < this.getOperandCount(); i++) {
			Expression exp1 = this.getOperandAt(i);
			Expression exp2 = ((Operation) obj).getOperandAt(i);
			// Two undefined slots count as equal.
			if (!(exp1 == null ? exp2 == null : exp1.equals(exp2))) {
				return (false);
			}
		}

		return (true);
	}

	@Override
	public int hashCode() {
		int result = 17;

		for (int i = 0; i < operands.length; i++) {
			// Raw entries are hashed, placeholders included; only a raw null slot counts as 23.
			result = 37 * result + (operands[i] != null ? operands[i].hashCode() : 23);
		}

		return (result);
	}


	@Override
	public abstract Value evaluate(IVariableStack stack);


	@Override
	public void searchAndReplaceChild(Expression searchFor, Expression replaceWith) {
		for (int i = 0; i < getOperandCount(); i++) {
			Expression exp1 = this.getOperandAt(i);

			if (exp1 != null) {
				exp1.searchAndReplaceChild(searchFor, replaceWith);
			}
		}
	}


	@Override
	public boolean contains(Expression searchFor) {
		boolean hasExpression = false;
		for (int i = 0; i < getOperandCount(); i++) {
			Expression exp1 = this.getOperandAt(i);

			if (exp1 != null) {
				if (exp1.contains(searchFor)) {
					hasExpression = true;
					break;
				}
			}
		}
		return (hasExpression);
	}


	@Override
	public Expression find(Expression expressionToFind) {
		for (int i = 0; i < getOperandCount(); i++) {
			Expression exp1 = this.getOperandAt(i);

			if (exp1 != null) {
				if (exp1.equals(expressionToFind)) {
					return (exp1);
				} else {
					Expression ex = exp1.find(expressionToFind);
					if (ex != null) {
						return (ex);
					}
				}
			}
		}
		return (null);
	}


	/**
	 *  Compare with another Operation and see which is higher
	 *  @param o- the object to compare to
	 *  @return the integer value of the comparison
	 */

	@Override
	public int compareTo(Object o) {
		// Null, a different class or a different operand count all give -1, whichever side is
		// asked.
		if (o == null) {
			return (-1);
		}

		if (this.getClass().equals(o.getClass()) == false) {
			return (-1);
		}

		Operation op = (Operation) o;

		if (this.getOperandCount() != op.getOperandCount()) {
			return (-1);
		}

		for (int i = 0; i < this.getOperandCount(); i++) {
			int excmp = Expression.compareExpressions(this.getOperandAt(i), op.getOperandAt(i));
			if (excmp != 0) {
				return (excmp);
			}
		}

		return (0);
	}


	protected BigDecimal getOperandAsBigDecimal(IVariableStack stack, Value operand) {
		// The value goes through double, so digits beyond double precision are lost before the
		// BigDecimal is built.
		return (BigDecimal.valueOf(operand.getNumericValue(stack).doubleValue()));
	}


}
