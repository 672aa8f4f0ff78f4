/*
 * Models the states of a preset import: nothing started, a failure carrying its throwable, or a
 * chosen uri whose variant, preset info and thumbnail may still be missing.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.net.Uri
import androidx.compose.ui.graphics.painter.Painter
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.variants.PresetVariant

sealed class PresetImportStatus {
    object Idle : PresetImportStatus()
    data class Failed(val throwable: Throwable) : PresetImportStatus()
    data class Ready(
        val uri: Uri,
        // Defaults to the variant named by the last path segment of the uri
        val variant: PresetVariant = PresetVariant.fromFileNameOrDefault(uri.lastPathSegment),
        val presetInfo: PresetInfo?,
        val thumbnail: Painter?,
    ) : PresetImportStatus() {
        /**
         * True only once both preset info and thumbnail are non-null; either being null keeps it
         * false.
         */
        val isReady: Boolean
            get() = presetInfo != null && thumbnail != null
    }
}
