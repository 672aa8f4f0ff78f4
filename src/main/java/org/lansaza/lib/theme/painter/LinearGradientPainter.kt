/*
 * Fills the whole draw area with one linear gradient brush built from the stored colours, offsets
 * and tile mode.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

/**
 * Painter that draws linear gradients.
 */
class LinearGradientPainter(
    private val size: Size,
    private val colors: List<Color>,
    private val startOffset: Offset = Offset(0.0f, 0.0f),
    private val endOffset: Offset = Offset(0.0f, size.height),
    private val tileMode: TileMode = TileMode.Clamp,
) : Painter() {
    override val intrinsicSize: Size = size

    override fun DrawScope.onDraw() {
        // Offsets are used as given in pixels, not scaled to the drawn area; with Clamp, points
        // past either end take the end colours.
        val brush = Brush.linearGradient(colors, startOffset, endOffset, tileMode)
        drawRect(brush)
    }
}
