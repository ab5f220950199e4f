/*
 * Static factory that builds the concrete Value subclasses: empty typed values, array containers,
 * function-backed values from method proxies, and values parsed from strings or wrapped from Java
 * objects. String parsing is strict: numeric and patterned date input that is not consumed
 * completely yields a NullValue instead of a partial result. Array strings are split and each
 * element goes back through the same parser. Number and date formats named by a pattern string are
 * built once, kept in a shared concurrent cache, and locked while they parse.
 */
package com.ali.expressions.value;

import com.ali.commons.TimeOfDay;
import com.ali.expressions.Expression.Type;
import com.ali.expressions.ExpressionUtil;
import com.ali.expressions.IMethodProxy;
import com.ali.expressions.IObjectProxy;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ValueFactory {

  /**
   * Keyed by pattern string and shared between number and date parsing. A lookup that finds the
   * other kind of format under the same pattern builds a new one and overwrites the entry. Nothing
   * in this class removes entries.
   */
  private static Map<String, Format> formatCache = new ConcurrentHashMap<String, Format>();

  public static Value createNullValue() {
    return new NullValue();
  }

  public static Value createTodayValue() {
    return new TodayConstantValue();
  }

  public static Value createDayOfWeekValue() {
    return new DayOfWeekConstantValue();
  }

  public static Value createHourOfDayValue() {
    return new TimeConstantValue();
  }

  public static Value createNowValue() {
    return new NowConstantValue();
  }

  public static Value createIntegerValue() {
    return new IntegerValue();
  }

  public static Value createRealValue() {
    return new RealValue();
  }

  public static Value createRealValue(double val) {
    return new RealValue(val);
  }

  public static Value createIntegerValue(long val) {
    return new IntegerValue(val);
  }

  public static Value createBooleanValue() {
    return new BooleanValue();
  }

  public static Value createDateValue() {
    return new DateValue();
  }

  public static Value createTimeValue() {
    return new TimeValue();
  }

  public static Value createStringValue() {
    return new StringValue();
  }

  public static Value createStringValue(String val) {
    return new StringValue(val);
  }

  public static Value createUndefinedValue() {
    return new UndefinedValue();
  }

  public static Value createObjectValue() {
    return new ObjectValue();
  }

  public static Value createMapValue() {
    return new MapValue();
  }
  /**
   * Wraps a scalar element type in an empty ArrayValue. Any other type, boolean included, returns
   * null.
   */
  public static Value createTypedContainer(Type type) {
    switch (type) {
    case TYPE_INTEGER:
      return new ArrayValue(Type.TYPE_INTEGER);
    case TYPE_REAL:
      return new ArrayValue(Type.TYPE_REAL);
    case TYPE_DATE:
      return new ArrayValue(Type.TYPE_DATE);
    case TYPE_TIME:
      return new ArrayValue(Type.TYPE_TIME);
    case TYPE_STRING:
      return new ArrayValue(Type.TYPE_STRING);
    }
    return null;
  }

  /**
   * Builds fresh instances on each call, so callers may change the returned array or its values
   * without affecting later calls.
   */
  public static Value[] getConstantValues() {
    return new Value[] { ValueFactory.createNullValue(), ValueFactory.createTodayValue(), ValueFactory.createHourOfDayValue(),
        ValueFactory.createDayOfWeekValue(), ValueFactory.createNowValue() };
  }

  /**
   * Scalar types give an empty value of that class, and array types give an ArrayValue with the
   * matching element type. The two validation types return null, while unknown types fall back to
   * NullValue, so callers must be ready for both.
   */
  public static Value createTypedValue(Type type) {

    switch (type) {
    case TYPE_INTEGER:
      return createIntegerValue();
    case TYPE_REAL:
      return createRealValue();
    case TYPE_DATE:
      return createDateValue();
    case TYPE_TIME:
      return createTimeValue();
    case TYPE_STRING:
      return createStringValue();
    case TYPE_BOOLEAN:
      return createBooleanValue();
    case TYPE_MAP:
      return createMapValue();
    case TYPE_OBJECT:
      return createObjectValue();
    case TYPE_DOES_NOT_EXIST:
      return createUndefinedValue();
    case TYPE_ARRAY_INTEGER:
      return new ArrayValue(Type.TYPE_INTEGER);
    case TYPE_ARRAY_REAL:
      return new ArrayValue(Type.TYPE_REAL);
    case TYPE_ARRAY_STRING:
      return new ArrayValue(Type.TYPE_STRING);
    case TYPE_ARRAY_DATE:
      return new ArrayValue(Type.TYPE_DATE);
    case TYPE_ARRAY_TIME:
      return new ArrayValue(Type.TYPE_TIME);
    case TYPE_ARRAY_BOOLEAN:
      return new ArrayValue(Type.TYPE_BOOLEAN);
    case TYPE_NULL:
      return createNullValue();
    case TYPE_VALIDATION_ATOMIC_MATCHING:
      return null;
    case TYPE_VALIDATION_ATOMIC_ANY:
      return null;
    default:
      // So we don't know what it is then ...
      return createNullValue();
    }
  }

  /**
   * Picks the function-value subclass from the proxy's declared return type. Any return type not
   * listed, dates among them, yields a plain NullValue with no link to the method.
   */
  public static Value createTypedValue(String targetObjectName, IMethodProxy<?> methodProxy) {
    Type methodReturnType = methodProxy.getReturnType();
    switch (methodReturnType) {
    case TYPE_INTEGER:
      return new IntegerFunctionValue(targetObjectName, methodProxy);
    case TYPE_REAL:
      return new RealFunctionValue(targetObjectName, methodProxy);
    case TYPE_TIME:
      return new TimeFunctionValue(targetObjectName, methodProxy);
    case TYPE_STRING:
      return new StringFunctionValue(targetObjectName, methodProxy);
    case TYPE_BOOLEAN:
      return new BooleanFunctionValue(targetObjectName, methodProxy);
    case TYPE_NULL:
    default:
      // So we don't know what it is then ...
      return createNullValue();
    }
  }

  /**
   * Counts the characters of the integer part after skipping leading zeros. The first loop stops
   * at the first '.' or non-zero digit and skips every other character; the second loop counts
   * every character up to the next '.'. Examples: "007.50" gives 1, "0.5" gives 0, "1200" gives 4,
   * and "-12.3" gives 2 because the sign is skipped.
   */
  public static int countIntegerDigits(String numberStr) {
    int count = 0;
    int i;
    // Strip out any leading '0's ...
    for (i = 0; i < numberStr.length(); i++) {
      char c = numberStr.charAt(i);
      if (c == '.' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9') {
        break;
      }
    }
    for (int j = i; j < numberStr.length(); j++) {
      char c = numberStr.charAt(j);
      if (c != '.') {
        count++;
      } else {
        break;
      }
    }
    return count;
  }

  /**
   * <p>
   * This method when given a value (or a variable that has a value) will return a new value of the given type,
   * properly parsed from the object and matching the specified type.
   * </p>
   * <p>
   * One thing to note: If the string input cannot fit within the parameter type, the method returns {@code NULL}. For
   * example if the type is supposed to be {@code Expression.Type.TYPE_DATE} but is the month value is {@code 13}. Or
   * if the type is supposed to be {@code Expression.Type.TYPE_INTEGER} but the string contains a sting containing
   * {@code "123ABC"}. Or if the type is supposed to be {@code Expression.Type.TYPE_REAL} but the string contains
   * the string {@code "1.2.3"}. The trick here is that they are requesting a TYPE and NOT a TYPE and if the
   * conversion fails to parse in the strict sense, then the method returns {@code NULL}.
   * </p>
   */
  public static Value createValueFromString(Type type, String s, String formatStr) throws ParseException {
    // Array types are handled first and return before any scalar branch runs. The input is
    // expected as delimited, comma-separated text.
    if (type.isArray()) {
      ArrayValue v = new ArrayValue();
      String value = s;
      // Drops the first and last characters as delimiters, so "[1,2,3]" becomes "1,2,3". The input
      // needs at least two characters, or substring throws.
      value = value.substring(1, value.length() - 1);
      // Blank content yields an empty array rather than one empty element. Parts are not trimmed
      // here, so for a string array "[a, b]" keeps the leading space in " b", while the numeric,
      // date, time and boolean branches trim their own input.
      String[] parts = value.trim().isEmpty() ? new String[0] : value.split(",");
      // Any array type not listed returns the ArrayValue with no elements added.
      switch (type) {
      case TYPE_ARRAY_INTEGER:
        v.setElementType(Type.TYPE_INTEGER);
        for (String part : parts) {
          // Each element goes through the scalar rules below with the same format string, so an
          // unparsable part is added as whatever that branch returns, such as a NullValue.
          v.addElement(createValueFromString(Type.TYPE_INTEGER, part, formatStr));
        }
        break;
      case TYPE_ARRAY_REAL:
        v.setElementType(Type.TYPE_REAL);
        for (String part : parts) {
          v.addElement(createValueFromString(Type.TYPE_REAL, part, formatStr));
        }
        break;
      case TYPE_ARRAY_STRING:
        v.setElementType(Type.TYPE_STRING);
        for (String part : parts) {
          v.addElement(createValueFromString(Type.TYPE_STRING, part, formatStr));
        }
        break;
      case TYPE_ARRAY_DATE:
        v.setElementType(Type.TYPE_DATE);
        for (String part : parts) {
          v.addElement(createValueFromString(Type.TYPE_DATE, part, formatStr));
        }
        break;
      case TYPE_ARRAY_TIME:
        v.setElementType(Type.TYPE_TIME);
        for (String part : parts) {
          v.addElement(createValueFromString(Type.TYPE_TIME, part, formatStr));
        }
        break;
      case TYPE_ARRAY_BOOLEAN:
        v.setElementType(Type.TYPE_BOOLEAN);
        for (String part : parts) {
          v.addElement(createValueFromString(Type.TYPE_BOOLEAN, part, formatStr));
        }
        break;
      }

      return v;
    }

    // Numeric types share one parse path and differ only in the Value class built at the end.
    if (type.isNumber()) {
      String value = s.trim();

      // This is an ugly HACK to handle a constant - We need a design !!
      if (value.equals(DayOfWeekConstantValue.DISPLAY_STRING)) {
        return new DayOfWeekConstantValue();
      }

      // First check that we are even trying to convert something meaningful ...
      if (value.length() == 0 || value.equals(".")) {
        return new NullValue();
      } else {
        NumberFormat numformat;
        if (formatStr == null) {
          // With no pattern, a locale-default NumberFormat is obtained on each call and is never
          // cached.
          numformat = NumberFormat.getInstance();
        } else {
          Format cached = formatCache.get(formatStr);
          // The instanceof guard covers a date format cached under the same pattern; in that case
          // a number format is built and replaces it.
          numformat = cached instanceof NumberFormat ? (NumberFormat) cached : null;
          if (numformat == null) {
            numformat = new DecimalFormat(formatStr);
            formatCache.put(formatStr, numformat);
          }
        }
        // NumberFormat instances are not thread-safe, and the cached one is shared across threads,
        // so the parse holds its lock.
        synchronized (numformat) {
          ParsePosition pp = new ParsePosition(0);
          Number num = numformat.parse(value, pp);
          // Parsing stops at the first character it cannot use. With '.' as the decimal separator,
          // "123ABC" ends at index 3 of 6 and "1.2.3" at index 3 of 5, so both give NullValue.
          if (num == null || value.length() != pp.getIndex() || pp.getErrorIndex() != -1) {
            return new NullValue();
          } else {
            // Every numeric type other than TYPE_REAL becomes an IntegerValue through longValue,
            // which truncates: "1.9" requested as an integer gives 1.
            if (type == Type.TYPE_REAL) {
              return new RealValue(num.doubleValue());
            } else {
              return new IntegerValue(num.longValue());
            }
          }
        }
      }
    }

    switch (type) {
    case TYPE_DATE:
      String value = s.trim();

      // This is an ugly HACK to handle a constant - We need a design !!
      if (value.equals(TodayConstantValue.DISPLAY_STRING)) {
        return new TodayConstantValue();
      } else if (value.equals(NowConstantValue.DISPLAY_STRING)) {
        return new NowConstantValue();
      } else {
        SimpleDateFormat dtformat;
        // Without a pattern, date parsing is left entirely to DateValue.createDateFromString, and
        // the strict end-of-input check below does not apply.
        if (formatStr == null) {
          return DateValue.createDateFromString(value);
        } else {
          Format cached = formatCache.get(formatStr);
          dtformat = cached instanceof SimpleDateFormat ? (SimpleDateFormat) cached : null;
          if (dtformat == null) {
            dtformat = new SimpleDateFormat(formatStr);
            formatCache.put(formatStr, dtformat);
          }
          // Non-lenient parsing rejects out-of-range fields, so a month of 13 makes parse return
          // null instead of rolling into the next year, giving NullValue.
          dtformat.setLenient(false);
          // SimpleDateFormat is not thread-safe and this instance may be shared through the cache,
          // so parsing holds its lock.
          synchronized (dtformat) {
            ParsePosition pp = new ParsePosition(0);
            Date d = dtformat.parse(value, pp);
            if (d == null || value.length() != pp.getIndex() || pp.getErrorIndex() != -1) {
              return new NullValue();
            } else {
              return new DateValue(d);
            }
          }
        }
      }

    case TYPE_TIME:
      // Reuses the variable declared in the TYPE_DATE case, since all cases of a Java switch share
      // one scope.
      value = s.trim();

      // This is an ugly HACK to handle a constant - We need a design !!
      if (value.equals(TimeConstantValue.DISPLAY_STRING)) {
        return new TimeConstantValue();
      } else {
        // Any text other than the constant's display string goes to TimeOfDay.parse. The format
        // string is not used for times.
        return new TimeValue(TimeOfDay.parse(value));
      }

    case TYPE_STRING:
      // Strings are kept verbatim, with no trimming.
      return new StringValue(s);

    case TYPE_BOOLEAN:
      value = s.trim();
      // Only "true" or "false" in any letter case is accepted. "yes" or "1" gives NullValue, while
      // "TRUE" gives a true BooleanValue.
      if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
        return new NullValue();
      }
      return new BooleanValue(Boolean.valueOf(value));

    case TYPE_NULL:
      return new NullValue();
    }
    
    // We don't know what type he type it !!
    return null;
  }

  /**
   * Converts only when the object's class fits the requested type. Any object becomes a string
   * through toString, and any Number becomes an integer or a real (2.7 as an integer gives 2).
   * Date, boolean and time need their exact Java classes. A null object gives NullValue for every
   * type, and every other mismatch throws a RuntimeException naming both types.
   */
  public static Value createValueFromObject(Type type, Object o) {
    if (o == null) {
      return new NullValue();
    }

    if (type == Type.TYPE_STRING) {
      return new StringValue(o.toString());
    } else if (type == Type.TYPE_INTEGER && o instanceof Number) {
      return new IntegerValue(((Number) o).longValue());
    } else if (type == Type.TYPE_REAL && o instanceof Number) {
      return new RealValue(((Number) o).doubleValue());
    } else if (type == Type.TYPE_DATE && o instanceof Date) {
      return new DateValue((Date) o);
    } else if (type == Type.TYPE_BOOLEAN && o instanceof Boolean) {
      return new BooleanValue((Boolean) o);
    } else if (type == Type.TYPE_TIME && o instanceof TimeOfDay) {
      return new TimeValue((TimeOfDay) o);
    }

    throw new RuntimeException("Type mismatch, Value: " + ExpressionUtil.getVariableType(type) + " Object: "
        + o.getClass().getName());
  }

  /**
   * Infers the Value class from the object's Java class, and the order of the checks matters.
   * Long, Integer and BigInteger must be caught before the general Number test, which turns every
   * other number, Double or Short alike, into a RealValue. A BigInteger outside the long range
   * keeps only its low 64 bits through longValue. An existing Value comes back as the same
   * instance, and an unrecognised class yields null.
   */
  public static Value createValueFromObject(Object o) {
    if (o == null) {
      return new NullValue();
    }

    if (o instanceof Value) {
      return (Value)o;
    } else if (o instanceof String) {
      return new StringValue((String) o);
    } else if (o instanceof Long) {
      return new IntegerValue(((Long) o).longValue());
    } else if (o instanceof Integer) {
      return new IntegerValue(((Integer) o).intValue());
    } else if (o instanceof BigInteger) {
      return new IntegerValue(((BigInteger) o).longValue());
    } else if (o instanceof Number) {
      return new RealValue(((Number) o).doubleValue());
    } else if (o instanceof Date) {
      return new DateValue((Date) o);
    } else if (o instanceof Boolean) {
      return new BooleanValue((Boolean) o);
    } else if (o instanceof TimeOfDay) {
      return new TimeValue((TimeOfDay) o);
    } else if (o instanceof IObjectProxy) {
      return new ObjectValue((IObjectProxy)o);
    } else if (o instanceof List) {
      // Lists are converted element by element through this same method, so a nested list becomes
      // a nested ArrayValue.
      ArrayValue arrayValue = new ArrayValue();
      List<?> javaList = (List<?>) o;
      for (Object listObject : javaList) {
        Value listValue = createValueFromObject(listObject);
        arrayValue.addElement(listValue);
        // The first element with a known type fixes the element type of the array
        if (arrayValue.getElementType() == null || arrayValue.getElementType().equals(Type.TYPE_DOES_NOT_EXIST)) {
          arrayValue.setElementType(listValue.getType());
        }
      }
      return arrayValue;
    } else {
      return null;
    }

  }

  public static boolean isFunctionValue(Value value) {
    return (value instanceof FunctionValue);
  }

}
