/*
 * A text entry whose text is the referenced pack's name; two references are equal when their packs
 * are equal.
 */
package org.lansaza.lib.loader.data

import android.content.Context

class PackReference(val pack: DataPack) : TextEntry() {
    override fun getText(context: Context): String {
        return pack.getName(context)
    }

    override fun equals(other: Any?): Boolean {
        return (other as? PackReference)?.pack == pack
    }

    override fun hashCode(): Int {
        return pack.hashCode()
    }
}
