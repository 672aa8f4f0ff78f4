/*
 * Notification.Builder helpers that choose between the custom-view APIs of Android 7 and later and
 * the older setContent.
 */
package org.lansaza.lib.extensions

import android.app.Notification
import android.os.Build
import android.widget.RemoteViews

/**
 * Sets the actions of the notification from an array; returns this builder.
 */
fun Notification.Builder.setActions(actions: Array<Notification.Action>): Notification.Builder =
    setActions(*actions)

/**
 * With [compat] the custom views are shown inside the system's decoration (icon, app name,
 * time), from Android 7 on; without it they fill the notification alone. Returns this builder.
 */
fun Notification.Builder.setCompat(compat: Boolean): Notification.Builder =
    if (compat && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // DecoratedCustomViewStyle exists only from API 24, hence the version test.
        setStyle(Notification.DecoratedCustomViewStyle())
    } else {
        // Clears any style set earlier, so turning compat off undoes it.
        setStyle(null)
    }

/**
 * Shows [views] as both the collapsed and the expanded content of the notification; null removes
 * custom content. Returns this builder.
 */
@Suppress("DEPRECATION")
fun Notification.Builder.setCustomContent(views: RemoteViews?): Notification.Builder =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // The same views serve both sizes, so the expanded notification matches the collapsed one.
        setCustomContentView(views).setCustomBigContentView(views)
    } else {
        setContent(views)
    }
