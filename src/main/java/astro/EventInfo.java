/*
 * Immutable pair of Joda DateTime instants; nothing checks that either is non-null or that end is
 * not before start.
 */
package astro;

import org.joda.time.DateTime;

/**
 * A sky event over a span of time (sunrise, noon, twilight...); start and end are the same
 * instant for events without duration.
 */
public class EventInfo {
    private final DateTime start;
    private final DateTime end;

    public EventInfo(DateTime start, DateTime end) {
        this.start = start;
        this.end = end;
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }

    @Override
    public String toString() {
        // Each instant prints in its own text form around a dash, and a null prints as null.
        return start + " - " + end;
    }
}
