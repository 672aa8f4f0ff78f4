/*
 * Fills a loader card that asks the user to pick storage: its title and text come from the entry's
 * string resources, and its button starts the storage picker.
 */
package org.lansaza.lib.loader.model

import android.widget.Button
import android.widget.TextView
import org.lansaza.lib.loader.data.PickStorageEntry
import org.lansaza.lib.loader.widget.LoaderCard
import pe.R

internal class PickStorageHolder(
    private val card: LoaderCard,
    private val onStartStoragePicker: () -> Unit
) : PresetViewHolder<LoaderCard>(card) {

    fun bind(value: PickStorageEntry) {
        card.findViewById<TextView>(R.id.storage_pick_title)!!
            .setText(value.titleRes)
        card.findViewById<TextView>(R.id.storage_pick_text)!!
            .setText(value.textRes)
        card.findViewById<Button>(R.id.storage_pick_button)!!
            .apply {
                // The button reuses the title resource as its label, so the button and the heading
                // show the same string.
                setText(value.titleRes)
                setOnClickListener { onStartStoragePicker() }
            }
    }
}
