/*
 * String constants for a paint settings screen: the fragment name and keys for mode, style, two
 * colors and stroke.
 */
package app.events;

public class PaintPrefKeys {
    public static final String FRAGMENT_NAME = "PaintPrefFragment";

    public static final String PAINT_MODE = "paint_mode";
    public static final String PAINT_STYLE = "paint_style";
    public static final String PAINT_COLOR = "paint_color";
    public static final String PAINT_BGCOLOR = "paint_bgcolor";
    public static final String PAINT_STROKE = "paint_stroke";
}
