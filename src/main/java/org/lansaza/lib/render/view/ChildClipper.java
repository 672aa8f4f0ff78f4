package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.render.AnimationHelper;
import org.lansaza.lib.render.RenderModule;

/**
 * Prepares the canvas for each child of a layer, in drawing order: it applies the child module's
 * animations, and the clip set by a sibling drawn before with a CLIP_NEXT or CLIP_ALL mask. A
 * masking child itself is not drawn, it only sets the clip.
 */
class ChildClipper {

    private final RenderParams params = new RenderParams();
    private final Paint layerPaint = new Paint();
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private boolean clipNext = false;
    private boolean clipAll = false;

    /**
     * Forgets the clips of the previous frame; called before the children draw.
     */
    void reset() {
        clipPath.reset();
        clipNext = false;
        clipAll = false;
    }

    /**
     * Call after {@code canvas.save()}; the caller restores the canvas.
     *
     * @param renderParams where the animations are collected, or null to use an internal one
     * @return true when the child must not be drawn (it is a mask or fully faded out)
     */
    boolean clipChild(Canvas canvas, View child, RenderParams renderParams) {
        if (child instanceof PaintView) {
            MaskFilter mask = ((PaintView) child).getMaskFilter();
            if (mask == MaskFilter.CLIP_NEXT || mask == MaskFilter.CLIP_ALL) {
                PaintView pv = (PaintView) child;
                rect.set(child.getLeft() + child.getPaddingLeft(), child.getTop() + child.getPaddingTop(),
                        child.getLeft() + child.getPaddingLeft() + pv.getObjectWidth(),
                        child.getTop() + child.getPaddingTop() + pv.getObjectHeight());
                clipPath.reset();
                clipPath.addRect(rect, Path.Direction.CW);
                clipNext = mask == MaskFilter.CLIP_NEXT;
                clipAll = mask == MaskFilter.CLIP_ALL;
                return true;
            }
        }
        if (clipNext || clipAll) {
            canvas.clipPath(clipPath);
            clipNext = false;
        }
        RenderParams rp = renderParams != null ? renderParams : params;
        rp.reset();
        Object tag = child.getTag();
        if (tag instanceof RenderModule) {
            AnimationHelper helper = ((RenderModule) tag).getAnimationHelper();
            if (helper != null) {
                helper.apply(rp, child);
            }
        }
        if (rp.isEmpty()) {
            return false;
        }
        if (rp.getAlpha() <= 0f) {
            return true;
        }
        canvas.translate(child.getLeft(), child.getTop());
        rp.applyTo(canvas);
        canvas.translate(-child.getLeft(), -child.getTop());
        if (rp.getAlpha() < 1f || rp.hasColorMatrix()) {
            layerPaint.setAlpha((int) (rp.getAlpha() * 255));
            layerPaint.setColorFilter(rp.hasColorMatrix() ? new ColorMatrixColorFilter(rp.getColorMatrix()) : null);
            canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), layerPaint);
        }
        return false;
    }
}
