/*
 * Names the four seasons, each labelled through EnumLabels; EclipseCalculator picks one by index
 * from the sun's ecliptic quarter.
 */
package org.lansaza.lib.astro.names;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * The four seasons.
 */
public enum SeasonName implements Labeled {
    /**
     * Keep this order: quarter 0 (longitude 0–90) is spring, each next constant is 90 degrees
     * further.
     */
    SPRING, SUMMER, AUTUMN, WINTER;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
