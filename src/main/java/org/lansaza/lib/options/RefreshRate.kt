/*
 * Refresh rate choices converted into minimum frame intervals in milliseconds, one set for general
 * drawing and one for interactive watch faces. Labels come from string resources or fixed "Hz"
 * text.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.config.AppResources
import org.lansaza.lib.utils.Labeled
import kotlin.math.max

enum class RefreshRate : Labeled {
    DEFAULT,
    FAST,
    HZ30,
    HZ45,
    HZ60,
    HZ90,
    HZ120,
    SLOW;

    /**
     * @return The maximum refresh rate in milliseconds
     */
    fun getMaxRefreshMillis(): Long {
        // Every branch is at least 5, so the floor leaves each value as listed; for example, HZ60
        // gives 16 ms, about 1000/60.
        return max(5L, when (this) {
            FAST -> 5L
            SLOW -> 25L
            HZ30 -> 33L
            HZ45 -> 22L
            HZ60 -> 16L
            HZ90 -> 11L
            HZ120 -> 8L
            DEFAULT -> 10L
        })
    }
    /**
     * @return The maximum refresh rate for watchfaces in interactive mode, in milliseconds
     */
    fun getWatchInteractiveRefreshMillis(): Long {
        // The 11 ms floor lifts HZ120 from 8 to 11, so it matches FAST and HZ90; SLOW is 32 ms
        // here against 25 ms in getMaxRefreshMillis.
        return max(11L, when (this) {
            FAST, HZ90 -> 11L
            SLOW -> 32L
            HZ30 -> 33L
            HZ45 -> 22L
            HZ60, DEFAULT -> 16L
            HZ120 -> 8L
        })
    }
    override fun label(context: Context): String {
        return when(this) {
            FAST -> context.getString(AppResources.StringResources.option_refreshrate_fast)
            SLOW -> context.getString(AppResources.StringResources.option_refreshrate_slow)
            HZ30 -> "30Hz"
            HZ45 -> "45Hz"
            HZ60 -> "60Hz"
            HZ90 -> "90Hz"
            HZ120 -> "120Hz"
            DEFAULT -> context.getString(AppResources.StringResources.option_refreshrate_default)
        }
    }
}
