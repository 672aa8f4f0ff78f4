/*
 * Case-insensitive predicate on a file name that accepts only names ending in .ttf or .otf, shared
 * through one instance.
 */
package org.lansaza.lib.editor.dialogs

/**
 * Font file filter implementation
 */
class FontFileFilter private constructor() : (String) -> Boolean {

    override fun invoke(name: String): Boolean {
        return name.endsWith(".ttf", true) || name.endsWith(".otf", true)
    }

    companion object {
        @JvmStatic
        val instance: FontFileFilter = FontFileFilter()
    }
}
