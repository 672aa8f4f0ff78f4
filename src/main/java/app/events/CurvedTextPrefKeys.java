/*
 * String constants for a curved-text settings screen: its fragment name and the keys for text
 * content, font, size, spacing, angle, filter, rotation and skew.
 */
package app.events;

public class CurvedTextPrefKeys {
    public static final String FRAGMENT_NAME = "CurvedTextPrefFragment";

    /**
     * This and the family, size, width, filter and rotate keys carry the same string values as the
     * matching constants in TextPrefKeys.
     */
    public static final String TEXT_EXPRESSION = "text_expression";
    /**
     * TextPrefKeys has no constant with this string value.
     */
    public static final String TEXT_EXPRESSION_INVALIDATE = "text_expression_invalidate";
    public static final String TEXT_FAMILY = "text_family";
    public static final String TEXT_SIZE = "text_size";
    public static final String TEXT_MODE = "text_mode";
    public static final String TEXT_WIDTH = "text_width";
    public static final String TEXT_SPACING = "text_spacing";
    public static final String TEXT_ANGLE = "text_angle";
    public static final String TEXT_FILTER = "text_filter";
    public static final String TEXT_ROTATE_MODE = "text_rotate_mode";
    public static final String TEXT_ROTATE_OFFSET = "text_rotate_offset";
    public static final String TEXT_ROTATE_RADIUS = "text_rotate_radius";
    public static final String TEXT_SKEW = "text_skew";
    public static final String TEXT_RATIO = "text_ratio";

}
