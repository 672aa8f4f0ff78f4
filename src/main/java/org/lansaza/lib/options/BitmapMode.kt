package org.lansaza.lib.options

import android.content.Context
import annotations.LegacyOption
import org.lansaza.lib.utils.Labeled

/**
 * Defines the way a bitmap image can be managed.
 */
enum class BitmapMode : Labeled {

    /**
     * Bitmap image.
     */
    BITMAP,

    /**
     * Vector drawable
     */
    VECTOR,

    /**
     * Animated gif
     */
    @LegacyOption
    MOVIE;

    /**
     * Override only delegates to the Labeled default.
     */
    override fun label(context: Context): String = super.label(context)
}
