/*
 * Two list view styles, each giving a span multiplier: 1 for normal and 1.5 for compact.
 */
package org.lansaza.lib.loader.options

import androidx.annotation.Keep

@Keep
enum class LoaderListViewStyle {
    NORMAL,
    COMPACT;

    fun getSpanMultiplier(): Float {
        return when (this) {
            NORMAL -> 1f
            COMPACT -> 1.5f
        }
    }
}
