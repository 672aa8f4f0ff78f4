/*
 * Starts billing for the given Application through BillingStarter, logging any Exception so that
 * initialize never passes one to its caller.
 */
package org.lansaza.lib

import android.app.Application

import androidx.annotation.Keep

import org.lansaza.billing.BillingStarter
import org.lansaza.lib.extensions.logTag

@Keep
object KAppBilling {
    fun initialize(app: Application) {
        try {
            BillingStarter.start(app)
        }
         catch (e: Exception) {
             // A failed start is only logged, so initialize returns normally.
             Logger.errorWithCause(logTag(), "Unable to init market specific billing", e)
        }
    }
}
