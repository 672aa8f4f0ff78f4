/*
 * Turns a list into an index-to-value function that applies transform to the element at that
 * index; an out-of-range index throws.
 */
package org.lansaza.lib.fontpicker.ui

@Suppress("FunctionNaming")
internal fun indexedItemMapper(
    items: List<Any?>,
    transform: (Any?) -> Any,
): (Int) -> Any =
    { index -> transform(items[index]) }
