/*
 * A titled text row with display flags; getText ignores the context and returns the stored text.
 * Equality uses only the text and the custom filter count, so rows that differ only in title or
 * flags compare equal.
 */
package org.lansaza.lib.loader.data

import android.content.Context

class TextRow(
    private val text: String,
    private val title: String,
    private val hasTopDivider: Boolean = false,
    private val hasExpandAction: Boolean = true,
    private val customFilterCount: Int = 0
) : TextEntry() {
    override fun getText(context: Context): String {
        return text
    }

    fun getCustomFilterCount(): Int {
        return customFilterCount
    }

    fun hasExpandAction(): Boolean{
        return hasExpandAction
    }

    fun hasTopDivider(): Boolean{
        return hasTopDivider
    }

    fun getTitle(): String = title

    override fun equals(other: Any?): Boolean {
        return (other as? TextRow)?.run {
            text == this@TextRow.text && customFilterCount == this@TextRow.customFilterCount
        } ?: false
    }

    override fun hashCode(): Int {
        // Equality and the hash both use text and customFilterCount, so equal rows hash alike.
        return "${text}_$customFilterCount".hashCode()
    }
}
