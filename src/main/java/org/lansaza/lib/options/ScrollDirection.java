/*
 * Lists the four scroll directions, labelled through EnumLabels. isVertical is true only for TOP
 * and BOTTOM.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum ScrollDirection implements Labeled {

    RIGHT,
    TOP,
    LEFT,
    BOTTOM;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }

    public boolean isVertical() {
        return this == TOP || this == BOTTOM;
    }
}
