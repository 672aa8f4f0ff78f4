/*
 * Defines the closed set of preset export events; being sealed, a when over them can be
 * exhaustive, and only the data classes carry payloads.
 */
package org.lansaza.lib.editor.presetexport.ui

import org.lansaza.api.preset.PresetInfo

sealed class PresetExportEvent {

    object OnBackPressed : PresetExportEvent()

    object Login : PresetExportEvent()

    object Logout : PresetExportEvent()

    data class OnExportModeSelected(val mode: ExportMode) : PresetExportEvent()

    /**
     * overwriteIfExists defaults to null, so a bare OnExportPressed() carries no overwrite answer,
     * unlike an explicit true or false.
     */
    data class OnExportPressed(
        val overwriteIfExists: Boolean? = null,
        val rememberOverwriteSelection: Boolean = false,
    ) :
        PresetExportEvent()

    data class OnImageOptionsChanged(val imageOptions: ImageOptions) : PresetExportEvent()

    object OnRetryExport : PresetExportEvent()

    object OnDismissDialog : PresetExportEvent()

    data class OnPresetInfoChanged(val presetInfo: PresetInfo) : PresetExportEvent()

    data class OnReadOnlyChanged(val readOnly: Boolean) : PresetExportEvent()

    data class OnShowDialog(val dialog: PresetExportState?) : PresetExportEvent()
}
