/*
 * Lists the progress drawing modes and answers which settings apply to each mode. SPLIT and SHAPES
 * carry a count, and FLAT and SPLIT carry a height.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum ProgressMode implements Labeled {

    FLAT,
    SPLIT,
    SHAPES;

    public boolean hasShapes() {
        return this == SHAPES;
    }

    public boolean hasCount() {
        return this != FLAT;
    }

    /**
     * Growth applies to SHAPES and to SPLIT, except when SPLIT is paired with the CIRCLE style.
     * FLAT never grows.
     */
    public boolean hasGrowth(ProgressStyle style) {
        return this != FLAT && (style != ProgressStyle.CIRCLE || this != SPLIT);
    }

    public boolean hasHeight() {
        return this == FLAT || this == SPLIT;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
