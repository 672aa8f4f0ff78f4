/*
 * Watches system settings, secure settings and wallpaper colors, caches location mode, dark mode
 * and the last alarm value, and turns changes into update flags through invalidate. The two
 * content observers and the colors listener are registered only while visible. Each visibility
 * change clears the caches and runs both observers once, so values missed while hidden are read
 * again. Broadcasts take a second path: configureFilters puts the alarm action on the background
 * filter and the wallpaper action on the foreground filter, and onIntentReceived adds flags to the
 * caller's set instead of invalidating. Palette and material color queries go to
 * SystemColorsConfig.
 */
package org.lansaza.lib.brokers

import android.app.AlarmManager
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.annotation.ColorInt
import org.lansaza.config.SystemColorsConfig
import org.lansaza.config.SystemColorsConfig.Companion.MaterialPalette
import org.lansaza.config.SystemColorsConfig.Companion.WallpaperColorsCompat
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.extensions.logTag

/**
 * Tracks system settings such as location mode, dark mode, next alarm and wallpaper colors.
 */
public class SystemSettingsBroker(kServiceManager: BrokerManager) : Broker(kServiceManager) {
    /**
     * Inner observer classes, so their onChange writes this broker's cache fields directly.
     */
    private val settingsObserver = SystemSettingsObserver()
    private val secureObserver = SecureSettingsObserver()
    /**
     * Typed as Any? so the field never names the API 27 listener type. It is created once and
     * reused, so removal passes the same instance that was added.
     */
    private var colorsChangedListener: Any? = null
    /**
     * Null means not read yet; getCurrentLocationMode fills it lazily and SecureSettingsObserver
     * replaces it on change.
     */
    private var lastLocationMode: LocationMode? = null
    private var lastAlarm: String = ""
    /**
     * Null means unknown. A Boolean never equals null, so the observer run that follows a reset
     * always counts as a dark mode change.
     */
    private var systemDarkModeCache: Boolean? = null

    override fun release() {
    }

    /**
     * Caches are dropped before invalidating so the redraw reads the new palette rather than a
     * stale one.
     */
    private fun onWallpaperColorsChanged(colors: WallpaperColors?, which: Int) {
        SystemColorsConfig.get(context).clearCachesIfEnabled()
        invalidate(UpdateFlags.FLAG_UPDATE_SYSTEM_COLORS)
    }

    /**
     * Adds flags to the caller's updatedFlags rather than calling invalidate, leaving the caller
     * to apply them.
     */
    override fun onIntentReceived(updatedFlags: UpdateFlags, intent: Intent) {
        if (AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED == intent.action) {
            updatedFlags.addFlags(UpdateFlags.FLAG_UPDATE_SETTINGS)
        }

        if ("android.intent.action.WALLPAPER_CHANGED" == intent.action) {
            // Clears cached colors so the next palette read reflects the new wallpaper.
            SystemColorsConfig.get(context).clearCachesIfEnabled()
            updatedFlags.add(2147483648L)
        }
    }


    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            context.contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI,
                true, settingsObserver
            )
            context.contentResolver.registerContentObserver(
                Settings.Secure.CONTENT_URI,
                true, secureObserver
            )
            // WallpaperManager.OnColorsChangedListener exists from API 27 on, so older devices
            // rely only on the wallpaper broadcast.
            if (Build.VERSION.SDK_INT >= 27) {
                if (colorsChangedListener == null) {
                    colorsChangedListener = WallpaperManager.OnColorsChangedListener { colors, which ->
                        onWallpaperColorsChanged(colors, which)
                    }
                }
                // The safe cast yields null rather than throwing, so a null field skips
                // registration.
                val listener = colorsChangedListener as? WallpaperManager.OnColorsChangedListener?
                listener?.let {
                    WallpaperManager.getInstance(context)
                        .addOnColorsChangedListener(it, Handler(Looper.getMainLooper()))
                }
            }
        } else {
            context.contentResolver.unregisterContentObserver(settingsObserver)
            context.contentResolver.unregisterContentObserver(secureObserver)
            if (Build.VERSION.SDK_INT >= 27) {
                // Removes the same instance added when visible, since it is kept in the field.
                val listener = colorsChangedListener as? WallpaperManager.OnColorsChangedListener?
                listener?.let {
                    WallpaperManager.getInstance(context).removeOnColorsChangedListener(it)
                }
            }
        }
        // With the cache null, the observer call below always sets it and raises
        // FLAG_UPDATE_SYSTEM_COLORS, in both visible and hidden cases.
        systemDarkModeCache = null
        SystemColorsConfig.get(context).clearCachesIfEnabled()
        // Called directly on the current thread to resync cached values immediately.
        settingsObserver.onChange(true)
        secureObserver.onChange(true)
    }

    override fun configureFilters(fgFilter: IntentFilter, bgFilter: IntentFilter) {
        bgFilter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED)
        fgFilter.addAction("android.intent.action.WALLPAPER_CHANGED")
    }

    /**
     * Reads the system only on first use; later calls return the cached mode until the secure
     * observer changes it.
     */
    public fun getCurrentLocationMode(): LocationMode? {
        if (lastLocationMode == null) {
            lastLocationMode = LocationMode.getCurrent(context)
        }
        return lastLocationMode
    }


    /**
     * The shade is resolved against the current wallpaper palette from getColorPalette.
     */
    @ColorInt
    public fun getMaterialColor(palette: MaterialPalette, shade: Int): Int {
        return SystemColorsConfig.get(context).getMaterialColor(palette, shade, getColorPalette())
    }

    public fun getColorPalette(): WallpaperColorsCompat {
        return SystemColorsConfig.get(context).getWallpaperColors()
    }

    /**
     * Comparing with true maps a null cache to false, though the cache is filled just before.
     */
    public val isSystemDarkMode: Boolean get() {
        if (systemDarkModeCache == null) {
            systemDarkModeCache = ThemeSettings.isSystemDarkMode(context)
        }
        return systemDarkModeCache == true
    }

    public val isPaletteDark: Boolean get() {
        return getColorPalette().prefersDarkTheme
    }

    /**
     * Registered on all secure settings with descendants, so it fires for unrelated keys;
     * comparing with the cached mode keeps those from causing an invalidate.
     */
    private inner class SecureSettingsObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val mode = LocationMode.getCurrent(context)
            if (mode != lastLocationMode) {
                logTag
                lastLocationMode = mode
                invalidate(UpdateFlags.FLAG_UPDATE_SETTINGS)
            }
        }
    }

    /**
     * Also registered on every system setting, so each check compares with its cache and
     * invalidates only on a real difference.
     */
    private inner class SystemSettingsObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val curDarkMode = ThemeSettings.isSystemDarkMode(context)
            if (curDarkMode != systemDarkModeCache) {
                systemDarkModeCache = curDarkMode
                invalidate(UpdateFlags.FLAG_UPDATE_SYSTEM_COLORS)
            }
            if (Settings.System.NEXT_ALARM_FORMATTED != lastAlarm) {
                logTag
                lastAlarm = Settings.System.NEXT_ALARM_FORMATTED
                invalidate(UpdateFlags.FLAG_UPDATE_SETTINGS)
            }
        }
    }

}
