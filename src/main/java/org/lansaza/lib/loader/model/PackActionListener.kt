package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.data.PresetLoader
import org.lansaza.lib.loader.model.filter.ListFilter

/**
 * A list of callbacks invoked when action buttons on the item list are pressed.
 */
interface PackActionListener {
    /**
     * Every method has an empty default, so implementers override only the events they handle.
     */
    fun onItemSelected(item: BaseLoaderEntry?) {}

    /**
     * User long pressed a pack item
     * @return `true` if the event has be handled
     */
    fun onEntryLongPress(entry: PresetLoader): Boolean { return false }

    /**
     * The action is passed as a plain string; the default ignores it.
     */
    fun onAction(action: String) {}

    /**
     * User clicked a pack card and requested to view it
     */
    fun onPackClick(pack: DataPack) {}

    /**
     * User clicked a pack card and requested to open it
     */
    fun onEntryOpen(entry: PresetLoader) {}

    fun onEntryDetails(entry: PresetLoader) {}

    /**
     * User clicked a pack card and requested to edit it
     */
    fun onEntryEdit(entry: ActiveSpaceEntry) {}

    /**
     * User clicked a pack card and requested to delete it
     */
    fun onEntryDelete(entry: ActiveSpaceEntry) {}

    fun onEntryRemove(entry: PresetLoader) {}

    /** User asked to add the entry to the faves or remove it from them */
    fun onEntryFave(entry: PresetLoader) {}

    /** @return `true` if the entry is in the faves */
    fun isEntryFave(entry: PresetLoader): Boolean = false

    fun onEntryRename(entry: ActiveSpaceEntry) {}

    fun onEntryShare(entry: ActiveSpaceEntry) {}

    /**
     * User clicked a pack card and requested to edit it's space
     */
    fun onSpaceEdit(spaceIdUri: String) {}

    /**
     * The default null means no specific space is given.
     */
    fun onChangeCurrentSpace(spaceIdUri: String? = null) {}

    fun onRefresh() {}

    fun onPackInstall(pack: APKPresetPack) {}

    fun onPackRemove(pack: APKPresetPack) {}

    fun onDismiss() {}

    /**
     * Called with the filter to drop from the list.
     */
    fun onFilterRemove(filter: ListFilter) {}

    /**
     * A null feature is allowed by the signature.
     */
    fun onFilterChange(filter: PresetFeatureEnum?) {}

}
