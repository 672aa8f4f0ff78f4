/*
 * Lists layer shadow effects and answers which settings and draw passes each uses. DROP_SHADOW is
 * the blurred shadow with radius and distance, while the four long shadows add a background color
 * and a direction.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum LayerFx implements Labeled {
    NONE,
    DROP_SHADOW,
    LONG_SHADOW_BR,
    LONG_SHADOW_BL,
    LONG_SHADOW_TR,
    LONG_SHADOW_TL;

    public boolean hasRadius() {
        return isBlurShadow();
    }

    public boolean hasDistance() {
        return isBlurShadow();
    }

    public boolean hasFgColor() {
        return this != NONE;
    }

    public boolean hasBgColor() {
        return isLongShadow();
    }

    /**
     * BL and TL point left, TL and TR point up; LONG_SHADOW_BR is neither.
     */
    public boolean isLongShadowLeft() {
        return this == LONG_SHADOW_BL || this == LONG_SHADOW_TL;
    }

    public boolean isLongShadowTop() {
        return this == LONG_SHADOW_TL || this == LONG_SHADOW_TR;
    }

    /**
     * Every effect except NONE draws before the view, and none draws after it.
     */
    public boolean drawsBeforeView() {
        return isLongShadow() || this == DROP_SHADOW;
    }

    public boolean drawsAfterView() {
        return false;
    }

    public boolean isLongShadow() {
        return this == LONG_SHADOW_BR || this == LONG_SHADOW_BL ||
                this == LONG_SHADOW_TR || this == LONG_SHADOW_TL;
    }

    public boolean isBlurShadow() {
        return this == DROP_SHADOW;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
