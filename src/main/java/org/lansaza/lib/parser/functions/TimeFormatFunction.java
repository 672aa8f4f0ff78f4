/*
 * Formats either a date or a duration for the tf template function. evaluate turns its first
 * argument into a DateTime or a millisecond count. With no format, a shared PrettyTime formatter
 * renders it relative to the context's now. With a format, the value becomes a millisecond offset
 * written by formatPattern. formatPattern splits the pattern into quoted literals and runs of
 * equal characters, and hands each run to appendUnit, which writes the matching time field.
 */
package org.lansaza.lib.parser.functions;

import android.content.Context;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTime;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.utils.MathUtils;
import org.ocpsoft.prettytime.PrettyTime;

import resources.R;

/**
 * Function, date/time formatter
 *
 * $tf('dateval')$
 * $tf('dateval', format)$
 *
 */
public class TimeFormatFunction extends DocumentedFunction {

    /**
     * Created lazily and reused by every call on this instance; see localizedFormatter.
     */
    private PrettyTime formatter;

    public TimeFormatFunction() {
        super("tf", R.string.function_timeformat_title, R.string.function_timeformat_desc, 1, 2);
        addArgument(ArgType.DATE, "date", R.string.function_dateformat_arg_date, false);
        addArgument(ArgType.TEXT, "format", R.string.function_timeformat_arg_format, true);
        addFunctionExample("bi(plugged)", R.string.function_timeformat_example_battery);
        addRawExample("Midnight $tf(0h0m0sa1d)$", R.string.function_timeformat_example_midnight);
        addRawExample("Midnight in $tf(0h0m0sa1d, hh:mm:ss)$", R.string.function_timeformat_example_midnightc);
        addFunctionExample("ai(sunset) - ai(sunrise)", R.string.function_timeformat_example_daylength);
        addRawExample("Tonight $tf(ai(sunrise, a1d) - ai(sunset), \"h' hours' and m' minutes'\")$ of darkness", R.string.function_timeformat_example_darklength);
        addRawExample("Sunrise in $tf(ai(nsunrise), M)$ minutes", R.string.function_timeformat_example_msunrise);
    }

    /**
     * Returns the cached formatter, creating it on first use and changing its locale only when the
     * configured locale differs from the one it holds.
     */
    private PrettyTime localizedFormatter(Context context) {
        Locale locale = LocaleSettings.Companion.getInstance(context).getLocale();
        if (this.formatter == null) {
            this.formatter = new PrettyTime(locale);
        } else {
            boolean mismatchLocale = !this.formatter.getLocale().equals(locale);
            if (mismatchLocale) {
                this.formatter.setLocale(locale);
            }
        }
        return this.formatter;
    }

    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        DateTime now = state.getKContext().getNow();
        Object dateval = args.next();
        Object formatArg = (args.hasNext() ? args.next() : null);
        String outformat = (formatArg != null ? formatArg.toString() : null);

        if (state.isTracking()) {
            // The lowercase check means either s or S anywhere in the format, even inside quotes,
            // selects the first flag; so does having no format at all.
            if (outformat == null || outformat.toLowerCase().contains("s")) {
                state.addFlags(8L);
            } else {
                state.addFlags(16L);
            }
        }

        DateTime ref = null;
        long msec = 0;
        if (dateval instanceof DateTime) {
            // Dates are moved into the zone of now before use.
            ref = ((DateTime) dateval).withZone(state.getKContext().getNow().getZone());
        } else if (dateval instanceof String && !MathUtils.isNumeric((String) dateval)) {
            ref = DateParserFunction.parseDefault((String) dateval, state.getKContext());
        } else if (dateval instanceof String) {
            msec = (long) (MathUtils.parseFloatOr((String) dateval, 0f) * 1000f);
        } else if (dateval != null && Number.class.isAssignableFrom(dateval.getClass())) {
            msec = (long) (MathUtils.toDouble((Number) dateval) * 1000f);
        } else {
            throw new FunctionException("Invalid date");
        }

        if (outformat == null) {
            if (ref != null) {
                return localizedFormatter(state.getContext())
                        .setReference(now.toDate())
                        .format(ref.toDate());
            }
            // A bare number counts back from now, so 3600 without a format is rendered as a moment
            // one hour in the past.
            Date date = new Date(now.getMillis() - msec);
            return localizedFormatter(state.getContext())
                    .setReference(now.toDate())
                    .format(date);
        }

        if (ref != null) {
            // With a format, a date becomes its offset from now: one day ahead gives 86400000, and
            // a past date gives a negative value.
            msec = ref.getMillis() - now.getMillis();
        }

        return formatPattern(outformat, msec);
    }

    private static String formatPattern(String pattern, long msec) {
        StringBuilder oup = new StringBuilder();
        boolean literal = false;
        char lastname = 0;
        int lastnameCount = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char scan = pattern.charAt(i);
            // A single quote flushes any pending run and toggles literal mode; the quote itself is
            // never written, so '' produces nothing.
            if (scan == '\'') {
                if (!literal && lastnameCount > 0) {
                    appendUnit(msec, oup, lastname, lastnameCount);
                }
                literal = !literal;
                lastname = 0;
                lastnameCount = 0;
                continue;
            }
            if (literal) {
                oup.append(scan);
                continue;
            }
            // Equal characters extend the current run and any other character flushes it, so
            // "hh:mm" becomes the runs hh, : and mm.
            if (lastnameCount == 0 || lastname == scan) {
                lastname = scan;
                lastnameCount++;
            } else {
                appendUnit(msec, oup, lastname, lastnameCount);
                lastname = scan;
                lastnameCount = 1;
            }
        }
        // Flushes the run still open when the pattern ends.
        if (lastnameCount > 0) {
            appendUnit(msec, oup, lastname, lastnameCount);
        }
        return oup.toString();
    }

    private static void appendUnit(long msec, StringBuilder buffer, char name, int size) {
        // Uppercase letters give whole totals and lowercase the remainder within the next larger
        // unit; the run length is passed as the pad width. For 5430000 ms (1 h 30 min 30 s), H and
        // h give 1, M gives 90, m gives 30, S gives 5430 and s gives 30. A negative offset gives
        // zero or negative parts, as integer division truncates toward zero.
        switch (name) {
            case 'D':
                buffer.append(MathUtils.padLeftZeros(msec / (3600 * 24 * 1000), size));
                break;
            case 'H':
                buffer.append(MathUtils.padLeftZeros(msec / (3600 * 1000), size));
                break;
            case 'h':
                buffer.append(MathUtils.padLeftZeros(msec % (3600 * 24 * 1000) / (3600 * 1000), size));
                break;
            case 'M':
                buffer.append(MathUtils.padLeftZeros(msec / (60 * 1000), size));
                break;
            case 'm':
                buffer.append(MathUtils.padLeftZeros(msec % (3600 * 1000) / (60 * 1000), size));
                break;
            case 'S':
                buffer.append(MathUtils.padLeftZeros(msec / 1000, size));
                break;
            case 's':
                buffer.append(MathUtils.padLeftZeros(msec % (60 * 1000) / 1000, size));
                break;
            default:
                // Any other character is copied as many times as it was repeated.
                for (int i = 0; i < size; i++) {
                    buffer.append(name);
                }
                break;
        }
    }


    @Override
    public int getIconRes() {
        return R.drawable.ic_function_tf;
    }

}
