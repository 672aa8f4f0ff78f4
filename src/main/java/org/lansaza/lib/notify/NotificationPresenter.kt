/*
 * Keeps one PresetNotification per notification id and posts them through the system
 * NotificationManager, running all loading and redrawing as named tasks on a shared task queue.
 * Public calls such as setEnabled, loadArchive and handleTouch create items on demand, then queue
 * work that ends in updateNotifications, which posts each enabled item's rebuilt Notification. On
 * API 26 and above a single channel is built lazily, cached in channel, and its lock-screen
 * visibility is refreshed from settings before every update. Update tasks are named with the
 * "update_" prefix, the same prefix scheduleUpdate passes to the queue's throttle.
 */
package org.lansaza.lib.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.lansaza.R
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.ContentLoader
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ContentBroker
import org.lansaza.lib.content.cache.CacheManager
import org.lansaza.lib.content.request.RequestManager
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.taskqueue.TaskQueue
import org.lansaza.lib.taskqueue.TaskRequest
import org.lansaza.lib.taskqueue.TimedTask

class NotificationPresenter(context: Context) {

    private val context: Context = context.applicationContext
    /**
     * Items are only ever added here, never removed, which is why a lookup after
     * getOrCreateNotificationItem can assert non-null.
     */
    private val notifications = ConcurrentHashMap<Int, PresetNotification>()
    private val queue: TaskQueue<Int> = TaskQueue.getOrCreate("notify_manager")
    // Holds a NotificationChannel, created lazily on API 26+
    private var channel: Any? = null
    /**
     * Logs each queue result whose value is positive (a missing value counts as 0 and is not
     * logged), and logs errors with their cause message.
     */
    private val subscription: Disposable = queue.observeResults().subscribe(
        { event ->
            if (event.getResultValue() ?: 0 > 0) {
                AppLog.v(logTag(), "Performed ${event.getTaskId()} in ${event.getResultValue()} secs")
            }
        },
        {
            AppLog.v(logTag(), "Error $it ${it.cause?.message}")
        }
    )

    @RequiresApi(26)
    private fun buildChannel(): NotificationChannel {
        val name = context.getString(R.string.notification_channel_name)
        val importance = NotificationManager.IMPORTANCE_LOW
        // Visibility is read from settings only when the channel is built, which is why
        // updateNotifications rewrites it on the cached channel before each update.
        return with(NotificationChannel(channelId, name, importance)) {
            lockscreenVisibility = lockScreenVisibility
            description = context.getString(R.string.notification_channel_description)
            this
        }
    }

    private val channelId: String
        get() = NotificationSettings.of(context).notificationPrefix

    private val lockScreenVisibility: Int
        get() = NotificationSettings.of(context).notifyVisibility.channelVisibility

    @get:RequiresApi(26)
    private val currentChannel: NotificationChannel
        get() = (channel ?: buildChannel().also { channel = it }) as NotificationChannel

    private val notificationManager: NotificationManager
        get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The key check runs inside the lock, so only one item is ever created for the same id.
     */
    private fun getOrCreateNotificationItem(notificationId: Int): PresetNotification {
        synchronized(notifications) {
            if (!notifications.keys.contains(notificationId)) {
                AppLog.d(logTag(), "Creating notification ${notificationId}")
                // Below API 26 the item is given a null channel.
                notifications[notificationId] = PresetNotification(context, notificationId, if(AppContext.hasApiLevel(26)) currentChannel else null)
            }
        }
        return notifications[notificationId]!!
    }

    /**
     * Merges the flags of every item, so the content loader gets the union across all
     * notifications.
     */
    private fun collectUpdateFlags(): UpdateFlags {
        val flags = UpdateFlags()
        notifications.values.forEach {
            flags.add(it.updateFlags)
        }
        return flags
    }

    fun isEnabled(notificationId: Int): Boolean {
        return notifications[notificationId]?.hasNewData() ?: false
    }

    fun setEnabled(notificationId: Int, enabled: Boolean) {
        getOrCreateNotificationItem(notificationId).apply {
            // Only a change of state does work; enabling an already enabled item does nothing, and
            // disabling goes on to the cancel below either way.
            if (enabled != this.isEnabled) {
                setNotificationEnabled(enabled)
                if (enabled) {
                    // An item with new data but no preset loads the default archive (null) first,
                    // and the next line still queues a throttled redraw of every item.
                    if (hasNewData() && !hasPreset) {
                        loadArchive(notificationId)
                    }
                    updateNotifications(UpdateFlags.FLAG_UPDATE_NONE)
                }
            }
        }
        // Disabling always cancels the posted notification, even if the item was already disabled;
        // exceptions from the system service are swallowed.
        if (!enabled) try {
            notificationManager.cancel(notificationId)
        } catch (_: Exception) {
        }
    }

    fun getNotification(notificationId: Int): Notification {
        return getOrCreateNotificationItem(notificationId).notification
    }

    fun getArchiveFile(notificationId: Int): File? {
        return notifications[notificationId]?.getPreviewFile()
    }

    fun handleTouch(intent: Intent, notificationId: Int) {
        // Without a module id the queued task does nothing at all.
        val moduleId = intent.getStringExtra("org.lansaza.notify.extra.module_id")
        queue.enqueue(TaskRequest("touch", TimedTask {
            val flags = UpdateFlags()
            if (!moduleId.isNullOrEmpty()) {
                flags.add(notifications[notificationId]?.getUpdateFlags(moduleId))
                if (!flags.isEmpty()) {
                    // The touched notification is redrawn immediately, ignoring the throttle
                    // delay, before any content fetched from URLs triggers a second, throttled
                    // redraw of all notifications. The redraw runs later on this queue, so it
                    // gets its own copy of the flags, which are cleared below.
                    updateNotifications(UpdateFlags().merge(flags), notificationId, true)
                    flags.clear()
                    // takeUrls is handed the cleared flags, and only if it leaves some set does a
                    // throttled redraw of all notifications follow.
                    RequestManager.takeUrls(context, flags)
                    if (!flags.isEmpty()) {
                        updateNotifications(flags)
                    }
                }
            }
        }))
    }

    fun loadArchive(notificationId: Int, archive: String? = null) {
        val item = getOrCreateNotificationItem(notificationId)
        if (item.hasNewData()) {
            AppLog.d(logTag(), "Loading archive: $archive on notification $notificationId")
            // Inside the task the steps run as: load the preset, push the merged flags of all
            // items to ContentLoader, optionally clear the cache, refresh the content broker, then
            // redraw without delay, so the redraw comes after the new preset and content.
            queue.enqueue(TaskRequest("${notificationId}_load_$archive", TimedTask {
                getOrCreateNotificationItem(notificationId).loadPreset(archive)
                ContentLoader.getInstance(context).setPresetFlags(collectUpdateFlags())
                if (AppContext.shouldClearCacheOnLoad()) {
                    CacheManager.getInstance(context).clear()
                }
                BrokerManager.getInstance(context).getBroker(BrokerType.CONTENT).run {
                    (this as ContentBroker).refresh()
                }
                updateNotifications(UpdateFlags.FLAG_UPDATE_NONE, ignoreDelay = true)
            }))
        } else {
            // With no new data nothing is loaded and only a throttled redraw of every item is
            // queued.
            updateNotifications(UpdateFlags.FLAG_UPDATE_NONE)
        }
    }

    fun scheduleUpdate(millis: Int) {
        // The "update_" prefix matches the names that updateNotifications gives its tasks.
        queue.setThrottle(millis, "update_")
    }

    fun updateNotifications(flags: UpdateFlags, notificationId: Int = 0, ignoreDelay: Boolean = false) {
        // Channel setup runs on the caller's thread before the task is queued, so the channel
        // exists with current visibility before any notify call from the queue.
        val manager = notificationManager.apply {
            if (AppContext.hasApiLevel(26)) {
                currentChannel.lockscreenVisibility = lockScreenVisibility
                createNotificationChannel(currentChannel)
            }
        }
        // notificationId 0 means every item: with items 1 and 2, task update_0 redraws both, while
        // update_2 redraws only item 2; ignoreDelay is handed to the queue with the request.
        queue.enqueue(TaskRequest("update_$notificationId", TimedTask {
            notifications
                .filter { notificationId == 0 || it.key == notificationId }
                .forEach {
                    if (it.value.isEnabled) {
                        // When updateNotification returns null, nothing is posted for that item.
                        it.value.updateNotification(flags)?.let { notification ->
                            notification.visibility = lockScreenVisibility
                            manager.notify(it.key, notification)
                        }
                    }
                }
        }, ignoreDelay))
    }
}
