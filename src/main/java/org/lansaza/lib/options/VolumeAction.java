package org.lansaza.lib.options;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * Enum that represent the different actions applicable to a Media stream. These actions will increase/decrease,
 * mute/unmute or set the selected stream volume
 */
public enum VolumeAction implements Labeled {

    RAISE,
    LOWER,
    MUTE,
    UNMUTE,
    TOGGLE_MUTE,
    SET;

    /**
     * Maps the action to an AudioManager direction; mute, unmute and progress are used only below API 23.
     */
    public int getAndroidDirection(int progress, int mute, int unmute) {
        switch (this) {
            case MUTE:
                return AppContext.isSdkAtLeast(Build.VERSION_CODES.M)
                        ? AudioManager.ADJUST_MUTE
                        : mute;
            case UNMUTE:
                return AppContext.isSdkAtLeast(Build.VERSION_CODES.M)
                        ? AudioManager.ADJUST_UNMUTE
                        : unmute;
            case RAISE:
                return AudioManager.ADJUST_RAISE;
            case LOWER:
                return AudioManager.ADJUST_LOWER;
            case TOGGLE_MUTE:
                // Below API 23 the toggle falls back to the given values
                return AppContext.isSdkAtLeast(Build.VERSION_CODES.M)
                        ? AudioManager.ADJUST_TOGGLE_MUTE
                        : progress != 0 ? 0 : mute;
            case SET:
                // SET adjusts nothing; 0 is the same-volume direction.
                return 0;
            default:
                throw new UnsupportedOperationException("Unknown direction for: " + this);
        }
    }

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
