/*
 * Stores the lock screen enable flag and the wake-on-notification preference as string settings,
 * and holds no cached state to reset.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.utils.SingletonHolder

/**
 * Lock screen configuration repository
 *
 */
class LockScreenConfig private constructor(c: Context) : LocalConfigClient(c, true) {

    companion object : SingletonHolder<LockScreenConfig, Context>(::LockScreenConfig) {

        const val NO_WAKE_ON_NOTIFICATION_KEY: String = "settings_no_wake_on_notification"

        private const val LOCK_ENABLED_KEY: String = "settings_lock_enabled"
    }

    override fun onContentChanged() {

    }

    /**
     * Stored as "true" or an empty string; reads accept "true" in any case.
     */
    var isLockEnabled: Boolean
        get() = getString(LOCK_ENABLED_KEY, "").equals("true", true)
        set(flag) {
            setString(LOCK_ENABLED_KEY, if (flag) "true" else "")
        }

    /**
     * Waking is the default; only a stored "true" for NO_WAKE_ON_NOTIFICATION_KEY turns it off.
     */
    fun shouldWakeOnNotification(): Boolean {
        return !getString(NO_WAKE_ON_NOTIFICATION_KEY, "")
            .equals("true", true)
    }
}
