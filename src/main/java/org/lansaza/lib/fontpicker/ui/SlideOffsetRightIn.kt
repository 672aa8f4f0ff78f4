/*
 * Offsets right by two-thirds of the width, dividing first: width 100 gives 33*2 = 66.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal object SlideOffsetRightIn : (IntSize) -> IntOffset {
    override fun invoke(fullSize: IntSize): IntOffset =
        IntOffset(fullSize.width / 3 * 2, 0)
}
