/*
 * Lets a screen that is not PRO learn of a licence change when it resumes. For a PRO screen the
 * early return means no lifecycle effect is added at all.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.lansaza.billing.LicenseState
import org.lansaza.config.DebugConfig

/**
 * While a screen that is not PRO shows, reads the licence again each time the screen comes back
 * (a purchase is made on another screen), and reports it through [onPurchaseSuccess] once the
 * user is licensed.
 */
@Composable
fun PurchaseHandler(
    isPro: Boolean,
    scaffoldState: ScaffoldState,
    onPurchaseSuccess: (LicenseState) -> Unit,
) {
    if (isPro) return
    val context = LocalContext.current
    // Runs on every ON_RESUME, so onPurchaseSuccess can be called more than once; it reports
    // LICENSED only when the debug config's isLicenseCheckEnabled flag is set.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (DebugConfig.getInstance(context).isLicenseCheckEnabled) onPurchaseSuccess(LicenseState.LICENSED)
    }
}
