/*
 * Lists the two movie playback choices, loop or stop, each labelled through EnumLabels.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum MovieMode implements Labeled {
    LOOP,
    STOP;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }

}
