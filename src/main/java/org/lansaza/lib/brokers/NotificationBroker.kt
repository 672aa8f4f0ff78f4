/*
 * Lets callers read the active notifications by position. Nearly every method passes the same
 * index and secondary flag straight to a static reader on NotificationInfo. The only state is what
 * NotificationService holds, so refreshNotifications must run before reads can see new posts, and
 * it then raises the NOTIFICATIONS update flag through invalidate. Icon and image uris come from
 * iconUri as a ContentUri with the category, the type notification, the post time, small or large,
 * and the index with an "s" prefix for ongoing ones; for example, secondary index 2 ends in s2.
 * getAppName and getNotificationTime are the only methods that add logic of their own.
 */
package org.lansaza.lib.brokers

import android.app.PendingIntent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.lansaza.lib.ContentUri
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.music.NotificationInfo
import org.lansaza.lib.music.NotificationService

/**
 * Active notifications as kept by the notification listener ([NotificationService]); empty
 * while the user has not granted notification access. A notification is chosen by its index
 * among the clearable ones, or among the ongoing ones when `secondary` is true.
 */
class NotificationBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /** Re-reads the notifications from the listener and redraws what shows them. */
    fun refreshNotifications() {
        // The listener is asked to re-read before the NOTIFICATIONS flag is raised, so the redraw
        // is requested after the refresh.
        NotificationService.refresh()
        invalidate(UpdateFlags.NOTIFICATIONS)
    }

    /** Returns the number of clearable notifications, or of ongoing ones when [secondary]. */
    fun getNotificationCount(secondary: Boolean): Int = NotificationInfo.countClearable(secondary)

    /**
     * Returns the number of notifications of the package [key] (or the line count of its only
     * one).
     */
    fun getNotificationCountByKey(key: String?): Int = NotificationInfo.getNotificationLineCount(key)

    /**
     * Returns the index of the first notification of the package [key], "s"-prefixed when it is
     * an ongoing one, "" when there is none.
     */
    fun getNotificationExtra(key: String?): String = NotificationInfo.getNotificationIdentifier(key)

    /**
     * No range check is done here, so an out-of-range index is left to the NotificationInfo
     * reader.
     */
    fun getNotificationTitle(index: Int, secondary: Boolean): String = NotificationInfo.getTitle(index, secondary)

    fun getNotificationText(index: Int, secondary: Boolean): String = NotificationInfo.getText(index, secondary)

    /** Returns the summary text of the notification, "" if none. */
    fun getNotificationSubtext(index: Int, secondary: Boolean): String = NotificationInfo.getSummaryText(index, secondary)

    /** Returns the number of text lines of the notification, 0 if there is no such notification. */
    fun getNotificationLinesCount(index: Int, secondary: Boolean): Int = NotificationInfo.getTextLinesCount(index, secondary)

    /**
     * Its result feeds getAppName, which treats an empty string as no notification.
     */
    fun getNotificationPackage(index: Int, secondary: Boolean): String = NotificationInfo.getPackageName(index, secondary)

    /** Returns the label of the app that posted the notification, "" if unknown. */
    fun getAppName(index: Int, secondary: Boolean): String {
        val pkg = getNotificationPackage(index, secondary)
        // An empty package returns before PackageManager is asked, so no lookup is made for a
        // missing notification.
        if (pkg.isEmpty()) return ""
        return try {
            val pm = context.packageManager
            // getApplicationInfo with flags 0 finds the installed app, and getApplicationLabel
            // turns it into its user-visible label.
            pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // A package that is not installed yields its package name rather than an empty string.
            pkg
        }
    }

    /** Returns when the notification was posted, in [zone]; null if there is no such notification. */
    fun getNotificationTime(index: Int, secondary: Boolean, zone: DateTimeZone?): DateTime? {
        // A post time of 0 or below stands for no such notification, so a time of 0 gives null.
        val time = NotificationInfo.getPostTime(index, secondary)
        // A null zone falls back to the Joda-Time default zone.
        return if (time > 0) DateTime(time, zone ?: DateTimeZone.getDefault()) else null
    }

    /** Returns the content intent (what a tap opens), or null. */
    fun getNotificationIntent(index: Int, secondary: Boolean): PendingIntent? =
        NotificationInfo.getContentIntent(index, secondary)

    /** Dismisses the notification and returns its delete intent, or null. */
    fun getNotificationAction(index: Int, secondary: Boolean): PendingIntent? =
        NotificationInfo.getDeleteIntent(index, secondary)

    /** Returns the content uri of the small icon of the notification. */
    fun getNotificationIconUri(index: Int, secondary: Boolean): String = iconUri("icon", "small", index, secondary)

    /** Returns the content uri of the large image of the notification. */
    fun getNotificationLargeImageUri(index: Int, secondary: Boolean): String = iconUri("bitmap", "large", index, secondary)

    /** Builds a content uri whose timestamp is the post time, so a new notification reloads. */
    private fun iconUri(category: String, iconType: String, index: Int, secondary: Boolean): String =
        ContentUri.UriBuilder()
            .setCategory(category)
            .setType("notification")
            .appendPath(NotificationInfo.getPostTime(index, secondary).toString())
            .appendPath(iconType)
            .appendPath((if (secondary) "s" else "") + index)
            .build().uriString

    /**
     * Returns an Icon object from NotificationInfo rather than a uri; null when NotificationInfo
     * has none.
     */
    fun getNotificationIcon(index: Int, secondary: Boolean): Icon? = NotificationInfo.getSmallIcon2(index, secondary)

    fun getNotificationLargeIcon(index: Int, secondary: Boolean): Icon? = NotificationInfo.getLargeIcon2(index, secondary)

    /** Returns the large image of the notification, falling back to the app icon; null if none. */
    fun getNotificationBitmap(index: Int, secondary: Boolean): Bitmap? =
        NotificationInfo.getLargeIconBitmap(context, index, secondary)
}
