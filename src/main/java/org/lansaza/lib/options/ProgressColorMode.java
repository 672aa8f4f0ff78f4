/*
 * Lists how a progress bar is coloured, with one predicate for each of GRADIENT, CURRENT and
 * MULTI_COLOR. hasFGColor is true for every mode except MULTI_COLOR, so only that mode skips the
 * foreground colour.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum ProgressColorMode implements Labeled {

    FLAT,
    GRADIENT,
    CURRENT,
    MULTI_COLOR;

    public boolean hasGradientColor() {
        return this == GRADIENT;
    }

    public boolean currentMode() {
        return this == CURRENT;
    }

    public boolean hasMultiColor() {
        return this == MULTI_COLOR;
    }

    public boolean hasFGColor() {
        return this != MULTI_COLOR;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
