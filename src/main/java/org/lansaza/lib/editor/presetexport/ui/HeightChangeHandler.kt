/*
 * Sends OnImageOptionsChanged with the captured imageOptions copied and only height changed, so
 * width stays as it was captured.
 */
package org.lansaza.lib.editor.presetexport.ui

internal class HeightChangeHandler(val event: (PresetExportEvent) -> Unit, val state: PresetExportUIState) : (Int) -> Unit {
    override operator fun invoke(height: Int) {
        event.invoke(PresetExportEvent.OnImageOptionsChanged(state.imageOptions.copy(height = height)))
    }

}
