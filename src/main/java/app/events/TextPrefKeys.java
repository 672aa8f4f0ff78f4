/*
 * String constants for a text settings screen: the fragment name and keys for the text expression,
 * font, size, box dimensions, line count, alignment, filter and rotation.
 */
package app.events;

public class TextPrefKeys {
    public static final String FRAGMENT_NAME = "TextPrefFragment";

    /**
     * Expression, family, size, width, filter and the rotate keys hold the same string values as
     * the matching CurvedTextPrefKeys constants.
     */
    public static final String TEXT_EXPRESSION = "text_expression";
    public static final String TEXT_FAMILY = "text_family";
    /**
     * The size-type key sits beside the size key.
     */
    public static final String TEXT_SIZE_TYPE = "text_size_type";
    public static final String TEXT_SIZE = "text_size";
    public static final String TEXT_WIDTH = "text_width";
    public static final String TEXT_HEIGHT = "text_height";
    public static final String TEXT_LINES = "text_lines";
    public static final String TEXT_ALIGN = "text_align";
    public static final String TEXT_FILTER = "text_filter";
    public static final String TEXT_ROTATE_MODE = "text_rotate_mode";
    public static final String TEXT_ROTATE_OFFSET = "text_rotate_offset";
    public static final String TEXT_ROTATE_RADIUS = "text_rotate_radius";

}
