package org.lansaza.lib.utils

import android.content.Intent
import android.provider.Settings

/**
 * Helpers for the app's notification access.
 */
object NotificationUtils {

    /** The system settings page where the user gives apps notification access. */
    @JvmStatic
    fun notificationListenerSettingsIntent(): Intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
}
