/*
 * Resolves orientation choices to Configuration constants. DEFAULT follows the current resource
 * configuration, LANDSCAPE and PORTRAIT are fixed, and AUTO yields ORIENTATION_UNDEFINED.
 */
package org.lansaza.lib.options

import android.content.Context
import android.content.res.Configuration
import org.lansaza.lib.utils.Labeled

enum class WidgetOrientation : Labeled {

    DEFAULT,
    AUTO,
    PORTRAIT,
    LANDSCAPE;

    fun getOrientation(context: Context): Int {
        return if (this == DEFAULT) {
            context.getResources().getConfiguration().orientation
        } else if (this == LANDSCAPE) {
            Configuration.ORIENTATION_LANDSCAPE
        } else if (this == PORTRAIT) {
            Configuration.ORIENTATION_PORTRAIT
        } else {
            Configuration.ORIENTATION_UNDEFINED
        }
    }

    override fun label(context: Context): String {
        return if (this == DEFAULT) {
            // The DEFAULT label appends the orientation it currently resolves to, giving the
            // default label followed by the portrait label in parentheses in portrait. Any value
            // other than landscape, including undefined, shows the portrait label.
            String.format(
                "%s (%s)",
                super.label(context),
                if (getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) LANDSCAPE.label(
                    context
                ) else PORTRAIT.label(context)
            )
        } else {
            super.label(context)
        }
    }
}
