/*
 * Checks and buys one non-consumable in-app product through the HMS IAP client. restorePurchases
 * asks for owned purchases and sets LICENSED only if some record for productId has purchase state
 * 0; otherwise it sets NOT_LICENSED. startPurchase requests a purchase intent and starts its
 * resolution for result under REQUEST_CODE_RESOLUTION. Both paths finish in success or failure
 * listeners, so state changes reach the listener after the call has returned.
 */
package org.lansaza.billing.validators

import android.app.Activity
import android.content.IntentSender
import android.widget.Toast
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import org.lansaza.billing.LicenseState
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

class HuaweiLicenseValidator(
        listener: LicenseListener,
        cachedState: LicenseState,
        private val productId: String) : BaseLicenseValidator(listener, cachedState) {

    override val providerName: String = SOURCE_NAME

    companion object {
        const val SOURCE_NAME = "huaweiinapp"
        const val REQUEST_CODE_RESOLUTION = 1753
    }

    private fun queryOwnedPurchases(activity: Activity) {
        val checkOwnedPurchasesReq = OwnedPurchasesReq()
        checkOwnedPurchasesReq.priceType = IapClient.PriceType.IN_APP_NONCONSUMABLE
        Iap.getIapClient(activity).obtainOwnedPurchases(checkOwnedPurchasesReq)
                .addOnSuccessListener { result -> handleOwnedPurchases(result) }
                .addOnFailureListener { e -> handleOwnedPurchasesFailure(e) }
    }

    private fun handleOwnedPurchases(result: OwnedPurchasesResult?) {
        // Starting from NOT_LICENSED means a null result, an empty list or no matching record all
        // report unlicensed.
        var state = LicenseState.NOT_LICENSED
        if (result != null && result.inAppPurchaseDataList != null) {
            val itemSize = result.inAppPurchaseDataList.size
            // Each entry is parsed on its own, so a record that throws is logged and skipped
            // without stopping the loop. Once one record has matched, later entries cannot undo
            // it.
            for (i in 0 until itemSize) {
                val inAppPurchaseData = result.inAppPurchaseDataList[i]
                try {
                    val inAppPurchaseDataBean = InAppPurchaseData(inAppPurchaseData)
                    val purchaseState = inAppPurchaseDataBean.purchaseState
                    // Only state 0 counts, and any other purchase state leaves the default in
                    // place.
                    if (purchaseState == 0) {
                        if (inAppPurchaseDataBean.productId == productId) {
                            state = LicenseState.LICENSED
                        }
                    }
                } catch (e: Exception) {
                    AppLog.warnWithCause(logTag, "Unable to check license", e)
                }
            }
        }
        // This runs once after the whole list, so each query gives the listener at most one
        // change.
        updateState(state)
    }

    /**
     * A failed query leaves the current state untouched, and only IapApiException failures are
     * logged.
     */
    private fun handleOwnedPurchasesFailure(e: Exception) {
        if (e is IapApiException) {
            AppLog.warnWithCause(logTag, "Unable to check license", e)
        }
    }

    private fun createPurchaseRequest(type: Int, productId: String): PurchaseIntentReq {
        val req = PurchaseIntentReq()
        req.productId = productId
        req.priceType = type
        req.developerPayload = "test"
        return req
    }

    private fun launchPurchaseIntent(activity: Activity, productId: String, type: Int) {
        AppLog.info(logTag, "call createPurchaseIntent")
        Iap.getIapClient(activity).createPurchaseIntent(createPurchaseRequest(type, productId))
                .addOnSuccessListener { result -> handlePurchaseIntentResult(activity, result) }
                .addOnFailureListener { e -> handlePurchaseIntentFailure(activity, e) }
    }

    private fun handlePurchaseIntentResult(activity: Activity, result: PurchaseIntentResult?) {
        AppLog.info(logTag, "createPurchaseIntent, onSuccess")
        // Without a status there is nothing to launch, so the request ends after logging.
        if (result == null || result.status == null) {
            AppLog.error(logTag, "result or status null null")
            return
        }

        val status = result.status
        // The purchase screen's outcome comes back to the activity under REQUEST_CODE_RESOLUTION.
        // This class sets no state on this path, so a finished purchase shows up only through a
        // later restorePurchases.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, REQUEST_CODE_RESOLUTION)
            } catch (exp: IntentSender.SendIntentException) {
                AppLog.error(logTag, exp.message)
            }
            return
        }
        AppLog.error(logTag, "intent is null")
    }

    private fun handlePurchaseIntentFailure(activity: Activity, e: Exception) {
        AppLog.error(logTag, e.message)
        // The failure message is shown to the user as a short toast as well as being logged.
        Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
        if (e is IapApiException) {
            val returnCode = e.statusCode
            AppLog.error(logTag, "createPurchaseIntent, returnCode: $returnCode")
        }
    }

    override fun startPurchase(activity: Activity) {
        launchPurchaseIntent(activity, productId, IapClient.PriceType.IN_APP_NONCONSUMABLE)
    }

    override fun restorePurchases(activity: Activity) {
        // Restoring is just the owned-purchases query, and its result is what drives updateState.
        queryOwnedPurchases(activity)
    }

}
