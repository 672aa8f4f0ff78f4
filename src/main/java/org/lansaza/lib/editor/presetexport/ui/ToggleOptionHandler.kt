/*
 * Sends OnImageOptionsChanged with lockRatio inverted from the imageOptions captured at
 * construction, so true becomes false.
 */
package org.lansaza.lib.editor.presetexport.ui

internal class ToggleOptionHandler(val event: (PresetExportEvent) -> Unit, val state: PresetExportUIState) : () -> Unit {
    override operator fun invoke() {
        event.invoke(PresetExportEvent.OnImageOptionsChanged(state.imageOptions.copy(lockRatio = !state.imageOptions.lockRatio)))
    }

}
