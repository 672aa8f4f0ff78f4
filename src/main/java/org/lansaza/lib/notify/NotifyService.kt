/*
 * An abstract Android Service base that keeps a notification helper (NotifyService2) in step with
 * update requests, screen on/off broadcasts and settings changes, and can run in the foreground.
 * onCreate obtains the helper, applies the foreground state, adds a crash callback and registers
 * the broadcast receiver. onStartCommand reapplies the foreground state and requests an update,
 * which reaches the helper before the subclass's onUpdate. Removing the task schedules a restart
 * five seconds later.
 */
package org.lansaza.lib.notify

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.KServiceReceiver
import org.lansaza.lib.ServiceCallbacks
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.crash.CrashCallback
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.utils.DebugInfoCollector

/**
 * Base class for Kustom notification services.
 */
abstract class NotifyService : Service(), ServiceCallbacks {

    /**
     * Created on first access, which is the register call in onCreate.
     */
    private val serviceReceiverLazy = lazy { KServiceReceiver(this) }
    /**
     * Null until onCreate runs, so every helper call before that does nothing.
     */
    private var notifyHelper: NotifyService2? = null

    companion object {
        private val TAG = AppLog.tagFor(NotifyService::class.java)

        private const val EXTRA_FOREGROUND = "extra_foreground"

        fun start(
            context: Context,
            serviceClass: Class<out NotifyService>,
            shouldStart: (Context) -> Boolean = { true }
        ): Boolean {
            return try {
                val settings = NotificationSettings.of(context)
                val intent = Intent(context, serviceClass)
                // Starting is skipped only when all three hold: shouldStart is false, no battery
                // exemption is needed and the mode is not ALWAYS; the method still returns true
                // then.
                if (!shouldStart(context) &&
                    !NotificationSettings.isBatteryExemptionNeeded(context) &&
                    settings.notifyMode != NotifyMode.ALWAYS
                ) {
                    // Service not needed
                } else {
                    val foreground = settings.isBatteryExemptionNeeded
                    AppLog.infoFormatted(TAG, "Requesting service start, foreground: %s", foreground)
                    if (AppContext.isSdkAtLeast(Build.VERSION_CODES.O) && foreground) {
                        intent.putExtra(EXTRA_FOREGROUND, true)
                        // A failed foreground start is only logged, and start still returns true.
                        try {
                            context.startForegroundService(intent)
                        } catch (e: Exception) {
                            AppLog.warn(TAG, "Unable to start FG service: ${e.message}")
                        }
                    } else {
                        context.startService(intent)
                    }
                }
                true
            } catch (e: Exception) {
                AppLog.warn(TAG, "Unable to start service: ${e.message}")
                DebugInfoCollector.reportException(context, e)
                false
            }
        }
    }

    private val serviceReceiver: KServiceReceiver
        get() = serviceReceiverLazy.value

    abstract fun onUpdate(flags: UpdateFlags)

    abstract val serviceClass: Class<out NotifyService>

    abstract fun isVisibilityAllowed(): Boolean

    private fun applyFlags(flags: UpdateFlags) {
        resolveFlags(flags)
    }

    private fun handleForegroundIntent(intent: Intent?) {
        // A null intent gives null != false, which is true, so onCreate's call with null always
        // counts as foreground.
        val isForeground = intent?.getBooleanExtra(EXTRA_FOREGROUND, false) != false
        val settings = NotificationSettings.of(this)
        val showNotification = settings.shouldNotify()
        // If neither a notification nor the foreground is wanted, the helper is not touched.
        if (showNotification || isForeground) {
            notifyHelper?.updateForeground(this, showNotification, isForeground)
        }
    }

    private fun resolveFlags(flags: UpdateFlags): UpdateFlags {
        val settings = NotificationSettings.of(this)
        val shouldNotify = settings.shouldNotify()
        // The helper gets the update only when notifying is on and either visibility is allowed or
        // the mode is ALWAYS; its last argument is true when either of the two flag bits is set.
        return if (shouldNotify &&
            (isVisibilityAllowed() || settings.notifyMode == NotifyMode.ALWAYS)
        ) {
            notifyHelper?.handleServiceUpdate(
                flags,
                this,
                flags.hasFlag(524288L) ||
                        flags.hasFlag(16L)
            ) ?: UpdateFlags.NONE
        } else {
            // Otherwise the notification and foreground state are both switched off.
            notifyHelper?.updateForeground(this, false, false)
            UpdateFlags.NONE
        }
    }

    override fun onPresetChanged(
        archive: String?,
        widgetId: Int,
        notificationId: Int,
        external: Boolean
    ) {
        // Only positive notification ids load an archive; widgetId and external are not used.
        if (notificationId > 0) {
            notifyHelper?.loadArchive(notificationId, archive)
        }
    }

    /**
     * Final so the order stays fixed: the helper updates first, then the subclass sees the same
     * flags.
     */
    final override fun requestUpdate(updateType: Long) {
        val flags = UpdateFlags().withFlags(updateType)
        applyFlags(flags)
        onUpdate(flags)
    }

    /**
     * Applies the foreground state from the binding intent; returning null means clients cannot
     * bind.
     */
    override fun onBind(intent: Intent): IBinder? {
        handleForegroundIntent(intent)
        return null
    }

    override fun onCreate() {
        AppLog.info(TAG, "OnCreate")
        super.onCreate()
        notifyHelper = NotifyService2.getInstance(this)
        handleForegroundIntent(null)
        DebugInfoCollector.addCrashCallback(NotifyCrashListener())
        serviceReceiver.register(this)
    }

    class NotifyCrashListener : CrashCallback {
        override fun onCrash(context: Context, thread: Thread, ex: Throwable) {
            // The crash is logged, so the notification service's part in it shows in the report.
            AppLog.errorWithCause(TAG, "Crash in thread ${thread.name}", ex)
        }
    }

    override fun onDestroy() {
        AppLog.info(TAG, "OnDestroy")
        // The argument is evaluated only when the helper is non-null, so the default notification
        // is disabled only after onCreate has set it.
        notifyHelper?.setEnabled(notifyHelper!!.defaultNotificationId, false)
        serviceReceiver.unregister(this)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.info(TAG, "OnStartCommand")
        handleForegroundIntent(intent)
        requestUpdate(0)
        // START_STICKY lets the system recreate the service, possibly with a null intent, which
        // handleForegroundIntent treats as foreground.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        AppLog.info(TAG, "OnTaskRemoved")
        // Same request code and class each time, so cancel removes any restart already pending
        // before a new one is set 5000 ms ahead on the elapsed-realtime clock, waking the device.
        val restartIntent = PendingIntent.getService(
            this, 1,
            Intent(applicationContext, serviceClass),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        try {
            (getSystemService(ALARM_SERVICE) as AlarmManager).cancel(restartIntent)
        } catch (e: Exception) {
            // Ignored
        }

        try {
            (getSystemService(ALARM_SERVICE) as AlarmManager).set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5000,
                restartIntent
            )
        } catch (e: Exception) {
            // Ignored
        }
        super.onTaskRemoved(rootIntent)
    }

    override fun onBroadcast(intent: Intent) {
        val action = intent.action
        // Actions are compared case-insensitively; any other broadcast is ignored.
        if (Intent.ACTION_SCREEN_ON.equals(action, ignoreCase = true) ||
            Intent.ACTION_SCREEN_OFF.equals(action, ignoreCase = true)
        ) {
            applyFlags(UpdateFlags.FLAG_UPDATE_VISIBILITY)
        }
    }

    override fun onSettingsChanged() {
        // A settings change is handled like a visibility update.
        applyFlags(UpdateFlags.FLAG_UPDATE_VISIBILITY)
    }
}
