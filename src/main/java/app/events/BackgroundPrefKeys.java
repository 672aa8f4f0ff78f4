/*
 * String constants for a background settings screen: its fragment name and the keys under which
 * background color, bitmap, scrolling, filtering, dimming and blur are stored.
 */
package app.events;

public class BackgroundPrefKeys {
    public static final String FRAGMENT_NAME = "BackgroundPrefFragment";

    public static final String BACKGROUND_TYPE = "background_type";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String BACKGROUND_BITMAP = "background_bitmap";
    public static final String BACKGROUND_SCROLL = "background_scroll";
    /**
     * The amount and color keys below extend this filter key's name and are grouped with it.
     */
    public static final String BACKGROUND_FILTER = "background_filter";
    public static final String BACKGROUND_FILTER_AMOUNT = "background_filter_amount";
    public static final String BACKGROUND_FILTER_COLOR = "background_filter_color";
    public static final String BACKGROUND_DIM = "background_dim";
    public static final String BACKGROUND_BLUR = "background_blur";

}
