/*
 * Plays a video in an endless loop, taking its source from a styled attribute or from
 * setVideoURIString. The attribute string goes through resolveVideoUri first and is used only when
 * that gives a non-null value. Playback starts by itself once the player is prepared.
 */
package org.lansaza.lib.widget

import af.AppResources
import android.content.Context
import android.media.MediaPlayer
import android.media.UnsupportedSchemeException
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import androidx.core.content.withStyledAttributes
import org.lansaza.lib.extensions.resolveVideoUri

class LoopVideoPlayerView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    init {
        context.withStyledAttributes(attrs, AppResources.Styleable.LoopVideoPlayerView) {
            getString(AppResources.Styleable.LoopVideoPlayerView_videoUri)?.let {
                resolveVideoUri(it)?.let { uri ->
                    setVideoURIString(uri)
                }
            }
        }
        // Looping is switched on for each prepared MediaPlayer, and start() begins playback
        // without any further call.
        setOnPreparedListener { startLooping(it) }
    }

    private fun startLooping(mediaPlayer: MediaPlayer) {
        mediaPlayer.isLooping = true
        mediaPlayer.start()
    }

    fun setVideoURIString(uriString: String) {
        val uri = Uri.parse(uriString)
        when(uri.scheme) {
            "raw" -> setVideoURI(Uri.parse("android.resource://${context.packageName}/raw/${uri.host}"))
            else -> throw UnsupportedSchemeException("Unsupported uri scheme: $uri")
        }
    }
}
