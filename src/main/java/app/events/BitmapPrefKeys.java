/*
 * String constants for a bitmap settings screen: the fragment name and the keys for image source,
 * scaling, size, rotation, transparency, filtering, dimming, blur and a movie source. Every key
 * value starts with "bitmap_". Across these classes, each screen prefixes its keys in its own way.
 */
package app.events;

public class BitmapPrefKeys {
    public static final String FRAGMENT_NAME = "BitmapPrefFragment";

    /**
     * Mode, SVG and bitmap keys come first, followed by the keys that size and scale the image.
     */
    public static final String BITMAP_MODE = "bitmap_mode";
    public static final String BITMAP_SVG = "bitmap_svg";
    public static final String BITMAP_BITMAP = "bitmap_bitmap";
    public static final String BITMAP_SCALE_MODE = "bitmap_scale_mode";
    public static final String BITMAP_WIDTH = "bitmap_width";
    public static final String BITMAP_HEIGHT = "bitmap_height";
    public static final String BITMAP_RMODE = "bitmap_rmode";
    public static final String BITMAP_ROTATE = "bitmap_rotate";
    public static final String BITMAP_RRADIUS = "bitmap_rradius";
    public static final String BITMAP_ALPHA = "bitmap_alpha";
    public static final String BITMAP_FILTER = "bitmap_filter";
    public static final String BITMAP_FILTER_AMOUNT = "bitmap_filter_amount";
    public static final String BITMAP_FILTER_COLOR = "bitmap_filter_color";
    public static final String BITMAP_DIM = "bitmap_dim";
    public static final String BITMAP_BLUR = "bitmap_blur";
    public static final String BITMAP_RMBG = "bitmap_rmbg";
    /**
     * The movie mode and URI keys use the same "bitmap_" prefix as the still-image keys, so all of
     * them share one naming space.
     */
    public static final String BITMAP_MOVIE_MODE = "bitmap_movie_mode";
    public static final String BITMAP_MOVIE_URI = "bitmap_movie_uri";
}
