/*
 * Holds the drawable, title and text resources shown for an empty list.
 */
package org.lansaza.lib.loader.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class EmptyListItemEntry(
    @DrawableRes val drawableRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val textRes: Int
) : DataItem
