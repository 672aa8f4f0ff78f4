/*
 * Holds selectable filters under an id and title resource, resolving stored ids to filters.
 */
package org.lansaza.lib.fontpicker.model

import androidx.annotation.StringRes

data class FontPickerFilterGroup(
    val id: String,
    @StringRes val titleResId: Int,
    val filters: List<FontPickerFilter>,
    val filterDisplayedEntries: Boolean = true
) {

    /**
     * A null or unknown id falls back to the first default filter; if none is default this throws.
     */
    fun findFilter(id: String?): FontPickerFilter {
        return filters.firstOrNull { it.id == id } ?:
            filters.firstOrNull { it.isDefault }!!
    }

    val identifier: String
        get() = id


    val titleRes: Int
        get() = titleResId

    val isDisplayedOnly: Boolean
        get() = filterDisplayedEntries

    val filterList: List<FontPickerFilter>
        get() = filters

}
