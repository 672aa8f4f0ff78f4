@file:JvmName("IntentsKt")

package org.lansaza.lib.extensions

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * An immutable PendingIntent that starts the activity of this intent, replacing the extras of an
 * earlier one for the same intent; [requestCode] tells apart intents that differ only in extras.
 */
fun Intent.toPendingIntent(context: Context, requestCode: Int = 0): PendingIntent =
    PendingIntent.getActivity(
        context, requestCode, this,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

/** Starts the activity of this app that handles [action] (see startActivityWithAction). */
fun Activity.launchAction(action: String) = startActivityWithAction(action)
