/*
 * Builds AppShapes from an AppDims: a shape rounded only on its top corners, plus a Material
 * Shapes set whose small, medium and large corners take the matching radii from the dims.
 */
package org.lansaza.lib.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

/**
 * Always uses the shared default dims, so these shapes never follow screen width.
 */
fun getDefaultShapes(): AppShapes {
    return createAppShapes(getDefaultDims())
}

fun createAppShapes(dims: AppDims): AppShapes {
    return AppShapes(
        largeTop = RoundedCornerShape(
            topStart = dims.largeShapeRadius,
            topEnd = dims.largeShapeRadius,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        bottomSheet = Shapes(
            small = RoundedCornerShape(dims.smallShapeRadius),
            medium = RoundedCornerShape(dims.mediumShapeRadius),
            large = RoundedCornerShape(dims.largeShapeRadius)
        )
    )
}
