package org.lansaza.lib.fontpicker.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontPickerFilter
import org.lansaza.lib.fontpicker.model.FontPickerFilterGroup
import ue.ResourceIds.ActionIds

/**
 * Class for managing and applying the various font filter types. Allows suspending function to
 * filter font items according to a search text and a set of active filters.
 */
class FontFilters {

    companion object {
        val sourceFilter = FontPickerFilterGroup(
            "FILTER_SOURCE",
            ActionIds.action_source,
            listOf(
                FontPickerFilter.sourceAll,
                FontPickerFilter.sourceRecent,
                FontPickerFilter.sourceGoogle,
                FontPickerFilter.sourceLocal,
                FontPickerFilter.sourceSystem,
                FontPickerFilter.sourcePreset
            )
        )
        /**
         * Style and sort groups are private; only the source group is exposed individually.
         */
        private val styleFilter = FontPickerFilterGroup(
            "FILTER_STYLE",
            ActionIds.action_style,
            listOf(
                FontPickerFilter.styleAll,
                FontPickerFilter.styleDisplay,
                FontPickerFilter.styleHandwriting,
                FontPickerFilter.styleMonospace,
                FontPickerFilter.styleSans,
                FontPickerFilter.styleSerif
            )
        )
        private val sortFilter = FontPickerFilterGroup(
            "FILTER_SORT",
            ActionIds.action_sort,
            listOf(
                FontPickerFilter.sortRandom,
                FontPickerFilter.sortAlpha,
                FontPickerFilter.sortAlphaReverse,
                FontPickerFilter.sortRecent
            ),
            useRecommendedIcons = false
        )

        val allFilters = listOf(sourceFilter, styleFilter, sortFilter)
    }

    private val filters: List<FontPickerFilterGroup> = allFilters

    suspend fun filterFonts(
        fontGroupsList: List<FontGroup>,
        activeFilters: Map<String, String>,
        searchText: String?,
        recentFontUris: Set<String>
    ): List<FontGroup> = withContext(Dispatchers.Default) {
        // Search text is applied first, so the source, style and sort groups only ever see groups
        // that already match the search.
        var fontGroups: List<FontGroup> =
            fontGroupsList.filter { it.matchesSearch(searchText) }
        // One filter is resolved per group, in allFilters order, from the active filter keyed by
        // the group's identifier; what a missing key resolves to depends on findFilter.
        val activeFilterList = filters.map { it.findFilter(activeFilters[it.identifier]) }
        LogTags.logCoroutine(this)
        // Each filter sorts and then filters the output of the previous one, so a later group's
        // sort (the sort group is last) decides the final order.
        activeFilterList.forEach { filter ->
            fontGroups = filter.sorter(fontGroups, recentFontUris)
                .filter { filter.filterFunction(it, recentFontUris) }
        }
        return@withContext fontGroups
    }
}
