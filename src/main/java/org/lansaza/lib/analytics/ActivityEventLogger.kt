package org.lansaza.lib.analytics

import android.content.Context
import android.os.Bundle
import org.lansaza.lib.extensions.LogTags

/**
 * @param context The [Context] of the Activity
 * @param activity_id An ID for the activity
 */
class ActivityEventLogger(private val context: Context, private val activity_id: String) {

    /**
     * Logs an event
     *
     * @param itemId ID of the item that generated the event
     */
    private fun sendEvent(itemId: String) {
        val extras = Bundle()
        extras.putString(EventLogger.KEY_ITEM_ID, itemId)
        extras.putString(EventLogger.KEY_GROUP_ID, activity_id)
        // Joins activity and item, e.g. activity "main" with logClick("save") logs
        // "main_click_save". The bundle also carries both halves separately.
        val id = "${activity_id}_$itemId"
        LogTags.logTag(this)
        FirebaseEventLogger.Companion.instance.logEvent(context, id, extras)
    }

    /**
     * Logs a click event
     *
     * @param itemId ID of the item that has been clicked
     */
    fun logClick(itemId: String) {
        sendEvent("click_$itemId")
    }

    /**
     * Logs an open event
     */
    fun logOpen() {
        sendEvent("open")
    }
}
