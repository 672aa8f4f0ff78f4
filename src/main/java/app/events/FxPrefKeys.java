/*
 * String constants for an effects settings screen: the fragment name plus key groups for shadow,
 * gradient, bitmap filtering and a mask. Every key value starts with "fx_".
 */
package app.events;

public class FxPrefKeys {
    public static final String FRAGMENT_NAME = "FxPrefFragment";

    /**
     * Shadow switch first; the blur, distance, direction and color keys after it carry its name as
     * their prefix.
     */
    public static final String FX_SHADOW = "fx_shadow";
    public static final String FX_SHADOW_BLUR = "fx_shadow_blur";
    public static final String FX_SHADOW_DISTANCE = "fx_shadow_distance";
    public static final String FX_SHADOW_DIRECTION = "fx_shadow_direction";
    public static final String FX_SHADOW_COLOR = "fx_shadow_color";
    /**
     * Gradient keys include color, width, an overall offset plus separate x and y offsets, and a
     * bitmap source with its own mode and width.
     */
    public static final String FX_GRADIENT = "fx_gradient";
    public static final String FX_GRADIENT_COLOR = "fx_gradient_color";
    public static final String FX_GRADIENT_WIDTH = "fx_gradient_width";
    public static final String FX_GRADIENT_OFFSET = "fx_gradient_offset";
    public static final String FX_GRADIENT_OFFSET_X = "fx_gradient_offset_x";
    public static final String FX_GRADIENT_OFFSET_Y = "fx_gradient_offset_y";
    public static final String FX_GRADIENT_BITMAP = "fx_gradient_bitmap";
    public static final String FX_GRADIENT_BITMAP_MODE = "fx_gradient_bitmap_mode";
    public static final String FX_GRADIENT_BITMAP_WIDTH = "fx_gradient_bitmap_width";
    /**
     * Bitmap filter keys follow the amount-and-color pattern that BitmapPrefKeys and
     * BackgroundPrefKeys also use.
     */
    public static final String FX_BITMAP_FILTER = "fx_bitmap_filter";
    public static final String FX_BITMAP_FILTER_AMOUNT = "fx_bitmap_filter_amount";
    public static final String FX_BITMAP_FILTER_COLOR = "fx_bitmap_filter_color";
    public static final String FX_BITMAP_BLUR = "fx_bitmap_blur";
    public static final String FX_BITMAP_DIM = "fx_bitmap_dim";
    public static final String FX_MASK = "fx_mask";

}
