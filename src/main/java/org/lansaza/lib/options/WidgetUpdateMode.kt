package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

enum class WidgetUpdateMode : Labeled {
    DEFAULT,
    SLOW,
    SMART,
    FAST;

    override fun label(context: Context): String {
        return super.label(context)
    }

    // Whether the mode requires info about music playback
    fun requiresMusicState(): Boolean = this == DEFAULT || this == SMART

    // Whether the mode requires info about battery state
    fun requiresBatteryState(): Boolean = this == SMART

    // Return the proper mode based on status
    private fun getActiveMode(options: WidgetUpdateModeOptions): WidgetUpdateMode {
        if (this == DEFAULT && options.powerSave) return SLOW
        if (this == SMART && options.charging) return FAST
        return when {
            this == SMART && (options.powerSave || options.batteryLow) -> SLOW
            this == SMART -> DEFAULT
            else -> this
        }
    }

    // Return the default draw delay in terms of update mode
    fun getDefaultDrawDelay(options: WidgetUpdateModeOptions): Int {
        // Hidden widgets use a fixed 1000 ms delay whatever the mode.
        if (!options.visible) return 1000
        val mode = getActiveMode(options)
        return when {
            mode == FAST -> 100
            mode == DEFAULT -> if (options.urgent) 250 else 500
            else -> 2000
        }
    }

    // Return the min rate of content drawing
    fun getMinDrawInterval(options: WidgetUpdateModeOptions): Int {
        val mode = getActiveMode(options)
        // Hidden widgets redraw at most every 15 s regardless of mode.
        if (!options.visible) return 15000
        return when {
            mode == FAST -> 500
            mode == DEFAULT -> if (options.urgent) 2000 else 5000
            else -> 30000
        }
    }

    // Return the delay for the next update
    fun getNextUpdateMillis(options: WidgetUpdateModeOptions): Int {
        val mode = getActiveMode(options)
        val now = System.currentTimeMillis()
        val nextUpdateMillis = if (options.visible) {
            when {
                mode == FAST -> 1000L
                mode == DEFAULT && options.playing -> 5000L
                else -> 60000L
            }
        } else {
            60000L
        }
        // Aligns to the next interval boundary of the wall clock; with a 60000 ms interval at
        // 12:00:45.000 this gives 15000 ms. The result is always between 1 and the interval.
        return (nextUpdateMillis - now % nextUpdateMillis).toInt()
    }

    /**
     * Mutable state flags fed into the mode selection; all default to false, so a fresh instance
     * means not visible.
     */
    data class WidgetUpdateModeOptions(
        var playing: Boolean = false,
        var visible: Boolean = false,
        var urgent: Boolean = false,
        var charging: Boolean = false,
        var batteryLow: Boolean = false,
        var powerSave: Boolean = false
    )
}
