/*
 * Names the properties an animator can drive and gives each its resting value.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum AnimatorProperty implements Labeled {
    X_OFFSET,
    Y_OFFSET,
    SCALE_X,
    SCALE_Y,
    SCALE_XY,
    SCALE_X_CENTER,
    SCALE_Y_CENTER,
    ROTATE,
    ROTATE_X_CENTER,
    ROTATE_Y_CENTER,
    OPACITY,
    DESATURATE;

    /**
     * Scales rest at 1 so an untouched scale keeps size; offsets, rotations, centers, opacity and
     * desaturation rest at 0.
     */
    public float getDefaultValue() {
        switch (this) {
            case SCALE_X:
            case SCALE_Y:
            case SCALE_XY:
                return 1f;
        }
        return 0f;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
