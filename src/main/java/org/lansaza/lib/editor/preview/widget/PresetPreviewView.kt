package org.lansaza.lib.editor.preview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.UiThread
import org.lansaza.lib.extensions.logger

/**
 * Android View wrapper to show a scaled preview of the preset, passing the [rootLayout] and
 * the real [screenWidth]/[screenHeight] for the calculation
 */
class PresetPreviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Holder for the preset preview
     */
    private data class PresetPreviewData(
        val rootLayout: ViewGroup,
        val zoomedViewId: Int?,
        val screenWidth: Int,
        val screenHeight: Int
    )

    /**
     * The preset preview data
     */
    private var data : PresetPreviewData? = null
        @UiThread set(value) {
            // Layout and redraw are requested only when the data actually changes, and data
            // classes compare by value.
            if (field != value) {
                field = value
                requestLayout()
                invalidate()
            }
        }

    private val selectionBoundsPaint = Paint()

    init {
        // FrameLayout skips draw by default, so this flag is needed for the draw override to run.
        setWillNotDraw(false)
        setClipChildren(true)
        selectionBoundsPaint.color = Color.RED
        selectionBoundsPaint.style = Paint.Style.STROKE
        selectionBoundsPaint.strokeWidth = 1f
    }


    /**
     * Updates the preset preview if the provided parameters are not null
     * @param rootLayout the [ViewGroup] representing the preset
     * @param presetWidth the calculated screen width of the real device
     * @param presetHeight the calculated screen height of the real device
     */
    fun updatePreset(
        rootLayout: ViewGroup? = null,
        zoomedViewId: Int? = null,
        presetWidth: Int? = null,
        presetHeight: Int? = null
    ) {
        // Any missing argument clears the preview, and the view then draws only its own background
        // and children.
        data = if (rootLayout!=null && presetWidth!=null && presetHeight!=null) {
            logger().d("Resize to ${presetWidth}x$presetHeight")
            PresetPreviewData(rootLayout, zoomedViewId, presetWidth, presetHeight)
        } else {
            logger()
            null
        }
    }

    override fun draw(canvas: Canvas) {
        data?.let { data ->
            canvas.save()
            // Scale factors map the device-sized preset onto this view, e.g. a 1080x1920 preset in
            // a 540x1200 view gives 0.5 and 0.625.
            val scaleX = 1f / data.screenWidth * width
            val scaleY = 1f / data.screenHeight * height
            // The smaller factor keeps the aspect ratio, so the whole preset fits in both
            // directions.
            val scale = minOf(scaleX, scaleY)
            canvas.scale(scale, scale)
            // First, draw the background
            super.draw(canvas)
            // Then the preset
            data.zoomedViewId?.let { zoom ->
                data.rootLayout.findViewById<View>(zoom)?.let { child ->
                    canvas.translate(-child.left.toFloat(), -child.top.toFloat())
                }
            }
            // Drawn after the zoom translation, so the zoomed child's top-left lands at the view's
            // origin.
            data.rootLayout.draw(canvas)
            // Restored before the selection bounds, which apply the preset scale and zoom offset
            // again themselves.
            canvas.restore()
        } ?: super.draw(canvas)
        selectedViewId?.let { id ->
            data?.let { data ->
                data.rootLayout.findViewById<View>(id)?.let { child ->
                    val rect = Rect()
                    child.getDrawingRect(rect)
                    // The child's bounds are mapped into the preset layout's coordinates.
                    if (child !== data.rootLayout) {
                        data.rootLayout.offsetDescendantRectToMyCoords(child, rect)
                    }
                    canvas.save()
                    val scale = minOf(1f / data.screenWidth * width, 1f / data.screenHeight * height)
                    canvas.scale(scale, scale)
                    data.zoomedViewId?.let { zoom ->
                        data.rootLayout.findViewById<View>(zoom)?.let { zoomed ->
                            canvas.translate(-zoomed.left.toFloat(), -zoomed.top.toFloat())
                        }
                    }
                    canvas.drawRect(rect, selectionBoundsPaint)
                    canvas.restore()
                }
            }
        }
    }

    var selectedViewId : Int? = null
        @UiThread set(value) {
            if (field!=value) {
                field = value
                invalidate()
            }
        }

    var selectionBoundsStrokeColor : Int
        get() = selectionBoundsPaint.color
        set(value) {
            selectionBoundsPaint.color = value
        }

    var selectionBoundsStrokeWidth : Float
        get() = selectionBoundsPaint.strokeWidth
        set(value) {
            selectionBoundsPaint.strokeWidth = value
        }

    /**
     * The preset layout is not a child of this view, so it is invalidated explicitly so its next
     * draw here is current.
     */
    override fun invalidate() {
        data?.rootLayout?.invalidate()
        super.invalidate()
    }

}
