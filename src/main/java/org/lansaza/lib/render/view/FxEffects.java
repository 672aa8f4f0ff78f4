/*
 * Draws a layer effect behind a view group's children, built from their combined alpha: either a
 * blurred drop shadow moved by an angle and distance, or a long shadow stretched toward a corner.
 * On the first beforeDraw, the visible children are drawn into an offscreen bitmap and turned into
 * one shadow bitmap. That bitmap is kept and drawn at the group's origin on every later draw.
 * Every setter drops it through reset, so the next beforeDraw builds it again with the new
 * settings, and getPadding tells the layer how much room a drop shadow needs.
 */
package org.lansaza.lib.render.view;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import org.lansaza.lib.options.LayerFx;

/**
 * Layer effects drawn behind a layer's children: a blurred drop shadow or a long shadow, both made
 * from the children's alpha. The shadow bitmap is kept until {@link #reset()}.
 */
class FxEffects {

    /**
     * Shared by every beforeDraw call; its filter and alpha are set back each time because the
     * shadow bitmap already holds its final colors.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private LayerFx mode = LayerFx.NONE;
    private int fgColor = Color.BLACK;
    private int bgColor = Color.TRANSPARENT;
    private float blurRadius = 0f;
    private float shadowAngle = 45f;
    private float shadowDistance = 0f;
    private Bitmap shadow;
    /**
     * Set only while createShadow draws the children offscreen; beforeDraw returns at once while
     * it is set, so a draw reached during that capture does not start another capture.
     */
    private boolean drawingChildren = false;

    LayerFx getMode() {
        return mode;
    }

    void setMode(LayerFx mode) {
        // Null maps to NONE, so mode is never null when beforeDraw and createShadow test it.
        this.mode = mode != null ? mode : LayerFx.NONE;
        reset();
    }

    void setFgColor(int fgColor) {
        this.fgColor = fgColor;
        reset();
    }

    void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        reset();
    }

    float getBlurRadius() {
        return blurRadius;
    }

    void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        reset();
    }

    void setShadowAngle(float shadowAngle) {
        this.shadowAngle = shadowAngle;
        reset();
    }

    void setShadowDistance(float shadowDistance) {
        this.shadowDistance = shadowDistance;
        reset();
    }

    /**
     * @return true when an effect is drawn
     */
    boolean isEnabled() {
        return mode != LayerFx.NONE;
    }

    /**
     * @return the room in pixels the effect needs on every side of the children
     */
    int getPadding() {
        if (mode == LayerFx.DROP_SHADOW) {
            // Both the blur and the absolute offset reach past the children's edge; for example,
            // blur 4 and distance -3 give ceil(7) = 7 pixels on each side. The long shadow modes
            // add no padding here.
            return (int) Math.ceil(blurRadius + Math.abs(shadowDistance));
        }
        return 0;
    }

    /**
     * Drops the cached shadow so it is made again on the next draw.
     */
    void reset() {
        // Recycling frees the pixel memory at once; a bitmap that is already recycled is skipped.
        if (shadow != null && !shadow.isRecycled()) {
            shadow.recycle();
        }
        shadow = null;
    }

    /**
     * Draws the shadow of the view's children on the canvas, before the children draw.
     */
    void beforeDraw(View view, Canvas canvas) {
        if (!mode.drawsBeforeView() || drawingChildren || !(view instanceof ViewGroup)) {
            return;
        }
        // A failed build leaves shadow null, so it is tried again on the next draw.
        if (shadow == null) {
            shadow = createShadow((ViewGroup) view);
        }
        if (shadow != null) {
            paint.setColorFilter(null);
            paint.setAlpha(255);
            canvas.drawBitmap(shadow, 0, 0, paint);
        }
    }

    /**
     * Nothing is drawn over the children by the current effects.
     */
    void afterDraw(Canvas canvas) {
    }

    private Bitmap createShadow(ViewGroup group) {
        int width = group.getWidth();
        int height = group.getHeight();
        // A group that is not laid out yet has no size to draw into; returning null lets
        // beforeDraw try again later.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap children;
        Bitmap result;
        try {
            children = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas c = new Canvas(children);
        drawingChildren = true;
        try {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                c.save();
                // Each child draws at its own origin, so the canvas is moved to the child's
                // position inside the group first.
                c.translate(child.getLeft(), child.getTop());
                child.draw(c);
                c.restore();
            }
        } finally {
            // Cleared in finally so an exception from a child's draw cannot leave beforeDraw
            // switched off for good.
            drawingChildren = false;
        }
        Canvas out = new Canvas(result);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mode == LayerFx.DROP_SHADOW) {
            if (blurRadius > 0) {
                p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            }
            int[] offset = new int[2];
            // With the blur filter on p, extractAlpha returns a blurred alpha that is larger than
            // the children's bitmap. It also writes into offset where the blurred alpha's top-left
            // lies relative to the children, so adding offset puts the blur back in place.
            Bitmap alpha = children.extractAlpha(p, offset);
            p.setMaskFilter(null);
            // An alpha-only bitmap is drawn in the paint's color, so the shadow takes fgColor.
            p.setColor(fgColor);
            // The angle is in degrees from the x axis, with y pointing down: 45 degrees and
            // distance 10 give dx = dy ≈ 7.07, down and to the right.
            double rad = Math.toRadians(shadowAngle);
            float dx = (float) (Math.cos(rad) * shadowDistance);
            float dy = (float) (Math.sin(rad) * shadowDistance);
            out.drawBitmap(alpha, dx + offset[0], dy + offset[1], p);
            alpha.recycle();
        } else {
            // A long shadow repeats the children's alpha one pixel at a time toward the corner,
            // fading from the foreground to the background color.
            Bitmap alpha = children.extractAlpha();
            // The offset runs up to the longer side, so the shadow reaches past the far edge of
            // the group.
            int steps = Math.max(width, height);
            float sx = mode.isLongShadowLeft() ? -1f : 1f;
            float sy = mode.isLongShadowTop() ? -1f : 1f;
            // Copies are drawn from the farthest (i = steps, f = 1, so bgColor) to the nearest (i
            // = 1, almost fgColor), so nearer copies cover farther ones. With steps = 100, the
            // copy 50 pixels away gets the color halfway between the two.
            for (int i = steps; i >= 1; i--) {
                float f = i / (float) steps;
                p.setColor(blend(fgColor, bgColor, f));
                out.drawBitmap(alpha, sx * i, sy * i, p);
            }
            alpha.recycle();
        }
        // Only result is kept; the children bitmap was only needed to read the alpha.
        children.recycle();
        return result;
    }

    /**
     * Blends linearly per channel, alpha included: f = 0 gives from and f = 1 gives to. Values are
     * truncated, so blending 0 to 255 at f = 0.5 gives 127.
     */
    private static int blend(int from, int to, float f) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
