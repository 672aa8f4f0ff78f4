/*
 * Composable wrapper that builds a PenrosePainter.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.painter.Painter
import org.lansaza.lib.utils.UnitHelper

/**
 * Nothing is remembered, so each call builds a fresh painter and tile set; with the default
 * factories that means new random colours each time.
 */
@Composable
fun penroseTiling(
    size: Size,
    generation: Int = 5,
    tileStrokeWidth: Float = 1f,
    tileFillColorFactory: (x: Int, y: Int) -> Int = { _, _ -> UnitHelper.randomColor() },
    tileStrokeColorFactory: (x: Int, y: Int) -> Int = { _, _ -> UnitHelper.randomColor() }
): Painter = PenrosePainter(
    size,
    generation,
    tileStrokeWidth,
    tileFillColorFactory,
    tileStrokeColorFactory
)
