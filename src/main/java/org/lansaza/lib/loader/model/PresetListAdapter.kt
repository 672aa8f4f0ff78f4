/*
 * Feeds a RecyclerView a mixed list of loader rows by mapping each DataItem subtype to a view-type
 * constant, building the card and holder for that type, and binding the item at each position to
 * it. Taps from holders are routed to the PackActionListener, and license checks send a pro-only
 * pack or entry to onItemSelected instead of its usual handler. Assigning items refreshes every
 * row. itemDecoration is applied only when a pack list card is created, while background,
 * viewStyle and enabled are read each time an entry or active-space row is bound.
 */
package org.lansaza.lib.loader.model

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.ActionHeaderButtons
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.PlaceholderEntry
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.data.DataItem
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.FeaturedItem
import org.lansaza.lib.loader.data.AdSlot
import org.lansaza.lib.loader.data.PickStorageEntry
import org.lansaza.lib.loader.data.PresetLoader
import org.lansaza.lib.loader.data.PresetFeatureSet
import org.lansaza.lib.loader.data.TextRow
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.PackReference
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.data.FilterTitleEntry
import org.lansaza.lib.loader.data.TextEntry
import org.lansaza.lib.loader.data.TextHeaderEntry
import org.lansaza.lib.loader.model.filter.PackListFilter
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.loader.widget.PackHeaderCard
import org.lansaza.lib.loader.widget.PresetFeaturesFilterCard
import org.lansaza.lib.loader.widget.PresetPackListCard
import org.lansaza.lib.loader.widget.SectionFilterHeaderCard
import resources.R

@Suppress("MemberVisibilityCanBePrivate","UNCHECKED_CAST")
class PresetListAdapter(private val callback: PackActionListener) : RecyclerView.Adapter<PresetViewHolder<out LoaderCard>>() {

    /**
     * The rows in display order; getItemViewType and onBindViewHolder both index into it by
     * adapter position, so it must not change without going through this setter.
     */
    var items = emptyList<DataItem>()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Any assignment, even of an equal list, redraws every row because no diff is
            // computed.
            field = value
            notifyDataSetChanged()
        }

    /**
     * Attached to each PresetPackListCard only when that card is created, so changing it later
     * leaves cards already built unchanged.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Together with viewStyle and enabled, passed on every bind of ActiveSpaceHolder and
     * PresetEntryHolder rows, so a change shows only when those rows are bound again, for example
     * after items is reassigned.
     */
    var background: Drawable? = null
    var viewStyle: LoaderListViewStyle = LoaderListViewStyle.NORMAL
    var enabled = false

    /**
     * An entry whose pack is an APKPresetPack is reported for install; any other entry is opened.
     */
    private fun openPresetEntry(entry: PresetLoader) {
        if (entry.pack is APKPresetPack) {
            callback.onPackInstall(entry.pack as APKPresetPack)
        } else {
            callback.onEntryOpen(entry)
        }
    }

    /**
     * Only a non-pro user looking at a pack that requires pro goes to onItemSelected; for example
     * isUserPro=false and packRequiresPro=true selects the entry, while any other combination
     * opens details.
     */
    private fun handlePresetEntryClick(entry: PresetLoader) {
        if (!entry.pack.license.isUserPro && entry.pack.license.packRequiresPro) {
            callback.onItemSelected(entry)
        } else {
            callback.onEntryDetails(entry)
        }
    }

    /**
     * Applies the same license rule as entries, but only to FeaturedItem packs; every other
     * DataPack goes to onPackClick whatever its license says.
     */
    private fun handlePackClick(pack: DataPack) {
        if (pack is FeaturedItem && !pack.license.isUserPro && pack.license.packRequiresPro) {
            callback.onItemSelected(pack)
        } else {
            callback.onPackClick(pack)
        }
    }

    /**
     * Relies on the holder class, chosen in onCreateViewHolder from getItemViewType for the same
     * position, fitting the item's runtime type; a cast that does not fit throws
     * ClassCastException, and a holder class not listed here is left unbound.
     */
    override fun onBindViewHolder(holder: PresetViewHolder<out LoaderCard>, position: Int) {
        when (holder) {
            is EntryActionsHolder -> holder.bind(items[position] as CurrentSpaceEntry)
            is ActiveSpaceHolder -> holder.bind(items[position] as ActiveSpaceEntry, background, viewStyle, enabled)
            is PresetEntryHolder -> holder.bind(items[position] as PresetLoader, background, viewStyle, enabled)
            is PresetPackListHolder -> holder.bind(items[position] as PackList)
            is PresetPackHolder -> holder.bind(items[position] as DataPack) { callback.onPackClick(items[position] as DataPack) }
            is FilterHeaderHolder -> holder.bind(items[position] as TextRow)
            is PackHeaderHolder -> holder.bind(items[position] as PackReference)
            is ActionButtonsHolder -> holder.bind(items[position] as ActionHeaderButtons)
            is SectionFilterHolder -> holder.bind(items[position] as FilterTitleEntry)
            is FeaturesFilterHolder -> holder.bind(items[position] as PresetFeatureSet)
            is EmptyListHolder -> holder.bind(items[position] as EmptyListItemEntry)
            is TextCardHolder -> holder.bind(items[position] as TextEntry)
            is AdsCardHolder -> holder.showAds(items[position] as PlaceholderEntry)
            is NativeAdsHolder -> holder.bind(items[position] as AdSlot)
            is PickStorageHolder -> holder.bind(items[position] as PickStorageEntry)
        }
    }

    /**
     * Builds a new card and holder for each view type; an unknown type throws at once.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder<out LoaderCard> {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            TYPE_PRESET_PACK_LIST -> {
                val card = PresetPackListCard(parent.context)
                // The decoration is added once per created card, not on each bind.
                itemDecoration?.let { card.setItemDecoration(it) }
                PresetPackListHolder(card) { handlePackClick(it) }
            }
            // Row taps pass through the license check and pack taps through handlePackClick, while
            // remove, fave and the fave query go straight to the callback.
            TYPE_PRESET_ENTRY -> PresetEntryHolder(
                layoutInflater.inflate(R.layout.k_loader_card_preset_entry, parent, false) as LoaderCard,
                { handlePresetEntryClick(it) },
                { callback.onEntryRemove(it) },
                { callback.onEntryFave(it) },
                { handlePackClick(it) },
                { callback.isEntryFave(it) }
            )
            // Uses the same layout as preset entries but wires edit, rename, delete and share
            // actions instead.
            TYPE_ACTIVE_SPACE -> ActiveSpaceHolder(
                layoutInflater.inflate(R.layout.k_loader_card_preset_entry, parent, false) as LoaderCard,
                { callback.onEntryEdit(it) },
                { callback.onEntryRename(it) },
                { callback.onEntryDelete(it) },
                { callback.onEntryShare(it) }
            )
            TYPE_SECTION_FILTER_HEADER -> SectionFilterHolder(
                SectionFilterHeaderCard(parent.context),
                { callback.onFilterRemove(it) })
            // Refresh reports no argument, and clearing is reported as a fresh PackListFilter
            // rather than the filter currently shown.
            TYPE_FILTER_HEADER -> FilterHeaderHolder(
                layoutInflater.inflate(R.layout.k_loader_card_preset_list_filter_header, parent, false) as LoaderCard,
                { callback.onRefresh() },
                { callback.onFilterRemove(PackListFilter()) }
            )
            TYPE_ACTION_BUTTONS -> ActionButtonsHolder(
                layoutInflater.inflate(R.layout.k_loader_card_action_buttons, parent, false) as LoaderCard,
                { callback.onAction(it) }
            )
            TYPE_PACK_HEADER -> PackHeaderHolder(
                PackHeaderCard(parent.context),
                { callback.onPackClick(it) },
                { callback.onPackInstall(it) }
            )
            TYPE_PRESET_PACK -> {
                val card = layoutInflater.inflate(R.layout.k_loader_card_preset_pack, parent, false) as LoaderCard
                // Widens the inner card_main to MATCH_PARENT; the params are assigned back so the
                // view picks up the change, and the !! throws if the layout has no card_main.
                val layoutParams = card.findViewById<CardView>(R.id.card_main)!!.layoutParams
                layoutParams.width = MATCH_PARENT
                card.findViewById<CardView>(R.id.card_main)!!.layoutParams = layoutParams
                // Set before the apply block below reads isFullSpan() to build the grid layout
                // params.
                card.fullSpan = true
                PresetPackHolder(card)
            }
            TYPE_FEATURES_FILTER -> FeaturesFilterHolder(
                PresetFeaturesFilterCard(parent.context),
                { callback.onFilterChange(it) })
            // onSpaceEdit gets an empty value in place of null, and the second action passes its
            // argument through unchanged.
            TYPE_CURRENT_SPACE -> EntryActionsHolder(
                layoutInflater.inflate(R.layout.k_loader_card_current_space_entry, parent, false) as LoaderCard,
                { callback.onSpaceEdit(it.orEmpty()) },
                { callback.onChangeCurrentSpace(it) }
            )
            TYPE_EMPTY_ITEM -> EmptyListHolder(layoutInflater.inflate(R.layout.k_loader_card_empty_list_item_entry, parent, false) as LoaderCard)
            TYPE_TEXT_HEADER -> TextCardHolder(layoutInflater.inflate(R.layout.k_loader_card_text_header, parent, false) as LoaderCard)
            TYPE_ADS -> AdsCardHolder(layoutInflater.inflate(R.layout.k_loader_card_ads_entry, parent, false) as LoaderCard)
            TYPE_NATIVE_ADS -> NativeAdsHolder(layoutInflater.inflate(R.layout.k_loader_card_ads_native_entry, parent, false) as LoaderCard) {
                // A tap on a native ad reports a selection with no item.
                callback.onItemSelected(null) }
            // Dismissing the storage prompt reports to the callback without an argument.
            TYPE_PICK_STORAGE -> PickStorageHolder(layoutInflater.inflate(R.layout.k_loader_card_pick_storage_entry, parent, false) as LoaderCard) {
                callback.onDismiss()
            }
            else -> throw RuntimeException("Invalid item view type $viewType")
        }.apply {
            (itemView as? LoaderCard)?.let {
                // Replaces any params from inflation with staggered-grid params on every
                // LoaderCard, so the full-span flag comes from the card itself.
                itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    isFullSpan = it.isFullSpan()
                }
            }
        }
    }

    override fun onViewRecycled(holder: PresetViewHolder<out LoaderCard>) {
        // Lets the holder release its own state before the base adapter finishes recycling it.
        holder.recycle()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The first matching branch wins, so a type that is a subtype of another listed type must come
     * before it; an item that matches no branch throws with its class and position.
     */
    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is CurrentSpaceEntry -> TYPE_CURRENT_SPACE
        is ActiveSpaceEntry -> TYPE_ACTIVE_SPACE
        is PackList -> TYPE_PRESET_PACK_LIST
        is DataPack -> TYPE_PRESET_PACK
        is PresetLoader -> TYPE_PRESET_ENTRY
        is FilterTitleEntry -> TYPE_SECTION_FILTER_HEADER
        is TextRow -> TYPE_FILTER_HEADER
        is ActionHeaderButtons -> TYPE_ACTION_BUTTONS
        is PackReference -> TYPE_PACK_HEADER
        is PresetFeatureSet -> TYPE_FEATURES_FILTER
        is EmptyListItemEntry -> TYPE_EMPTY_ITEM
        is TextHeaderEntry -> TYPE_TEXT_HEADER
        is PlaceholderEntry -> TYPE_ADS
        is AdSlot -> TYPE_NATIVE_ADS
        is PickStorageEntry -> TYPE_PICK_STORAGE
        else -> throw RuntimeException("Invalid item type ${item::class} $item at $position")
    }

    /**
     * View-type ids only need to be distinct from one another; getItemViewType and
     * onCreateViewHolder must use the same constant for each row kind.
     */
    companion object {
        private const val TYPE_PRESET_PACK_LIST = 1
        private const val TYPE_PRESET_ENTRY = 2
        private const val TYPE_ACTIVE_SPACE = 3
        private const val TYPE_SECTION_FILTER_HEADER = 4
        private const val TYPE_FILTER_HEADER = 5
        private const val TYPE_ACTION_BUTTONS = 6
        private const val TYPE_PACK_HEADER = 7
        private const val TYPE_PRESET_PACK = 8
        private const val TYPE_FEATURES_FILTER = 9
        private const val TYPE_CURRENT_SPACE = 10
        private const val TYPE_EMPTY_ITEM = 11
        private const val TYPE_TEXT_HEADER = 12
        private const val TYPE_ADS = 13
        private const val TYPE_PICK_STORAGE = 14
        private const val TYPE_NATIVE_ADS = 15
    }
}
