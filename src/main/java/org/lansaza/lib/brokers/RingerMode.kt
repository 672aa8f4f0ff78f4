/*
 * Turns AudioManager ringer-mode integers into a closed enum.
 */
package org.lansaza.lib.brokers

import android.media.AudioManager

/**
 * Ringer mode of the device, from AudioManager.
 */
enum class RingerMode {
    SILENT,
    VIBRATE,
    NORMAL;

    /**
     * Any value other than silent or vibrate lands on NORMAL.
     */
    companion object {
        /** Maps an AudioManager.RINGER_MODE_* value, NORMAL for unknown ones. */
        @JvmStatic
        fun fromAudioManager(mode: Int): RingerMode = when (mode) {
            AudioManager.RINGER_MODE_SILENT -> SILENT
            AudioManager.RINGER_MODE_VIBRATE -> VIBRATE
            else -> NORMAL
        }
    }
}
