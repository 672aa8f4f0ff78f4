/*
 * Two scale modes for paths, labelled from string resources.
 */
package org.lansaza.lib.options

import android.content.Context
import resources.AppResources
import org.lansaza.lib.utils.Labeled

enum class PathScaleMode : Labeled {
    AUTO,
    CENTER_FIT;

    override fun label(context: Context): String = when(this) {
        // AUTO borrows the curved-text auto label and appends the fixed " (100x100)" suffix, while
        // CENTER_FIT reuses the bitmap scale label.
        AUTO -> context.getString(AppResources.StringResources.option_curvedtextmode_auto) + " (100x100)"
        CENTER_FIT -> context.getString(AppResources.StringResources.option_bitmapscalemode_center_fit)
    }

}
