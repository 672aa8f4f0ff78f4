/*
 * Lists media actions: play or pause, next and previous track, volume up and down, and opening the
 * app, each labelled through EnumLabels.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum MusicAction implements Labeled {

    PLAY_PAUSE,
    NEXT,
    PREVIOUS,
    VOLUME_UP,
    VOLUME_DOWN,
    OPEN_APP;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
