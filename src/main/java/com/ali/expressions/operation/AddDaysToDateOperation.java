package com.ali.expressions.operation;

import com.ali.commons.migration.NoMigration;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.DateValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddDaysToDateOperation extends FunctionOperation {
	private static final transient long serialVersionUID = -650345372225488309L;

	// this should maybe use a binary operation instead, but date is not
	// a boolean value in that we want to pass date objects and NOT
	// evaluate them for validity.  we should perhaps have another class
	// of binary operations specifically for date purposes.
	
	
	private static final transient Type[][][] ADDDAYS_VALIDATION_KEY = {
    {
      {Type.TYPE_DATE},
      {Type.TYPE_INTEGER, Type.TYPE_REAL},
      {Type.TYPE_DATE}
    }
  };

  public AddDaysToDateOperation() {
    super(2);
  }
  
  public AddDaysToDateOperation(AddDaysToDateOperation copyFrom) throws InstantiationException {
    super(copyFrom);
  }
  
  @NoMigration
  public void setDate(Expression exp) {
    setOperandAt(0,exp);
  }

  @NoMigration
  public void setDays(Expression exp) {
    setOperandAt(1,exp);
  }

  public Type getType(IVariableStack stack) {
    return Type.TYPE_DATE;
  }

  public Value evaluate(IVariableStack stack) {
    Value dateVal = getOperandAt(0).evaluate(stack);
    // Both operands are evaluated before any null check.
    Value daysVal = getOperandAt(1).evaluate(stack);

    // if input is null return null
    if (dateVal.isNull()) {
      // A null date gives null regardless of days.
      return new NullValue();
    }

    // cannot add to a null value.
    // this could be changed to return null, but i think it is okay
    // to return the original value.
    if (daysVal.isNull()) {
    	// Null days return the same date unchanged rather than null.
    	return new DateValue(dateVal.getDateValue());
    }

    Date dt = dateVal.getDateValue();
    // Uses the default time zone; adding days keeps the local time of day.
    Calendar cal = new GregorianCalendar();
    cal.setTime(dt);
    
    // Real days are truncated toward zero: 2.9 adds 2 and -1.5 subtracts 1. Calendar.add carries
    // across months and years: Dec 31 + 1 gives Jan 1.
    cal.add(Calendar.DAY_OF_YEAR, daysVal.getNumericValue().intValue());
    
    return new DateValue(cal.getTime());
  }
  
  public static String getOperatorString() {
    return "addDays";
  }
  
  public String getOperandName(int ndx) {
    String retval = "";
      switch(ndx) {
        case 0:
          retval = "date";
          break;
        case 1:
          retval = "days";
          break;
        default:
          retval = super.getOperandName(ndx);
      }
      
      return retval;
  }
  
  static Type[][][] getValidationKey() {
    return ADDDAYS_VALIDATION_KEY;
  }

  public int getDefaultOperandCount() {
    return 2;
  }
}
