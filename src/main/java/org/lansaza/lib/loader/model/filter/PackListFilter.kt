/*
 * Describes a collapsible section under the packs heading that lists only APK preset packs, with
 * no empty placeholder and no action item.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataItem
import pe.R

class PackListFilter : ListFilter("pack_list") {

    override fun getLabel(context: Context): String {
        return context.getString(R.string.loader_section_packs)
    }

    override fun isSection() = true

    override fun createEmptyItem(context: Context): DataItem? {
        return null
    }

    override fun isCollapsible() = true

    override fun isHidden() = false

    override fun createActionItem(context: Context): DataItem? {
        return null
    }

    override fun matches(context: Context, entry: BaseLoaderEntry): Boolean {
        // Every other entry type is rejected, including any DataPack that is not an APKPresetPack.
        return entry is APKPresetPack
    }
}
