/*
 * Binds a function entry's icon, title and description into a card. When the card is clicked, the
 * latest bound entry goes to onClick.
 */
package org.lansaza.lib.editor.formula.model

import android.widget.ImageView
import android.widget.TextView
import entries.FunctionEntry
import org.lansaza.lib.editor.formula.widget.FormulaExampleListCard
import resources.AppResources

/**
 * Shows a function with its icon, title and description; a click calls [onClick] with it.
 */
class SectionViewHolder(
    card: FormulaExampleListCard,
    onClick: (FunctionEntry) -> Unit
) : CardViewHolder<FormulaExampleListCard>(card) {

    private var entry: FunctionEntry? = null

    init {
        // Clicks before the first bind find no entry and do nothing.
        card.setOnClickListener { entry?.let(onClick) }
    }

    fun bind(entry: FunctionEntry) {
        this.entry = entry
        // setImageResource takes a drawable resource id, so entry.icon must be one.
        card.findViewById<ImageView>(AppResources.Id.icon)!!.setImageResource(entry.icon)
        card.findViewById<TextView>(AppResources.Id.title)!!.text = entry.title
        card.findViewById<TextView>(AppResources.Id.description)!!.text = entry.description
    }
}
