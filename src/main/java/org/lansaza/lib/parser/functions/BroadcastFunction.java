/*
 * Resolves br by looking up a variable by source and name in the broadcast broker and returning
 * its value. Both arguments are required and trimmed before the lookup; if either is missing, the
 * iterator's NoSuchElementException becomes a FunctionException.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.brokers.BroadcastBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.parser.TemplateParser;

import resources.R;

/**
 * Function, broadcast value
 *
 * $br('kwgt', 'FOO')$
 *
 */
public class BroadcastFunction extends DocumentedFunction {

    private static final String TAG = AppLog.tagFor(BroadcastFunction.class);

    public BroadcastFunction() {
        // The single count fits evaluate, which reads exactly two arguments.
        super("br", R.string.function_broadcast_title, R.string.function_broadcast_desc, 2);
        addArgument(ArgType.TEXT, "source", R.string.function_broadcast_arg_source, false);
        addArgument(ArgType.TEXT, "var", R.string.function_broadcast_arg_var, false);
        addFunctionExample("kwgt, FOOBAR", R.string.function_broadcast_example_kwgt);
        addFunctionExample("tasker, FOOBAR", R.string.function_broadcast_example_tasker);
        addFunctionExample("zooper, FOOBAR", R.string.function_broadcast_example_zooper);
        addFunctionExample("remote, FOOBAR", R.string.function_broadcast_example_remote);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        try {
            Object islot = args.next();
            Object vslot = args.next();
            if (state.isTracking()) {
                // The flag is recorded only once both arguments have been read.
                state.addFlags(131072L);
            }
            BroadcastBroker broker = (BroadcastBroker) state.getKContext().getBroker(BrokerType.BROADCAST);
            Object returnValue = broker.getVariableValue(state.getKContext(), islot.toString().trim(), vslot.toString().trim());
            // A stored template is evaluated against the current state, so the caller gets its
            // rendered result instead of the parser object.
            if (returnValue != null && TemplateParser.class.isAssignableFrom(returnValue.getClass())) {
                return ((TemplateParser) returnValue).evaluate(state);
            }
            // A variable with no value yields an empty string, never null.
            return returnValue != null ? returnValue : "";
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_br;
    }

}
