/*
 * Decides which loader entries a list shows and in what order. A subclass answers matches() for
 * each entry, and filterAsync() then adds the custom matchers as further conditions, all of which
 * must hold. filter() only reorders: it applies the custom sorter first and then groups the
 * entries by index. Both read customSorter and customMatchers as enum names, and configJson writes
 * those same two values out. create() maps the three known filter names to their subclasses.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale
import org.lansaza.config.PermissionRequest
import org.lansaza.lib.loader.PackRepository
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.options.LoaderListMatchMode
import org.lansaza.lib.loader.options.LoaderListSortMode
import pe.R

/**
 * A way of narrowing and ordering the loader's entries: [matches] picks the entries, the custom
 * matchers (faves, recent) narrow them further and the custom sorter orders them.
 */
abstract class ListFilter(
    val name: String,
    val customSorter: String? = null,
    val customMatchers: List<String> = emptyList()
) {

    companion object {

        /**
         * Builds the named filter [name] (library, backups or explore), null for any other name.
         */
        fun create(
            name: String,
            customSorter: String? = null,
            matchers: List<String> = emptyList()
        ): ListFilter? = when (name) {
            // The name decides the subclass, and the sorter and matchers are passed through
            // unchanged; any other name gives null rather than a default filter.
            LibraryFilter.NAME -> LibraryFilter(customSorter, matchers)
            BackupsFilter.NAME -> BackupsFilter(customSorter, matchers)
            ExploreFilter.NAME -> ExploreFilter(customSorter, matchers)
            else -> null
        }

        /**
         * Compares enum names exactly and is case-sensitive, so "FAVES" gives FAVES while "faves",
         * an unknown name or a null receiver gives null.
         */
        private fun <T> String?.toEnumOrNull(values: Array<T>): T? where T : Enum<T> =
            values.firstOrNull { it.name == this }
    }

    open fun getLabel(context: Context): String? = null

    /** True for a section of the list (packs, featured) rather than a list of presets. */
    open fun isSection(): Boolean = false

    open fun isCollapsible(): Boolean = false

    /**
     * The base answer is true, so every filter counts as hidden unless its subclass overrides
     * this.
     */
    open fun isHidden(): Boolean = true

    /** True when matchers can be added to this filter. */
    open fun isFilterable(): Boolean = false

    /** True when a custom sorter can be set on this filter. */
    open fun isSortable(): Boolean = false

    /** True when the list also shows the installed and featured packs. */
    open fun isExplorable(): Boolean = false

    /** The permission the filter's entries need, null if none. */
    open fun getPermission(): PermissionRequest? = null

    /** True when the installed packs are shown as a section above the presets. */
    val isSectioned: Boolean
        get() = isExplorable()

    /** True when the featured packs are shown. */
    val isFeatured: Boolean
        get() = isExplorable()

    /** True when the matching packs are listed one by one. */
    val showsInstalled: Boolean
        get() = isSection()

    /** True when a preset picked from this list can be loaded into the current space. */
    val isPresetSelectable: Boolean
        get() = isFilterable()

    /** True when the list shows a row with its count and its custom criteria. */
    fun hasSectionRows(): Boolean = isSortable()

    /**
     * The number of custom criteria: one for a sorter other than the default, one for each matcher.
     */
    fun getCustomFilterCount(): Int =
        (customSorter?.let { if (it != LoaderListSortMode.DEFAULT.toString()) 1 else 0 } ?: 0) +
                customMatchers.size

    /** The custom sorter and matchers as JSON, as [create] reads them back. */
    val configJson: String
        get() = JsonObject().apply {
            // custom_sorter is written only when a sorter is set, while custom_matchers is always
            // written, as an empty array if there are none; e.g. sorter "AZ" with matcher "FAVES"
            // gives {"custom_sorter":"AZ","custom_matchers":["FAVES"]}.
            customSorter?.let { addProperty("custom_sorter", it) }
            add("custom_matchers", JsonArray().apply { customMatchers.forEach { add(it) } })
        }.toString()

    /** The header item shown above the list, null for none. */
    open fun createActionItem(context: Context): DataItem? = null

    /** The item shown when nothing matches, null for none. */
    open fun createEmptyItem(context: Context): DataItem? = EmptyListItemEntry(
        R.drawable.ic_action_search,
        R.string.load_preset_search_empty,
        R.string.load_preset_search_empty_desc
    )

    /**
     * The filter's own base condition; filterAsync checks it before any custom matcher.
     */
    abstract fun matches(context: Context, entry: BaseLoaderEntry): Boolean

    /**
     * Returns the entries of [list] that this filter and every custom matcher accept; matchers may
     * read the stored faves and recent URIs.
     */
    suspend fun <T : BaseLoaderEntry> filterAsync(context: Context, list: List<T>): List<T> {
        // Matcher names that are not LoaderListMatchMode names map to null and are dropped, so
        // they never narrow the list.
        val modes = customMatchers.mapNotNull { it.toEnumOrNull(LoaderListMatchMode.values()) }
        var uris: Set<Uri>? = null
        var recentUris: Set<Uri>? = null
        // The repository is read only when faves or recent are asked for; otherwise both sets stay
        // null and their branches below never run.
        if (modes.any { it == LoaderListMatchMode.FAVES || it == LoaderListMatchMode.RECENT }) {
            val state = PackRepository.getInstance(context).current()
            // Each set is filled only for its own mode, so with only FAVES asked the recent set
            // stays empty.
            uris = HashSet<Uri>().apply {
                if (LoaderListMatchMode.FAVES in modes) addAll(state.pinnedUris)
            }
            recentUris = HashSet<Uri>().apply {
                if (LoaderListMatchMode.RECENT in modes) addAll(state.recentUris)
            }
        }
        // An entry is kept only if matches() holds and every mode holds; with no modes, matches()
        // alone decides.
        return list.filter { entry ->
            matches(context, entry) && modes.all { mode ->
                when (mode) {
                    // Either the entry's base URI or its own URI being stored is enough.
                    LoaderListMatchMode.FAVES ->
                        uris?.contains(entry.baseUri) == true || uris?.contains(entry.uri) == true
                    LoaderListMatchMode.RECENT ->
                        recentUris?.contains(entry.baseUri) == true || recentUris?.contains(entry.uri) == true
                    // Feature matchers share their names with the preset features
                    else -> entry.features.any { it.name == mode.name }
                }
            }
        }
    }

    /**
     * Returns [list] ordered by the custom sorter, then by each entry's index (higher first);
     * the order is kept among entries of the same index.
     */
    fun <T : BaseLoaderEntry> filter(context: Context, list: List<T>): List<T> {
        // A null sorter or an unknown name leaves the list in its given order, the same as
        // DEFAULT.
        val sorted = when (customSorter.toEnumOrNull(LoaderListSortMode.values())) {
            LoaderListSortMode.DEFAULT -> list
            // The order is drawn again on every call, so two calls on the same list can differ.
            LoaderListSortMode.RANDOM -> list.shuffled()
            LoaderListSortMode.AZ -> list.sortedBy { it.getTitle(context).lowercase(Locale.getDefault()) }
            // The ascending sort is reversed after the fact, so entries with equal titles come out
            // in the reverse of their input order.
            LoaderListSortMode.ZA -> list.sortedBy { it.getTitle(context).lowercase(Locale.getDefault()) }.reversed()
            // Entries without a date count as the newest
            LoaderListSortMode.NEW -> list.sortedByDescending {
                // A timestamp of 0 or less counts as Long.MAX_VALUE, so with timestamps 0, 500 and
                // 900 the order is 0, 900, 500.
                it.getTimestamp(context).let { date -> if (date > 0L) date else Long.MAX_VALUE }
            }
            null -> list
        }
        // This sort is stable, so entries with index 2 come before those with index 1, and each
        // group keeps the order the sorter gave it.
        return sorted.sortedByDescending { it.index }
    }
}
