/*
 * Drawing base for text and shape modules that paint one object with a single TextPaint. Setters
 * store each setting and mark the paint dirty; the ones that change the object's footprint (stroke
 * width, shadow) also request a new layout. onMeasure asks the subclass to measure, then sizes the
 * view from the rotated object plus padding widened for the shadow. On draw, prepareCanvas
 * rebuilds the paint only when it is dirty or the object size changed, applies the rotation, and
 * moves the canvas so the subclass draws the object at the origin. The fill shader is, in order of
 * preference, the root background used as a mask, a gradient, or a bitmap.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import org.lansaza.lib.KContext;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapTileMode;
import org.lansaza.lib.options.Gradient;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.PaintStyle;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.Shadow;

/**
 * Base view of the modules drawn with a paint (text, curved text, shapes): color, stroke, blend
 * mode, gradient or bitmap fill, background mask, shadow and rotation. Subclasses measure their
 * object and draw it at the canvas origin in {@link #drawText(Canvas)}.
 */
@SuppressLint("ViewConstructor")
public abstract class PaintView extends View implements RotatableView, RenderableElement {

    private final KContext kContext;
    /**
     * The one paint handed to subclasses through getPaint; updatePaint writes all of its drawing
     * settings before each draw that needs them.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final RotationHelper rotationHelper;
    /**
     * Reused by the sweep, bitmap and mask shaders; each one resets it before building its own
     * matrix.
     */
    private final Matrix shaderMatrix = new Matrix();

    private int color = Color.WHITE;
    private float strokeWidth = 0f;
    private PaintStyle paintStyle = PaintStyle.FILL;
    private PaintMode paintMode = PaintMode.NORMAL;

    private Gradient gradient = Gradient.NONE;
    private int gradientColor = Color.GRAY;
    /**
     * Percent values: how much of the object the color change spans, where it starts, and the
     * centre of radial and sweep gradients inside the object.
     */
    private float gradientWidth = 100f;
    private float gradientOffset = 0f;
    private float gradientXCenter = 50f;
    private float gradientYCenter = 50f;

    @Nullable
    private BitmapRequest contentRequest;
    private BitmapTileMode bitmapTileMode = BitmapTileMode.FIT_CENTER;
    /**
     * Drawn width of the bitmap in pixels, for tile modes that use a width; 0 falls back to
     * covering the object.
     */
    private float bitmapWidth = 0f;
    private BitmapColorFilter bitmapFilter = BitmapColorFilter.NONE;
    private float bitmapFilterAmount = 0f;
    private int bitmapFilterColor = Color.WHITE;
    private float bitmapDim = 0f;
    private float bitmapBlur = 0f;

    private MaskFilter maskFilter = MaskFilter.NONE;

    private Shadow shadow = Shadow.NONE;
    private int shadowColor = Color.BLACK;
    private float shadowDirection = 45f;
    /**
     * Offset in pixels along shadowDirection (degrees) and the blur radius; distance and blur also
     * set the padding.
     */
    private float shadowDistance = 5f;
    private float shadowBlur = 5f;

    /**
     * Set when a paint setting changed, so the shader and filters are built again before drawing.
     */
    private boolean paintDirty = true;
    /**
     * The object size the shader was built for. -1 never matches a clamped size of at least 1, so
     * the first updatePaint always builds the shader.
     */
    private float shaderWidth = -1f;
    private float shaderHeight = -1f;

    /**
     * @param onRoot true when the module sits on the root layer
     */
    public PaintView(KContext ctx, boolean onRoot) {
        super(ctx.getAndroidContext());
        this.kContext = ctx;
        this.rotationHelper = new RotationHelper(ctx, this, onRoot);
        setWillNotDraw(false);
    }

    public KContext getKContext() {
        return kContext;
    }

    public TextPaint getPaint() {
        return paint;
    }

    /**
     * Computes the object size when it is out of date.
     */
    protected abstract void measure();

    /**
     * Draws the object (the text or the shape) at the canvas origin with {@link #getPaint()}.
     */
    protected abstract void drawText(Canvas canvas);

    /**
     * @return the object width in pixels, without stroke and padding
     */
    public abstract float getObjectWidth();

    /**
     * @return the object height in pixels, without stroke and padding
     */
    public abstract float getObjectHeight();

    /**
     * @return the width the object takes, stroke included
     */
    protected int getObjectMeasuredWidth() {
        // The stroke is centred on the outline, half on each side, so it adds its full width: an
        // object 100.2 wide with stroke 4 gives ceil(104.2) = 105.
        return (int) Math.ceil(getObjectWidth() + strokeWidth);
    }

    /**
     * @return the height the object takes, stroke included
     */
    protected int getObjectMeasuredHeight() {
        return (int) Math.ceil(getObjectHeight() + strokeWidth);
    }

    /**
     * @return true when the object is expensive to draw, so a cached bitmap is preferred
     */
    protected boolean shouldUseCache() {
        return false;
    }

    /**
     * Marks the size as out of date and asks for a new layout.
     */
    protected void invalidateLayout() {
        // A layout change here comes from settings such as stroke width or shadow that also change
        // the paint, so the paint is rebuilt too.
        paintDirty = true;
        requestLayout();
        invalidate();
    }

    private void invalidatePaint() {
        paintDirty = true;
        invalidate();
    }

    /**
     * Room the shadow needs around the object.
     */
    private int getFxPadding() {
        if (shadow == Shadow.NONE) {
            return 0;
        }
        // The shadow can be offset in any direction, so every side gets distance plus blur:
        // distance -5 and blur 5 give 10 pixels.
        return (int) Math.ceil(Math.abs(shadowDistance) + shadowBlur);
    }

    @Override
    public int getPaddingLeft() {
        // Each side uses the larger of the padding that was set and the shadow room, so a tighter
        // padding never clips the shadow, and measuring and drawing see the same value.
        return Math.max(super.getPaddingLeft(), getFxPadding());
    }

    @Override
    public int getPaddingRight() {
        return Math.max(super.getPaddingRight(), getFxPadding());
    }

    @Override
    public int getPaddingTop() {
        return Math.max(super.getPaddingTop(), getFxPadding());
    }

    @Override
    public int getPaddingBottom() {
        return Math.max(super.getPaddingBottom(), getFxPadding());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The subclass measures first, so the object sizes read below are current.
        measure();
        int[] size = rotationHelper.getRotatedSize(getObjectMeasuredWidth(), getObjectMeasuredHeight());
        // The clamps keep the measured size at zero or more even if a subclass reports a negative
        // object size.
        setMeasuredDimension(
                Math.max(0, size[0] + getPaddingLeft() + getPaddingRight()),
                Math.max(0, size[1] + getPaddingTop() + getPaddingBottom()));
        rotationHelper.reset();
    }

    /**
     * Sets up the paint and moves the canvas so the object draws at the origin: rotation around
     * the view centre, the object centred in the view, half the stroke inside.
     */
    protected void prepareCanvas(Canvas canvas) {
        // The paint is updated first, so the shader matches the object size that the translation
        // below is based on.
        updatePaint();
        rotationHelper.apply(canvas);
        float objectWidth = getObjectMeasuredWidth();
        float objectHeight = getObjectMeasuredHeight();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: view width 140, padding 10 on each side, and an object 100 wide with stroke 4
        // (measured 104). Then (120 - 104) / 2 = 8, so x = 10 + 8 + 2 = 20, and the stroke's outer
        // edge lands at 18, inside the padding box.
        canvas.translate(getPaddingLeft() + (contentWidth - objectWidth) / 2f + strokeWidth / 2f,
                getPaddingTop() + (contentHeight - objectHeight) / 2f + strokeWidth / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The restore undoes the rotation and translation of prepareCanvas, so they do not affect
        // the parent's later drawing.
        prepareCanvas(canvas);
        drawText(canvas);
        canvas.restore();
    }

    /**
     * Draws this view at its place in the parent.
     */
    @Override
    public void draw2(Canvas canvas, RenderBounds renderBounds, RenderParams renderParams) {
        canvas.save();
        // draw() paints at the view's own origin, so the canvas is first moved to the view's place
        // in its parent.
        canvas.translate(getLeft(), getTop());
        draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean hasBlockMarkup() {
        return false;
    }

    /**
     * Paint views draw through the regular view drawing.
     */
    @Override
    public boolean needsRedraw() {
        return true;
    }

    /**
     * Applies color, style, blend mode, shadow and fill shader to the paint when any changed or the
     * object size changed.
     */
    private void updatePaint() {
        // Clamped to 1 so gradients and bitmap scaling never span or divide by a zero size.
        float width = Math.max(1f, getObjectWidth());
        float height = Math.max(1f, getObjectHeight());
        // Skips the rebuild when nothing changed, since every rebuild allocates new shaders.
        if (!paintDirty && width == shaderWidth && height == shaderHeight) {
            return;
        }
        paintDirty = false;
        shaderWidth = width;
        shaderHeight = height;

        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(paintStyle == PaintStyle.STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        // The blend mode writes its own settings into the paint.
        paintMode.apply(paint);

        // Only OUTER uses the paint's shadow layer; other shadow values still get padding from
        // getFxPadding but no layer here.
        if (shadow == Shadow.OUTER) {
            double rad = Math.toRadians(shadowDirection);
            // A radius of 0 would remove the shadow layer, so it is kept at 0.01 or more.
            // Direction 90 and distance 5 give dx ≈ 0 and dy = 5, straight down.
            paint.setShadowLayer(Math.max(0.01f, shadowBlur),
                    (float) (Math.cos(rad) * shadowDistance),
                    (float) (Math.sin(rad) * shadowDistance), shadowColor);
        } else {
            paint.clearShadowLayer();
        }

        // Cleared before createShader because only the bitmap fill sets a color filter; without
        // this, a filter from an earlier bitmap fill would tint a gradient or plain color.
        paint.setColorFilter(null);
        paint.setShader(createShader(width, height));
    }

    @Nullable
    private Shader createShader(float width, float height) {
        // The background mask takes priority over any gradient; when the mask cannot be built yet,
        // the gradient is used instead.
        if (maskFilter.isBgMask()) {
            Shader shader = createMaskShader();
            if (shader != null) {
                return shader;
            }
        }
        if (gradient == Gradient.NONE) {
            return null;
        }
        // Percentages become fractions, and the span is kept above zero so the gradient's end
        // never equals its start.
        float span = Math.max(0.01f, gradientWidth / 100f);
        float offset = gradientOffset / 100f;
        switch (gradient) {
            case HORIZONTAL: {
                // Example: width 200, offset 25 and gradient width 50 give a change from x = 50 to
                // x = 150; CLAMP keeps the end colors beyond that range.
                float start = width * offset;
                return new LinearGradient(start, 0, start + width * span, 0, color, gradientColor, Shader.TileMode.CLAMP);
            }
            case VERTICAL: {
                float start = height * offset;
                return new LinearGradient(0, start, 0, start + height * span, color, gradientColor, Shader.TileMode.CLAMP);
            }
            case RADIAL: {
                // The radius is half the longer side times the span: a 200 x 100 object at 100%
                // gives 100, and the radius is at least 1 pixel.
                float radius = Math.max(1f, Math.max(width, height) / 2f * span);
                return new RadialGradient(width * gradientXCenter / 100f, height * gradientYCenter / 100f,
                        radius, color, gradientColor, Shader.TileMode.CLAMP);
            }
            case SWEEP: {
                SweepGradient sweep = new SweepGradient(width * gradientXCenter / 100f,
                        height * gradientYCenter / 100f, new int[]{color, gradientColor, color}, null);
                shaderMatrix.reset();
                // The offset in percent becomes degrees at 3.6 per percent, so 25 turns the sweep
                // 90 degrees about its centre.
                shaderMatrix.setRotate(gradientOffset * 3.6f, width * gradientXCenter / 100f, height * gradientYCenter / 100f);
                sweep.setLocalMatrix(shaderMatrix);
                return sweep;
            }
            case BITMAP:
                return createBitmapShader(width, height);
            default:
                return null;
        }
    }

    @Nullable
    private Shader createBitmapShader(float width, float height) {
        Bitmap bitmap = contentRequest != null ? contentRequest.getOutput(getContext()) : null;
        // Without a usable bitmap there is no fill shader, and the plain color is drawn.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0) {
            return null;
        }
        Shader.TileMode tile = bitmapTileMode.getTileMode();
        BitmapShader shader = new BitmapShader(bitmap, tile, tile);
        shaderMatrix.reset();
        float scale;
        // With a set width, the scale maps the bitmap to that width: a bitmap 300 pixels wide with
        // bitmapWidth 150 gives 0.5.
        if (bitmapTileMode.hasWidth() && bitmapWidth > 0) {
            scale = bitmapWidth / bitmap.getWidth();
        } else {
            // Fit center: the bitmap covers the object, centred.
            scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
            // The translation is applied before the scale, so it is given in bitmap pixels, hence
            // the division by scale. For an object 200 x 100 and a bitmap 100 x 100, scale is 2
            // and y = (100 - 200) / 2 / 2 = -25, which becomes -50 after scaling.
            shaderMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f / scale,
                    (height - bitmap.getHeight() * scale) / 2f / scale);
        }
        shaderMatrix.postScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);

        // The filter goes on the paint rather than the shader, and updatePaint clears it on every
        // rebuild before this runs.
        if (bitmapFilter != BitmapColorFilter.NONE || bitmapDim > 0) {
            ColorMatrix cm = new ColorMatrix();
            bitmapFilter.apply(cm, bitmapFilterAmount / 100f, bitmapFilterColor);
            if (bitmapDim > 0) {
                // Dim 40 multiplies red, green and blue by 0.6 after the color filter; alpha is
                // kept.
                float dim = 1f - Math.min(100f, bitmapDim) / 100f;
                ColorMatrix dimMatrix = new ColorMatrix();
                dimMatrix.setScale(dim, dim, dim, 1f);
                cm.postConcat(dimMatrix);
            }
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
        }
        return shader;
    }

    /**
     * The root background (blurred for BLURRED) placed so the object shows the background behind
     * it; null when there is no root view or no background bitmap yet.
     */
    @Nullable
    private Shader createMaskShader() {
        RenderBounds root = null;
        ViewParent parent = getParent();
        // The nearest ancestor that is a RenderBounds provides the background.
        while (parent != null) {
            if (parent instanceof RenderBounds) {
                root = (RenderBounds) parent;
                break;
            }
            parent = parent.getParent();
        }
        if (root == null) {
            return null;
        }
        // The blurred or the sharp background is requested depending on the mask filter.
        Bitmap bitmap = root.getMaskBitmap(maskFilter.hasBlur());
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shaderMatrix.reset();
        // Starts from the root's own background placement, then shifts it by this view's offset in
        // the root so the background lines up behind the view.
        root.getBackgroundMatrix(shaderMatrix);
        // An empty rect at this view's origin; after the offset call it holds the view's position
        // in root coordinates.
        android.graphics.Rect rect = new android.graphics.Rect(0, 0, 0, 0);
        try {
            // Throws when this view is not a descendant of root; in that case no mask is built and
            // the gradient is used instead.
            root.offsetDescendantRectToMyCoords(this, rect);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The shift is negative because the background must move up and left by as much as the
        // view sits right and down in the root.
        shaderMatrix.postTranslate(-rect.left - getPaddingLeft(), -rect.top - getPaddingTop());
        shader.setLocalMatrix(shaderMatrix);
        return shader;
    }

    /**
     * Builds the background mask again, after the root background changed.
     */
    public void invalidateMask() {
        // Only the paint is rebuilt, because the mask shader reads the root's current bitmap and
        // placement whenever it is made.
        invalidatePaint();
    }

    // Rotation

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

    public Rotate getRotateMode() {
        return rotationHelper.getRotationMode();
    }

    public void setRotateMode(Rotate mode) {
        rotationHelper.setMode(mode);
    }

    public float getRotateOffset() {
        return rotationHelper.getRotationOffset();
    }

    public void setRotateOffset(float offset) {
        rotationHelper.setOffset(offset);
    }

    public float getRotateRadius() {
        return rotationHelper.getRadius();
    }

    public void setRotateRadius(float radius) {
        rotationHelper.setRadius(radius);
    }

    // Paint

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // Only a real change marks the paint dirty.
        if (this.color != color) {
            this.color = color;
            invalidatePaint();
        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            // Stroke width changes the measured size and the centring, so a new layout is needed,
            // not just a repaint.
            this.strokeWidth = strokeWidth;
            invalidateLayout();
        }
    }

    public PaintStyle getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(PaintStyle paintStyle) {
        this.paintStyle = paintStyle != null ? paintStyle : PaintStyle.FILL;
        invalidatePaint();
    }

    public PaintMode getPaintMode() {
        return paintMode;
    }

    public void setPaintMode(PaintMode paintMode) {
        this.paintMode = paintMode != null ? paintMode : PaintMode.NORMAL;
        invalidatePaint();
    }

    // Gradient

    public Gradient getGradient() {
        return gradient;
    }

    public void setGradient(Gradient gradient) {
        this.gradient = gradient != null ? gradient : Gradient.NONE;
        invalidatePaint();
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidatePaint();
    }

    /**
     * @param gradientWidth the part of the object the color change spans, in percent
     */
    public void setGradientWidth(float gradientWidth) {
        this.gradientWidth = gradientWidth;
        invalidatePaint();
    }

    /**
     * @param gradientOffset where the color change starts, in percent of the object
     */
    public void setGradientOffset(float gradientOffset) {
        this.gradientOffset = gradientOffset;
        invalidatePaint();
    }

    public void setGradientXCenter(float gradientXCenter) {
        this.gradientXCenter = gradientXCenter;
        invalidatePaint();
    }

    public void setGradientYCenter(float gradientYCenter) {
        this.gradientYCenter = gradientYCenter;
        invalidatePaint();
    }

    // Bitmap fill

    /**
     * @param request the bitmap used by the BITMAP gradient, or null for none
     */
    public void setContentRequest(@Nullable BitmapRequest request) {
        this.contentRequest = request;
        invalidatePaint();
    }

    public void setBitmapTileMode(BitmapTileMode bitmapTileMode) {
        this.bitmapTileMode = bitmapTileMode != null ? bitmapTileMode : BitmapTileMode.FIT_CENTER;
        invalidatePaint();
    }

    public void setBitmapWidth(float bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
        invalidatePaint();
    }

    public void setBitmapFilter(BitmapColorFilter bitmapFilter) {
        this.bitmapFilter = bitmapFilter != null ? bitmapFilter : BitmapColorFilter.NONE;
        invalidatePaint();
    }

    public void setBitmapFilterAmount(float bitmapFilterAmount) {
        this.bitmapFilterAmount = bitmapFilterAmount;
        invalidatePaint();
    }

    public void setBitmapFilterColor(int bitmapFilterColor) {
        this.bitmapFilterColor = bitmapFilterColor;
        invalidatePaint();
    }

    /**
     * @param bitmapDim how much darker the bitmap is drawn, in percent
     */
    public void setBitmapDim(float bitmapDim) {
        this.bitmapDim = bitmapDim;
        invalidatePaint();
    }

    /**
     * The blur itself is applied by the bitmap request; it is kept for the background mask.
     */
    public void setBitmapBlur(float bitmapBlur) {
        this.bitmapBlur = bitmapBlur;
        invalidatePaint();
    }

    // Mask

    public MaskFilter getMaskFilter() {
        return maskFilter;
    }

    public void setMaskFilter(MaskFilter maskFilter) {
        this.maskFilter = maskFilter != null ? maskFilter : MaskFilter.NONE;
        invalidatePaint();
    }

    /**
     * @return the blur radius of the background mask, 0 unless the mask is BLURRED
     */
    public float getMaskBlur() {
        // bitmapBlur is used as the mask's blur radius; masks without blur report 0.
        return maskFilter.hasBlur() ? bitmapBlur : 0f;
    }

    // Shadow

    public Shadow getShadow() {
        return shadow;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow != null ? shadow : Shadow.NONE;
        // Switching the shadow on or off changes the padding, so this requests a layout.
        invalidateLayout();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidatePaint();
    }

    public float getShadowDirection() {
        return shadowDirection;
    }

    public void setShadowDirection(float shadowDirection) {
        this.shadowDirection = shadowDirection;
        invalidatePaint();
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(float shadowDistance) {
        this.shadowDistance = shadowDistance;
        // Distance feeds getFxPadding, so the view is measured again.
        invalidateLayout();
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public void setShadowBlur(float shadowBlur) {
        this.shadowBlur = shadowBlur;
        // Blur feeds getFxPadding, so the view is measured again.
        invalidateLayout();
    }
}
