/*
 * Wraps a horizontal RecyclerView that fills the card's width. The caller provides the adapter and
 * the item decorations.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Full-width card that shows a row of packs, scrolled sideways.
 */
class PresetPackListCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LoaderCard(context, attrs, defStyleAttr) {

    override var fullSpan: Boolean = true

    private val list = RecyclerView(context).apply {
        // Scrolls sideways in normal item order, not reversed.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        // Setting the adapter again would make the list drop and rebind its views, so the same
        // instance is set only once.
        if (list.adapter !== adapter) list.adapter = adapter
    }

    fun setItemDecoration(decoration: RecyclerView.ItemDecoration) {
        // Each call adds another decoration, so calling this repeatedly stacks them.
        list.addItemDecoration(decoration)
    }
}
