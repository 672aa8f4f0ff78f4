/*
 * String constants for a font-icon settings screen: the fragment name and the keys for icon size,
 * set, icon choice and the rotate mode/offset/radius group.
 */
package app.events;

public class FontIconPrefKeys {
    public static final String FRAGMENT_NAME = "FontIconPrefFragment";

    public static final String ICON_SIZE = "icon_size";
    public static final String ICON_SET = "icon_set";
    public static final String ICON_ICON = "icon_icon";
    public static final String ICON_ROTATE_MODE = "icon_rotate_mode";
    public static final String ICON_ROTATE_OFFSET = "icon_rotate_offset";
    public static final String ICON_ROTATE_RADIUS = "icon_rotate_radius";

}
