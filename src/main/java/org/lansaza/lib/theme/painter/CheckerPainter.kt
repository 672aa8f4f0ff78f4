/*
 * Paints a chessboard of checkerSizePx-pixel squares in two colours over the draw area, clipping
 * the canvas so squares at the far edges are cut off.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

/**
 * Painter that draws a checker pattern.
 */
internal class CheckerPainter(
    private val size: Size,
    private val checkerSizePx: Int,
    private val darkSquareColor: Color = Color.DarkGray,
    private val lightSquareColor: Color = Color.LightGray,
) : Painter() {
    /**
     * The reported size comes from the constructor, but drawing fills whatever area the scope
     * gives.
     */
    override val intrinsicSize: Size = size

    override fun DrawScope.onDraw() {
        // Inside the draw scope, size refers to the area being drawn
        if (size.isEmpty()) {
            return
        }

        drawContext.canvas.save()
        drawContext.canvas.clipRect(0f, 0f, size.width, size.height)

        val darkPaint = Paint().apply {
            isAntiAlias = true
            color = darkSquareColor
        }

        val lightPaint = Paint().apply {
            isAntiAlias = true
            color = lightSquareColor
        }

        // step requires a positive checkerSizePx, so zero or less throws.
        for (x in 0 until size.width.toInt() step checkerSizePx) {
            for (y in 0 until size.height.toInt() step checkerSizePx) {
                // Matching row and column parity picks dark: with 10px squares, x=10, y=0 is
                // column 1, row 0, so light, while the origin square is dark.
                drawContext.canvas.drawRect(
                    left = x.toFloat(),
                    top = y.toFloat(),
                    right = (x + checkerSizePx).toFloat(),
                    bottom = (y + checkerSizePx).toFloat(),
                    paint = if ((x / checkerSizePx) % 2 == (y / checkerSizePx) % 2) darkPaint else lightPaint
                )
            }
        }

        drawContext.canvas.restore()
    }
}
