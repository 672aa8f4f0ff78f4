/*
 * Gives notification layout sizes per style: a fixed height in pixels and a width derived from the
 * screen width. Both styles report a content view.
 */
package org.lansaza.lib.options

import android.annotation.TargetApi
import android.content.Context
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.utils.EnumLabels
import org.lansaza.lib.utils.Labeled

@TargetApi(21)
enum class NotifyStyle : Labeled {
    FULL_NORMAL,
    FULL_SMALL;

    val hasContentView: Boolean
        get() = true

    /**
     * 48dp for FULL_SMALL and 64dp for FULL_NORMAL are converted to pixels and truncated by toInt.
     */
    fun getHeight(): Int {
        val height = when (this) {
            FULL_SMALL -> 48.dpToPx
            FULL_NORMAL -> 64.dpToPx
        }
        return height.toInt()
    }

    /**
     * Both styles subtract the same 7dp margin, so if 7dp converts to 21 px, a 1080 px screen
     * gives 1059.
     */
    fun getWidth(screenWidth: Int): Int {
        val margins = when (this) {
            FULL_SMALL -> 7.dpToPx
            FULL_NORMAL -> 7.dpToPx
        }
        return screenWidth - margins.toInt()
    }

    override fun label(context: Context): String {
        return EnumLabels.getLabel(context, this)
    }
}
