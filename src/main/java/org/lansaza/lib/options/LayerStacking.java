/*
 * Names how child layers are stacked, vertically or horizontally, and where they align across the
 * stacking direction.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.view.Gravity;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum LayerStacking implements Labeled {
    VERTICAL_LEFT,
    VERTICAL_CENTER,
    VERTICAL_RIGHT,
    HORIZONTAL_TOP,
    HORIZONTAL_CENTER,
    HORIZONTAL_BOTTOM;

    public boolean isVertical() {
        return this == LayerStacking.VERTICAL_LEFT ||
                this == LayerStacking.VERTICAL_CENTER ||
                this == LayerStacking.VERTICAL_RIGHT;
    }

    /**
     * Vertical stacks align on the horizontal axis and horizontal stacks on the vertical axis, so
     * each constant maps to a single-axis Gravity flag; VERTICAL_RIGHT gives Gravity.RIGHT.
     */
    public int toAndroidGravity() {
        if (this == VERTICAL_LEFT) return Gravity.LEFT;
        if (this == VERTICAL_CENTER) return Gravity.CENTER_HORIZONTAL;
        if (this == VERTICAL_RIGHT) return Gravity.RIGHT;
        if (this == HORIZONTAL_TOP) return Gravity.TOP;
        if (this == HORIZONTAL_CENTER) return Gravity.CENTER_VERTICAL;
        if (this == HORIZONTAL_BOTTOM) return Gravity.BOTTOM;
        return 0;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }

}
