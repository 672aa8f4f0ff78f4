/*
 * Shows a list of setting entries in a RecyclerView, creating an entry view that matches each
 * setting's type and passing its clicks and value edits on to a SettingsCallback. Assigning
 * entries computes a diff against the previous list and sends the changes to the adapter. The view
 * type is the setting type's ordinal, and onCreateViewHolder turns it back into the type. Holders
 * get their listeners in onBindViewHolder and lose them again in onViewRecycled.
 */
package org.lansaza.lib.editor.settings.model

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

import org.lansaza.lib.editor.settings.data.SettingItem
import org.lansaza.lib.editor.settings.widget.PresetSettingsColorEntryView
import org.lansaza.lib.editor.settings.widget.PresetSettingsEntryView
import org.lansaza.lib.editor.settings.widget.PresetSettingsFontEntryView
import org.lansaza.lib.editor.settings.widget.PresetSettingsItemEntryView
import org.lansaza.lib.editor.settings.widget.PresetSettingsNumberEntryView
import org.lansaza.lib.editor.settings.widget.PresetSettingsOptionEntryView
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.widget.DiffUpdatable

class PresetSettingsAdapter(
    private val settingsCallback: SettingsCallback
) : RecyclerView.Adapter<PresetSettingsEntryHolder>(), DiffUpdatable {

    init {
        // Item ids come from getItemId, so an entry keeps the same item id when the list is
        // replaced, as long as its id string stays the same.
        setHasStableIds(true)
    }

    /**
     * Receives the user actions from the list; onModuleSelected gets only the entry's id and is
     * called only for INTERNAL_MODULE_LIST entries.
     */
    interface SettingsCallback {
        fun onValueChanged(entry: SettingItem, newValue: Any?)
        fun onPrimaryClick(entry: SettingItem)
        fun onSecondaryClick(entry: SettingItem)
        fun onModuleSelected(moduleId: String)
    }

    // Replacing the list notifies the adapter with a diff between the old and new entries
    var entries by Delegates.observable(emptyList<SettingItem>()) { _, oldValue, newValue ->
        applyListDiff(
            oldValue,
            newValue,
            { a, b -> a.id == b.id },
            { a, b -> a.diff(b) }
        )
    }

    override fun onBindViewHolder(holder: PresetSettingsEntryHolder, position: Int) {
        holder.bind(
            entry = entries[position],
            primaryClickAction = { item ->
                when (item.type) {
                    // A click on a module list entry reports the entry id as the selected module
                    // instead of calling onPrimaryClick.
                    ModuleSettingType.INTERNAL_MODULE_LIST -> settingsCallback.onModuleSelected(item.id)
                    else -> settingsCallback.onPrimaryClick(item)
                }
            },
            secondaryClickAction = { settingsCallback.onSecondaryClick(it) },
            valueSetAction = { item, newValue -> settingsCallback.onValueChanged(item, newValue) }
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetSettingsEntryHolder {
        // viewType is the ordinal returned by getItemViewType, so indexing values() with it gives
        // back the entry's setting type.
        val type = ModuleSettingType.values()[viewType]
        // Types with no matching branch below get the option entry view.
        val view: PresetSettingsEntryView = when (type) {
            ModuleSettingType.NUMBER -> PresetSettingsNumberEntryView(parent.context)
            ModuleSettingType.COLOR -> PresetSettingsColorEntryView(parent.context)
            ModuleSettingType.URI_FONT -> PresetSettingsFontEntryView(parent.context)
            ModuleSettingType.OPTION -> PresetSettingsOptionEntryView(parent.context)
            ModuleSettingType.INTERNAL_MODULE_LIST -> PresetSettingsItemEntryView(parent.context)
            else -> PresetSettingsOptionEntryView(parent.context)
        }.apply {
            // The view fills the list's width, and its content sets its height.
            layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
        return PresetSettingsEntryHolder(view)
    }

    override fun onViewRecycled(holder: PresetSettingsEntryHolder) {
        // Listeners are cleared first, so a recycled view stops reporting actions for the entry it
        // showed before.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = entries.size

    /**
     * The id string's hashCode, widened to Long; equal ids always give equal item ids.
     */
    override fun getItemId(position: Int): Long = entries[position].id.hashCode().toLong()

    override fun getItemViewType(position: Int): Int {
        return entries[position].type.ordinal
    }
}
