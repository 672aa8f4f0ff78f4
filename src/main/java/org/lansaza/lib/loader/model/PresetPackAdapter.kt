/*
 * RecyclerView adapter that inflates one preset-pack card per DataPack and binds it with the
 * shared click callback. Assigning packs redraws the whole list, and each recycled holder gets
 * recycle before RecyclerView's own handling.
 */
package org.lansaza.lib.loader.model

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.loader.data.DataPack
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

/**
 * An adapter to display a list of PresetPacks, using a [LoaderCard].
 */
class PresetPackAdapter(
    private val packClickCallback: (DataPack) -> Unit
) : RecyclerView.Adapter<PresetViewHolder<out LoaderCard>>() {

    var packs: List<DataPack> = emptyList()
        set(value) {
            // notifyDataSetChanged rebinds every visible row with no per-item diffing.
            field = value
            notifyDataSetChanged()
        }

    /**
     * The cast holds because onCreateViewHolder creates only PresetPackHolder.
     */
    override fun onBindViewHolder(holder: PresetViewHolder<out LoaderCard>, position: Int) {
        (holder as PresetPackHolder).bind(packs[position], packClickCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetPackHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.k_loader_card_preset_pack, parent, false) as LoaderCard
        return PresetPackHolder(view)
    }

    override fun onViewRecycled(holder: PresetViewHolder<out LoaderCard>) {
        holder.recycle()
        super.onViewRecycled(holder)
    }

    override fun getItemCount() = packs.size
}
