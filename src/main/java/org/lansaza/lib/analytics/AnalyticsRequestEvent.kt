/*
 * Builds a Firebase Analytics event from a group and an event id, and logs it each time send is
 * called. The constructor fills one bundle with the id, the group and an item name. Before
 * logging, send lets the caller add extras to that same bundle.
 */
package org.lansaza.lib.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.Unit

/**
 * Manage analytics events
 *
 * @param context
 * @param group_id
 * @param event_id
 */
@SuppressLint("MissingPermission")
class AnalyticsRequestEvent(context: Context, private val group_id: String, private val event_id: String) {
    private val firebaseAnalytics: FirebaseAnalytics

    /**
     * Created once per instance and filled in init, so every send logs this same bundle.
     */
    private val bundle = Bundle()

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        bundle.putString(EventLogger.KEY_ITEM_ID, event_id)
        bundle.putString(EventLogger.KEY_GROUP_ID, group_id)
        bundle.putString("item_name", event_id)
    }

    /**
     * Send the event
     */
    fun send(extraFn: (Bundle.() -> Unit)?) {
        // Runs after the constructor values, so it may overwrite them. The bundle is reused, so
        // added extras persist into any later send.
        extraFn?.invoke(bundle);
        // e.g. group "api_request" with event "x" logs "api_request_x".
        firebaseAnalytics.logEvent("${group_id}_${event_id}", bundle)
    }

    companion object {
        const val API_REQUEST = "api_request"
        const val UPDATE_WEATHER = "update_weather"
        const val UPDATE_AIR = "update_air"
    }
}
