/*
 * Two shadow options, none or outer, each labelled through EnumLabels.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum Shadow implements Labeled {
    NONE,
    OUTER;

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
