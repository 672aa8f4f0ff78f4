/*
 * Maps how a bitmap fills its area to a Shader tile mode and says whether a tile width setting
 * applies.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Shader;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum BitmapTileMode implements Labeled {
    FIT_CENTER,
    REPEAT,
    MIRROR;

    public boolean hasWidth() {
        return this != FIT_CENTER;
    }

    /**
     * FIT_CENTER and the default map to CLAMP, which extends edge pixels instead of repeating the
     * bitmap; only repeating modes take a width.
     */
    public Shader.TileMode getTileMode() {
        switch (this) {
            case REPEAT:
                return Shader.TileMode.REPEAT;
            case MIRROR:
                return Shader.TileMode.MIRROR;
            default:
            case FIT_CENTER:
                return Shader.TileMode.CLAMP;
        }
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
