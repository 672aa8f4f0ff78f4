package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * Series spacing mode. Determine how series elements are spread along their container
 */
public enum SeriesSpacingMode implements Labeled {

    /**
     * Display the elements with a fixed spacing
     */
    FIXED_SPACING,

    /**
     * Display the elements with a fixed size
     */
    FIXED_SIZE;

    /**
     * Check if the mode is of type {@link SeriesSpacingMode#FIXED_SIZE}
     */
    public boolean hasSize() {
        // True only for FIXED_SIZE.
        return this == FIXED_SIZE;
    }

    /**
     * Check if the mode is of type {@link SeriesSpacingMode#FIXED_SPACING}
     */
    public boolean hasSpacing() {
        // True only for FIXED_SPACING.
        return this == FIXED_SPACING;
    }

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
