/*
 * Container layout that draws its children inside one canvas layer, applying rotation, a
 * color-matrix filter and optional fx effects around them. When the tile mode is not NORMAL, draw2
 * renders the whole view into a cached offscreen bitmap (getTile) and paints it as a repeating
 * BitmapDrawable over a region sized from the render bounds and scale. The tile bitmap and
 * drawable are reused across frames while the view size is unchanged, and clearTile or a size
 * change forces a rebuild. Setters store a value and then invalidate, and also request layout
 * where padding or measured size can change.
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
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.utils.MathUtils;

/**
 * Internal view container
 */
@SuppressLint("ViewConstructor")
public class TileLayerView extends FlatLayout implements RotatableView, ColorFilterHost, RenderableElement,
        ContentView {

    private static final Paint sharedPaint = new Paint();
    private static final String LOG_TAG = AppLog.tagFor(TileLayerView.class);

    private final KContext context;
    private final RotationHelper rotationHelper;
    private final ChildClipper childClipper;

    private FxEffects fxEffects;
    /**
     * When true and the drawing cache is off, dispatchDraw draws the children into an offscreen
     * layer even if no color filter is set.
     */
    private boolean ownDrawingCanvas = false;
    private final Rect drawingRect = new Rect();
    /**
     * Crop percentages, clamped to 0–100 by the setters; onMeasure uses them to shrink the
     * measured size in tiled modes only.
     */
    private float xCrop = 100f;
    private float yCrop = 100f;
    private LayerTileMode tileMode = LayerTileMode.NORMAL;
    /**
     * Tile cache: the bitmap holds one rendering of this view, and the drawable repeats it across
     * larger bounds using the tile mode.
     */
    private BitmapDrawable tileDrawable;
    private Bitmap tileBitmap;
    private Canvas tileCanvas = new Canvas();
    /**
     * Percent opacity; updateColorFilter writes it into the alpha slot of the color matrix as a
     * 0–1 factor.
     */
    private Float filterOpacity = 100f;
    private BitmapColorFilter colorFilter = BitmapColorFilter.NONE;
    private int colorFilterColor = Color.WHITE;
    private Float colorFilterAmount = 0f;
    /**
     * Null means no filter is active; dispatchDraw then uses a plain save instead of a filtered
     * layer.
     */
    private Paint colorFilterPaint = null;
    private ColorMatrix colorMatrix = null;

    public TileLayerView(KContext ctx, boolean rotationOption) {
        super(ctx.getAndroidContext());
        context = ctx;
        rotationHelper = new RotationHelper(ctx, this, rotationOption);
        childClipper = new ChildClipper();
        sharedPaint.setAntiAlias(true);
        sharedPaint.setDither(true);
        sharedPaint.setFilterBitmap(true);
        setClipChildren(false);
        setClipToPadding(false);
        setWillNotDraw(false);
    }

    private BitmapDrawable getTile() {
        // Both sides are at least 1, because Bitmap.createBitmap rejects a zero width or height,
        // for example before the first layout.
        int bitmapWidth = Math.max(1, getWidth());
        int bitmapHeight = Math.max(1, getHeight());

        boolean drawableCreated = tileDrawable != null;

        // The bitmap is reused only when it is still live and matches the current size; a recycled
        // bitmap (see setTileMode) or a resize forces a new allocation.
        boolean bitmapValid = tileBitmap != null
                && !tileBitmap.isRecycled()
                && tileBitmap.getWidth() == bitmapWidth
                && tileBitmap.getHeight() == bitmapHeight;

        if (!bitmapValid) {
            try {
                tileBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (Exception | OutOfMemoryError e) {
                // Returning null makes draw2 skip the tile for this frame; any previous bitmap is
                // left in place.
                AppLog.warn(LOG_TAG, "Unable to create tile, out of memory");
                return null;
            }
        }
        // The drawable is rebuilt when the bitmap changed or when clearTile dropped it, so it
        // always wraps the current bitmap.
        if (!bitmapValid || !drawableCreated) {
            tileDrawable = new BitmapDrawable(null, tileBitmap);
        }
        tileDrawable.setTileModeX(tileMode.getTileModeX());
        tileDrawable.setTileModeY(tileMode.getTileModeY());
        // Clearing first stops pixels from the previous frame showing through transparent parts of
        // the new rendering.
        tileBitmap.eraseColor(Color.TRANSPARENT);
        tileCanvas.setBitmap(tileBitmap);
        tileCanvas.save();
        // draw runs onDraw and dispatchDraw, so the tile captures the children with this view's
        // filter, rotation and fx already applied.
        draw(tileCanvas);
        tileCanvas.restore();
        return tileDrawable;
    }

    private synchronized void updateColorFilter() {
        // With full opacity and no filter there is nothing to do, so the paint and matrix are
        // dropped and isFilterActive reports false.
        if (filterOpacity == 100f && colorFilter == BitmapColorFilter.NONE) {
            colorFilterPaint = null;
            this.colorMatrix = null;
        } else {
            if (colorFilterPaint == null) {
                colorFilterPaint = new Paint();
            }
            ColorMatrix cm = this.colorMatrix;
            if (cm == null) {
                this.colorMatrix = cm = new ColorMatrix();
            } else {
                // The matrix is reset before reuse, so the filter is applied to an identity matrix
                // rather than on top of the previous settings.
                cm.reset();
            }
            colorFilter.apply(this.colorMatrix, colorFilterAmount / 100f, colorFilterColor);
            // Index 18 is the alpha row's alpha coefficient in the 4x5 matrix (3*5+3). It
            // overwrites whatever the filter set there, e.g. opacity 50 scales alpha by 0.5.
            cm.getArray()[18] = filterOpacity / 100f;
            colorFilterPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        invalidate();
    }

    private void applyFlipRotation() {
        if (getRotationMode().isFlip()) {
            getRotationMode().apply(null, this, context, getRotationOffset());
        }
    }

    @Override
    public void draw2(Canvas canvas, RenderBounds bounds, RenderParams renderParams) {
        // In NORMAL mode nothing is tiled, so the children draw through the normal view path
        // instead.
        if (needsRedraw()) {
            return;
        }

        getDrawingRect(drawingRect);
        // Moves the rect into the parent's coordinates, so left and top are this view's offset
        // inside the parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).offsetDescendantRectToMyCoords(this, drawingRect);
        }

        int width = drawingRect.width();
        int height = drawingRect.height();
        int left = drawingRect.left;
        int top = drawingRect.top;

        float scaleX = renderParams.getScaleX();
        float scaleY = renderParams.getScaleY();
        float translateX = renderParams.getTranslateX();
        float translateY = renderParams.getTranslateY();

        // Ensure alignment when tiles are repeated
        float tx = -(((int) (((getWidth() / scaleX) / (width * 2)))
                * (width * 2)
                - ((left + translateX) % (width * 2))) + translateX);
        float ty = -(((int) (((getHeight() / scaleY) / (height * 2)))
                * (height * 2)
                - ((top + translateY) % (height * 2))) + translateY);


        // Drawing spans three times the visible size, scaled back to view units; bounds width 1080
        // at scaleX 2 gives (int) 540 * 3 = 1620, so the rect runs from -1620 to 1620.
        int w = (int) (bounds.getWidth() / scaleX) * 3;
        int h = (int) (bounds.getHeight() / scaleY) * 3;

        // Each mode shifts only along the axes it repeats on. The non-repeating axis keeps the
        // view's own offset and extent. The canvas is translated here without a save, so the shift
        // stays on the caller's canvas.
        if (tileMode.isHorizontal()) {
            canvas.translate(tx, drawingRect.top);
            drawingRect.set(-w, 0
                    , w, drawingRect.height());
        } else if (tileMode.isVertical()) {
            canvas.translate(drawingRect.left, ty);
            drawingRect.set(0, -h, drawingRect.width(), h);
        } else if (tileMode.isLeft()) {
            canvas.translate(tx, ty);
            // The left edge extends far out, while the right edge stops at the view's right side
            // adjusted by the horizontal shift.
            drawingRect.set(-w, -h,
                    drawingRect.right - (int) tx, h);
        } else if (tileMode.isRight()) {

            canvas.translate(drawingRect.left, ty);
            drawingRect.set(0, 0, w, h);
        } else {
            canvas.translate(tx, ty);
            drawingRect.set(-w, -h, w, h);
        }

        // Tile generation and setting the bounds happen while holding the lock on drawingRect.
        synchronized (drawingRect) {
            BitmapDrawable tile = getTile();
            if (tile != null) {
                tile.setBounds(drawingRect);
                if (renderParams.hasColorMatrix()) {
                    tile.setColorFilter(new ColorMatrixColorFilter(renderParams.getColorMatrix()));
                } else {
                    // Cleared explicitly because the drawable is reused, so a filter from an
                    // earlier frame would otherwise persist.
                    tile.setColorFilter(null);
                }
                tile.draw(canvas);
            }
        }
    }

    @Override
    public boolean isRotationAnimated() {
        return getRotationHelper().getRotationMode().isAnimated();
    }

    @Override
    public void clearTile() {
        if (fxEffects != null) {
            fxEffects.reset();
        }
        // In tiled modes the drawable is dropped, so the next getTile rebuilds it; the bitmap is
        // kept if the size still matches.
        if (tileMode != LayerTileMode.NORMAL) {
            tileDrawable = null;
            invalidate();
        }
    }

    @Override
    public boolean needsRedraw() {
        return tileMode == LayerTileMode.NORMAL;
    }

    /**
     * Draws the children applying color filter, rotation and fx effects
     *
     * @param canvas the {@link Canvas} to use for rendering.
     */
    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        // A layer drawn with the filter paint applies the color matrix to all children at once. A
        // null paint still isolates them in an offscreen buffer when ownDrawingCanvas is set.
        if ((ownDrawingCanvas && !isDrawingCacheEnabled()) || colorFilterPaint != null) {
            canvas.saveLayer(null, colorFilterPaint, Canvas.ALL_SAVE_FLAG);
        } else {
            canvas.save();
        }
        // Rotation is applied to the canvas here only when the helper is not already handling it
        // elsewhere.
        if (!rotationHelper.isRotationHandled()) {
            getRotationMode().apply(canvas, this, context, getRotationOffset());
        }
        // The fx hooks wrap the children's drawing and run inside the same layer, so the filter
        // also covers their output.
        if (fxEffects != null) {
            fxEffects.beforeDraw(this, canvas);
        }
        super.dispatchDraw(canvas);
        if (fxEffects != null) {
            fxEffects.afterDraw(canvas);
        }
        canvas.restore();
    }

    /**
     * Draws a child unless the clipper already handled it.
     *
     * @param canvas The canvas on which to draw the child.
     * @param child  Child view to draw.
     * @return true if the clipper handled the child, otherwise the result of the default drawing
     */
    @Override
    protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child, long drawingTime) {
        canvas.save();
        // When the clipper handles the child, true is returned without calling the default child
        // drawing.
        if (childClipper.clipChild(canvas, child, null)) {
            return true;
        }
        boolean moreDrawing = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return moreDrawing;
    }

    @Override
    public boolean hasOwnCanvas() {
        return true;
    }

    @Override
    public void resetRotation() {
        getRotationHelper().reset();
    }

    @Override
    public boolean hasBlockMarkup() {
        return fxEffects != null && fxEffects.isEnabled();
    }

    @Override
    public int getPaddingBottom() {
        // Fx padding acts as a minimum on every side, so a larger fx padding overrides smaller
        // view padding.
        return Math.max(super.getPaddingBottom(), fxEffects != null ? fxEffects.getPadding() : 0);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(super.getPaddingLeft(), fxEffects != null ? fxEffects.getPadding() : 0);
    }

    @Override
    public int getPaddingRight() {
        return Math.max(super.getPaddingRight(), fxEffects != null ? fxEffects.getPadding() : 0);
    }

    @Override
    public int getPaddingTop() {
        return Math.max(super.getPaddingTop(), fxEffects != null ? fxEffects.getPadding() : 0);
    }

    @Override
    public RotationHelper getRotationHelper() {
        return rotationHelper;
    }

    @Override
    public Rotate getRotationMode() {
        return getRotationHelper().getRotationMode();
    }

    @Override
    public float getRotationOffset() {
        return getRotationHelper().getRotationOffset();
    }

    public LayerTileMode getTileMode() {
        return tileMode;
    }

    /**
     * Only resets the child clipper, children are drawn in dispatchDraw
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before dispatchDraw, so each pass starts with a fresh clipper state.
        childClipper.reset();
    }

    /**
     * Measures against a fixed maximum size, then adjusts for rotation and crop
     *
     * @param widthMeasureSpec  the width MeasureSpec
     * @param heightMeasureSpec the height MeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored and children may grow up to four times the screen's longer
        // side, e.g. 1920 gives AT_MOST 7680 on both axes.
        int size = context.getScreenState().getMaxSide() * 4;
        int measureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
        super.onMeasure(measureSpec, measureSpec);

        // Handle 2D rotation, use the diagonal so the view will be bigger than required
        if (getRotationMode().is2DRotation()) {
            // The diagonal lets the content fit at any angle, e.g. 300x400 becomes a 500x500
            // square.
            int squareSize = (int) Math.sqrt(Math.pow(getMeasuredWidth(), 2) + Math.pow(getMeasuredHeight(), 2));
            setMeasuredDimension(squareSize, squareSize);
        }

        // Dividing by 100/crop equals multiplying by crop/100, so xCrop 50 turns 500 into 250. A
        // crop of 0 gives an infinite divisor and a size of 0.
        if (tileMode != LayerTileMode.NORMAL && (xCrop != 100f || yCrop != 100f)) {
            setMeasuredDimension(
                    (int) (getMeasuredWidth() / (100f / xCrop)),
                    (int) (getMeasuredHeight() / (100f / yCrop)));
        }

        // Flip modes are applied with a null canvas after measuring, because no canvas exists at
        // this point.
        applyFlipRotation();
    }

    @Override
    public boolean isFilterActive() {
        return colorFilterPaint != null;
    }

    public void setColorFilter(BitmapColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        updateColorFilter();
    }

    public void setColorFilterAmount(float colorFilterAmount) {
        this.colorFilterAmount = colorFilterAmount;
        updateColorFilter();
    }

    public void setColorFilterColor(int colorFilterColor) {
        this.colorFilterColor = colorFilterColor;
        updateColorFilter();
    }

    public void setFilterOpacity(float filterOpacity) {
        this.filterOpacity = filterOpacity;
        updateColorFilter();
    }

    @Override
    public void setFxBgColor(int bgColor) {
        if (fxEffects == null) {
            fxEffects = new FxEffects();
        }
        fxEffects.setBgColor(bgColor);
        invalidate();
    }

    @Override
    public void setFxBlurRadius(float blurRadius) {
        if (fxEffects == null) {
            fxEffects = new FxEffects();
        }
        // Blur radius and mode changes also request layout so the padding from fxEffects is
        // measured again; unchanged values skip both calls.
        if (fxEffects.getBlurRadius() != blurRadius) {
            fxEffects.setBlurRadius(blurRadius);
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void setFxFgColor(int fgColor) {
        if (fxEffects == null) {
            fxEffects = new FxEffects();
        }
        fxEffects.setFgColor(fgColor);
        invalidate();
    }

    @Override
    public void setFxMode(LayerFx mode) {
        if (fxEffects == null) {
            fxEffects = new FxEffects();
        }
        if (fxEffects.getMode() != mode) {
            fxEffects.setMode(mode);
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void setFxShadowAngle(float fxShadowAngle) {
        if (fxEffects == null) {
            fxEffects = new FxEffects();
        }
        fxEffects.setShadowAngle(fxShadowAngle);
        invalidate();
    }

    @Override
    public void setFxShadowDistance(float shadowDistance) {
        if (fxEffects == null) {
            fxEffects = new FxEffects();
        }
        fxEffects.setShadowDistance(shadowDistance);
        invalidate();
        // Shadow distance always triggers a layout, even when the value is the same.
        requestLayout();
    }

    public void setOwnDrawingCanvas(boolean ownDrawingCanvas) {
        this.ownDrawingCanvas = ownDrawingCanvas;
        invalidate();
    }

    public void setTileMode(LayerTileMode tileMode) {
        if (tileMode != this.tileMode) {
            this.tileMode = tileMode;
            // Leaving tiled mode frees the bitmap; getTile's isRecycled check allocates a new one
            // if tiling resumes.
            if (tileMode == LayerTileMode.NORMAL && tileBitmap != null && !tileBitmap.isRecycled()) {
                tileBitmap.recycle();
            }
            // In NORMAL mode the view is marked as not drawing itself, which can skip onDraw;
            // tiled modes need it.
            setWillNotDraw(tileMode == LayerTileMode.NORMAL);
            requestLayout();
            invalidate();
        }
    }

    public void setXCrop(float xCrop) {
        // The check compares the raw argument with the stored clamped value, so setting 150 while
        // 100 is stored still runs layout and stores 100 again.
        if (this.xCrop != xCrop) {
            this.xCrop = MathUtils.clampFloat(0f, 100f, xCrop);
            requestLayout();
            invalidate();
        }
    }

    public void setYCrop(float yCrop) {
        if (this.yCrop != yCrop) {
            this.yCrop = MathUtils.clampFloat(0f, 100f, yCrop);
            requestLayout();
            invalidate();
        }
    }
}
