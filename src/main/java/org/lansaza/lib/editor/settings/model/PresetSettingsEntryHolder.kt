/*
 * Holds one entry view. bind shows an entry and sets the view's click and value listeners to
 * actions that capture that entry, and unbind removes the click listeners and unbinds the view.
 */
package org.lansaza.lib.editor.settings.model

import androidx.recyclerview.widget.RecyclerView

import org.lansaza.lib.editor.settings.data.SettingItem
import org.lansaza.lib.editor.settings.widget.PresetSettingsEntryView

class PresetSettingsEntryHolder(
    val view: PresetSettingsEntryView
) : RecyclerView.ViewHolder(view) {

    fun bind(
        entry: SettingItem,
        primaryClickAction: (SettingItem) -> Unit,
        secondaryClickAction: (SettingItem) -> Unit,
        valueSetAction: (SettingItem, Any?) -> Unit
    ) {
        view.bind(entry)
        view.setPrimaryClickListener { primaryClickAction(entry) }
        view.setSecondaryClickListener { secondaryClickAction(entry) }
        // The view's own first argument is ignored, and the captured entry is passed along with
        // the new value.
        view.setValueChangedListener { _, newValue -> valueSetAction(entry, newValue) }
    }

    fun unbind() {
        view.setPrimaryClickListener(null)
        view.setSecondaryClickListener(null)
        view.unbind()
    }
}
