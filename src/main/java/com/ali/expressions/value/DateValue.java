/*
 * Holds a java.util.Date as an expression value of date type, with a static factory that parses
 * text in either a timestamp pattern or a date-only pattern. Display uses the date-only pattern,
 * export uses the full timestamp pattern, and the evaluation string uses Date.toString. A null
 * date is allowed: it displays as empty, formats as UNDEFINED, fails validation and cannot be
 * compared.
 */
package com.ali.expressions.value;

import com.ali.commons.validation.ErrorMessage;
import com.ali.commons.validation.ValidationError;
import com.ali.expressions.Expression;
import com.ali.expressions.IVariableStack;
import com.ali.expressions.VariableStack;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class DateValue extends Value {
	private static final transient long serialVersionUID = -829246003832473955L;
	public static final transient String DEFAULT_FORMAT = "yyyy-MM-dd";
	public static final transient String EXPORT_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * SimpleDateFormat instances keep internal state while parsing, which is why the factory that
	 * shares these two is synchronized; both are set non-lenient below so that out-of-range fields
	 * such as month 13 are rejected instead of rolled over.
	 */
	private static final transient DateFormat DEFAULT_DATEFORMAT = new SimpleDateFormat(DEFAULT_FORMAT);
	private static final transient DateFormat EXPORT_DATEFORMAT = new SimpleDateFormat(EXPORT_FORMAT);
	private static final transient Logger logger = Logger.getLogger(DateValue.class);
	static {
		DEFAULT_DATEFORMAT.setLenient(false);
		EXPORT_DATEFORMAT.setLenient(false);
	}

	private Date value;

	public DateValue(final DateValue copyFrom) {
		super(copyFrom);
		if (copyFrom.value == null) {
			value = null;
		} else {
			value = new Date(copyFrom.value.getTime());
		}
	}

	public DateValue(final Date date) {
		super();
		value = date;
	}

	/**
	 * Tries the export pattern first and then the date-only pattern; a parse counts only if it
	 * consumed the whole trimmed string with no error index. For example "2020-01-05" fails the
	 * first pattern and matches the second, while "2020-01-05 x" matches neither, is logged at
	 * debug level and yields a NullValue. The argument must be non-null because it is trimmed
	 * first.
	 */
	public synchronized static Value createDateFromString(final String s) {
		ParsePosition pp = new ParsePosition(0);
		Date d;
		String value = s.trim();
		d = EXPORT_DATEFORMAT.parse(value, pp);
		if (d == null || value.length() != pp.getIndex() || pp.getErrorIndex() != -1) {
			pp = new ParsePosition(0);
			d = DEFAULT_DATEFORMAT.parse(value, pp);
			if (d == null || value.length() != pp.getIndex() || pp.getErrorIndex() != -1) {
				logger.debug("ERROR - Unable to parse '" + value + "' to a date.");
				return new NullValue();
			}
		}
		return new DateValue(d);
	}

	/**
	 * The no-argument form captures the current time at construction.
	 */
	public DateValue() {
		super();
		value = new Date();
	}

	public void setValue(final Date val) {
		value = val;
	}

	@Override
	public Object getValue(final IVariableStack stack) {
		return value;
	}

	@Override
	public Date getDateValue(final IVariableStack stack) {
		return value;
	}

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Date getDateValue() {
        return value;
    }

    @Override
	public Expression.Type getType(final IVariableStack stack) {
		return Expression.Type.TYPE_DATE;
	}

	@Override
	public boolean canBeDate() {
		return true;
	}

	@Override
	public boolean isDate() {
		return true;
	}

	@Override
	public int compare(final IVariableStack stack, final Value otherVal) {
	    if (otherVal == null) {
            return COMPARE_NOT_POSSIBLE;
        }
        if (otherVal.isNull()) {
            return COMPARE_NOT_POSSIBLE;
        }
        if (!otherVal.canBeDate()) {
            return COMPARE_NOT_POSSIBLE;
        }
        // A DateValue holding null on either side makes the comparison report not possible rather
        // than throwing.
        if (getDateValue(stack) == null || otherVal.getDateValue(stack) == null) {
            return COMPARE_NOT_POSSIBLE;
        }
        if (otherVal.getDateValue(stack).equals(getDateValue(stack))) {
            return 0;
        }
        // Dates that are neither equal nor earlier must be later, so the fall-through returns 1.
        if (getDateValue(stack).before(otherVal.getDateValue(stack))) {
            return -1;
        }
        return 1;
	}

	public Expression createExpressionCopy() {
		// The copy refers to the same Date instance as this value.
		return new DateValue(value);
	}

    @Override
    public String getEvaluationString() {
        if (value == null) {
            return "UNDEFINED";
        }
        return value.toString();
    }

	@Override
	public String getDisplayString() {
		if (value == null) {
			return "";
		}
		// Passing null selects the date-only yyyy-MM-dd pattern.
		return getFormattedString(null);
	}

	@Override
	public ValidationError isValidExpression(final VariableStack stack) {
		final ValidationError status = new ValidationError(this);
		if (value == null) {
			status.addErrorMessage(new ErrorMessage("No value is defined.", ErrorMessage.Severity.ERROR));
		}

		return status;
	}

	@Override
	public String toString() {
		final String enumString = getEnumerationString();
		return enumString != null ? enumString : getDisplayString();
	}

	@Override
	public String getExportString() {
		return getFormattedString(EXPORT_FORMAT);
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + (value != null ? value.hashCode() : 23);
		return result;
	}

	/**
	 * A new SimpleDateFormat is built on each call, so formatting needs no lock; a null formatStr
	 * falls back to the date-only pattern, and a null date returns UNDEFINED before any formatter
	 * is made.
	 */
	public String getFormattedString(final String formatStr) {
		if (value == null) {
			return "UNDEFINED";
		}
		SimpleDateFormat f = null;
		if (formatStr != null) {
			f = new SimpleDateFormat(formatStr);
		} else {
			f = new SimpleDateFormat(DEFAULT_FORMAT);
		}
		return f.format(value);
	}
}
