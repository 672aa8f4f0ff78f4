/*
 * Binds the selected function's title into a card and forwards every click to onClick. The
 * listener is set once and does not depend on which entry is bound.
 */
package org.lansaza.lib.editor.formula.model

import android.widget.TextView
import entries.SectionEntry
import org.lansaza.lib.editor.formula.widget.FormulaExampleListCard
import resources.AppResources

/**
 * Shows the selected function's title over its examples; a click calls [onClick].
 */
class SectionHeaderViewHolder(
    card: FormulaExampleListCard,
    onClick: () -> Unit
) : CardViewHolder<FormulaExampleListCard>(card) {

    init {
        card.setOnClickListener { onClick() }
    }

    fun bind(entry: SectionEntry) {
        card.findViewById<TextView>(AppResources.Id.title)!!.text = entry.title
    }
}
