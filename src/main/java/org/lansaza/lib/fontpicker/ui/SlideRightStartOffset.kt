/*
 * Gives the same right shift as the end offset; a width of 30 gives 30/3*2 = 20.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

@Suppress("FunctionNaming")
internal val slideRightStartOffset: (IntSize) -> IntOffset = { size ->
    IntOffset(size.width / 3 * 2, 0)
}
