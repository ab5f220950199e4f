/*
 * Map-typed variable backed by a MapValue of named element values, with helpers to add, clear and
 * read elements. When the variable's value is a ForEachOperation or IfOperation,
 * addVariableToStack publishes the variables that operation returns, and for a loop also an array
 * variable plus one indexed entry per input element, rather than the map itself. Equality and
 * hashing include the MapValue.
 */
package com.ali.expressions.variable;

import com.ali.expressions.Expression;
import com.ali.expressions.IValueOwner;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;
import com.ali.expressions.VariableUtil;
import com.ali.expressions.operation.ForEachOperation;
import com.ali.expressions.operation.IfOperation;
import com.ali.expressions.operation.VariableListMapOperation;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

import java.util.Collection;
import java.util.Map;

public class MapVariable extends Variable {

   private static final transient long serialVersionUID = -8229745151611017266L;
   /**
    * Starts as an empty MapValue; only the name constructor also passes it to setValue, and
    * setMapValue changes this field without touching getValue().
    */
   private MapValue mapValue = new MapValue();

   public MapVariable() {
      super();
   }

   public MapVariable(String name) {
      super(name);
      setValue(mapValue);
   }

   public MapVariable(MapVariable copyFrom) throws InstantiationException {
      super(copyFrom);
      // A copy whose value is not a MapValue keeps the fresh empty MapValue from the field
      // initializer.
      if (getValue() instanceof MapValue) {
         mapValue = (MapValue) getValue();
      }
   }

   public MapValue getMapValue() {
      return mapValue;
   }

   public void setMapValue(MapValue mapValue) {
      this.mapValue = mapValue;
   }

   @Override
   public Expression.Type getType(IVariableStack stack) {
      return Expression.Type.TYPE_MAP;
   }

   public void addElement(String elementName, Value elementValue) {
      mapValue.addElement(elementName, elementValue);
   }

   public void clearElements() {
      mapValue.clearElements();
   }

   public Map<String, Value> getElements() {
      return mapValue.getMap();
   }

   public Collection<Value> getValues() {
      return mapValue.getMap().values();
   }

   /**
    * Demo entry point: builds a three-element map and prints its evaluation string.
    */
   public static void main(String[] args) {
      MapVariable map = new MapVariable("map");
      map.addElement("one", new StringValue("1"));
      map.addElement("two", new StringValue("2"));
      map.addElement("three", new StringValue("3"));
      System.out.println(map.getEvaluationString());
   }
   
   /**
    * Does not call super, so for any value other than the two operations below nothing is added to
    * the stack.
    */
   @Override
   public void addVariableToStack(VariableStack stack, IValueOwner varOwner) {

      if(value instanceof ForEachOperation){
         ForEachOperation forEach = (ForEachOperation)value;
         
         VariableListMapOperation mapOp = forEach.getLoopBodyOperand();
         Variable [] vars = mapOp.getReturnableVariables();
         for(int i=0; i< vars.length; i++){
            vars[i].addVariableToStack(stack, varOwner);
         }
         
         Expression.Type outType = forEach.getOutputType();
         if(outType != Expression.Type.TYPE_DOES_NOT_EXIST){
            Variable av = VariableUtil.createArrayVariable(getName(), outType);
            av.addVariableToStack(stack, varOwner);   
      
            // Each input element gets an entry named name plus its index holding a fresh value of
            // the loop's output type; a variable m over a three-element input adds m0, m1 and m2.
            int cnt = forEach.getInputArrayOperand().getArraySize();
            for(int i=0; i<cnt; i++){
               stack.putValue( name+i, ValueFactory.createTypedValue(forEach.getOutputType()), varOwner );
            }
         }
      }
      else if(value instanceof IfOperation){
         IfOperation ifOper = (IfOperation)value;
         // The then branch must be a VariableListMapOperation or this cast throws
         // ClassCastException; the else branch is not consulted.
         VariableListMapOperation mapOp = (VariableListMapOperation)ifOper.getThenExpression();
         Variable [] vars = mapOp.getReturnableVariables();
         for(int i=0; i< vars.length; i++){
            vars[i].addVariableToStack(stack, varOwner);
         }
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (!super.equals(obj))
         return false;
      if (getClass() != obj.getClass())
         return false;
      MapVariable other = (MapVariable) obj;
      if (mapValue == null) {
         if (other.mapValue != null)
            return false;
      }
      else if (!mapValue.equals(other.mapValue))
         return false;
      return true;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + ((mapValue == null) ? 0 : mapValue.hashCode());
      return result;
   }

   
   
}
