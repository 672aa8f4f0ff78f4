/*
 * Chooses between a solid color and an image background, labeled through the shared enum label
 * lookup.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum  BackgroundType implements Labeled {
    SOLID,
    IMAGE;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
