/*
 * Serves as the shared base for the top-level named lists. It marks each list as filterable and
 * sortable, passes the name, sorter and matchers to ListFilter, and supplies an action header with
 * create and import buttons.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.ActionHeaderButtons
import org.lansaza.lib.loader.data.ActionHeaderButtons.ActionHeaderEntryButton
import org.lansaza.lib.loader.data.DataItem
import pe.R

abstract class NamedFilter (
        name: String,
        customSorter: String? = null,
        customMatchers: List<String> = emptyList()
) : ListFilter(name, customSorter, customMatchers) {

    override fun isFilterable() = true

    override fun isSortable(): Boolean = true

    /**
     * CallSuper requires any override to call this implementation.
     */
    @androidx.annotation.CallSuper
    override fun createActionItem(context: Context): DataItem? {
        // The string ids create_preset and import_preset identify the two header buttons.
        return ActionHeaderButtons(listOf(
                ActionHeaderEntryButton("create_preset",R.string.loader_action_create, R.drawable.ic_add),
                ActionHeaderEntryButton("import_preset",R.string.loader_action_import, R.drawable.ic_import)
        ))
    }

}
