/*
 * Gives DiffUtil the sizes of an old and a new DataItem list. The items at a pair of positions
 * count as unchanged only when they are equal by equals.
 */
package org.lansaza.lib.loader.model

import androidx.recyclerview.widget.DiffUtil
import org.lansaza.lib.loader.data.DataItem

/**
 * A [DiffUtil.Callback] for Pack lists
 */
class PackDiffCallback(
    private val oldList: List<DataItem>,
    private val newList: List<DataItem>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return true
    }

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
