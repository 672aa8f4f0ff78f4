/*
 * Created only through its companion with a Context, since the constructor is private, and
 * forwards notification calls to one NotificationPresenter, with the id defaulting to 1. It adds
 * service-level behaviour: a notification click goes either to the app's start activity or to the
 * presenter's touch handling, and a Service is moved in and out of the foreground.
 * handleServiceUpdate is the entry point for a service: it sets the update throttle from settings,
 * then either queues a redraw of all notifications or takes the service out of the foreground.
 */
package org.lansaza.lib.notify

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import java.io.File
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.KContext
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.taskqueue.TaskQueue
import org.lansaza.lib.taskqueue.TaskRequest
import org.lansaza.lib.taskqueue.TimedTask
import org.lansaza.lib.utils.LazyWithArg

class NotifyService2 private constructor(context: Context) {

    private val appContext: Context = context.applicationContext
    private val presenter: NotificationPresenter = NotificationPresenter(appContext)
    /**
     * Requested by the same name the presenter uses for its queue.
     */
    private val queue: TaskQueue<Int> = TaskQueue.getOrCreate("notify_manager")

    val defaultNotificationId: Int
        get() = 1

    private val notification: Notification get() = presenter.getNotification(defaultNotificationId)

    init {
        AppLog.d(logTag(), "Notify presenter created $this")
    }

    companion object : LazyWithArg<NotifyService2, Context>(::NotifyService2)

    fun getArchiveFile(notificationId: Int = defaultNotificationId): File? {
        return presenter.getArchiveFile(notificationId)
    }

    fun isEnabled(notificationId: Int = defaultNotificationId): Boolean {
        return presenter.isEnabled(notificationId)
    }

    fun loadArchive(notificationId: Int = defaultNotificationId, archive: String? = null) {
        presenter.loadArchive(notificationId, archive)
    }

    fun handleClick(intent: Intent?) {
        // A missing intent or extra gives 0, which counts as invalid, so id 0 is never handled as
        // a click.
        val notificationId = intent?.getIntExtra("org.lansaza.extra.notificationId", 0)?:0
        if (intent == null || notificationId == 0) {
            AppLog.error(logTag(), "Click activity called with invalid widget ID")
            return
        }
        // presenter.isEnabled is also false when the presenter has no item for the id, so an
        // unknown id opens the app's start screen for that variant.
        if (!presenter.isEnabled(notificationId)) {
            val screenState = KContext.ScreenState().apply {
                variantIdValue = notificationId
            }
            appContext.startActivity(
                AppContext.buildStartIntent(appContext, screenState.variant)
            )
        } else {
            presenter.handleTouch(intent, notificationId)
        }
    }

    fun setEnabled(notificationId: Int = defaultNotificationId, enabled: Boolean = true) {
        presenter.setEnabled(notificationId, enabled)
    }

    fun updateForeground(service: Service, enabled: Boolean, force: Boolean = false) {
        // The task name encodes both flags, and force is passed in the same argument position that
        // updateNotifications uses for ignoreDelay.
        queue.enqueue(TaskRequest("set_foreground_${enabled}_force_${force}", TimedTask {
            val notificationId = defaultNotificationId
            if (enabled || force) {
                AppLog.v(logTag(), "fg service enabled $enabled [force:$force]")
            }
            // Forcing starts the foreground first even when enabled is false: enabled=false,
            // force=true starts it, waits 500 ms, then falls to the else branch, which stops the
            // foreground and disables the notification.
            if (force) {
                setEnabled(notificationId)
                service.startForeground(notificationId, notification)
                if (!enabled) {
                    try {
                        Thread.sleep(500)
                    } catch (e: Exception) {
                    }
                }
            }
            // With enabled=true and force=true the foreground was already started above, so it is
            // not repeated; if settings say not to notify, even an enabled request stops the
            // foreground.
            if (enabled && NotificationSettings.of(service).shouldNotify()) {
                if (!force) {
                    setEnabled(notificationId)
                    service.startForeground(notificationId, notification)
                }
            } else {
                // From API 24 the notification is detached rather than removed, and
                // setEnabled(false) then cancels it.
                if (AppContext.hasApiLevel(24)) {
                    service.stopForeground(Service.STOP_FOREGROUND_DETACH)
                } else {
                    service.stopForeground(true)
                }
                setEnabled(notificationId, false)
            }
        }, force))
    }

    /**
     * Id 0 queues a redraw of every notification; the same flags object is returned unchanged.
     */
    fun addUpdateFlags(flags: UpdateFlags, notificationId: Int = 0): UpdateFlags {
        presenter.updateNotifications(flags, notificationId)
        return flags
    }

    fun handleServiceUpdate(
        flags: UpdateFlags,
        service: Service,
        startForeground: Boolean = false
    ): UpdateFlags {
        val settings = NotificationSettings.of(appContext)
        // The throttle is refreshed on every call, whether or not notifications are shown.
        scheduleUpdate(settings.timeoutMillis)
        if (settings.shouldNotify()) {
            if (startForeground) {
                updateForeground(service, true, false)
            }
            return addUpdateFlags(flags, 0)
        } else {
            // Forcing happens only when a start was asked for and battery exemption is needed, in
            // which case the service briefly enters the foreground before leaving it.
            updateForeground(
                service,
                false,
                startForeground && settings.isBatteryExemptionNeeded
            )
            return UpdateFlags.FLAG_UPDATE_NONE
        }
    }

    private fun scheduleUpdate(millis: Int) {
        presenter.scheduleUpdate(millis)
    }

}
