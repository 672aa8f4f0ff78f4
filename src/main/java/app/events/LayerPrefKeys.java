/*
 * String constants for a layer configuration screen: two fragment names and the keys for
 * visibility, stacking, margin, rotation, scale, location, effects, transparency, filtering and
 * tiling. Every setting key starts with "config_".
 */
package app.events;

public class LayerPrefKeys {
    public static final String FRAGMENT_NAME = "LayerPrefFragment";
    /**
     * A second fragment name, so this class names two screens rather than one.
     */
    public static final String SHORTCUT_FRAGMENT_NAME = "ShortcutListPrefFragment";

    public static final String CONFIG_VISIBLE = "config_visible";
    public static final String CONFIG_STACKING = "config_stacking";
    public static final String CONFIG_MARGIN = "config_margin";
    /**
     * Same rotate mode/offset/radius trio that the text, shape, progress, series and icon key
     * classes define under their own prefixes.
     */
    public static final String CONFIG_ROTATE_MODE = "config_rotate_mode";
    public static final String CONFIG_ROTATE_OFFSET = "config_rotate_offset";
    public static final String CONFIG_ROTATE_RADIUS = "config_rotate_radius";
    public static final String CONFIG_SCALE_VALUE = "config_scale_value";
    public static final String CONFIG_LOCATION = "config_location";
    public static final String CONFIG_TZ = "config_tz";
    /**
     * Effect switch, followed by its two colors, radius, angle and distance.
     */
    public static final String CONFIG_FX = "config_fx";
    public static final String CONFIG_FX_FCOLOR = "config_fx_fcolor";
    public static final String CONFIG_FX_BCOLOR = "config_fx_bcolor";
    public static final String CONFIG_FX_RADIUS = "config_fx_radius";
    public static final String CONFIG_FX_ANGLE = "config_fx_angle";
    public static final String CONFIG_FX_DIST = "config_fx_dist";
    public static final String CONFIG_ALPHA = "config_alpha";
    /**
     * Filter with amount and color, the same grouping that the bitmap, background and effects keys
     * use.
     */
    public static final String CONFIG_FILTER = "config_filter";
    public static final String CONFIG_FILTER_AMOUNT = "config_filter_amount";
    public static final String CONFIG_FILTER_COLOR = "config_filter_color";
    public static final String CONFIG_TILING = "config_tiling";
}
