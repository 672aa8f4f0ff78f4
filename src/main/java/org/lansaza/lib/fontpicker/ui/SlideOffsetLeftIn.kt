package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.unit.l_2
import androidx.compose.ui.unit.m_2
import androidx.compose.ui.unit.p_2

/**
 * Enters from the left at two thirds of the width; for a width of 300 the start offset is -200.
 */
internal object SlideOffsetLeftIn : (p_2) -> l_2 {
    /**
     * The division is done before the multiplication, so widths are rounded down to a multiple of
     * 3 first.
     */
    override fun invoke(fullSize: p_2): l_2 =
        l_2.b(m_2.a(-p_2.m(fullSize.q()) / 3 * 2, 0))
}
