/*
 * Names the nine points of a three-by-three grid and turns each into an Android Gravity value by
 * joining one horizontal flag with one vertical flag; labels come from the shared enum label
 * lookup.
 */
package org.lansaza.lib.options;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum AnchorMode implements Labeled {
    TOPLEFT,
    TOP,
    TOPRIGHT,
    CENTERLEFT,
    CENTER,
    CENTERRIGHT,
    BOTTOMLEFT,
    BOTTOM,
    BOTTOMRIGHT;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }

    @SuppressLint("RtlHardcoded")
    public int toAndroidGravity() {
        // RIGHT is the fallback, kept by the three right-hand anchors. Horizontal and vertical
        // Gravity flags use separate bit groups, so the XORs below merge them as OR would;
        // BOTTOMLEFT gives LEFT plus BOTTOM.
        int hGravity = Gravity.RIGHT;
        if (this == TOP || this == CENTER || this == BOTTOM) {
            hGravity = Gravity.CENTER_HORIZONTAL;
        } else if (this == TOPLEFT || this == CENTERLEFT || this == BOTTOMLEFT) {
            hGravity = Gravity.LEFT;
        }
        if (this != TOPLEFT && this != TOP && this != TOPRIGHT) {
            if (this == CENTERLEFT || this == CENTER || this == CENTERRIGHT) {
                return hGravity ^ Gravity.CENTER_VERTICAL;
            }
            return hGravity ^ Gravity.BOTTOM;
        }
        return hGravity ^ Gravity.TOP;
    }
}
