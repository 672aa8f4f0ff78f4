/*
 * Events sent by the preset import screen: the import press carries the picked file's Uri, name
 * and variant, dismissal carries nothing, and failure carries the caught throwable.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.net.Uri
import org.lansaza.config.variants.PresetVariant

/**
 * Actions of the preset import UI.
 */
sealed class PresetImportAction {
    data class OnImportPressed(
        val uri: Uri,
        val fileName: String,
        val presetVariant: PresetVariant,
    ) : PresetImportAction()

    object OnImportDismissed : PresetImportAction()

    data class OnImportFailed(
        val throwable: Throwable,
    ) : PresetImportAction()
}
