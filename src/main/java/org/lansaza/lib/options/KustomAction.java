/*
 * Lists built-in actions a module can trigger, covering updates, notifications and toggles.
 * Annotations tie UNLOCK to the lockscreen environment, mark both toggles as legacy and mark CRASH
 * as experimental.
 */
package org.lansaza.lib.options;

import android.content.Context;

import annotations.LegacyOption;

import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.annotation.Experimental;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;
import org.lansaza.lib.utils.ServiceManager;

public enum KustomAction implements Labeled {
    ADVANCED_EDITOR,
    @Env(KEnvType.LOCKSCREEN) UNLOCK,
    WEATHER_UPDATE,
    TEXT_UPDATE,
    BITMAP_UPDATE,
    NOTIF_OPEN,
    NOTIF_CLOSE,
    NOTIF_CLOSE_ALL,
    @LegacyOption TOGGLE_WIFI,
    @LegacyOption TOGGLE_BT,
    @Experimental CRASH;

    public boolean isToggle() {
        // Matched by name prefix, so TOGGLE_WIFI and TOGGLE_BT qualify, as would any new TOGGLE_
        // constant.
        return toString().startsWith("TOGGLE_");
    }

    public boolean isNotification() {
        // NOTIF_CLOSE_ALL is not counted here.
        return this == NOTIF_OPEN || this == NOTIF_CLOSE;
    }

    /**
     * Any constant other than the two toggles throws IllegalArgumentException, so check isToggle
     * first.
     */
    public void doToggle(Context context) {
        switch (this) {
            case TOGGLE_WIFI:
                ServiceManager.toggleWifi(context);
                break;
            case TOGGLE_BT:
                ServiceManager.toggleBluetooth();
                break;
            default:
                throw new IllegalArgumentException("Unsupported toggle");
        }
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
