/*
 * Holds the state behind a preset browser screen and assembles the rows it shows.
 * `loadPreferences` mirrors the settings flow into the favorite, recent and discover LiveData; the
 * toggle methods write settings, and the new values come back through that flow. `rescan` builds
 * `packs` on IO, and `filter` turns packs plus the top of `filterStack` into a `ListItem` list on
 * Default. That list is posted on Main together with a DiffUtil result against the previous list.
 * `rescanJob` and `filterJob` are cancelled on each new call, so a fresh scan or filter replaces
 * one still running.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import androidx.datastore.preferences.core.preferencesKey
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import com.google.gson.JsonObject
import fc.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import java.util.LinkedList
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.config.variants.ConfigVariants
import org.lansaza.lib.loader.LoaderPresetListSettings
import org.lansaza.lib.loader.PresetScanner
import org.lansaza.lib.loader.PresetSources
import org.lansaza.lib.loader.data.AdEntry
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.data.DiscoverPack
import org.lansaza.lib.loader.data.FeaturedPresetPack
import org.lansaza.lib.loader.data.FeaturedSection
import org.lansaza.lib.loader.data.HeaderEntry
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.PackEntry
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.data.PresetEntry
import org.lansaza.lib.loader.data.PresetItem
import org.lansaza.lib.loader.data.PresetPack
import org.lansaza.lib.loader.model.FilteredEntries
import org.lansaza.lib.loader.model.filter.CustomFilter
import org.lansaza.lib.loader.model.filter.DefaultPresetFilter
import org.lansaza.lib.loader.model.filter.DiscoverFilter
import org.lansaza.lib.loader.model.filter.PresetListEntryFilter
import org.lansaza.lib.utils.JsonUtils

class LoaderPresetListViewModel(application: Application) : AndroidViewModel(application) {

    // Instance of LoaderPresetListSettings using lazy
    val settings: LoaderPresetListSettings by lazy { LoaderPresetListSettings.getInstance(application) }

    // LiveData properties
    val favoriteUris: MutableLiveData<HashSet<Uri>> = MutableLiveData(HashSet())
    val recentUris: MutableLiveData<HashSet<Uri>> = MutableLiveData(HashSet())
    /**
     * Last scanned packs; `rescan` compares their URIs with a new scan to decide whether to keep
     * them.
     */
    val packs: MutableLiveData<List<PresetPack>> = MutableLiveData(emptyList())
    val showDiscoverSection: MutableLiveData<Boolean> = MutableLiveData(true)
    /**
     * The second value is the last built list and is the base for the next diff. Because it starts
     * as an empty list rather than null, even the first result carries a diff, computed against an
     * empty list.
     */
    val filterResult: MutableLiveData<Pair<DiffUtil.DiffResult?, List<ListItem>>> = MutableLiveData(Pair(null, emptyList()))
    /**
     * The last element is the active filter; `popFilter` never removes the bottom one.
     */
    var filterStack: MutableLiveData<List<PresetListEntryFilter>> = MutableLiveData(listOf(DefaultPresetFilter()))

    // Coroutine Jobs
    private var filterJob: Job? = null
    private var rescanJob: Job? = null

    /**
     * The collection runs for as long as `viewModelScope` lives. Each emission hops to Main
     * because `MutableLiveData.value` may only be set on the main thread.
     */
    fun loadPreferences() = viewModelScope.launch(Dispatchers.IO) {
        settings.settingsFlow().collect { loaderSettings ->
            viewModelScope.launch(Dispatchers.Main) {
                showDiscoverSection.value = loaderSettings.isDiscoverSectionShown
                recentUris.value = loaderSettings.recentUriSet
                favoriteUris.value = loaderSettings.faveUriList
            }
        }
    }

    fun restoreFilter(filterName: String?) = viewModelScope.launch(Dispatchers.IO) {
        // Name resolution order: the argument, then the stored last main filter, then "explore".
        // With no argument and nothing stored, the config is read from key "filter_explore".
        val lastMainFilter = filterName ?: settings.getValue(LoaderPresetListSettings.lastMainFilterKey) ?: "explore"
        // If `parseFilter` yields no `CustomFilter`, nothing is pushed and the stack is left as it
        // is.
        parseFilter(lastMainFilter, settings.getValue(preferencesKey<String>("filter_$lastMainFilter")))?.also {
            pushFilter(it, addToQueue = false)
        }
    }

    /**
     * With `addToQueue` true the filter goes on top of the current stack. With false the stack
     * becomes just this filter, which is how `restoreFilter` replaces it.
     */
    fun pushFilter(filter: PresetListEntryFilter, addToQueue: Boolean = true) = viewModelScope.launch(Dispatchers.Main) {
        val stack = LinkedList<PresetListEntryFilter>().apply {
            filterStack.value?.let {
                if (addToQueue) addAll(it)
            }
            add(filter)
        }
        filterStack.value = stack

        viewModelScope.launch(Dispatchers.IO) {
            // Only custom filters are persisted: the name as the last main filter, and the JSON
            // under "filter_<name>", which is the pair `restoreFilter` reads back.
            if (filter is CustomFilter) {
                settings.setValue(LoaderPresetListSettings.lastMainFilterKey, filter.name)
                settings.setValue(preferencesKey<String>("filter_${filter.name}"), filter.toJson2())
            }
        }
    }

    /**
     * This sets `filterStack.value` directly, so it must be called on the main thread. A stack of
     * one is left untouched and returns null. For example, [Default, A] returns A and leaves
     * [Default].
     */
    fun popFilter(): PresetListEntryFilter? {
        val stack = LinkedList<PresetListEntryFilter>().apply {
            filterStack.value?.let { addAll(it) }
        }
        if (stack.size > 1) {
            val poppedFilter = stack.pollLast() ?: return null
            filterStack.value = stack
            return poppedFilter
        }
        return null
    }

    fun rescan(presetVariant: ConfigVariants, isProUser: Boolean, externalStorageDirectory: DocumentFile?) {
        // Cancelling the previous scan keeps an older, slower scan from overwriting `packs` later.
        rescanJob?.takeIf { it.isActive }?.cancel()
        rescanJob = viewModelScope.launch(Dispatchers.IO) {
            val scanner = PresetScanner(
                getApplication(),
                currentVariant = presetVariant,
                isProUser = isProUser,
                externalStorageDirectory = externalStorageDirectory
            )
            val packs = scanner.scan()

            // Skip the entry scan when the same packs are already loaded
            val currentPacks = this@LoaderPresetListViewModel.packs.value
            // Sizes are checked first, then sorted URIs, so order differences alone do not count.
            // When the URIs match, the current packs stay in place and the new scan is dropped
            // before any entry scan.
            if (currentPacks != null && currentPacks.size == packs.size) {
                if (packs.map { it.uri }.sorted() == currentPacks.map { it.uri }.sorted()) {
                    return@launch
                }
            }

            packs.forEach { pack ->
                pack.scanEntries(
                    getApplication(),
                    object : PresetEntry.Filter {
                        override fun matches(name: String): Boolean {
                            // Case is ignored and one trailing ".zip" is dropped before the suffix
                            // test. With a suffix "_x", "Kit_X.ZIP" becomes "kit_x" and matches.
                            return name.lowercase().removeSuffix(".zip")
                                .endsWith(presetVariant.suffix)
                        }
                    }
                )
            }

            launch(Dispatchers.Main) {
                this@LoaderPresetListViewModel.packs.value = packs
            }
        }
    }

    /**
     * Rows are added in a fixed order: header view, current-space entry, featured section with its
     * packs, library header and pack list, backups, count header when there are no library packs,
     * entries, then the empty view.
     */
    fun filter(
        packs: List<PresetPack>,
        filter: PresetListEntryFilter,
        variant: ConfigVariants,
        spaceId: OnScreenSpaceId?,
        showDiscoverSection: Boolean,
        standalone: Boolean,
        hasAds: Boolean
    ) {
        if (filterJob?.isActive == true) {
            filterJob?.cancel()
        }
        filterJob = viewModelScope.launch(Dispatchers.Default) {
            val list = ArrayList<ListItem>()
            // Null when nothing matches or the filter is not visible, which also suppresses the
            // library header and pack list.
            val resultPacks = filterPacksAsync(packs, getApplication(), filter).takeIf {
                it.isNotEmpty() && filter.isVisible
            }
            val filteredPacks = resultPacks?.let {
                // `FeaturedPresetPack` instances are kept out of the library pack list.
                filterEntries(it.filterNot { pack -> pack is FeaturedPresetPack }, getApplication(), filter)
            }
            // Entries from every pack are filtered as one flat list and then sorted; null when
            // nothing matches.
            val resultEntriesList: List<ListItem>? = filterPacksAsync(packs.flatMap { it.entries }, getApplication(), filter).takeIf {
                it.isNotEmpty()
            }?.let {
                filterEntries(it, getApplication(), filter)
            }?.let {
                if (hasAds) {
                    val listWithAds = ArrayList<ListItem>()
                    it.forEachIndexed { index, item ->
                        listWithAds.add(item)
                        // An ad follows indices 0, 4, 8 and so on. Six entries become e0, ad, e1,
                        // e2, e3, e4, ad, e5, which is eight rows. Header counts skip the ads.
                        if (index % 4 == 0) {
                            listWithAds.add(AdEntry())
                        }
                    }
                    listWithAds
                } else {
                    it
                }
            }

            val headerItem = filter.getHeaderView(getApplication())
            if (headerItem != null) {
                list.add(headerItem)
            }

            // The current-space row appears only when the filter enables recents, the screen is
            // not standalone, and a `PackEntry` in `PresetSources` has the same space id.
            val activeSpaceId = spaceId?.takeIf { filter.isRecentEnabled && !standalone }
            if (activeSpaceId != null) {
                val currentSpaceHeader =
                    PresetSources.getSources(getApplication()).asSequence().filterIsInstance<PackEntry>()
                        .find { it.spaceId == activeSpaceId }?.let { CurrentSpaceEntry(it) }
                if (currentSpaceHeader != null) {
                    list.add(currentSpaceHeader)
                }
            }

            var featuredPacks = filterPacksAsync(packs, getApplication(), filter)
            // The featured section needs the discover toggle on, a filter with favorites enabled,
            // and at least one surviving `DiscoverPack`; otherwise nothing is added.
            if (showDiscoverSection && featuredPacks.isNotEmpty() && filter.isFaveEnabled) {
                featuredPacks = featuredPacks.filterIsInstance<DiscoverPack>()
                if (featuredPacks.isNotEmpty()) {
                    featuredPacks = filterEntries(featuredPacks, getApplication(), filter)
                    list.add(
                        FeaturedSection(
                            getStringResource(R.string.loader_section_packs_featured),
                            DiscoverFilter()
                        )
                    )
                    list.add(PackList(featuredPacks))
                }
            }

            if (filteredPacks != null) {
                if (filter.isLibraryEnabled) {
                    // With 3 packs and 12 non-ad entries the title reads "<packs label> 3 -
                    // <variant title> 12".
                    val criteriaCount = filter.criteriaCount
                    list.add(
                        HeaderEntry(
                            String.format(
                                "%s %d - %s %d",
                                getStringResource(R.string.loader_section_packs),
                                filteredPacks.size,
                                getStringResource(variant.titleResId),
                                resultEntriesList?.count { entry -> entry !is AdEntry } ?: 0
                            ),
                            getStringResource(R.string.loader_section_installed_packs),
                            true,
                            true,
                            criteriaCount
                        )
                    )
                }
                list.add(PackList(filteredPacks))
            }

            // Add backed-up entries
            if (filter.isBackupsEnabled) {
                // Backups are the packs filtered again with the same filter and sorted. They are
                // added as single rows, not wrapped in a `PackList`.
                val backups = filterPacksAsync(packs, getApplication(), filter)
                if (backups.isNotEmpty()) {
                    list.addAll(filterEntries(backups, getApplication(), filter))
                }
            }

            // When the library is enabled but no pack survived, this header shows the entry count
            // instead.
            if ((filteredPacks == null || filteredPacks.isEmpty()) && filter.isLibraryEnabled) {
                val filterHeader: HeaderEntry = HeaderEntry(
                    getStringResource(
                        R.string.item_count,
                        resultEntriesList?.count { entry -> entry !is AdEntry } ?: 0
                    ),
                    getStringResource(variant.titleResId),
                    false,
                    false,
                    filter.criteriaCount
                )
                list.add(filterHeader)
            }

            if (resultEntriesList != null) {
                list.addAll(resultEntriesList)
            }
            // The empty view appears only when neither entries nor packs remain, and only if the
            // filter supplies one.
            if (resultEntriesList.isNullOrEmpty() && filteredPacks.isNullOrEmpty()) {
                filter.getEmptyView(getApplication())?.also {
                    list.add(it)
                }
            }

            // The diff runs here on Default against the previously posted list, keeping that work
            // off the main thread.
            val diffResult = filterResult.value?.second?.let {
                DiffUtil.calculateDiff(
                    FilteredEntries(
                        it, list
                    )
                )
            }
            launch(Dispatchers.Main) {
                filterResult.value = Pair(diffResult, list)
            }
        }
    }

    private fun parseFilter(filterName: String, configData: String?): CustomFilter? {
        // Null `configData` gives a null json, so the filter is created with a null sorter and no
        // matchers.
        val json = configData?.let { JsonUtils.fromJson(configData, JsonObject::class.java) }
        val customSorter = json?.getString("custom_sorter")

        return PresetListEntryFilter.create(
            filterName,
            customSorter,
            json?.getArray("custom_matchers")?.map { it.asString } ?: emptyList()
        ) as? CustomFilter
    }

    /**
     * A URI already present is removed; otherwise it goes to the front. Only the first 100 are
     * stored, and the saved set then flows back into `favoriteUris` via `loadPreferences`.
     */
    fun toggleFave(uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        val favorite = favoriteUris.value.orEmpty().toMutableList().also {
            if (it.contains(uri)) it.remove(uri) else it.add(0, uri)
        }
        settings.setValue(LoaderPresetListSettings.faveListKey, (favorite.map { uri -> uri.toString() }.take(100)).toSet())
    }

    fun toggleShowDiscoverSection() = viewModelScope.launch(Dispatchers.IO) {
        // A null current value counts as shown, so the first toggle stores false.
        settings.setValue(LoaderPresetListSettings.showDiscoverKey, !(showDiscoverSection.value ?: true))
    }

    fun addRecent(uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        // The new URI is prepended without removing an older copy. `take(100)` runs before
        // `toSet`, so duplicates collapse after the cut, and the stored set can hold fewer than
        // 100 URIs.
        val recents = recentUris.value.orEmpty().toMutableList().apply { add(0, uri) }
        settings.setValue(LoaderPresetListSettings.recentListKey, (recents.map { uri -> uri.toString() }.take(100)).toSet())
    }

    private fun <T : PresetItem> filterEntries(
        items: List<T>,
        context: Context,
        filter: PresetListEntryFilter
    ): List<T> {
        // Delegates to `filter.sort`; the selection step lives in `filterPacksAsync`.
        return filter.sort(context, items)
    }

    private suspend fun <T : PresetItem> filterPacksAsync(
        items: List<T>,
        context: Context,
        filter: PresetListEntryFilter
    ): List<T> {
        // Delegates to `filter.filter`, which is suspending, so this must run inside a coroutine
        // such as the one in `filter`.
        return filter.filter(context, items)
    }

    private fun getStringResource(@StringRes stringResId: Int, vararg formatArgs: Any): String {
        // Resolves against the application context, with `formatArgs` filling the format
        // placeholders of the resource.
        return getApplication<Application>().getString(stringResId, *formatArgs)
    }
}
