/*
 * Holds widget size choices that use the default Labeled label unchanged.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

enum class WidgetSizeMode : Labeled {
    LOCK,
    AUTO;

    override fun label(context: Context): String {
        return super.label(context)
    }
}
