/*
 * Two layouts for text along a curve; AUTO exposes a spacing setting and JUSTIFY a width setting,
 * never both.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum CurvedTextMode implements Labeled {
    AUTO,
    JUSTIFY;

    public boolean hasSpacing() {
        return this == CurvedTextMode.AUTO;
    }

    public boolean hasWidth() {
        return this == CurvedTextMode.JUSTIFY;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
