/*
 * Single shared entry point for persistent notifications: it owns one NotifyManager and forwards
 * most calls to it, with id 1 as the default. Activity clicks go to touch handling when the
 * notification is active, and otherwise open the editor. Foreground-service start and stop are
 * queued on the same "notify_manager" queue that NotifyManager uses, so they run in order with its
 * redraws. updateForegroundService reads the config on each call to set the update delay and to
 * choose whether to start or stop the foreground service.
 */
package org.lansaza.lib.notify

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import java.io.File
import org.lansaza.config.NotificationSettings
import org.lansaza.config.ServiceConfig
import org.lansaza.lib.KContext
import org.lansaza.lib.KEnv
import org.lansaza.lib.Logger
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.taskqueue.TaskQueue
import org.lansaza.lib.taskqueue.TaskRequest
import org.lansaza.lib.taskqueue.TimedTask
import org.lansaza.lib.utils.SingletonHolder

/**
 * Presenter for managing persistent notifications
 */
@RequiresApi(Build.VERSION_CODES.M)
class NotifyPresenter private constructor(context: Context) {

    private val context = context.applicationContext
    private val notifyManager: NotifyManager
    /**
     * The same queue as the one inside NotifyManager, so foreground changes and redraws run in order.
     */
    private val updateQueue: TaskQueue<Int> = TaskQueue.getOrCreate("notify_manager")

    init {
        notifyManager = NotifyManager(this.context)
        Logger.d(logTag(), "Notify presenter created $this")
    }

    fun handleActivityIntent(intent: Intent?) {
        // A null intent or a missing extra both give 0, which is rejected below.
        val notificationId = intent?.getIntExtra("org.lansaza.extra.notificationId", 0) ?: 0

        if (intent == null || notificationId == 0) {
            Logger.warn(logTag(), "Click activity called with invalid widget ID")
            return
        }

        // Clicks on an inactive notification open the editor for a variant built from the
        // notification id.
        if (notifyManager.isNotificationActive(notificationId)) {
            notifyManager.handleTouchIntent(intent, notificationId)
        } else {
            val ctx = KContext.ScreenState.ScreenStateBuilder().setVariantIdBuilder(notificationId).build()
            context.startActivity(KEnv.getEditorIntent(context, ctx.variant))
        }
    }

    /**
     * Starts or stops the foreground service. When forceStart is set the service is
     * brought to the foreground first and then stopped if it is not enabled.
     */
    @WorkerThread
    fun setForegroundServiceEnabled(
        service: Service,
        enabled: Boolean,
        forceStart: Boolean = false
    ) {
        // The id records both arguments, for example "set_foreground_false_force_true".
        val task = TaskRequest("set_foreground_${enabled}_force_$forceStart", TimedTask {
            val notifyId = getDefaultNotificationId()
            if (enabled || forceStart) {
                Logger.info(logTag(), "fg service enabled $enabled [force:$forceStart]")
            }
            // Example: enabled false and forceStart true starts the foreground service, waits 500
            // ms, then falls into the stop branch below, which stops it and disables the
            // notification.
            if (forceStart) {
                setNotificationEnabled(notifyId, true)
                service.startForeground(notifyId, getNotification())
                if (!enabled) {
                    // Short pause before the forced start is stopped again
                    try {
                        Thread.sleep(500)
                    } catch (ignore: Exception) {
                    }

                }
            }
            // Even when enabled, a config that hides the notification leads to the stop branch.
            if (enabled && ServiceConfig.get(service).shouldShowNotification()) {
                // Skipped after a forced start, which has already enabled the notification and
                // called startForeground.
                if (!forceStart) {
                    setNotificationEnabled(notifyId, true)
                    service.startForeground(notifyId, getNotification())
                }
            } else {
                if (KEnv.isApiAtLeast(Build.VERSION_CODES.N)) {
                    // Detach leaves the notification posted, and the disable call below then
                    // cancels it.
                    service.stopForeground(Service.STOP_FOREGROUND_DETACH)
                } else {
                    @Suppress("DEPRECATION")
                    service.stopForeground(true)
                }
                setNotificationEnabled(notifyId, false)
            }
        }, forceStart)
        updateQueue.enqueue(task)
    }

    /**
     * Updates the current foreground service
     *
     * @param service the current service running
     * @param flags   the flags to set for the update
     * @return the flags that were updated
     */
    @WorkerThread
    fun updateForegroundService(
        flags: UpdateFlags,
        service: Service,
        startForeground: Boolean = false
    ): UpdateFlags {
        val config = ServiceConfig.get(context)
        // The delay is refreshed from the config on every call, before any redraw is queued.
        setUpdateDelay(config.timeoutMillis)
        return if (config.shouldShowNotification()) {
            if (startForeground) {
                setForegroundServiceEnabled(service, true)
            }
            updateNotifications(flags)
        } else {
            // A forced start happens only when a foreground start was asked for and a battery
            // exemption is needed.
            val forceStart = startForeground && NotificationSettings.of(context).isBatteryExemptionNeeded
            setForegroundServiceEnabled(service, false, forceStart)
            UpdateFlags.FLAG_UPDATE_NONE
        }
    }

    fun getNotificationFile(notificationId: Int = getDefaultNotificationId()): File? {
        return notifyManager.getNotificationFile(notificationId)
    }

    private fun getNotification() = notifyManager.getNotification(getDefaultNotificationId())

    /**
     * Id 0 stays free, because NotifyManager reads it as "all notifications" and
     * handleActivityIntent rejects it.
     */
    fun getDefaultNotificationId() = 1

    fun isNotificationActive(notificationId: Int = getDefaultNotificationId()): Boolean {
        return notifyManager.isNotificationActive(notificationId)
    }

    @WorkerThread
    fun loadArchive(notificationId: Int = getDefaultNotificationId(), archive: String? = null) {
        notifyManager.loadArchive(notificationId, archive)
    }

    fun setNotificationEnabled(
        notificationId: Int = getDefaultNotificationId(),
        enabled: Boolean = true
    ) {
        notifyManager.setNotificationEnabled(notificationId, enabled)
    }

    private fun setUpdateDelay(millis: Int) {
        notifyManager.setUpdateDelay(millis)
    }

    @WorkerThread
    fun updateNotifications(flags: UpdateFlags, id: Int = 0): UpdateFlags {
        notifyManager.updateNotifications(flags, id)
        return flags
    }

    /**
     * The constructor is private, so instances come only through this holder, which takes a
     * Context.
     */
    companion object : SingletonHolder<NotifyPresenter, Context>(::NotifyPresenter)

}
