/*
 * Preview background choices that resolve to a solid color, labelled through EnumLabels.
 */
package org.lansaza.lib.options

import android.content.Context
import android.graphics.Color
import annotations.LegacyOption
import org.lansaza.lib.utils.EnumLabels
import org.lansaza.lib.utils.Labeled

enum class PreviewBg : Labeled {
    @LegacyOption WP,
    DK_GRAY,
    LT_GRAY,
    WHITE,
    ALPHA;

    /**
     * WP and ALPHA have no color of their own and fall back to Color.DKGRAY, the same as DK_GRAY.
     */
    fun getBgColor(): Int = when (this) {
        LT_GRAY -> Color.LTGRAY
        DK_GRAY -> Color.DKGRAY
        WHITE -> Color.WHITE
        else -> Color.DKGRAY
    }

    override fun label(context: Context): String {
        return EnumLabels.getLabel(context, this)
    }
}
