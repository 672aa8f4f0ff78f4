/*
 * Intent helpers. toPendingIntent wraps this intent as an immutable activity PendingIntent whose
 * extras are updated in place. toIntentOrNull rebuilds an intent from its URI text and returns
 * null instead of throwing.
 */
@file:JvmName("IntentExtensionsKt")

package org.lansaza.lib.extensions

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.net.URISyntaxException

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

/**
 * The intent written in this text as an intent URI ("intent:...#Intent;...;end", or any uri
 * giving a VIEW intent); null when the text is null, empty or not a valid intent URI.
 */
fun String?.toIntentOrNull(): Intent? {
    // Checked first, so parseUri never sees empty text.
    if (this.isNullOrEmpty()) return null
    return try {
        Intent.parseUri(this, Intent.URI_INTENT_SCHEME)
    } catch (e: URISyntaxException) {
        // A malformed URI gives null, so callers can treat stored text as optional.
        null
    }
}
