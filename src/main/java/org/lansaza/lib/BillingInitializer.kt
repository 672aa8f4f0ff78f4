/*
 * Starts billing for the given Application; any Exception thrown while starting is logged as a
 * warning and not rethrown.
 */
package org.lansaza.lib

import android.app.Application
import org.lansaza.billing.BillingStarter
import org.lansaza.lib.extensions.logTag

object BillingInitializer {

    /**
     * Initialize Billing
     */
    fun initBilling(app: Application) {
        try {
            BillingStarter.start(app)
        } catch (e: Exception) {
            AppLog.warnWithCause(logTag(this), "Unable to init market specific billing", e)
        }
    }

}
