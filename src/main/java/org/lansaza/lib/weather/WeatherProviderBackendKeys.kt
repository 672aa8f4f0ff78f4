/*
 * Exposes the backend app key from remote config through one instance, created together with the
 * class.
 */
package org.lansaza.lib.weather

import org.lansaza.lib.remoteconfig.LazyRemoteConfig
import org.lansaza.lib.remoteconfig.RemoteConfigHelper

/**
 * The key the app's backend knows the app by, from remote config.
 */
class WeatherProviderBackendKeys private constructor() {

    private val keys = LazyRemoteConfig {
        addGroup(RemoteConfigHelper.KUSTOM_ROCKS_API_KEY, "app")
    }

    /** The app's key, null when remote config has none. */
    val appId: String?
        get() = keys.config.peekValue()

    companion object {
        // Created eagerly when the companion is first used; getInstance always returns this same
        // object.
        private val instance = WeatherProviderBackendKeys()

        @JvmStatic
        fun getInstance(): WeatherProviderBackendKeys = instance
    }
}
