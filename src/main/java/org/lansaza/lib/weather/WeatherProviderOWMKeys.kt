/*
 * Collects the OpenWeatherMap keys from two remote config groups, main and rnd, into one lazily
 * built RemoteConfigData that getKeys hands out.
 */
package org.lansaza.lib.weather

import org.lansaza.lib.remoteconfig.LazyRemoteConfig
import org.lansaza.lib.remoteconfig.RemoteConfigData
import org.lansaza.lib.remoteconfig.RemoteConfigHelper

/**
 * The OpenWeatherMap API keys from remote config: the app's own group first, then the spare
 * ones.
 */
object WeatherProviderOWMKeys {

    private val keys = LazyRemoteConfig {
        addGroup(RemoteConfigHelper.DATA_ALT_ONE_MAIN, "main")
        addGroup(RemoteConfigHelper.DATA_ALT_ONE_RND, "rnd")
    }

    /** Returns the keys, rebuilt when remote config was updated. */
    @JvmStatic
    fun getKeys(): RemoteConfigData = keys.config
}
