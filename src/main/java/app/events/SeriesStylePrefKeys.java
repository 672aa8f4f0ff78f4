/*
 * String constants for a series style screen: the fragment name and keys for style, mode, size,
 * spacing, text size and family, alignment, grow mode, grow and rotation. Five of these share
 * their string values with ProgressStylePrefKeys.
 */
package app.events;

public class SeriesStylePrefKeys {
    public static final String FRAGMENT_NAME = "SeriesStylePrefFragment";

    public static final String STYLE_STYLE = "style_style";
    public static final String STYLE_MODE = "style_mode";
    public static final String STYLE_SIZE = "style_size";
    public static final String STYLE_SPACING = "style_spacing";
    public static final String STYLE_TSIZE = "style_tsize";
    public static final String STYLE_TFAMILY = "style_tfamily";
    public static final String STYLE_ALIGN = "style_align";
    public static final String STYLE_GMODE = "style_gmode";
    public static final String STYLE_GROW = "style_grow";
    public static final String STYLE_ROTATE = "style_rotate";
}
