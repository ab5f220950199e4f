/*
 * Counts whole calendar months from the right date to the left date by comparing only their year
 * and month fields. Both inputs must be convertible to dates, or a RuntimeException is raised. The
 * result is always an integer, which both getType overloads report without inspecting the
 * operands.
 */
package com.ali.expressions.operation;

import com.ali.expressions.IVariableStack;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.Value;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * An operator which determines the number of months between two dates.
 *
 */
public class MonthsBetweenOperation extends BinaryOperation {
    private static final long   serialVersionUID     = 6892365342627213121L;

    /**
     * Type key for the months between operation.
     */
    private static final transient Type[][][] MONTHSBETWEEN_VALIDATION_KEY = {{
                                                               {Type.TYPE_DATE},
                                                               {Type.TYPE_DATE},
                                                               {Type.TYPE_INTEGER}
                                                           }};

    public MonthsBetweenOperation(final MonthsBetweenOperation copyFrom)
            throws InstantiationException {
        super(copyFrom);
    }

    /**
     * Creates a new MonthsBetweenOperation object.
     */
    public MonthsBetweenOperation() {
    }

    /**
     * returns TYPE_INTEGER.
     *
     * @return the type
     */
    @Override
	public Type getType() {
        // Both overloads return integer without evaluating operands, unlike the arithmetic
        // operations, which inspect operand types.
        return Type.TYPE_INTEGER;
    }

    @Override
	public Type getType(final IVariableStack stack) {
        return Type.TYPE_INTEGER;
    }

    @Override
	public Value binaryEvaluate(final IVariableStack stack, final Value leftValue, final Value rightValue) {
        if (!(leftValue.canBeDate() && rightValue.canBeDate())) {
            throw new RuntimeException("One of the inputs to operation '" +
                getOperatorString() + "' was not a date.");
        }

        // getInstance uses the default time zone and locale, which decide the year and month a
        // given date falls in.
        final Calendar leftCal = GregorianCalendar.getInstance();
        leftCal.setTime(leftValue.getDateValue());

        final Calendar rightCal = GregorianCalendar.getInstance();
        rightCal.setTime(rightValue.getDateValue());

        // the day of the month is ignored
        final int yearDiff = leftCal.get(Calendar.YEAR) -
            rightCal.get(Calendar.YEAR);
        final int monthDiff = leftCal.get(Calendar.MONTH) -
            rightCal.get(Calendar.MONTH);

        // Example: a left date in March and a right date in November of the previous year give 12
        // * 1 + (2 - 10) = 4. A left date earlier than the right gives a negative count, and the
        // 1st and 31st of the same month give 0.
        final int monthsBetween = (12 * yearDiff) + monthDiff;

        return new IntegerValue(monthsBetween);
    }

    public static String getOperatorString() {
        return "months between";
    }

    static Type[][][] getValidationKey() {
        return MONTHSBETWEEN_VALIDATION_KEY;
    }

}
