/*
 * Checks the string operators and the conversion operators. Each one is evaluated as a single
 * operation through Trees.eval, with cases for normal input, counts and indexes past the ends,
 * null operands, and text that cannot be converted.
 */
package com.ali.expressions;

import static com.ali.expressions.Trees.array;
import static com.ali.expressions.Trees.date;
import static com.ali.expressions.Trees.eval;
import static com.ali.expressions.Trees.i;
import static com.ali.expressions.Trees.r;
import static com.ali.expressions.Trees.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ali.expressions.value.NullValue;

import org.junit.Test;

public class StringTest {

	private static final NullValue NULL = new NullValue();

	@Test
	public void stringOperations() {
		assertEquals(s("abcd"), eval("concat", s("ab"), s("cd")));
		assertEquals(s("he"), eval("substLeft", s("hello"), i(2)));
		// substMid counts its start from 0 and its second number is a length: start 1, length 3 of
		// "hello" gives "ell".
		assertEquals(s("ell"), eval("substMid", s("hello"), i(1), i(3)));
		assertEquals(s("lo"), eval("substRight", s("hello"), i(2)));
		assertEquals(s("x y"), eval("trim", s("  x y ")));
		assertEquals(s("ABC"), eval("upcase", s("aBc")));
		// é is one character, so the length is 5; the byte count of 6 fits an encoding that stores
		// é in two bytes, such as UTF-8.
		assertEquals(i(5), eval("strLength", s("h\u00e9llo")));
		assertEquals(i(6), eval("strLengthBytes", s("h\u00e9llo")));
		// The pattern operand is a regular expression: \d matches each digit, and replaceFirst
		// changes only the first one.
		assertEquals(s("a#b#"), eval("replaceAll", s("a1b2"), s("\\d"), s("#")));
		assertEquals(s("a#b2"), eval("replaceFirst", s("a1b2"), s("\\d"), s("#")));
		// With no delimiter, the string is split into one element per character.
		assertEquals(array(Expression.Type.TYPE_STRING, s("a"), s("b"), s("c")), eval("splitString", s("abc")));
		// The delimiter ", " is matched as a whole, so the "|" stays inside the second element.
		assertEquals(array(Expression.Type.TYPE_STRING, s("a"), s("b|c")), eval("splitStringDelimiter", s("a, b|c"), s(", ")));
		// Every character listed in the second operand is removed.
		assertEquals(s("abc"), eval("compress", s("a-b. c"), s("-. ")));
		// The position counts from 1: "ll" starts at the third character of "hello".
		assertEquals(i(3), eval("index", s("hello"), s("ll")));
	}

	@Test
	public void stringEdgeCases() {
		// A null on one side of concat acts as an empty string, but two nulls give null.
		assertEquals(s("cd"), eval("concat", NULL, s("cd")));
		assertEquals(s("ab"), eval("concat", s("ab"), NULL));
		assertTrue(eval("concat", NULL, NULL).isNull());
		// A count past the end returns the whole string, while a count of 0 or below gives null.
		assertEquals(s("hello"), eval("substLeft", s("hello"), i(9)));
		assertTrue(eval("substLeft", s("hello"), i(0)).isNull());
		assertTrue(eval("substRight", s("hello"), i(-1)).isNull());
		// A length that runs past the end is cut to the rest of the string; a start of 5, equal to
		// the length, gives null.
		assertEquals(s("llo"), eval("substMid", s("hello"), i(2), i(10)));
		assertTrue(eval("substMid", s("hello"), i(5), i(1)).isNull());
		// A null replacement leaves the text unchanged.
		assertEquals(s("a1b2"), eval("replaceAll", s("a1b2"), s("x"), NULL));
		assertEquals(array(Expression.Type.TYPE_STRING), eval("splitString", NULL));
		// An empty delimiter leaves the string whole, as a single element.
		assertEquals(array(Expression.Type.TYPE_STRING, s("a,b")), eval("splitStringDelimiter", s("a,b"), s("")));
		// A missing substring gives 0, but a null substring gives -1.
		assertEquals(i(0), eval("index", s("hello"), s("z")));
		assertEquals(i(-1), eval("index", s("hello"), NULL));
		for (String operator : new String[] { "trim", "upcase", "strLength", "strLengthBytes" }) {
			assertTrue(operator, eval(operator, NULL).isNull());
		}
		for (String operator : new String[] { "substLeft", "substRight", "index", "compress" }) {
			assertTrue(operator, eval(operator, NULL, i(1)).isNull());
		}
	}

	@Test
	public void conversions() {
		assertEquals(s("3.5"), eval("numberToString", r(3.5), NULL));
		// The pattern "0.00" forces two decimals, so 1234.5 prints as 1234.50; with a null pattern
		// the plain form 3.5 is used.
		assertEquals(s("1234.50"), eval("numberToString", r(1234.5), s("0.00")));
		// Whole-number text gives an integer value, and text with a fraction gives a real.
		assertEquals(i(42), eval("strToNumber", s("42"), NULL));
		assertEquals(r(4.5), eval("strToNumber", s("4.5"), NULL));
		assertEquals(s("01/03/2024"), eval("dateToString", date("2024-03-01"), s("dd/MM/yyyy")));
		assertEquals(date("2024-03-01"), eval("stringToDate", s("01/03/2024"), s("dd/MM/yyyy")));
		// Zoned-decimal text: the last character holds both the last digit and the sign, so "12C"
		// is +123, "12L" is -123 and "12}" is -120.
		assertEquals(i(123), eval("ZDStrToNumber", s("12C"), NULL));
		assertEquals(i(-123), eval("ZDStrToNumber", s("12L"), NULL));
		assertEquals(i(-120), eval("ZDStrToNumber", s("12}"), NULL));
		assertEquals(i(45), eval("ZDStrToNumber", s("045"), NULL));
		// The second operand sets the number of implied decimals: "1234E" reads as 12345, and two
		// places make it 123.45.
		assertEquals(r(123.45), eval("ZDStrToNumber", s("1234E"), i(2)));
	}

	@Test
	public void failedConversionsGiveNull() {
		// Trailing letters make the whole conversion fail with null instead of reading the leading
		// digits.
		assertTrue(eval("strToNumber", s("12abc"), NULL).isNull());
		assertTrue(eval("strToNumber", NULL, NULL).isNull());
		assertTrue(eval("numberToString", NULL, NULL).isNull());
		assertTrue(eval("stringToDate", s("2024-03"), s("yyyy-MM-dd")).isNull());
		assertTrue(eval("stringToDate", NULL, s("yyyy-MM-dd")).isNull());
		assertTrue(eval("ZDStrToNumber", s("12x4"), NULL).isNull());
		assertTrue(eval("ZDStrToNumber", NULL, NULL).isNull());
	}
}
