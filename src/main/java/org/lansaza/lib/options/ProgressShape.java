/*
 * Lists progress shapes. RECT and TRIANGLE take a separate height, and every shape except CIRCLE
 * can be rotated.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum ProgressShape implements Labeled {

    SQUARE,
    RECT,
    CIRCLE,
    TRIANGLE;

    public boolean hasHeight() {
        return this == RECT || this == TRIANGLE;
    }

    public boolean hasRotation() {
        return this != CIRCLE;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
