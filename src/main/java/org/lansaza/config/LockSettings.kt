/*
 * Exposes lock-screen flags stored as strings, where only "true", in any case, counts as set.
 * Nothing is cached, so reload has nothing to clear.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.utils.LazyWithArg

class LockSettings private constructor(c: Context) : CachedLocalConfig(c, true) {
    var lockEnabled: Boolean
        get() {
            return getString(LOCK_ENABLED_KEY, "").equals("true", true)
        }
        set(value) {
            // Disabling stores an empty string rather than "false", and that reads back as off.
            setString(LOCK_ENABLED_KEY, if (value) "true" else "")
        }

    /**
     * Waking is on by default and turns off only when the opt-out key holds "true".
     */
    val shouldWakeOnNotification: Boolean
        get() = !getString(NO_WAKE_ON_NOTIFICATION_KEY, "")
            .equals("true", true)

    override fun reload() = Unit

    companion object : LazyWithArg<LockSettings, Context>(::LockSettings) {
        private const val LOCK_ENABLED_KEY = "settings_lock_enabled"
        const val NO_WAKE_ON_NOTIFICATION_KEY = "settings_no_wake_on_notification"
    }
}
