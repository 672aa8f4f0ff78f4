/*
 * Reads calendar event instances that fall between two epoch-millisecond bounds from the Android
 * calendar provider and appends them to a caller's list. The bounds and the row cap are set
 * through chained setters that return the same object. readInstances reads whatever values are
 * current when it is called, so the setters must run first. It checks calendar permission and
 * builds an Instances URI that carries both bounds. It limits rows to the calendars listed in app
 * settings, sorts by begin time, caps the row count and turns each row into a CalendarEvent.
 */
package org.lansaza.lib.calendar

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteException
import android.provider.CalendarContract
import org.lansaza.config.AppSettings
import org.lansaza.lib.AppLog
import org.lansaza.lib.permission.Permission

class CalendarEventQuery(private val mContext: Context) {
    /**
     * Both bounds default to 0, so a query run without the setters covers only the instant at
     * epoch zero.
     */
    private var startMillis: Long = 0
    private var endMillis: Long = 0
    private var limit = DEFAULT_LIMIT

    fun setStartMillis(startMillis: Long): CalendarEventQuery {
        this.startMillis = startMillis
        return this
    }

    fun setEndMillis(endMillis: Long): CalendarEventQuery {
        this.endMillis = endMillis
        return this
    }

    fun setLimit(limit: Int): CalendarEventQuery {
        this.limit = limit
        return this
    }

    /**
     * Appends to result without clearing it. It returns with nothing added when permission is
     * missing or the query yields no cursor.
     */
    fun readInstances(result: MutableList<CalendarEvent>) {
        System.currentTimeMillis()

        if (!Permission.CALENDAR.isAllGranted(mContext)) {
            // Not enough permissions
            return
        }

        var cursor: Cursor? = null
        val resolver = mContext.contentResolver
        // The Instances URI takes the start and end millis as two appended path segments, in that
        // order, and the provider uses them as the time window.
        val builder = CalendarContract.Instances.CONTENT_URI.buildUpon()
        ContentUris.appendId(builder, this.startMillis)
        ContentUris.appendId(builder, this.endMillis)

        // Each entry is either "@id:" followed by a calendar id or a plain display name. For
        // example, ["@id:3", "Work"] becomes ((calendar_id = '3') OR (calendar_displayName =
        // 'Work')). An empty list adds no calendar condition.
        val filters = AppSettings.getInstance(mContext).calendars
        val selection = StringBuilder()

        val shouldFilter = filters.isNotEmpty()
        if (shouldFilter) {
            selection.append(if (selection.isNotEmpty()) "$selection AND (" else "(")
            for (i in filters.indices) {
                if (i > 0) {
                    selection.append(" OR ")
                }
                val calendar = filters[i]
                // Only the text after the "@id:" prefix is escaped and compared. Values are quoted
                // with sqlEscapeString rather than passed as selection arguments.
                if (calendar.startsWith("@id:")) {
                    selection.append(
                        "(" + CalendarContract.Instances.CALENDAR_ID + " = " + DatabaseUtils.sqlEscapeString(
                            calendar.substringAfter(("@id:"))
                        ) + ")"
                    )
                } else {
                    selection.append(
                        "(" + CalendarContract.Instances.CALENDAR_DISPLAY_NAME + " = " + DatabaseUtils.sqlEscapeString(
                            calendar
                        ) + ")"
                    )
                }
            }
            selection.append(")")
        }

        try {
            // The cap rides on the sort-order argument, so the provider receives "begin ASC LIMIT
            // 100" with the default limit.
            cursor = resolver.query(
                builder.build(),
                PROJECTION,
                selection.toString(),
                null,
                CalendarContract.Instances.BEGIN + " ASC LIMIT " + limit
            )
        } catch (ignore: NullPointerException) {
        } catch (e: SQLiteException) {
            AppLog.warn(TAG, "Query failed: " + e.message)
        }

        cursor?.let {
            // Rewinds to before the first row so the loop's first moveToNext lands on row 0.
            it.moveToPosition(-1)
            while (it.moveToNext()) {
                val event = CalendarEvent(it)
                result.add(event)
            }
            it.close()
        }
    }

    companion object {
        private val TAG = AppLog.tagFor(CalendarEventQuery::class.java)

        private const val DEFAULT_LIMIT = 100
        private val PROJECTION = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.EVENT_COLOR,
            CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
            CalendarContract.Instances.CALENDAR_COLOR,
            CalendarContract.Instances.EVENT_TIMEZONE
        )
    }
}
