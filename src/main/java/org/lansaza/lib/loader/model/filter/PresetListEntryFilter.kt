/*
 * Turns a filter name plus optional sorter and matcher names into a filter for preset lists, and
 * then filters and orders those lists. The companion's create picks a subclass by name, and
 * resolveSorter and resolveMatcher map the stored names onto LoaderListSortMode and
 * LoaderListMatchMode behaviour. Each instance resolves its names lazily on first use. filter
 * keeps entries that pass both the subclass check and every matcher. sort applies the optional
 * sorter and then a stable pass by each item's order.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import fc.R
import java.util.Locale
import org.lansaza.config.PermissionRequest
import org.lansaza.lib.loader.LoaderPresetListSettings
import org.lansaza.lib.loader.data.EmptyListItem
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.PresetItem
import org.lansaza.lib.loader.options.LoaderListMatchMode
import org.lansaza.lib.loader.options.LoaderListSortMode
import org.lansaza.lib.utils.GsonUtils

abstract class PresetListEntryFilter(
    @Expose @SerializedName("name") val name: String,
    @Expose @SerializedName("custom_sorter") val customSorterName: String? = null,
    @Expose @SerializedName("custom_matchers") val customMatcherNames: List<String> = listOf(),
) {


    private interface EntrySorter {
        fun <T: PresetItem> sort(context: Context, list: List<T>): List<T>
    }

    private interface EntryMatcher {
        suspend fun matches(context: Context, entry: PresetItem): Boolean
    }

    companion object {

        const val createPresetName = "create_preset"
        const val importPresetName = "import_preset"
        const val exploreName = "explore"

        fun create(
            name: String,
            customSorterName: String? = null,
            customMatcherNames: List<String> = listOf(),
        ): PresetListEntryFilter? {
            // Any other name returns null, including createPresetName and importPresetName.
            return when (name) {
                "library" -> LibraryPresetFilter(customSorterName, customMatcherNames)
                "backups" -> BackupsPresetFilter(customSorterName, customMatcherNames)
                exploreName -> DefaultPresetFilter(customSorterName, customMatcherNames)
                else -> null
            }
        }

        private fun resolveMatcher(name: String?): EntryMatcher? {
            // A name that is not a LoaderListMatchMode constant becomes null and reaches else, so
            // mapNotNull in matchersLazy silently drops it.
            return when (name?.let { try { LoaderListMatchMode.valueOf(it) } catch (e: IllegalArgumentException) { null } }) {
                // The entry matches only when its id, as a string, is in the stored favourites
                // set; a missing set means no match. Settings are read again on every call.
                LoaderListMatchMode.FAVES -> object : EntryMatcher {
                    override suspend fun matches(context: Context, entry: PresetItem): Boolean {
                        val loaderSettings = LoaderPresetListSettings.getInstance(context)
                        @Suppress("UNCHECKED_CAST")
                        val faves = loaderSettings.getValue(LoaderPresetListSettings.faveListKey) as Set<String>?
                        return faves?.contains(entry.id.toString()) ?: false
                    }
                }
                // Same check against the recent-list key; the local is named faves here too.
                LoaderListMatchMode.RECENT -> object : EntryMatcher {
                    override suspend fun matches(context: Context, entry: PresetItem): Boolean {
                        val loaderSettings = LoaderPresetListSettings.getInstance(context)
                        @Suppress("UNCHECKED_CAST")
                        val faves = loaderSettings.getValue(LoaderPresetListSettings.recentListKey) as Set<String>?
                        return faves?.contains(entry.id.toString()) ?: false
                    }
                }
                else -> null
            }
        }

        private fun resolveSorter(name: String?): EntrySorter? {
            // Unknown sort names give a null sorter, so sort keeps the incoming order before the
            // order pass.
            return when (name?.let { try { LoaderListSortMode.valueOf(it) } catch (e: IllegalArgumentException) { null } }) {
                // DEFAULT and RANDOM both shuffle.
                LoaderListSortMode.DEFAULT, LoaderListSortMode.RANDOM -> object: EntrySorter {
                    override fun <T : PresetItem> sort(
                        context: Context,
                        list: List<T>,
                    ): List<T> {
                        return sortDefault(context, list)
                    }
                }
                LoaderListSortMode.AZ -> object: EntrySorter {
                    override fun <T : PresetItem> sort(
                        context: Context,
                        list: List<T>,
                    ): List<T> {
                        return sortByTitle(context, list)
                    }
                }
                LoaderListSortMode.ZA -> object: EntrySorter {
                    override fun <T : PresetItem> sort(
                        context: Context,
                        list: List<T>,
                    ): List<T> {
                        return sortByTitleReversed(context, list)
                    }
                }
                LoaderListSortMode.NEW -> object: EntrySorter {
                    override fun <T : PresetItem> sort(
                        context: Context,
                        list: List<T>,
                    ): List<T> {
                        return sortByDate(context, list)
                    }
                }
                else -> null
            }
        }

        /**
         * context is unused; each call returns a new random order.
         */
        private fun <T: PresetItem> sortDefault(context: Context, list: List<T>) : List<T> {
            return list.shuffled()
        }

        private fun <T: PresetItem> sortByTitle(context: Context, list: List<T>) : List<T> {
            // Titles are lowercased with the default locale, so the order ignores case; sortedBy
            // is stable.
            return list.sortedBy { it.title(context).lowercase(Locale.getDefault()) }
        }

        private fun <T: PresetItem> sortByTitleReversed(context: Context, list: List<T>) : List<T> {
            // Reversing the stable result also reverses the relative order of equal titles.
            return sortByTitle(context, list).reversed()
        }

        // Entries without a date are treated as the newest ones
        private fun <T: PresetItem> sortByDate(context: Context, list: List<T>) : List<T> {
            // Example: dates 5, 0, 9 become keys 5, MAX, 9, sort to 5, 9, MAX, and reverse to the
            // 0-dated entry, then 9, then 5.
            return list.sortedBy { it.date(context).let { date -> if (date > 0L) date else Long.MAX_VALUE } }.reversed()
        }
    }

    @Transient
    open val permissionRequest: PermissionRequest? = null

    /**
     * These flags start false and are only read through the open getters below, which subclasses
     * can override.
     */
    @Transient
    private var faveEnabled: Boolean = false

    @Transient
    private var recentEnabled: Boolean = false

    @Transient
    private var backupsEnabled: Boolean = false

    @Transient
    private var libraryEnabled: Boolean = false

    @Transient
    private var exploreEnabled: Boolean = false

    @Transient
    private val visible: Boolean = true

    /**
     * Resolution waits until sort or filter first reads the property; a null customSorterName
     * yields a null sorter.
     */
    private val sorterLazy = lazy { customSorterName?.let { sorterName -> resolveSorter(sorterName) } }

    private val matchersLazy = lazy { customMatcherNames.mapNotNull { matcherName -> resolveMatcher(matcherName) } }

    private val sorter : EntrySorter? by sorterLazy

    private val matchers : List<EntryMatcher> by matchersLazy

    open fun isExploreEnabled(): Boolean = exploreEnabled

    open fun isRecentEnabled(): Boolean = recentEnabled

    open fun isFaveEnabled(): Boolean = faveEnabled

    open fun isLibraryEnabled(): Boolean = libraryEnabled

    open fun isBackupsEnabled(): Boolean = backupsEnabled

    open fun isVisible(): Boolean = visible

    /**
     * The sorter counts 1 unless its name is exactly "DEFAULT", and every matcher name counts,
     * even ones that don't resolve. Example: sorter "AZ" with matchers FAVES and RECENT gives 3.
     */
    fun getCriteriaCount(): Int {
        return (customSorterName?.let {
            sorterName -> if (sorterName != LoaderListSortMode.DEFAULT.toString() ) 1 else 0 } ?: 0) +
            customMatcherNames.count()
    }

    open fun getHeaderView(context: Context) : ListItem? = null

    open fun getSubtitle(context: Context) : String? = null

    /**
     * Default empty-state item; subclasses may return their own.
     */
    open fun getEmptyView(context: Context) : ListItem? = EmptyListItem(
        R.drawable.ic_action_search,
        R.string.load_preset_search_empty,
        R.string.load_preset_search_empty_desc
    )

    protected abstract fun matchesEntry(context: Context, entry: PresetItem) : Boolean

    suspend fun <T: PresetItem> filter(context: Context, list: List<T>) : List<T> {
        // Because && short-circuits, matchers run only for entries that pass matchesEntry. With no
        // matchers, all() is true. The filter lambda is inline, so the suspend matcher calls are
        // allowed here.
        return list.filter { matchesEntry(context, it) && matchers.all { matcher -> matcher.matches(context, it) } }
    }

    fun <T: PresetItem> sort(context: Context, list: List<T>) : List<T> {
        // sortedWith is stable, so order is the primary key and the sorter's result only breaks
        // ties. Example: orders 2, 1, 1 after an A–Z sort put both order-1 items first, still A–Z.
        return (sorter?.sort(context, list) ?: list).sortedWith(EntryOrderComparator())
    }

    fun toJson(): String {
        // A fresh Gson is built from the shared instance on each call. Only @Expose fields are
        // written, so the JSON carries name, custom_sorter and custom_matchers.
        return GsonUtils.gson.newBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(this)
    }

    /**
     * compareValues ranks null before any value, and elements that are not PresetItem count as
     * null.
     */
    private class EntryOrderComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int =
            compareValues((a as? PresetItem)?.order, (b as? PresetItem)?.order)
    }
}
