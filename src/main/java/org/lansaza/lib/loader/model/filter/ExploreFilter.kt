/*
 * Defines the explore list, a named filter that reports itself as explorable and accepts file
 * sources, APK preset packs and featured packages.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.FileSource
import org.lansaza.lib.loader.data.FeaturedPackage
import pe.R

class ExploreFilter (
        customSorter: String? = null,
        customMatchers: List<String> = emptyList()
) : NamedFilter(NAME, customSorter, customMatchers) {

    companion object {
        const val NAME = "explore"
    }
    override fun isExplorable() = true

    override fun getLabel(context: Context): String? = context.getString(R.string.loader_menu_explore)

    /**
     * Passing any one of the three type checks is enough, and an entry of none of these types is
     * rejected.
     */
    override fun matches(context: Context, entry: BaseLoaderEntry): Boolean {
        return (entry is FileSource)
                || (entry is APKPresetPack)
                || (entry is FeaturedPackage)
    }

}
