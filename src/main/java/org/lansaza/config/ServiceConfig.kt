/*
 * Holds service settings as a process-wide singleton over LocalConfigClient. It also offers static
 * checks for battery optimization, notification listener access and running services. The notify
 * mode and visibility are read from stored strings once and kept in fields until onContentChanged
 * clears them, so new settings show up only after that callback. shouldShowNotification combines
 * the notify mode, a debug flag, notification access and battery optimization state. Failed system
 * queries are logged and reported as false.
 */
package org.lansaza.config

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import androidx.annotation.RequiresApi
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.options.NetworkRefreshRate
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.options.NotifyVisibility
import org.lansaza.lib.utils.SettingsIntents
import org.lansaza.lib.utils.SingletonHolder
import java.util.Locale

class ServiceConfig private constructor(
    context: Context
) : LocalConfigClient(context, true) {
    companion object : SingletonHolder<ServiceConfig, Context>(
        ::ServiceConfig
    ) {
        const val DEFAULT_VALUE = 1
        const val NOTIFY_MODE_KEY = "settings_notifymode"
        const val NOTIFY_VISIBILITY_KEY = "settings_notifyvisibility"
        const val WEATHER_REFRESH_KEY = "settings_weather_refresh"

        fun isBatteryOptimizationActive(context: Context): Boolean {
            // Returns true only on Android M and newer when the app is not exempt from battery
            // optimization. Older versions and any exception give false.
            try {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val pkgName = context.packageName
                    return !powerManager.isIgnoringBatteryOptimizations(pkgName)
                }
            } catch (e: Exception) {
                Logger.warnWithCause(logTag, "Unable to check battery optimization settings", e)
            }
            return false
        }

        @JvmStatic
        fun isNotificationAccessEnabled(
            context: Context
        ): Boolean {
            val value = Settings.Secure.getString(
                context.contentResolver,
                "enabled_notification_listeners"
            )
            // A null setting counts as access granted. The check is a substring match of the
            // package name against the stored listener list.
            return value == null || value.contains(context.packageName)
        }

        @JvmStatic
        fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Compares class names with every running service the system returns. Any
                // exception is logged and counted as not running.
                for (runningService in activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.name == runningService.service.className) {
                        return true
                    }
                }
            } catch (e: Exception) {
                Logger.warnWithCause(logTag, "Unable to check if service is running", e)
            }
            return false
        }

        @RequiresApi(Build.VERSION_CODES.M)
        fun openBatterySettings(context: Context) {
            try {
                // The toast tells the user what to change once the settings screen opens. If no
                // activity handles the intent, the exception message is shown instead.
                context.startActivity(SettingsIntents.batteryOptimizationIntent())
                Toast.makeText(
                    context,
                    R.string.notification_disable_optimization,
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: ActivityNotFoundException) {
                Logger.errorWithCause(logTag, "Unable to open Android Battery Optimization Settings", e)
                context.showToast(e.localizedMessage, length = Toast.LENGTH_SHORT)
            }

        }

        fun shouldCheckBatteryOptimization(
            context: Context
        ): Boolean {
            return BuildEnv.isBatteryOptimizationRelevant() && isBatteryOptimizationActive(context)
        }

    }

    /**
     * Caches filled on first read by the getters and cleared by onContentChanged. Null means not
     * read yet.
     */
    private var notifyMode: NotifyMode? = null
    private var notifyVisibility: NotifyVisibility? = null

    val RETRY_INTERVAL_MILLIS: Long
        get() = 900000

    val timeoutMillis: Int
        get() = 15000

    val notificationKey: String =
        String.format(Locale.US, "%s.notification", this.context.packageName)

    val processName: String by lazy {
        this.context.getString(R.string.process_service)
    }

    override fun onContentChanged() {
        notifyMode = null
        notifyVisibility = null
    }

    fun getNetworkRefreshInterval(): Long {
        return try {
            // NetworkRefreshRate.valueOf resolves the stored name. An unknown name throws, and the
            // method then falls back to one hour (3600000 ms).
            val rate = getString(
                WEATHER_REFRESH_KEY,
                "M120"
            )
            NetworkRefreshRate.valueOf(rate).refreshInMillis.toLong()
        } catch (e: IllegalArgumentException) {
            Logger.warn(logTag, "Unable to get network refresh rate, returning default")
            3600000L
        }
    }

    fun getNotifyMode(): NotifyMode {
        if (notifyMode == null) {
            val defaultValue = NotifyMode.AUTO
            val value = getString(NOTIFY_MODE_KEY, defaultValue.toString())
            notifyMode = try {
                val notifyMode = NotifyMode.valueOf(value)
                // A stored DISABLED becomes AUTO while battery optimization is relevant and
                // active. The result is cached, so the override lasts until onContentChanged even
                // if optimization is turned off later.
                if (notifyMode == NotifyMode.DISABLED &&
                    shouldCheckBatteryOptimization(context)
                ) {
                    // Fall back to AUTO while battery optimization is active
                    NotifyMode.AUTO
                } else {
                    notifyMode
                }
            } catch (e: Exception) {
                Logger.warn(logTag, "Unable to get notify mode setting")
                defaultValue
            }
        }
        return notifyMode ?: NotifyMode.AUTO
    }

    fun getNotifyVisibility(): NotifyVisibility {
        if (notifyVisibility == null) {
            val value = getString(
                NOTIFY_VISIBILITY_KEY,
                NotifyVisibility.HIDE_ON_LOCK_SCREEN.toString()
            )
            // An unknown stored name is logged and replaced by HIDE_ON_LOCK_SCREEN, which is then
            // cached.
            notifyVisibility = try {
                NotifyVisibility.valueOf(value)
            } catch (e: Exception) {
                Logger.warn(logTag, "Unable to get notify visibility setting")
                NotifyVisibility.HIDE_ON_LOCK_SCREEN
            }
        }
        return notifyVisibility ?: NotifyVisibility.HIDE_ON_LOCK_SCREEN
    }

    fun shouldShowNotification(): Boolean {
        // Order matters: ALWAYS or DISABLED decides first, then the debug always-foreground flag,
        // then granted notification access suppresses the notification. Otherwise
        // canRunInBackground decides.
        return when {
            getNotifyMode() == NotifyMode.ALWAYS -> true
            getNotifyMode() == NotifyMode.DISABLED -> false
            BuildEnv.isDebugBuild() && DebugFlags.getInstance(context).isAlwaysForeground -> true
            isNotificationAccessEnabled(context) -> false
            else -> canRunInBackground()
        }
    }

    fun canRunInBackground(): Boolean {
        // True only on Android O and newer when battery optimization is relevant to the build and
        // active for the app.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                BuildEnv.isBatteryOptimizationRelevant() && isBatteryOptimizationActive(
            context
        )
    }

}
