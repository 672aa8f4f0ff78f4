/*
 * Draws a checkerboard whose visibility can vary from top to bottom. A tile two cells square is
 * rendered into a bitmap and repeated by a BitmapShader over the bounds, then a vertical gradient
 * mask is composited with DST_IN on its own layer, so the gradient's alpha sets how much pattern
 * shows at each height. Bounds changes size the tile and build both pattern and gradient; the
 * three colour setters drop the cached tile so the next draw rebuilds it, while the gradient
 * setters rebuild the mask shader straight away.
 */
package org.lansaza.lib.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import org.lansaza.lib.extensions.dpToPx
import kotlin.math.ceil

class CheckerboardDrawable : Drawable() {
    private var columnCount: Int = 0
    private var rowCount: Int = 0
    private var cachedBitmap: Bitmap? = null

    private val tileBounds = Rect()
    private val drawBounds = Rect()

    private val maskPaint = Paint().apply {
        isDither = true;
        isAntiAlias = true;
        isFilterBitmap = true
    }

    private val patternPaint = Paint().apply {
        isDither = true;
        isAntiAlias = true;
        isFilterBitmap = true
    }

    private val lightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val darkPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Edge length of one cell in pixels; the tile is two cells on each side.
     */
    private var cellSize = 5.dpToPx().toInt()

    @ColorInt
    private var backgroundColor = 0xFF000000u.toInt()

    @ColorInt
    private var gradientStart = 0xFF000000u.toInt()

    @ColorInt
    private var gradientEnd = 0xFF000000u.toInt()

    init {
        maskPaint.isDither = true
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        lightPaint.color = 0xFFFFFFFFu.toInt()
        darkPaint.color = 0xFF000000u.toInt()

        // Goes through setAlpha, so only the pattern paint is dimmed, to 10 of 255, while the mask
        // paint keeps its own alpha.
        alpha = 10
    }

    private fun buildPattern() {
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return
        }
        val bitmap = Bitmap.createBitmap(
                tileBounds.width(),
                tileBounds.height(),
                Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(backgroundColor)
        val c = Canvas(bitmap)
        val rect = Rect()

        // Cells alternate colour along a row; each row starts with the opposite colour of the previous one
        for (y in 0..rowCount) {
            // With y even the row starts light, so the tile reads light-dark over dark-light, and
            // repeating it fills the plane as a checkerboard.
            var light = y % 2 == 0
            for (x in 0..columnCount) {
                rect.top = y * cellSize
                rect.left = x * cellSize
                rect.bottom = rect.top + cellSize
                rect.right = rect.left + cellSize
                c.drawRect(rect, if (light) lightPaint else darkPaint)
                light = !light
            }
        }
        // REPEAT in both directions lets the small tile cover bounds of any size without a larger
        // bitmap.
        patternPaint.shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)

        cachedBitmap = bitmap
    }

    private fun updateGradient() {
        // Equal start and end colours remove the shader, so the mask draws with the paint's
        // default opaque colour and DST_IN keeps the pattern unchanged; otherwise the gradient
        // runs from y 0 down to the bounds' height.
        maskPaint.shader = when (gradientStart) {
            gradientEnd -> null
            else -> LinearGradient(
                    0F, 0F, 0F, bounds.height().toFloat(),
                    gradientStart, gradientEnd, Shader.TileMode.CLAMP
            )
        }
    }

    override fun setAlpha(alpha: Int) {
        patternPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        throw UnsupportedOperationException("ColorFilter is not supported by this drawable.")
    }

    /**
     * Reported as translucent because the pattern alpha and the mask let whatever lies beneath
     * show through.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun draw(canvas: Canvas) {
        // Drawing starts at the canvas origin rather than at bounds.left and bounds.top.
        drawBounds.set(0, 0, bounds.width(), bounds.height())
        // Rebuilds the tile if it was never made, a colour setter dropped it, or its bitmap has
        // been recycled.
        if (cachedBitmap == null || cachedBitmap?.isRecycled == true) {
            buildPattern()
        }
        canvas.apply {
            // The pattern and its mask are drawn on a layer of their own, so DST_IN fades only the
            // pattern, not what the canvas held before.
            val layer = saveLayer(0F, 0F, bounds.width().toFloat(), bounds.height().toFloat(), null)
            drawRect(drawBounds, patternPaint)
            drawRect(0F, 0F, bounds.width().toFloat(), bounds.height().toFloat(), maskPaint)
            // Restoring the layer composites the masked pattern onto the canvas beneath.
            restoreToCount(layer)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // tileBounds starts empty, so the first non-empty bounds always pass this test; with a
        // cell size of 10 px the tile then becomes 20 by 20 px.
        if (bounds.width() > tileBounds.width() || bounds.height() > tileBounds.height()) {
            columnCount = ceil((bounds.width() / cellSize).toDouble()).toInt()
            rowCount = ceil(bounds.height() / cellSize.toDouble()).toInt()
            tileBounds.set(Rect(0, 0, cellSize * 2, cellSize * 2))
            buildPattern()
            updateGradient()
        }
    }

    @ColorInt
    fun getBackgroundColor(): Int = backgroundColor

    /**
     * The cached tile is dropped here, so the next draw rebuilds it with the new colour.
     */
    fun setBackgroundColor(@ColorInt value: Int) {
        backgroundColor = value
        cachedBitmap = null
        invalidateSelf()
    }

    @ColorInt
    fun getDarkColor(): Int = darkPaint.color

    fun setDarkColor(@ColorInt value: Int) {
        darkPaint.color = value
        cachedBitmap = null
        invalidateSelf()
    }

    @ColorInt
    fun getLightColor(): Int = lightPaint.color

    fun setLightColor(@ColorInt value: Int) {
        lightPaint.color = value
        cachedBitmap = null
        invalidateSelf()
    }

    @ColorInt
    fun getGradientEnd(): Int = gradientEnd

    fun setGradientEnd(@ColorInt value: Int) {
        gradientEnd = value
        updateGradient()
    }

    @ColorInt
    fun getGradientStart(): Int = gradientStart

    fun setGradientStart(@ColorInt value: Int) {
        gradientStart = value
        updateGradient()
    }

    fun getCellSize(): Int = cellSize

    fun setCellSize(value: Int) {
        // Only stored here; the tile size and the row and column counts are computed from it in
        // onBoundsChange.
        cellSize = value
    }
}
