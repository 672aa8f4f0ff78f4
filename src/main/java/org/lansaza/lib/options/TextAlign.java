/*
 * Maps three alignment choices onto Android's Layout.Alignment values and gives each choice a
 * label from the shared enum labels.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.text.Layout;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * Horizontal alignment of text lines.
 */
public enum TextAlign implements Labeled {

    LEFT,
    CENTER,
    RIGHT;

    /**
     * The layout alignment of this option: LEFT is the normal (start) side, RIGHT the opposite one.
     */
    public Layout.Alignment getAlignment() {
        // NORMAL and OPPOSITE follow the text direction, so in right-to-left text LEFT aligns to
        // the right and RIGHT to the left.
        switch (this) {
            case CENTER:
                return Layout.Alignment.ALIGN_CENTER;
            case RIGHT:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    @Override
    public String label(Context context) {
        // The label comes from the shared EnumLabels lookup, not from this enum.
        return EnumLabels.getLabel(context, this);
    }
}
