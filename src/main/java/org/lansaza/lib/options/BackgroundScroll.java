/*
 * Three ways a background may follow scrolling, normal, none or inverted, each labeled through the
 * shared enum label lookup.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum BackgroundScroll implements Labeled {
    NORMAL,
    NONE,
    INVERTED;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
