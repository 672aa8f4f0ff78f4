/*
 * Turns an index into a key by applying the key function to the group at that index.
 */
package org.lansaza.lib.fontpicker.ui

import org.lansaza.lib.fontpicker.model.FontGroup

internal class FontGroupsUIListKeyAt(
    private val key: (FontGroup) -> Any,
    private val items: List<FontGroup>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
