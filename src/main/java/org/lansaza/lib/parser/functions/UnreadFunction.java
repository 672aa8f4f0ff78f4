/*
 * A formula function named "ui" that returns a notification count from the notification broker.
 * The only field is count; with a second argument, the count is for that key only. While the
 * parser is tracking, it records the requirement and update flags the function depends on.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;

import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.parser.ParserState;

import cf.R;

/**
 * Function, unread count
 *
 * $ui(count)$ gives the number of unread (clearable) notifications, $ui(count, pkg)$ those of
 * one app; read from the notification listener.
 */
public class UnreadFunction extends DocumentedFunction {

    private static final String KEY_COUNT = "count";

    public UnreadFunction() {
        super("ui", R.string.function_unread_title, R.string.function_unread_desc, 1, 2);
        addArgument(ArgType.OPTION, "type", R.string.function_unread_arg_type, false);
        addArgument(ArgType.TEXT, "app", R.string.function_unread_arg_app, true);
        addExample(KEY_COUNT, R.string.function_unread_example_count);
        addExample(KEY_COUNT + ", com.google.android.gm", R.string.function_unread_example_app);
    }

    /**
     * Returns the unread count, of every app or of the given package.
     *
     * @throws FunctionException on an unknown type
     */
    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        // The flags are recorded only while the parser is tracking.
        if (state.isTracking()) {
            // notification access
            state.addRequirement(2097152L);
            state.addUpdateFlag(8192L);
        }
        String param = nextSanitizedString(args);
        // Any first argument other than count, in any case, throws.
        if (!KEY_COUNT.equalsIgnoreCase(param)) {
            throw new FunctionException("Invalid unread parameter: " + param);
        }
        NotificationBroker broker = (NotificationBroker) state.getKContext().getBroker(BrokerType.NOTIFICATION);
        if (args.hasNext()) {
            // The second argument is passed to the broker as the key to count by.
            return broker.getNotificationCountByKey(nextSanitizedString(args));
        }
        // With no second argument, the broker's total count is asked for with false.
        return broker.getNotificationCount(false);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_ni;
    }
}
