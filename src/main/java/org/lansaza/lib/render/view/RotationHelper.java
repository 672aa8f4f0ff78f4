/*
 * Keeps one view's rotation mode, offset in degrees and radius in pixels, and turns them into
 * drawing work: 2D modes rotate the canvas in apply, while flips write the view's own rotation and
 * scale properties. Setters compare with the stored value and touch the view only on a real
 * change. A new mode or radius also requests layout, because getRotatedSize depends on both; a new
 * offset only redraws. getRotatedSize feeds measuring, apply feeds drawing, and mapRect and
 * getBounds reuse one Matrix and one RectF. update and onUpdate redraw only when an update changes
 * the angle.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.options.Rotate;

/**
 * Holds the rotation of one module view (mode, offset in degrees, radius in pixels) and applies it
 * to the view's canvas, or to the view itself for flips.
 */
public class RotationHelper {

    private final KContext context;
    private final View view;
    private final boolean onRoot;
    /**
     * Reused by every mapRect call instead of allocating a new matrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * getBounds returns this object itself, so a caller that keeps it sees it overwritten by the
     * next getBounds call.
     */
    private final RectF bounds = new RectF();

    private Rotate mode = Rotate.NONE;
    private float offset = 0f;
    private float radius = 0f;

    /**
     * @param onRoot true when the view sits on the root layer, where smooth clock modes may run
     */
    public RotationHelper(KContext ctx, View view, boolean onRoot) {
        this.context = ctx;
        this.view = view;
        this.onRoot = onRoot;
    }

    public Rotate getRotationMode() {
        return mode;
    }

    public float getRotationOffset() {
        return offset;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Sets the mode; returns true when it changed. A flip left behind is undone on the view.
     */
    public boolean setMode(Rotate mode) {
        // Null counts as NONE, so clearing the mode also undoes a flip.
        if (mode == null) {
            mode = Rotate.NONE;
        }
        // Smooth seconds redraw every frame, so they run only on the root layer; elsewhere they
        // tick once per second.
        if (mode == Rotate.CLOCK_SECOND_SMOOTH && !onRoot) {
            mode = Rotate.CLOCK_SECOND;
        }
        // The comparison runs after normalising, so requesting smooth seconds off the root while
        // already on CLOCK_SECOND, or null while NONE, reports no change.
        if (this.mode == mode) {
            return false;
        }
        // Flip values stay on the view after the mode changes, so they are reset to identity
        // before switching, including when switching from one flip to another.
        if (this.mode.isFlip()) {
            view.setRotationX(0);
            view.setRotationY(0);
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
        this.mode = mode;
        view.requestLayout();
        view.invalidate();
        return true;
    }

    /**
     * Sets the offset in degrees; returns true when it changed.
     */
    public boolean setOffset(float offset) {
        // Exact float comparison; only a redraw follows, because the offset changes the angle but
        // not getRotatedSize.
        if (this.offset == offset) {
            return false;
        }
        this.offset = offset;
        view.invalidate();
        return true;
    }

    /**
     * Sets the distance in pixels the content is moved from the rotation centre; returns true when
     * it changed.
     */
    public boolean setRadius(float radius) {
        if (this.radius == radius) {
            return false;
        }
        this.radius = radius;
        view.requestLayout();
        view.invalidate();
        return true;
    }

    /**
     * @return the current angle in degrees (0 for flips and no rotation)
     */
    public float getAngle() {
        return mode.getRotation(context, offset);
    }

    /**
     * @return true when the view rotates itself (flips) or does not rotate, so the canvas needs no
     * rotation from the caller
     */
    public boolean isRotationHandled() {
        return !mode.is2DRotation();
    }

    /**
     * Size the view needs for its content of the given size: rotated content needs the diagonal,
     * plus twice the radius, as a square.
     *
     * @return the width at index 0 and the height at index 1
     */
    public int[] getRotatedSize(int width, int height) {
        if (!mode.is2DRotation()) {
            return new int[]{width, height};
        }
        // The diagonal covers the content at any angle, and the radius can push it out on either
        // side. Example: 30 by 40 content with radius 5 gives sqrt(900 + 1600) + 10 = 60, so a 60
        // by 60 square.
        int side = (int) Math.ceil(Math.sqrt((double) width * width + (double) height * height) + radius * 2);
        return new int[]{side, side};
    }

    /**
     * Rotates the canvas around the view centre by the current angle and moves the content out
     * by the radius, or applies a flip to the view. Nothing happens for NONE.
     */
    public void apply(Canvas canvas) {
        if (mode == Rotate.NONE) {
            return;
        }
        // Flips act on the view, so no canvas is passed and no radius shift follows.
        if (mode.isFlip()) {
            mode.apply(null, view, context, offset);
            return;
        }
        mode.apply(canvas, view, context, offset);
        if (radius != 0f) {
            // This runs after the mode's canvas transform, so the shift follows the rotated
            // vertical axis and moves the content away from the centre in the current direction.
            canvas.translate(0, -radius);
        }
    }

    /**
     * Maps a rect in view coordinates through the current rotation around the view centre.
     */
    public void mapRect(RectF rect) {
        if (!mode.is2DRotation()) {
            return;
        }
        matrix.reset();
        // preRotate and then preTranslate make points move up by the radius first and rotate
        // second, the same order that apply uses on the canvas.
        matrix.preRotate(getAngle(), view.getWidth() / 2f, view.getHeight() / 2f);
        if (radius != 0f) {
            matrix.preTranslate(0, -radius);
        }
        matrix.mapRect(rect);
    }

    /**
     * @return the rotated content bounds in the parent's coordinates
     */
    public RectF getBounds() {
        // Starts from the padded content box in view coordinates. mapRect turns it into the
        // axis-aligned box around the rotated rect, and the view's left and top then move it into
        // parent coordinates.
        bounds.set(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
        mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
        return bounds;
    }

    /**
     * Adds the update flags and features the rotation mode depends on.
     */
    public void fillUsedFlags(UpdateFlags flags, FeatureFlags features) {
        mode.getFlags(flags, features);
    }

    /**
     * @return true when the given update changes the angle
     */
    public boolean needsUpdate(UpdateFlags flags) {
        return mode.needsUpdate(flags);
    }

    /**
     * Invalidates the view when the given update changes the angle.
     *
     * @return true when it did
     */
    public boolean update(UpdateFlags flags) {
        if (needsUpdate(flags)) {
            view.invalidate();
            return true;
        }
        return false;
    }

    /**
     * Same as {@link #update(UpdateFlags)}.
     */
    public boolean onUpdate(UpdateFlags flags) {
        return update(flags);
    }

    /**
     * Applies the flip again after a layout change and redraws the view.
     */
    public void reset() {
        // Only flips are re-applied here, since they live on the view's properties; 2D modes act
        // on the canvas at each draw.
        if (mode.isFlip()) {
            mode.apply(null, view, context, offset);
        }
        view.invalidate();
    }
}
