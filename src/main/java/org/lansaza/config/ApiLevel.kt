/*
 * Holds cached checks of the running SDK level against API 24, 26, 29 and 30. Each isApiNN flag is
 * computed once, on first read, by its lazy delegate. The ensureApiNN functions are empty at
 * runtime; only their @ChecksSdkIntAtLeast annotation lets lint treat them as version guards.
 */
package org.lansaza.config

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

object ApiLevel {

    /**
     * SDK_INT cannot change while the process runs, so caching the first result is sufficient.
     */
    private val sdk24Check        = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N }

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    fun ensureApi24() {
    }
    @JvmStatic
    val isApi24: Boolean by sdk24Check


    private val sdk26Check        = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.O }

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    fun ensureApi26() {
    }
    @JvmStatic
    val isApi26: Boolean by sdk26Check

    private val sdk29Check        = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q }

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.Q)
    fun ensureApi29() {
    }
    @JvmStatic
    val isApi29: Boolean by sdk29Check


    private val sdk30Check        = lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.R }

    @JvmStatic
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun ensureApi30() {
    }
    @JvmStatic
    val isApi30: Boolean by sdk30Check
}
