package org.lansaza.lib.utils

import android.content.Context

/**
 * An option (mostly an enum constant) that can show itself to the user.
 */
interface Labeled {

    /**
     * The user-visible label of this option; by default the enum label found by [EnumLabels].
     */
    fun label(context: Context): String =
        (this as? Enum<*>)?.let { EnumLabels.getLabel(context, it) } ?: toString()
}
