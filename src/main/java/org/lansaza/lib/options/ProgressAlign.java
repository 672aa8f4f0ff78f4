/*
 * Lists progress alignment choices, center, bottom or top, each labelled through EnumLabels.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum ProgressAlign implements Labeled {

    CENTER,
    BOTTOM,
    TOP;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
