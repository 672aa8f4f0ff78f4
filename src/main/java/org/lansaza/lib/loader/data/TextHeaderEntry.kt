/*
 * Header entry whose text is read from a string resource each time getText runs.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import androidx.annotation.StringRes

data class TextHeaderEntry(@param:StringRes private val textRes: Int) : TextEntry() {

    override fun getText(context: Context): String = context.getString(textRes)

}
