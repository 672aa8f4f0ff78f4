/*
 * Maps each volume stream option to AudioManager stream types. ALL lists music, ring and alarm,
 * and the main type is the first entry of the list.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.media.AudioManager;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * Preset enum that maps volume streams to Android stream types
 */
public enum VolumeStream implements Labeled {
    MEDIA,
    RINGER,
    ALARM,
    ALL;

    public int[] getStreamTypes() {
        switch (this) {
            case MEDIA: return new int[]{AudioManager.STREAM_MUSIC};
            case RINGER: return new int[]{AudioManager.STREAM_RING};
            case ALARM: return new int[]{AudioManager.STREAM_ALARM};
            case ALL: return new int[]{
                    AudioManager.STREAM_MUSIC,
                    AudioManager.STREAM_RING,
                    AudioManager.STREAM_ALARM
            };
            // None of the four constants reaches this branch; a new constant without its own case
            // would throw here.
            default: throw new UnsupportedOperationException("Invalid type stream: " + this);
        }
    }

    /**
     * For ALL the main type is STREAM_MUSIC, and each call builds a fresh array.
     */
    public int getMainStreamType() {
        return getStreamTypes()[0];
    }

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
