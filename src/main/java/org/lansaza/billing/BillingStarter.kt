package org.lansaza.billing

import android.app.Application

/**
 * Kept as an entry point for callers even though this build has nothing to start.
 */
object BillingStarter {
    fun start(app: Application) {
        // Nothing to initialize here
    }
}
