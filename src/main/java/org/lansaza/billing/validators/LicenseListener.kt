package org.lansaza.billing.validators

import android.app.PendingIntent

/**
 * Receives validator errors, check completion and state changes; BaseLicenseValidator passes
 * itself to onValidatorStateChanged.
 */
interface LicenseListener {
    fun onError(error: LicenseValidatorError, message: String, pendingIntent: PendingIntent? = null)

    fun onCheckComplete()

    fun onValidatorStateChanged(validator: BaseLicenseValidator? = null)
}
