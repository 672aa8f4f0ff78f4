/*
 * Base for list items whose displayed text is resolved from a Context.
 */
package org.lansaza.lib.loader.data

import android.content.Context

abstract class TextEntry : DataItem {
    abstract fun getText(context: Context): String
}
