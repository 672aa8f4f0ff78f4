/*
 * Puts the text a TextEntry builds from the card's context into the card_text view of a
 * LoaderCard.
 */
package org.lansaza.lib.loader.model

import android.widget.TextView
import org.lansaza.lib.loader.data.TextEntry
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

class TextCardHolder(
   private val card: LoaderCard
) : PresetViewHolder<LoaderCard>(card) {

    fun bind(entry: TextEntry) {
        card
            .findViewById<TextView>(R.id.card_text)!!
            .setText(entry.getText(card.context))
    }

}
