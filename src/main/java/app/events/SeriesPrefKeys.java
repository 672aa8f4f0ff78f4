/*
 * String constants for a series settings screen: the fragment name, keys for series, formula,
 * current value, count and filter, and the rotate mode/offset/radius trio.
 */
package app.events;

public class SeriesPrefKeys {
    public static final String FRAGMENT_NAME = "SeriesPrefFragment";

    public static final String SERIES_SERIES = "series_series";
    public static final String SERIES_FORMULA = "series_formula";
    public static final String SERIES_CURRENT = "series_current";
    public static final String SERIES_COUNT = "series_count";
    public static final String SERIES_FILTER = "series_filter";
    public static final String SERIES_ROTATE_MODE = "series_rotate_mode";
    public static final String SERIES_ROTATE_OFFSET = "series_rotate_offset";
    public static final String SERIES_ROTATE_RADIUS = "series_rotate_radius";

}
