/*
 * Combines up to two license validators into one license state, stores each validator's state in
 * debug configuration, and forwards errors, product list changes and state changes to registered
 * listeners. Validators report back through the validator listener callbacks, and
 * onValidatorStateChanged recomputes the combined state, may switch the stored pro flag and posts
 * notifications to the main thread. Instances come only through the companion, which wraps the
 * private constructor.
 */
package org.lansaza.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.lansaza.billing.validators.BaseLicenseValidator
import org.lansaza.billing.validators.LicenseStateProvider
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.billing.validators.LicenseListener as LicenseValidatorListener
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugConfig
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.utils.LazyWithArg
import java.util.concurrent.atomic.AtomicBoolean

class LicenseManager private constructor(context: Context) :
    LicenseValidatorListener,
    LicenseStateProvider {

    private val appContext = context.applicationContext
    private var state: LicenseState = LicenseState.NOT_CHECKED
    private val listeners = arrayListOf<LicenseListener>()
    private val primaryValidator: BaseLicenseValidator?
    private val fallbackValidator: BaseLicenseValidator?
    private var lastSkus: List<String>? = null

    companion object: LazyWithArg<LicenseManager, Context>(::LicenseManager) {
        private fun notifyErrorListeners(manager: LicenseManager, error: LicenseValidatorError, message: String, pendingIntent: PendingIntent?) {
            manager.listeners.forEach { it.onLicenseError(error, message, pendingIntent) }
        }

        private fun notifyStateListeners(manager: LicenseManager, validatedPurchase: Boolean) {
            manager.listeners.forEach {
                it.onLicenseStateChanged(manager.state, validatedPurchase)
            }
        }
    }

    /**
     * Validators receive this manager both as callback target and as the source of their cached
     * state; the final call derives the starting combined state.
     */
    init {
        val validatorFactory = ValidatorFactoryImpl()
        primaryValidator = validatorFactory.createPrimaryValidator(this, this)
        fallbackValidator = validatorFactory.createFallbackValidator(this, this)
        onValidatorStateChanged()
    }

    /**
     * LICENSED from any validator wins, then any NOT_CHECKED; otherwise NOT_LICENSED. For example
     * LICENSED plus NOT_LICENSED gives LICENSED, CHECK_FAILED plus NOT_LICENSED gives
     * NOT_LICENSED, and with no validators the result is NOT_LICENSED.
     */
    private fun computeState(): LicenseState {
        val states = listOfNotNull(primaryValidator, fallbackValidator).map { it.state }
        return when {
            states.contains(LicenseState.LICENSED) -> LicenseState.LICENSED
            states.contains(LicenseState.NOT_CHECKED) -> LicenseState.NOT_CHECKED
            else -> LicenseState.NOT_LICENSED
        }
    }

    private fun usePrimaryValidator() = BuildEnv.hasInAppPurchasesOrStaging()

    private fun isDebugEnv() = BuildEnv.isDebugEnv()

    override fun onError(error: LicenseValidatorError, message: String, pendingIntent: PendingIntent?) {
        // Posted to the main looper so listeners handle errors on the main thread whatever thread
        // reported them.
        Handler(Looper.getMainLooper()).post {
            notifyErrorListeners(this, error, message, pendingIntent)
        }
    }

    override fun onCheckComplete() {
        val skus = collectSkus()
        // List comparison is order-sensitive, so the same ids in another order also count as a
        // change; these listeners run on the calling thread.
        if (lastSkus == null || lastSkus != skus) {
            lastSkus = skus
            AppLog.info(logTag(), "Sku changed: ${skus.joinToString(",")}")
            listeners.forEach { it.onSkusChanged() }
        }
    }

    override fun getLicenseState(id: String): LicenseState {
        return try {
            // Reads the ordinal stored by onValidatorStateChanged: "2" maps to LICENSED, while a
            // missing or non-numeric value gives NOT_CHECKED, and an out-of-range index throws and
            // is caught, also giving NOT_CHECKED.
            DebugConfig[appContext].getProviderSetting(id)?.toIntOrNull()?.let { LicenseState.values()[it] } ?: LicenseState.NOT_CHECKED
        } catch (ignore: Exception) {
            LicenseState.NOT_CHECKED
        }
    }

    override fun onValidatorStateChanged(validator: BaseLicenseValidator?) {
        val config = DebugConfig[appContext]
        val newState = computeState()
        if (newState != state) {
            AppLog.info(logTag(), "License state changed $state => $newState")
        } else {
            // Unchanged state is not logged
            logTag()
            "State update $state => $newState"
        }
        // Stores the reporting validator's state under its provider name so getLicenseState can
        // restore it later.
        validator?.let {
            config.setProviderSetting(it.providerName, it.state.ordinal.toString())
        }
        val transition = AtomicBoolean(false)
        // Only definitive states may flip the pro setting; NOT_CHECKED and CHECK_FAILED leave it
        // unchanged.
        if (newState.isValid()) {
            if (config.isLicenseCheckEnabled != newState.isLicensed()) {
                AppLog.info(logTag(), "Switching user to ${if (newState.isLicensed()) "PRO" else "FREE"}")
                transition.set(true)
                config.setPro(newState.isLicensed())
            }
        }
        val prevState = state
        state = newState
        // True only when this call switched the user to licensed; listeners receive it as
        // isPurchase.
        val notify = transition.get() && newState.isLicensed()
        Handler(Looper.getMainLooper()).post {
            notifyStateListeners(this, notify)
        }
        // The toast appears only after a switch from NOT_LICENSED, not when the previous state was
        // NOT_CHECKED.
        if (notify && prevState == LicenseState.NOT_LICENSED) {
            appContext.showToast("\uD83D\uDE80\uD83D\uDC7E  ${appContext.getString(R.string.dialog_gopro_bought)}  \uD83D\uDE80\uD83D\uDC7E")
        }
    }

    fun addListener(listener: LicenseListener): LicenseManager {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            // A newly added listener immediately receives the current state, with isPurchase
            // false.
            listener.onLicenseStateChanged(state, false)
        }
        return this
    }

    fun collectSkus(): List<String> {
        val skus = arrayListOf<String>()
        primaryValidator?.productIds?.let { skus.addAll(it) }
        fallbackValidator?.productIds?.let { skus.addAll(it) }
        return skus.toList()
    }

    fun getProductDetails(sku: String): LicenseProductDetails? {
        primaryValidator?.findProduct(sku)?.let { return it }
        fallbackValidator?.findProduct(sku)?.let { return it }
        return null
    }

    fun removeListener(listener: LicenseListener): LicenseManager {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
        return this
    }

    fun connectPrimary(activity: Activity): LicenseManager {
        primaryValidator?.restorePurchases(activity)
        return this
    }

    fun connectFallback(activity: Activity): LicenseManager {
        fallbackValidator?.restorePurchases(activity)
        return this
    }

    fun startPurchaseFlow(activity: Activity, preferPrimary: Boolean) {
        // Uses the fallback when the primary is not preferred or the build check fails; with a
        // null fallback no purchase starts.
        if (preferPrimary && usePrimaryValidator()) {
            primaryValidator?.startPurchase(activity)
        } else {
            fallbackValidator?.startPurchase(activity)
        }
    }
}
