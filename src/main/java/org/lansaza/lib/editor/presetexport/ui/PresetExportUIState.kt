/*
 * Immutable state for the preset export screen, replaced as a whole through its data-class copy
 * rather than mutated. The stored fields hold the inputs, and the getters derive the rest from
 * them on every read. canExport chains through hasValidFileName into fileName, which combines the
 * preset title with the variant's extension. Errors are exposed through ErrorMessageHolder.
 */
package org.lansaza.lib.editor.presetexport.ui

import androidx.annotation.DrawableRes
import errors.ErrorMessage
import errors.ErrorMessageHolder
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.auth.AuthUser
import org.lansaza.lib.editor.preview.widget.PresetPreviewState
import org.lansaza.lib.extensions.toFileNameOrNull
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.utils.FileUtils
import res.R

data class PresetExportUIState(
    val isPro: Boolean = false,
    val exportedModule: LayerModule? = null,
    val previewState: PresetPreviewState? = null,
    val presetInfo: PresetInfo = PresetInfo.Builder().build(),
    val imageOptions: ImageOptions = ImageOptions(),
    val presetVariant: PresetVariant = BuildEnv.getEnv().presetVariant,
    val shownDialog: PresetExportState? = null,
    val readOnly: Boolean = false,
    val readOnlyAvailable: Boolean = true,
    val loggedInUser: AuthUser? = null,
    val exportMode: ExportMode = ExportMode.PRESET,
    @DrawableRes val loginIconRes: Int = R.drawable.ic_login,

    override val errorMessages: List<ErrorMessage> = emptyList()
) : ErrorMessageHolder {
    /**
     * Width over height, so 1920x1080 gives about 1.78. If either side is zero it falls back to 1,
     * which avoids dividing by zero.
     */
    val aspectRatio: Float
        get() {
            return if (presetInfo.width != 0 && presetInfo.height != 0) {
                presetInfo.width.toFloat() / presetInfo.height.toFloat()
            } else {
                1f
            }
        }

    /**
     * The title goes through toFileNameOrNull. "untitled" is used when the title or that
     * conversion is null, and the result is cleaned together with the variant's extension.
     */
    val fileName: String
        get() {
            val sanitizedFileName = presetInfo.title
                ?.let { name -> name.toFileNameOrNull() }
                ?: "untitled"
            val ext = presetVariant.fileExtension
            return FileUtils.cleanFileName(sanitizedFileName, ext)
        }

    /**
     * A preset can be exported once it has a module and a valid file name; a preset file only in
     * the full version, an image in any.
     */
    val canExport: Boolean
        get() = exportedModule != null && hasValidFileName() && (isPro || exportMode == ExportMode.IMAGE)

    /** Whether the preset may be exported read only. */
    val canProtect: Boolean
        get() = readOnlyAvailable

    val relativePath: String
        get() = "./${presetVariant.folderName}"

/**
 * A zero in imageOptions means the preset's own size is used. Each axis falls back on its own, so
 * width 0 with a preset width of 1080 gives 1080.
 */
val imageWidth: Int get() = if (imageOptions.width == 0) presetInfo.width else imageOptions.width
val imageHeight: Int get() = if (imageOptions.height == 0) presetInfo.height else imageOptions.height

/**
 * The last dot-separated part of fileName must be non-empty. A name ending in "." leaves an empty
 * part and fails, while a name with no dot passes on its whole text.
 */
fun hasValidFileName(): Boolean {
    if (presetInfo.title.isBlank()) return false
    val ext = fileName.split(".").lastOrNull() ?: return false
    return ext.length >= 1
}
}
