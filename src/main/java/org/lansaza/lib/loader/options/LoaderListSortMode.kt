/*
 * Sort orders for a loader list, each giving a display label through Labeled.
 */
package org.lansaza.lib.loader.options

import android.content.Context
import loaderres.R
import org.lansaza.lib.utils.Labeled

enum class LoaderListSortMode : Labeled {
    DEFAULT,
    RANDOM,
    AZ,
    ZA,
    NEW;

    override fun label(context: Context): String {
        return when (this) {
            DEFAULT -> context.getString(R.string.sort_default)
            RANDOM -> context.getString(R.string.sort_random)
            // The two alphabetical labels are fixed text, not string resources, so they are not
            // translated.
            AZ -> "A-Z"
            ZA -> "Z-A"
            NEW -> context.getString(R.string.sort_new)
        }
    }
}
