package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

/**
 * Enumerator defining which clock type to use, 12h or 24h.
 */
enum class ClockMode : Labeled {
    /**
     * Use System default.
     */
    AUTO,

    /**
     * Use 24h clock.
     */
    H24,

    /**
     * Use 12h clock.
     */
    H12
    /**
     * Trailing semicolon ends the constant list so members can follow.
     */
    ;

    /**
     * Override only delegates to the Labeled default.
     */
    override fun label(context: Context): String = super.label(context)
}
