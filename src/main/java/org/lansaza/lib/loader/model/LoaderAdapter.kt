/*
 * Feeds a RecyclerView with a mixed list of loader items, giving each ListItem subtype its own
 * card and holder. getItemViewType maps an item's class to one of fourteen view-type constants.
 * onCreateViewHolder builds the matching holder and wires its clicks to LoaderCallback, and
 * onBindViewHolder casts the item back to the type that holder expects. These three steps must
 * stay paired, so a new item type needs a constant, a branch in each when and a holder. Entry and
 * pack clicks pass through the private dispatch methods, which choose between a local store action
 * and a plain open or select from the pack's install and availability flags.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import fc.R
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.ActionButtons
import org.lansaza.lib.loader.data.AdEntry
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.data.EmptyListItem
import org.lansaza.lib.loader.data.FeaturedPresetPack
import org.lansaza.lib.loader.data.FeaturedSection
import org.lansaza.lib.loader.data.HeaderEntry
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.PackEntry
import org.lansaza.lib.loader.data.PackHeader
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.data.PickStorage
import org.lansaza.lib.loader.data.PresetEntry
import org.lansaza.lib.loader.data.PresetFeatureFilter
import org.lansaza.lib.loader.data.PresetPack
import org.lansaza.lib.loader.data.TextHeader
import org.lansaza.lib.loader.data.TextHeaderItem
import org.lansaza.lib.loader.model.filter.DefaultPresetListEntryFilter
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.loader.widget.PackHeaderCard
import org.lansaza.lib.loader.widget.PresetFeaturesFilterCard
import org.lansaza.lib.loader.widget.PresetPackListCard
import org.lansaza.lib.loader.widget.SectionFilterHeaderCard

class LoaderAdapter(private val callback: LoaderCallback) : RecyclerView.Adapter<LoaderViewHolder<out LoaderCard>>() {

    /**
     * Assigning a new list makes the whole RecyclerView rebind through notifyDataSetChanged, with
     * no diffing, so every visible row is bound again.
     */
    var items: List<ListItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * isCompact, divider and style are read only when PackEntry and PresetEntry rows are bound,
     * and setting them triggers no refresh. A change therefore shows only on rows bound
     * afterwards, for example after items is assigned again.
     */
    var isCompact: Boolean = false
    var divider: Drawable? = null
    var style: LoaderListViewStyle = LoaderListViewStyle.NORMAL
    /**
     * Read only when a pack-list card is created, so a later change does not reach pack-list
     * holders that already exist.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null

    override fun onBindViewHolder(holder: LoaderViewHolder<out LoaderCard>, position: Int) {
        // Dispatches on the holder's class and casts the item at the same position to the type
        // that holder was created for. The cast holds only while getItemViewType and
        // onCreateViewHolder pair each item class with this holder. A holder matching no branch is
        // left unbound.
        when (holder) {
            is CurrentSpaceEntryHolder -> {
                holder.bind(items[position] as CurrentSpaceEntry)
            }
            is EntryCardHolder -> {
                holder.bind(items[position] as PackEntry, divider, style, isCompact)
            }
            is PresetEntryCardHolder -> {
                holder.bind(items[position] as PresetEntry, divider, style, isCompact)
            }
            is PackListHolder -> {
                holder.bind(items[position] as PackList)
            }
            is PresetPackCardHolder -> {
                // This click goes straight to openPack, so unlike pack-list cards it never takes
                // the local store route in dispatchPackAction.
                holder.bind(items[position] as PresetPack, true) { callback.openPack(items[position] as PresetPack) }
            }
            is ListFilterHeaderHolder -> {
                holder.bind(items[position] as HeaderEntry)
            }
            is PackHeaderHolder -> {
                holder.bind(items[position] as PackHeader)
            }
            is ActionButtonsHolder -> {
                holder.bind(items[position] as ActionButtons)
            }
            is SectionFilterHolder -> {
                holder.bind(items[position] as FeaturedSection)
            }
            is PresetFeaturesFilterCardHolder -> {
                holder.bind(items[position] as PresetFeatureFilter)
            }
            is EmptyListItemHolder -> {
                holder.bind(items[position] as EmptyListItem)
            }
            is TextHeaderHolder -> {
                holder.bind(items[position] as TextHeaderItem)
            }
            is AdsHolder -> {
                holder.bind(items[position] as AdEntry)
            }
            is PickStorageHolder -> {
                holder.bind(items[position] as PickStorage)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoaderViewHolder<out LoaderCard> {
        val inflater = LayoutInflater.from(parent.context)
        // Each branch builds the card for one view type and wires its holder's callbacks to
        // LoaderCallback, some of them through the private dispatch methods below.
        val viewHolder: LoaderViewHolder<out LoaderCard> = when (viewType) {
            VIEW_TYPE_PACK_LIST -> PackListHolder(PresetPackListCard(parent.context).apply {
                this@LoaderAdapter.itemDecoration?.let { setItemDecoration(it) }
            }) { pack ->
                dispatchPackAction(pack)
            }
            // Entry clicks are routed through dispatchEntryAction and dispatchPresetEntry, and
            // pack clicks through dispatchPackAction. The trailing lambda asks the callback
            // whether the entry is selected.
            VIEW_TYPE_PRESET_ENTRY -> PresetEntryCardHolder(
                inflater.inflate(R.layout.k_loader_card_preset_entry, parent, false) as LoaderCard,
                { entry -> dispatchEntryAction(entry) },
                { entry -> dispatchPresetEntry(entry) },
                { entry -> callback.entryMenuAction(entry) },
                { pack -> dispatchPackAction(pack) }
            ) { entry -> callback.isEntrySelected(entry) }
            // Uses the same layout as preset entries, but all three callbacks go to LoaderCallback
            // directly, without the dispatch routing.
            VIEW_TYPE_PACK_ENTRY -> EntryCardHolder(
                inflater.inflate(R.layout.k_loader_card_preset_entry, parent, false) as LoaderCard,
                { callback.packMenuAction(it) },
                { callback.packSelected(it) },
                { callback.packEntryAction(it) }
            )
            VIEW_TYPE_SECTION_FILTER -> SectionFilterHolder(
                SectionFilterHeaderCard(parent.context)
            ) { callback.filterSelected(it) }
            // The second callback resets filtering by passing a fresh DefaultPresetListEntryFilter
            // to filterSelected.
            VIEW_TYPE_LIST_FILTER_HEADER -> ListFilterHeaderHolder(
                inflater.inflate(R.layout.k_loader_card_preset_list_filter_header, parent, false) as LoaderCard,
                { callback.filterChanged() },
                { callback.filterSelected(DefaultPresetListEntryFilter()) }
            )
            VIEW_TYPE_ACTION_BUTTONS -> ActionButtonsHolder(inflater.inflate(R.layout.k_loader_card_action_buttons, parent, false) as LoaderCard) {
                callback.onItemClick(it)
            }
            VIEW_TYPE_PACK_HEADER -> PackHeaderHolder(PackHeaderCard(parent.context),
                { callback.packPurchase(it) },
                { callback.packUrlAction(it) })
            // Widens the inner card_main view to match the parent and marks the card full span
            // here, before the common step below copies isFullSpan into the layout params.
            VIEW_TYPE_PRESET_PACK -> PresetPackCardHolder((inflater.inflate(R.layout.k_loader_card_preset_pack, parent, false) as LoaderCard).apply {
                val layoutParams = findViewById<CardView>(R.id.card_main).layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                findViewById<CardView>(R.id.card_main).layoutParams = layoutParams
                setFullSpan(true)
            })
            VIEW_TYPE_FEATURES_FILTER ->  {
                PresetFeaturesFilterCardHolder(PresetFeaturesFilterCard(parent.context)) {
                    callback.onFeatureSelected(it)
                }
            }
            VIEW_TYPE_CURRENT_SPACE_ENTRY ->
                CurrentSpaceEntryHolder(
                    inflater.inflate(R.layout.k_loader_card_current_space_entry, parent, false) as LoaderCard,
                    { callback.currentSpaceImport(it) },
                    { callback.currentSpaceExport(it) }
                )
            VIEW_TYPE_EMPTY_ITEM ->
                EmptyListItemHolder(
                    inflater.inflate(R.layout.k_loader_card_empty_list_item_entry, parent, false) as LoaderCard
                )
            VIEW_TYPE_TEXT_HEADER ->
                TextHeaderHolder(
                    inflater.inflate(R.layout.k_loader_card_text_header, parent, false) as LoaderCard
                )

            VIEW_TYPE_ADS ->
                    AdsHolder(
                        inflater.inflate(R.layout.k_loader_card_ads_entry, parent, false) as LoaderCard
                    )
            // The action uses nothing from the item and only asks the callback for a storage path.
            VIEW_TYPE_PICK_STORAGE -> PickStorageHolder(
                inflater.inflate(R.layout.k_loader_card_pick_storage_entry, parent, false) as LoaderCard
            ) {
                callback.pickStoragePathRequest()
            }
            else -> throw RuntimeException("Invalid item view type $viewType")
        }
        // Every LoaderCard gets StaggeredGridLayoutManager params with full width and wrapped
        // height, and the card's own isFullSpan flag decides whether it stretches over all
        // columns. A preset pack card, set full span above, therefore takes a whole row.
        val itemView = viewHolder.itemView
        if (itemView is LoaderCard) {
            itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                isFullSpan = itemView.isFullSpan
            }
        }
        return viewHolder
    }

    override fun onViewRecycled(holder: LoaderViewHolder<out LoaderCard>) {
        // The holder's own recycle runs first, each time RecyclerView recycles a row, before the
        // base class handling.
        holder.recycle()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The first matching branch wins, so an item class that extends two of these types takes
        // the earlier constant. Any other ListItem throws, naming its class, value and position.
        return when(val item = items[position]) {
            is CurrentSpaceEntry -> VIEW_TYPE_CURRENT_SPACE_ENTRY
            is PackEntry -> VIEW_TYPE_PACK_ENTRY
            is PackList -> VIEW_TYPE_PACK_LIST
            is PresetPack -> VIEW_TYPE_PRESET_PACK
            is PresetEntry -> VIEW_TYPE_PRESET_ENTRY
            is FeaturedSection -> VIEW_TYPE_SECTION_FILTER
            is HeaderEntry -> VIEW_TYPE_LIST_FILTER_HEADER
            is ActionButtons -> VIEW_TYPE_ACTION_BUTTONS
            is PackHeader -> VIEW_TYPE_PACK_HEADER
            is PresetFeatureFilter -> VIEW_TYPE_FEATURES_FILTER
            is EmptyListItem -> VIEW_TYPE_EMPTY_ITEM
            is TextHeader -> VIEW_TYPE_TEXT_HEADER
            is AdEntry -> VIEW_TYPE_ADS
            is PickStorage -> VIEW_TYPE_PICK_STORAGE
            else -> throw RuntimeException("Invalid item type ${item::class} $item at $position")
        }
    }

    // Entries of APK packs are routed to the pack, all others to the entry itself
    private fun dispatchPresetEntry(entry: PresetEntry) {
        if(entry.pack is APKPresetPack) {
            callback.packUrlAction(entry.pack)
        } else {
            callback.entryAction(entry)
        }
    }

    /**
     * Takes the store route only when the entry's pack is not installed but is available. With
     * installed=false and available=true it calls entryLocalStoreAction. With installed=false and
     * available=false, or with any installed pack, it falls through to entrySelected.
     */
    private fun dispatchEntryAction(entry: PresetEntry) {
        if(!entry.pack.info.isInstalled && entry.pack.info.isAvailable) {
            callback.entryLocalStoreAction(entry)
        } else {
            callback.entrySelected(entry)
        }
    }

    // Only featured packs can take the store route, any other pack is opened
    private fun dispatchPackAction(pack: PresetPack) {
        // For example, a FeaturedPresetPack with installed=false and available=true goes to
        // packLocalStoreAction. The same flags on a plain PresetPack, or an installed featured
        // pack, open the pack instead.
        if(pack is FeaturedPresetPack && !pack.info.isInstalled && pack.info.isAvailable) {
            callback.packLocalStoreAction(pack)
        } else {
            callback.openPack(pack)
        }
    }

    companion object {
        /**
         * The values only need to be distinct from one another. They tie getItemViewType to
         * onCreateViewHolder, and RecyclerView compares them to reuse holders across rows of the
         * same type.
         */
        private const val VIEW_TYPE_PACK_LIST = 1
        private const val VIEW_TYPE_PRESET_ENTRY = 2
        private const val VIEW_TYPE_PACK_ENTRY = 3
        private const val VIEW_TYPE_SECTION_FILTER = 4
        private const val VIEW_TYPE_LIST_FILTER_HEADER = 5
        private const val VIEW_TYPE_ACTION_BUTTONS = 6
        private const val VIEW_TYPE_PACK_HEADER = 7
        private const val VIEW_TYPE_PRESET_PACK = 8
        private const val VIEW_TYPE_FEATURES_FILTER = 9
        private const val VIEW_TYPE_CURRENT_SPACE_ENTRY = 10
        private const val VIEW_TYPE_EMPTY_ITEM = 11
        private const val VIEW_TYPE_TEXT_HEADER = 12
        private const val VIEW_TYPE_ADS = 13
        private const val VIEW_TYPE_PICK_STORAGE = 14
    }
}
