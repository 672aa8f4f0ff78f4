package org.lansaza.lib.utils

import android.content.Context

/**
 * Screen measures under the names some callers use; the work is done by [ScreenMetrics].
 */
object ScreenUtils {

    /** Returns the longer side of the screen in pixels ([ScreenMetrics.getMaxScreenDimension]). */
    @JvmStatic
    fun getMaxScreenSize(context: Context): Int = ScreenMetrics.getMaxScreenDimension(context)

    /** Returns the screen density in dots per inch, e.g. 480 on an xxhdpi screen. */
    @JvmStatic
    fun getDensityDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    /** Returns the current screen width in pixels, in the present orientation. */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = ScreenMetrics.loadScreenSize(context).x
}
