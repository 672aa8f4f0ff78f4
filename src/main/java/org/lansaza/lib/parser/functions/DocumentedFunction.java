/*
 * Base for template functions: it adds to the javaluator Function the name and argument counts,
 * plus metadata for help screens (title, description, arguments, examples, icon) and helpers that
 * turn raw argument objects into numbers, strings and dates. Subclasses call a constructor, then
 * addArgument and the add*Example helpers, and implement evaluate and getIconRes. The example
 * helpers build sample text from getName(), so they rely on the name set in the constructor. The
 * argument and example lists keep insertion order, which is the order used by toSignature,
 * appendHighlighted and the getters.
 */
package org.lansaza.lib.parser.functions;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fathzer.soft.javaluator.Function;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;
import org.lansaza.lib.utils.MathUtils;
import org.lansaza.lib.utils.NumberParser;
import org.lansaza.lib.utils.StringSanitizer;

public abstract class DocumentedFunction extends Function {

    private int titleRes;
    private int descriptionRes;
    private String name;

    /**
     * The order of this list is the display order in signatures and highlighting. It is separate
     * from the runtime argument count passed to Function.
     */
    private final LinkedList<FunctionArg> arguments = new LinkedList<>();
    private final LinkedList<Example> examples = new LinkedList<>();

    /**
     * Both constructors call this before any subclass constructor body runs. That is why the
     * example helpers can use getName() safely.
     */
    private void initFields(String name, int titleRes, int descriptionRes) {
        this.name = name;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    public abstract Object evaluate(Iterator<Object> arguments, ParserState state) throws FunctionException;

    protected DocumentedFunction(String name, @StringRes int titleRes, @StringRes int descriptionRes, int argCount) {
        super(name, argCount);
        initFields(name, titleRes, descriptionRes);
    }

    protected DocumentedFunction(String name, @StringRes int titleRes, @StringRes int descriptionRes, int minArgumentCount, int maxArgumentCount) {
        super(name, minArgumentCount, maxArgumentCount);
        initFields(name, titleRes, descriptionRes);
    }

    /**
     * A Number is converted directly. Anything else is turned into ASCII text and parsed only if
     * MathUtils reports it numeric, otherwise a FunctionException is thrown. An exhausted iterator
     * throws NoSuchElementException, which callers catch.
     */
    protected double nextDouble(Iterator<Object> arguments) throws FunctionException {
        Object next = arguments.next();
        if (!MathUtils.isNumber(next)) {
            String param = StringSanitizer.sanitizeAscii(next.toString(), false);
            if (MathUtils.isNumeric(param)) {
                return NumberParser.parseNumber(param);
            }
            throw new FunctionException("Invalid numeric argument: " + next);
        }
        return MathUtils.toDouble((Number)next);
    }

    protected int nextInt(Iterator<Object> arguments) throws FunctionException {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return (int)nextDouble(arguments);
    }

    protected int nextIntOrDefault(Iterator<Object> arguments, int defValue) throws FunctionException {
        if (arguments.hasNext()) {
            return (int)nextDouble(arguments);
        }
        return defValue;
    }

    /**
     * Float and Double go through TemplateParser.formatNumber; everything else uses toString().
     * Unlike nextDouble, a missing argument is reported as a FunctionException.
     */
    protected String nextDisplayString(Iterator<Object> arguments) throws FunctionException {
        if (!arguments.hasNext()) {
            throw new FunctionException("Invalid number of arguments");
        }
        Object obj = arguments.next();
        if (obj instanceof Float) {
            return TemplateParser.formatNumber(obj);
        } else if (obj instanceof Double) {
            return TemplateParser.formatNumber(obj);
        } else {
            return obj.toString();
        }
    }

    /**
     * The argument is first made into text with toString(), then reduced to ASCII with the same
     * sanitizer nextDouble uses.
     */
    protected String nextSanitizedString(Iterator<Object> arguments) throws FunctionException {
        if (!arguments.hasNext()) {
            throw new FunctionException("Invalid number of arguments");
        }
        return StringSanitizer.sanitizeAscii(arguments.next().toString(), false);
    }

    /**
     * Same as nextSanitizedString: the next argument as plain ASCII text.
     */
    protected String parseACIIArgument(Iterator<Object> arguments) throws FunctionException {
        return nextSanitizedString(arguments);
    }

    protected DateTime parseDateOrNow(Object datetime, ParserState state) throws FunctionException {
        return parseDate(datetime, state, state.getEnvironment().getNow());
    }

    /**
     * The argument is handled by type: a DateTime is rezoned, non-numeric text is parsed as a
     * date, and numeric text or a Number is read as epoch seconds. null and other types fall
     * through to "Invalid date".
     */
    protected DateTime parseDate(Object datetime, ParserState state, DateTime defaultDateTime) throws FunctionException {
        if (datetime instanceof DateTime) {
            // withZone keeps the same instant and only changes the zone used for display and field
            // values.
            return ((DateTime) datetime).withZone(state.getEnvironment().getNow().getZone());
        }
        if (datetime instanceof String && !MathUtils.isNumeric((String) datetime)) {
            if (StringUtils.isEmpty((String) datetime)) {
                throw new FunctionException("Empty Date");
            } else {
                // defaultDateTime is passed on to DateParserFunction; parseDateOrNow passes the
                // environment's current time.
                return DateParserFunction.parseDateAt((String) datetime, state.getEnvironment(), defaultDateTime);
            }
        } else if (datetime instanceof String) {
            // Numeric values are seconds since the epoch
            double seconds;
            try {
                seconds = Double.parseDouble((String) datetime);
            } catch (NumberFormatException e) {
                // When Double.parseDouble rejects the text, MathUtils.parseFloatOr is tried with 0
                // as its fallback; a result of 0 gives the epoch itself.
                seconds = MathUtils.parseFloatOr((String) datetime, 0f);
            }
            // Seconds are scaled to milliseconds and truncated, e.g. "90" gives 90000 ms, and
            // "1.5" gives 1500 ms.
            return new DateTime((long) (seconds * 1000d));
        } else if (datetime != null && Number.class.isAssignableFrom(datetime.getClass())) {
            return new DateTime((long) (MathUtils.toDouble((Number) datetime) * 1000f));
        } else {
            throw new FunctionException("Invalid date");
        }
    }

    @Override
    public final String getName() {
        return name;
    }

    public final String getDescription(Context context) {
        return context.getString(descriptionRes);
    }

    protected final void addArgument(ArgType type, String name, int labelRes, boolean isOptional) {
        arguments.add(new FunctionArg(type, name, labelRes, isOptional));
    }

    /**
     * For the function "ai" and the name "sunrise", this stores "$df(\"hh:mma\", ai(sunrise))$".
     */
    protected final void addDateExample(String name, int descriptionRes) {
        String sample = String.format("$df(\"hh:mma\", %s(%s))$", getName(), name);

        examples.add(new Example(sample, descriptionRes));
    }

    /**
     * Adds an example calling this function with the given arguments, e.g. "$bi(level)$".
     */
    protected final void addExample(String arguments, int descriptionRes) {
        addFunctionExample(arguments, descriptionRes);
    }

    /**
     * Adds an example written out in full (it may call other functions).
     */
    protected final void addExpressionExample(String sample, int descriptionRes) {
        addRawExample(sample, descriptionRes);
    }

    protected final void addRawExample(String sample, int descriptionRes) {
        examples.add(new Example(sample, descriptionRes));
    }

    /**
     * For constants A and B, extraText is "\nA, \nB": each entry goes on its own line. EnumSet
     * iterates in declaration order, so the list follows the enum's order.
     */
    protected final void addEnumExample(String sample, int descriptionRes, EnumSet enums) {
        StringBuilder builder = new StringBuilder();
        Object[] array = enums.toArray(new Object[enums.size()]);
        builder.append("\n");
        for (int i = 0; i<enums.size(); i++) {
            if (i > 0) {
                builder.append(", \n");
            }
            builder.append(array[i].toString());
        }
        examples.add(new Example(sample, descriptionRes, builder.toString()));
    }

    protected final void addFunctionExample(String otherFunctions, int descriptionRes) {
        // For "ai" with "isday" this gives "$ai(isday)$". The argument text is inserted verbatim,
        // so quotes must already be in it.
        String sample = String.format("$%s(%s)$", getName(), otherFunctions);

        examples.add(new Example(sample, descriptionRes));
    }

    protected final void addTimeExample(String name, int descriptionRes) {
        // For "ai" with "nsunrise" this gives "$tf(ai(nsunrise))$".
        String sample = String.format("$tf(%s(%s))$", getName(), name);

        examples.add(new Example(sample, descriptionRes));
    }

    public final String getTitle(Context context) {
        return context.getString(titleRes);
    }

    /**
     * Optional arguments are bracketed and separated by ", ". For example, ShellFunction's
     * arguments give "sh(cmd, [timeout], [lines])".
     */
    public final String toSignature() {
        StringBuilder str = new StringBuilder();
        str.append(getName());
        str.append("(");

        for (int i = 0; i<arguments.size(); i++) {
            FunctionArg param = arguments.get(i);
            if (param.isOptional(param)) {
                str.append("[");
            }
            str.append(param.nameOf(param));
            if (param.isOptional(param)) {
                str.append("]");
            }
            if (i<arguments.size()-1) {
                str.append(", ");
            }
        }
        str.append(")");
        return str.toString();
    }

    /**
     * argId is an index into the argument list. An index that matches no argument, such as -1,
     * bolds only the name. With ShellFunction and argId 1, "sh" and "timeout" are bold, but the
     * brackets are not.
     */
    public final void appendHighlighted(SpannableStringBuilder str, int argId) {
        str.append(getName());
        StyleSpan nameStyle = new StyleSpan(Typeface.BOLD);
        // The span starts at offset 0, so str is expected to be empty on entry; otherwise earlier
        // text is bolded as well.
        str.setSpan(nameStyle, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append("(");
        for (int i = 0; i<arguments.size(); i++) {
            FunctionArg param = arguments.get(i);
            if (param.isOptional(param)) {
                str.append("[");
            }
            str.append(param.nameOf(param));
            if (i == argId) {
                StyleSpan paramStyle = new StyleSpan(Typeface.BOLD);
                // The start is taken just after appending, so the span covers exactly the argument
                // name and not the "[" before it.
                int start = str.length() - param.nameOf(param).length();
                str.setSpan(paramStyle, start, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (param.isOptional(param)) {
                str.append("]");
            }
            if (i<arguments.size()-1) {
                str.append(", ");
            }
        }
        str.append(")");
    }

    /**
     * A new array is returned each time, so callers can change it without affecting the stored
     * list.
     */
    public final Example[] getExamples() {
        return examples.toArray(new Example[examples.size()]);
    }

    public final FunctionArg[] getArguments() {
        return arguments.toArray(new FunctionArg[arguments.size()]);
    }

    /**
     * These defaults (no permission, always available, no cursor, index -1) are meant to be
     * overridden by functions that need them.
     */
    @Nullable
    public Permission getPermission() {
        return null;
    }

    @DrawableRes
    public abstract int getIconRes();

    public boolean isAvailable() {
        return true;
    }

    /**
     * True when values are shown in metric units (Celsius, metres, km/h), as the user's locale
     * settings say.
     */
    protected boolean isMetric(ParserState state) {
        return state.getLocaleSettings().isMetric();
    }

    protected boolean checkRequirements(ParserState state) {
        return state.getRequirements().isSatisfied();
    }

    public MatrixCursor getDataCursor() {
        return null;
    }

    public int getDefaultIndex() {
        return -1;
    }

    public static enum ArgType implements Labeled {
        TEXT,
        NUMBER,
        DATE,
        TIME,
        COLOR,
        OPTION;

        @Override
        public String label(Context context) {
            return EnumLabels.getLabel(context, this);
        }
    }

    public static class FunctionArg {

        private final ArgType type;
        private final String name;
        private final int labelRes;
        private final boolean optional;

        /**
         * The constructor is private, so arguments are created only through addArgument.
         */
        private FunctionArg(ArgType type, String name, int labelRes, boolean isOptional) {
             this.type = type;
             this.name = name;
             this.labelRes = labelRes;
             this.optional = isOptional;
        }

        /**
         * Static and taking the argument explicitly; callers in this class invoke them as
         * param.isOptional(param).
         */
        static boolean isOptional(FunctionArg obj) {
            return obj.optional;
        }

        static String nameOf(FunctionArg obj) {
            return obj.name;
        }

        private String formatLabel(Context context) {
            return this.optional ? "[" + type.label(context) + "]" : type.label(context);
        }

        public String getLabel(Context context) {
            return context.getString(labelRes);
        }

        public String getName() {
            return name;
        }

        public String getTypeLabel(Context context) {
            return type.label(context);
        }

        public ArgType getType() {
            return type;
        }
    }

    public static class Example {
        private final String text;
        private final int descriptionRes;
        private final String extraText;

        private Example(String text, int descriptionRes) {
            this(text, descriptionRes, null);
        }

        private Example(String text, int descriptionRes, String extraText) {
            this.text = text;
            this.descriptionRes = descriptionRes;
            this.extraText = extraText;
        }

        /**
         * extraText is appended after ": " only when it is non-empty, so only enum examples show a
         * value list.
         */
        public String getFullDescription(Context context) {
            String str = context.getString(descriptionRes);
            if (this.extraText != null && this.extraText.length() > 0) {
                str = str + ": " + this.extraText;
            }
            return str;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * A checked exception; evaluate implementations convert iterator exhaustion into this type.
     */
    public static class FunctionException extends Exception {
        public FunctionException(String message) {
            super(message);
        }
    }
}
