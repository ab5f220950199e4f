/*
 * Date function that shifts a date by hours, minutes and seconds, given as four operands. All
 * operands are evaluated first. A null date gives a null result, while a null amount is simply
 * skipped and the other amounts still apply. The shifts run through a GregorianCalendar in the
 * default time zone, so overflow carries into larger fields.
 */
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

public class AddTimeToDateOperation extends FunctionOperation {
	private static final transient long serialVersionUID = -7436413089489994228L;

	// this should maybe use a binary operation instead, but date is not
	// a boolean value in that we want to pass date objects and NOT
	// evaluate them for validity.  we should perhaps have another class
	// of binary operations specifically for date purposes.
	
	
	private static final transient Type[][][] ADDTIME_VALIDATION_KEY = {
    {
      {Type.TYPE_DATE},
      {Type.TYPE_INTEGER, Type.TYPE_REAL, Type.TYPE_NULL},
      {Type.TYPE_INTEGER, Type.TYPE_REAL, Type.TYPE_NULL},
      {Type.TYPE_INTEGER, Type.TYPE_REAL, Type.TYPE_NULL},
      {Type.TYPE_DATE}
    }
  };

  public AddTimeToDateOperation() {
    super(4);
  }
  
  public AddTimeToDateOperation(AddTimeToDateOperation copyFrom) throws InstantiationException {
    super(copyFrom);
  }
  
  @NoMigration
  public void setDate(Expression exp) {
    setOperandAt(0,exp);
  }

  @NoMigration
  public void setHours(Expression exp) {
    setOperandAt(1,exp);
  }

  @NoMigration
  public void setMinutes(Expression exp) {
    setOperandAt(2,exp);
  }

  @NoMigration
  public void setSeconds(Expression exp) {
    setOperandAt(3,exp);
  }

  public Type getType(IVariableStack stack) {
    return Type.TYPE_DATE;
  }

  /**
   * All four operands are evaluated before the null-date check, so each one is evaluated even when
   * the result turns out null.
   */
  public Value evaluate(IVariableStack stack) {
    Value dateVal = getOperandAt(0).evaluate(stack);
    Value hoursVal = getOperandAt(1).evaluate(stack);
    Value minutesVal = getOperandAt(2).evaluate(stack);
    Value secondsVal = getOperandAt(3).evaluate(stack);

    // if input is null return null
    if (dateVal.isNull()) {
      return new NullValue();
    }

    Date dt = dateVal.getDateValue();
    Calendar cal = new GregorianCalendar();
    cal.setTime(dt);
    
    // intValue truncates each amount: 1.9 hours adds 1 hour, not 1 hour 54 minutes. Negative
    // amounts move the date backward.
    if (hoursVal != null && !hoursVal.isNull()) {
      cal.add(Calendar.HOUR_OF_DAY, hoursVal.getNumericValue().intValue());
    }

    if (minutesVal != null && !minutesVal.isNull()) {
      // Calendar.add carries overflow into the hour, so adding 90 minutes to 10:45 gives 12:15.
      cal.add(Calendar.MINUTE, minutesVal.getNumericValue().intValue());
    }

    if (secondsVal != null && !secondsVal.isNull()) {
      cal.add(Calendar.SECOND, secondsVal.getNumericValue().intValue());
    }
    
    // The calendar holds its own copy of the time, so the evaluated date object is left unchanged
    // and a new DateValue is returned.
    return new DateValue(cal.getTime());
  }
  
  public static String getOperatorString() {
    return "addTime";
  }
  
  public String getOperandName(int ndx) {
    String retval = "";
      switch(ndx) {
        case 0:
          retval = "date";
          break;
        case 1:
          retval = "hours";
          break;
        case 2:
          retval = "minutes";
          break;
        case 3:
          retval = "seconds";
          break;
        default:
          retval = super.getOperandName(ndx);
      }
      
      return retval;
  }
  
  static Type[][][] getValidationKey() {
    return ADDTIME_VALIDATION_KEY;
  }

  public int getDefaultOperandCount() {
    return 4;
  }
}
