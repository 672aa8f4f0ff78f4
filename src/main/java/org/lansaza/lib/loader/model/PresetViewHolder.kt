package org.lansaza.lib.loader.model

import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.loader.widget.LoaderCard

@Suppress("MemberVisibilityCanBePrivate")
abstract class PresetViewHolder<T : LoaderCard>(
    private val card: T
) : RecyclerView.ViewHolder(card) {

    /**
     * Base reset. Overrides that call super also clear the card's state.
     */
    open fun unbind() {
        card.clearState()
    }

    /**
     * Called when the adapter recycles the holder; unbinds it.
     */
    open fun recycle() {
        unbind()
    }

}
