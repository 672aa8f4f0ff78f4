/*
 * Describes a collapsible section under the featured packs heading that lists only featured
 * wallpapers, with no empty placeholder and no action item.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.FeaturedWallpaper
import pe.R

class FeaturedFilter : ListFilter("featured") {

    override fun getLabel(context: Context): String {
        return context.getString(R.string.loader_section_packs_featured)
    }

    override fun isSection() = true

    /**
     * Null is returned for the empty item here, just as for the action item below.
     */
    override fun createEmptyItem(context: Context): DataItem? {
        return null
    }

    override fun isCollapsible() = true

    override fun isHidden() = false

    override fun createActionItem(context: Context): DataItem? {
        return null
    }

    override fun matches(context: Context, entry: BaseLoaderEntry): Boolean {
        return entry is FeaturedWallpaper
    }
}
