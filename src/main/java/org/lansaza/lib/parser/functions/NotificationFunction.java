/*
 * Implements the expression function ni, which reads posted notifications from the notification
 * broker. A first argument of count, scount or pcount returns a count directly. Any other first
 * argument names one notification: by index, by an s-prefixed index for the secondary list, or by
 * a key that the broker resolves. A second argument then picks which field of that notification is
 * returned. Requirement bits and an update flag are recorded on the state before any argument is
 * read.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import cf.AppResources.DrawableResources;
import cf.AppResources.StringResources;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.parser.ParserState;
import org.lansaza.lib.utils.MathUtils;
import org.lansaza.lib.utils.NumberParser;

public class NotificationFunction extends DocumentedFunction {


    private static final String KEY_SCOUNT = "scount";
    private static final String KEY_COUNT = "count";
    private static final String KEY_PCOUNT = "pcount";

    /**
     * Declares one option argument plus examples for totals, per-package counts, field reads by
     * index and by package name, a secondary-list read, and a date-formatted time.
     */
    public NotificationFunction() {
        super("ni",
                StringResources.function_notifications_title,
                StringResources.function_notifications_desc,
                1, 3);
        addArgument(ArgType.OPTION, "type",
                StringResources.function_notifications_arg_param, false);

        addExample(KEY_COUNT, StringResources.function_notifications_example_ccount);
        addExample(KEY_SCOUNT, StringResources.function_notifications_example_scount);
        addExample(KEY_PCOUNT + ", com.facebook.orca",
                StringResources.function_notifications_example_fcount);
        addExample(KEY_PCOUNT + ", com.whatsapp",
                StringResources.function_notifications_example_wcount);
        addExample(KEY_PCOUNT + ", com.google.android.gm",
                StringResources.function_notifications_example_gcount);

        addExample("0, title", StringResources.function_notifications_example_title);
        addExample("0, text", StringResources.function_notifications_example_text);
        addExample("0, desc", StringResources.function_notifications_example_desc);
        addExample("0, icon", StringResources.function_notifications_example_icon);
        addExample("0, bicon", StringResources.function_notifications_example_bicon);
        addExample("0, count", StringResources.function_notifications_example_count);
        addExample("0, pkg", StringResources.function_notifications_example_pkg);
        addExample("0, app", StringResources.function_notifications_example_app);
        addDateExample("0, time", StringResources.function_notifications_example_time);
        addExample("s0, text", StringResources.function_notifications_example_stext);
        addExample("com.google.android.gm, text",
                StringResources.function_notifications_example_bypkg);


    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_function_ni;
    }


    @Override
    public Object evaluate(Iterator<Object> it, ParserState state) throws FunctionException {
        if (state.isRequirementCheck()) {
            // notifications
            state.addRequirement(2097152L);
            state.addUpdateFlag(8192);
        }
        try {
            String param = nextSanitizedString(it);
            NotificationBroker notificationBroker = (NotificationBroker) state.getBrokerManager().getBroker(BrokerType.NOTIFICATION);

            if (KEY_COUNT.equalsIgnoreCase(param)) {
                // count and scount differ only in the flag passed to the broker: scount passes
                // true where count passes false.
                return notificationBroker.getNotificationCount(false);
            } else if (KEY_SCOUNT.equalsIgnoreCase(param)) {
                return notificationBroker.getNotificationCount(true);
            } else if (KEY_PCOUNT.equalsIgnoreCase(param)) {
                // pcount reads a second argument and passes it to the broker as the key to count
                // by.
                String packageName = nextSanitizedString(it);
                return notificationBroker.getNotificationCountByKey(packageName);
            }

            // From here the first argument identifies a single notification, and secondary records
            // whether it addresses the secondary list.
            boolean secondary = false;
            String keyOrIndex = param;

            // A value of two or more characters whose tail after the first character is not
            // numeric is replaced by the broker's lookup of the whole argument, for example a
            // package name. s0 and 12 skip the lookup because their tails 0 and 2 are numeric. If
            // the lookup yields null, the length call below throws NullPointerException, which is
            // reported as an argument-count error.
            if (keyOrIndex.length() > 1 && !MathUtils.isNumeric(keyOrIndex.substring(1))) {
                keyOrIndex = notificationBroker.getNotificationExtra(param);
            }

            // A leading s or S on a value of at least two characters, including a value returned
            // by the lookup, selects the secondary list and is stripped: s0 becomes index 0 with
            // secondary true, while a lone s is passed on to the number parser.
            if (keyOrIndex.length() > 1 && keyOrIndex.toLowerCase().charAt(0) == 's') {
                secondary = true;
                keyOrIndex = keyOrIndex.substring(1);
            }

            // The parsed number is cast to int; a NumberFormatException from parsing is rethrown
            // as a FunctionException carrying the same message.
            int notificationIndex = (int) NumberParser.parse(keyOrIndex);

            // The second argument picks the field and is compared ignoring case; if it is missing,
            // the argument-count error is raised.
            param = nextSanitizedString(it);
            if (param.equalsIgnoreCase("title")) {
                return notificationBroker.getNotificationTitle(notificationIndex, secondary);
            } else if (param.equalsIgnoreCase("text")) {
                return notificationBroker.getNotificationText(notificationIndex, secondary);
            } else if (param.equalsIgnoreCase("desc")) {
                return notificationBroker.getNotificationSubtext(notificationIndex, secondary);
            } else if (param.equalsIgnoreCase("icon")) {
                return notificationBroker.getNotificationIconUri(notificationIndex, secondary);
            } else if (param.equalsIgnoreCase("bicon")) {
                return notificationBroker.getNotificationLargeImageUri(notificationIndex, secondary);
            } else if (param.equalsIgnoreCase("pkg")) {
                return notificationBroker.getNotificationPackage(notificationIndex, secondary);
            } else if (param.equalsIgnoreCase("app")) {
                return notificationBroker.getAppName(notificationIndex, secondary);
            } else if (param.equalsIgnoreCase("time")) {
                // Time is computed in the zone of the context's current time.
                return notificationBroker.getNotificationTime(notificationIndex, secondary, state.getKContext().getNow().getZone());
            } else if (param.equalsIgnoreCase("count")) {
                return notificationBroker.getNotificationLinesCount(notificationIndex, secondary);
            }

            throw new FunctionException("Invalid notification parameter: " + keyOrIndex);
        } catch (NumberFormatException e) {
            throw new FunctionException(e.getMessage());
        } catch (NoSuchElementException | NullPointerException e2) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

}
