/*
 * Evaluates template expressions with the javaluator library. A static block builds one shared
 * Parameters set from the available documented functions, the operator table and parentheses, and
 * every instance is built with it. Both tokenize and parse rest on split, which cuts text into
 * quoted strings, comments, brackets, commas, operators and the text between them. tokenize drops
 * comments and blanks for evaluation, while parse keeps them and tags each token for highlighting.
 * Function calls go to DocumentedFunction.evaluate with a ParserState context that collects
 * errors, operators go to BaseOperator, and plain tokens become quoted text, a context variable,
 * or the token itself.
 */
package org.lansaza.lib.parser;

import com.fathzer.soft.javaluator.AbstractEvaluator;
import com.fathzer.soft.javaluator.BracketPair;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.parser.functions.AirQualityFunction;
import org.lansaza.lib.parser.functions.AstroFunction;
import org.lansaza.lib.parser.functions.BatteryFunction;
import org.lansaza.lib.parser.functions.BitmapPaletteFunction;
import org.lansaza.lib.parser.functions.BroadcastFunction;
import org.lansaza.lib.parser.functions.CalendarFunction;
import org.lansaza.lib.parser.functions.ColorEditorFunction;
import org.lansaza.lib.parser.functions.ColorMakerFunction;
import org.lansaza.lib.parser.functions.ComplicationDataFunction;
import org.lansaza.lib.parser.functions.DateFormatFunction;
import org.lansaza.lib.parser.functions.DateParserFunction;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.parser.functions.FitnessFunction;
import org.lansaza.lib.parser.functions.ForLoopFunction;
import org.lansaza.lib.parser.functions.GlobalVarFunction;
import org.lansaza.lib.parser.functions.IfFunction;
import org.lansaza.lib.parser.functions.LocalVarFunction;
import org.lansaza.lib.parser.functions.LocationFunction;
import org.lansaza.lib.parser.functions.MathFunction;
import org.lansaza.lib.parser.functions.MusicFunction;
import org.lansaza.lib.parser.functions.MusicQueueFunction;
import org.lansaza.lib.parser.functions.NetworkFunction;
import org.lansaza.lib.parser.functions.NotificationFunction;
import org.lansaza.lib.parser.functions.ResourcesFunction;
import org.lansaza.lib.parser.functions.ShellFunction;
import org.lansaza.lib.parser.functions.SystemInfoFunction;
import org.lansaza.lib.parser.functions.TextFunction;
import org.lansaza.lib.parser.functions.TimeFormatFunction;
import org.lansaza.lib.parser.functions.TimerFunction;
import org.lansaza.lib.parser.functions.TrafficFunction;
import org.lansaza.lib.parser.functions.UnreadFunction;
import org.lansaza.lib.parser.functions.WeatherForecastFunction;
import org.lansaza.lib.parser.functions.WeatherFunction2;
import org.lansaza.lib.parser.functions.WebGetFunction;
import org.lansaza.lib.parser.operators.AddOperator;
import org.lansaza.lib.parser.operators.AndOperator;
import org.lansaza.lib.parser.operators.BaseOperator;
import org.lansaza.lib.parser.operators.DivideOperator;
import org.lansaza.lib.parser.operators.EqualsOperator;
import org.lansaza.lib.parser.operators.GreaterThanOperator;
import org.lansaza.lib.parser.operators.GreaterThanOrEqualOperator;
import org.lansaza.lib.parser.operators.LessThanOperator;
import org.lansaza.lib.parser.operators.LessThanOrEqualOperator;
import org.lansaza.lib.parser.operators.MatchesOperator;
import org.lansaza.lib.parser.operators.ModuloOperator;
import org.lansaza.lib.parser.operators.MultiplyOperator;
import org.lansaza.lib.parser.operators.NegateOperator;
import org.lansaza.lib.parser.operators.NotEqualsOperator;
import org.lansaza.lib.parser.operators.OrOperator;
import org.lansaza.lib.parser.operators.PowerOperator;
import org.lansaza.lib.parser.operators.SubtractOperator;

/**
 * This class is responsible of evaluating the expressions
 */
public class ExpressionEvaluator extends AbstractEvaluator<Object> {

    private static final String TAG = AppLog.tagFor(ExpressionEvaluator.class);

    /**
     * Only the entries whose isAvailable returns true are registered with the evaluator, but
     * getDocumentedFunctions still exposes the full list.
     */
    private static final DocumentedFunction[] FUNCTIONS = {
            new DateFormatFunction(),
            new ComplicationDataFunction(),
            new MusicFunction(),
            new LocationFunction(),
            new WeatherFunction2(),
            new WeatherForecastFunction(),
            new AirQualityFunction(),
            new BatteryFunction(),
            new NetworkFunction(),
            new TimeFormatFunction(),
            new SystemInfoFunction(),
            new NotificationFunction(),
            new UnreadFunction(),
            new IfFunction(),
            new TextFunction(),
            new CalendarFunction(),
            new MusicQueueFunction(),
            new AstroFunction(),
            new WebGetFunction(),
            new TrafficFunction(),
            new FitnessFunction(),
            new ResourcesFunction(),
            new BitmapPaletteFunction(),
            new MathFunction(),
            new ColorEditorFunction(),
            new ColorMakerFunction(),
            new DateParserFunction(),
            new GlobalVarFunction(),
            new BroadcastFunction(),
            new TimerFunction(),
            new ShellFunction(),
            new ForLoopFunction(),
            new LocalVarFunction(),
    };

    /**
     * The symbols of these operators also drive tokenizing, since split matches them through
     * SYMBOLS, so a symbol added here becomes a token delimiter everywhere.
     */
    private static final Operator[] OPERATORS = {
            // Logical
            new AndOperator(1),
            new OrOperator(1),
            // Comparison
            new EqualsOperator(2),
            new NotEqualsOperator(2),
            new GreaterThanOperator(2),
            new GreaterThanOrEqualOperator(2),
            new LessThanOperator(2),
            new LessThanOrEqualOperator(2),
            new MatchesOperator(2),
            // Math
            new AddOperator(3),
            new SubtractOperator(3),
            new MultiplyOperator(4),
            new DivideOperator(4),
            new ModuloOperator(4),
            new PowerOperator(5),
            new NegateOperator(6),
    };


    /**
     * The evaluator settings (functions, brackets, operators) shared by every instance.
     */
    private static final Parameters PARAMETERS;

    /**
     * The operator symbols, longest first, so "<=" is read before "<".
     */
    private static final String[] SYMBOLS;

    public ExpressionEvaluator() {
        // Every instance shares the same static PARAMETERS, so the function and operator set
        // cannot differ between evaluators.
        super(PARAMETERS);
    }

    /**
     * Returns every function the evaluator knows, including those not available in this build.
     */
    public static DocumentedFunction[] getDocumentedFunctions() {
        // The array returned is the static field itself, not a copy, so a caller writing into it
        // changes what later calls and the registered set's documentation see.
        return FUNCTIONS;
    }

    public static DocumentedFunction[] getVisibleFunctions() {
        // Builds a new filtered array on each call; the static block calls this once, so the set
        // registered with the evaluator is decided at class load.
        return Arrays.stream(FUNCTIONS)
                .filter(DocumentedFunction::isAvailable)
                .toArray(ExpressionEvaluator::createFunctionArray);
    }

    /**
     * The functions the evaluator knows, by name.
     */
    public static Map<String, Function> getFunctionTable() {
        // Rebuilt on every call from the registered functions only, kept in registration order by
        // the LinkedHashMap; a later function with the same name replaces an earlier one.
        Map<String, Function> table = new LinkedHashMap<>();
        for (Function function : PARAMETERS.getFunctions()) {
            table.put(function.getName(), function);
        }
        return table;
    }

    /**
     * Array factory for Stream.toArray, which passes in the number of filtered elements.
     */
    private static DocumentedFunction[] createFunctionArray(int size) {
        return new DocumentedFunction[size];
    }

    static {

        // FUNCTIONS and OPERATORS are declared above this block, so they are already filled when
        // it runs and can be read here.
        Parameters builder = new Parameters();
        builder.addFunctions(Arrays.asList(getVisibleFunctions()));
        // One parentheses pair serves both for function-call arguments and for grouping
        // subexpressions.
        BracketPair brackets = BracketPair.PARENTHESES;
        builder.addFunctionBracket(brackets);
        builder.addExpressionBracket(brackets);
        builder.addOperators(Arrays.asList(OPERATORS));
        PARAMETERS = builder;
        // Sorting by descending length makes split take the longest symbol that matches at a
        // position; distinct keeps one copy of a symbol shared by several operators.
        SYMBOLS = Arrays.stream(OPERATORS)
                .map(Operator::getSymbol)
                .distinct()
                .sorted((a, b) -> b.length() - a.length())
                .toArray(String[]::new);
    }

    /**
     * Splits an expression into literals, quoted strings, operators, brackets and separators,
     * dropping comments and the blanks around literals.
     */
    @Override
    protected Iterator<String> tokenize(String expression) {
        // For example " foo , 2" splits into " foo ", "," and " 2", which this loop turns into
        // "foo", "," and "2".
        List<String> tokens = new ArrayList<>();
        for (String token : split(expression)) {
            if (token.startsWith("/*")) {
                continue;
            }
            // Quoted tokens are left untrimmed so spaces inside a string literal survive until
            // toValue strips the quotes.
            String trimmed = token.startsWith("\"") ? token : token.trim();
            if (!trimmed.isEmpty()) {
                tokens.add(trimmed);
            }
        }
        return tokens.iterator();
    }

    /**
     * Returns the tokens of an expression with their type, keeping blanks and comments, for
     * syntax highlighting.
     */
    public List<ParsedToken> parse(String expression) {
        List<ParsedToken> result = new ArrayList<>();
        // Names come from this instance's registered functions, so a function that is not
        // available is tagged as a literal.
        java.util.Set<String> functionNames = new java.util.HashSet<>();
        for (Function f : getFunctions()) {
            functionNames.add(f.getName());
        }
        // Unlike tokenize, every token is kept untrimmed, and since split assigns every character
        // to exactly one token, joining the literals gives back the input text.
        for (String token : split(expression)) {
            String trimmed = token.trim();
            ParsedTokenType type;
            // The untrimmed token is tested because split always starts a comment token with the
            // opening marker.
            if (token.startsWith("/*")) {
                type = ParsedTokenType.COMMENT;
            } else if (trimmed.equals(",")) {
                type = ParsedTokenType.PUNCTUATION;
            } else if (trimmed.equals("(")) {
                type = ParsedTokenType.BRACKET_OPEN;
            } else if (trimmed.equals(")")) {
                type = ParsedTokenType.BRACKET_CLOSE;
            } else if (Arrays.asList(SYMBOLS).contains(trimmed)) {
                type = ParsedTokenType.OPERATOR;
            } else if (functionNames.contains(trimmed)) {
                type = ParsedTokenType.FUNCTION;
            } else {
                // Anything else, including whitespace-only runs, numbers, variable names and
                // quoted strings, becomes a literal.
                type = ParsedTokenType.LITERAL;
            }
            result.add(new ParsedToken(type, token));
        }
        return result;
    }

    /**
     * Splits the expression without trimming: a quoted string (quotes kept) or a comment is one
     * token, each operator, bracket and comma is one token, and the text between them is one.
     */
    private static List<String> split(String expression) {
        List<String> tokens = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int n = expression.length();
        int i = 0;
        while (i < n) {
            char c = expression.charAt(i);
            String delimiter = null;
            // There is no escape: the next quote closes the string, and an unclosed quote runs to
            // the end, so a "b yields the tokens "a " and "\"b".
            if (c == '"') {
                int end = expression.indexOf('"', i + 1);
                delimiter = expression.substring(i, end < 0 ? n : end + 1);
            } else if (expression.startsWith("/*", i)) {
                int end = expression.indexOf("*/", i + 2);
                delimiter = expression.substring(i, end < 0 ? n : end + 2);
            } else if (c == '(' || c == ')' || c == ',') {
                delimiter = Character.toString(c);
            } else {
                // Because SYMBOLS is longest first, the first symbol found here is the longest one
                // starting at this position.
                for (String symbol : SYMBOLS) {
                    if (expression.startsWith(symbol, i)) {
                        delimiter = symbol;
                        break;
                    }
                }
            }
            // A character that starts no delimiter joins the pending literal.
            if (delimiter == null) {
                sb.append(c);
                i++;
            } else {
                // The pending literal is flushed before the delimiter so the tokens keep the order
                // of the text.
                if (sb.length() > 0) {
                    tokens.add(sb.toString());
                    sb.setLength(0);
                }
                tokens.add(delimiter);
                i += delimiter.length();
            }
        }
        // Text after the last delimiter would otherwise be lost.
        if (sb.length() > 0) {
            tokens.add(sb.toString());
        }
        return tokens;
    }

    /**
     * An exception from a function is recorded on the ParserState under the function's name and
     * the call yields an empty string, so one failing function does not stop the rest of the
     * expression; it is also logged in debug or staging builds.
     */
    @Override
    protected Object evaluate(Function function, Iterator<Object> arguments, Object evaluationContext) {
        if (DocumentedFunction.class.isAssignableFrom(function.getClass())) {
            // Documented functions receive the context as a ParserState, so evaluations must be
            // started with one.
            ParserState c = (ParserState) evaluationContext;
            try {
                return ((DocumentedFunction) function).evaluate(arguments, c);
            } catch (Exception e) {
                if (BuildEnv.isDebugOrStaging()) {
                    AppLog.warn(TAG, function.getName() + "(): " + e.getMessage());
                }
                c.addError(function.getName(), e);
            }
            return "";
        } else {
            // A function outside DocumentedFunction is logged and yields the string ERR instead of
            // throwing.
            AppLog.warn(TAG, "Function does not implement DocumentedFunction: " + function.toString());
        }
        return "ERR";
    }

    @Override
    protected Object evaluate(Operator operator, Iterator<Object> operands, Object evaluationContext) {
        // Operators from this package's BaseOperator get the raw context; any other operator falls
        // back to the library default.
        if (BaseOperator.class.isAssignableFrom(operator.getClass())) {
            return ((BaseOperator) operator).evaluate(operands, evaluationContext);
        } else {
            return super.evaluate(operator, operands, evaluationContext);
        }
    }

    /**
     * Resolution order: quoted text first, then a variable of that name in the context, then the
     * token text itself, so numbers reach functions and operators as strings for them to convert.
     */
    @Override
    protected Object toValue(String value, Object evaluationContext) {
        // A quoted string is taken as it is, without its quotes.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        } else if (value.startsWith("\"")) {
            return value.substring(1);
        }
        ParserState c = (ParserState) evaluationContext;
        if (c != null) {
            // A variable whose value is null cannot be told apart from an absent one, so the token
            // text is returned instead.
            Object variable = c.getVariable((String) value);
            if (variable != null) {
                return variable;
            }
        }
        return value;
    }

}
