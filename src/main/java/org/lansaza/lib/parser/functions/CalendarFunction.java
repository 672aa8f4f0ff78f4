/*
 * A formula function named "ci" that answers questions about calendar events. It reads a field
 * name, an optional index and an optional start date, then asks the calendar broker for the events
 * from that date to seven days later. It returns either the number of events or one field of the
 * chosen event. While the parser is tracking, it records the requirement, feature and update flags
 * the function depends on.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CalendarBroker;
import org.lansaza.lib.calendar.CalendarEvent;
import org.lansaza.lib.parser.ParserState;

import cf.R;

/**
 * Function, calendar events
 *
 * $ci(title, 0)$ gives the title of the next event of the coming week, $ci(count)$ how many
 * events there are; an optional date or offset starts the search elsewhere.
 */
public class CalendarFunction extends DocumentedFunction {

    private static final String KEY_COUNT = "count";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESC = "desc";
    private static final String KEY_LOCATION = "loc";
    private static final String KEY_START = "start";
    private static final String KEY_END = "end";
    private static final String KEY_ALLDAY = "allday";
    private static final String KEY_COLOR = "color";
    private static final String KEY_CALENDAR = "cal";

    /**
     * Number of days after the start date that events are read for.
     */
    private static final int DAYS = 7;

    public CalendarFunction() {
        // Takes 1 to 3 arguments: the field, then an optional index, then an optional date.
        super("ci", R.string.function_calendar_title, R.string.function_calendar_desc, 1, 3);
        addArgument(ArgType.OPTION, "type", R.string.function_calendar_arg_type, false);
        addArgument(ArgType.NUMBER, "index", R.string.function_calendar_arg_index, true);
        addArgument(ArgType.DATE, "date", R.string.function_calendar_arg_date, true);
        addExample(KEY_COUNT, R.string.function_calendar_example_count);
        addExample(KEY_TITLE + ", 0", R.string.function_calendar_example_title);
        addExample(KEY_LOCATION + ", 0", R.string.function_calendar_example_loc);
        addDateExample(KEY_START + ", 0", R.string.function_calendar_example_start);
        addDateExample(KEY_END + ", 0", R.string.function_calendar_example_end);
        addExample(KEY_COLOR + ", 0", R.string.function_calendar_example_color);
    }

    /**
     * Returns the asked field of the event at the given index (0 is the first) among the events
     * from the date (now by default) to a week later, or the event count; an empty string when
     * there is no such event.
     *
     * @throws FunctionException on an unknown field or a missing index
     */
    @Override
    public Object evaluate(Iterator<Object> args, ParserState state) throws FunctionException {
        // The flags are recorded only while the parser is tracking, so a normal evaluation skips
        // this step.
        if (state.isTracking()) {
            // calendar access
            state.addRequirement(2048L);
            // Calendar feature, which CalendarPermission checks
            state.addFeatureFlag(128);
            state.addUpdateFlag(2048L);
            state.addUpdateFlag(16L);
        }
        // The field name is lowercased first, so "Title" and "TITLE" both pick the title.
        String param = nextSanitizedString(args).toLowerCase();
        int index = nextIntOrDefault(args, 0);
        // A third argument is parsed with parseDateOrNow; with none, the environment's current
        // time is the start.
        DateTime start = args.hasNext() ? parseDateOrNow(args.next(), state) : state.getEnvironment().getNow();

        CalendarBroker broker = (CalendarBroker) state.getKContext().getBroker(BrokerType.CALENDAR);
        // The window is always the start plus DAYS, e.g. from Monday 09:00 to the next Monday
        // 09:00.
        List<CalendarEvent> events = broker.getEvents(start, start.plusDays(DAYS));
        // The count is returned before the index is checked, so any index given with count is
        // ignored.
        if (KEY_COUNT.equals(param)) {
            return events.size();
        }
        // An index out of range gives an empty string even for an unknown field name, so the
        // field-name error is thrown only when the event exists.
        if (index < 0 || index >= events.size()) {
            return "";
        }
        CalendarEvent event = events.get(index);
        switch (param) {
            case KEY_TITLE:
                return event.getTitle();
            case KEY_DESC:
                return event.getDescription();
            case KEY_LOCATION:
                return event.getLocation();
            case KEY_START:
                // Start and end are built in the zone of the start date, whether that date was
                // passed in or taken from now.
                return new DateTime(event.getBegin(), start.getZone());
            case KEY_END:
                return new DateTime(event.getEnd(), start.getZone());
            case KEY_ALLDAY:
                // All-day is reported as 1 or 0, not as a boolean.
                return event.isAllDay() ? 1 : 0;
            case KEY_COLOR:
                // Formatted as eight upper-case hex digits, alpha first; e.g. 0xFF336699 becomes
                // "#FF336699".
                return String.format("#%08X", event.getColor());
            case KEY_CALENDAR:
                return event.getCalendarName();
            default:
                throw new FunctionException("Invalid calendar parameter: " + param);
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_function_df;
    }
}
