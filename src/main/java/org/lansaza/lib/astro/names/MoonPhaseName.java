package org.lansaza.lib.astro.names;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * The eight phases of the moon, in order from the new moon.
 */
public enum MoonPhaseName implements Labeled {
    NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS, FULL_MOON, WANING_GIBBOUS, THIRD_QUARTER, WANING_CRESCENT;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
