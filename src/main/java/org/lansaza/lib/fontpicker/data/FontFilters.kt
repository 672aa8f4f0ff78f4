/*
 * Narrows and orders a list of font groups. Fonts are first matched against a search text. Then
 * one chosen filter from each of three groups (source, style, sort) is applied, looked up by the
 * group's identifier in a map of active choices. Each chosen filter first reorders the remaining
 * groups and then drops those it rejects, and the recent font URIs are passed to both steps.
 */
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

    /**
     * The identifier strings given to these groups are the keys callers use in the activeFilters
     * map.
     */
    companion object {
        val sourceFilter = FontPickerFilterGroup(
            "FILTER_SOURCE",
            ActionIds.action_source,
            listOf(
                FontPickerFilter.SOURCE_ALL,
                FontPickerFilter.SOURCE_RECENT,
                FontPickerFilter.SOURCE_GOOGLE,
                FontPickerFilter.SOURCE_LOCAL,
                FontPickerFilter.SOURCE_SYSTEM,
                FontPickerFilter.SOURCE_PRESET
            )
        )
        private val styleFilter = FontPickerFilterGroup(
            "FILTER_STYLE",
            ActionIds.action_style,
            listOf(
                FontPickerFilter.STYLE_ALL,
                FontPickerFilter.STYLE_DISPLAY,
                FontPickerFilter.STYLE_HANDWRITING,
                FontPickerFilter.STYLE_MONOSPACE,
                FontPickerFilter.STYLE_SANS,
                FontPickerFilter.STYLE_SERIF
            )
        )
        private val sortFilter = FontPickerFilterGroup(
            "FILTER_SORT",
            ActionIds.action_sort,
            listOf(
                FontPickerFilter.SORT_RANDOM,
                FontPickerFilter.SORT_ALPHA,
                FontPickerFilter.SORT_ALPHA_REVERSE,
                FontPickerFilter.SORT_RECENT
            ),
            filterDisplayedEntries = false
        )

        /**
         * filterFonts applies the groups in this order, so the sort group's sorter runs last and
         * its output order is the final one, since the filter step after it keeps order.
         */
        val allFilters = listOf(sourceFilter, styleFilter, sortFilter)
    }

    private val filters: List<FontPickerFilterGroup> = allFilters

    /**
     * Runs on the Default dispatcher and returns a new list built by filtering.
     */
    suspend fun filterFonts(
        fontGroupsList: List<FontGroup>,
        activeFilters: Map<String, String>,
        searchText: String?,
        recentFontUris: Set<String>
    ): List<FontGroup> = withContext(Dispatchers.Default) {
        // Search runs once up front, so every filter group sees only groups that already match
        // searchText.
        var fontGroups: List<FontGroup> =
            fontGroupsList.filter { it.matchesSearch(searchText) }
        // A group with no entry in activeFilters passes null to findFilter, and the filter used
        // for it comes from findFilter.
        val activeFilterList = filters.map { it.findFilter(activeFilters[it.identifier]) }
        LogTags.logCoroutine(this)
        // With three groups there are three sort-and-filter passes, and a font group dropped by
        // the source pass never reaches the style or sort pass.
        activeFilterList.forEach { filter ->
            fontGroups = filter.sorter(fontGroups, recentFontUris)
                .filter { filter.filter(it, recentFontUris) }
        }
        return@withContext fontGroups
    }
}
