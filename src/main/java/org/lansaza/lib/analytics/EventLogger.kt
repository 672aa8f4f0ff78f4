package org.lansaza.lib.analytics

import android.content.Context
import android.os.Bundle

/**
 * Interface for an event logger
 */
interface EventLogger {

    /**
     * Log a new event
     *
     * @param context [Context]
     * @param id ID of the event
     * @param extras [Bundle] with more details
     */
    fun logEvent(context: Context, id: String, extras: Bundle)

    /**
     * These are bundle keys shared by loggers. AnalyticsEvent writes the same names as literals.
     */
    companion object {
        const val KEY_ITEM_ID = "item_id"
        const val KEY_GROUP_ID = "group_id"
    }
}
