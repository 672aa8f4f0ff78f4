/*
 * Draws one rounded bar, placed around the centre of the view, to serve as a list divider, and
 * offers a factory for a scroll listener that toggles divider views. Styled attributes set color,
 * thickness, corner radius and orientation through the same setters callers use. onMeasure turns
 * thickness and padding into the rectangle that onDraw paints. A thickness change therefore needs
 * a new layout, while a color or radius change only needs a redraw.
 */
package org.lansaza.lib.widget

import af.AppResources
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.core.content.withStyledAttributes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.extensions.fadeOutGone

class ListDividerView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        @StyleRes defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    private val paint by lazy { Paint() }
    // Set in onMeasure and reused by every onDraw, so no rectangle is allocated per frame.
    private val bounds: RectF = RectF()
    private var dividerHeight: Float = 1f
    private var dividerCornerRadius: Float = 1f
    private var dividerOrientation: Int = LinearLayout.HORIZONTAL

    init {
        context.withStyledAttributes(attrs, AppResources.Styleable.ListDividerView, defStyleAttr, defStyleRes) {
            setDividerColor(getColor(AppResources.Styleable.ListDividerView_dividerColor, Color.WHITE))
            setDividerHeight(getDimension(AppResources.Styleable.ListDividerView_dividerHeight, 1f))
            setDividerCornerRadius(getDimension(AppResources.Styleable.ListDividerView_dividerCornerRadius, 0f))
            // Defaults to 0, the value of LinearLayout.HORIZONTAL, so an unset attribute takes the
            // horizontal branch of onMeasure; any other value takes the vertical branch.
            dividerOrientation = getInt(AppResources.Styleable.ListDividerView_dividerOrientation, 0)
        }
        isFocusable = false
        isClickable = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(bounds, dividerCornerRadius, dividerCornerRadius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Horizontal: the bar spans the width between left and right padding, with its vertical
        // edges dividerHeight/2 either side of the middle; e.g. a 48px-tall view with 2px
        // thickness gives edge values of 25 and 23.
        if (dividerOrientation == LinearLayout.HORIZONTAL) {
            bounds.set(
                    paddingLeft.toFloat(),
                    measuredHeight / 2f + dividerHeight / 2f,
                    measuredWidth.toFloat() - paddingRight,
                    measuredHeight / 2f - dividerHeight / 2f
            )
        } else {
            // Vertical: the thickness is centred on the horizontal middle, and the vertical edges
            // come from the measured height minus top padding and from the bottom padding.
            bounds.set(
                    measuredWidth / 2f - dividerHeight / 2f,
                    measuredHeight.toFloat() - paddingTop,
                    measuredWidth / 2f + dividerHeight / 2f,
                    paddingBottom.toFloat()
            )
        }
    }

    fun setDividerColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }

    fun setDividerCornerRadius(size: Float) {
        dividerCornerRadius = size
        invalidate()
    }

    // Thickness is only read in onMeasure, so a layout pass is requested as well as a redraw.
    fun setDividerHeight(size: Float) {
        dividerHeight = size
        requestLayout()
        invalidate()
    }

    companion object {
        // Shows or hides the given dividers while the list is scrolled
        fun createScrollListener(topDivider: View?, bottomDivider: View? = null, fadeDuration: Long = 100): RecyclerView.OnScrollListener {
            // The returned listener does nothing unless the RecyclerView uses a
            // LinearLayoutManager, because it needs that manager's completely-visible positions.
            return object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    (recyclerView.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                        topDivider?.let {
                            // Acts only on a VISIBLE divider while scrolling up or an INVISIBLE
                            // one while scrolling down; a GONE divider, or a dy of 0, is left
                            // alone. The flag passed is true while the first fully visible item is
                            // past position 0, e.g. false once item 0 is fully shown.
                            if (it.visibility == VISIBLE && dy < 0 ||
                                it.visibility == INVISIBLE && dy > 0) {
                                it.fadeOutGone(
                                    layoutManager.findFirstCompletelyVisibleItemPosition() > 0,
                                    duration = fadeDuration
                                )
                            }
                        }
                        bottomDivider?.let {
                            // Mirrors the top case: the flag is true while the last fully visible
                            // item is before the final one, e.g. with 20 items it turns false when
                            // item 19 is fully shown.
                            if (it.visibility == VISIBLE && dy > 0 ||
                                it.visibility == INVISIBLE && dy < 0) {
                                it.fadeOutGone(
                                    layoutManager.findLastCompletelyVisibleItemPosition() < layoutManager.itemCount - 1,
                                    duration = fadeDuration
                                )
                            }
                        }
                    }
                }
            }
        }
    }

}
