package org.lansaza.lib.utils

import android.content.Context
import android.graphics.Point
import android.view.ViewConfiguration
import kotlin.math.max
import kotlin.math.roundToInt
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

/**
 * Helper class that collects useful information about the current screen
 */
object ScreenMetrics {

    /**
     * Process-wide caches; clearCache resets only density and screen size, so bar heights and the
     * navigation bar check persist until the process ends.
     */
    private var navigationBarCheckCache: Boolean? = null
    private var navigationBarHeightCache: Int? = null
    private var statusBarHeightCache: Int? = null
    private var dimensionCache: Int? = null
    private var maxDimensionCache: Int? = null
    private var densityCache: Float? = null
    private var screenSizeCache: Point? = null

    /**
     * Returns the current device screen density (pixels per density independent pixel)
     * This value is cached, call "clearCache" to flush it
     */
    @JvmStatic
    fun getDensity(context: Context): Float {
        if (densityCache == null) {
            densityCache = context.resources.displayMetrics.density
        }
        return densityCache!!
    }

    /**
     * Returns the possible include height of the navigation bar, in DP
     */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        // Devices with a permanent menu key are treated as having no navigation bar.
        if (!hasNavigationBar(context)) return 0
        if (navigationBarHeightCache == null) {
            val resources = context.resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // Pixel size divided by density converts the system dimen to DP, truncated.
            navigationBarHeightCache = if (resourceId > 0) {
                (resources.getDimensionPixelSize(resourceId) / resources.displayMetrics.density).toInt()
            } else {
                0
            }
        }
        val value = navigationBarHeightCache ?: 0
        // Falls back to 50 DP when the system dimen is missing or zero.
        return if (value > 0) value else 50
    }

    /**
     * Returns the current device screen height, in DP
     * This value is cached, call "clearCache" to flush it
     */
    @JvmStatic
    fun getScreenHeightDp(context: Context): Int {
        // Uses the cached screen size, so after rotation it may be stale until clearCache or
        // loadScreenSize with ignoreCache.
        return (loadScreenSize(context).y / getDensity(context)).roundToInt()
    }

    /**
     * Returns the current device screen width, in DP
     * This value is cached, call "clearCache" to flush it
     */
    @JvmStatic
    fun getScreenWidthDp(context: Context): Int {
        return (loadScreenSize(context).x / getDensity(context)).roundToInt()
    }

    /**
     * Returns the bigger size of the screen dimension, in pixels
     */
    @JvmStatic
    fun getMaxScreenDimension(context: Context): Int {
        // Not reset by clearCache, so it keeps the first measured size.
        if (maxDimensionCache == null) {
            val wh = loadScreenSize(context)
            maxDimensionCache = max(wh.x, wh.y)
        }
        return maxDimensionCache!!
    }

    /**
     * Returns the current screen size in pixels
     */
    @JvmStatic
    @JvmOverloads
    fun getScreenSize(context: Context): Point = loadScreenSize(context)

    /**
     * Returns the current screen size in pixels
     */
    @JvmStatic
    @JvmOverloads
    fun loadScreenSize(context: Context, ignoreCache: Boolean = false): Point {
        // ignoreCache forces a fresh measurement and updates the cache for later callers.
        if (screenSizeCache == null || ignoreCache) {
            val size = ScreenSizeHelper.getSize(context)
            val loaded = Point().also { point ->
                point.x = size.width
                point.y = size.height
            }
            // Logs only when a previous size existed and differs, not on the first load.
            if (screenSizeCache != null && screenSizeCache != loaded) {
                AppLog.info(
                    logTag,
                    "New screen size: ${loaded.x}x${loaded.y}"
                )
            }
            screenSizeCache = loaded
        }
        return screenSizeCache!!
    }

    /**
     * Returns the possible include height of the status bar, in DP
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        if (statusBarHeightCache == null) {
            val resources = context.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeightCache = if (resourceId > 0) {
                (resources.getDimensionPixelSize(resourceId) / resources.displayMetrics.density).toInt()
            } else {
                0
            }
        }
        val value = statusBarHeightCache ?: 0
        // Falls back to 25 DP when the system dimen is missing or zero.
        return if (value > 0) value else 25
    }

    private fun hasNavigationBar(context: Context): Boolean {
        if (navigationBarCheckCache == null) {
            navigationBarCheckCache = ViewConfiguration.get(context).hasPermanentMenuKey().not()
        }
        return navigationBarCheckCache!!
    }

    /**
     * Returns if the device is currently in Landscape mode
     */
    @JvmStatic
    fun isLandscape(context: Context): Boolean {
        val wh = loadScreenSize(context)
        // A square screen counts as portrait.
        return wh.x > wh.y
    }

    /**
     * Flush cached data
     */
    fun clearCache() {
        densityCache = null
        screenSizeCache = null
    }
}

/** The longer side of the screen in pixels ([ScreenMetrics.getMaxScreenDimension]). */
fun Context.getMaxScreenDimension(): Int = ScreenMetrics.getMaxScreenDimension(this)

/** The screen size in pixels ([ScreenMetrics.loadScreenSize], cached). */
fun Context.loadScreenSize(): Point = ScreenMetrics.loadScreenSize(this)

/** The screen width in dp ([ScreenMetrics.getScreenWidthDp]). */
val Context.screenWidthDp: Int
    get() = ScreenMetrics.getScreenWidthDp(this)
