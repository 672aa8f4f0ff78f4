/*
 * Lists the kinds of animation a module can run and answers which settings each kind exposes.
 * Scroll kinds take an angle but no amount, fade and color kinds take no gravity, and color kinds
 * take a filter; the two flip kinds are annotated as experimental and tied to the lockscreen
 * environment.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.annotation.Experimental;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum AnimationAction implements Labeled {
    SCROLL,
    SCROLL_INVERTED,
    SCALE,
    SCALE_X,
    SCALE_Y,
    SCALE_INVERTED,
    FADE,
    FADE_INVERTED,
    ROTATE,
    ROTATE_INVERTED,
    ADVANCED,
    COLOR,
    COLOR_INVERTED,
    @Experimental
    @Env(KEnvType.LOCKSCREEN) FLIP_HORIZONTAL,
    @Experimental
    @Env(KEnvType.LOCKSCREEN) FLIP_VERTICAL;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }

    /**
     * Every kind reports speed and rules, so these two checks never hide a setting.
     */
    public boolean hasSpeed() {
        return true;
    }

    public boolean hasRules() {
        return true;
    }

    /**
     * Variants count as their base kind, so SCALE_X and SCALE_Y both report isScale.
     */
    public boolean isScroll() {
        return this == AnimationAction.SCROLL || this == AnimationAction.SCROLL_INVERTED;
    }

    public boolean isScale() {
        return this == AnimationAction.SCALE || this == AnimationAction.SCALE_X || this == AnimationAction.SCALE_Y || this == AnimationAction.SCALE_INVERTED;
    }

    public boolean isFade() {
        return this == AnimationAction.FADE || this == AnimationAction.FADE_INVERTED;
    }

    public boolean hasFilter() {
        return this == AnimationAction.COLOR || this == AnimationAction.COLOR_INVERTED;
    }

    /**
     * Amount and angle are exact complements: only SCROLL and SCROLL_INVERTED take an angle, and
     * only they lack an amount.
     */
    public boolean hasAmount() {
        switch (this) {
            case SCROLL:
            case SCROLL_INVERTED:
                return false;
            default:
                return true;
        }
    }

    public boolean hasAngle() {
        switch (this) {
            case SCROLL:
            case SCROLL_INVERTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Scroll, fade and color kinds return false; scale, rotate, advanced and both flips return
     * true.
     */
    public boolean hasGravity() {
        switch (this) {
            case SCROLL:
            case SCROLL_INVERTED:
            case FADE:
            case FADE_INVERTED:
            case COLOR:
            case COLOR_INVERTED:
                return false;
            default:
                return true;
        }
    }
}
