/*
 * Same rightward offset as the entering slide: width 300 gives 100*2 = 200.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal object SlideOffsetRightOut : (IntSize) -> IntOffset {
    override fun invoke(fullSize: IntSize): IntOffset =
        IntOffset(fullSize.width / 3 * 2, 0)
}
