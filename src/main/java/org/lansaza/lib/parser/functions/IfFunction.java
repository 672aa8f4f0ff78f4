package org.lansaza.lib.parser.functions;

import java.util.Iterator;

import cf.R;
import org.lansaza.lib.parser.ParserState;

/**
 * The if execution function. It evaluates a condition and returns some value or others.
 *
 */
public class IfFunction extends DocumentedFunction {

    /**
     * The constructor of this function.
     */
    public IfFunction() {
        super("if", R.string.function_if_title, R.string.function_if_desc, 2, 99);
        addArgument(ArgType.TEXT, "condition", R.string.function_if_arg_condition, false);
        addArgument(ArgType.TEXT, "then", R.string.function_if_arg_then, false);
        addArgument(ArgType.TEXT, "else", R.string.function_if_arg_else, true);
        addRawExample("$if(df(f)>5, \"Week End!\", \"Workday :(\")$",
                R.string.function_if_example_isweekend);
        addRawExample("Battery $if(bi(level) = 100, \"is fully charged\", bi(level) <= 15, "
                +
                "\"is critically low\", \"is at \" + bi(level) + \"%\" )$",
                R.string.function_if_example_ischarging);
        addRawExample("$if(df(MMMM) ~= \"a\", \"Has an A\", NO)$",
                R.string.function_if_example_regexp);
        addRawExample("$if(wi(code) != CLEAR, \"Not Sunny\")$",
                R.string.function_if_example_differs);
    }

    /**
     * It evaluates a condition given. If it's "true" returns the second argument, otherwise
     * the third. Alternatively if there is more conditions to evaluate, those conditions plus the
     * the value pairs are evaluated to. If no more conditions exists and it's not fulfilled an
     * empty string will be returned.
     * @throws FunctionException Not arguments in the expression
     */
    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        // Arguments are read in condition/value pairs; a single trailing argument is the else
        // value.
        Object condition = args.next();

        do {
            Object then = args.next();
            // Null, an empty string, or exactly "0" count as false; anything else, including
            // "false", counts as true.
            if (condition == null || condition.toString().length() <= 0
                    || condition.toString().equals("0"))
            {
                // With an odd argument count this returns "" when the last condition fails.
                if (!args.hasNext()) {
                    // No condition to evaluate, return empty string
                    return "";
                }
                // Get the next condition and iterate (again) over the expressions
                condition = args.next();
            } else {
                return then;
            }
        } while (args.hasNext());

        // No more members in the loop, last member is our else value, return it
        return condition;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_if;
    }
}
