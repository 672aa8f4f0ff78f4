/*
 * Reads visualizer settings through the inherited string store: scaleRate divides a maximum rate
 * by a factor picked from the stored rate option, and isFollowPlayer parses a stored flag. Nothing
 * is cached, so each call reads the current stored value.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.extensions.toEnum
import org.lansaza.lib.options.VisualizerRate
import org.lansaza.lib.utils.SingletonHolder

class VisualizerConfig private constructor(context: Context) : LocalConfigClient(context, true) {
    override fun onContentChanged() {
    }

    // Divides the given max rate according to the configured visualizer rate
    fun scaleRate(maxRate: Int): Int {
        var currentRate = maxRate
        // Integer division applies, so maxRate 60 gives 7 for VERY_SLOW, 15 for SLOW, 30 for
        // MEDIUM and 60 unchanged for FAST.
        when (getString(RATE_KEY).toEnum(VisualizerRate::class)) {
            VisualizerRate.VERY_SLOW -> currentRate /= 8
            VisualizerRate.SLOW -> currentRate /= 4
            VisualizerRate.MEDIUM -> currentRate /= 2
            VisualizerRate.FAST -> { }
        }
        return currentRate
    }

    val isFollowPlayer: Boolean
        get() = getString(FOLLOW_PLAYER_KEY).lowercase().toBoolean()

    companion object : SingletonHolder<VisualizerConfig, Context>(::VisualizerConfig) {
        const val RATE_KEY = "settings_visualizer_rate"
        const val FOLLOW_PLAYER_KEY = "settings_visualizer_follow_player"
    }
}
