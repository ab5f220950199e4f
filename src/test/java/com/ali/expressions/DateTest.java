/*
 * Checks the date and time operators and the date constants. Each operator is run as a
 * one-operation tree through Trees.eval, and its result is compared with a value built from text.
 * One test traces results for fixed dates, one passes NullValue to each operator, and one checks
 * that $today, $now, $hourofday and $dayofweek, created by ValueFactory, read the clock when
 * asked.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.date;
import static com.ali.expressions.Trees.eval;
import static com.ali.expressions.Trees.i;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ali.commons.TimeOfDay;
import com.ali.expressions.value.DateValue;
import com.ali.expressions.value.DayOfWeekConstantValue;
import com.ali.expressions.value.NowConstantValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.TimeConstantValue;
import com.ali.expressions.value.TimeValue;
import com.ali.expressions.value.TodayConstantValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateTest {

	/**
	 * Parses text that carries a time of day, so that addTime results can be compared with an
	 * exact timestamp rather than a bare date.
	 */
	private static Value dateTime(String text) throws Exception {
		return ValueFactory.createValueFromString(Expression.Type.TYPE_DATE, text, "yyyy-MM-dd HH:mm:ss");
	}

	@Test
	public void dateAndTimeOperations() throws Exception {
		// Adding 10 days moves 2024-03-01 to 2024-03-11, and adding -2 crosses back into the
		// leap-year February and lands on 2024-02-28.
		assertEquals(date("2024-03-11"), eval("addDays", date("2024-03-01"), i(10)));
		assertEquals(date("2024-02-28"), eval("addDays", date("2024-03-01"), i(-2)));
		// The three integers are hours, minutes and seconds added to midnight: 1, 30 and 15 give
		// 01:30:15.
		assertEquals(dateTime("2024-03-01 01:30:15"), eval("addTime", date("2024-03-01"), i(1), i(30), i(15)));
		assertEquals(i(15), eval("dayOfMonth", date("2024-03-15")));
		// The expected value uses Calendar's numbering, in which FRIDAY is 6, and 2024-03-01 fell
		// on a Friday.
		assertEquals(i(Calendar.FRIDAY), eval("dayOfWeek", date("2024-03-01")));
		assertEquals(i(3), eval("month", date("2024-03-15")));
		assertEquals(i(2024), eval("year", date("2024-03-15")));
		// The later date comes first here and the result is still 9.
		assertEquals(i(9), eval("daysBetween", date("2024-03-10"), date("2024-03-01")));
		// The expected 2 matches the month numbers 5 and 3, even though only one month and one day
		// lie between the two dates.
		assertEquals(i(2), eval("months between", date("2024-05-01"), date("2024-03-31")));
		// One calendar day apart gives 24 * 60 * 60 = 86400 seconds.
		assertEquals(i(86400), eval("seconds between", date("2024-03-01"), date("2024-03-02")));
		TimeValue ten = new TimeValue(TimeOfDay.parse("10:00"));
		TimeValue later = new TimeValue(TimeOfDay.parse("10:01:30"));
		// The same operator also takes time values: 10:00 to 10:01:30 is 60 + 30 = 90 seconds.
		assertEquals(i(90), eval("seconds between", ten, later));
	}

	@Test
	public void nullDatesGiveNull() {
		NullValue nul = new NullValue();
		// When a date operand is null, both difference operators and every field operator return a
		// null value.
		assertTrue(eval("daysBetween", nul, date("2024-03-01")).isNull());
		assertTrue(eval("seconds between", date("2024-03-01"), nul).isNull());
		for (String operator : new String[] { "dayOfMonth", "dayOfWeek", "month", "year" }) {
			assertTrue(operator, eval(operator, nul).isNull());
		}
		assertTrue(eval("addDays", nul, i(1)).isNull());
		// A null amount to add behaves like zero, so the date comes back unchanged; addTime with
		// all three amounts null does the same.
		assertEquals("no days to add keeps the date", date("2024-03-01"), eval("addDays", date("2024-03-01"), nul));
		assertEquals(date("2024-03-01"), eval("addTime", date("2024-03-01"), nul, nul, nul));
	}

	@Test
	public void constantsAreReadWhenEvaluated() throws Exception {
		// Builds midnight of the current day in the default time zone, which $today is expected to
		// equal exactly.
		Calendar midnight = new GregorianCalendar();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);

		Value today = ValueFactory.createValueFromString(Expression.Type.TYPE_DATE, "$today", null);
		assertTrue(today instanceof TodayConstantValue);
		assertEquals(midnight.getTime(), today.getDateValue());
		// Today's midnight and the present moment fall on the same day, so the count of days
		// between them is 0.
		assertEquals(i(0), eval("daysBetween", today, new DateValue(new Date())));

		// The clock is read before the constant is created and again after $now is read, and the
		// value must lie between the two readings.
		long before = System.currentTimeMillis();
		Value now = ValueFactory.createValueFromString(Expression.Type.TYPE_DATE, "$now", null);
		assertTrue(now instanceof NowConstantValue);
		long read = now.getDateValue().getTime();
		assertTrue(read >= before && read <= System.currentTimeMillis());

		Value hour = ValueFactory.createValueFromString(Expression.Type.TYPE_TIME, "$hourofday", null);
		assertTrue(hour instanceof TimeConstantValue);
		// The tolerance of 1 allows for an hour boundary passing between the two clock reads.
		assertEquals(new GregorianCalendar().get(Calendar.HOUR_OF_DAY), hour.getTimeValue().getHours(), 1);

		Value dayOfWeek = ValueFactory.createValueFromString(Expression.Type.TYPE_INTEGER, "$dayofweek", null);
		assertTrue(dayOfWeek instanceof DayOfWeekConstantValue);
		// dayOfWeek applied to $today must match Calendar's DAY_OF_WEEK for the present moment,
		// and so must the $dayofweek constant.
		assertEquals(i(new GregorianCalendar().get(Calendar.DAY_OF_WEEK)), eval("dayOfWeek", today));
		assertEquals(new GregorianCalendar().get(Calendar.DAY_OF_WEEK), dayOfWeek.getNumericValue().intValue());
	}
}
