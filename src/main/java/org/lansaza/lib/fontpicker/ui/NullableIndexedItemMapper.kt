/*
 * Works like indexedItemMapper, except that the transform may return null, so the resulting
 * function can too.
 */
package org.lansaza.lib.fontpicker.ui

@Suppress("FunctionNaming")
internal fun nullableIndexedItemMapper(
    items: List<Any?>,
    transform: (Any?) -> Any?,
): (Int) -> Any? = { index -> transform(items[index]) }
