/*
 * Implements the dp expression function, which turns text into a DateTime. With no argument,
 * evaluate returns the context's current time. With a pattern argument, Joda parses the text,
 * either with that pattern or, for "auto", as ISO. With text alone, parseDefault applies the
 * compact set/add/subtract syntax to the current time through parseDateAt.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.parser.ParserState;

import res.AppResources;

/**
 * Function to parse a date/time string and return a DateTime object
 *
 * $dp(String, String)
 *
 * String: date to parse ( Ex. 7-8-2005 )
 * String: replacement pattern.
 *          Can be: any string plus s|m|h|d|w|M|y ( ie: 30s)
 *                  'auto' for auto-detection
 *                  any other joda/timefomat string (ie. d/M/y )
 *
 */
public class DateParserFunction extends DocumentedFunction {

    private final static String TAG = AppLog.tagFor(DateParserFunction.class);

    /**
     * Constructor
     */
    public DateParserFunction() {
        super("dp", AppResources.string.function_dateparser_title, AppResources.string.function_dateparser_desc, 0, 2);
        addArgument(DocumentedFunction.ArgType.DATE, "date", AppResources.string.function_dateformat_arg_date, false);
        addArgument(DocumentedFunction.ArgType.TEXT, "pattern", AppResources.string.function_dateformat_pattern, true);
        addFunctionExample("0h0m0s", AppResources.string.function_dateparser_example_midnight);
        addFunctionExample("01M01d0h0m0sa1y", AppResources.string.function_dateparser_example_newyear);
        addFunctionExample("\"2010-07-30T16:03:25Z\", auto", AppResources.string.function_dateparser_example_iso);
        addFunctionExample("05-07-2010, dd-MM-yyyy", AppResources.string.function_dateparser_example_format);
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ParserState state) throws FunctionException {
        // Current time from the evaluation context. It is returned unchanged when there are no
        // arguments, and it supplies the zone for pattern parsing.
        org.joda.time.base.AbstractInstant baseDate = state.getKContext().getNow();
        if (parameters.hasNext()) {
            String strDate = nextSanitizedString(parameters);
            if (parameters.hasNext()) {
                String format = nextSanitizedString(parameters);
                try {
                    // A real pattern parses a zone-less local date-time, which is then placed in
                    // the current zone: "05-07-2010" with "dd-MM-yyyy" gives 5 July 2010 at 00:00
                    // local time. A null or "auto" format uses Joda's ISO parser, which keeps a
                    // zone given in the text, such as the Z of "2010-07-30T16:03:25Z".
                    if (format != null && !"auto".equalsIgnoreCase(format)) {
                        return DateTimeFormat.forPattern(format).parseLocalDateTime(strDate).toDateTime(baseDate.getZone());
                    } else {
                        return DateTime.parse(strDate);
                    }
                } catch (IllegalArgumentException e) {
                    // Joda reports bad patterns and unparsable text as IllegalArgumentException.
                    // Both become a FunctionException that names the format.
                    throw new FunctionException("Date error: " + format + ", " + e.getMessage());
                }
            } else {
                return parseDefault(strDate, state.getKContext());
            }
        } else {
            return baseDate;
        }
    }

    /**
     * Parses a date/time string in the form NNu
     * Ex: "0h0m0s" -> sets hour, minute and second of the base date
     * A preceding "a" adds the following values, "r" subtracts them and "e" sets them (default)
     * u valid values are:
     * s:   second
     * m:   minute
     * h:   hour
     * d:   day
     * w:   week
     * M:   month
     * y:   year
     *
     * @param strDate String date to parse
     * @param context Context
     * @return DateTime parsed
     */
    protected static DateTime parseDefault(String strDate, KContext context) {
        return parseDateAt(strDate, context, context.getNow());
    }


    protected static DateTime parseDateAt(String strDate, KContext context, DateTime dt) {
        // Works on a mutable copy of dt, or of the current time when dt is null. Milliseconds are
        // always zeroed, so results fall on whole seconds.
        MutableDateTime date = new MutableDateTime(dt != null ? dt : context.getNow());
        date.setMillisOfSecond(0);
        char operand;
        int number = 0;
        int digitCounter = 0;
        // The mode starts as set (e) on every call and persists across units until another a, r or
        // e appears. So "a1h30m" adds both an hour and 30 minutes.
        char lastOperand = 'e';
        for (int i = 0; i < strDate.length(); i++) {
            operand = strDate.charAt(i);
            if ((operand == 'a') || (operand == 'r') || (operand == 'e')) {
                lastOperand = operand;
            } else if (Character.isDigit(operand)) {
                if (digitCounter > 0) {
                    number *= 10;
                }
                number += Character.digit(operand, 10);
                digitCounter++;
            } else {
                DateTimeFieldType dateSetter = null;
                DurationFieldType dateModifier = null;
                if (lastOperand == 'e') {
                    if (operand == 's') {
                        dateSetter = DateTimeFieldType.secondOfMinute();
                    } else if (operand == 'm') {
                        dateSetter = DateTimeFieldType.minuteOfHour();
                    } else if (operand == 'h') {
                        dateSetter = DateTimeFieldType.hourOfDay();
                    } else if (operand == 'd') {
                        dateSetter = DateTimeFieldType.dayOfMonth();
                    } else if (operand == 'w') {
                        // In set mode, w picks a weekday within the same week (Joda 1 = Monday to
                        // 7 = Sunday). In add mode below, it adds whole weeks instead.
                        dateSetter = DateTimeFieldType.dayOfWeek();
                    } else if (operand == 'M') {
                        dateSetter = DateTimeFieldType.monthOfYear();
                    } else if (operand == 'y') {
                        dateSetter = DateTimeFieldType.year();
                        // Years below 1000 are read as this century's short form, so "10y" sets
                        // 2010 while "1999y" is kept as is.
                        if (number < 1000) {
                            number += 2000;
                        }
                    }
                    if (dateSetter != null) {
                        try {
                            // Units apply in string order, and an out-of-range set is skipped
                            // without error. On 15 April, "31d05M" fails to set day 31 because
                            // April has 30 days, then sets May, giving 15 May.
                            date.set(dateSetter, number);
                        } catch (IllegalArgumentException e) {
                            // Invalid values are ignored
                        }
                    }
                } else {
                    if (operand == 's') {
                        dateModifier = DurationFieldType.seconds();
                    } else if (operand == 'm') {
                        dateModifier = DurationFieldType.minutes();
                    } else if (operand == 'h') {
                        dateModifier = DurationFieldType.hours();
                    } else if (operand == 'd') {
                        dateModifier = DurationFieldType.days();
                    } else if (operand == 'w') {
                        dateModifier = DurationFieldType.weeks();
                    } else if (operand == 'M') {
                        dateModifier = DurationFieldType.months();
                    } else if (operand == 'y') {
                        dateModifier = DurationFieldType.years();
                    }
                    if (dateModifier != null) {
                        // Any mode other than a is r at this point, so the amount is negated:
                        // "r2d" moves back two days.
                        if (lastOperand != 'a') {
                            number = -number;
                        }
                        try {
                            date.add(dateModifier, number);
                        } catch (IllegalArgumentException e) {
                            // Invalid values are ignored
                        } catch (ArithmeticException e) {
                            // Overflowing values are ignored
                        }
                    }
                }
                // The number resets after every char that is not a digit or a mode letter, whether
                // or not it is a known unit. So "1:30m" drops the 1 at the colon and sets the
                // minutes to 30.
                digitCounter = 0;
                number = 0;
            }
        }
        return date.toDateTime();

    }

    @Override
    public int getIconRes() {
        return AppResources.drawable.ic_function_dp;
    }
}
