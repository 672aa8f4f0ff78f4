/*
 * Gives the screen area's size in pixels from the most exact source the running Android version
 * offers. It falls back to the resources' display metrics when no WindowManager service is found.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.Size
import android.view.WindowManager

/**
 * Reads the size of the screen the app shows on.
 */
object ScreenSizeHelper {

    /**
     * The size in pixels of the current window area (on API 30+ its window metrics, before that the
     * real size of the default display, bars included); the display metrics when there is no
     * window manager.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSize(context: Context): Size {
        // as? gives null instead of throwing when the service is missing or is of another type.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = wm.currentWindowMetrics.bounds
                return Size(bounds.width(), bounds.height())
            }
            val point = Point()
            wm.defaultDisplay.getRealSize(point)
            return Size(point.x, point.y)
        }
        val metrics = context.resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }
}
