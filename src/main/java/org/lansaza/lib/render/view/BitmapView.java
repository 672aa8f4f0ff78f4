/*
 * Holds the drawing state of a bitmap module and turns it into one Paint and a pair of source and
 * destination rectangles. The content request and the size setters call invalidateLayout, because
 * the content size depends on them and on the bitmap's aspect ratio. The opacity, filter and dim
 * setters instead rebuild the paint through updatePaint and only redraw. getContentWidth and
 * getContentHeight derive the box from the scale mode, and drawContent maps the bitmap into that
 * box.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import org.lansaza.lib.KContext;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapScaleMode;

/**
 * View drawing the bitmap of a {@link BitmapRequest} scaled to the module size, with opacity,
 * color filter and dim.
 */
@SuppressLint("ViewConstructor")
public class BitmapView extends ModuleView implements ColorFilterHost {

    /**
     * Reused for every draw; updatePaint changes its alpha and color filter in place.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * src and dst are reset on every drawContent call rather than allocated.
     */
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    @Nullable
    private BitmapRequest contentRequest;
    private BitmapScaleMode scaleMode = BitmapScaleMode.FIT_WIDTH;
    private float width = 100f;
    private float height = 100f;
    /**
     * A percentage, like dim; 100 means fully opaque.
     */
    private float alpha = 100f;
    private BitmapColorFilter colorFilter = BitmapColorFilter.NONE;
    private float colorFilterAmount = 0f;
    private int colorFilterColor = Color.WHITE;
    private float dim = 0f;

    public BitmapView(KContext ctx, boolean onRoot) {
        super(ctx, onRoot);
    }

    /**
     * @param request the bitmap to draw, or null for none
     */
    public void setContentRequest(@Nullable BitmapRequest request) {
        this.contentRequest = request;
        invalidateLayout();
    }

    public void setBitmapScaleMode(BitmapScaleMode scaleMode) {
        // A null mode is ignored and the current mode is kept.
        if (scaleMode != null && this.scaleMode != scaleMode) {
            this.scaleMode = scaleMode;
            invalidateLayout();
        }
    }

    /**
     * @return true when the width changed
     */
    public boolean updateWidth(float width) {
        // The comparison is exact, so any change, however small, triggers a new layout.
        if (this.width == width) {
            return false;
        }
        this.width = width;
        invalidateLayout();
        return true;
    }

    /**
     * @return true when the height changed
     */
    public boolean updateHeight(float height) {
        if (this.height == height) {
            return false;
        }
        this.height = height;
        invalidateLayout();
        return true;
    }

    /**
     * @param alpha the opacity in percent
     */
    public void setBitmapAlpha(float alpha) {
        this.alpha = alpha;
        updatePaint();
    }

    @Override
    public void setColorFilter(BitmapColorFilter colorFilter) {
        // Null falls back to NONE, so updatePaint and isFilterActive never see a null filter.
        this.colorFilter = colorFilter != null ? colorFilter : BitmapColorFilter.NONE;
        updatePaint();
    }

    @Override
    public void setColorFilterAmount(float colorFilterAmount) {
        this.colorFilterAmount = colorFilterAmount;
        updatePaint();
    }

    @Override
    public void setColorFilterColor(int colorFilterColor) {
        this.colorFilterColor = colorFilterColor;
        updatePaint();
    }

    /**
     * @param dim how much darker the bitmap is drawn, in percent
     */
    public void setDim(float dim) {
        this.dim = dim;
        updatePaint();
    }

    @Override
    public boolean isFilterActive() {
        // Only the filter kind is checked, not its amount, so a filter at amount 0 still counts as
        // active.
        return colorFilter != BitmapColorFilter.NONE || dim > 0 || alpha < 100f;
    }

    private void updatePaint() {
        // Alpha is clamped to 0..100 and scaled to 0..255; for example, 50 gives 127 after the int
        // cast.
        paint.setAlpha((int) (Math.max(0f, Math.min(100f, alpha)) * 255 / 100));
        // With no filter and no dim the paint has no color filter at all, and the amount and color
        // are ignored.
        if (colorFilter == BitmapColorFilter.NONE && dim <= 0) {
            paint.setColorFilter(null);
        } else {
            ColorMatrix cm = new ColorMatrix();
            // The amount goes in as a fraction; for example, 40 becomes 0.4.
            colorFilter.apply(cm, colorFilterAmount / 100f, colorFilterColor);
            if (dim > 0) {
                // Dim 30 gives d = 0.7, which scales RGB to 70% and leaves alpha alone; dim above
                // 100 is clamped, so the result is full black.
                float d = 1f - Math.min(100f, dim) / 100f;
                ColorMatrix dimMatrix = new ColorMatrix();
                dimMatrix.setScale(d, d, d, 1f);
                // postConcat makes the dim apply after the color filter.
                cm.postConcat(dimMatrix);
            }
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        invalidate();
    }

    @Nullable
    private Bitmap getBitmap() {
        Bitmap bitmap = contentRequest != null ? contentRequest.getOutput(getContext()) : null;
        // Recycled or empty bitmaps count as none, so the size methods fall back and drawContent
        // draws nothing. This also keeps zero out of the divisions by the bitmap's width and
        // height.
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 ? bitmap : null;
    }

    @Override
    protected int getContentWidth() {
        Bitmap bitmap = getBitmap();
        if (scaleMode == BitmapScaleMode.FIT_HEIGHT && bitmap != null) {
            // FIT_HEIGHT keeps the aspect ratio from the height: height 100 with a 400x200 bitmap
            // gives width 200.
            return (int) (height * bitmap.getWidth() / bitmap.getHeight());
        }
        return (int) width;
    }

    @Override
    protected int getContentHeight() {
        Bitmap bitmap = getBitmap();
        if (scaleMode == BitmapScaleMode.FIT_WIDTH) {
            // FIT_WIDTH: width 100 with a 400x200 bitmap gives height 50; with no bitmap the box
            // is a square of the width.
            return bitmap != null ? (int) (width * bitmap.getHeight() / bitmap.getWidth()) : (int) width;
        }
        return (int) height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        float w = getContentWidth();
        float h = getContentHeight();
        // By default the whole bitmap is stretched to fill the box.
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dst.set(0, 0, w, h);
        if (scaleMode == BitmapScaleMode.CENTER_FIT) {
            // CENTER_FIT uses the smaller scale so the whole bitmap fits. In a 100x100 box a
            // 400x200 bitmap gets scale 0.25 and is drawn 100x50, from top 25 to 75.
            float scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
            float bw = bitmap.getWidth() * scale;
            float bh = bitmap.getHeight() * scale;
            dst.set((w - bw) / 2f, (h - bh) / 2f, (w + bw) / 2f, (h + bh) / 2f);
        } else if (scaleMode == BitmapScaleMode.CENTER_CROP) {
            // CENTER_CROP uses the larger scale so the box is filled, and cuts the source to the
            // box's aspect around its center. The same example gives scale 0.5 and a 200x200
            // source starting at left 100.
            float scale = Math.max(w / bitmap.getWidth(), h / bitmap.getHeight());
            int cw = (int) (w / scale);
            int ch = (int) (h / scale);
            int left = (bitmap.getWidth() - cw) / 2;
            int top = (bitmap.getHeight() - ch) / 2;
            src.set(left, top, left + cw, top + ch);
        }
        canvas.drawBitmap(bitmap, src, dst, paint);
    }
}
