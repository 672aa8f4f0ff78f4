/*
 * Exposes live-wallpaper settings from the inherited config store, checks whether this app's
 * wallpaper is the one currently set, and opens the system live-wallpaper picker. The refresh
 * interval is cached in a field that onContentChanged clears, so the next getRefreshMillis call
 * recomputes it from the stored RefreshRate. The boolean flags are re-read on each call.
 */
package org.lansaza.config

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.RefreshRate
import org.lansaza.lib.utils.SingletonHolder

class WallpaperConfig private constructor(context: Context) : LocalConfigClient(context, true) {
    private var cachedRefreshMillis: Long? = null

    fun isNoParallelRender(): Boolean {
        // Only a stored value equal to "true" in any letter case counts; any other value yields
        // false, and the same test is used by the other flag getters.
        return "true".equals(getString(NO_PARALLEL_RENDER_KEY), ignoreCase = true)
    }

    fun isHide5Secs(): Boolean {
        return "true".equals(getString(HIDE_5_SECS_KEY), ignoreCase = true)
    }

    fun getRefreshMillis(): Long {
        if (cachedRefreshMillis == null) {
            cachedRefreshMillis = getEnum(REFRESH_RATE_KEY, RefreshRate::class).getMaxRefreshMillis()
        }
        return cachedRefreshMillis!!
    }

    override fun onContentChanged() {
        cachedRefreshMillis = null
    }

    fun isDirectTouch(): Boolean {
        return "true".equals(getString(DIRECT_TOUCH_KEY), ignoreCase = true)
    }

    fun isCurrentWallpaper(): Boolean {
        // Yields false when no live wallpaper is set, because wallpaperInfo is then null and
        // cannot match this package name.
        return context.packageName ==
                WallpaperManager.getInstance(context).wallpaperInfo?.packageName
    }

    companion object : SingletonHolder<WallpaperConfig, Context>(::WallpaperConfig) {
        const val DIRECT_TOUCH_KEY = "settings_direct_touch"
        const val HIDE_5_SECS_KEY = "settings_hide5secs"
        const val NO_PARALLEL_RENDER_KEY = "settings_no_parallel_render"
        const val REFRESH_RATE_KEY = "settings_refresh_rate"

        fun startWallpaperPicker(
            activity: Activity,
            requestCode: Int,
            onActivityNotFound: () -> Unit,
        ) {
            try {
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                // The service class is resolved by name at runtime; if it cannot be found, the
                // ClassNotFoundException branch prints the trace and no picker is started.
                val className = "org.lansaza.wallpaper.WpGLService"
                intent.putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(activity, Class.forName(className)),
                )
                activity.startActivityForResult(intent, requestCode)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: ActivityNotFoundException) {
                Logger.errorWithCause(logTag(), "Wallpaper picker not found", e)
                onActivityNotFound()
            }
        }
    }
}
