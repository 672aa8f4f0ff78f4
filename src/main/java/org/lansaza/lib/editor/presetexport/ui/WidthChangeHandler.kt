/*
 * Sends OnImageOptionsChanged with the captured imageOptions copied and only width changed, so
 * height stays as it was captured.
 */
package org.lansaza.lib.editor.presetexport.ui

internal class WidthChangeHandler(val event: (PresetExportEvent) -> Unit, val state: PresetExportUIState) : (Int) -> Unit {
    override operator fun invoke(width: Int) {
        event.invoke(PresetExportEvent.OnImageOptionsChanged(state.imageOptions.copy(width = width)))
    }

}
