package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

/**
 * Defines the way a font can be spaced to fit inside render context.
 */
enum class FontSize : Labeled {

    /**
     * Space based on font height: all fonts have the same height.
     */
    SINGLE_FONT_HEIGHT,

    /**
     * Space based on width: WWW will occupy same space of WWW
     * It will uses only Width information.
     */
    SINGLE_FIXED_WIDTH,

    /**
     * Space based on width: WWW will occupy same space of III
     * It will uses Width and MaxLines information.
     */
    FIXED_WIDTH,

    /**
     * Space to perfectly fit itself inside the available render context.
     */
    FIT_TO_BOX;

    /**
     * Gets if this size mode uses height information.
     *
     * @return `true` if height information is used.
     */
    fun hasHeight(): Boolean = this == FIT_TO_BOX

    /**
     * Gets if this size mode uses max lines information.
     *
     * @return `true` if max lines information is used.
     */
    fun hasMaxLines(): Boolean = this == FIXED_WIDTH

    /**
     * Gets if this size mode uses width information.
     *
     * @return `true` if width information is used.
     */
    fun hasWidth(): Boolean = this == FIXED_WIDTH || this == FIT_TO_BOX || this == SINGLE_FIXED_WIDTH

    /**
     * Override only delegates to the Labeled default.
     */
    override fun label(context: Context): String {
        return super.label(context)
    }
}
