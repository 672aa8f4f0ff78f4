/*
 * Maps the selected index to an ExportMode by declaration order and ignores the label; an
 * out-of-range index throws.
 */
package org.lansaza.lib.editor.presetexport.ui

internal class ExportModeSelector(val event: (PresetExportEvent) -> Unit) : (Int, String) -> Unit {
    override operator fun invoke(index: Int, label: String) {
        event.invoke(PresetExportEvent.OnExportModeSelected(ExportMode.values()[index]))
    }

}
