/*
 * Wraps a nested list of preset packs: each holder owns one PresetPackAdapter, refills it from the
 * bound PackList and attaches it to the card.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.widget.PresetPackListCard

class PresetPackListHolder(
    private val card: PresetPackListCard,
    click: (DataPack) -> Unit
) : PresetViewHolder<PresetPackListCard>(card) {

    private val adapter = PresetPackAdapter(click)

    fun bind(value: PackList) {
        adapter.packs = value.packs
        card.setAdapter(adapter)
    }

}
