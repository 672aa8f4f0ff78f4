/*
 * String constants for a progress color screen: the fragment name, five color keys and a mode key,
 * all prefixed "color_".
 */
package app.events;

public class ProgressColorPrefKeys {
    public static final String FRAGMENT_NAME = "ProgressColorPrefFragment";

    public static final String COLOR_COLOR = "color_color";
    public static final String COLOR_FGCOLOR = "color_fgcolor";
    public static final String COLOR_BGCOLOR = "color_bgcolor";
    public static final String COLOR_TCOLOR = "color_tcolor";
    public static final String COLOR_MCOLOR = "color_mcolor";
    public static final String COLOR_MODE = "color_mode";
}
