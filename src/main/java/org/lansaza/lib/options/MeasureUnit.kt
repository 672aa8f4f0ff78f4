/*
 * Lists the selectable unit systems, including AUTO, with labels from the default Labeled
 * implementation.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

enum class MeasureUnit : Labeled {
    AUTO,
    METRIC,
    IMPERIAL;

    override fun label(context: Context): String {
        return super.label(context)
    }
}
