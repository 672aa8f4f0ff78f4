/*
 * An item handler that ignores its argument and always returns null.
 */
package org.lansaza.lib.fontpicker.ui

@Suppress("FunctionNaming")
internal val noOpItemHandler: (Any) -> Nothing? = { null }
