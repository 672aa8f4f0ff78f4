/*
 * String constants for a position settings screen: the fragment name, an anchor key, x and y
 * offset keys, and a padding key for each of the four sides.
 */
package app.events;

public class PositionPrefKeys {
    public static final String FRAGMENT_NAME = "PositionPrefFragment";

    public static final String POSITION_ANCHOR = "position_anchor";
    public static final String POSITION_OFFSET_X = "position_offset_x";
    public static final String POSITION_OFFSET_Y = "position_offset_y";
    /**
     * The four padding keys differ only in their side suffix: left, right, top and bottom.
     */
    public static final String POSITION_PADDING_LEFT = "position_padding_left";
    public static final String POSITION_PADDING_RIGHT = "position_padding_right";
    public static final String POSITION_PADDING_TOP = "position_padding_top";
    public static final String POSITION_PADDING_BOTTOM = "position_padding_bottom";
}
