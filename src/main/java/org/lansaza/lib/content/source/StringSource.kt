package org.lansaza.lib.content.source

import android.content.Context

/**
 * The empty source of text requests: its content is the empty string.
 */
class StringSource : EmptySource<String>("empty://string") {

    override val type: Class<String>
        get() = String::class.java

    override fun fetch(context: Context, options: LoadOptions): String = ""
}
