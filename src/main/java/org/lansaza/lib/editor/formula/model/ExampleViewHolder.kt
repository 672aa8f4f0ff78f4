/*
 * Binds one formula example to a list card and turns a click on the card into a call to onClick
 * with that example and APPEND_FULL_FUNCTION. The listener is set once, and bind stores the entry
 * it reads, so a recycled card always reports its latest example.
 */
package org.lansaza.lib.editor.formula.model

import android.widget.TextView
import entries.ExampleEntry
import org.lansaza.lib.editor.formula.data.FormulaCursorReplaceMode
import org.lansaza.lib.editor.formula.widget.FormulaExampleListCard
import resources.AppResources

/**
 * Shows an example with its description, formula and result; a click calls [onClick] with it, to
 * add it in full at the cursor.
 */
class ExampleViewHolder(
    card: FormulaExampleListCard,
    onClick: (ExampleEntry, FormulaCursorReplaceMode) -> Unit
) : CardViewHolder<FormulaExampleListCard>(card) {

    private var entry: ExampleEntry? = null

    init {
        card.setOnClickListener {
            // A click before the first bind finds no entry and is ignored.
            entry?.let { onClick(it, FormulaCursorReplaceMode.APPEND_FULL_FUNCTION) }
        }
    }

    fun bind(entry: ExampleEntry) {
        this.entry = entry
        // The !! makes bind fail at once if the card lacks one of these views.
        card.findViewById<TextView>(AppResources.Id.description)!!.text = entry.description
        card.findViewById<TextView>(AppResources.Id.format)!!.text = entry.format
        card.findViewById<TextView>(AppResources.Id.result)!!.text = entry.result
    }
}
