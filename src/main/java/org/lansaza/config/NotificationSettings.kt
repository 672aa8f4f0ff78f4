/*
 * Reads notification settings through CachedLocalConfig and decides whether the app should show
 * its notification. notifyMode and notifyVisibility parse the stored enum names once and keep the
 * result until reload() clears it. On unreadable values they fall back to AUTO and
 * HIDE_ON_LOCK_SCREEN. shouldNotify combines the mode with a debug flag and the battery-exemption
 * check. The companion holds helpers that take a Context directly, for power,
 * notification-listener, running-service and settings-screen checks.
 */
package org.lansaza.config

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.text.format.DateUtils
import android.widget.Toast
import java.util.Locale
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.options.NetworkRefreshRate
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.options.NotifyVisibility
import org.lansaza.lib.utils.LazyWithArg

class NotificationSettings private constructor(context: Context) : CachedLocalConfig(context, true) {

    val timeoutMillis = 15000
    /**
     * With package name "a.b" this yields "a.b.notification"; Locale.US keeps the formatting
     * independent of the device locale.
     */
    val notificationPrefix: String = String.format(Locale.US, "%s.notification", this.context.packageName)
    val processServiceName by lazy { this.context.getString(AppResources.StringResources.process_service) }

    private var cachedNotifyMode: NotifyMode? = null
    private var cachedNotifyVisibility: NotifyVisibility? = null

    /**
     * Dropping both caches makes the next read of notifyMode or notifyVisibility parse the stored
     * preference again.
     */
    override fun reload() {
        cachedNotifyMode = null
        cachedNotifyVisibility = null
    }

    /**
     * Not cached, so the preference is read on each access; a stored name that is not a
     * NetworkRefreshRate constant makes valueOf throw, and the getter then returns one hour.
     */
    val networkRefreshMillis: Long
        get() = try {
            val refreshRateId = getString(WEATHER_REFRESH_KEY, "M120")

            NetworkRefreshRate.valueOf(refreshRateId).refreshInMillis.toLong()
        } catch (e: IllegalArgumentException) {
            AppLog.warn(logTag, "Unable to get network refresh rate, returning default")
            DateUtils.HOUR_IN_MILLIS
        }

    val defaultRefreshMillis: Long
        get() = DateUtils.MINUTE_IN_MILLIS * 15

    val notifyMode: NotifyMode
        get() {
            if (cachedNotifyMode == null) {
                var qmode: NotifyMode = NotifyMode.AUTO
                val qsetting = getString(NOTIFY_MODE_KEY, NotifyMode.AUTO.toString())
                try {
                    qmode = NotifyMode.valueOf(qsetting)
                    // A stored DISABLED is turned into AUTO whenever
                    // isBatteryExemptionNeeded(context) is true, so the notification cannot be
                    // switched off in that case.
                    if (qmode == NotifyMode.DISABLED && isBatteryExemptionNeeded(context)) {
                        qmode = NotifyMode.AUTO
                    }
                } catch (e: Exception) {
                    AppLog.warn(logTag, "Unable to get notify mode setting")
                    qmode = NotifyMode.AUTO
                }

                cachedNotifyMode = qmode
            }

            // The cache was filled above, so the elvis fallback only satisfies the nullable type.
            return cachedNotifyMode ?: NotifyMode.AUTO
        }

    val notifyVisibility: NotifyVisibility
        get() {
            if (cachedNotifyVisibility == null) {
                val qSetting = getString(NOTIFY_VISIBILITY_KEY, NotifyVisibility.HIDE_ON_LOCK_SCREEN.toString())
                try {
                    cachedNotifyVisibility = NotifyVisibility.valueOf(qSetting)
                } catch (e: Exception) {
                    AppLog.warn(logTag, "Unable to get notify visibility setting")
                    cachedNotifyVisibility = NotifyVisibility.HIDE_ON_LOCK_SCREEN
                }

            }
            return cachedNotifyVisibility ?: NotifyVisibility.HIDE_ON_LOCK_SCREEN
        }

    /**
     * Checks run in order: ALWAYS and DISABLED decide at once, and a debug-or-staging build with
     * the always-foreground debug flag forces true. Any other mode, such as AUTO, follows
     * isBatteryExemptionNeeded.
     */
    fun shouldNotify(): Boolean {
        if (notifyMode == NotifyMode.ALWAYS) {
            return true
        }
        if (notifyMode == NotifyMode.DISABLED) {
            return false
        }
        if (BuildEnv.isDebugOrStaging() && DebugFlags.forContext(context).isAlwaysForeground) {
            return true
        }
        return isBatteryExemptionNeeded
    }

    /**
     * Same test as the companion's isBatteryExemptionNeeded, using this instance's context.
     */
    val isBatteryExemptionNeeded: Boolean
        get() = BuildEnv.requiresForegroundService() && (
            isIgnoringBatteryOptimizations2(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        )

    /**
     * The private constructor is handed to LazyWithArg as the factory, so callers obtain instances
     * only through the companion.
     */
    companion object : LazyWithArg<NotificationSettings, Context>(::NotificationSettings) {
        /** Same as [getInstance]: the single instance, created from [context] on the first call. */
        fun of(context: Context): NotificationSettings = get(context)

        const val NOTIFY_VERSION = 1
        const val NOTIFY_MODE_KEY = "settings_notifymode"
        const val NOTIFY_VISIBILITY_KEY = "settings_notifyvisibility"
        const val WEATHER_REFRESH_KEY = "settings_weather_refresh"

        private fun batteryOptimizationIntent() = Intent().apply {
            action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
        }

        // Returns the negation of PowerManager.isIgnoringBatteryOptimizations for this package,
        // and false if the service lookup or the call throws.
        fun isIgnoringBatteryOptimizations2(context: Context): Boolean {
            return try {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                powerManager.isIgnoringBatteryOptimizations(context.packageName).not()
            } catch (e: Exception) {
                AppLog.warnWithCause(logTag, "Unable to check battery optimization settings", e)
                false
            }
        }

        @JvmStatic
        fun isNotificationListenerEnabled(context: Context): Boolean {
            // A null setting yields true; otherwise the result is a plain substring test for the
            // package name.
            val ompFlat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")

            return ompFlat?.contains(context.packageName) ?: true
        }

        @JvmStatic
        fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            return try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Returns true on the first running service whose class name equals
                // serviceClass.name; Int.MAX_VALUE asks for every entry the system reports, and
                // any exception gives false.
                for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                    if (serviceClass.name == service.service.className) return true
                }
                false
            } catch (e: Exception) {
                AppLog.warnWithCause(logTag, "Unable to check if service is running", e)
                false
            }
        }

        fun isBatteryExemptionNeeded(context: Context): Boolean {
            return BuildEnv.requiresForegroundService() && (
                isIgnoringBatteryOptimizations2(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            )
        }

        // The toast is shown only after startActivity returns; if no activity handles the intent,
        // the error is logged and its localized message is shown instead.
        fun openBatterySettings(context: Context) {
            try {
                context.startActivity(batteryOptimizationIntent())
                Toast.makeText(context, AppResources.StringResources.notification_disable_optimization, Toast.LENGTH_LONG).show()
            } catch (e: ActivityNotFoundException) {
                AppLog.errorWithCause(logTag, "Unable to open Android Battery Optimization Settings", e)
                context.showToast(e.localizedMessage)
            }
        }
    }
}
