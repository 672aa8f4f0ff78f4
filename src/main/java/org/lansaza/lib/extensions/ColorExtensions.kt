package org.lansaza.lib.extensions

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Color helpers for callers that name the holder.
 */
object ColorExtensions {

    /** [color] with its alpha replaced by [alpha] (0 transparent .. 255 opaque). */
    @JvmStatic
    @ColorInt
    fun applyAlpha(@ColorInt color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)
}
