/*
 * Sends OnPresetInfoChanged with a PresetInfo built from the presetInfo of the state captured at
 * construction, with the new name set.
 */
package org.lansaza.lib.editor.presetexport.ui

import org.lansaza.api.preset.PresetInfo

internal class NameChangeHandler(val event: (PresetExportEvent) -> Unit, val state: PresetExportUIState) : (String) -> Unit {
    override operator fun invoke(name: String) {
        event.invoke(PresetExportEvent.OnPresetInfoChanged(PresetInfo.Builder(state.presetInfo).setName(name).build()))
    }

}
