/*
 * Runs a NotifyService whose only output is the notification. Redraws are allowed only while the
 * screen is interactive, and there is no extra work on update. The companion's start passes this
 * class to the base class's start.
 */
package org.lansaza.lib.notify

import android.content.Context
import android.os.PowerManager
import org.lansaza.lib.UpdateFlags

/**
 * The notification service: keeps the preset of the notification space shown in a foreground
 * notification, redrawn by [NotifyService] as content, settings and the screen change.
 */
class PresetNotifyService : NotifyService() {

    /**
     * Reports this subclass to the base as the service class.
     */
    override val serviceClass: Class<out NotifyService>
        get() = PresetNotifyService::class.java

    /** The notification is redrawn only while the screen is on, unless the notify mode asks always. */
    override fun isVisibilityAllowed(): Boolean =
        (getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    /** The notification is all this service shows, and [NotifyService] has redrawn it already. */
    override fun onUpdate(flags: UpdateFlags) {}

    /**
     * Calls the base class's start with this class and returns its result.
     */
    companion object {
        /** Starts the service, in the foreground where the notification settings ask for it. */
        @JvmStatic
        fun start(context: Context): Boolean = start(context, PresetNotifyService::class.java)
    }
}
