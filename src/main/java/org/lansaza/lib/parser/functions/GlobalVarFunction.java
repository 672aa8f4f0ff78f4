package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.utils.MathUtils;
import cf.R;

/**
 * Global variables function. This function reference global variables set by the user
 * through the UI. If the variable does not exist the default value is returned.
 *
 */
public class GlobalVarFunction extends DocumentedFunction {

    /**
     * The creator of this function. It defines the literal used to call this function.
     */
    public GlobalVarFunction() {
        super("gv", R.string.function_globalvar_title, R.string.function_globalvar_desc, 1, 3);
        addArgument(ArgType.TEXT, "var", R.string.function_globalvar_arg_varname, false);
        addArgument(ArgType.TEXT, "default", R.string.function_globalvar_arg_default, true);
        addArgument(ArgType.NUMBER, "index", R.string.function_globalvar_arg_index, true);
        addFunctionExample("fgcolor, #FF0000", R.string.function_globalvar_example_color);
    }

    /**
     * Obtain the global variable in question. It resolves the name of the variable,
     * if exists and it's a global variable, its value.
     * @return the value of the requested global variable
     * @throws DocumentedFunction.FunctionException if there's missing arguments
     */
    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws DocumentedFunction.FunctionException {
        try {
            // Default value
            String result = "";
            // The global name
            String globalName = args.next().toString().trim();
            if (args.hasNext()) {
                result = args.next().toString().trim();
            }
            // With three arguments the third is the list index; with two, a numeric default is
            // also tried as an index.
            int select = -1;
            if (args.hasNext()) {
                select = MathUtils.parseInt(args.next().toString().trim(), -1);
            } else {
                select = MathUtils.parseInt(result, -1);
            }

            // A missing name, render context or globals, or an unknown variable, all fall back to
            // the default.
            if (globalName.length() > 0 && state.getRenderContext() != null) {
                GlobalsContext globals = state.getRenderContext().getGlobals();
                if (globals != null) {
                    GlobalVar var = globals.getGlobalVar(globalName);
                    if (var != null) {
                        // During dry runs the variable's update flags are merged and its
                        // lowercased name recorded.
                        if (state.isDryRun()) {
                            state.mergeUpdateFlags(var.updateFlagsFor(state));
                            state.addGlobalName(globalName.toLowerCase());
                        }
                        // Indexing applies only to LIST globals; for other types the index is
                        // ignored.
                        if (select >= 0 && var.getType() == GlobalType.LIST) {
                            Map<String, String> values = var.getEntryMap();
                            // Let's try to obtain the selected by the index
                            // from the items list
                            if (select < values.size()) {
                                // Let's iterate over the list
                                Iterator<Map.Entry<String, String>> globalNameIterator = values.entrySet().iterator();
                                int idx = 0;
                                while (globalNameIterator.hasNext()) {
                                    Map.Entry<String, String> value = globalNameIterator.next();
                                    if (idx == select) {
                                        return var.evaluate(value.getKey(), state);
                                    }
                                    idx++;
                                }
                            }
                        }
                        // Reached when there is no index, it is out of range, or the variable is
                        // not a list.
                        Object obtained = var.resolveValue(state.getRenderContext(), state);
                        if (obtained != null) {
                            // Variable has a value
                            return obtained.toString();
                        }
                    }
                }
            }
            // Variable is not global or does not exists, return the parameter
            return result;
        } catch (NoSuchElementException e) {
            throw new DocumentedFunction.FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_section_globals;
    }
}
