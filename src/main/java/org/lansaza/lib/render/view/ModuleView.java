/*
 * Base view for modules that draw a content area of fixed size instead of using a paint. It
 * measures the content size after rotation and adds the padding. On draw it applies the rotation
 * and centres the content, then the subclass draws it at the origin. The rotation settings live in
 * one RotationHelper exposed through the RotatableView methods, and draw2 lets a parent render the
 * view at its layout position.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.View;

import org.lansaza.lib.KContext;
import org.lansaza.lib.options.Rotate;

/**
 * Base of the module views that are not drawn with a paint (bitmap, movie, progress, series): it
 * holds the rotation and centres the content of {@link #getContentWidth()} x
 * {@link #getContentHeight()} in the view.
 */
@SuppressLint("ViewConstructor")
abstract class ModuleView extends View implements RotatableView, RenderableElement {

    private final KContext kContext;
    private final RotationHelper rotationHelper;

    ModuleView(KContext ctx, boolean onRoot) {
        // The view is built on the Android context held by the KContext, and the KContext is kept
        // for subclasses.
        super(ctx.getAndroidContext());
        this.kContext = ctx;
        this.rotationHelper = new RotationHelper(ctx, this, onRoot);
        // Makes sure onDraw runs for this view, since all content is drawn there.
        setWillNotDraw(false);
    }

    public KContext getKContext() {
        return kContext;
    }

    /**
     * @return the content width in pixels
     */
    protected abstract int getContentWidth();

    /**
     * @return the content height in pixels
     */
    protected abstract int getContentHeight();

    /**
     * Draws the content at the canvas origin.
     */
    protected abstract void drawContent(Canvas canvas);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Negative content sizes are clamped to 0 before rotation, so the measured size never
        // drops below the padding.
        int[] size = rotationHelper.getRotatedSize(Math.max(0, getContentWidth()), Math.max(0, getContentHeight()));
        setMeasuredDimension(size[0] + getPaddingLeft() + getPaddingRight(),
                size[1] + getPaddingTop() + getPaddingBottom());
        rotationHelper.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The rotation is applied first, so the centring translation below happens inside the
        // rotated frame.
        rotationHelper.apply(canvas);
        // Centring example: a view 120 wide with padding 10 on both sides and content 60 wide
        // leaves 100, so the content starts at 10 + (100 - 60) / 2 = 30.
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.translate(getPaddingLeft() + (contentWidth - getContentWidth()) / 2f,
                getPaddingTop() + (contentHeight - getContentHeight()) / 2f);
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * Draws this view at its place in the parent.
     */
    @Override
    public void draw2(Canvas canvas, RenderBounds renderBounds, RenderParams renderParams) {
        canvas.save();
        // draw() paints at the view's own origin, so the canvas is first moved to the view's left
        // and top in its parent; save and restore keep the shift from affecting later drawing.
        canvas.translate(getLeft(), getTop());
        draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean hasBlockMarkup() {
        return false;
    }

    @Override
    public boolean needsRedraw() {
        return true;
    }

    /**
     * Size changed: measure and draw again.
     */
    protected void invalidateLayout() {
        // Both calls are needed: a new content size changes the measured size, and the content
        // itself changes what is drawn.
        requestLayout();
        invalidate();
    }

    @Override
    public RotationHelper getRotationHelper() {
        return rotationHelper;
    }

    @Override
    public Rotate getRotationMode() {
        return rotationHelper.getRotationMode();
    }

    @Override
    public float getRotationOffset() {
        return rotationHelper.getRotationOffset();
    }

    @Override
    public boolean isRotationAnimated() {
        return rotationHelper.getRotationMode().isAnimated();
    }

    @Override
    public void resetRotation() {
        rotationHelper.reset();
    }

    public void setRotateMode(Rotate mode) {
        rotationHelper.setMode(mode);
    }

    public void setRotateOffset(float offset) {
        rotationHelper.setOffset(offset);
    }

    public void setRotateRadius(float radius) {
        rotationHelper.setRadius(radius);
    }
}
