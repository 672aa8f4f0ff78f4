/*
 * Stores and returns a single messaging token string; the getter reads storage on every access,
 * and the setter both writes storage and records the value in cachedToken.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.utils.SingletonHolder

class MessagingTokenSettings private constructor(context: Context) :
    CachedLocalConfig(context, true) {

    companion object : SingletonHolder<MessagingTokenSettings, Context>(::MessagingTokenSettings) {
        const val MESSAGING_TOKEN_KEY = "settings_weather_messaging_token"
    }

    private var cachedToken: String? = null

    override fun reload() {
    }

    /**
     * Null is the default, so an unset token reads as null.
     */
    var messagingToken: String?
        get() = getString(MESSAGING_TOKEN_KEY, null)
        set(value) {
            setString(MESSAGING_TOKEN_KEY, value)
            cachedToken = value
        }
}
