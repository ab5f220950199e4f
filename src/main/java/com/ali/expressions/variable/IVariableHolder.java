/*
 * Declares an ordered collection of Variable objects addressed by index or by name, with insert,
 * move, replace and removal operations, plus queries that return VariableStack views of the inputs
 * available to a variable and of the collected outputs.
 */
package com.ali.expressions.variable;

import com.ali.expressions.VariableStack;

/**
 * An interface which identifies an ordered collection of Variables.
 */
public interface IVariableHolder {

   /**
    * Distinct int codes 0 to 4 with no behaviour of their own here; callers passing a location to
    * insertVariable must agree with implementers on what each means.
    */
   public static final int BEFORE = 0;
   public static final int AFTER  = 1;
   public static final int LAST   = 2;
   public static final int UP     = 3;
   public static final int DOWN   = 4;

   public void moveVariableUp(Variable var);
   public void moveVariableDown(Variable var);
   public void insertVariable( Variable var, Variable atVar, int location );
   public void insertVariableAt( int index, Variable var );
   public void addVariable(Variable var);
   public Variable getVariableAt(int index);
   public Variable getVariable(String varName);
   public Variable removeVariableAt(int index);
   public Variable removeVariable(String varName);
   public int getVariableCount();
   public VariableStack getAvailableInputs(Variable variable);
   public VariableStack getAvailableInputsInHolder(Variable variable);
   public VariableStack collectOutputs();
   public void replaceVariable( Variable oldVariable, Variable newVariable);
}
