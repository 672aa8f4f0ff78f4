/*
 * Reads and changes device volume through AudioManager, which is fetched anew on each access.
 * getStreamVolume and changeVolume convert between percent and each stream's own step scale, and
 * changeVolume then raises the VOLUME update flag through invalidate. configureFilters adds the
 * volume and ringer broadcasts to the foreground filter, and onIntentReceived maps either one to
 * the same VOLUME flag, so a change made here or elsewhere redraws the same views.
 */
package org.lansaza.lib.brokers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import org.lansaza.lib.AppLog
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.options.VolumeAction
import org.lansaza.lib.options.VolumeStream

/**
 * Stream volumes and ringer mode, read from and changed through AudioManager.
 */
class VolumeBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /**
     * Looked up from the context on every access; when it is null, each caller becomes a no-op or
     * returns 0.
     */
    private val audioManager: AudioManager?
        get() = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    /** Returns the volume of an AudioManager stream type in percent of its maximum, 0 if unknown. */
    fun getStreamVolume(streamType: Int): Int {
        val am = audioManager ?: return 0
        val max = am.getStreamMaxVolume(streamType)
        // A stream with no steps gives 0 rather than dividing by zero; for example, volume 7 of
        // max 15 is 46.67, which rounds to 47.
        return if (max > 0) Math.round(am.getStreamVolume(streamType) * 100f / max) else 0
    }

    /** Returns the current ringer mode. */
    val ringerMode: RingerMode
        get() = RingerMode.fromAudioManager(audioManager?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL)

    /**
     * Applies [action] to every stream of [stream]: SET moves it to [level] percent, the others
     * adjust it one step or (un)mute it. The system volume panel shows unless [silent].
     */
    fun changeVolume(stream: VolumeStream, action: VolumeAction, level: Int, silent: Boolean) {
        // Without AudioManager nothing changes and no VOLUME flag is raised.
        val am = audioManager ?: return
        val flags = if (silent) 0 else AudioManager.FLAG_SHOW_UI
        for (type in stream.streamTypes) {
            try {
                if (action == VolumeAction.SET) {
                    val max = am.getStreamMaxVolume(type)
                    // level is clamped to 0..100 first; for example, 50 on a 15-step stream is
                    // 750/100f = 7.5, which rounds to step 8.
                    am.setStreamVolume(type, Math.round(level.coerceIn(0, 100) * max / 100f), flags)
                } else {
                    // VolumeAction picks the direction from the current level and the mute and
                    // unmute constants passed in.
                    val direction = action.getAndroidDirection(am.getStreamVolume(type),
                        AudioManager.ADJUST_MUTE, AudioManager.ADJUST_UNMUTE)
                    am.adjustStreamVolume(type, direction, flags)
                }
            } catch (e: SecurityException) {
                // Changing the ringer while Do Not Disturb is on needs policy access.
                AppLog.warn(TAG, "Unable to change volume: ${e.message}")
            }
        }
        // Raised after the loop even when some streams threw, so views re-read the actual levels.
        invalidate(UpdateFlags.VOLUME)
    }

    override fun configureFilters(fgFilter: IntentFilter, bgFilter: IntentFilter) {
        // Both actions go into the foreground filter only; the background filter is left
        // unchanged.
        fgFilter.addAction(ACTION_VOLUME_CHANGED)
        fgFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION)
    }

    override fun onIntentReceived(updatedFlags: UpdateFlags, intent: Intent) {
        // Either broadcast only raises the flag; the new levels are read on the next
        // getStreamVolume or ringerMode call.
        if (intent.action == ACTION_VOLUME_CHANGED || intent.action == AudioManager.RINGER_MODE_CHANGED_ACTION) {
            updatedFlags.add(UpdateFlags.VOLUME)
        }
    }

    private companion object {
        val TAG: String = AppLog.tagFor(VolumeBroker::class.java)
        /** Sent by the system on every stream volume change (not in the public API). */
        const val ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION"
    }
}
