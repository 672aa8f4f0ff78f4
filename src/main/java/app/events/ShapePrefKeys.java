/*
 * String constants for a shape settings screen: the fragment name, keys for shape type, width,
 * height, corners and angle, and a path with its scale.
 */
package app.events;

public class ShapePrefKeys {
    public static final String FRAGMENT_NAME = "ShapePrefFragment";

    public static final String SHAPE_TYPE = "shape_type";
    public static final String SHAPE_WIDTH = "shape_width";
    public static final String SHAPE_HEIGHT = "shape_height";
    public static final String SHAPE_CORNERS = "shape_corners";
    public static final String SHAPE_ANGLE = "shape_angle";
    public static final String SHAPE_PATH = "shape_path";
    public static final String SHAPE_PATH_SCALE = "shape_path_scale";
    /**
     * The rotate mode/offset/radius trio, repeated with a "shape_" prefix.
     */
    public static final String SHAPE_ROTATE_MODE = "shape_rotate_mode";
    public static final String SHAPE_ROTATE_OFFSET = "shape_rotate_offset";
    public static final String SHAPE_ROTATE_RADIUS = "shape_rotate_radius";

}
