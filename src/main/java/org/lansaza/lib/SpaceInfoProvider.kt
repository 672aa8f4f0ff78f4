/*
 * Answers the two space lookups that OnScreenSpaceInfoProvider forwards: a file descriptor for a
 * space's image, and a one-row cursor describing the space. Images come from NotifyService2 and
 * exist only for the notification variant. The row reads ContentLoader's stored state for any
 * space.
 */
package org.lansaza.lib

import android.content.Context
import android.database.Cursor
import android.os.ParcelFileDescriptor
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.SpaceId
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.notify.NotifyService2
import org.lansaza.lib.widget.WidgetInfo

/**
 * Serves the spaces of this app to other apps under `<package>.content`: a space's info row
 * (configured, title, size) and the image of its preset, as [OnScreenSpaceInfoProvider] routes them.
 */
class SpaceInfoProvider : OnScreenSpaceInfoProvider() {

    /**
     * Returns the thumbnail of the notification space's preset, rendered by the notification
     * service; null for other spaces, or when nothing was rendered.
     */
    override fun openSpaceFile(context: Context, spaceId: SpaceId): ParcelFileDescriptor? {
        // Other variants have no rendered image here, so the caller gets no file.
        if (spaceId.variant != PresetVariant.notificationVariant) return null
        val file = NotifyService2.getInstance(context).getArchiveFile(spaceId.spaceId) ?: return null
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /** Returns one row as [WidgetInfo] reads it: whether a preset is stored for the space, and its title. */
    override fun querySpace(context: Context, spaceId: SpaceId): Cursor? {
        val state = KContext.ScreenState()
        if (spaceId.variant == PresetVariant.notificationVariant) {
            // Notification spaces are keyed by variant id, all others by screen id.
            state.variantIdValue = spaceId.spaceId
        } else {
            state.screenIdValue = spaceId.spaceId
        }
        val loader = ContentLoader.getInstance(context)
        // A space counts as configured once it has a recorded update time above zero.
        val configured = loader.getLastScreenUpdate(state) > 0
        // use closes the preset stream; with no preset the title is empty.
        val title = loader.openPreset(state)?.use { PresetInfo.Builder(it).build().title } ?: ""
        return WidgetInfo(spaceId.spaceId, configured, title, 0, 0, 1, 1, 1f, 0, 0).toCursor()
    }
}
