/*
 * Copies every needed column of one Instances row into immutable fields at construction, so the
 * cursor must already sit on the wanted row and may move on afterwards.
 */
package org.lansaza.lib.calendar

import android.database.Cursor
import android.provider.CalendarContract

/**
 * One calendar event instance, read from a row of the CalendarContract.Instances query of
 * [CalendarEventQuery].
 */
class CalendarEvent(cursor: Cursor) {
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the query projection lacks a
     * column, so one missing column fails the whole event.
     */
    val eventId: Long = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_ID))
    /** Start, epoch ms. */
    val begin: Long = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN))
    /** End, epoch ms. */
    val end: Long = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.END))
    /**
     * A null text column becomes an empty string, here and for location, description and calendar
     * name.
     */
    val title: String = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.TITLE)) ?: ""
    /**
     * Any nonzero value counts as all-day.
     */
    val isAllDay: Boolean = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.ALL_DAY)) != 0
    val location: String = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_LOCATION)) ?: ""
    val description: String = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.DESCRIPTION)) ?: ""
    /** The event's own color, or the calendar's when the event has none. */
    val color: Int = cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_COLOR).let {
        if (cursor.isNull(it)) cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_COLOR))
        else cursor.getInt(it)
    }
    val calendarName: String = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_DISPLAY_NAME)) ?: ""
    /**
     * Unlike the other text columns, it stays null when the row has no zone.
     */
    val timeZone: String? = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_TIMEZONE))
}
