/*
 * Shows a filter section header. Its text comes from the FilterTitleEntry, and clicking its filter
 * view passes the entry's ListFilter to onFilterSelected.
 */
package org.lansaza.lib.loader.model

import android.view.View
import org.lansaza.lib.loader.data.FilterTitleEntry
import org.lansaza.lib.loader.model.filter.ListFilter
import org.lansaza.lib.loader.widget.SectionFilterHeaderCard
import resources.R

class SectionFilterHolder(
    private val card: SectionFilterHeaderCard,
    private val onFilterSelected: (ListFilter) -> Unit
) : PresetViewHolder<SectionFilterHeaderCard>(card) {

    override fun recycle() {
        super.recycle()
        // Dropping the listener stops a recycled header from firing the previous entry's filter.
        card.findViewById<View>(R.id.card_section_filter)!!.setOnClickListener(null)
    }

    fun bind(value: FilterTitleEntry) {
        card.setText(value.getText(card.context))
        card.findViewById<View>(R.id.card_section_filter)!!.setOnClickListener {
            onFilterSelected(value.filter)
        }
    }

}
