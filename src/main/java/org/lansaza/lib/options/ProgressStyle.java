/*
 * Lists the linear and circle progress styles, each labelled through EnumLabels. Only CIRCLE
 * reports a static size.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum ProgressStyle implements Labeled {

    LINEAR,
    CIRCLE;

    public boolean hasStaticSize() {
        return this == CIRCLE;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
