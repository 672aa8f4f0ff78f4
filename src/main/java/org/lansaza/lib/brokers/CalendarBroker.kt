package org.lansaza.lib.brokers

import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import org.joda.time.DateTime
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.calendar.CalendarEvent
import org.lansaza.lib.calendar.CalendarEventQuery

/**
 * Calendar events from the calendar provider (filtered by the calendars chosen in the app
 * settings). Render contexts take a fresh broker per request, so the events each read caches
 * stay local to it; the shared one watches the provider and redraws calendar users.
 *
 * @param limit the most events one range returns, null for the query's default
 */
class CalendarBroker(kServiceManager: BrokerManager?, private val limit: Int?) : Broker(kServiceManager) {

    private val cache = HashMap<Pair<Long, Long>, List<CalendarEvent>>()
    @Volatile
    private var enabled = true
    private var observing = false

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            synchronized(cache) { cache.clear() }
            invalidate(UpdateFlags.FLAG_UPDATE_CALENDAR)
        }
    }

    /**
     * Returns the event instances overlapping [start]..[end], sorted by start; empty without
     * the calendar permission.
     */
    fun getEvents(start: DateTime, end: DateTime): List<CalendarEvent> {
        val key = start.millis to end.millis
        if (enabled) {
            synchronized(cache) { cache[key] }?.let { return it }
        }
        val query = CalendarEventQuery(context).setStartMillis(key.first).setEndMillis(key.second)
        limit?.let { query.setLimit(it) }
        val result = ArrayList<CalendarEvent>()
        query.readInstances(result)
        synchronized(cache) { cache[key] = result }
        enabled = true
        return result
    }

    /**
     * Switches serving cached events on or off; off drops the cache so the next read asks the
     * provider again (done once the calendar permission is granted).
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) {
            synchronized(cache) { cache.clear() }
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        val resolver = context.contentResolver
        try {
            if (isVisible && !observing) {
                resolver.registerContentObserver(CalendarContract.Instances.CONTENT_URI, true, observer)
                observing = true
            } else if (!isVisible && observing) {
                resolver.unregisterContentObserver(observer)
                observing = false
            }
        } catch (e: SecurityException) {
            // Without the calendar permission there is nothing to watch.
        }
    }
}
