/*
 * Restricts a list to the preset loaders of one data pack, with a reference to that pack as the
 * action item and an empty label.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.PackReference
import org.lansaza.lib.loader.data.PresetLoader

class PackFilter(
        val pack: DataPack
) : ListFilter("pack") {

    override fun createActionItem(context: Context): DataItem? {
        return PackReference(pack)
    }

    override fun getLabel(context: Context): String {
        return ""
    }

    override fun matches(context: Context, entry: BaseLoaderEntry) : Boolean {
        // Entries that are not PresetLoader yield null, which never equals the non-null pack, so
        // they are rejected.
        return (entry as? PresetLoader)?.pack == pack
    }

}
