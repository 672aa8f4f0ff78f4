/*
 * Binds a TextRow into a LoaderCard as a filter header. The divider, text and title come from the
 * row. The action view calls filterAction and the expand view calls expandAction, each with the
 * bound row. unbind clears both listeners.
 */
package org.lansaza.lib.loader.model

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import org.lansaza.lib.extensions.fadeToggle
import org.lansaza.lib.loader.data.TextRow
import org.lansaza.lib.loader.widget.LoaderCard
import pe.R

class FilterHeaderHolder(
    private val card: LoaderCard,
    val filterAction: (TextRow) -> Unit,
    val expandAction: (TextRow) -> Unit
) : PresetViewHolder<LoaderCard>(card) {

    override fun unbind() {
        super.unbind()
        card.findViewById<View>(R.id.card_action)!!.setOnClickListener(null)
        card.findViewById<View>(R.id.card_expand)!!.setOnClickListener(null)
    }

    fun bind(
        entry: TextRow
    ) {
        // The divider shows only when the row asks for a top divider.
        card.findViewById<View>(R.id.card_divider)!!.visibility = if (entry.hasTopDivider()) {
            VISIBLE
        } else {
            GONE
        }
        card.findViewById<TextView>(R.id.card_text)!!.text = entry.getText(card.context)
        card.findViewById<TextView>(R.id.card_header)!!.text = entry.getTitle()


        card.findViewById<View>(R.id.card_action)!!.setOnClickListener {
            filterAction(entry)
        }

        card.findViewById<View>(R.id.card_expand)!!.setOnClickListener {
            expandAction(entry)
        }

        // Expand shows only when the row has an expand action.
        card.findViewById<View>(R.id.card_expand)!!.fadeToggle(entry.hasExpandAction())
        // The count badge shows only for a count above zero, but its text is always written, so a
        // count of 0 is set and hidden.
        card.findViewById<View>(R.id.card_filter_quantity)!!
            .fadeToggle(entry.getCustomFilterCount() > 0)
        card.findViewById<TextView>(R.id.card_filter_quantity)!!.text =
            entry.getCustomFilterCount().toString()
    }

}
