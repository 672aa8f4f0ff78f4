/*
 * Wraps a single-line, single-selection ChipGroup in a horizontal scroll view, with a list of
 * entries kept parallel to the chips: entry i belongs to child i. Checks reported by the group are
 * mapped back to entries by chip id. The updating flag keeps the callback silent during setEntries
 * and select. Text appearance and colour are stored so that chips created later get them too.
 */
package org.lansaza.lib.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import androidx.annotation.StyleRes
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * A single line of chips that scrolls sideways; at most one chip is checked. A tap that checks or
 * unchecks a chip reports its entry (null when none is checked); setting the entries or selecting
 * one from code reports nothing.
 */
class HorizontalChipGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * A chip: the id it is reported and selected by, and the text it shows.
     */
    data class ChipEntry(val id: String, val label: CharSequence)

    private val group = ChipGroup(context).apply {
        isSingleLine = true
        isSingleSelection = true
    }
    private var entries: List<ChipEntry> = emptyList()
    private var checkedCallback: ((ChipEntry?) -> Unit)? = null
    private var updating = false
    @StyleRes
    private var chipTextAppearance: Int = 0
    private var chipTextColor: ColorStateList? = null

    init {
        isHorizontalScrollBarEnabled = false
        // HorizontalScrollView takes only one child, so all chips live inside the group.
        addView(group)
        group.setOnCheckedStateChangeListener { _, checkedIds ->
            if (!updating) {
                // Single selection leaves at most one id; when there is none, the callback gets
                // null.
                checkedCallback?.invoke(checkedIds.firstOrNull()?.let { entryOf(it) })
            }
        }
    }

    fun setOnChipCheckedStateChangeCallback(callback: ((ChipEntry?) -> Unit)?) {
        checkedCallback = callback
    }

    /**
     * Shows one chip per entry, none checked.
     */
    fun setEntries(entries: List<ChipEntry>) {
        // updating is set first, so nothing the group reports while it is rebuilt reaches the
        // callback.
        updating = true
        this.entries = entries
        group.removeAllViews()
        entries.forEach { entry ->
            group.addView(Chip(context).apply {
                // Each chip gets a fresh id, which check and entryOf use to find it.
                id = View.generateViewId()
                text = entry.label
                isCheckable = true
                // 0 means no appearance is stored; the stored colour is applied after the
                // appearance.
                if (chipTextAppearance != 0) setTextAppearance(chipTextAppearance)
                chipTextColor?.let { setTextColor(it) }
            })
        }
        updating = false
    }

    /**
     * Checks the chip of the entry with the given id, if there is one.
     */
    fun select(id: String) {
        val index = entries.indexOfFirst { it.id == id }
        if (index >= 0) {
            updating = true
            // E.g. with entries a, b and c, select("b") checks child 1; an unknown id leaves the
            // current check as it is.
            group.check(group.getChildAt(index).id)
            updating = false
        }
    }

    fun setChipTextAppearance(@StyleRes resId: Int) {
        chipTextAppearance = resId
        chips().forEach { it.setTextAppearance(resId) }
    }

    fun setChipTextColor(color: ColorStateList?) {
        chipTextColor = color
        chips().forEach { it.setTextColor(color) }
    }

    private fun chips(): List<Chip> = (0 until group.childCount).map { group.getChildAt(it) as Chip }

    /**
     * For an id that is not among the children, indexOfChild returns -1 and getOrNull gives null.
     */
    private fun entryOf(chipId: Int): ChipEntry? =
        entries.getOrNull(group.indexOfChild(group.findViewById(chipId)))
}
