/*
 * Lists gradient shapes plus a bitmap fill and reports which settings each takes.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum  Gradient implements Labeled {
    NONE,
    HORIZONTAL,
    VERTICAL,
    RADIAL,
    SWEEP,
    BITMAP;


    /**
     * Width, offset and color apply to every color gradient but not to NONE or BITMAP; only RADIAL
     * adds a center.
     */
    public boolean hasWidth() {
        return this != Gradient.NONE && !isBitmap();
    }

    public boolean hasOffset() {
        return this != Gradient.NONE && !isBitmap();
    }

    public boolean hasColor() {
        return this != Gradient.NONE && !isBitmap();
    }

    public boolean hasCenter() {
        return this == Gradient.RADIAL;
    }

    public boolean isBitmap() {
        return this == Gradient.BITMAP;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
