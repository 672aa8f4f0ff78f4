package org.lansaza.lib.editor.presetexport.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.geometry.Size

// Stores the laid-out node's width and height whenever it is positioned
internal class PresetExportPositionListener(val nodeScreenCoords: MutableState<Size>) : (LayoutCoordinates) -> Unit {
    override operator fun invoke(coordinates: LayoutCoordinates) {
        // Overwrites the stored size on every layout pass, so it always holds the latest measured
        // width and height as floats.
        nodeScreenCoords.value = Size(
            coordinates.size.width.toFloat(),
            coordinates.size.height.toFloat()
        )
    }

}
