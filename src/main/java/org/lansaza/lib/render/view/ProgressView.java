/*
 * Draws a progress value as a horizontal bar or a ring, either as one continuous piece or as a row
 * of separate items. Setters store one option each and call invalidate() when only colors or the
 * value change, or invalidateLayout() when the content size may change. Each draw starts in
 * drawContent, which turns the current value into a fraction from 0 to 1 and hands it to
 * drawLinear or drawCircle. Those work out the item geometry, pick colors through getFilledColor
 * and draw single items through drawItem. The paint, rect and path are reused across draws, so
 * their style and color are set again before each use.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.lansaza.lib.KContext;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.Progress;
import org.lansaza.lib.options.ProgressAlign;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressMode;
import org.lansaza.lib.options.ProgressShape;
import org.lansaza.lib.options.ProgressStyle;

/**
 * View drawing a progress (battery, time, music or a custom level) as a bar or a ring: one flat
 * piece, split segments or a row of shapes, the filled part in the foreground color and the rest
 * in the background color.
 */
@SuppressLint("ViewConstructor")
public class ProgressView extends ModuleView {

    /**
     * Shared by every drawing step; drawCircle switches it to STROKE for rings and sets FILL again
     * before it returns.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch box and path reused for every item, so no new objects are made per item.
     */
    private final RectF rect = new RectF();
    private final Path path = new Path();

    private Progress progress = Progress.BATTERY;
    private ProgressStyle style = ProgressStyle.LINEAR;
    private ProgressShape shape = ProgressShape.CIRCLE;
    private ProgressMode mode = ProgressMode.FLAT;
    private ProgressAlign align = ProgressAlign.CENTER;
    private ProgressColorMode colorMode = ProgressColorMode.FLAT;
    /**
     * Number of segments or shapes; setItemCount keeps it at least 1, which the divisions by
     * itemCount rely on.
     */
    private int itemCount = 10;
    private float size = 200f;
    /**
     * A percentage of each cell: 80 with 10 items on a 200 bar gives 16-wide items in 20-wide
     * cells.
     */
    private float shapeWidth = 80f;
    private float shapeHeight = 20f;
    private float growAmount = 0f;
    private float itemRotation = 0f;
    /**
     * min and max only bound the CUSTOM progress; every other kind maps from 0 up to
     * getSplitCount(100) in getFraction.
     */
    private float min = 0f;
    private float max = 100f;
    private float level = 50f;
    private int fgColor = Color.WHITE;
    private int bgColor = Color.GRAY;
    private int gradientColor = Color.DKGRAY;
    /**
     * When null or empty, MULTI_COLOR falls back to the foreground color.
     */
    private int[] gradientColors = null;

    public ProgressView(KContext ctx, boolean onRoot) {
        super(ctx, onRoot);
    }

    public Progress getProgress() {
        return progress;
    }

    /**
     * Each enum setter ignores null, so these fields always hold a value.
     */
    public void setProgress(Progress progress) {
        if (progress != null) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * Style, shape and mode change the content size, so they ask for a new layout, not just a
     * redraw.
     */
    public void setProgressStyle(ProgressStyle style) {
        if (style != null) {
            this.style = style;
            invalidateLayout();
        }
    }

    public void setProgressShape(ProgressShape shape) {
        if (shape != null) {
            this.shape = shape;
            invalidateLayout();
        }
    }

    public void setProgressMode(ProgressMode mode) {
        if (mode != null) {
            this.mode = mode;
            invalidateLayout();
        }
    }

    /**
     * Alignment only moves items inside the height already reserved, so a redraw is enough.
     */
    public void setAlign(ProgressAlign align) {
        if (align != null) {
            this.align = align;
            invalidate();
        }
    }

    public void setProgressColorMode(ProgressColorMode colorMode) {
        if (colorMode != null) {
            this.colorMode = colorMode;
            invalidate();
        }
    }

    /**
     * @param paintMode the blend mode the progress draws with
     */
    public void setProgressColorFilter(PaintMode paintMode) {
        (paintMode != null ? paintMode : PaintMode.NORMAL).apply(paint);
        invalidate();
    }

    public void setItemCount(int itemCount) {
        // Values below 1 become 1, so 0 or -5 draw a single item and size / itemCount and 360f /
        // itemCount stay finite.
        this.itemCount = Math.max(1, itemCount);
        invalidateLayout();
    }

    /**
     * @param size the bar length, or the ring diameter
     */
    public void setSize(float size) {
        this.size = size;
        invalidateLayout();
    }

    /**
     * @param shapeWidth the part of each cell a segment or shape fills, in percent
     */
    public void setShapeWidth(float shapeWidth) {
        this.shapeWidth = shapeWidth;
        invalidateLayout();
    }

    /**
     * @param shapeHeight the bar or ring thickness, or the height of rect shapes
     */
    public void setShapeHeight(float shapeHeight) {
        this.shapeHeight = shapeHeight;
        invalidateLayout();
    }

    /**
     * @param growAmount how much bigger the last item is than the first (1 is twice as big)
     */
    public void setGrowAmount(float growAmount) {
        // Negative values make later items smaller; getContentHeight only adds room for positive
        // growth.
        this.growAmount = growAmount;
        invalidateLayout();
    }

    /**
     * Only SHAPES whose shape allows rotation use this; see drawItem.
     */
    public void setItemRotation(float itemRotation) {
        this.itemRotation = itemRotation;
        invalidate();
    }

    public void setMin(float min) {
        this.min = min;
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    /**
     * @param level the custom level, used by the CUSTOM progress
     */
    public void setLevel(float level) {
        this.level = level;
        invalidate();
    }

    public void setFgColor(int fgColor) {
        this.fgColor = fgColor;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidate();
    }

    public void setGradientColors(int[] gradientColors) {
        // The array reference is stored as given, so later changes to its entries show on the next
        // draw.
        this.gradientColors = gradientColors;
        invalidate();
    }

    /**
     * @return the filled part, 0 to 1
     */
    private float getFraction() {
        // The stored level is handed to the progress kind, which returns the current value.
        float value = progress.getLevel(getKContext(), level);
        // A custom progress maps between min and max; every other kind maps from 0 to
        // getSplitCount(100).
        float from = progress.isCustom() ? min : 0f;
        float to = progress.isCustom() ? max : progress.getSplitCount(100);
        // An empty range would divide by zero, so it reads as no progress.
        if (to == from) {
            return 0f;
        }
        // Clamped to 0..1: with min 20 and max 120, a value of 70 gives 0.5 and a value of 150
        // gives 1.
        return Math.max(0f, Math.min(1f, (value - from) / (to - from)));
    }

    private boolean isItemized() {
        // Every mode except FLAT draws separate items.
        return mode != ProgressMode.FLAT;
    }

    private float getGrowScale(int index) {
        // There is no growth when the mode does not allow it for this style, when the amount is 0,
        // or when there is a single item, which also avoids a division by zero.
        if (!mode.hasGrowth(style) || growAmount == 0 || itemCount <= 1) {
            return 1f;
        }
        // Grows linearly from 1 at the first item to 1 + growAmount at the last: growAmount 1 with
        // 5 items gives 1, 1.25, 1.5, 1.75 and 2.
        return 1f + growAmount * index / (itemCount - 1f);
    }

    private float getItemHeight() {
        // Shapes with no height of their own are as tall as they are wide: size 200, 10 items and
        // shapeWidth 80 give 16.
        if (mode == ProgressMode.SHAPES && !shape.hasHeight()) {
            return size / itemCount * shapeWidth / 100f;
        }
        return shapeHeight;
    }

    @Override
    protected int getContentWidth() {
        // The bar length or ring diameter, rounded up so a fractional size is not cut off.
        return (int) Math.ceil(size);
    }

    @Override
    protected int getContentHeight() {
        if (style == ProgressStyle.CIRCLE) {
            return (int) Math.ceil(size);
        }
        // Leaves room for the largest grown item: an item height of 20 with growAmount 0.5 gives
        // 30, and negative growth never shrinks the box.
        return (int) Math.ceil(getItemHeight() * (mode.hasGrowth(style) ? 1f + Math.max(0f, growAmount) : 1f));
    }

    /**
     * The color of a filled part at the given position (0 to 1) along the progress.
     */
    private int getFilledColor(float position, float fraction) {
        // GRADIENT follows the part's position along the progress, CURRENT follows how full it is
        // so all filled parts share one color, and MULTI_COLOR steps through the color list.
        switch (colorMode) {
            case GRADIENT:
                return blend(fgColor, gradientColor, position);
            case CURRENT:
                return blend(fgColor, gradientColor, fraction);
            case MULTI_COLOR:
                if (gradientColors != null && gradientColors.length > 0) {
                    // Spreads the list over 0..1: with 3 colors, position 0.75 gives p 1.5, a half
                    // blend of colors 1 and 2, while position 1 returns the last color directly.
                    float p = position * (gradientColors.length - 1);
                    int i = (int) Math.floor(p);
                    if (i >= gradientColors.length - 1) {
                        return gradientColors[gradientColors.length - 1];
                    }
                    return blend(gradientColors[i], gradientColors[i + 1], p - i);
                }
                return fgColor;
            default:
                return fgColor;
        }
    }

    /**
     * Blends each ARGB channel on its own with f clamped to 0..1; the cast drops fractions, so
     * going from 0 to 255 at 0.5 gives 127.
     */
    private static int blend(int from, int to, float f) {
        f = Math.max(0f, Math.min(1f, f));
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Computed once per draw and shared by every item, so the fill and the colors agree.
        float fraction = getFraction();
        if (style == ProgressStyle.CIRCLE) {
            drawCircle(canvas, fraction);
        } else {
            drawLinear(canvas, fraction);
        }
    }

    private void drawLinear(Canvas canvas, float fraction) {
        // Uses the content height, so items are placed inside the box that getContentHeight
        // reserved.
        float height = getContentHeight();
        paint.setStyle(Paint.Style.FILL);
        if (!isItemized()) {
            float thickness = shapeHeight;
            // The flat bar is centred vertically in the content height.
            float top = (height - thickness) / 2f;
            paint.setColor(bgColor);
            canvas.drawRect(0, top, size, top + thickness, paint);
            // The filled part is drawn in steps so gradients follow the position.
            int steps = colorMode == ProgressColorMode.FLAT || colorMode == ProgressColorMode.CURRENT ? 1 : 32;
            // FLAT and CURRENT give the whole filled part one color, so a single rect is enough;
            // the other modes use 32 slices.
            float filled = size * fraction;
            for (int i = 0; i < steps; i++) {
                float x0 = filled * i / steps;
                float x1 = filled * (i + 1) / steps;
                // Each slice takes the color at its midpoint as a share of the full bar, so a
                // gradient spans the whole length, not just the filled part; Math.max guards
                // against a zero size.
                paint.setColor(getFilledColor((x0 + x1) / 2f / Math.max(1f, size), fraction));
                canvas.drawRect(x0, top, x1, top + thickness, paint);
            }
            return;
        }
        float cell = size / itemCount;
        // Items count as filled by rounding: a fraction of 0.34 with 10 items fills 3, and 0.35
        // fills 4.
        int filledItems = Math.round(fraction * itemCount);
        for (int i = 0; i < itemCount; i++) {
            float scale = getGrowScale(i);
            // Only SHAPES widen with growth; segments keep their cell share and grow only in
            // height.
            float w = cell * shapeWidth / 100f * (mode == ProgressMode.SHAPES ? scale : 1f);
            float h = getItemHeight() * scale;
            // Items are centred in their cell, so the unused 100 - shapeWidth percent is split
            // evenly on both sides.
            float cx = cell * i + cell / 2f;
            float top;
            // Alignment matters when grown items are shorter than the content height.
            if (align == ProgressAlign.TOP) {
                top = 0;
            } else if (align == ProgressAlign.BOTTOM) {
                top = height - h;
            } else {
                top = (height - h) / 2f;
            }
            // The color position is the item's centre, so item 2 of 10 sits at 0.25.
            paint.setColor(i < filledItems ? getFilledColor((i + 0.5f) / itemCount, fraction) : bgColor);
            rect.set(cx - w / 2f, top, cx + w / 2f, top + h);
            drawItem(canvas, rect);
        }
    }

    private void drawCircle(Canvas canvas, float fraction) {
        // For CIRCLE the content height is also size, so the ring fills a square with this radius.
        float radius = size / 2f;
        if (!isItemized()) {
            // Thickness is capped at the radius so the stroke cannot cross the centre.
            float thickness = Math.min(shapeHeight, radius);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            // Inset by half the stroke, since a stroke is centred on its arc and would otherwise
            // be clipped at the edges.
            rect.set(thickness / 2f, thickness / 2f, size - thickness / 2f, size - thickness / 2f);
            paint.setColor(bgColor);
            // The full background ring is drawn first; the filled arc is drawn over it.
            canvas.drawArc(rect, 0, 360, false, paint);
            // Same slicing as the bar, here 36 parts of the filled sweep.
            int steps = colorMode == ProgressColorMode.FLAT || colorMode == ProgressColorMode.CURRENT ? 1 : 36;
            float sweep = 360f * fraction;
            for (int i = 0; i < steps; i++) {
                float a0 = sweep * i / steps;
                float a1 = sweep * (i + 1) / steps;
                // The color position is the slice midpoint as a share of a full turn.
                paint.setColor(getFilledColor((a0 + a1) / 2f / 360f, fraction));
                // A small overlap hides the seams between steps.
                canvas.drawArc(rect, -90 + a0, a1 - a0 + (i < steps - 1 ? 0.5f : 0f), false, paint);
            }
            // Sets FILL again so later item drawing does not stroke.
            paint.setStyle(Paint.Style.FILL);
            return;
        }
        int filledItems = Math.round(fraction * itemCount);
        // Each item takes an equal angle, so 12 items get 30 degrees each.
        float step = 360f / itemCount;
        if (mode == ProgressMode.SPLIT) {
            float thickness = Math.min(shapeHeight, radius);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(thickness);
            rect.set(thickness / 2f, thickness / 2f, size - thickness / 2f, size - thickness / 2f);
            for (int i = 0; i < itemCount; i++) {
                paint.setColor(i < filledItems ? getFilledColor((i + 0.5f) / itemCount, fraction) : bgColor);
                // Arcs start at -90 degrees, the top, and run clockwise; each covers shapeWidth
                // percent of its angle, so 80 of 30 degrees draws 24.
                canvas.drawArc(rect, -90 + step * i, step * shapeWidth / 100f, false, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            return;
        }
        // Shapes around the ring, each turned to face out from the centre.
        float circumference = (float) (Math.PI * size);
        for (int i = 0; i < itemCount; i++) {
            float scale = getGrowScale(i);
            // The width is the shapeWidth share of the arc length per item, then grown.
            float w = circumference / itemCount * shapeWidth / 100f * scale;
            // Shapes without a height stay square: w / scale undoes the growth, and scale then
            // applies it again.
            float h = (shape.hasHeight() ? shapeHeight : w / scale) * scale;
            // Both sides are capped at the radius so no shape reaches past the centre.
            w = Math.min(w, radius);
            h = Math.min(h, radius);
            canvas.save();
            // Turning the canvas about the centre places each item at the top edge facing outward;
            // save and restore keep the turns from adding up.
            canvas.rotate(step * i, radius, radius);
            paint.setColor(i < filledItems ? getFilledColor((i + 0.5f) / itemCount, fraction) : bgColor);
            // Before the turn, the box sits at the top middle, touching the outer edge.
            rect.set(radius - w / 2f, 0, radius + w / 2f, h);
            drawItem(canvas, rect);
            canvas.restore();
        }
    }

    /**
     * Draws one segment or shape in the given box, turned by the item rotation.
     */
    private void drawItem(Canvas canvas, RectF box) {
        // Only SHAPES that allow rotation are turned; segments and other shapes ignore the item
        // rotation.
        boolean rotate = itemRotation != 0f && mode == ProgressMode.SHAPES && shape.hasRotation();
        if (rotate) {
            canvas.save();
            canvas.rotate(itemRotation, box.centerX(), box.centerY());
        }
        // Segments are always rectangles, whatever the shape setting.
        if (mode != ProgressMode.SHAPES || shape == ProgressShape.SQUARE || shape == ProgressShape.RECT) {
            canvas.drawRect(box, paint);
        } else if (shape == ProgressShape.CIRCLE) {
            canvas.drawOval(box, paint);
        } else {
            // Any other shape is drawn as a triangle pointing up from the bottom of the box; the
            // shared path is reset before it is reused.
            path.reset();
            path.moveTo(box.centerX(), box.top);
            path.lineTo(box.right, box.bottom);
            path.lineTo(box.left, box.bottom);
            path.close();
            canvas.drawPath(path, paint);
        }
        if (rotate) {
            canvas.restore();
        }
    }
}
