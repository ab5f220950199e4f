/*
 * Checks ValueFactory and the value classes. The tests cover empty values for each type, values
 * parsed from text with and without a format, and Java objects wrapped with or without a target
 * type. They also cover compare, equals and display strings. Text that cannot be parsed gives a
 * null value in every case tested except time, where a ParseException is thrown.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.array;
import static com.ali.expressions.Trees.date;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ali.commons.TimeOfDay;
import com.ali.expressions.value.ArrayValue;
import com.ali.expressions.value.BooleanValue;
import com.ali.expressions.value.DateValue;
import com.ali.expressions.value.IntegerValue;
import com.ali.expressions.value.MapValue;
import com.ali.expressions.value.NullValue;
import com.ali.expressions.value.ObjectValue;
import com.ali.expressions.value.RealValue;
import com.ali.expressions.value.StringValue;
import com.ali.expressions.value.TimeValue;
import com.ali.expressions.value.Value;
import com.ali.expressions.value.ValueFactory;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ValueTest {

	private static final Expression.Type INT = Expression.Type.TYPE_INTEGER;

	private static Value fromString(Expression.Type type, String text, String format) throws ParseException {
		return ValueFactory.createValueFromString(type, text, format);
	}

	@Test
	public void typedValues() {
		assertTrue(ValueFactory.createTypedValue(INT) instanceof IntegerValue);
		assertTrue(ValueFactory.createTypedValue(Expression.Type.TYPE_REAL) instanceof RealValue);
		assertTrue(ValueFactory.createTypedValue(Expression.Type.TYPE_STRING) instanceof StringValue);
		assertTrue(ValueFactory.createTypedValue(Expression.Type.TYPE_TIME) instanceof TimeValue);
		assertTrue(ValueFactory.createTypedValue(Expression.Type.TYPE_OBJECT) instanceof ObjectValue);
		assertTrue(ValueFactory.createTypedValue(Expression.Type.TYPE_MAP) instanceof MapValue);
		// TYPE_NULL gives a value that reports isNull.
		assertTrue(ValueFactory.createTypedValue(Expression.Type.TYPE_NULL).isNull());
		// An array type is kept exactly rather than reduced to a general array.
		assertEquals(Expression.Type.TYPE_ARRAY_DATE, ValueFactory.createTypedValue(Expression.Type.TYPE_ARRAY_DATE).getType());
		for (Expression.Type type : Expression.Type.getVariableLHSTypes()) {
			assertEquals(type, ValueFactory.createTypedValue(type).getType());
		}
		// Five constant values are expected, the date constants among them.
		assertEquals(5, ValueFactory.getConstantValues().length);
	}

	@Test
	public void valuesFromStrings() throws Exception {
		// The surrounding spaces and the grouping comma are dropped before the integer is read.
		assertEquals(i(1234), fromString(INT, " 1,234 ", null));
		assertEquals(r(1.5), fromString(Expression.Type.TYPE_REAL, "1.5", null));
		assertEquals(r(1234.5), fromString(Expression.Type.TYPE_REAL, "1234.50", "0.00"));
		assertEquals(date("2024-03-01"), fromString(Expression.Type.TYPE_DATE, "01.03.2024", "dd.MM.yyyy"));
		// With no format, text that includes milliseconds is still read, and it equals the same
		// moment parsed with an explicit seconds pattern.
		assertEquals(fromString(Expression.Type.TYPE_DATE, "2024-03-01 10:20:30", "yyyy-MM-dd HH:mm:ss"),
				fromString(Expression.Type.TYPE_DATE, "2024-03-01 10:20:30.000", null));
		assertEquals(new TimeValue(new TimeOfDay(10, 30, 0)), fromString(Expression.Type.TYPE_TIME, "10:30", null));
		assertEquals(new TimeValue(new TimeOfDay(7, 5, 9)), fromString(Expression.Type.TYPE_TIME, "07:05:09", null));
		// A string keeps its spaces, while boolean text is trimmed before it is read.
		assertEquals(s(" x "), fromString(Expression.Type.TYPE_STRING, " x ", null));
		assertEquals(BooleanValue.TRUE, fromString(Expression.Type.TYPE_BOOLEAN, " true ", null));
		// An array is read from a bracketed, comma-separated list, and "[]" gives an empty array.
		assertEquals(array(INT, i(1), i(2), i(3)), fromString(Expression.Type.TYPE_ARRAY_INTEGER, "[1,2,3]", null));
		assertEquals(array(INT), fromString(Expression.Type.TYPE_ARRAY_INTEGER, "[]", null));
		assertEquals(array(Expression.Type.TYPE_STRING, s("a"), s("b")), fromString(Expression.Type.TYPE_ARRAY_STRING, "[a,b]", null));
		// An element that cannot be parsed becomes a NullValue in its place, and the rest of the
		// array is still built.
		assertEquals(array(Expression.Type.TYPE_REAL, r(1.5), new NullValue()), fromString(Expression.Type.TYPE_ARRAY_REAL, "[1.5,x]", null));
		assertTrue(fromString(Expression.Type.TYPE_NULL, "anything", null).isNull());
	}

	@Test
	public void unparsableStringsGiveNull() throws Exception {
		assertTrue(fromString(INT, "12abc", null).isNull());
		assertTrue(fromString(INT, "", null).isNull());
		assertTrue(fromString(Expression.Type.TYPE_REAL, "1.2.3", null).isNull());
		// Month 13 gives null rather than rolling into the next year, and text that does not match
		// the given format also gives null.
		assertTrue(fromString(Expression.Type.TYPE_DATE, "2024-13-01", null).isNull());
		assertTrue(fromString(Expression.Type.TYPE_DATE, "2024-03-01", "dd.MM.yyyy").isNull());
		try {
			// Time is the only type here that throws on bad text instead of returning null.
			fromString(Expression.Type.TYPE_TIME, "10h30", null);
			fail("not a time");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void valuesFromObjects() {
		assertEquals(i(5), ValueFactory.createValueFromObject(5L));
		assertEquals(i(5), ValueFactory.createValueFromObject(5));
		assertEquals(i(5), ValueFactory.createValueFromObject(BigInteger.valueOf(5)));
		// Integers of every width become IntegerValue, including a BigInteger beyond the int
		// range.
		assertEquals(i(9000000000L), ValueFactory.createValueFromObject(BigInteger.valueOf(9000000000L)));
		// The float 2.5 is exact in binary, so it compares equal to the real 2.5.
		assertEquals(r(2.5), ValueFactory.createValueFromObject(2.5f));
		assertEquals(s("x"), ValueFactory.createValueFromObject("x"));
		assertEquals(BooleanValue.FALSE, ValueFactory.createValueFromObject(Boolean.FALSE));
		assertEquals(new DateValue(new Date(0)), ValueFactory.createValueFromObject(new Date(0)));
		assertEquals(new TimeValue(new TimeOfDay(1, 2, 3)), ValueFactory.createValueFromObject(new TimeOfDay(1, 2, 3)));
		assertTrue(ValueFactory.createValueFromObject((Object) null).isNull());
		Value same = i(1);
		// A Value passed in comes back as the same instance.
		assertSame(same, ValueFactory.createValueFromObject(same));
		// An unknown object type gives Java null, not a NullValue.
		assertNull(ValueFactory.createValueFromObject(new Object()));

		List<Object> list = Arrays.<Object>asList(1, 2);
		// List elements are converted one by one, and the array type is taken from them; an empty
		// list gives an empty array.
		ArrayValue fromList = (ArrayValue) ValueFactory.createValueFromObject(list);
		assertEquals(array(INT, i(1), i(2)), fromList);
		assertEquals(Expression.Type.TYPE_ARRAY_INTEGER, fromList.getType());
		assertEquals(0, ((ArrayValue) ValueFactory.createValueFromObject(Collections.emptyList())).getArraySize());

		// The proxy is wrapped as an ObjectValue that holds the same instance.
		IObjectProxy proxy = new CustomLogicTest.Pump();
		ObjectValue object = (ObjectValue) ValueFactory.createValueFromObject(proxy);
		assertSame(proxy, object.getValue());
		assertEquals(object, object);
		// ObjectValue equality is by identity: two wrappers of the same proxy are not equal.
		assertFalse(object.equals(new ObjectValue(proxy)));
	}

	@Test
	public void typedValuesFromObjects() {
		assertEquals(r(3), ValueFactory.createValueFromObject(Expression.Type.TYPE_REAL, 3));
		// With a target type, numbers are converted: 3 becomes 3.0, and 3.7 becomes 3 with the
		// fraction dropped.
		assertEquals(i(3), ValueFactory.createValueFromObject(INT, 3.7));
		assertEquals(s("3"), ValueFactory.createValueFromObject(Expression.Type.TYPE_STRING, 3));
		assertTrue(ValueFactory.createValueFromObject(INT, null).isNull());
		try {
			// A string with an integer target throws a RuntimeException whose message starts with
			// "Type mismatch".
			ValueFactory.createValueFromObject(INT, "3");
			fail("a string is not an integer");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().startsWith("Type mismatch"));
		}
	}

	@Test
	public void compareAndEquals() {
		// Numbers compare across integer and real: 2 against 2.0 gives 0. The stack argument is
		// null in every case here.
		assertEquals(0, i(2).compare(null, r(2.0)));
		assertEquals(1, r(2.5).compare(null, i(2)));
		// These two longs differ by one but would be the same as doubles, so the expected -1 shows
		// they are compared exactly.
		assertEquals(-1, i(Long.MAX_VALUE - 1).compare(null, i(Long.MAX_VALUE)));
		assertEquals(-1, r(Double.NEGATIVE_INFINITY).compare(null, i(Long.MIN_VALUE)));
		// A number compared with a string or a null value gives COMPARE_NOT_POSSIBLE.
		assertEquals(Value.COMPARE_NOT_POSSIBLE, i(2).compare(null, s("2")));
		assertEquals(Value.COMPARE_NOT_POSSIBLE, i(2).compare(null, new NullValue()));
		assertEquals(-1, s("a").compare(null, s("b")));
		assertEquals(1, s("b").compare(null, s("a")));
		assertEquals(Value.COMPARE_NOT_POSSIBLE, s("a").compare(null, i(1)));
		// Two NullValues compare equal whatever their constructor argument, but a null against a
		// number cannot be compared.
		assertEquals(0, new NullValue().compare(null, new NullValue(2)));
		assertEquals(Value.COMPARE_NOT_POSSIBLE, new NullValue().compare(null, i(0)));
		assertEquals(-1, date("2024-03-01").compare(null, date("2024-03-02")));
		// A date holding a null Date cannot be compared, and neither can a time against a date.
		assertEquals(Value.COMPARE_NOT_POSSIBLE, date("2024-03-01").compare(null, new DateValue((Date) null)));
		assertEquals(1, new TimeValue(new TimeOfDay(11, 0, 0)).compare(null, new TimeValue(new TimeOfDay(10, 59, 59))));
		assertEquals(Value.COMPARE_NOT_POSSIBLE, new TimeValue().compare(null, date("2024-03-01")));

		assertTrue(i(2).equals(i(2)));
		// equals needs the same class, so 2 and 2.0 are unequal even though compare finds them
		// equal.
		assertFalse("equal values of other classes differ", i(2).equals(r(2.0)));
		assertTrue(array(INT, i(1)).equals(array(INT, i(1))));
		// Arrays with the same elements but different element types are not equal.
		assertFalse(array(INT, i(1)).equals(array(Expression.Type.TYPE_REAL, i(1))));
		assertEquals(s("x").hashCode(), s("x").hashCode());
	}

	@Test
	public void displayOfValues() {
		// A null prints as NULL and a boolean in capitals, a time as HH:mm:ss padded with zeros, a
		// date as year-month-day, and an array as its elements in brackets, separated by a comma
		// and a space.
		assertEquals("NULL", new NullValue().getDisplayString());
		assertEquals("2.5", r(2.5).getDisplayString());
		assertEquals("TRUE", BooleanValue.TRUE.getDisplayString());
		assertEquals("07:05:00", new TimeValue(new TimeOfDay(7, 5, 0)).getDisplayString());
		assertEquals("2024-03-01", date("2024-03-01").getDisplayString());
		assertEquals("[1, 2]", array(INT, i(1), i(2)).getDisplayString());
	}
}
