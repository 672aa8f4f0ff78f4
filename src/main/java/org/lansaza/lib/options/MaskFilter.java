/*
 * Enumerates how a layer is masked. BACKGROUND and BLURRED mask against the background, only
 * BLURRED adds blur, and every value except NONE counts as masked.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum MaskFilter implements Labeled {

    NONE,
    @Env(KEnvType.WALLPAPER)
    BACKGROUND,
    BLURRED,
    CLIP_NEXT,
    CLIP_ALL;

    public boolean isBgMask() {
        return this == BACKGROUND || this == BLURRED;
    }

    public boolean hasBlur() {
        return this == BLURRED;
    }

    public boolean isMasked() {
        return this != NONE;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
