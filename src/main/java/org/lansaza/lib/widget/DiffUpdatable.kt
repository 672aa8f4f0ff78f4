/*
 * Mixin for RecyclerView adapters. The caller passes the old and new lists with two equality
 * tests, DiffUtil computes the changes, and the result is sent to the implementing adapter as item
 * notifications.
 */
package org.lansaza.lib.widget

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A [RecyclerView.Adapter] that tells its list's changes as a diff of the old list and the new.
 */
interface DiffUpdatable {

    /**
     * Notifies the adapter of the changes from [old] to [new]: [sameItem] tells whether two
     * entries are one row, [sameContent] whether that row shows the same.
     */
    fun <T> applyListDiff(old: List<T>, new: List<T>, sameItem: (T, T) -> Boolean, sameContent: (T, T) -> Boolean) {
        // The diff runs on the calling thread. The cast fails for an implementer that is not a
        // RecyclerView.Adapter, and the adapter should already serve new when the notifications
        // arrive.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = old.size
            override fun getNewListSize(): Int = new.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean = sameItem(old[oldPosition], new[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean = sameContent(old[oldPosition], new[newPosition])
        }).dispatchUpdatesTo(this as RecyclerView.Adapter<*>)
    }

    /** Same as [applyListDiff], with equal entries showing the same. */
    fun <T> updateWithDiff(old: List<T>, new: List<T>, sameItem: (T, T) -> Boolean) =
        applyListDiff(old, new, sameItem) { a, b -> a == b }
}
