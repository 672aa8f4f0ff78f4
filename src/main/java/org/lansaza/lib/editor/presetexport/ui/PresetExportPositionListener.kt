package org.lansaza.lib.editor.presetexport.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import k0.m_2
import k0.n_2

// Stores the laid-out node's width and height whenever it is positioned
internal class PresetExportPositionListener(val nodeScreenCoords: MutableState<m_2>) : (LayoutCoordinates) -> Unit {
    override operator fun invoke(coordinates: LayoutCoordinates) {
        // Overwrites the stored size on every layout pass, so it always holds the latest measured
        // width and height as floats.
        nodeScreenCoords.value = n_2.a(
            androidx.compose.ui.unit.u_2.m(coordinates.a()).toFloat(),
            androidx.compose.ui.unit.u_2.j(coordinates.a()).toFloat()
        )
    }

}
