package org.lansaza.lib.parser.functions;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.parser.TemplateParser;
import cf.R;

/**
 * This is a special implementation of the for loop function. It includes a condition evaluation
 * and data about the current iterated element.
 *
 * The specific loop function is defined by the following parameters: initVal, condition (where i
 * will represent the name of the iteration element), increment the element, the body and the
 * separator string, that will be used to add separators between elements.
 *
 */
public class ForLoopFunction extends DocumentedFunction {

    /**
     * The constructor of this function.
     */
    public ForLoopFunction() {
        super("fl", R.string.function_fl_title, R.string.function_fl_desc, 4, 5);
        addArgument(ArgType.TEXT, "init", R.string.function_fl_arg_init, false);
        addArgument(ArgType.TEXT, "stop", R.string.function_fl_arg_stop, false);
        addArgument(ArgType.TEXT, "increment", R.string.function_fl_arg_incr, false);
        addArgument(ArgType.TEXT, "loop", R.string.function_fl_arg_loop, false);
        addArgument(ArgType.TEXT, "sep", R.string.function_fl_arg_sep, true);
        addFunctionExample("5, 20, \"i + 1\", \"i\", \" \"",
                R.string.function_fl_example_count);
        addFunctionExample("1, 7, \"i + 1\", \"df(EEE, a + i + d)\"",
                R.string.function_fl_example_days);
        addFunctionExample("1, tu(seq, 1, 1, 10), \"i + 1\", \"#\"",
                R.string.function_fl_example_delay);
    }

    /**
     * Calls the for loop function implementation and evaluates the arguments.
     *
     * @param args the arguments of this call (as provided to the function)
     * @param state The parser state
     * @return the string of the composed string
     * @throws FunctionException the expression is bad formed and it can't be parsed
     */
    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        // Obtain the init value of this loop
        String init = nextSanitizedString(args);
        // Obtain the stop condition
        String stop = nextSanitizedString(args);
        // The increment expression
        String incr = "$" + args.next().toString() + "$";
        // The loop expression
        String loop = "$" + args.next().toString() + "$";
        // The separator string, used in between elements, if set
        String separator = "";
        // The separator is optional and is not trimmed, so spaces are kept.
        if (args.hasNext()) {
            separator = args.next().toString();
        }

        // A length of 2 means the raw expression was empty once the two "$" delimiters were added.
        if (incr.length() < 3 || loop.length() < 3) {
            // Expressions are too little
            return "";
        }

        StringBuilder composed = new StringBuilder();

        // Now we will create two template processors, one for the increment another for the loop
        TemplateParser lp = new TemplateParser(state.getRenderContext());
        // Separate parsers keep the loop body and the increment from sharing state.
        TemplateParser ip = new TemplateParser(state.getRenderContext());

        // Let's compose the for loop
        boolean stopCondition = false;
        int loop_size = 0;
        while (!stopCondition) {
            // Stop is checked before the body runs, so the iteration whose value equals stop is
            // still output; after 5000 steps the loop is forced to end.
            stopCondition = StringUtils.equals(init, stop) || loop_size > 5000;
            // The item is on the loop, so set the i element
            composed.append(lp.putVariable("i", init).parse(loop, state).getOutput());
            // No separator follows the last element, so "5, 7" with separator " " yields three
            // values separated by two spaces.
            composed.append(stopCondition || StringUtils.isEmpty(separator) ? "" : separator);
            // Next init
            init = ip.putVariable("i", init).parse(incr, state).getOutput();
            loop_size++;
        }
        return composed.toString();
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_fl;
    }

}
