/*
 * Two growth modes, progressive and current, each labeled through the shared enum label lookup.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum GrowMode implements Labeled {
    PROGRESSIVE,
    CURRENT;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
