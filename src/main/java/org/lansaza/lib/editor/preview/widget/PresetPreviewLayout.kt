/*
 * When zoomToFitWidth is on, scales the preview frame child about the layout's centre so that its
 * width fills the layout. Other children draw unscaled.
 */
package org.lansaza.lib.editor.preview.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import resources.AppResources

class PresetPreviewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    var zoomToFitWidth: Boolean = false
        set(value) {
            field = value
            // Forces a redraw so the new zoom takes effect without waiting for a layout pass.
            invalidate()
        }

    fun onReset() {

    }

    private fun zoomChild(canvas: Canvas, child: View) {
        if (zoomToFitWidth) {
            // Example: a 1080-wide layout and a 540-wide child give a scale of 2, applied equally
            // on both axes.
            val scale = width.toFloat().div(child.width)
            canvas.scale(scale, scale, width.div(2.0f), height.div(2.0f))
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // Saving and restoring around each child keeps one child's scale from carrying over to the
        // next child drawn.
        canvas.save()
        when (child.id) {
            AppResources.Id.preset_editor_preview_frame -> {
                zoomChild(canvas, child)
            }
        }
        val res = super.drawChild(canvas, child, drawingTime)
        canvas.restore()
        return res
    }
}
