/*
 * Root view of a preset: it measures to the full size it is given, paints the background, and
 * answers background queries from module views. The background is either a solid color or an image
 * bitmap taken from a BitmapRequest. The image is scaled to cover the view, shifted sideways with
 * the screen page offset, and drawn with a paint whose color filter combines the chosen filter and
 * dim. Setters store values and redraw, and the filter setters rebuild the paint filter first.
 * When the GL backend is drawing outside preview, onDraw paints no background here.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.KContext;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.options.BackgroundScroll;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.render.RootLayerModule;

/**
 * The root view of a preset: it draws the background (a color, or an image that can scroll with
 * the home screen pages, with filter and dim) and the module views on top.
 */
@SuppressLint("ViewConstructor")
public class RenderBounds extends TileLayerView {

    /**
     * The root module, kept as a KContext for the screen state and the preview check.
     */
    private final KContext context;
    private final boolean openGLBackend;
    /**
     * Only the background image uses this paint; updateBackgroundPaint rebuilds its filter.
     */
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Matrix backgroundMatrix = new Matrix();
    /**
     * Scratch rect reused by isInBounds.
     */
    private final RectF area = new RectF();

    private int mainColor = Color.BLACK;
    private BackgroundType backgroundType = BackgroundType.SOLID;
    private BackgroundScroll backgroundScroll = BackgroundScroll.NORMAL;
    private BitmapColorFilter backgroundFilter = BitmapColorFilter.NONE;
    private float backgroundFilterAmount = 0f;
    private int backgroundFilterColor = Color.WHITE;
    private float dim = 0f;
    @Nullable
    private BitmapRequest backgroundRequest;
    @Nullable
    private BitmapRequest maskRequest;
    /**
     * Size recorded at the last measure and compared with the screen size by needsRemeasure; -1
     * makes the first check report a change.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    /**
     * @param openGLBackend true when the preset is drawn by the GL engine, which draws the
     *                      background itself
     */
    public RenderBounds(RootLayerModule root, boolean openGLBackend) {
        super(root, true);
        this.context = root;
        this.openGLBackend = openGLBackend;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        invalidate();
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        // Null becomes SOLID, so onDraw always has a type to test.
        this.backgroundType = backgroundType != null ? backgroundType : BackgroundType.SOLID;
        invalidate();
    }

    public BackgroundScroll getBackgroundScroll() {
        return backgroundScroll;
    }

    public void setBackgroundScroll(BackgroundScroll backgroundScroll) {
        this.backgroundScroll = backgroundScroll != null ? backgroundScroll : BackgroundScroll.NORMAL;
        invalidate();
    }

    /**
     * The filter applies to the background image only.
     */
    @Override
    public void setColorFilter(BitmapColorFilter colorFilter) {
        this.backgroundFilter = colorFilter != null ? colorFilter : BitmapColorFilter.NONE;
        updateBackgroundPaint();
    }

    @Override
    public void setColorFilterAmount(float colorFilterAmount) {
        // The amount is in percent; updateBackgroundPaint divides it by 100.
        this.backgroundFilterAmount = colorFilterAmount;
        updateBackgroundPaint();
    }

    @Override
    public void setColorFilterColor(int colorFilterColor) {
        this.backgroundFilterColor = colorFilterColor;
        updateBackgroundPaint();
    }

    /**
     * @param dim how much darker the background image is drawn, in percent
     */
    public void setDim(float dim) {
        this.dim = dim;
        updateBackgroundPaint();
    }

    @Override
    public boolean isFilterActive() {
        // Reports no active filter, because the filter settings only feed the background paint.
        return false;
    }

    /**
     * @param background the background image, or null for none
     * @param mask       the blurred background used by blurred masks, or null
     */
    public void setBackgroundRequests(@Nullable BitmapRequest background, @Nullable BitmapRequest mask) {
        // Both are read again on each draw or query, so a request with no bitmap ready yet just
        // means no image for now.
        this.backgroundRequest = background;
        this.maskRequest = mask;
        invalidate();
    }

    private void updateBackgroundPaint() {
        // With no filter and no dim, the paint gets no filter at all.
        if (backgroundFilter == BitmapColorFilter.NONE && dim <= 0) {
            backgroundPaint.setColorFilter(null);
        } else {
            ColorMatrix cm = new ColorMatrix();
            // The filter amount goes from percent to 0..1.
            backgroundFilter.apply(cm, backgroundFilterAmount / 100f, backgroundFilterColor);
            if (dim > 0) {
                // Dim scales RGB and keeps alpha: dim 30 gives 0.7, and anything from 100 up gives
                // black.
                float d = 1f - Math.min(100f, dim) / 100f;
                ColorMatrix dimMatrix = new ColorMatrix();
                dimMatrix.setScale(d, d, d, 1f);
                // postConcat applies the dim after the filter.
                cm.postConcat(dimMatrix);
            }
            backgroundPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        invalidate();
    }

    @Nullable
    private Bitmap getBitmap(@Nullable BitmapRequest request) {
        // A missing request, missing output, recycled bitmap or zero-size bitmap all give null, so
        // callers only need to test for null.
        Bitmap bitmap = request != null ? request.getOutput(getContext()) : null;
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 ? bitmap : null;
    }

    /**
     * @return the background image (blurred when asked and available) for background masks, or
     * null when the background is not an image
     */
    @Nullable
    public Bitmap getMaskBitmap(boolean blurred) {
        if (backgroundType != BackgroundType.IMAGE) {
            return null;
        }
        // Falls back to the plain background when no blurred bitmap was asked for or none is
        // ready.
        Bitmap mask = blurred ? getBitmap(maskRequest) : null;
        return mask != null ? mask : getBitmap(backgroundRequest);
    }

    /**
     * Sets the matrix placing the background image bitmap on this view: scaled to cover the
     * height and moved with the page offset.
     */
    public void getBackgroundMatrix(@NonNull Matrix matrix) {
        Bitmap bitmap = getBitmap(backgroundRequest);
        // Reset first, so callers get an identity matrix when there is no image.
        matrix.reset();
        if (bitmap == null) {
            return;
        }
        computeBackgroundMatrix(bitmap, matrix);
    }

    private void computeBackgroundMatrix(Bitmap bitmap, Matrix matrix) {
        // At least 1 pixel, so a view that has not been laid out still gives a finite scale.
        float width = Math.max(1, getWidth());
        float height = Math.max(1, getHeight());
        // Center-crop scale: the larger ratio makes the bitmap cover both sides, so a 1000x500
        // bitmap on a 400x800 view scales by 1.6.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        // The horizontal overflow the page offset can scroll through: 1600 - 400 = 1200 in the
        // example above.
        float extra = bitmap.getWidth() * scale - width;
        float offset = context.getScreenState().getOffsetXValue();
        float dx;
        // NONE keeps the image centred; NORMAL moves from its left edge at offset 0 to its right
        // edge at offset 1, and INVERTED runs the other way, so offset 0.5 gives -600 for both.
        if (backgroundScroll == BackgroundScroll.NONE) {
            dx = -extra / 2f;
        } else if (backgroundScroll == BackgroundScroll.INVERTED) {
            dx = -extra * (1f - offset);
        } else {
            dx = -extra * offset;
        }
        // The vertical overflow is always split evenly, so the image stays centred top to bottom.
        float dy = -(bitmap.getHeight() * scale - height) / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The GL engine draws the background itself.
        if (openGLBackend && !context.isPreview()) {
            return;
        }
        // An IMAGE background without a usable bitmap draws nothing, and neither does any type
        // other than SOLID.
        Bitmap bitmap = backgroundType == BackgroundType.IMAGE ? getBitmap(backgroundRequest) : null;
        if (bitmap != null) {
            // Recomputed on every draw, because the page offset and view size can change between
            // frames.
            computeBackgroundMatrix(bitmap, backgroundMatrix);
            canvas.drawBitmap(bitmap, backgroundMatrix, backgroundPaint);
        } else if (backgroundType == BackgroundType.SOLID) {
            canvas.drawColor(mainColor);
        }
    }

    /**
     * @return true when the view changed size or asked for a layout since the last measure
     */
    public boolean needsRemeasure() {
        // Compares the current screen size with the size from the last measure, and also counts
        // any pending layout request.
        int width = context.getScreenState().getWidthValue();
        int height = context.getScreenState().getHeightValue();
        boolean changed = width != lastWidth || height != lastHeight || isLayoutRequested();
        return changed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The root always fills the screen.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // Kept for needsRemeasure.
        lastWidth = getMeasuredWidth();
        lastHeight = getMeasuredHeight();
    }

    /**
     * Draws the preset into an own offscreen layer, needed by blend modes.
     */
    public void enableOwnDrawingCanvas() {
        setOwnDrawingCanvas(true);
    }

    /**
     * Draws the whole preset, background included, to the given canvas.
     */
    public void drawTo(Canvas canvas) {
        // draw runs the full View drawing pass, so the background from onDraw is included except
        // in the GL case.
        draw(canvas);
    }

    /**
     * @return true when the given touch area is at least partly on screen
     */
    public boolean isInBounds(View view, RectF touchArea) {
        // The area is this view's own bounds from 0,0, so touchArea must be given in the same
        // coordinates.
        area.set(0, 0, getWidth(), getHeight());
        return RectF.intersects(area, touchArea);
    }
}
