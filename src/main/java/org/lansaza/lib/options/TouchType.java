package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * Preset enum that defines the type of touch actions
 */
public enum TouchType implements Labeled {
    /**
     * Gesture kinds that can fire a touch action.
     */
    SINGLE_TAP,
    DOUBLE_TAP,
    LONG_PRESS,
    SCROLL_END,
    TOUCH_DOWN,
    TOUCH_UP;

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
