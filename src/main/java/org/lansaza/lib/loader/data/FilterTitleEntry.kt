/*
 * Text entry whose text is the given title, carrying its ListFilter along.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import org.lansaza.lib.loader.model.filter.ListFilter

class FilterTitleEntry(private val title: String, val filter: ListFilter) : TextEntry() {
    override fun getText(context: Context): String = title
}
