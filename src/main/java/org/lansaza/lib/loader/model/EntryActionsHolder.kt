/*
 * Binds the card for the current space: it shows the space's title and sends edit-button,
 * switch-button and whole-card clicks to the two constructor callbacks, each given the entry's
 * description.
 */
package org.lansaza.lib.loader.model

import android.view.View
import android.widget.TextView
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

class EntryActionsHolder(
   private val card: LoaderCard,
   private val onEditCurrentSpace: (String?) -> Unit,
   private val onChangeCurrentSpace: (String?) -> Unit
) : PresetViewHolder<LoaderCard>(card) {

    /**
     * Clears all three click listeners so a recycled card keeps no lambda that holds the old
     * entry, then resets the card's state.
     */
    override fun recycle() {
        super.recycle()
        card.findViewById<View>(R.id.card_entry_edit)!!.setOnClickListener(null)
        card.findViewById<View>(R.id.card_entry_switch)!!.setOnClickListener(null)
        card.setOnClickListener(null)
        card.clearState()
    }

    fun bind(entry: CurrentSpaceEntry) {
        card.findViewById<TextView>(R.id.card_entry_title)!!.setText(entry.activeSpaceEntry.title)
        card.findViewById<View>(R.id.card_entry_edit)!!.setOnClickListener {
            onEditCurrentSpace(entry.description)
        }
        card.findViewById<View>(R.id.card_entry_switch)!!.setOnClickListener {
            onChangeCurrentSpace(entry.description)
        }
        card.setOnClickListener {
            onEditCurrentSpace(entry.description)
        }
        // The edit button shows only for configured spaces, but tapping the card still calls
        // onEditCurrentSpace.
        card.findViewById<View>(R.id.card_entry_edit)!!.visibility = if (entry.activeSpaceEntry.configured) View.VISIBLE else View.GONE
    }

}
