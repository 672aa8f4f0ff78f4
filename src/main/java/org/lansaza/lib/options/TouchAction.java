/*
 * Touch action kinds with two predicates that group them. isIntent covers the three launch kinds,
 * and hasTarget adds link, music and volume to those.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum TouchAction implements Labeled {
    NONE,
    KUSTOM_ACTION,
    LAUNCH_APP,
    LAUNCH_SHORTCUT,
    LAUNCH_ACTIVITY,
    MUSIC,
    SWITCH_GLOBAL,
    OPEN_LINK,
    @Env(KEnvType.WATCHFACE) OPEN_COMPLICATION,
    TRIGGER_FLOW,
    CHANGE_VOLUME,
    DISABLED;

    public boolean isIntent() {
        return this == LAUNCH_APP
                || this == LAUNCH_ACTIVITY
                || this == LAUNCH_SHORTCUT;
    }

    /**
     * NONE, KUSTOM_ACTION, SWITCH_GLOBAL, OPEN_COMPLICATION, TRIGGER_FLOW and DISABLED return
     * false.
     */
    public boolean hasTarget() {
        return isIntent()
                || this == OPEN_LINK
                || this == MUSIC
                || this == CHANGE_VOLUME;
    }

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
