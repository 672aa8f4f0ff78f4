/*
 * Implements the df expression function, which renders a date using a user pattern. evaluate
 * checks the pattern and picks the date: the second argument, or the context's current time when
 * there is none. It then records update flags from the pattern's letters and has toJodaPattern
 * rewrite the custom letters into a Joda pattern, with computed values already inserted as literal
 * text. Joda then formats the date in the configured locale. The constructor fills the help
 * examples and formatTable, a cursor of supported letters that getDataCursor returns.
 */
package org.lansaza.lib.parser.functions;

import android.database.MatrixCursor;

import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.KContext;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.time.text.LocalizedTextFormatter;

import res.AppResources;

/**
 * Function to apply date/time formatting to a date/time string
 *
 * $df(STRING, DateTime)
 *
 * STRING: date format ( e.g. HH:mm EEEE DD/MM/YY )
 * DateTime: date to format ( ex: $now()$ )
 */
public class DateFormatFunction extends DocumentedFunction {

    /**
     * Help table built once in the constructor, with one row per supported letter and its
     * description. The sample column holds the expression text, so row "hh" has the sample
     * "$df(hh)$" rather than a rendered value.
     */
    MatrixCursor formatTable;

    /**
     * Constructor
     */
    public DateFormatFunction() {
        super("df", AppResources.string.function_dateformat_title, AppResources.string.function_dateformat_desc, 1, 2);
        addArgument(DocumentedFunction.ArgType.TEXT, "format", AppResources.string.function_dateformat_arg_format, false);
        addArgument(DocumentedFunction.ArgType.DATE, "date", AppResources.string.function_dateformat_arg_date, true);
        addFunctionExample("h:mm", AppResources.string.function_dateformat_example_hmmm);
        addFunctionExample("hh:mma", AppResources.string.function_dateformat_example_hhmma);
        // The seconds examples, here and for "ss" below, are added only when the app context
        // reports animations.
        if (AppContext.getInstance().hasAnimations()) {
            addFunctionExample("hh:mm:ssa", AppResources.string.function_dateformat_example_hhmmssa);
        }
        addFunctionExample("d MMM yyyy", AppResources.string.function_dateformat_example_dmmmyyyy);
        addFunctionExample("dd/MM/yyyy", AppResources.string.function_dateformat_example_ddmmyyyy);
        addRawExample("$df(d)$$tc(ord, df(d))$", AppResources.string.function_dateformat_example_dord);
        addFunctionExample("hh", AppResources.string.function_dateformat_example_hh);
        addFunctionExample("mm", AppResources.string.function_dateformat_example_mm);
        if (AppContext.getInstance().hasAnimations()) {
            addFunctionExample("ss", AppResources.string.function_dateformat_example_ss);
        }
        addFunctionExample("dd", AppResources.string.function_dateformat_example_dd);
        addFunctionExample("EEEE", AppResources.string.function_dateformat_example_eeee);
        addFunctionExample("EEE, a1d", AppResources.string.function_dateformat_example_teee);
        addFunctionExample("MMMM", AppResources.string.function_dateformat_example_mmmm);
        addFunctionExample("D", AppResources.string.function_dateformat_example_d);
        addFunctionExample("w", AppResources.string.function_dateformat_example_w);
        addFunctionExample("e", AppResources.string.function_dateformat_example_e);
        addFunctionExample("f", AppResources.string.function_dateformat_example_f);
        formatTable = new MatrixCursor(new String[] {"Format", "Description", "Sample"});
        addFormatRow("h","Hour of day (auto 1~12/0~23)");
        addFormatRow("hh","Hour of day padded (1~12/0~23)");
        addFormatRow("m","Minute of hour");
        addFormatRow("mm","Minute of hour zero padded");
        addFormatRow("s","Second of minute");
        addFormatRow("ss","Second of minute zero padded");
        addFormatRow("a","AM/PM marker (hidden in 24h)");
        addFormatRow("k","Hour of day (auto 0~11/1~24)");
        addFormatRow("kk","Hour of day padded (0~11/1~24)");
        addFormatRow("dd","Day of month (number padded)");
        addFormatRow("M","Month of year (number)");
        addFormatRow("MM","Month of year (number padded)");
        addFormatRow("MMM","Month of year (word short)");
        addFormatRow("MMMM","Month of year (word long)");
        addFormatRow("E","Day of week (word short)");
        addFormatRow("EEEE","Day of week (word long)");
        addFormatRow("D","Day of year (number)");
        addFormatRow("DDD","Day of year (number padded)");
        addFormatRow("e","Day of week (number)");
        addFormatRow("f","ISO day of week (number, 1=Monday)");
        addFormatRow("F","Week of Month");
        addFormatRow("o","Days in current month (number 0-31)");
        addFormatRow("d","Day of month (number)");
        addFormatRow("dd","Day of month (number padded)");
        addFormatRow("A","AM/PM marker (always visible)");
        addFormatRow("H", "Hour of day 0-23 (fixed)");
        addFormatRow("S","Second since epoc (unix time)");
        addFormatRow("Z","Time zone offset from GMT (in seconds)");
        addFormatRow("z","Time zone indicator (es PST)");
        addFormatRow("W","Time (hh:mm) as text");
        addFormatRow("zzzz","Time zone description (es Pacific Standard Time)");
    }

    /**
     * Appends one row to formatTable. The third column wraps the letter in the df call syntax
     * through String.format, so "MMM" yields "$df(MMM)$".
     */
    private void addFormatRow(String s, String desc) {
        formatTable.addRow(new String[]{s,desc, String.format("$df(%s)$", s)});
    }

    /**
     * Converts a date pattern to a Joda compatible date pattern
     * @param pattern String pattern to convert
     * @param context Context
     * @param dt Date used for the computed values
     * @return Converted String pattern
     */
    private static String toJodaPattern(String pattern, KContext context, DateTime dt) {
        // The clock mode is read once per call and drives the h, a and k rewrites below. In 24h
        // mode h becomes H (0-23) and a is dropped. In 12h mode k becomes K (0-11).
        boolean mode24h = LocaleSettings.Companion.getInstance(context.getAndroidContext()).is24HourClock();
        int patternLength = pattern.length();
        StringBuilder transformedPattern = new StringBuilder(patternLength);
        // Single quotes toggle literal mode, as they do in Joda patterns. The quote itself is kept
        // so Joda still sees the quoted run, and nothing inside that run is rewritten.
        boolean inQuotes = false;
        for (int i = 0; i < patternLength; i++) {
            char currCh = pattern.charAt(i);
            if (currCh == '\'') {
                inQuotes = !inQuotes;
                transformedPattern.append(currCh);
            } else if (!inQuotes && mode24h && currCh == 'h') {
                transformedPattern.append("H");
            } else if (!inQuotes && mode24h && currCh == 'a') {
                // Skip
            } else if (!inQuotes && !mode24h && currCh == 'k') {
                transformedPattern.append("K");
            } else if (inQuotes) {
                transformedPattern.append(currCh);
            } else if (currCh == 'A') {
                transformedPattern.append('a');
            } else if (currCh == 'e') {
                // Joda numbers weekdays from Monday=1 to Sunday=7. The value is shifted by the
                // configured first weekday and wrapped mod 7. With a first weekday of 1, Wednesday
                // gives (3-1+1)%7 = 3 and Sunday gives (7-1+1)%7 = 0. The number is appended
                // unquoted because Joda treats non-letters as literal text.
                int day = dt.dayOfWeek().get();
                int fday = LocaleSettings.Companion.getInstance(context.getAndroidContext()).getFirstWeekday();
                day = (day - 1 + fday) % 7;
                transformedPattern.append(day);
            } else if (currCh == 'f') {
                // ISO weekday straight from Joda, from 1 = Monday to 7 = Sunday.
                transformedPattern.append(dt.dayOfWeek().get());
            } else if (currCh == 'W') {
                // Text inserted is wrapped in quotes so Joda does not read its letters as pattern
                // symbols; a quote in it (o'clock) is doubled, Joda's escape for a literal quote.
                transformedPattern.append('\'');
                transformedPattern.append(LocalizedTextFormatter.timeToText2(LocaleSettings.Companion.getInstance(context.getAndroidContext()).getLocale().getLanguage(), dt).replace("'", "''"));
                transformedPattern.append('\'');
            } else if (currCh == 'F') {
                // Week of month is the date's week of weekyear, minus the week of the month's
                // first day, plus one. A date in week 12 of a month whose 1st lies in week 9 gives
                // 12-9+1 = 4.
                int firstDoW = dt.weekOfWeekyear().get();
                int dow = dt.withDayOfMonth(1).weekOfWeekyear().get();
                int weekM = firstDoW - dow + 1;
                transformedPattern.append(weekM);
            } else if (currCh == 'o') {
                // Length of the date's month, for example 29 for February of a leap year.
                transformedPattern.append(dt.dayOfMonth().getMaximumValue());
            } else if (currCh == 'S') {
                // Epoch milliseconds cut to whole seconds by integer division.
                long epochTime = dt.getMillis() / 1000l;
                transformedPattern.append(epochTime);
            } else if (currCh == 'Z') {
                // Offset in seconds, for example 3600 for UTC+1 or -18000 for UTC-5. A leading
                // minus is a non-letter, so Joda prints it literally. Passing null makes Joda
                // return the offset at the current instant, not at dt.
                int offset = (int)(dt.getZone().getOffset(null)/(1000));
                transformedPattern.append(offset);
            } else {
                // Any other char, including standard Joda letters such as d, M, y and E, is passed
                // through for Joda to interpret.
                transformedPattern.append(currCh);
            }
        }
        return transformedPattern.toString();
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ParserState state) throws FunctionException {
        Object arg0 = parameters.next();
        // The pattern must arrive as a String; any other type is rejected before the date is read.
        if ((arg0 instanceof String) == false) {
            throw new FunctionException("Invalid pattern");
        }
        DateTime date;
        if (parameters.hasNext()) {
            Object arg1 = parameters.next();
            // An empty string as the date short-circuits to an empty result, so neither date
            // parsing nor flag tracking runs for it.
            if (arg1 instanceof String) {
                if (StringUtils.isEmpty((String)arg1)) {
                    return "";
                }
            }
            date = parseDateOrNow(arg1, state);
        } else {
            date = state.getKContext().getNow();
        }

        // Only the finest time unit found is flagged, because the branches exclude one another.
        // "hh:mm" adds 16 only, "ss" or "S" adds 8, and "h a" adds 32. The m test is
        // case-sensitive, so the month letter M does not count, while s, h, k and a match in
        // either case.
        if (state.shouldTrackFlags()) {
            String pattern = (String) arg0;
            if (pattern.toLowerCase().indexOf('s') >= 0) {
                state.addUpdateFlags(8L);
            } else if (pattern.indexOf('m') >= 0 || pattern.indexOf('W') >= 0 ) {
                state.addUpdateFlags(16L);
            } else if (pattern.toLowerCase().indexOf('h') >= 0 || pattern.toLowerCase().indexOf('k') >= 0 || pattern.toLowerCase().indexOf('a') >= 0) {
                state.addUpdateFlags(32L);
            }
        }

        // The chosen date is passed in because several letters embed values computed from it.
        arg0 = toJodaPattern((String) arg0, state.getKContext(), date);
        // The converted pattern can be empty; for example, "a" in 24h mode is dropped entirely.
        // Joda is then skipped and an empty string is returned.
        if (((String) arg0).length() > 0) {
            Locale locale = LocaleSettings.Companion.getInstance(state.getContext()).getLocale();
            return date.toString(DateTimeFormat.forPattern((String) arg0).withLocale(locale));
        } else {
            return "";
        }
    }

    @Override
    public MatrixCursor getDataCursor() {
        return formatTable;
    }

    @Override
    public int getDefaultIndex() {
        return 2;
    }

    @Override
    public int getIconRes() {
        return AppResources.drawable.ic_function_df;
    }
}
