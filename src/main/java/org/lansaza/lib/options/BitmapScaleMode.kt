package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

/**
 * Defines the way a bitmap image can be scaled inside the render context.
 */
enum class BitmapScaleMode : Labeled {

    /**
     * Match image width to render context, image height will be unchanged.
     */
    FIT_WIDTH,

    /**
     * Match image height to render context, image width will be unchanged.
     */
    FIT_HEIGHT,

    /**
     * Center and fit inside render context.
     */
    CENTER_FIT,

    /**
     * Center and crop / expand to render context.
     */
    CENTER_CROP;

    /**
     * Only the two centered modes position the image inside the render context.
     */
    fun hasCentering(): Boolean {
        return this == CENTER_FIT || this == CENTER_CROP
    }

    /**
     * FIT_WIDTH leaves height unchanged, so it is the one mode that ignores a height value.
     */
    fun hasHeight(): Boolean = this != FIT_WIDTH

    /**
     * FIT_HEIGHT leaves width unchanged, so it is the one mode that ignores a width value.
     */
    fun hasWidth(): Boolean = this != FIT_HEIGHT

    /**
     * Override only delegates to the Labeled default.
     */
    override fun label(context: Context): String = super.label(context)
}
