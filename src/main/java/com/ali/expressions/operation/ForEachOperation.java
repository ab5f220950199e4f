/*
 * Runs a loop body once for each element of an input array and gathers the results into a map. The
 * input array sits in operand 0 and the loop body, a VariableListMapOperation, in operand 1. For
 * each element, evaluate binds values on the stack, evaluates the body, stores any prefixed
 * _OUTPUT value under the stack prefix plus the index, and merges the body's other variables into
 * the result. Bound values are either the element's map fields by name or a prefixed _INPUT
 * variable. When an output type is set, the collected outputs are also packed into an array stored
 * under the bare prefix. isValidExpression binds a typed _INPUT placeholder while it checks the
 * operands, then removes it.
 */
package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;
import com.ali.expressions.variable.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ForEachOperation is a special case operation.  It actually behaves in nearly a
 * completely different manner than a normal operation.  The reason for this is that
 * essentially, it uses a quasi variable called _INPUT in order to execute the given
 * loop body on each element of the input array.  This the loop body references
 * _INPUT that becomes the iterator, so for example, in the for each you could have:
 * (_INPUT + 5) and it would add 5 to each element of the input array and return the results.
 */

public class ForEachOperation extends Operation {
   
   private static final long serialVersionUID = 6150340812553227225L;
   
   /**
    * Fixed operand slots read and written by the getters and setters below.
    */
   private static final transient int INPUT_ARRAY_OPERAND = 0;
   private static final transient int LOOP_BODY_OPERAND = 1;
   
   /**
    * Used as suffixes of stack.peekVariableNameOnStack(), so a prefix P gives the variable names
    * P_INPUT and P_OUTPUT.
    */
   public static final transient String LOOP_VARIABLE_INPUT_NAME = "_INPUT";
   public static final transient String LOOP_VARIABLE_OUTPUT_NAME = "_OUTPUT";
   
   
   private Expression.Type inputType;
   private Expression.Type outputType;
      
   /**
    * For use with reflection/migrations ONLY!
    */
   public ForEachOperation() {
   }
   
   public ForEachOperation(Expression.Type inputType) {
      super(2);
      this.inputType = inputType;
      // Output type starts as TYPE_DOES_NOT_EXIST, so evaluate builds no output array until
      // setOutputType is called with a real type.
      this.outputType = Expression.Type.TYPE_DOES_NOT_EXIST;
   }
   
   
   
   public ForEachOperation(ForEachOperation copyFrom) throws InstantiationException {
      super(copyFrom);
      this.inputType = copyFrom.inputType;
      this.outputType = copyFrom.outputType;
   }
   
   
   
   public Expression.Type getInputType() {
      return inputType;
   }
   
   
   public void setInputType(Expression.Type type) {
      this.inputType = type;
   }
   
   

   /**
    * Installs an empty input array of unknown element type and a new empty loop body; both setters
    * also link the operand back to this operation as its parent.
    */
   public void initializeNew() {
      setInputArrayOperand(new ArrayValue(Expression.Type.TYPE_DOES_NOT_EXIST));
      setLoopBody(new VariableListMapOperation());
   }
   
   @Override
   public Expression.Type getType(IVariableStack stack) {
      // Always a map, because evaluate returns a MapValue whether or not an output array is built.
      return Expression.Type.TYPE_MAP;
   }
   
   
   
   public void setOutputType(Expression.Type type) {
      this.outputType = type;
   }
   
   

   @Override
   public Value evaluate(IVariableStack stack) {
      MapValue returnMap = new MapValue();

      // Special handling for loop on array of map
      boolean mapType = false;
      
      List<String> names = new ArrayList<String>();
      // Only the first element is inspected: if it is a map, its field names are reused for every
      // element, and every later element is cast to MapValue.
      if (getInputArrayOperand().getArraySize() > 0) {
         Value currentValue = getInputArrayOperand().getArrayElement(0);
         if (currentValue.getType() == Expression.Type.TYPE_MAP) {
            mapType = true;
            MapValue currentRow = (MapValue) currentValue;
            Iterator<String> itr = currentRow.getElementNameIterator();
            while (itr.hasNext()) {
               names.add(itr.next());
            }
         }
      }
      // The body is reset and its returnable variables are removed from the stack, so the first
      // iteration does not see values left under those names.
      getLoopBodyOperand().reset();
      Variable []vars = getLoopBodyOperand().getReturnableVariables();
      for (int i = 0; i < vars.length; i++) {
         stack.removeValue(vars[i].getName());
      }
      List<Value> cells = new ArrayList<Value>();
      
      for (int i = 0; i < getInputArrayOperand().getArraySize(); i++) {
         Value currentValue = getInputArrayOperand().getArrayElement(i);

         if (mapType) {
            MapValue currentRow = (MapValue) currentValue;
            for (int j = 0; j < names.size(); j++) {
               String name = names.get(j);
               stack.putValue(name, currentRow.getElement(name));
            }
            
         } else {
            // Non-map elements are evaluated first and bound as P_INPUT for the body to read.
            stack.putValue(stack.peekVariableNameOnStack() + LOOP_VARIABLE_INPUT_NAME, currentValue.evaluate(stack));            
         }
         MapValue iterMap = (MapValue)getLoopBodyOperand().evaluate(stack);
         
         // A body that sets P_OUTPUT contributes that value under key P plus the index, e.g. key
         // P2 on the third iteration, and appends it to cells in iteration order.
         if (iterMap.getElement(stack.peekVariableNameOnStack() + LOOP_VARIABLE_OUTPUT_NAME) != null) {
            returnMap.addElement(
                  stack.peekVariableNameOnStack() + i, 
                  iterMap.getElement(stack.peekVariableNameOnStack() + LOOP_VARIABLE_OUTPUT_NAME));
            cells.add(iterMap.getElement(stack.peekVariableNameOnStack() + LOOP_VARIABLE_OUTPUT_NAME));
            // Removing P_OUTPUT stops the next iteration from seeing this iteration's output.
            stack.removeValue(stack.peekVariableNameOnStack() + LOOP_VARIABLE_OUTPUT_NAME);
         }
         
         // Merge this iteration's variables into the result, a null value never replaces an existing one
         Iterator<String> iter = iterMap.getElementNameIterator();
         while (iter.hasNext()) {
            String name = iter.next();
            // The output key is skipped case-insensitively, since it was already stored under its
            // indexed name.
            if (!name.equalsIgnoreCase(stack.peekVariableNameOnStack() + LOOP_VARIABLE_OUTPUT_NAME)) {
               Value iterVal = iterMap.getElement(name);
               // Example: if iteration 0 yields total = 5 and iteration 1 yields a null total, 5
               // stays; a later non-null total does overwrite it.
               if (iterVal == null || iterVal.isNull()) {
                  if (returnMap.getElement(name) == null) {
                     returnMap.addElement(name, iterMap.getElement(name));
                  }
               } else {
                  returnMap.addElement(name, iterMap.getElement(name));
               }
            }
         }
      }

      // Removes the per-element bindings: the field names in the map case, or P_INPUT otherwise.
      if (mapType) {
         for (int i = 0; i < names.size(); i++) {
            stack.removeValue(names.get(i));
         }
      } else {
         stack.removeValue(stack.peekVariableNameOnStack() + LOOP_VARIABLE_INPUT_NAME);
      }

      // The outputs are collected into an array of outputType, in input order, and put both on the
      // stack and in the result map under the bare prefix P.
      if (outputType != Expression.Type.TYPE_DOES_NOT_EXIST) {
         Value array = buildArray(cells);
         stack.putValue(stack.peekVariableNameOnStack(), array);
         returnMap.addElement(stack.peekVariableNameOnStack(), array);
      }

      return returnMap;
   }
   
   private Value buildArray(List<Value> cells) {
      return new ArrayValue(outputType, cells);
   }



   @Override
   public String getDisplayString() {
      // Has no textual form and returns null.
      return null;
   }

   

   @Override
   public String getEvaluationString() {
      // Has no evaluation string and returns null.
      return null;
   }
   
   

   @Override
   public void debugDumpTree(String baseStr) {
      getInputArrayOperand().debugDumpTree(baseStr + " ");
      getLoopBodyOperand().debugDumpTree(baseStr + " ");
   }
   
   public ArrayValue getInputArrayOperand() {
      return (ArrayValue)getOperandAt(INPUT_ARRAY_OPERAND);
   }
   
   public VariableListMapOperation getLoopBodyOperand() {
      return (VariableListMapOperation)getOperandAt(LOOP_BODY_OPERAND);
   }
   
   @NoMigration
   public void setInputArrayOperand(ArrayValue val) {
      setOperandAt(INPUT_ARRAY_OPERAND, val);
      getOperandAt(INPUT_ARRAY_OPERAND).setParentExpression(this);
   }
   
   @NoMigration
   public void setLoopBody(VariableListMapOperation mapOper) {
      setOperandAt(LOOP_BODY_OPERAND, mapOper);
      getOperandAt(LOOP_BODY_OPERAND).setParentExpression(this);
   }
   
   

   /**
    * Adds a placeholder of inputType as P_INPUT so the body can be type-checked. It then checks
    * that both operands exist, that the array is non-empty and that each element's type matches
    * inputType exactly. Errors from the body and the elements are gathered as well.
    */
   @Override
   public ValidationError isValidExpression(VariableStack stack) {
      // Put in the _INPUT value
      stack.putValue(stack.peekVariableNameOnStack() +  LOOP_VARIABLE_INPUT_NAME,
            ValueFactory.createTypedValue(inputType), null);

      ValidationError status = new ValidationError(this);
      
      if (getOperandAt(INPUT_ARRAY_OPERAND) == null) {
         status.addErrorMessage(new ErrorMessage("No input array is specified.", ErrorMessage.Severity.ERROR));
      } else {
         ArrayValue inputs = getInputArrayOperand();
         if (inputs.getArraySize() < 1) {
            status.addErrorMessage(new ErrorMessage("No input array values specified", ErrorMessage.Severity.ERROR));
         }
      }
      
      if (getOperandAt(LOOP_BODY_OPERAND) == null) {
         status.addErrorMessage(new ErrorMessage("No loop body is specified.", ErrorMessage.Severity.ERROR));
      } else {
         status.addErrorMessages(getOperandAt(LOOP_BODY_OPERAND).isValidExpression(stack).getErrors());
      }
      
      if (getOperandAt(INPUT_ARRAY_OPERAND) != null) {
         for (int i = 0; i < getInputArrayOperand().getArraySize(); i++) {
            Value currentValue = getInputArrayOperand().getArrayElement(i);
            if (getInputType() != currentValue.getType(stack)) {
               status.addErrorMessage(new ErrorMessage("Input array value: " + currentValue.getDisplayString() + " is the wrong type", ErrorMessage.Severity.ERROR));
            }
            status.addErrorMessages(currentValue.isValidExpression(stack).getErrors());
         }
      }
      
      // The placeholder is removed after all checks, so validation leaves no P_INPUT on the stack.
      stack.removeValue(stack.peekVariableNameOnStack() + LOOP_VARIABLE_INPUT_NAME);
      
      return status;
   }
   
   

   @Override
   public int getDefaultOperandCount() {
      return 2;
   }



   public Expression.Type getOutputType() {
      return outputType;
   }
   

   @Override
   public int hashCode() {
      int hash = super.hashCode();
      // A null type contributes the constant 23, so the hash can still be computed on an instance
      // made by the no-argument constructor.
      hash = hash * 37 + (inputType != null ? inputType.hashCode() : 23);
      hash = hash * 37 + (outputType != null ? outputType.hashCode() : 23);
      return hash;
   }

}
