/*
 * Runs each event through applyEvent against imageState's current value and stores the result, so
 * composables reading imageState recompose.
 */
package org.lansaza.lib.editor.presetexport.ui

import androidx.compose.runtime.MutableState

internal class SecondaryEventDispatchHandler(val imageState: MutableState<PresetExportUIState>) : (PresetExportEvent) -> Unit {
    override operator fun invoke(event: PresetExportEvent) {
        imageState.value = applyEvent(imageState.value, event)
    }

}
