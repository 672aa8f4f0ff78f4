/*
 * Holds update-rate choices that use the default label from Labeled unchanged.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

enum class VisualizerRate : Labeled {
    MEDIUM,
    FAST,
    SLOW,
    VERY_SLOW;

    override fun label(context: Context): String {
        return super.label(context)
    }

}
