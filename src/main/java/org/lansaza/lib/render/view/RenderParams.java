/*
 * Collects the animation effects for one module view: each call folds a translate, scale,
 * rotation, 3D turn, fade or color filter into a shared matrix, alpha or color matrix. Matrix
 * calls pre-multiply, so a later call acts in the coordinates set up by the earlier ones. The
 * caller resets before a new set of effects, then reads the results or applies the matrix to a
 * canvas.
 */
package org.lansaza.lib.render.view;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;

import org.lansaza.lib.options.AnimationFilter;

/**
 * The transform, opacity and color filter that animations apply to one module view while it is
 * drawn. Values pile up until {@link #reset()}.
 */
public class RenderParams {

    private final Matrix matrix = new Matrix();
    private final Matrix tempMatrix = new Matrix();
    /**
     * Used only in rotate3D, to build a perspective matrix into tempMatrix.
     */
    private final Camera camera = new Camera();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private boolean hasColorMatrix = false;
    private float alpha = 1f;
    /**
     * Running totals kept beside the matrix, so scale and translation can be read without taking
     * the matrix apart; rotations do not update them.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float translateX = 0f;
    private float translateY = 0f;

    /**
     * Back to no transform, full opacity and no filter.
     */
    public void reset() {
        matrix.reset();
        colorMatrix.reset();
        hasColorMatrix = false;
        alpha = 1f;
        scaleX = 1f;
        scaleY = 1f;
        translateX = 0f;
        translateY = 0f;
    }

    /**
     * Moves by the given pixels.
     */
    public void translate(float x, float y) {
        // Pre-translation acts before the transforms already in the matrix.
        matrix.preTranslate(x, y);
        translateX += x;
        translateY += y;
    }

    /**
     * Scales by the given factors around the pivot.
     */
    public void scale(float sx, float sy, float px, float py) {
        matrix.preScale(sx, sy, px, py);
        scaleX *= sx;
        scaleY *= sy;
    }

    /**
     * Rotates in 2D by the given degrees around the pivot.
     */
    public void rotate(float degrees, float px, float py) {
        matrix.preRotate(degrees, px, py);
    }

    /**
     * Rotates in 3D by the given degrees on each axis around the pivot, in perspective.
     */
    public void rotate3D(float x, float y, float z, float px, float py) {
        // save and restore leave the camera unchanged between calls, so each 3D turn starts from
        // no rotation.
        camera.save();
        camera.rotateX(x);
        camera.rotateY(y);
        camera.rotateZ(z);
        camera.getMatrix(tempMatrix);
        camera.restore();
        // Moving the pivot to the origin, turning, then moving it back turns around the pivot
        // rather than the top-left corner.
        tempMatrix.preTranslate(-px, -py);
        tempMatrix.postTranslate(px, py);
        matrix.preConcat(tempMatrix);
    }

    /**
     * Multiplies the opacity by the given percentage (100 keeps it, 0 hides the view).
     */
    public void fade(float percent) {
        // The percent is clamped to 0..100, and fades multiply, so two fades of 50 leave 0.25.
        alpha *= Math.max(0f, Math.min(100f, percent)) / 100f;
    }

    /**
     * Adds a color filter with the given percentage (100 leaves colors as they are).
     */
    public void applyFilter(AnimationFilter filter, float percent) {
        if (filter == null) {
            return;
        }
        // Filters pile up in the same color matrix until reset.
        filter.apply(colorMatrix, Math.max(0f, Math.min(100f, percent)) / 100f);
        hasColorMatrix = true;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * @return the opacity, 0 to 1
     */
    public float getAlpha() {
        return alpha;
    }

    public boolean hasColorMatrix() {
        return hasColorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    /**
     * @return true when nothing was applied since the last reset
     */
    public boolean isEmpty() {
        // The scale and translate totals need no check, since they only change together with the
        // matrix.
        return matrix.isIdentity() && alpha == 1f && !hasColorMatrix;
    }

    /**
     * Applies the transform to the canvas.
     */
    public void applyTo(Canvas canvas) {
        canvas.concat(matrix);
    }
}
