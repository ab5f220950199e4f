/*
 * Builds an expression tree by hand for a discount, binds it to a real-typed variable, then
 * validates it, prints it and evaluates it against a stack that holds price. The tree's
 * ReferenceValue leaves are looked up in the stack only when they are checked or evaluated, so
 * price has to be on the stack before either step.
 */
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.VariableStack;
import com.ali.expressions.operation.GreaterThanOperation;
import com.ali.expressions.operation.IfOperation;
import com.ali.expressions.operation.MultiplicationOperation;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.ReferenceValue;
import com.ali.expressions.variable.Variable;
import com.ali.expressions.variable.VariableFactory;

/**
 * discount = if (price > 100) price * 0.1 else 0.0, for a price of 120.
 */
public class Example {
	public static void main(String[] args) {
		VariableStack stack = new VariableStack();
		// Each ReferenceValue("price") below reads this entry. Validation reports an absent name
		// as an undefined-variable error, and evaluation falls back to a NullValue.
		stack.putValue("price", new IntegerValue(120));

		GreaterThanOperation condition = new GreaterThanOperation();
		condition.setLeftOperand(new ReferenceValue("price"));
		condition.setRightOperand(new IntegerValue(100));

		MultiplicationOperation tenPercent = new MultiplicationOperation();
		tenPercent.setLeftOperand(new ReferenceValue("price"));
		tenPercent.setRightOperand(new RealValue(0.1));

		IfOperation ifOp = new IfOperation(Expression.Type.TYPE_REAL);
		ifOp.setIfExpression(condition);
		ifOp.setThenExpression(tenPercent);
		ifOp.setElseExpression(new RealValue(0.0));

		Variable discount = VariableFactory.createTypedVariable("discount", Expression.Type.TYPE_REAL);
		discount.setValue(ifOp);

		ValidationError errors = discount.isValidExpression(stack);
		System.out.println("validation errors: " + errors.getNumberOfErrors());
		// The evaluation string may span several lines, so newlines are replaced to print it on
		// one line.
		System.out.println(discount.getEvaluationString().replace('\n', ' '));
		System.out.println("discount = " + discount.evaluate(stack).getDisplayString());
	}
}
