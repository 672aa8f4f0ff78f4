/*
 * Gives any implementing type an adapter extension that diffs an old and a new list with DiffUtil
 * and forwards the resulting insert, remove, move and change notifications to that adapter. The
 * caller's lambda decides item identity, equals decides content sameness, and an optional lambda
 * supplies the payload for partial rebinds.
 */
package org.lansaza.lib.widget

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

interface AutoNotifier {
    fun <T> RecyclerView.Adapter<*>.autoNotify(
            oldList: List<T>,
            newList: List<T>,
            compareItems: (T, T) -> Boolean,
            comparePayload: ((T, T) -> Any?)? = null
    ) {
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    compareItems(
                            oldList[oldItemPosition],
                            newList[newItemPosition]
                    )

            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = newList.size

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                    oldList[oldPosition] == newList[newPosition]

            override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? {
                // With no payload lambda, or when it returns null, the base callback's payload is
                // used instead.
                return comparePayload?.invoke(
                        oldList[oldPosition],
                        newList[newPosition]
                ) ?: super.getChangePayload(oldPosition, newPosition)
            }
        })
        diffResult.dispatchUpdatesTo(this)
    }
}
