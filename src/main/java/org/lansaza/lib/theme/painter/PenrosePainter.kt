/*
 * Wraps a PenroseTiles object in a Compose Painter: the tiles are set up once when the painter is
 * created, and each draw hands the native Android canvas to them.
 */
package org.lansaza.lib.theme.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import org.lansaza.lib.utils.PenroseTiles
import org.lansaza.lib.utils.UnitHelper

internal class PenrosePainter(
    private val size: Size,
    generation: Int = 5,
    tileStrokeWidth: Float = 1f,
    tileFillColorFactory: (x: Int, y: Int) -> Int = { _, _ -> UnitHelper.randomColor() },
    tileStrokeColorFactory: (x: Int, y: Int) -> Int = { _, _ -> UnitHelper.randomColor() }
) : Painter() {

    // Width and height are truncated to whole pixels here and never updated, so the tiles keep the
    // constructor size.
    private val penroseTiles = PenroseTiles(
        size.width.toInt(),
        size.height.toInt(),
        tileStrokeWidth,
        tileFillColorFactory,
        tileStrokeColorFactory,
        generation
    )

    override val intrinsicSize: Size = size

    override fun DrawScope.onDraw() {
        drawIntoCanvas { canvas ->
            penroseTiles.draw(canvas.nativeCanvas)
        }
    }
}
