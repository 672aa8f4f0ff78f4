/*
 * Turns a list of help entries into cards in a RecyclerView, giving each entry class its own view
 * type, card layout and view holder. getItemViewType picks the type from the entry's class.
 * onCreateViewHolder inflates the card for that type and gives the holder a lambda that forwards
 * to the callback. onBindViewHolder casts the entry back to the class that holder expects.
 * Assigning items redraws the whole list.
 */
package org.lansaza.lib.editor.formula.model

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import resources.AppResources
import org.lansaza.lib.editor.formula.widget.FormulaExampleListCard
import entries.EditorTextHeaderEntry
import entries.ExampleEntry
import entries.FormulaEntry
import entries.FunctionEntry
import entries.SectionEntry

/**
 * An [RecyclerView.Adapter] for showing help content
 */
class FormulaExampleListAdapter(private val callback: FormulaExampleCallback) :
    RecyclerView.Adapter<CardViewHolder<out FormulaExampleListCard>>() {

    companion object {
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_SECTION_HEADER = 2
        const val VIEW_TYPE_SECTION = 3
        const val VIEW_TYPE_EXAMPLE = 4
    }

    /**
     * Every assignment calls notifyDataSetChanged, so all rows are rebound, even when the new list
     * equals the old one.
     */
    var items: List<FormulaEntry> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The casts below are safe only because getItemViewType chose this holder from the same
     * entry's class. If the two mappings drift apart, binding throws ClassCastException.
     */
    override fun onBindViewHolder(holder: CardViewHolder<out FormulaExampleListCard>, position: Int) {
        val entry = items[position]
        when (holder) {
            is HeaderViewHolder -> holder.bind(entry as EditorTextHeaderEntry)
            is SectionViewHolder -> holder.bind(entry as FunctionEntry)
            is SectionHeaderViewHolder -> holder.bind(entry as SectionEntry)
            is ExampleViewHolder -> holder.bind(entry as ExampleEntry)
            else -> throw RuntimeException("Bind not implemented for entry: $entry")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder<out FormulaExampleListCard> {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                inflater.inflate(
                    AppResources.Layout.k_formula_example_header_card, parent, false
                ) as FormulaExampleListCard
            )
            // This holder's lambda takes no entry and always reports null to onFunctionSelected,
            // rather than a function name.
            VIEW_TYPE_SECTION_HEADER -> SectionHeaderViewHolder(
                inflater.inflate(
                    AppResources.Layout.k_formula_example_section_header_card, parent, false
                ) as FormulaExampleListCard
            ) { callback.onFunctionSelected(null) }
            // The lambda forwards the bound FunctionEntry's name. It is the only path that reports
            // a specific function to onFunctionSelected.
            VIEW_TYPE_SECTION -> SectionViewHolder(
                inflater.inflate(
                    AppResources.Layout.k_formula_example_section_card, parent, false
                ) as FormulaExampleListCard
            ) { entry -> callback.onFunctionSelected(entry.name) }
            // The holder supplies a param, which is passed to onExampleSelected together with the
            // example's format text.
            VIEW_TYPE_EXAMPLE -> ExampleViewHolder(
                inflater.inflate(
                    AppResources.Layout.k_formula_example_code_card, parent, false
                ) as FormulaExampleListCard
            ) { entry, param -> callback.onExampleSelected(entry.format, param) }
            else -> throw RuntimeException("Invalid item view type $viewType")
        }
        // The card's fullSpan flag is copied onto the layout params only when they are
        // StaggeredGridLayoutManager params. Under any other layout manager the flag is ignored.
        val itemView = holder.itemView
        if (itemView is FormulaExampleListCard) {
            val layoutParams = itemView.layoutParams
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = itemView.fullSpan
            }
        }
        return holder
    }

    /**
     * Entries must be one of these four classes. Any other FormulaEntry subtype throws here,
     * before a holder is created.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val entry = items[position]) {
            is EditorTextHeaderEntry -> VIEW_TYPE_HEADER
            is SectionEntry -> VIEW_TYPE_SECTION_HEADER
            is FunctionEntry -> VIEW_TYPE_SECTION
            is ExampleEntry -> VIEW_TYPE_EXAMPLE
            else -> throw RuntimeException("Invalid item type ${entry::class} $entry at $position")
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
