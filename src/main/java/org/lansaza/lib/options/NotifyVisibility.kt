/*
 * Translates the lock-screen choice into the Notification visibility constant used for a channel.
 */
package org.lansaza.lib.options

import android.app.Notification.VISIBILITY_PUBLIC
import android.app.Notification.VISIBILITY_SECRET
import android.content.Context
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.AppVariant
import org.lansaza.lib.utils.Labeled

enum class NotifyVisibility : Labeled {
    HIDE_ON_LOCK_SCREEN, ALWAYS_SHOW;

    // Hiding on the lock screen is not applied to the default preset variant
    val channelVisibility: Int
        get() = if (BuildEnv.getAppVariant() != AppVariant.defaultVariant && this == HIDE_ON_LOCK_SCREEN)
            /**
             * Reached only when both conditions hold; ALWAYS_SHOW gives VISIBILITY_PUBLIC in every
             * variant.
             */
            VISIBILITY_SECRET
        else VISIBILITY_PUBLIC

    override fun label(context: Context): String {
        return super.label(context)
    }
}
