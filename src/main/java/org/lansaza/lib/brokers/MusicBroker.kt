/*
 * Exposes the active media session to formulas through one shared MusicState. Every getter goes
 * through current, which re-reads the session's controller, metadata and queue into that state at
 * most every 500 ms; refreshInfo forces a read and a redraw. Actions are sent as media key
 * presses, after which the throttle is cleared so the next read sees the player's answer.
 */
package org.lansaza.lib.brokers

import android.graphics.Bitmap
import android.media.MediaMetadata
import android.os.SystemClock
import android.view.KeyEvent
import org.lansaza.lib.ContentUri
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.music.MediaState
import org.lansaza.lib.music.MusicState
import org.lansaza.lib.music.NotificationService
import org.lansaza.lib.options.MusicAction

/**
 * Now playing: track, position, state and play queue of the active media session, read through
 * the notification listener ([NotificationService]); empty (stopped) until the user grants
 * notification access.
 */
class MusicBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /**
     * Changed in place by every read; the getters return fields of this one object.
     */
    private val state = MusicState()
    /**
     * 0 makes the first getter read the session.
     */
    private var lastRead = 0L

    /** Returns the music state, re-read from the active session at most every half second. */
    private fun current(): MusicState {
        // Example: after a read at 10,000 ms, a call at 10,400 reuses the state and one at 10,600
        // reads again.
        if (SystemClock.elapsedRealtime() - lastRead > REFRESH_MS) {
            readSession()
        }
        return state
    }

    /** Copies the active media session's player, track and queue into the music state. */
    private fun readSession() {
        // Stamped before the controller check, so with no session the lookup is also limited to
        // once per 500 ms.
        lastRead = SystemClock.elapsedRealtime()
        // Without a controller the previous state is kept as it is.
        val controller = NotificationService.getMediaController() ?: return
        state.updatePlayerPackage(controller.packageName)
        val metadata = controller.metadata
        if (metadata != null) {
            val title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE)
            // Track fields and cover are rewritten only when the title or artist differs from the
            // stored one; other metadata of the same track stays as first read.
            if (title != state.title || metadata.getString(MediaMetadata.METADATA_KEY_ARTIST) != state.artist) {
                // The art uri prefers the album art uri, then the general art uri, then an empty
                // string.
                state.updateTrackInfo(
                    metadata.getString(MediaMetadata.METADATA_KEY_ARTIST),
                    metadata.getString(MediaMetadata.METADATA_KEY_ALBUM),
                    title,
                    metadata.getLong(MediaMetadata.METADATA_KEY_DURATION),
                    metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI)
                        ?: metadata.getString(MediaMetadata.METADATA_KEY_ART_URI) ?: "")
                // The bitmap follows the same order and is null when neither is present.
                state.setCoverArt(metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
                    ?: metadata.getBitmap(MediaMetadata.METADATA_KEY_ART))
            }
        }
        // The queue is copied on every read, even when the track is unchanged.
        state.updateQueue(controller.queue)
    }

    /** Re-reads the active session now and redraws what shows music. */
    fun refreshInfo() {
        readSession()
        invalidate(UpdateFlags.MUSIC)
    }

    /** Returns true while the player reports it is playing. */
    fun isPlaying(): Boolean = getMediaState() == MediaState.PLAYING

    fun getMediaState(): MediaState = current().mediaState

    /**
     * A null field reads as an empty string.
     */
    fun getArtist(): String = current().artist ?: ""

    fun getAlbum(): String = current().album ?: ""

    fun getTrackTitle(): String = current().title ?: ""

    /** Returns the track length in ms, 0 if unknown. */
    fun getDuration(): Long = current().trackDuration.coerceAtLeast(0)

    /** Returns the position in the track in ms, 0 if unknown. */
    fun getPosition(): Long = current().trackPosition.coerceAtLeast(0)

    /** Returns the package of the player, or of the first player set in the app settings. */
    fun getMusicPackage(): String = current().getPlayerPackage(context)

    /** Returns the index of the current track in the play queue, 0 if it is not found. */
    fun getQueueIndex(): Int = current().trackNumber

    /** Returns the number of tracks in the play queue. */
    fun getQueueSize(): Int = current().queueSize

    fun getQueueTitle(index: Int): String = current().getQueueTitle(index)

    fun getQueueSubTitle(index: Int): String = current().getQueueSubTitle(index)

    /** Returns the cover of the current track, or null. */
    val coverArt: Bitmap?
        get() = current().coverArt

    /**
     * Returns the content uri of the cover of the current track ("" without a cover); it
     * changes with each track so the cover reloads.
     */
    fun getCoverPath(): String {
        val s = current()
        if (s.coverArt == null) return ""
        return ContentUri.UriBuilder()
            .setCategory("bitmap")
            .setType("music")
            .appendPath(s.lastUpdate.toString())
            .build().uriString
    }

    /** Sends play/pause, next or previous to the player as a media key press. */
    fun sendMusicAction(action: MusicAction) {
        // Other actions send nothing and do not redraw.
        val keyCode = when (action) {
            MusicAction.PLAY_PAUSE -> KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            MusicAction.NEXT -> KeyEvent.KEYCODE_MEDIA_NEXT
            MusicAction.PREVIOUS -> KeyEvent.KEYCODE_MEDIA_PREVIOUS
            else -> return
        }
        // Down followed by up makes one full key press.
        state.sendMediaKey(context, KeyEvent.ACTION_DOWN, keyCode)
        state.sendMediaKey(context, KeyEvent.ACTION_UP, keyCode)
        // Clearing the stamp makes the redraw below re-read the session.
        lastRead = 0
        invalidate(UpdateFlags.MUSIC)
    }

    private companion object {
        const val REFRESH_MS = 500L
    }
}
