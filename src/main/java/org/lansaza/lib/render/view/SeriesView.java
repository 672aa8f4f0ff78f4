/*
 * Draws a series of labels, either in a row or around a circle, and highlights the current
 * position. The series mode supplies the count, the label for each position and the current index.
 * Labels pass through the text filters, and each one is colored from the grow mode and the color
 * mode. Measuring and drawing share one TextPaint: setupPaint resets its typeface and scaled text
 * size before each measure, and only its color and blend mode carry over. Setters that change
 * label sizes call invalidateLayout; those that change only colors, alignment, item rotation or
 * the current position call invalidate.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;

import androidx.annotation.Nullable;

import java.util.EnumSet;
import java.util.Locale;

import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.options.GrowMode;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.SeriesMode;
import org.lansaza.lib.options.SeriesSpacingMode;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.parser.TemplateParser;

/**
 * View drawing a series of labels (hours, days, months, battery steps or custom values) in a row
 * or around a circle, the current one, or all up to it, in the foreground color.
 */
@SuppressLint("ViewConstructor")
public class SeriesView extends ModuleView {

    /**
     * Its text size, typeface and color are overwritten for each label; its blend mode is set by
     * setProgressColorFilter.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private SeriesMode seriesMode = SeriesMode.DAY_OF_WEEK;
    private ProgressStyle progressStyle = ProgressStyle.LINEAR;
    private SeriesSpacingMode spacingMode = SeriesSpacingMode.FIXED_SPACING;
    private GrowMode growMode = GrowMode.CURRENT;
    private ProgressColorMode colorMode = ProgressColorMode.FLAT;
    /**
     * Null means centred; it is read only by FIXED_SIZE rows.
     */
    private TextAlign textAlign = null;
    private EnumSet<TextFilter> textFilters = EnumSet.noneOf(TextFilter.class);
    @Nullable
    private KFile typeface;
    @Nullable
    private TemplateParser valueExpression;
    @Nullable
    private TemplateParser currentExpression;
    /**
     * Passed to the series mode's getCount; whatever that returns is raised to at least 1.
     */
    private int customCount = 10;
    private float size = 300f;
    private float spacing = 10f;
    private float textSize = 20f;
    private float growAmount = 0f;
    private float itemRotation = 0f;
    private int fgColor = Color.WHITE;
    private int bgColor = Color.GRAY;
    private int gradientColor = Color.DKGRAY;
    /**
     * Palette for MULTI_COLOR; when it is null or empty, that mode falls back to fgColor.
     */
    private int[] gradientColors = null;

    public SeriesView(KContext ctx, boolean onRoot) {
        super(ctx, onRoot);
    }

    public SeriesMode getSeriesMode() {
        return seriesMode;
    }

    public void setSeriesMode(SeriesMode seriesMode) {
        // Null is ignored and the previous mode stays.
        if (seriesMode != null) {
            this.seriesMode = seriesMode;
            invalidateLayout();
        }
    }

    public ProgressStyle getProgressStyle() {
        return progressStyle;
    }

    public void setProgressStyle(ProgressStyle progressStyle) {
        if (progressStyle != null) {
            this.progressStyle = progressStyle;
            invalidateLayout();
        }
    }

    public void setSpacingMode(SeriesSpacingMode spacingMode) {
        if (spacingMode != null) {
            this.spacingMode = spacingMode;
            invalidateLayout();
        }
    }

    public void setGrowMode(GrowMode growMode) {
        if (growMode != null) {
            this.growMode = growMode;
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
     * @param paintMode the blend mode the labels draw with
     */
    public void setProgressColorFilter(PaintMode paintMode) {
        (paintMode != null ? paintMode : PaintMode.NORMAL).apply(paint);
        invalidate();
    }

    public void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
        invalidate();
    }

    public void setTextFilter(EnumSet<TextFilter> textFilters) {
        if (textFilters != null) {
            this.textFilters = textFilters;
            invalidateLayout();
        }
    }

    public void setTypeface(@Nullable KFile typeface) {
        this.typeface = typeface;
        invalidateLayout();
    }

    @Nullable
    public TemplateParser getValueExpression() {
        return valueExpression;
    }

    /**
     * @param value the formula giving the label of each position of a custom series
     */
    public void setValueExpression(String value) {
        // Each call builds a new parser, even when the text is the same as before.
        valueExpression = new TemplateParser(getKContext());
        valueExpression.setText(value);
        invalidateLayout();
    }

    @Nullable
    public TemplateParser getCurrentExpression() {
        return currentExpression;
    }

    /**
     * @param value the formula giving the current position of a custom series
     */
    public void setCurrentExpression(String value) {
        currentExpression = new TemplateParser(getKContext());
        currentExpression.setText(value);
        invalidate();
    }

    public void setCustomCount(int customCount) {
        this.customCount = customCount;
        invalidateLayout();
    }

    /**
     * @param size the row width, or the circle diameter
     */
    public void setSize(float size) {
        this.size = size;
        invalidateLayout();
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        invalidateLayout();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidateLayout();
    }

    /**
     * @param growAmount how much bigger the current label is (1 is twice as big)
     */
    public void setGrowAmount(float growAmount) {
        this.growAmount = growAmount;
        invalidateLayout();
    }

    public void setItemRotation(float itemRotation) {
        this.itemRotation = itemRotation;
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
        this.gradientColors = gradientColors;
        invalidate();
    }

    private int getCount() {
        // Clamped to at least 1, so the cell width (size / count) and the circle's angle step
        // never divide by zero.
        return Math.max(1, seriesMode.getCount(getKContext(), customCount));
    }

    private String getLabel(int position, Locale locale) {
        String value = seriesMode.getValue(position, getKContext(), valueExpression);
        // A missing value becomes an empty label. It measures 0 wide but still takes a slot and
        // its spacing.
        if (value == null) {
            return "";
        }
        // Filters run only when at least one is set, so unfiltered labels skip the parser.
        if (!textFilters.isEmpty()) {
            value = BBCodeParser.parseText(value, textFilters, locale);
        }
        return value;
    }

    private void setupPaint(float scale) {
        paint.setTypeface(getKContext().getVisualizerHost().getTypeface(typeface));
        paint.setTextSize(textSize * scale);
    }

    /**
     * Width of the row with fixed spacing: every label plus the spacing between them.
     */
    private float getSpacedWidth(Locale locale) {
        // Measured at scale 1, so a grown current label adds no width; drawContent centres it over
        // its unscaled slot instead.
        setupPaint(1f);
        int count = getCount();
        float width = 0;
        for (int i = 0; i < count; i++) {
            width += paint.measureText(getLabel(i, locale));
        }
        // Spacing is counted only between labels. Example: widths 20, 30 and 25 with spacing 10
        // give 75 + 20 = 95.
        return width + spacing * (count - 1);
    }

    private Locale getLocale() {
        return LocaleSettings.Companion.get(getContext()).getLocale();
    }

    @Override
    protected int getContentWidth() {
        // Only a fixed-spacing row takes its width from its labels. Every other case uses size,
        // and circles add textSize on each side so labels at the rim fit, e.g. size 300 and
        // textSize 20 give 340.
        if (progressStyle == ProgressStyle.LINEAR && spacingMode == SeriesSpacingMode.FIXED_SPACING) {
            return (int) Math.ceil(getSpacedWidth(getLocale()));
        }
        return (int) Math.ceil(size + (progressStyle == ProgressStyle.CIRCLE ? textSize * 2 : 0));
    }

    @Override
    protected int getContentHeight() {
        if (progressStyle == ProgressStyle.CIRCLE) {
            // A circle is square, so its height equals its width.
            return getContentWidth();
        }
        // The height fits a grown label: textSize scaled by 1 + growAmount (negative amounts count
        // as 0), then by 1.3 for ascent and descent. textSize 20 with growAmount 1 gives about 52
        // pixels.
        return (int) Math.ceil(textSize * (1f + Math.max(0f, growAmount)) * 1.3f);
    }

    private int getColor(int position, int current, int count) {
        // PROGRESSIVE fills every position up to current, and the other grow modes fill only
        // current. So a current of -1 fills nothing, and in PROGRESSIVE a current past the end
        // fills all.
        boolean filled = growMode == GrowMode.PROGRESSIVE ? position <= current : position == current;
        if (!filled) {
            return bgColor;
        }
        // f is the position's share along the series, from 0 for the first to 1 for the last; with
        // 5 labels, position 2 gives 2 / 4 = 0.5. A single label gets 0.
        float f = count > 1 ? position / (count - 1f) : 0f;
        if (colorMode == ProgressColorMode.GRADIENT) {
            return blend(fgColor, gradientColor, f);
        } else if (colorMode == ProgressColorMode.CURRENT) {
            // Every filled label shares one color taken from the current position, so a
            // progressive fill changes hue as a whole.
            return blend(fgColor, gradientColor, count > 1 ? current / (count - 1f) : 0f);
        } else if (colorMode == ProgressColorMode.MULTI_COLOR && gradientColors != null && gradientColors.length > 0) {
            // min keeps the last position inside the array. Example: 3 colors and 5 labels put
            // position 4 (f = 1) at index min(2, 3) = 2, and position 2 (f = 0.5) at index 1.
            return gradientColors[Math.min(gradientColors.length - 1, (int) (f * gradientColors.length))];
        }
        return fgColor;
    }

    private static int blend(int from, int to, float f) {
        // The clamp matters for CURRENT, where current / (count - 1) can go past 1 when current
        // lies beyond the last position.
        f = Math.max(0f, Math.min(1f, f));
        // Each channel moves linearly and is truncated: white to black at 0.5 gives 255 - 127.5 =
        // 127.5, which becomes 127 in each color channel.
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Locale locale = getLocale();
        int count = getCount();
        // This may fall outside 0 to count - 1; then no label grows, and getColor fills as
        // described there.
        int current = seriesMode.getCurrent(getKContext(), currentExpression);
        float height = getContentHeight();
        if (progressStyle == ProgressStyle.CIRCLE) {
            // The centre of the square content box, which includes the textSize margin around the
            // circle.
            float center = getContentWidth() / 2f;
            float radius = size / 2f;
            for (int i = 0; i < count; i++) {
                setupPaint(i == current ? 1f + growAmount : 1f);
                paint.setColor(getColor(i, current, count));
                String label = getLabel(i, locale);
                // Labels are spaced evenly, clockwise from the top; with 12 labels, position 3
                // sits at 90 degrees.
                float angle = 360f * i / count;
                canvas.save();
                canvas.rotate(angle + itemRotation, center, center);
                paint.setTextAlign(Paint.Align.CENTER);
                // Each label is drawn centred at the top, with its baseline half the scaled text
                // size inside the rim, and the canvas rotation carries it to its place.
                canvas.drawText(label, center, center - radius + paint.getTextSize() / 2f, paint);
                canvas.restore();
            }
            // The row branch draws from each label's left edge, so the alignment goes back to LEFT
            // before the next draw.
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        float x = 0;
        // Slot width for FIXED_SIZE rows: size 300 with 7 labels gives about 42.9 each.
        float cell = size / count;
        for (int i = 0; i < count; i++) {
            String label = getLabel(i, locale);
            // In fixed-spacing rows the unscaled width sets each slot, so growing the current
            // label does not push its neighbours along.
            setupPaint(1f);
            float baseWidth = paint.measureText(label);
            setupPaint(i == current ? 1f + growAmount : 1f);
            paint.setColor(getColor(i, current, count));
            float textWidth = paint.measureText(label);
            float left;
            if (spacingMode == SeriesSpacingMode.FIXED_SIZE) {
                Layout.Alignment alignment = textAlign != null ? textAlign.getAlignment() : Layout.Alignment.ALIGN_CENTER;
                if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                    left = cell * i;
                } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    left = cell * (i + 1) - textWidth;
                } else {
                    left = cell * i + (cell - textWidth) / 2f;
                }
            } else {
                // A grown label is shifted left by half its extra width so it stays centred over
                // its slot, e.g. base 40 and grown 60 give x - 10; it may overlap its neighbours.
                left = x + (baseWidth - textWidth) / 2f;
                x += baseWidth + spacing;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centres the ascent-to-descent box in the row height. Ascent is negative, so
            // subtracting it moves from the box top down to the baseline. Example: height 26,
            // ascent -18 and descent 5 give (26 - 23) / 2 + 18 = 19.5.
            float baseline = (height - (fm.descent - fm.ascent)) / 2f - fm.ascent;
            if (itemRotation != 0f) {
                canvas.save();
                // Each label turns about its own centre, so it stays in its slot.
                canvas.rotate(itemRotation, left + textWidth / 2f, height / 2f);
                canvas.drawText(label, left, baseline, paint);
                canvas.restore();
            } else {
                canvas.drawText(label, left, baseline, paint);
            }
        }
    }
}
