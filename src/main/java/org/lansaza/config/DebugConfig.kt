/*
 * Keeps licensing and debug switches in the cached local config, reached through one instance from
 * the companion's get(context). setPro writes one of two marker strings under the skudebug key.
 * isLicenseCheckEnabled reads that value back, and isPro inverts the result and combines it with
 * the ADS build flag. Provider settings are stored per provider under keys built from the
 * lowercased provider id.
 */
package org.lansaza.config

import android.content.Context
import android.os.Build
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.utils.LazyWithArg

class DebugConfig private constructor(context: Context) : CachedLocalConfig(context, cacheValues = true) {

    /**
     * As written, isForcedNotPro is false and isDebugFeatureEnabled is true, so this reduces to
     * BuildEnv.isRelease() or the stored skudebug value equalling PRO_VALUE.
     */
    val isLicenseCheckEnabled: Boolean
        get() = if (isForcedNotPro) {
            false
        } else BuildEnv.isRelease() || !isDebugFeatureEnabled || PRO_VALUE == getString(KEY_SKU_DEBUG, "")

    /**
     * Example: in a non-release build whose skudebug value does not match PRO_VALUE,
     * isLicenseCheckEnabled is false, so this is true whatever ADS holds.
     */
    val isPro: Boolean
        get() = !isLicenseCheckEnabled || BuildEnv.ADS

    private val isForcedNotPro: Boolean
        get() = false

    private val isTestDevice: Boolean
        get() {
            val model = Build.MODEL
            // Exact, case-sensitive match of Build.MODEL against a fixed list of eight model
            // names.
            return "Pixel 2 XL" == model || "Pixel 7" == model || "ANE-LX1" == model ||
                "Nexus 6P" == model || "Redmi 7A" == model || "SM-A125F" == model ||
                "SM-A155F" == model || "SM-R940" == model
        }

    private val isEmulator: Boolean
        get() = Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("Android/sdk_") ||
            Build.FINGERPRINT.startsWith("google/sdk_") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("google_sdk") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
            "google_sdk" == Build.PRODUCT

    private val isDebugFeatureEnabled: Boolean
        get() = true

    fun setPro(pro: Boolean) {
        // Only PRO_VALUE is compared when reading; the other marker simply fails that comparison.
        setString(KEY_SKU_DEBUG, if (pro) PRO_VALUE else NON_PRO_VALUE)
    }

    /**
     * No values read from storage are kept in fields of this class, so there is nothing to reset
     * here.
     */
    override fun reload() {}

    fun getProviderSetting(providerId: String): String {
        // Lowercasing makes ids case-insensitive: "Foo" and "foo" both use the key
        // settings_provider_foo.
        val pid = providerId.lowercase()
        return getString("settings_provider_$pid")
    }

    fun setProviderSetting(providerId: String, value: String) {
        val pid = providerId.lowercase()
        setString("settings_provider_$pid", value)
    }

    companion object : LazyWithArg<DebugConfig, Context>(::DebugConfig) {
        private const val KEY_SKU_DEBUG = "skudebug"

        const val IS_NOT_PRO_KEY = "settings_debug_is_not_pro"

        const val CHECK_LICENSE_KEY = "settings_debug_check_license"

        private const val PRO_VALUE = "asdjlasdkljaskdlasj"
        private const val NON_PRO_VALUE = "asodoqwieopqwieqwop"
    }
}
