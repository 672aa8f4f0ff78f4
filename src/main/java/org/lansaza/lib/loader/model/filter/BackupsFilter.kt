/*
 * Builds the backups list, a named filter that accepts only PackFileEntry entries and passes its
 * sorter and matcher settings to NamedFilter.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.PackFileEntry
import pe.R

class BackupsFilter constructor(
        customSorter: String? = null,
        customMatchers: List<String> = emptyList()
) : NamedFilter(NAME, customSorter, customMatchers) {

    companion object {
        const val NAME = "backups"
    }

    override fun getLabel(context: Context): String? = context.getString(R.string.loader_menu_backups)

    /**
     * When nothing matches, the list gets a placeholder with the backups navigation icon and the
     * no-backups title and description strings.
     */
    override fun createEmptyItem(context: Context): DataItem? = EmptyListItemEntry(R.drawable.ic_navigation_backups, R.string.loader_no_backups_title, R.string.loader_no_backups_desc)

    override fun matches(context: Context, entry: BaseLoaderEntry) = entry is PackFileEntry

}
