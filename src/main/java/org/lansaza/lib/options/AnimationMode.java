/*
 * Names four animation direction variants, normal, inverted, forward and backward, each labeled
 * through the shared enum label lookup.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum AnimationMode implements Labeled {
    NORMAL,
    INVERTED,
    FORWARD,
    BACKWARD;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
