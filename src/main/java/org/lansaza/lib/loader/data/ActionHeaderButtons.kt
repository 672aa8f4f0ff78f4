/*
 * Carries header buttons, each with an id, a title string resource and an optional icon, plus a
 * span count defaulting to 2.
 */
package org.lansaza.lib.loader.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class ActionHeaderButtons(val buttons: List<ActionHeaderEntryButton>, val spans: Int = 2) :
    DataItem {

    data class ActionHeaderEntryButton(
        val id: String,
        @StringRes val titleRes: Int,
        @DrawableRes val iconRes: Int? = null,
    )
}
