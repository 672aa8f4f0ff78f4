package org.lansaza.lib.utils

import android.content.Context
import android.os.PowerManager

/**
 * Reads the power state of the device.
 */
object DeviceStateUtils {

    /** Returns true when battery saver is on; false when it is off or cannot be read. */
    @JvmStatic
    fun isPowerSaveMode(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode ?: false

    /** Returns true when the screen is on (interactive); false when off or unknown. */
    @JvmStatic
    fun isScreenOn(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isInteractive ?: false
}
