/*
 * Shifts content two thirds of its width to the right, with the integer division done first: a
 * width of 100 gives 66.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

@Suppress("FunctionNaming")
internal val slideRightEndOffset: (IntSize) -> IntOffset = { size ->
    IntOffset(size.width / 3 * 2, 0)
}
