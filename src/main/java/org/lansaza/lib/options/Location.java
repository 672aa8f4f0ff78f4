/*
 * Lists the selectable location slots and builds each slot's label from the weather settings entry
 * it maps to.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.config.WeatherSettings;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * Selectable location slot; the label shows the configured location name or GPS.
 */

public enum Location implements Labeled {
    DEFAULT,
    PRIMARY,
    ALT1,
    ALT2,
    ALT3;

    /**
     * DEFAULT and PRIMARY both map to slot 0, so they read the same stored location. ALT1 to ALT3
     * map to slots 1 to 3.
     */
    public int index() {
        switch (this) {
            case ALT1:
                return 1;
            case ALT2:
                return 2;
            case ALT3:
                return 3;
            default:
                return 0;
        }
    }


    @Override
    public String label(Context context) {
        // The label is the enum text followed by the stored location name in parentheses, or by
        // GPS when no name is stored.
        LocationPreference locationPreference = WeatherSettings.Companion.getInstance(context).getLocation(index());
        return String.format("%s (%s)", EnumLabels.getLabel(context, this), locationPreference.getLocationName() != null ? locationPreference.getLocationName() : "GPS");
    }
}
