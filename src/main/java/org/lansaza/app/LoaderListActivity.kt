/*
 * Three view models drive the list: LoaderViewModel2 holds the packs found and a stack of filters,
 * LoaderListViewModel holds the active spaces, and LoaderViewModel holds the list style and
 * background. Any change to the packs or the filter stack calls reload, which has loadPacks
 * rebuild sectionItems; showItems then joins the spaces and those items into the adapter. The
 * filter bar sets the base filter, a search or a pack click pushes a filter above it, and Back
 * pops them. In picker mode, spaces and featured packs are left out, only editable presets are
 * listed, and opening one ends the activity with its URI.
 */
package org.lansaza.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.lansaza.config.AppConstants
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.SpaceId
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppContext
import org.lansaza.lib.extensions.findByPath
import org.lansaza.lib.extensions.getDisplayName
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.BaseLoaderEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.KustomUri
import org.lansaza.lib.loader.data.PresetLoader
import org.lansaza.lib.loader.model.PackActionListener
import org.lansaza.lib.loader.model.PresetListAdapter
import org.lansaza.lib.loader.model.filter.BackupsFilter
import org.lansaza.lib.loader.model.filter.ExploreFilter
import org.lansaza.lib.loader.model.filter.LibraryFilter
import org.lansaza.lib.loader.model.filter.ListFilter
import org.lansaza.lib.loader.model.filter.NamedFilter
import org.lansaza.lib.loader.model.filter.PackFilter
import org.lansaza.lib.loader.model.filter.SearchFilter
import org.lansaza.lib.loader.options.LoaderListSortMode
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.viewmodel.LoaderListViewModel
import org.lansaza.lib.loader.viewmodel.LoaderViewModel
import org.lansaza.lib.loader.viewmodel.LoaderViewModel2
import org.lansaza.lib.loader.viewmodel.ZipImportViewModel
import org.lansaza.lib.loader.widget.LoaderBottomSheetSettingsDialog
import org.lansaza.lib.widget.BottomSheetMenu

/**
 * The launcher: the preset loader. It lists the active spaces, then the presets and packs that the
 * current filter (explore, library, backups, a pack or a search) picks from the installed packs,
 * the storage folder and the featured packs. Started with `org.lansaza.APP_LOADER` for a result,
 * choosing a preset returns its URI.
 */
class LoaderListActivity : AppCompatActivity(), PackActionListener {

    private lateinit var packsModel: LoaderViewModel2
    private lateinit var stylesModel: LoaderViewModel
    private lateinit var spacesModel: LoaderListViewModel
    /**
     * The adapter reports clicks back through this activity as its PackActionListener.
     */
    private val adapter = PresetListAdapter(this)

    /** True when started by another screen to pick a preset. */
    private val isPicker: Boolean
        get() = intent?.action == AppConstants.IntentActions.actionAppLoader

    /** The variant named by the caller's extension extra, else the app's own. */
    private val variant: PresetVariant by lazy {
        // Read once, on first use. An empty extension, or one that fromFileNameOrNull doesn't
        // know, falls back to the app variant's default.
        intent?.getStringExtra(AppConstants.IntentActions.IntentExtras.loaderPresetExtensionExtra)
            ?.takeIf { it.isNotEmpty() }
            ?.let { PresetVariant.fromFileNameOrNull(it) }
            ?: BuildEnv.getAppVariant().defaultPresetVariant
    }

    /** The import screen, on the preset file picked; the list is scanned again once it is done. */
    private val importScreen = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled import leaves the list as it is.
        if (it.resultCode == Activity.RESULT_OK) rescan()
    }

    /** The document picked for import: a zip goes to [ZipImportViewModel], a preset file to the import screen. */
    private val importDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@registerForActivityResult
        // Chosen by the file's display name, ignoring case, so "Pack.ZIP" also goes to zip import.
        if (uri.getDisplayName(this).endsWith(".zip", true)) {
            ViewModelProvider(this)[ZipImportViewModel::class.java].importPresetZip(variant, uri)
        } else {
            // The read grant passes access to the picked document on to the import screen.
            importScreen.launch(Intent(this, PresetImportActivity::class.java).setData(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_loader_activity)
        val provider = ViewModelProvider(this)
        packsModel = provider[LoaderViewModel2::class.java]
        stylesModel = provider[LoaderViewModel::class.java]
        spacesModel = provider[LoaderListViewModel::class.java]

        val list = findViewById<RecyclerView>(R.id.loader_list)!!
        // A single-column vertical staggered grid.
        list.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        list.adapter = adapter

        // New packs rebuild the list under the current filter.
        packsModel.packs.observe(this) { reload() }
        packsModel.filterStack.observe(this) { stack ->
            // A named filter, picked or restored, is the filter bar's choice
            (stack.lastOrNull() as? NamedFilter)?.let { named ->
                baseFilter = named
                // baseFilter is set just before the button is checked. For the library, backups
                // and explore filters, the checked-change listener this fires then sees the same
                // name and doesn't load the filter again.
                findViewById<RadioGroup>(R.id.loader_filters)!!.check(when (named.name) {
                    LibraryFilter.NAME -> R.id.loader_filter_library
                    BackupsFilter.NAME -> R.id.loader_filter_backups
                    else -> R.id.loader_filter_explore
                })
            }
            // Runs for every stack change, including packs and searches, which leave the filter
            // bar alone.
            reload()
        }
        spacesModel.items.observe(this) { showItems() }
        // A change in either source rebuilds the combined list.
        packsModel.sectionItems.observe(this) { showItems() }
        stylesModel.listViewStyle.observe(this) { style ->
            adapter.viewStyle = style ?: LoaderListViewStyle.NORMAL
            // The whole list rebinds so every item takes the new style; a null style counts as
            // NORMAL.
            adapter.notifyDataSetChanged()
        }
        stylesModel.backgroundDrawable.observe(this) { adapter.background = it }

        findViewById<SearchView>(R.id.loader_search)!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing extra, since each text change already searches.
            override fun onQueryTextSubmit(query: String?): Boolean = true

            override fun onQueryTextChange(newText: String?): Boolean {
                search(newText)
                return true
            }
        })
        // Any id other than library or backups maps to explore.
        findViewById<RadioGroup>(R.id.loader_filters)!!.setOnCheckedChangeListener { _, checkedId ->
            val name = when (checkedId) {
                R.id.loader_filter_library -> LibraryFilter.NAME
                R.id.loader_filter_backups -> BackupsFilter.NAME
                else -> ExploreFilter.NAME
            }
            // Each named filter comes back with the sort and matchers saved for it
            if (name != baseFilter.name) packsModel.loadFilter(name)
        }
        findViewById<View>(R.id.loader_settings)!!.setOnClickListener { showSettings() }

        stylesModel.observeStyles()
        packsModel.observeStates()
        packsModel.loadFilter(null)
        // Spaces are loaded only outside picker mode, matching showItems, which leaves them out
        // there.
        if (!isPicker) spacesModel.loadItems()
        // A result with an exception shows its message, any other non-null result rescans the
        // packs, and null does nothing.
        provider[ZipImportViewModel::class.java].result.observe(this) { result ->
            result?.exception?.let { showToast(it.localizedMessage) } ?: result?.let { rescan() }
        }
        // The first scan happens after every observer is attached.
        rescan()
    }

    /** Scans the packs and the storage folder for the variant's presets again. */
    private fun rescan() {
        // The same scan follows an import and a deleted preset file; the folder comes from the app
        // settings.
        packsModel.applyVariant(variant, !isPicker, AppSettings.getInstance(this).getDocumentFolder())
    }

    /** The filter picked from the filter bar, under any pack or search. */
    private var baseFilter: ListFilter = ExploreFilter()

    /**
     * The top of the filter stack; an empty or unset stack gives a fresh ExploreFilter.
     */
    private val currentFilter: ListFilter
        get() = packsModel.filterStack.value?.lastOrNull() ?: ExploreFilter()

    /** Builds the list of the current filter again from the packs found. */
    private fun reload() {
        // Picker mode hides featured packs and keeps only editable presets; no space is targeted
        // and inline ads are off.
        packsModel.loadPacks(
            packs = packsModel.packs.value.orEmpty(),
            filter = currentFilter,
            variant = variant,
            spaceId = null,
            showFeatures = !isPicker,
            onlyEditable = isPicker,
            useInlineAds = false
        )
    }

    /** Shows the active spaces, when not picking, above the filtered items. */
    private fun showItems() {
        val items = mutableListOf<DataItem>()
        // Spaces come first, then the item list, which is the second part of the sectionItems
        // pair.
        if (!isPicker) spacesModel.items.value?.let { items.addAll(it) }
        packsModel.sectionItems.value?.second?.let { items.addAll(it) }
        adapter.items = items
    }

    /** Shows the entries that match [text]; blank text goes back to the picked filter. */
    private fun search(text: String?) {
        // A blank query pushes the base filter back instead of popping, so clearing the search
        // returns to the filter bar's choice. For example, typing "clock" pushes
        // SearchFilter("clock"), and erasing it pushes baseFilter.
        packsModel.pushFilter(if (text.isNullOrBlank()) baseFilter else SearchFilter(text), false)
    }

    private fun showSettings() {
        val style = stylesModel.listViewStyle.value ?: LoaderListViewStyle.NORMAL
        // The sort mode is offered only for a sortable filter; a customSorter that names no
        // LoaderListSortMode shows DEFAULT.
        LoaderBottomSheetSettingsDialog(
            this,
            style == LoaderListViewStyle.COMPACT,
            stylesModel.backgroundStyle.value,
            sortMode = currentFilter.takeIf { it.isSortable() }?.let { filter ->
                LoaderListSortMode.values().firstOrNull { it.name == filter.customSorter } ?: LoaderListSortMode.DEFAULT
            }
        ) { id ->
            when (id) {
                R.id.action_sort -> {
                    showSort()
                    true
                }
                R.id.action_compact_view -> {
                    // Toggles between COMPACT and NORMAL and saves the choice; the listViewStyle
                    // observer redraws the list.
                    stylesModel.saveListViewStyle(
                        if (style == LoaderListViewStyle.COMPACT) LoaderListViewStyle.NORMAL else LoaderListViewStyle.COMPACT
                    )
                    false
                }
                else -> true
            }
        }.show()
    }

    /** Lets the user pick the order of the current list; the filter keeps it when saved. */
    private fun showSort() {
        val filter = currentFilter
        val dialog = BottomSheetDialog(this)
        val menu = LayoutInflater.from(this).inflate(R.layout.k_loader_bottomsheet, null) as BottomSheetMenu
        menu.setTitle(getString(R.string.action_sort))
        // Item ids are the ordinal plus one and are read back with id - 1, so the first sort mode
        // has id 1.
        LoaderListSortMode.values().forEach { menu.addItem(BottomSheetMenu.ActionItem(R.drawable.ic_filter, text = it.label(this), id = it.ordinal + 1)) }
        menu.itemClickAction = { item ->
            ListFilter.create(filter.name, LoaderListSortMode.values()[item.id - 1].name, filter.customMatchers)?.let {
                // The new filter keeps the current name and matchers with the picked sort, and
                // becomes the base filter, so a cleared search comes back to it. A null from
                // create changes nothing.
                baseFilter = it
                packsModel.pushFilter(it, false)
            }
            dialog.dismiss()
        }
        dialog.setContentView(menu)
        dialog.show()
    }

    /**
     * popFilter returning null means there was nothing left to pop.
     */
    override fun onBackPressed() {
        // Leaves a pack or a search before leaving the loader
        if (packsModel.popFilter() == null) super.onBackPressed()
    }

    override fun onPackClick(pack: DataPack) {
        // Opening a pack pushes a PackFilter, which Back pops again.
        packsModel.pushFilter(PackFilter(pack))
    }

    override fun onEntryDetails(entry: PresetLoader) {
        // Details open the entry just as a tap does.
        onEntryOpen(entry)
    }

    override fun onItemSelected(item: BaseLoaderEntry?) {
        (item as? PresetLoader)?.let { onEntryOpen(it) }
    }

    /** Picking: returns the preset's URI to the caller. */
    override fun onEntryOpen(entry: PresetLoader) {
        // Every opening is recorded as recent; outside picker mode nothing else happens here.
        packsModel.addRecentUri(entry.baseUri)
        if (isPicker) {
            // The same kfile URI goes out as the result data and as a string extra.
            val uri = KustomUri.wrap(entry.uri).toKfileUri()
            setResult(
                Activity.RESULT_OK,
                Intent().setData(uri)
                    .putExtra(AppConstants.IntentActions.IntentExtras.presetUriExtra, uri.toString())
            )
            finish()
        }
    }

    override fun onEntryFave(entry: PresetLoader) {
        packsModel.toggleFavorite(entry.baseUri)
    }

    /**
     * Favourite means pinned; an unset pinned set counts as not favourite.
     */
    override fun isEntryFave(entry: PresetLoader): Boolean =
        packsModel.pinnedUris.value?.contains(entry.baseUri) == true

    /** Uninstalls the entry's pack, or deletes the preset's file from the storage folder. */
    override fun onEntryRemove(entry: PresetLoader) {
        val pack = entry.pack
        // A preset from an installed APK pack leads to uninstalling that pack.
        if (pack is APKPresetPack) {
            onPackRemove(pack)
        } else {
            val folder = AppSettings.getInstance(this).getDocumentFolder()
            // The file is found inside the folder by the archive query parameter of the entry's
            // URI. The scan is redone only when the delete succeeded, so a missing folder or file
            // changes nothing.
            if (folder?.findByPath(entry.uri.getQueryParameter("archive"))?.delete() == true) {
                packsModel.applyVariant(variant, !isPicker, folder)
            }
        }
    }

    /** Opens the editor on the space, given as its uri. */
    override fun onSpaceEdit(spaceIdUri: String) {
        startActivity(AppContext.getEditorIntent(this, SpaceId.parseUri(spaceIdUri)))
    }

    /** Opens the editor on the active space. */
    override fun onEntryEdit(entry: ActiveSpaceEntry) {
        startActivity(AppContext.getEditorIntent(this, entry.id))
    }

    /**
     * "create_preset" opens the editor on a blank preset for the first space of the variant;
     * "import_preset" asks for a preset file or zip to import.
     */
    override fun onAction(action: String) {
        // Any type is accepted because both zip files and preset files come through this picker;
        // importDocument routes them.
        if (action == "import_preset") importDocument.launch(arrayOf("*/*"))
        if (action == "create_preset") {
            // Space 0 of the variant is used, and the action is passed as the calling-action
            // extra.
            startActivity(
                AppContext.getEditorIntent(this, SpaceId(variant, 0))
                    .putExtra(AppConstants.IntentActions.IntentExtras.editorCallingActionExtra, action)
            )
        }
    }

    override fun onPackRemove(pack: APKPresetPack) {
        // Opens the system's uninstall screen for the pack's package; removal is up to the user.
        startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pack.packageName)))
    }
}
