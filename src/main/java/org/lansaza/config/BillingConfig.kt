/*
 * Singleton settings client that stores per-provider states and a pro/free marker, and answers
 * whether pro features are on. Provider reads and writes build the same key, a fixed prefix plus
 * the lowercased provider name, so a state saved for one casing is found under any other. Pro
 * status comes from isBillingEnabled and BuildEnv.isProForced.
 */
package org.lansaza.config

import android.content.Context
import android.os.Build
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.utils.SingletonHolder

class BillingConfig private constructor(context: Context) : LocalConfigClient(context, true) {

    companion object : SingletonHolder<BillingConfig, Context>(::BillingConfig) {
        const val notProKey = "settings_debug_is_not_pro"
        const val checkLicenseKey = "settings_debug_check_license"

        private const val skuDebugKey = "skudebug"
        private const val proMarker = "asdjlasdkljaskdlasj"
        private const val freeMarker = "asodoqwieopqwieqwop"
    }

    override fun onContentChanged() {
    }

    private val isKnownTestDevice: Boolean
        get() {
            val model = Build.MODEL
            return "Pixel 2 XL" == model ||
                    "Nexus 6P" == model ||
                    "Redmi 7A" == model ||
                    "SM-A125F" == model
        }

    /**
     * For provider "Abc" the key is "settings_provider_abc"; null comes back if nothing was stored
     * under it.
     */
    fun getProviderSetting(provider: String): String? {
        return getString("settings_provider_" + provider.lowercase())
    }

    /**
     * isBillingEnabled always returns true, so the first term is always false and the result
     * equals BuildEnv.isProForced().
     */
    fun isProEnabled(): Boolean {
        return !isBillingEnabled() || BuildEnv.isProForced()
    }

    fun isBillingEnabled(): Boolean {
        return true
    }

    private val isDebugOverrideAllowed: Boolean
        get() = false

    private val isDebugOverrideEnabled: Boolean
        get() = true

    private val isEmulator: Boolean
        get() {
            return Build.FINGERPRINT.startsWith("generic") ||
                    Build.FINGERPRINT.contains("emulator") ||
                    Build.FINGERPRINT.startsWith("unknown") ||
                    Build.MODEL.contains("google_sdk") ||
                    Build.MODEL.contains("Emulator") ||
                    Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                    "google_sdk" == Build.PRODUCT
        }

    /**
     * Uses the same key scheme as getProviderSetting; a later call for the same name in any casing
     * overwrites the earlier one.
     */
    fun setProviderState(provider: String, state: String) {
        setString("settings_provider_" + provider.lowercase(), state)
    }

    /**
     * Stores one of two fixed marker strings under skuDebugKey instead of a boolean.
     */
    fun setPro(pro: Boolean) {
        setString(skuDebugKey, if (pro) proMarker else freeMarker)
    }
}
