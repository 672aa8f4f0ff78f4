package org.lansaza.lib.render.view;

import org.lansaza.lib.options.Rotate;

/**
 * A module view that can be rotated (manually, by the clock or flipped) through a
 * {@link RotationHelper}.
 */
public interface RotatableView {

    /**
     * @return the helper holding this view's rotation mode, offset and radius
     */
    RotationHelper getRotationHelper();

    /**
     * @return the current rotation mode
     */
    Rotate getRotationMode();

    /**
     * @return the current rotation offset in degrees
     */
    float getRotationOffset();

    /**
     * @return true when the rotation changes on every frame (smooth seconds)
     */
    boolean isRotationAnimated();

    /**
     * Drops the cached rotation state so it is computed again on the next draw.
     */
    void resetRotation();
}
