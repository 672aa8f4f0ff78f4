/*
 * Turns each dismiss call into an OnBackPressed event for the event sink.
 */
package org.lansaza.lib.editor.presetexport.ui

internal class DismissHandler(val event: (PresetExportEvent) -> Unit) : () -> Unit {
    override operator fun invoke() {
        event.invoke(PresetExportEvent.OnBackPressed)
    }

}
