package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * Paint style: fill or stroke.
 */
public enum PaintStyle implements Labeled {
    FILL,
    STROKE;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
