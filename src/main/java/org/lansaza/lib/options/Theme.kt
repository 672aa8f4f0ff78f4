/*
 * Theme choices, including legacy variants, labelled by the default Labeled implementation.
 */
package org.lansaza.lib.options

import android.content.Context
import annotations.LegacyOption
import org.lansaza.lib.utils.Labeled

enum class Theme : Labeled {
    DEFAULT,
    DARK,
    LIGHT,
    @LegacyOption DARK_NEW,
    @LegacyOption LIGHT_NEW,
    SYSTEM;

    /**
     * Only DARK and DARK_NEW count, so SYSTEM and DEFAULT report false.
     */
    val isDark: Boolean
        get() = this == DARK || this == DARK_NEW

    override fun label(context: Context): String {
        return super.label(context)
    }
}
