/*
 * Maps the integer playback codes of Android's PlaybackState onto a smaller set of named states
 * used by the music code. fromPlayBackState handles ten known codes and folds anything else into
 * NONE.
 */
package org.lansaza.lib.music;

import static android.media.session.PlaybackState.STATE_BUFFERING;
import static android.media.session.PlaybackState.STATE_ERROR;
import static android.media.session.PlaybackState.STATE_FAST_FORWARDING;
import static android.media.session.PlaybackState.STATE_NONE;
import static android.media.session.PlaybackState.STATE_PAUSED;
import static android.media.session.PlaybackState.STATE_PLAYING;
import static android.media.session.PlaybackState.STATE_REWINDING;
import static android.media.session.PlaybackState.STATE_SKIPPING_TO_NEXT;
import static android.media.session.PlaybackState.STATE_SKIPPING_TO_PREVIOUS;
import static android.media.session.PlaybackState.STATE_STOPPED;

/**
 * Gson writes these constant names into MusicState's media_state field by default, so renaming a
 * constant changes the serialized value.
 */
public enum  MediaState {
    STOPPED,
    PAUSED,
    PLAYING,
    FORWARDING,
    REWINDING,
    SKIPPING_FORWARDS,
    SKIPPING_BACKWARDS,
    BUFFERING,
    ERROR,
    NONE;

    /**
     * Helper method to return a {@link MediaState} corresponding to the provided {@code state}.
     */
    protected static MediaState fromPlayBackState(int state) {
        // Each case returns at once, so no fall-through between cases can occur.
        switch (state) {
            case STATE_FAST_FORWARDING: return FORWARDING;
            case STATE_ERROR : return ERROR;
            case STATE_NONE : return NONE;
            case STATE_PAUSED : return PAUSED;
            case STATE_PLAYING : return PLAYING;
            case STATE_STOPPED : return STOPPED;
            case STATE_SKIPPING_TO_PREVIOUS : return SKIPPING_BACKWARDS;
            case STATE_SKIPPING_TO_NEXT : return SKIPPING_FORWARDS;
            case STATE_REWINDING : return REWINDING;
            case STATE_BUFFERING : return BUFFERING;
        }
        // Any code not listed above, such as STATE_CONNECTING, lands here and reads the same as
        // STATE_NONE.
        return NONE;
    }

}
