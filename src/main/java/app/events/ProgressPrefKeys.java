/*
 * String constants for a progress settings screen: the fragment name, keys for progress value,
 * level, bounds, mode and count, and the rotate mode/offset/radius trio.
 */
package app.events;

public class ProgressPrefKeys {
    public static final String FRAGMENT_NAME = "ProgressPrefFragment";

    public static final String PROGRESS_PROGRESS = "progress_progress";
    public static final String PROGRESS_LEVEL = "progress_level";
    /**
     * Min and max are separate keys next to progress and level.
     */
    public static final String PROGRESS_MIN = "progress_min";
    public static final String PROGRESS_MAX = "progress_max";
    public static final String PROGRESS_MODE = "progress_mode";
    public static final String PROGRESS_COUNT = "progress_count";
    public static final String PROGRESS_ROTATE_MODE = "progress_rotate_mode";
    public static final String PROGRESS_ROTATE_OFFSET = "progress_rotate_offset";
    public static final String PROGRESS_ROTATE_RADIUS = "progress_rotate_radius";

}
