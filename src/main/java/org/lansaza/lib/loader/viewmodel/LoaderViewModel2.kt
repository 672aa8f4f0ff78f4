/*
 * Holds the state of a pack loader screen: a stack of list filters, the loaded packs, the built
 * section list with its diff, and the pinned, recent and expanded settings. applyVariant loads
 * packs for a variant into packs, and a caller then passes those packs and the top filter to
 * loadPacks. loadPacks builds the rows on a background dispatcher and publishes them on Main
 * together with a DiffUtil result. Pushed named filters are stored in the repository and read back
 * by loadFilter. The write methods only change the repository, so pinnedUris, recentUris and
 * expanded change only once observeStates is running.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import com.google.gson.JsonObject
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.config.SpaceId
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.loader.LoaderItemSource
import org.lansaza.lib.loader.PackLoader
import org.lansaza.lib.loader.PackRepository
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.AdSlot
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.FeaturedItem
import org.lansaza.lib.loader.data.FeaturedPackage
import org.lansaza.lib.loader.data.FilterTitleEntry
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.data.PlaceholderEntry
import org.lansaza.lib.loader.data.PresetLoader
import org.lansaza.lib.loader.data.TextRow
import org.lansaza.lib.loader.model.PackDiffCallback
import org.lansaza.lib.loader.model.filter.ExploreFilter
import org.lansaza.lib.loader.model.filter.FeaturedFilter
import org.lansaza.lib.loader.model.filter.ListFilter
import org.lansaza.lib.loader.model.filter.NamedFilter
import org.lansaza.lib.utils.getArray
import org.lansaza.lib.utils.getString
import org.lansaza.lib.utils.parseOrNull
import resources.R

class LoaderViewModel2(application: Application) : AndroidViewModel(application) {

    val repository: PackRepository by lazy {
        PackRepository.getInstance(application)
    }

    /**
     * Each holds the last launched job so that a new call cancels a build still in progress and
     * only the newest result is published.
     */
    private var packsJob: Job? = null
    private var variantJob: Job? = null

    /**
     * Written only by observeStates; addRecentUri and toggleFavorite read these as the base for
     * their next stored value.
     */
    val pinnedUris: MutableLiveData<HashSet<Uri>> = MutableLiveData(HashSet())
    val recentUris: MutableLiveData<HashSet<Uri>> = MutableLiveData(HashSet())
    val packs: MutableLiveData<List<DataPack>> = MutableLiveData(emptyList())
    val expanded: MutableLiveData<Boolean> = MutableLiveData(true)
    /**
     * Starts as a null diff with an empty list, so the first build is already diffed against an
     * empty list.
     */
    val sectionItems: MutableLiveData<Pair<DiffUtil.DiffResult?, List<DataItem>>> =
        MutableLiveData(Pair(null, emptyList()))

    /**
     * The bottom entry is never removed by popFilter, so the stack holds at least one filter while
     * only these methods change it.
     */
    var filterStack: MutableLiveData<List<ListFilter>> = MutableLiveData(listOf(ExploreFilter()))

    /**
     * Works on a copy so observers receive a new list. With [Explore, X] it returns X and leaves
     * [Explore]; with only [Explore] it returns null and changes nothing.
     */
    fun popFilter(): ListFilter? {
        val stack: LinkedList<ListFilter> = LinkedList()
        filterStack.value?.let(stack::addAll)
        if (stack.size > 1) {
            stack.pollLast()?.also {
                // Setting value directly needs the main thread, so popFilter has to be called from
                // it.
                filterStack.value = stack
                return it
            }
        }
        return null
    }

    /**
     * With push false the whole stack is replaced by the single filter. The stack is set on Main,
     * and named filters are then stored on IO as the current name plus their config under
     * "filter_<name>".
     */
    fun pushFilter(filter: ListFilter, push: Boolean = true) = viewModelScope.launch(Dispatchers.Main) {
        val stack: MutableList<ListFilter> = LinkedList()
        filterStack.value?.let { if (push) stack.addAll(it) }
        stack.add(filter)
        filterStack.value = stack

        viewModelScope.launch(Dispatchers.IO) {
            if (filter is NamedFilter) {
                repository.set(PackRepository.filterNameKey(), filter.name)
                repository.set(stringPreferencesKey("filter_${filter.name}"), filter.configJson)
            }
        }
    }

    fun loadFilter(name: String?) = viewModelScope.launch(Dispatchers.IO) {
        // Falls back from the given name to the stored name and then to "explore".
        val filterName = name ?: repository[PackRepository.filterNameKey()] ?: "explore"
        val config = repository[stringPreferencesKey("filter_$filterName")]
        val filter = parseFilter(filterName, config)
        // When parsing yields no NamedFilter the stack is left unchanged.
        if (filter != null) {
            pushFilter(filter, false)
        }
    }

    /**
     * Cancels an earlier variant load and loads packs on IO, including demo packs when applyLoaded
     * is true.
     */
    fun applyVariant(variant: PresetVariant, applyLoaded: Boolean, addonFolder: DocumentFile?) {
        variantJob?.takeIf { it.isActive }?.cancel()
        variantJob = viewModelScope.launch(Dispatchers.IO) {
            val presetLoaders = PackLoader(
                context = getApplication<Application>(),
                variant = variant,
                includeDemo = applyLoaded,
                addonFolder = addonFolder
            ).load().also {
                // skip load if identical
                val current = packs.value
                // Only URIs are compared: current [b, a] and new [a, b] sort to the same list, so
                // the launch returns and neither pack contents nor packs are updated.
                if (current != null && current.size == it.size) {
                    val a = it.map { p -> p.uri }.sorted()
                    val b = current.map { p -> p.uri }.sorted()
                    if (a == b) return@launch
                }
            }
            // Load presets (light weight load on IO Dispatchers)
            presetLoaders
                .forEach {
                    it.update(getApplication<Application>(), object : PresetLoader.NameFilter {
                        override fun accept(name: String): Boolean {
                            // The name is lowercased before ".zip" is removed, so "Name.ZIP" loses
                            // the suffix too; since the name is lowercase, a fileExtension with
                            // uppercase letters never matches.
                            return name.lowercase().removeSuffix(".zip").endsWith(variant.fileExtension)
                        }
                    })
                }

            // Notify data change on Main thread
            launch(Dispatchers.Main) {
                packs.value = presetLoaders
            }
        }
    }

    /**
     * Builds rows in this order: action item, current space entry, featured carousel, installed
     * header and PackList, matching pack rows, preset header, presets, empty item.
     */
    fun loadPacks(
        packs: List<DataPack>,
        filter: ListFilter,
        variant: PresetVariant,
        spaceId: SpaceId?,
        showFeatures: Boolean,
        onlyEditable: Boolean,
        useInlineAds: Boolean,
    ) {
        packsJob?.takeIf { it.isActive }?.cancel()
        packsJob = viewModelScope.launch(Dispatchers.Default) {
            val builtItems = mutableListOf<DataItem>()

            // Null when nothing matches or the filter isn't sectioned, which removes the whole
            // installed section.
            val items = packs.filterItemsAsync(getApplication<Application>(), filter)
                .ifEmpty { null }
                ?.takeIf { filter.isSectioned }

            var installedItems = items?.let {
                // Featured items are dropped before the synchronous filter pass.
                it.filter { item -> item !is FeaturedItem }.filterItems(getApplication<Application>(), filter)
            }

            // Presets are all items of every pack, flattened, then filtered in two passes.
            val presetItems = packs
                .flatMap { it.items }
                .filterItemsAsync(getApplication<Application>(), filter)
                .ifEmpty { null }
                ?.filterItems(getApplication<Application>(), filter)
                ?.let {
                    if (useInlineAds) {
                        // Insert an ad slot (or a placeholder) after every second preset
                        val withAds = mutableListOf<DataItem>()
                        it.forEachIndexed { index, item ->
                            withAds.add(item as PresetLoader)
                            // Odd indices put a slot after each pair: p0 p1 slot p2 p3 slot.
                            // AdSlot takes index / 3, so indices 1, 3, 5, 7 give 0, 1, 1, 2.
                            if (index % 2 == 1) {
                                if (BuildEnv.ADS) {
                                    withAds.add(AdSlot(index / 3))
                                } else {
                                    withAds.add(PlaceholderEntry())
                                }
                            }
                        }
                        withAds
                    } else it
                }

            filter.createActionItem(getApplication<Application>())?.also(builtItems::add)

            // Add the current space entry if presets are selectable
            if (spaceId != null && filter.isPresetSelectable && !onlyEditable) {
                // Nothing is added when no ActiveSpaceEntry has the given id.
                LoaderItemSource
                    .getItems(getApplication<Application>())
                    .filterIsInstance(ActiveSpaceEntry::class.java)
                    .find { it.id == spaceId }
                    ?.also { builtItems.add(CurrentSpaceEntry(it)) }
            }

            // Add featured carousel
            packs
                .filterItemsAsync(getApplication<Application>(), filter)
                .takeIf { showFeatures && it.isNotEmpty() && filter.isFeatured }
                ?.filterIsInstance<FeaturedPackage>()
                ?.takeIf { it.isNotEmpty() }
                ?.filterItems(getApplication<Application>(), filter)
                ?.let {
                    // Reached only when features are shown, the filter is featured and at least
                    // one FeaturedPackage is present after filtering.
                    builtItems.add(
                        FilterTitleEntry(
                            title = getFormattedString(R.string.loader_section_packs_featured),
                            filter = FeaturedFilter()
                        )
                    )
                    builtItems.add(PackList(it))
                }

            // Add section title if we have installed items
            installedItems?.let {

                // Section header with pack and preset counts
                if (filter.hasSectionRows()) {
                    val customFilterCount = filter.getCustomFilterCount()
                    val packText = getFormattedString(R.string.loader_section_packs)
                    val rowText = getFormattedString(R.string.loader_section_installed_packs)
                    // Placeholder and ad entries are left out of the count.
                    val presetVariantSize = presetItems?.count { it !is PlaceholderEntry && it !is AdSlot } ?: 0
                    // With 3 packs and 10 presets this gives "<packs> 3 - <plural name> 10", using
                    // the default locale.
                    val title = String.format(
                        "%s %d - %s %d",
                        packText,
                        it.size,
                        getFormattedString(variant.pluralFriendlyNameResId),
                        presetVariantSize
                    )

                    builtItems.add(
                        TextRow(
                            text = title,
                            title = rowText,
                            hasTopDivider = true,
                            hasExpandAction = true,
                            customFilterCount = customFilterCount
                        )
                    )
                }
                builtItems.add(PackList(it))
            }

            // Add all matching packs
            if (filter.showsInstalled) {
                // These packs are added as individual rows, independent of isSectioned and of the
                // installed PackList.
                packs
                    .filterItemsAsync(getApplication<Application>(), filter)
                    .ifEmpty { null }
                    ?.filterItems(getApplication<Application>(), filter)
                    ?.also(builtItems::addAll)
            }

            // The preset header replaces the installed header when there is no installed section.
            if ((installedItems == null || installedItems.isEmpty()) && filter.hasSectionRows()) {
                val customFilterCount = filter.getCustomFilterCount()
                val variantText = getFormattedString(variant.pluralFriendlyNameResId)
                val presetSize = presetItems?.count { it !is PlaceholderEntry && it !is AdSlot } ?: 0
                val title = getFormattedString(R.string.item_count, presetSize)
                builtItems.add(
                    TextRow(
                        text = title,
                        title = variantText,
                        hasTopDivider = false,
                        hasExpandAction = false,
                        customFilterCount = customFilterCount
                    )
                )
            }

            presetItems?.let { builtItems.addAll(it) }

            // Both lists empty or null means the filter's empty item, if any, ends the list.
            if ((installedItems == null || installedItems.size == 0) &&
                (presetItems == null || presetItems.size == 0)
            ) {
                filter.createEmptyItem(getApplication<Application>())?.also(builtItems::add)
            }

            // The diff is calculated off the main thread against the list now published, and is
            // published together with the new list in one value.
            val diff = sectionItems.value?.second?.let {
                DiffUtil.calculateDiff(PackDiffCallback(it, builtItems))
            }
            launch(Dispatchers.Main) {
                sectionItems.value = Pair(diff, builtItems)
            }
        }
    }

    /**
     * Stores a set of strings; the LiveData updates only through observeStates.
     */
    fun addRecentUri(uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        // The new URI goes first, but the rest follow HashSet order, so the cap does not keep the
        // most recent ones.
        val hashSet = recentUris.value.orEmpty().toMutableList()
        hashSet.add(0, uri)
        hashSet.map {
            it.toString()
        }.take(100).toSet().also {
            repository.set(PackRepository.recentUrisKey(), it)
        }
    }

    fun toggleFavorite(uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        val hashSet = pinnedUris.value.orEmpty().toMutableList()
        // Present means remove, absent means add at the front; the same 100-entry cap is then
        // applied before storing.
        if (hashSet.contains(uri)) {
            hashSet.remove(uri)
        } else {
            hashSet.add(0, uri)
        }
        hashSet.map { it.toString() }
            .take(100)
            .toSet()
            .also {
                repository.set(PackRepository.pinnedUrisKey(), it)
            }
    }

    fun toggleExpanded() = viewModelScope.launch(Dispatchers.IO) {
        // A missing value counts as expanded, so the first toggle stores false.
        val isExpanded = expanded.value ?: true
        repository.set(PackRepository.expandedKey(), !isExpanded)
    }

    /**
     * Delegates to the filter's suspending pass; filterItems below uses its synchronous pass, and
     * loadPacks often runs one after the other.
     */
    private suspend fun <T : BaseLoaderEntry> List<T>.filterItemsAsync(
        context: Context,
        filter: ListFilter
    ): List<T> {
        return filter.filterAsync(context, this)
    }

    private fun <T : BaseLoaderEntry> List<T>.filterItems(context: Context, filter: ListFilter): List<T> {
        return filter.filter(context, this)
    }

    /**
     * The collect runs until the view model is cleared, and each call adds another collector;
     * every emission copies the three settings on Main.
     */
    fun observeStates() = viewModelScope.launch(Dispatchers.IO) {
        repository.observe().collect {
            viewModelScope.launch(Dispatchers.Main) {
                expanded.value = it.isExpanded
                recentUris.value = it.recentUris
                pinnedUris.value = it.pinnedUris
            }
        }
    }

    /**
     * A null config passes no sorter and an empty matcher list; a created filter that is not a
     * NamedFilter yields null.
     */
    private fun parseFilter(name: String, config: String?): NamedFilter? {
        val parsedConfig = config?.parseOrNull(JsonObject::class.java)
        return ListFilter.create(
            name = name,
            customSorter = parsedConfig?.getString("custom_sorter"),
            matchers = parsedConfig?.getArray("custom_matchers")
                ?.map { it.asString }
                ?: emptyList()
        ) as? NamedFilter
    }

    /**
     * Resolves the string through the application context, filling in any format arguments.
     */
    private fun getFormattedString(@StringRes id: Int, vararg args: Any) =
        getApplication<Application>().getString(id, *args)
}
