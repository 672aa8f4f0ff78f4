/*
 * Holds the license state shared by store-specific validators and reports each real change of it
 * to a listener. Subclasses implement purchase and restore, then call updateState with what they
 * find. The listener and the subclass hook both run only when the state actually changes.
 */
package org.lansaza.billing.validators

import android.app.Activity
import org.lansaza.billing.LicenseProductDetails
import org.lansaza.billing.LicenseState
import org.lansaza.config.BuildEnv
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

abstract class BaseLicenseValidator(
        private val listener: LicenseListener,
        cachedState: LicenseState) {

    /**
     * Any cached value other than LICENSED is reset to NOT_CHECKED, so only a prior LICENSED
     * result carries over into a new validator.
     */
    private var cachedState =
            if (cachedState == LicenseState.LICENSED) cachedState else LicenseState.NOT_CHECKED

    abstract fun startPurchase(activity: Activity)

    abstract fun restorePurchases(activity: Activity)

    open val productIds: List<String>
        get() = if (cachedState == LicenseState.LICENSED) listOf(BuildEnv.getBillingSku2()) else emptyList()

    abstract val providerName: String

    open fun findProduct(sku: String): LicenseProductDetails? {
        return null
    }

    val state: LicenseState
        get() = cachedState

    protected open fun onStateChanged() {

    }

    /**
     * Setting the same value again does nothing, and the listener is notified before the subclass
     * hook runs.
     */
    protected fun updateState(value: LicenseState) {
        if (cachedState != value) {
            AppLog.info(logTag, "provider state changed to: $value")
            cachedState = value
            listener.onValidatorStateChanged(this)
            onStateChanged()
        }
    }
}
