/*
 * Evaluates two API-level comparisons lazily, once each, because the running SDK level cannot
 * change during the process.
 */
package org.lansaza.config

import android.os.Build

object SdkVersionChecks {
    @JvmStatic
    val isAndroid10OrLater by lazy {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    @JvmStatic
    val isAndroid11OrLater by lazy {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }
}
