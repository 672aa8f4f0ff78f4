/*
 * Callbacks a license manager fires on validation errors, product list changes and license state
 * changes.
 */
package org.lansaza.billing

import android.app.PendingIntent
import org.lansaza.billing.validators.LicenseValidatorError

interface LicenseListener {
    fun onLicenseError(error: LicenseValidatorError, message: String, pendingIntent: PendingIntent?)
    fun onSkusChanged()
    fun onLicenseStateChanged(state: LicenseState, isPurchase: Boolean)
}
