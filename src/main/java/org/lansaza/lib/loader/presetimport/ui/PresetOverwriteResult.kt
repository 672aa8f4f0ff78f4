/*
 * States of a preset import that may overwrite an existing preset. Idle holds nothing, and
 * RequestOverwrite pairs the target preset Uri with the file name and variant. Success keeps only
 * the target Uri, and Failed keeps the caught throwable.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.net.Uri
import org.lansaza.config.variants.PresetVariant

/**
 * States of a preset import.
 */
sealed class PresetOverwriteResult {
    object Idle : PresetOverwriteResult()

    data class RequestOverwrite(
        val targetPresetUri: Uri,
        val fileName: String,
        val presetVariant: PresetVariant,
    ) : PresetOverwriteResult()

    data class Success(
        val targetPresetUri: Uri,
    ) : PresetOverwriteResult()

    data class Failed(
        val throwable: Throwable,
    ) : PresetOverwriteResult()
}
