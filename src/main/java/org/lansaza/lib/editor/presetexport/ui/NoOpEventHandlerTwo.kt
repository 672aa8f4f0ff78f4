/*
 * A second event sink that also discards every PresetExportEvent it receives.
 */
package org.lansaza.lib.editor.presetexport.ui

internal object NoOpEventHandlerTwo : (PresetExportEvent) -> Unit {
    override operator fun invoke(event: PresetExportEvent) = Unit
}
