package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.unit.l_2
import androidx.compose.ui.unit.m_2
import androidx.compose.ui.unit.p_2

/**
 * Leaves to the right by two thirds of the width, matching RightIn.
 */
internal object SlideOffsetRightOut : (p_2) -> l_2 {
    override fun invoke(fullSize: p_2): l_2 =
        l_2.b(m_2.a(p_2.m(fullSize.q()) / 3 * 2, 0))
}
