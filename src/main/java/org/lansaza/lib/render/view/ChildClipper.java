/*
 * Keeps clip state across the children of one layer for a frame. reset starts the frame, then
 * clipChild runs once per child in drawing order, between the caller's canvas save and restore. A
 * masking PaintView only stores its bounds, and the following children are clipped by them. For
 * animated children it collects the animation into RenderParams, puts the opacity on the view and
 * the transform on the canvas, and sets a color matrix as a hardware layer paint.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.render.AnimationHelper;
import org.lansaza.lib.render.RenderModule;

/**
 * Prepares the canvas for each child of a layer, in drawing order: it applies the child module's
 * animations (transform on the canvas, opacity and color filter on the view), and the clip set by
 * a sibling drawn before with a CLIP_NEXT or CLIP_ALL mask. A masking child itself is not drawn,
 * it only sets the clip.
 */
class ChildClipper {

    private final RenderParams params = new RenderParams();
    /**
     * Holds the rectangle of the latest masking child; a later mask replaces it.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    /**
     * The color matrix last given to each animated view, so its layer paint changes only when the
     * filter does.
     */
    private final Map<View, float[]> filtered = new WeakHashMap<>();
    /**
     * clipNext lasts for one following child; clipAll lasts until the next mask or reset.
     */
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
     * Call after {@code canvas.save()}. When this returns false the caller draws the child and
     * restores the canvas; when it returns true the canvas is already restored.
     *
     * @param renderParams where the animations are collected, or null to use an internal one
     * @return true when the child must not be drawn (it is a mask or fully faded out)
     */
    boolean clipChild(Canvas canvas, View child, RenderParams renderParams) {
        if (child instanceof PaintView) {
            MaskFilter mask = ((PaintView) child).getMaskFilter();
            if (mask == MaskFilter.CLIP_NEXT || mask == MaskFilter.CLIP_ALL) {
                PaintView pv = (PaintView) child;
                // The bounds are the mask's object size placed at its padded top-left in parent
                // coordinates, not its full view bounds.
                rect.set(child.getLeft() + child.getPaddingLeft(), child.getTop() + child.getPaddingTop(),
                        child.getLeft() + child.getPaddingLeft() + pv.getObjectWidth(),
                        child.getTop() + child.getPaddingTop() + pv.getObjectHeight());
                clipPath.reset();
                clipPath.addRect(rect, Path.Direction.CW);
                clipNext = mask == MaskFilter.CLIP_NEXT;
                clipAll = mask == MaskFilter.CLIP_ALL;
                // The canvas is restored here because the caller skips both drawing and restoring
                // when true is returned.
                canvas.restore();
                return true;
            }
        }
        // clipNext is cleared after one use, so only the next child is clipped, even if that child
        // then fades out. clipAll stays set and clips every later child.
        if (clipNext || clipAll) {
            canvas.clipPath(clipPath);
            clipNext = false;
        }
        Object tag = child.getTag();
        AnimationHelper helper = tag instanceof RenderModule ? ((RenderModule) tag).getAnimationHelper() : null;
        if (helper == null) {
            // A view without animations loses any filter layer left from an earlier frame.
            clearFilter(child);
            return false;
        }
        RenderParams rp = renderParams != null ? renderParams : params;
        rp.reset();
        helper.apply(rp, child);
        child.setAlpha(rp.getAlpha());
        if (rp.getAlpha() <= 0f) {
            canvas.restore();
            return true;
        }
        // The animation transform is applied about the child's own origin by translating to its
        // position and back.
        canvas.translate(child.getLeft(), child.getTop());
        rp.applyTo(canvas);
        canvas.translate(-child.getLeft(), -child.getTop());
        if (rp.hasColorMatrix()) {
            float[] values = rp.getColorMatrix().getArray();
            float[] last = filtered.get(child);
            // A new Paint and layer are set only when the values differ from the stored copy. The
            // clone stops later changes to the array from hiding the next difference.
            if (last == null || !Arrays.equals(last, values)) {
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(rp.getColorMatrix()));
                child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                filtered.put(child, values.clone());
            }
        } else {
            clearFilter(child);
        }
        return false;
    }

    private void clearFilter(View child) {
        // The layer type is reset only for views that had a filter, so views never filtered are
        // left untouched.
        if (filtered.remove(child) != null) {
            child.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
