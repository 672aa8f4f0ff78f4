package org.lansaza.lib.utils

import android.content.Intent
import android.provider.Settings

/**
 * Intents that open pages of the system Settings app.
 */
object SettingsIntents {

    /** Returns an intent opening the system list of apps exempt from battery optimization. */
    @JvmStatic
    fun batteryOptimizationIntent(): Intent =
        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
}
