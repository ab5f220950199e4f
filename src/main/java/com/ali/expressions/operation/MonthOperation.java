/*
 * Extracts the month number of a date operand as an integer from 1 to 12, returning a null value
 * when the operand is null.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.Value;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Operation which returns the month from a date.
 *
 */
public class MonthOperation extends FunctionOperation {
    private static final long   serialVersionUID     = -5461023614072883951L;

    /**
     * Type key for the month operation.
     */
    private static final transient Type[][][] MONTH_VALIDATION_KEY = {{
                                                         {Type.TYPE_DATE},
                                                         {Type.TYPE_INTEGER}
                                                     }};

    public MonthOperation(final MonthOperation copyFrom) throws InstantiationException {
        super(copyFrom);
    }

    /**
     * Creates a new MonthOperation object.
     */
    public MonthOperation() {
        // Exactly one operand slot, which evaluate reads at index 0 and getOperandName names date.
        super(1);
    }

    @Override
	public Type getType(final IVariableStack stack) {
        return Type.TYPE_INTEGER;
    }

    @Override
	public Value evaluate(final IVariableStack stack) {
        final Value v = this.getOperandAt(0).evaluate(stack);

        if (v.isNull()) {
            return new NullValue();
        } else {
            final Date dt = v.getDateValue();
            // The calendar uses the JVM's default time zone and locale, so a date near midnight at
            // a month boundary can land in a different month depending on that zone.
            final Calendar cal = new GregorianCalendar();
            cal.setTime(dt);
            // Calendar.MONTH counts from zero, so a March date reads 2 and is returned as 3.
            final int val = cal.get(Calendar.MONTH) + 1; // January==0

            return new IntegerValue(val);
        }
    }

    public static String getOperatorString() {
        return "month";
    }

    static Type[][][] getValidationKey() {
        // Returned as is, unlike the arithmetic operations, which pass their key through
        // MathOperationsUtil.generateValidationKey.
        return MONTH_VALIDATION_KEY;
    }

    /**
     * default operand count.
     */
	@Override
	public int getDefaultOperandCount() {
		return 1;
	}

    /**
	 * argument{s} names.
	 */
    @Override
	public String getOperandName(int ndx) {
        switch (ndx) {
			case 0: { return "date"; }
			default: { return super.getOperandName(ndx); }
		}

	}
}
