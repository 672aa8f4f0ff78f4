package org.lansaza.lib

import android.content.Context
import android.content.Intent

/**
 * What a service that shows presets (a live wallpaper, the notification service) is told by its
 * [KServiceReceiver].
 */
interface ServiceCallbacks {

    /** A system broadcast arrived: the screen went on or off, the user unlocked, or shutdown. */
    fun onBroadcast(intent: Intent)

    /** Settings that change what is shown (or whether it is shown) were changed. */
    fun onSettingsChanged()

    /** Content changed: whatever depends on the given update flag bits must be redrawn. */
    fun requestUpdate(flags: Long)

    /**
     * A preset was stored: [archive] names it, for the widget [widgetId] or the notification
     * [notificationId] (0 when not for one), [external] when it came from outside the editor.
     */
    fun onPresetChanged(archive: String?, widgetId: Int, notificationId: Int, external: Boolean)

    /** The cache of images and files was cleared; does nothing by default. */
    fun onMediaCacheInvalidated() {}

    /** Asks for the update flags of the shown presets to be handed to the content loader; does nothing by default. */
    fun syncPresetFlags(context: Context) {}
}
