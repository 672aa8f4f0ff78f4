/*
 * Reads visualizer preferences on every call, with no caching: whether to follow the player, and a
 * speed level that scales a maximum rate the caller supplies.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.extensions.toEnum
import org.lansaza.lib.options.VisualizerRate
import org.lansaza.lib.utils.SingletonHolder

class VisualizerSettings private constructor(context: Context) :
    CachedLocalConfig(context, true) {

    override fun reload() {
    }

    val isFollowingPlayer: Boolean
        get() = getString(FOLLOW_PLAYER_KEY).lowercase().toBoolean()

    /**
     * Integer division truncates. For maxRate 60, VERY_SLOW through FAST give 7, 15, 30 and 60.
     */
    fun scaleRate(maxRate: Int) =
        when (getString(RATE_KEY).toEnum(VisualizerRate::class)) {
            VisualizerRate.VERY_SLOW -> maxRate / 8
            VisualizerRate.SLOW -> maxRate / 4
            VisualizerRate.MEDIUM -> maxRate / 2
            VisualizerRate.FAST -> maxRate
        }

    companion object : SingletonHolder<VisualizerSettings, Context>(::VisualizerSettings) {
        const val RATE_KEY = "settings_visualizer_rate"
        const val FOLLOW_PLAYER_KEY = "settings_visualizer_follow_player"
    }
}
