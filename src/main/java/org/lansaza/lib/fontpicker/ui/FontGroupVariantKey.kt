/*
 * Turns a lazy-list index into the result of key for items at that index.
 */
package org.lansaza.lib.fontpicker.ui

import org.lansaza.lib.fontpicker.model.FontGroupVariant

class FontGroupVariantKey(
    private val key: (FontGroupVariant) -> Any,
    private val items : List<FontGroupVariant>,
) : (Int) -> Any {
    override fun invoke(index : Int) : Any = key(items[index])
}
