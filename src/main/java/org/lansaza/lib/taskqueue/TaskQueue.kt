/*
 * Runs task requests one at a time on one scheduler, a single-thread pool by default, and
 * publishes each outcome. enqueue drops ids that are still pending and may delay throttled ids on
 * the main-thread Handler. The pipeline runs the task, captures any exception, clears the id and
 * records the finish time. getOrCreate shares one queue per id.
 */
package org.lansaza.lib.taskqueue

import android.os.Handler
import android.os.Looper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.Executors
import kotlin.math.max
import org.lansaza.lib.AppLog

/**
 *
 * A simple task queue that ensure order and enqueue tasks using a fixed threadpool scheduler
 *
 * Supports flooding detection and prevention
 */
class TaskQueue<T> private constructor(scheduler: Scheduler? = null) {

    /**
     * Requests are observed on this scheduler, so tasks run in the order they are emitted and
     * never overlap.
     */
    private val scheduler = scheduler ?: Schedulers.from(Executors.newFixedThreadPool(1))
    /**
     * Serialized because onNext is called both from enqueue callers and from the main-thread
     * Handler.
     */
    private val requests = PublishSubject.create<TaskRequest<T>>().toSerialized()
    /**
     * Replays only the latest result, whatever its id, to each new observer.
     */
    private val results = ReplaySubject.createWithSize<TaskResult<T>>(1).toSerialized()
    private var minIntervalMillis: Int = 0
    private val handler = Handler(Looper.getMainLooper())
    private var filterPattern: Regex? = null
    private var lastExecutionTime: Long = 0L
    private val pendingIds = HashSet<String>()

    private val subscription: Disposable = requests
            .observeOn(this.scheduler)
            .map { request ->
                val result = executeRequest(request)
                // Locked together with enqueue, so its duplicate check and delay math see the
                // cleared id and the new time together.
                synchronized(pendingIds) {
                    pendingIds.remove(request.getRequestId())
                    lastExecutionTime = System.currentTimeMillis()
                }
                result
            }
            .subscribe { results.onNext(it) }

    /**
     * Returns an [Observable] so results can be subscribed on the proper scheduler (ie; main)
     */
    fun observeResults(scheduler: Scheduler = AndroidSchedulers.mainThread()): Observable<TaskResult<T>> {
        return results.observeOn(scheduler).hide()
    }

    fun enqueue(item: TaskRequest<T>) {
        synchronized(pendingIds) {
            if (pendingIds.contains(item.getRequestId()) && !item.shouldIgnoreDelay()) {
                if (pendingIds.contains(item.getRequestId())) {
                    AppLog.d(LOG_TAG, "Dropping request: '${item.getRequestId()}' already in queue")
                }
            } else {
                pendingIds.add(item.getRequestId())
                // Sent at once if delay is ignored, nothing has run yet, no throttle is set, or a
                // pattern exists that the id misses; with no pattern, all ids are throttled.
                if (item.shouldIgnoreDelay() || lastExecutionTime <= 0 || minIntervalMillis == 0 || filterPattern?.matches(item.getRequestId()) == false) {
                    requests.onNext(item)
                } else {
                    val time = System.currentTimeMillis()
                    // The delay is at least 10 ms: with 500 ms set and the last run 200 ms ago, it
                    // is 300 ms; with the last run 600 ms ago, it is 10 ms.
                    val delay = max(10L, minIntervalMillis - (time - lastExecutionTime))
                    AppLog.v(LOG_TAG, "Posting request: '${item.getRequestId()}' in ${delay} ms")
                    handler.postDelayed({
                        requests.onNext(item)
                    }, max(delay, 10L))
                }
            }
        }
    }

    fun setThrottle(millis: Int, pattern: String? = null) {
        minIntervalMillis = millis
        // The pattern is a regex wrapped in .*, so it matches any id that contains it, e.g.
        // network against network_update.
        filterPattern = if (!pattern.isNullOrEmpty()) ".*$pattern.*".toRegex() else null
    }

    @Suppress("SwallowedException")
    private fun executeRequest(request: TaskRequest<T>): TaskResult<T> {
        return try {
            TaskResult(request.getRequestId(), request.getRequestTask().execute())
        } catch (e: Exception) {
            TaskResult(request.getRequestId(), null, e)
        }
    }

    private fun noop() {
        // Do Nothing
    }

    companion object {

        const val NOTIFY_MANAGER: String = "notify_manager"
        const val NETWORK_UPDATE: String = "network_update"
        const val LOCATION_UPDATE: String = "location_update"

        private val LOG_TAG = AppLog.tagFor(TaskQueue::class.java)

        private val instances = HashMap<String, TaskQueue<*>>()

        /**
         * The scheduler only applies when the id is first seen; later calls return the existing
         * queue.
         */
        fun <T> getOrCreate(id: String, scheduler: Scheduler? = null): TaskQueue<T> {
            synchronized(instances) {
                if (!instances.keys.contains(id)) {
                    instances[id] = TaskQueue<T>(scheduler)
                }
            }
            @Suppress("UNCHECKED_CAST")
            return instances[id]!! as TaskQueue<T>
        }

    }

}
