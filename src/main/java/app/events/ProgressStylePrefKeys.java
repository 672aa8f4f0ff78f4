/*
 * String constants for a progress style screen: the fragment name and the keys for style, size,
 * shape, dimensions, grow, align and rotate. The style, size, grow, align and rotate keys share
 * their string values with SeriesStylePrefKeys.
 */
package app.events;

public class ProgressStylePrefKeys {
    public static final String FRAGMENT_NAME = "ProgressStylePrefFragment";

    public static final String STYLE_STYLE = "style_style";
    public static final String STYLE_SIZE = "style_size";
    public static final String STYLE_SHAPE = "style_shape";
    public static final String STYLE_WIDTH = "style_width";
    public static final String STYLE_HEIGHT = "style_height";
    public static final String STYLE_GROW = "style_grow";
    public static final String STYLE_ALIGN = "style_align";
    public static final String STYLE_ROTATE = "style_rotate";
}
