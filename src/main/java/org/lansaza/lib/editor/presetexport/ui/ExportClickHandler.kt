/*
 * Sends a new OnExportPressed instance to the event sink on every call.
 */
package org.lansaza.lib.editor.presetexport.ui

internal class ExportClickHandler(val event: (PresetExportEvent) -> Unit) : () -> Unit {
    override operator fun invoke() {
        event.invoke(PresetExportEvent.OnExportPressed())
    }

}
