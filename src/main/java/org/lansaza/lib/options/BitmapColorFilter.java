/*
 * Turns a chosen filter into a ColorMatrix for bitmaps and reports which inputs the filter needs:
 * an amount, a color, or neither. Three filters borrow their labels from the matching
 * AnimationFilter constants.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.ColorMatrix;

import org.lansaza.lib.utils.ColorMatrixFilters;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum BitmapColorFilter implements Labeled {
    NONE,
    BW,
    SEPIA,
    DESATURATE,
    INVERT,
    COLORIZE,
    HUE,
    CONTRAST,
    BRIGHTEN,
    DARKEN;

    public void apply(ColorMatrix matrix, float fFilterValue, int filterColor) {
        // Reset first so each call starts from identity and earlier filters never accumulate; NONE
        // leaves the matrix as identity.
        matrix.reset();
        if (this == BW) {
            matrix.setSaturation(0);
        } else if (this == SEPIA) {
            ColorMatrixFilters.applySepiaTone(matrix);
        } else if (this == DESATURATE) {
            // Amount 0 keeps full saturation and amount 1 removes it; 0.3 gives saturation 0.7.
            matrix.setSaturation(1.0f-fFilterValue);
        } else if (this == INVERT) {
            ColorMatrixFilters.applyInvert(matrix);
        } else if (this == COLORIZE) {
            ColorMatrixFilters.applyTint(matrix, filterColor);
        } else if (this == HUE) {
            ColorMatrixFilters.rotateHue(matrix, fFilterValue);
        } else if (this == CONTRAST) {
            ColorMatrixFilters.applyContrast(matrix, fFilterValue);
        } else if (this == BRIGHTEN) {
            ColorMatrixFilters.applyBrightness(matrix, fFilterValue);
        } else if (this == DARKEN) {
            // Darken passes the inverse amount, so amount 0.25 gives exposure 0.75.
            ColorMatrixFilters.applyExposure(matrix, 1-fFilterValue);
        }
    }

    /**
     * Must match the branches in apply that read fFilterValue; hasColor likewise matches the only
     * branch reading filterColor.
     */
    public boolean hasAmount() {
        return this == DESATURATE || this == HUE || this == CONTRAST || this == BRIGHTEN || this == DARKEN;
    }

    public boolean hasColor() {
        return this == COLORIZE;
    }

    @Override
    public String label(Context context) {
        switch (this) {
            case CONTRAST:
                return AnimationFilter.CONTRAST.label(context);
            case BRIGHTEN:
                return AnimationFilter.BRIGHTEN.label(context);
            case DARKEN:
                return AnimationFilter.DARKEN.label(context);
        }
        return EnumLabels.getLabel(context, this);
    }
}
