/*
 * Exposes the live wallpaper's stored options as typed properties over string values read through
 * CachedLocalConfig, with the instance built from a Context by the SingletonHolder companion. The
 * refresh interval is memoized in a field that reload clears, while the boolean flags are re-read
 * on every access. The companion also opens the system live wallpaper chooser preset to the
 * wallpaper service and reports a missing chooser through a callback.
 */
package org.lansaza.config

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.RefreshRate
import org.lansaza.lib.utils.SingletonHolder
import java.util.concurrent.atomic.AtomicBoolean

class LiveWallpaperSettings private constructor(context: Context) :
    CachedLocalConfig(context, true) {

    companion object : SingletonHolder<LiveWallpaperSettings, Context>(::LiveWallpaperSettings) {

        const val NO_PARALLEL_RENDER_KEY = "settings_no_parallel_render"
        const val REFRESH_RATE_KEY = "settings_refresh_rate"
        const val DIRECT_TOUCH_KEY = "settings_direct_touch"
        const val HIDE_5_SECS_KEY = "settings_hide5secs"

        fun launchWallpaperPicker(
            activity: Activity,
            requestCode: Int,
            onActivityNotFound: () -> Unit
        ) {
            try {
                // The service class is looked up by name, so if it is absent the
                // ClassNotFoundException branch runs and no chooser opens.
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(
                            activity,
                            Class.forName("org.lansaza.wallpaper.WpGLService")
                        )
                    )
                }
                activity.startActivityForResult(intent, requestCode)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: ActivityNotFoundException) {
                AppLog.warnWithCause(logTag, "Wallpaper picker not found", e)
                // The callback runs only when the chooser activity is missing, not when the
                // service class is missing.
                onActivityNotFound()
            }
        }
    }

    private var cachedRefreshMillis: Long? = null

    /**
     * Starts true for each instance; as an AtomicBoolean it can be tested and cleared atomically
     * from several threads.
     */
    val firstRunFlag = AtomicBoolean(true)

    override fun reload() {
        cachedRefreshMillis = null
    }

    /**
     * True only when the current live wallpaper belongs to this app's package; with no live
     * wallpaper the info is null, so the result is false.
     */
    val isWallpaperActive: Boolean
        get() = (context.packageName ==
                WallpaperManager.getInstance(context).wallpaperInfo?.packageName)

    val refreshMillis: Long
        get() = cachedRefreshMillis ?: run {
            // Computed once from the stored RefreshRate and kept until reload sets
            // cachedRefreshMillis back to null.
            val refreshMillis = getEnum(REFRESH_RATE_KEY, RefreshRate::class).getMaxRefreshMillis()
            cachedRefreshMillis = refreshMillis
            refreshMillis
        }

    /**
     * With no stored value, the default is the manufacturer flag as text, so flagged devices
     * default to disabled; the comparison ignores case.
     */
    val isParallelRenderDisabled: Boolean
        get() = getString(
            NO_PARALLEL_RENDER_KEY,
            BuildEnv.isManufacturerFlagged.toString()
        ).equals("true", true)

    val isDirectTouchEnabled: Boolean
        get() = getString(DIRECT_TOUCH_KEY).equals("true", true)

    val isHide5SecsEnabled: Boolean
        get() = getString(HIDE_5_SECS_KEY).equals("true", true)
}
