package org.lansaza.lib.parser;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.MathUtils;

/**
 * This class is responsible for parsing templates
 */
public class TemplateParser {

    /**
     * The delimiters for a template expression
     */
    public static final char DELIMITER = '$';

    private static final String TAG = AppLog.tagFor(TemplateParser.class);

    private static final DecimalFormat DECIMAL_FORMAT
            = new DecimalFormat("0.00000000", new DecimalFormatSymbols(Locale.US));
    private static final org.joda.time.format.DateTimeFormatter DATE_FORMAT
            = org.joda.time.format.DateTimeFormat.forPattern("YYYY'y'MM'M'dd'd'HH'h'mm'm'ss's'");

    private final KContext context;

    /**
     * The raw, non evaluated, text
     */
    private CharSequence text;

    /**
     * Holds all the variables available at this point of the template. Cleared when the
     * template text changes.
     */
    private final UpdateFlags variables;

    /**
     * Holds a reference to all the functions used in this template.
     */
    private final FeatureFlags functions;

    /**
     * The names of the detected variables in the parser text
     */
    private final HashSet<String> variableNames;

    /**
     * Time of the last evaluation
     */
    private double lastEvalTime;

    /**
     * The result text of the last evaluation
     */
    private String cachedResult;

    /**
     * A reference to the Render module
     */
    RenderModule renderModule;

    /**
     * The ExpressionEvaluator used to evaluate parsed tokens
     */
    private final ExpressionEvaluator evaluator;

    /**
     * Holds the parsed tokens in a segmented state
     */
    private final LinkedList<Segment> segments;

    /**
     * Default constructor
     *
     * @param context the context we are running in
     */
    public TemplateParser(KContext context) {
        this.context = context;
        this.text = "";
        this.variables = new UpdateFlags();
        this.functions = new FeatureFlags();
        this.variableNames = new HashSet<>();
        this.lastEvalTime = Double.NaN;
        this.cachedResult = null;

        this.evaluator = new ExpressionEvaluator();
        this.evalContext = new ParserState(this.context, null, null, null);
        this.segments = new LinkedList<>();
        setText("");
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Adds a function Expression Segment
     * @param expression the expression text
     */
    private void addExpressionSegment(String expression) {
        segments.addLast(new Segment(expression, evaluator.parse(expression)));
    }

    /**
     * Helper function to parse a generic value to string
     *
     * @param value the value to parse
     * @return the result value
     */
    public static String formatNumber(Object value) {
        // If float, parse as long to prevent '0E+10' strings for high numbers
        if (value instanceof Float) {
            Float f = (Float) value;
            // If no decimals, return just the integer part
            if (f % 1 == 0) {
                return String.valueOf(f.longValue());
            }
        }
        // If double, parse as long to prevent '0E+10' strings for high numbers
        if (value instanceof Double) {
            Double d = (Double) value;
            // If no decimals, return just the integer part
            if (d % 1 == 0) {
                return String.valueOf(d.longValue());
            }
        }
        String result = value.toString();
        // Check if the resulting string has an exponent
        if (result.contains("E")) {
            // Values whose toString uses scientific notation are re-rendered with a fixed
            // 8-decimal US pattern, so digits beyond the eighth decimal are lost.
            result = DECIMAL_FORMAT.format(value);
            int len = result.length();
            int i = result.indexOf('.');
            if (i > 0) {
                // Trailing zeros are trimmed only after the dot, never into the integer part;
                // 1.0E-5 formats as "0.00001000" and trims to "0.00001".
                while (len > i + 1 && result.charAt(len - 1) == '0') {
                    len--;
                }
                if (result.charAt(len - 1) == '.') {
                    len--;
                }
                result = result.substring(0, len);
            }
        }
        return result;
    }


    /**
     * Parses the current text and creates the segments
     *
     * @param text the input text
     */
    private void parseTemplate(CharSequence text) {
        int n = text.length();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        boolean isExpression = false;
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            // Quote tracking only runs inside an expression, so a '$' inside a quoted string does
            // not close it, while quotes in plain text have no effect.
            if ((c == '"') && isExpression) {
                quoted = !quoted;
            }
            if ((c == DELIMITER) && !quoted) {
                if (isExpression) {
                    // An empty pair "$$" stands for a literal '$' in the output.
                    if (sb.length() == 0) {
                        addTextSegment(Character.toString(DELIMITER));
                    } else {
                        addExpressionSegment(sb.toString());
                    }
                } else {
                    if (sb.length() > 0) {
                        addTextSegment(sb.toString());
                    }
                }
                isExpression = !isExpression;
                sb = new StringBuilder();
            } else {
                sb.append(c);
            }
        }
        // Whatever remains after the last delimiter becomes a text segment, including an unclosed
        // expression, which is emitted as plain text without its '$'; this may also add an empty
        // segment.
        addTextSegment(sb.toString());
    }

    /**
     * Adds a plain text segment
     *
     * @param text the text
     */
    protected void addTextSegment(String text) {
        segments.addLast(new Segment(text));
    }

    /**
     * Returns the errors of the default evaluation context
     *
     * @return the errors joined by new lines
     */
    @Deprecated
    public String toText() {
        return StringUtils.join(evalContext.getErrors(), "\n");
    }

    /**
     * Returns the error of the last evaluation, or null when it had none
     */
    public Throwable getException() {
        for (ParsedError error : evalContext.getErrors()) {
            return error.getThrowable() != null ? error.getThrowable() : new Exception(String.valueOf(error));
        }
        return null;
    }

    /**
     * Returns the raw text
     *
     * @return the text
     */
    public CharSequence getRawText() {
        return text;
    }

    /**
     * Returns the functions used by this template
     *
     * @return the group of functions
     */
    @NonNull
    public FeatureFlags getFunctionRegistry() {
        return functions;
    }

    /**
     * Returns a list of the detected variables in the parsed text
     *
     * @return a set of the variable names
     */
    @NonNull
    public Set<String> getVariableNames() {
        return variableNames;
    }

    /**
     * Returns a list of all the variables used by this template
     *
     * @return the variables set
     */
    @NonNull
    public UpdateFlags getVariables() {
        return variables;
    }

    /**
     * Checks if a certain variable is in the template
     *
     * @param name the name of the variable
     * @return true if it is used
     */
    public boolean hasVariable(String name) {
        return variableNames.contains(name);
    }

    private final ParserState evalContext;

    /**
     * Evaluates the current parsed template and returns its representational String
     *
     * @return the result of the evaluation
     */
    public String evaluate() {
        // The shared default context is reset first, so state from a previous call does not leak
        // in.
        evalContext.reset();
        return evaluate(evalContext);
    }

    /**
     * Evaluates the current parsed template and returns its representational String
     *
     * @return the result of the evaluation
     */
    public String evaluate(ParserState c) {
        return evaluate(c, false);
    }

    /**
     * Evaluates the current parsed template and returns its representational String
     *
     * @return the result of the evaluation
     */
    public String evaluate(ParserState c, boolean forceEvaluate) {
        // The cached string is reused while the context's eval time matches the last run;
        // forceEvaluate bypasses this.
        if (forceEvaluate || (c.getEvalTime() != lastEvalTime || cachedResult == null)) {
            if (renderModule != null && context instanceof LayerModule) {
                ((LayerModule) context).setCurrentModule(renderModule);
            }
            if (renderModule != null) {
                c.setModule(renderModule);
            }
            Object value;
            StringBuilder sb = new StringBuilder();
            // Errors are cleared before each full evaluation, so the context only holds errors
            // from this pass.
            c.resetErrors();
            for (Segment segment : segments) {
                if (segment != null) {
                    value = segment.evaluate(evaluator, c, true);
                    // DateTime results are printed in a fixed year-month-day-hour-minute-second
                    // form with unit letters, not via toString.
                    if (value instanceof DateTime) {
                        sb.append(DATE_FORMAT.print((DateTime) value));
                    } else if (value instanceof Float) {
                        sb.append(formatNumber(value));
                    } else {
                        sb.append(value);
                    }
                }
            }
            lastEvalTime = c.getEvalTime();
            cachedResult = sb.toString();
        }
        return cachedResult;
    }

    /**
     * Synchronized so the render module set here is the one used by this evaluation; plain
     * evaluate() calls are not locked.
     */
    public synchronized String evaluateForModule(RenderModule module) {
        renderModule = module;
        return evaluate();
    }

    /**
     * Evaluates the current parsed template and returns its representational float
     *
     * @param c the context to use for evaluation
     * @param defaultValue the default value
     * @return the result of the evaluation or the defaultValue
     */
    public float evaluateFloat(ParserState c, float defaultValue) {
        // A cache hit gives the cached result as a float, and a template with no segments the
        // default, without evaluating; else only the first segment is read, so text after it is
        // ignored.
        if ((c.getEvalTime() == lastEvalTime && cachedResult != null)
                || segments.size() <= 0) {
            return MathUtils.parseFloatOr(cachedResult, defaultValue);
        }

        Segment segment = segments.get(0);
        Object value = segment.evaluate(evaluator, c, false);
        if (value == null) {
            return defaultValue;
        } else if (MathUtils.isNumber(value)) {
            // Numbers are converted directly; other values are parsed from their string form,
            // falling back to the default.
            return ((Number) value).floatValue();
        }
        return MathUtils.parseFloatOr(value.toString(), defaultValue);
    }


    /**
     * Returns a set of parsed tokens with information about their type, to be used for advanced
     * processing (ex. syntax highlighting)
     *
     * @return the parsed tokens
     */
    public ParsedExpression getParsedTokens() {
        evalContext.reset();
        return getParsedTokens(evalContext);
    }

    /**
     * Returns a set of parsed tokens with information about their type, to be used for advanced
     * processing (ex. syntax highlighting)
     *
     * @param c the evaluation context
     * @return the parsed tokens
     */
    public ParsedExpression getParsedTokens(ParserState c) {
        String value = evaluate(c);
        ParsedExpression.Companion.ParsedExpressionBuilder parsedBuilder = ParsedExpression.builder(this.text.toString(), value);
        for (Segment seg : segments) {
            if (Segment.getType(seg) == Segment.TYPE_TEXT) {
                parsedBuilder.addToken(ParsedTokenType.PLAIN, Segment.getText(seg));
            } else {
                parsedBuilder.addToken(ParsedTokenType.DELIMITER_OPEN, Character.toString(DELIMITER));
                for (ParsedToken token : Segment.getTokens(seg)) {
                    parsedBuilder.addToken(token.getType(), token.getLiteral());
                }
                parsedBuilder.addToken(ParsedTokenType.DELIMITER_CLOSE, Character.toString(DELIMITER));
            }
        }

        for (ParsedError error : c.getErrors()) {
            parsedBuilder.addError(error);
        }
        return parsedBuilder.build();
    }

    /**
     * Sets a variable value in the current context
     *
     * @param name  the name of the variable
     * @param value the value to expose
     * @return this
     */
    public TemplateParser setVariable(String name, Object value) {
        evalContext.setVariable(name, value);
        return this;
    }

    /**
     * Sets the template to be parsed
     *
     * @param text the template text
     * @return this
     */
    public TemplateParser setText(CharSequence text) {
        return setText(text, null);
    }

    /**
     * Sets the template to be parsed
     *
     * @param text       the template text
     * @param defContext the ParseContext to use
     * @return this
     */
    public TemplateParser setText(CharSequence text, ParserState defContext) {
        if (text == null) {
            text = "";
        }
        // Setting the same text is a no-op, so variables and cached output survive repeated calls.
        if (this.text.equals(text)) {
            return this;
        }

        // With no caller context, variable and function tracking is reset and rebuilt by the first
        // evaluation below; a supplied context leaves those sets as they were.
        ParserState evalContext = defContext;
        if (evalContext == null) {
            variables.clear();
            variableNames.clear();
            evalContext = new ParserState(context, variables, functions, variableNames);
        }

        segments.clear();
        cachedResult = null;
        this.text = text;

        if (!TextUtils.isEmpty(text)) {
            parseTemplate(this.text);
            // This initial evaluation fills the variable and function registries through the
            // evaluation context.
            evaluate(evalContext);
        }

        return this;
    }

    /**
     * Sets a variable value in the current context
     *
     * @return this
     */
    public TemplateParser putVariable(String name, Object value) {
        return setVariable(name, value);
    }

    /**
     * Sets the template and evaluates it again against this parser's own context, so the
     * variables set on this parser are seen; read the result with getOutput.
     *
     * @param text  the template text
     * @param state the calling state (its errors get the errors of this evaluation)
     * @return this
     */
    public TemplateParser parse(CharSequence text, ParserState state) {
        setText(text);
        evaluate(evalContext, true);
        if (state != null) {
            for (ParsedError error : evalContext.getErrors()) {
                state.addError(error.getFunction(), error.getThrowable() instanceof Exception
                        ? (Exception) error.getThrowable() : new Exception(String.valueOf(error)));
            }
        }
        return this;
    }

    /**
     * Returns the result of the last evaluation, or an empty string when there was none.
     */
    @NonNull
    public String getOutput() {
        return cachedResult == null ? "" : cachedResult;
    }

    public TemplateParser setLiteral(String name, String value) {
        evalContext.setLiteral(name, value);
        return this;
    }

    /**
     * This class represents a segment of the parsed text
     */
    private static class Segment {

        // Segment type definitions
        private static final int TYPE_TEXT = 1;
        private static final int TYPE_EXPRESSION = 2;

        // Member fields
        private final int type;
        private String text;
        private List<ParsedToken> tokens;

        /**
         * Constructor for a plain text segment
         *
         * @param text the text
         */
        private Segment(String text) {
            this.type = TYPE_TEXT;
            this.text = text;
        }

        /**
         * Constructor for a functions segment
         *
         * @param expression   the expression text
         * @param parsedTokens The tokens
         */
        private Segment(String expression, List<ParsedToken> parsedTokens) {
            this.type = TYPE_EXPRESSION;
            this.text = expression;
            this.tokens = parsedTokens;
        }

        static String getText(Segment segment) {
            return segment.text;
        }

        static List<ParsedToken> getTokens(Segment segment) {
            return segment.tokens;
        }

        static int getType(Segment segment) {
            return segment.type;
        }

        /**
         * Evaluates this segment
         *
         * @param evaluator the evaluator to use
         * @param c         the context to evaluate against
         * @return the evaluated result
         */
        private Object evaluate(ExpressionEvaluator evaluator, ParserState c, boolean roundFloat) {
            if (type == TYPE_TEXT) {
                return text;
            } else {
                try {
                    Object value = evaluator.evaluate(text, c);
                    if (roundFloat && value instanceof Double) {
                        // Truncate a double to 5 decimals
                        double d = ((double) value);
                        // Floors to 5 decimals then narrows to float, e.g. 2.123456789 becomes
                        // 2.12345 as a float; negative values floor away from zero.
                        float f = (float) Math.floor(d * 100000) / 100000;
                        return f;
                    }
                    return value;
                } catch (Exception e) {
                    AppLog.warn(TemplateParser.getTag(), "Invalid expression: "+this);
                    // Failed expressions are recorded on the context and render as an empty
                    // string, so one bad segment does not stop the rest.
                    c.addError(e);
                    return "";
                }
            }
        }

        @Override
        @NonNull
        public String toString() {
            if (type == TYPE_TEXT) {
                return text;
            }
            return text;
        }
    }
}
