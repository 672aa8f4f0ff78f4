package org.lansaza.lib.widget

import android.database.Cursor
import android.database.MatrixCursor

import org.lansaza.lib.extensions.pxToDp
import org.lansaza.lib.extensions.sanitize

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Information about a Widget consolidating widget size and configuration details
 */
data class WidgetInfo(
    val widgetId: Int,
    val isConfigured: Boolean,
    val title: CharSequence,
    val width: Int,
    val height: Int,
    val xCells: Int,
    val yCells: Int,
    val scaling: Float,
    val xOffset: Int,
    val yOffset: Int,
) {
    /**
     * Column order must match the indexes read in fromCursor: 0 configured, 1 title, 2 width, 3
     * height, 4 scaling, 5 x, 6 y.
     */
    fun toCursor(): Cursor =
        MatrixCursor(
            arrayOf(
                "configured", // 0 = not configured, 1 = configured
                "title", // Widget title
                "width", // Widget width
                "height", // Widget height
                "scaling", // Scaling factor
                "x", // OffsetX
                "y", // OffsetY
            ),
            1,
        ).apply {
            addRow(
                arrayOf(
                    if (isConfigured) 1 else 0,
                    title,
                    width,
                    height,
                    scaling,
                    xOffset,
                    yOffset,
                ),
            )
        }

    companion object Factory {
        /**
         * Create a WidgetInfo with proper null checking for Cursors
         */
        fun fromCursor(
            cursor: Cursor?,
            widgetId: Int,
        ): WidgetInfo {
            val isSizeConfigured =
                cursor?.let { c ->
                    if (c.count > 0) {
                        // Moving to the first row only when there is one; an empty cursor is
                        // closed and the default below is used instead.
                        c.moveToFirst()
                    } else {
                        c.close()
                        return@let null
                    }
                    // The cursor is closed after reading, whether or not a row was found.
                    c.use {
                        val xPixels = it.getInt(2)
                        val yPixels = it.getInt(3)
                        val isConfigured = it.getInt(0) != 0
                        // A null title falls back to "Widget" plus the id, so widget 7 gets
                        // "Widget 7".
                        val title =
                            it.getString(1)?.let { raw -> sanitize(raw) }
                                ?: "Widget $widgetId"
                        val scalingFactor = it.getFloat(4)
                        val xOffsetPx = it.getInt(5)
                        val yOffsetPx = it.getInt(6)
                        // Cells are the dp size divided by 72, rounded, at least 1: 200 dp gives 3
                        // cells, and 0 px still gives 1.
                        val xWidgets = max(1, (xPixels.pxToDp / 72f).roundToInt())
                        val yWidgets = max(1, (yPixels.pxToDp / 72f).roundToInt())
                        return@let WidgetInfo(
                            widgetId = widgetId,
                            isConfigured = isConfigured,
                            title = title,
                            width = xPixels,
                            height = yPixels,
                            xCells = xWidgets,
                            yCells = yWidgets,
                            scaling = scalingFactor,
                            xOffset = xOffsetPx,
                            yOffset = yOffsetPx,
                        )
                    }
                }
            // Without a cursor the widget only counts as not configured when a 0 is read, so it is configured here
            return isSizeConfigured
                ?: WidgetInfo(widgetId, true, "Widget $widgetId", 0, 0, 1, 1, 1.0f, 0, 0)
        }
    }
}
