package org.lansaza.lib.editor.presetexport.ui

import androidx.compose.runtime.MutableState

// Applies the event to the current state and stores the result
internal class EventDispatchHandler(val state: MutableState<PresetExportUIState>) : (PresetExportEvent) -> Unit {
    override operator fun invoke(event: PresetExportEvent) {
        // Reads and writes on the same call, so events applied in sequence build on each other.
        state.value = applyEvent(state.value, event)
    }

}
