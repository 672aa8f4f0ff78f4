/*
 * Returns a random lowercase string on each evaluation. The result does not depend on the
 * arguments or on parser state.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

import cf.AppResources.DrawableResources;
import cf.AppResources.StringResources;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.parser.ParserState;

public class RandomTextFunction extends DocumentedFunction {
    private static final String TAG = AppLog.tagFor(RandomTextFunction.class);

    public RandomTextFunction() {
        super("t", StringResources.function_text_title, StringResources.function_text_desc, 1);
        addArgument(ArgType.TEXT,"text", StringResources.function_text_arg_text, false);
        addFunctionExample("k", StringResources.function_text_example_low);
    }

    @Override
    public Object evaluate(Iterator<Object> arguments, ParserState state) throws FunctionException
    {
        try {
            String result = "";
            Random r = new Random();
            // The length ranges from 1 to 20, since nextInt(20) yields 0 to 19.
            int maxchar = r.nextInt(20) + 1;
            for (int i = 0; i<maxchar; i++) {
                // Codes 97 to 116 are the letters 'a' to 't', so the output never contains 'u' to
                // 'z'.
                result += (char)(r.nextInt(20) + 97);
            }
            return result;
        } catch (NoSuchElementException e) {
            return "ERR";
        }
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_action_check;
    }
}
