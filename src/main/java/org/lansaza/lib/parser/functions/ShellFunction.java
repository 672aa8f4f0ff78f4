/*
 * Runs a shell command through the environment's EXEC broker and returns what the broker produces.
 * Arguments are read in order: command text, then an optional timeout scale, then an optional line
 * count. While update tracking is on, it also records update and feature flags on the parser
 * state.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import cf.AppResources.DrawableResources;
import cf.AppResources.StringResources;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.ExecBroker;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.UpdateFlags;

public class ShellFunction extends DocumentedFunction {

    public ShellFunction() {
        super("sh", StringResources.function_shell_title, StringResources.function_shell_desc, 1, 3);
        addArgument(ArgType.OPTION,"cmd", StringResources.function_shell_arg_cmd, false);
        addArgument(ArgType.OPTION,"timeout", StringResources.function_shell_arg_timeout, true);
        addArgument(ArgType.OPTION,"lines", StringResources.function_shell_arg_lines, true);
        addFunctionExample("\"ps | grep '^u' | wc -l\"", StringResources.function_shell_example_proc);
        addFunctionExample("\"cat /proc/cpuinfo | grep Hardware | sed 's/.*: //'\"", StringResources.function_shell_example_cpu);
    }

    @Override
    public Object evaluate(Iterator<Object> arguments, ParserState state) throws FunctionException {
        try {
            String cmd = nextSanitizedString(arguments);
            // Each optional argument is read only if present, so a line count cannot be given
            // without a timeout scale. Defaults are scale 1 and 5 lines.
            double timeoutScale = (arguments.hasNext()) ? nextDouble(arguments) : 1;
            int lines = (arguments.hasNext()) ? nextInt(arguments) : 5;
            // The scale multiplies a base of 60 and is rounded: 1 gives 60, 0.5 gives 30, and 0.01
            // gives 1.
            int timeout = (int) Math.round(60 * timeoutScale);
            if (state.isTrackingUpdates()) {
                state.mergeUpdateFlags(UpdateFlags.EXEC);
                state.addUpdateFlag(16L);
                state.addFeatureFlag(16384);
                // A scale with a fraction, such as 0.5, adds one more update flag; whole scales
                // such as 2 do not.
                if (timeoutScale != Math.round(timeoutScale)) {
                    state.addUpdateFlag(8L);
                }
            }
            // The cast assumes the broker registered for BrokerType.EXEC is an ExecBroker.
            ExecBroker broker = (ExecBroker) state.getEnvironment().getBroker(BrokerType.EXEC);
            return broker.execute(cmd, timeout, lines);
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_function_sh;
    }
}
