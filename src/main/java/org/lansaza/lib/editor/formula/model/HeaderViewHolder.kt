/*
 * Binds the function list header's title into its card; the header has no click handling.
 */
package org.lansaza.lib.editor.formula.model

import android.widget.TextView
import entries.EditorTextHeaderEntry
import org.lansaza.lib.editor.formula.widget.FormulaExampleListCard
import resources.AppResources

/**
 * Shows the header on top of the function list.
 */
class HeaderViewHolder(card: FormulaExampleListCard) :
    CardViewHolder<FormulaExampleListCard>(card) {

    fun bind(entry: EditorTextHeaderEntry) {
        card.findViewById<TextView>(AppResources.Id.title)!!.setText(entry.title)
    }
}
