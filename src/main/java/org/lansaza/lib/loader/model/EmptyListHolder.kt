/*
 * Fills an empty-list card with the icon, title and description resources carried by an
 * EmptyListItemEntry.
 */
package org.lansaza.lib.loader.model

import android.widget.ImageView
import android.widget.TextView
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

class EmptyListHolder(
    private val card: LoaderCard
) : PresetViewHolder<LoaderCard>(card) {

    fun bind(value: EmptyListItemEntry) {
        // Each view lookup uses !!, so the card layout must contain all three ids or bind throws.
        card.findViewById<ImageView>(R.id.empty_list_card_icon)!!
            .setImageResource(value.drawableRes)
        card.findViewById<TextView>(R.id.empty_list_card_title)!!
            .setText(value.titleRes)
        card.findViewById<TextView>(R.id.empty_list_card_desc)!!
            .setText(value.textRes)
    }

}
