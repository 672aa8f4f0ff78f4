/*
 * Gives the same left shift as the end offset, -(width/3)*2, so a width of 90 gives -60.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

@Suppress("FunctionNaming")
internal val slideLeftStartOffset: (IntSize) -> IntOffset = { size ->
    IntOffset(-size.width / 3 * 2, 0)
}
