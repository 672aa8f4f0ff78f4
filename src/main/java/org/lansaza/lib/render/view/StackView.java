/*
 * Lays out the visible children of a layer one after another along the stacking direction, with
 * the margin between neighbours. Each child is aligned across that direction by the stacking's
 * gravity. onMeasure measures every child against a cap of four times getMaxSide() and sums their
 * lengths. onLayout reads the sizes measured there, so it depends on onMeasure having run first.
 * Under a 2D rotation the measured size becomes a square of the content's diagonal, and onLayout
 * centres the stack inside it.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;

import org.lansaza.lib.options.LayerStacking;

import org.lansaza.lib.render.LayerModule;

/**
 * Layer view that places its children one after the other, in a column or a row, with a margin
 * between them and aligned across the stacking direction.
 */
@SuppressLint("ViewConstructor")
public class StackView extends TileLayerView {

    private final LayerModule module;
    private LayerStacking stacking = LayerStacking.VERTICAL_LEFT;
    private int margin = 0;

    public StackView(LayerModule module) {
        super(module, module.onRoot());
        this.module = module;
    }

    public void setStacking(LayerStacking stacking) {
        if (stacking != null && this.stacking != stacking) {
            this.stacking = stacking;
            requestLayout();
            invalidate();
        }
    }

    /**
     * @param margin the space between two children in pixels
     */
    public void setMargin(int margin) {
        if (this.margin != margin) {
            this.margin = margin;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets each child choose its own size up to this cap.
        int max = module.getScreenState().getMaxSide() * 4;
        int spec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        boolean vertical = stacking.isVertical();
        int along = 0;
        int across = 0;
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space; INVISIBLE ones are still measured and counted.
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            child.measure(spec, spec);
            along += vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
            across = Math.max(across, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
            visible++;
        }
        // Margins go only between visible children: heights 20, 30 and 10 with margin 5 give 60 +
        // 10 = 70.
        along += Math.max(0, visible - 1) * margin;
        int width = (vertical ? across : along) + getPaddingLeft() + getPaddingRight();
        int height = (vertical ? along : across) + getPaddingTop() + getPaddingBottom();
        if (getRotationMode().is2DRotation()) {
            // A square of the diagonal, so the content fits at any angle: 30 by 40 gives 50 by 50.
            // The value is truncated, not rounded up.
            int side = (int) Math.sqrt((double) width * width + (double) height * height);
            width = side;
            height = side;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean vertical = stacking.isVertical();
        int gravity = stacking.toAndroidGravity();
        int innerWidth = right - left - getPaddingLeft() - getPaddingRight();
        int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int contentAlong = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                contentAlong += (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + margin;
            }
        }
        // Removes the margin added after the last child; max keeps an empty stack at 0.
        contentAlong = Math.max(0, contentAlong - margin);
        // The stack is centred along its direction inside the (possibly rotated, larger) view.
        int pos = vertical ? getPaddingTop() + (innerHeight - contentAlong) / 2
                : getPaddingLeft() + (innerWidth - contentAlong) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int childLeft;
            int childTop;
            if (vertical) {
                // Gravity is matched exactly, so any value other than RIGHT or CENTER_HORIZONTAL
                // places the child at the left padding.
                if (gravity == Gravity.RIGHT) {
                    childLeft = getPaddingLeft() + innerWidth - w;
                } else if (gravity == Gravity.CENTER_HORIZONTAL) {
                    childLeft = getPaddingLeft() + (innerWidth - w) / 2;
                } else {
                    childLeft = getPaddingLeft();
                }
                childTop = pos;
                // The next child starts after this one and the margin, which matches the total
                // used for centring.
                pos += h + margin;
            } else {
                // Gravity is matched exactly, so any value other than BOTTOM or CENTER_VERTICAL
                // places the child at the top padding.
                if (gravity == Gravity.BOTTOM) {
                    childTop = getPaddingTop() + innerHeight - h;
                } else if (gravity == Gravity.CENTER_VERTICAL) {
                    childTop = getPaddingTop() + (innerHeight - h) / 2;
                } else {
                    childTop = getPaddingTop();
                }
                childLeft = pos;
                pos += w + margin;
            }
            child.layout(childLeft, childTop, childLeft + w, childTop + h);
        }
    }
}
