/*
 * Sends EventLogger events to Firebase Analytics through one shared instance, since the
 * constructor is private.
 */
package org.lansaza.lib.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * An event logger implementation that logs to Firebase Analytics
 */

class FirebaseEventLogger private constructor() : EventLogger {

    companion object {
        val instance = FirebaseEventLogger()
    }

    override fun logEvent(context: Context, id: String, extras: Bundle) {
        // Looks up Firebase from the given context on each call, so the logger keeps no context.
        FirebaseAnalytics.getInstance(context).logEvent(id, extras)
    }
}
