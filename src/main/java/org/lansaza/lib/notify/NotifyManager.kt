/*
 * Keeps one PresetNotification per id and posts their rebuilt notifications through the system
 * NotificationManager. Loading, touch handling and redraws are wrapped as tasks on the shared
 * "notify_manager" TaskQueue, and each task's timing or failure is logged by the subscription set
 * up in init. Notifications are created lazily on first request and shared by every method through
 * a concurrent map. On API O and later, one lazily built channel is attached to each new
 * notification, and its lockscreen visibility is refreshed and the channel re-registered before
 * every redraw.
 */
package org.lansaza.lib.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import org.lansaza.config.ServiceConfig
import org.lansaza.lib.ContentLoader
import org.lansaza.lib.KEnv
import org.lansaza.lib.Logger
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ContentBroker
import org.lansaza.lib.content.cache.ContentCache
import org.lansaza.lib.content.request.FormulaExampleCallback
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.taskqueue.TaskQueue
import org.lansaza.lib.taskqueue.TaskRequest
import org.lansaza.lib.taskqueue.TaskResult
import org.lansaza.lib.taskqueue.TimedTask
import resources.R

/**
 * Wrapper class for the {@link NotificationManager} allowing a better control of the notification
 */
@RequiresApi(Build.VERSION_CODES.M)
class NotifyManager(context: Context) {

    private val context: Context
    /**
     * Entries are only ever added, never removed, so an id stays known once created.
     */
    private val notifications: ConcurrentHashMap<Int, PresetNotification> = ConcurrentHashMap()
    private val updateQueue: TaskQueue<Int>
    /**
     * Typed as Any? and cast back in getChannel; it is only assigned on paths guarded for API O.
     */
    private var cachedChannel: Any? = null
    private val subscription: Disposable

    init {
        // The application context is kept, so the manager never holds a shorter-lived context.
        this.context = context.getApplicationContext()
        // The same queue name is used by NotifyPresenter, so its foreground tasks and these
        // redraws share one queue.
        updateQueue = TaskQueue.getOrCreate("notify_manager")
        subscription = updateQueue.observeResults().subscribe(
            { task -> this.onTaskResult(task) },
            { throwable -> this.onTaskError(throwable) })
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(): NotificationChannel {
        val name = context.getString(R.string.notification_channel_name)
        // Low importance posts the notification without sound.
        val channel = NotificationChannel(getChannelId(), name, NotificationManager.IMPORTANCE_LOW)
        channel.setLockscreenVisibility(getLockscreenVisibility())
        channel.setDescription(context.getString(R.string.notification_channel_description))
        return channel
    }

    private fun getLockscreenVisibility() =
        ServiceConfig.get(context).getNotifyVisibility().channelVisibility

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getChannel(): NotificationChannel {
        // Built once and reused, so the visibility set in updateNotifications applies to this same
        // instance before it is registered again.
        if (cachedChannel == null) cachedChannel = createChannel()
        return cachedChannel as NotificationChannel
    }

    private fun getOrCreateNotification(id: Int): PresetNotification {
        // The presence check runs inside the lock, so only one item is ever created for the same
        // id.
        synchronized(notifications) {
            // Because nothing is removed from the map, the non-null assertion after this block
            // always finds an entry.
            if (!notifications.keys.contains(id)) {
                Logger.d(logTag(), "Creating notification $id")
                val item = PresetNotification(
                    context,
                    id,
                    if (KEnv.isApiAtLeast(Build.VERSION_CODES.O)) getChannel() else null)
                notifications[id] = item
            }
        }
        return notifications[id]!!
    }

    fun setNotificationEnabled(id: Int, enabled: Boolean) {
        val notification = getOrCreateNotification(id)
        // The state changes only on a real toggle; disabling still cancels the system notification
        // below even if it was already off.
        if (enabled != notification.isEnabled) {
            notification.setNotificationEnabled(enabled)
            if (enabled) {
                // A notification with new data but no preset gets its archive queued before the
                // redraw.
                if (notification.hasNewData() && !notification.hasPreset) {
                    loadArchive(id)
                }
                updateNotifications(UpdateFlags.FLAG_UPDATE_NONE)
            }
        }
        if (!enabled) {
            try {
                // Exceptions from cancel are swallowed, so disabling never fails.
                getSystemNotificationManager().cancel(id)
            } catch (ignore: Exception) {
            }
        }
    }

    @WorkerThread
    fun handleTouchIntent(intent: Intent, id: Int) {
        val moduleId = intent.getStringExtra("org.lansaza.notify.extra.module_id")
        Logger.infoFormatted(logTag(), "Click notification %d, module %s", id, moduleId)
        val task = TaskRequest("touch", TimedTask {
            val updateFlag = UpdateFlags()
            if (!moduleId.isNullOrEmpty()) {
                // Null flags for an unknown id leave updateFlag empty, and then nothing runs.
                updateFlag.add(notifications[id]?.getUpdateFlags(moduleId))
                if (!updateFlag.isEmpty) {
                    // A copy is passed, so clearing updateFlag next does not change the flags of
                    // this id-only, undelayed redraw.
                    updateNotifications(UpdateFlags().apply { add(updateFlag) }, id, true)
                    updateFlag.clear()
                    // The cleared set is filled by the callback; a redraw of every notification
                    // follows only if it added something.
                    FormulaExampleCallback.handle(context, updateFlag)
                    if (!updateFlag.isEmpty) {
                        updateNotifications(updateFlag)
                    }
                }
            }
        })
        updateQueue.enqueue(task)
    }

    @WorkerThread
    fun loadArchive(id: Int, archive: String? = null) {
        // Without new data, only a redraw of all notifications is queued.
        if (getOrCreateNotification(id).hasNewData()) {
            Logger.d(logTag(), "Loading archive: $archive on notification $id")
            // The task id includes both values, for example id 1 with no archive gives
            // "1_load_null".
            val task = TaskRequest("${id}_load_$archive", TimedTask {
                getOrCreateNotification(id).loadPreset(archive)

                // The loader receives the union of every notification's flags, taken after the
                // preset has loaded.
                ContentLoader.getInstance(context).setPresetFlags(buildUpdateFlags())

                // Clear the content cache after switching archive
                if (KEnv.isDebugBuild()) {
                    ContentCache.get(context).clear()
                }

                val broker = BrokerManager.getInstance(context).getBroker(BrokerType.CONTENT) as ContentBroker
                broker.refresh()

                // Id 0 redraws every notification, ignoring the update delay.
                updateNotifications(UpdateFlags.FLAG_UPDATE_NONE, 0, true)
            })
            updateQueue.enqueue(task)
        } else {
            updateNotifications(UpdateFlags.FLAG_UPDATE_NONE)
        }
    }

    private fun buildUpdateFlags(): UpdateFlags {
        val flags = UpdateFlags()
        for (notification in notifications.values) {
            flags.add(notification.updateFlags)
        }
        return flags
    }

    @WorkerThread
    fun updateNotifications(updateFlags: UpdateFlags, id: Int = 0, ignoreDelay: Boolean = false) {
        val manager = getSystemNotificationManager()
        if (KEnv.isApiAtLeast(Build.VERSION_CODES.O)) {
            getChannel().setLockscreenVisibility(getLockscreenVisibility())
            manager.createNotificationChannel(getChannel())
        }
        val task = TaskRequest("update_$id", TimedTask {
            // A snapshot filtered by id, for example id 2 keeps only key 2.
            val filteredNotifications = notifications.filter { id == 0 || it.key == id }
            for ((notificationId, notification) in filteredNotifications) {
                if (notification.isEnabled) {
                    val notificationBuilt = notification.updateNotification(updateFlags)
                    if (notificationBuilt != null) {
                        // The visibility is read from the config again for each posted
                        // notification.
                        notificationBuilt.visibility =
                            getLockscreenVisibility()
                        manager.notify(notificationId, notificationBuilt)
                    }
                }
            }
        }, ignoreDelay)
        updateQueue.enqueue(task)
    }

    private fun getChannelId() = ServiceConfig.get(context).notificationKey

    private fun getSystemNotificationManager() =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun doNothing() {}

    private fun onTaskResult(task: TaskResult<Int>) {
        val result = task.getResultValue()
        // A null result counts as 0, so only positive durations are logged.
        if ((result ?: 0) > 0) {
            Logger.info(logTag(), "Performed ${task.getTaskId()} in ${task.getResultValue()} secs")
        }
    }

    private fun onTaskError(t: Throwable) {
        Logger.info(logTag(), "Error $t ${t.cause?.message}")
    }

    /**
     * Unlike getNotification, an unknown id gives false and creates nothing.
     */
    fun isNotificationActive(id: Int): Boolean = notifications[id]?.let { it.hasNewData() } ?: false

    fun getNotification(id: Int) = getOrCreateNotification(id).notification

    fun getNotificationFile(id: Int) = notifications[id]?.getPreviewFile()

    fun setUpdateDelay(millis: Int) {
        // Passes the "update_" prefix used by the task ids that updateNotifications enqueues.
        updateQueue.setThrottle(millis, "update_")
    }

}
