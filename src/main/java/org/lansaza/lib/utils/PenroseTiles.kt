/*
 * Builds a Penrose tiling once, at construction, and paints it whenever draw is called. The
 * constructor lays ten wide triangles in a wheel around the centre, then replaces the whole list
 * with its Robinson split generation times. Each wide triangle yields two tiles and each thin one
 * three, so generation 0 gives 10 tiles, 1 gives 20 and 2 gives 50. The list never changes after
 * that, so a tile's index stays the same from one draw to the next.
 */
package org.lansaza.lib.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A Penrose tiling of a [width] by [height] area: a wheel of ten Robinson triangles around the
 * centre, each split [generation] times. Each triangle is filled and stroked in the colours that
 * the factories give for (number of tiles, index of the tile).
 */
class PenroseTiles(
    width: Int,
    height: Int,
    private val strokeWidth: Float,
    private val fillColorFactory: (Int, Int) -> Int,
    private val strokeColorFactory: (Int, Int) -> Int,
    generation: Int,
) {
    /**
     * The corner order matters, because subdivide cuts fixed edges: a to b for a wide tile, and b
     * to a and b to c for a thin one.
     */
    private class Triangle(val thin: Boolean, val a: PointF, val b: PointF, val c: PointF)

    private val triangles: List<Triangle>

    init {
        val center = PointF(width / 2f, height / 2f)
        // The wheel's radius reaches the corners, so the tiling covers the whole area
        val radius = hypot(width.toFloat(), height.toFloat()) / 2f
        /**
         * Triangle i spans 36 degrees, from (2i-1)·18 to (2i+1)·18; odd ones swap b and c so that
         * neighbouring triangles are mirror images.
         */
        var tiles = (0 until 10).map { i ->
            val b = polar(center, radius, (2 * i - 1) * Math.PI / 10)
            val c = polar(center, radius, (2 * i + 1) * Math.PI / 10)
            if (i % 2 == 0) Triangle(false, center, c, b) else Triangle(false, center, b, c)
        }
        repeat(generation) { tiles = subdivide(tiles) }
        triangles = tiles
    }

    /** Draws every tile on [canvas]. */
    fun draw(canvas: Canvas) {
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@PenroseTiles.strokeWidth
        }
        // Each tile is filled and then stroked, so its outline lies over its own fill. The
        // factories get the tile count and the index, e.g. 50 and 0 to 49 at generation 2.
        triangles.forEachIndexed { index, t ->
            val path = Path().apply {
                moveTo(t.a.x, t.a.y)
                lineTo(t.b.x, t.b.y)
                lineTo(t.c.x, t.c.y)
                close()
            }
            fill.color = fillColorFactory(triangles.size, index)
            canvas.drawPath(path, fill)
            stroke.color = strokeColorFactory(triangles.size, index)
            canvas.drawPath(path, stroke)
        }
    }

    private companion object {
        val goldenRatio = ((1 + sqrt(5.0)) / 2).toFloat()

        fun polar(center: PointF, radius: Float, angle: Double) =
            PointF(center.x + radius * cos(angle).toFloat(), center.y + radius * sin(angle).toFloat())

        /** The point on the way from [from] to [to] at 1/golden ratio of the distance. */
        fun split(from: PointF, to: PointF) =
            PointF(from.x + (to.x - from.x) / goldenRatio, from.y + (to.y - from.y) / goldenRatio)

        /** Splits each wide triangle in two and each thin one in three, the Robinson way. */
        fun subdivide(tiles: List<Triangle>): List<Triangle> = tiles.flatMap { t ->
            if (!t.thin) {
                // p lies 1/φ ≈ 0.618 of the way from a to b, e.g. 61.8 along an edge 100 long.
                val p = split(t.a, t.b)
                listOf(Triangle(false, t.c, p, t.b), Triangle(true, p, t.c, t.a))
            } else {
                // Two cut points, on edges b–a and b–c, give two thin tiles and one wide tile.
                val q = split(t.b, t.a)
                val r = split(t.b, t.c)
                listOf(Triangle(true, r, t.c, t.a), Triangle(true, q, r, t.b), Triangle(false, r, q, t.a))
            }
        }
    }
}
