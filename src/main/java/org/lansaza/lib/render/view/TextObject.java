/*
 * Renders text that BBCodeParser turns into a spannable, laid out with Android StaticLayout and
 * sized according to a FontSize mode. Setters change one property, rebuild the spannable when the
 * text or filters change, and call invalidateLayout, which marks both layouts dirty. measure()
 * builds measureLayout and computes the font size and widest-line width that the size getters
 * report. Drawing builds drawLayout with the chosen alignment and shifts the canvas so the
 * leftmost line starts at the left edge. Both layouts share the one Paint, whose text size and
 * typeface are set before each build.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.EnumSet;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.options.FontSize;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.BBCodeParser;

/**
 * View used to render text.
 */
@SuppressLint("ViewConstructor")
public class TextObject extends PaintView {

    /**
     * Holds the last text given to setText, where null is stored as an empty string;
     * hasBlockMarkup scans it directly.
     */
    private String text;
    private SpannableStringBuilder spannable;
    /**
     * The requested size, applied directly except in the SINGLE_FIXED_WIDTH and FIT_TO_BOX modes.
     */
    private float fontSize;
    /**
     * The size actually applied to the Paint, computed by measureText and reused by
     * prepareDrawLayout.
     */
    private float textSize;

    @Nullable
    private KFile typeface;
    private FontSize fontSizeType;
    private TextAlign textAlign;
    private int textWidth;
    private int textHeight;
    /**
     * 0 means no line limit. A positive value applies only when fontSizeType.hasMaxLines() is
     * true.
     */
    private int maxLines;

    private EnumSet<TextFilter> textFilters;

    /**
     * Width of the widest line in measureLayout, reported as the object width outside FIXED_WIDTH
     * mode.
     */
    private float layoutWidth;
    /**
     * Left offset of the leftmost line in drawLayout, removed by translating the canvas when
     * drawing.
     */
    private float lineLeft;
    private boolean measureDirty;
    private boolean drawDirty;

    private Layout measureLayout;
    private Layout drawLayout;

    public TextObject(KContext ctx, boolean forPreview) {
        super(ctx, forPreview);

        text = null;
        spannable = null;
        fontSize = 20.0f;
        textSize = 0.0f;
        typeface = null;
        fontSizeType = FontSize.SINGLE_FONT_HEIGHT;
        textAlign = TextAlign.LEFT;
        textFilters = EnumSet.noneOf(TextFilter.class);
        textWidth = 100;
        textHeight = 100;
        maxLines = 0;
        lineLeft = 0.0f;
        layoutWidth = 0.0f;
        measureDirty = true;
        drawDirty = true;
    }

    /**
     * Applies the text filters through BBCodeParser using the current locale, but only when at
     * least one filter is set. It then converts the result into the spannable that both layouts
     * read.
     */
    private void buildSpannable() {
        Locale locale = LocaleSettings.Companion.get(getContext()).getLocale();
        String txt = text;
        if (!textFilters.isEmpty()) {
            txt = BBCodeParser.parseText(text, textFilters, locale);
        }
        spannable = BBCodeParser.toSpannable(getKContext(), txt);
    }

    private StaticLayout createLayout(SpannableStringBuilder spannable, int width, Layout.Alignment align) {
        StaticLayout layout;
        // On API 23 and above, the builder ellipsizes the last visible line at its end and skips
        // font padding. Older devices use StaticLayoutCompat when a line cap applies, and
        // otherwise a plain StaticLayout with no cap.
        if (AppContext.isSdkAtLeast(23)) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), getPaint(), width)
                    .setAlignment(align)
                    .setLineSpacing(0, 1)
                    .setIncludePad(false)
                    .setEllipsize(TextUtils.TruncateAt.END);
            if (fontSizeType.hasMaxLines() && maxLines > 0) {
                builder.setMaxLines(maxLines);
            } else {
                // Integer.MAX_VALUE is passed explicitly, so the builder never inherits a limit
                // from an earlier build.
                builder.setMaxLines(Integer.MAX_VALUE);
            }
            layout = builder.build();
        } else if (fontSizeType.hasMaxLines() && maxLines > 0) {
            layout = StaticLayoutCompat.create(spannable, 0, spannable.length(), getPaint(), width,
                    align, 1, 0, false, null, width, maxLines);
        } else {
            layout = new StaticLayout(spannable, getPaint(), width, align, 1, 0, false);
        }
        return layout;
    }

    private static float maxLineWidth(Layout layout) {
        float ret = layout.getLineMax(0);
        for (int i = 1; i < layout.getLineCount(); i++) {
            ret = Math.max(ret, layout.getLineMax(i));
        }
        return ret;
    }

    /**
     * With centre or opposite alignment, this is the blank space in front of the leftmost line.
     */
    private static float minLineLeft(Layout layout) {
        float ret = layout.getLineLeft(0);
        for (int i = 1; i < layout.getLineCount(); i++) {
            ret = Math.min(ret, layout.getLineLeft(i));
        }
        return ret;
    }

    private void measureText()
    {
        // A DEFAULT result leaves whatever typeface the Paint already holds.
        Typeface textTypeface = getKContext().getVisualizerHost().getTypeface(typeface);
        if (textTypeface != Typeface.DEFAULT) {
            getPaint().setTypeface(textTypeface);
        }

        SpannableStringBuilder spannable = getSpannable();
        int availableWidth = getTextAvailableWidth();

        if (fontSizeType == FontSize.SINGLE_FIXED_WIDTH || fontSizeType == FontSize.FIT_TO_BOX) {
            // Gives a trial size from which the real size is scaled. Example: in a mode without
            // height, an available width of 300 and a text of 10 characters gives 300 / 5 = 60,
            // while 2 characters give 150.
            float size = fontSizeType.hasHeight() ? textHeight : availableWidth / Math.min(5.0f, spannable.length());
            getPaint().setTextSize(size);

            // The unbounded width means lines break only at explicit line breaks, so the widest
            // line reflects the trial size alone.
            StaticLayout layout = new StaticLayout(spannable, 0, spannable.length(), getPaint(),
                    Integer.MAX_VALUE, Layout.Alignment.ALIGN_CENTER, 1, 0, false, null, Integer.MAX_VALUE);

            if (fontSizeType == FontSize.SINGLE_FIXED_WIDTH) {
                float goalWidth = availableWidth * 0.9f;
                textSize = size * goalWidth / maxLineWidth(layout);
            } else if (fontSizeType == FontSize.FIT_TO_BOX) {
                float goalWidth = availableWidth * 1.0f;
                float textWidth = size * goalWidth / maxLineWidth(layout);
                // Example: textHeight 100 and a layout height of 70 at size 60 give about 85.7, a
                // width bound of 33.3 gives 33.3, and the smaller value keeps both dimensions
                // inside the box.
                float textHeight = size * TextObject.this.textHeight / layout.getHeight();
                textSize = Math.min(textWidth, textHeight);
            }
        } else {
            textSize = fontSize;
        }
        getPaint().setTextSize(textSize);

        // Built with ALIGN_NORMAL whatever textAlign is, since alignment only affects where lines
        // sit in drawLayout.
        StaticLayout layout = createLayout(spannable, availableWidth, Layout.Alignment.ALIGN_NORMAL);
        layoutWidth = maxLineWidth(layout);
        measureLayout = layout;

        measureDirty = false;
        invalidateLayout();
    }

    /**
     * Rebuilds drawLayout at the textSize left by the latest measureText, using the configured
     * alignment.
     */
    private void prepareDrawLayout()
    {
        SpannableStringBuilder spannable = getSpannable();

        getPaint().setTextSize(textSize);
        Typeface textTypeface = getKContext().getVisualizerHost().getTypeface(typeface);
        if (textTypeface != Typeface.DEFAULT) {
            getPaint().setTypeface(textTypeface);
        }

        int availableWidth = getTextAvailableWidth();

        StaticLayout layout = createLayout(spannable, availableWidth, textAlign.getAlignment());
        drawLayout = layout;

        // In FIXED_WIDTH mode the object width is textWidth, so the alignment offset is kept.
        // Other modes report the widest line width, so the offset is removed at draw time.
        if (fontSizeType != FontSize.FIXED_WIDTH) {
            lineLeft = minLineLeft(layout);
        } else {
            lineLeft = 0.0f;
        }

        drawDirty = false;
    }

    private SpannableStringBuilder getSpannable() {
        // Creating an empty builder lets layouts be built before any text is set.
        if (spannable == null) {
            spannable = new SpannableStringBuilder();
        }
        return spannable;
    }

    /**
     * Available text width depending on font size type and padding
     * @return Available width in pixels
     */
    private int getTextAvailableWidth() {
        // Example: a textWidth of 100 with 10 padding on each side gives 80. With 60 on each side
        // the result would be -20, which is raised to 1 so the layout width stays positive.
        int width = fontSizeType == FontSize.SINGLE_FONT_HEIGHT ? getKContext().getRenderInfo().getScreenWidth() * 2 : textWidth;
        return Math.max(1, width - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void drawText(Canvas canvas) {
        // Rebuilds here as well, because this may be reached without going through onDraw.
        if (drawLayout == null || drawDirty) {
            prepareDrawLayout();
        }
        if (lineLeft > 0) {
            canvas.translate(-lineLeft, 0);
        }
        drawLayout.draw(canvas);
    }

    @Override
    protected boolean shouldUseCache() {
        return true;
    }

    @Override
    public boolean hasBlockMarkup() {
        // StringUtils.contains returns false for null, so a TextObject with no text yet defers to
        // the superclass.
        return StringUtils.contains(text, "[/bl]") || super.hasBlockMarkup();
    }

    @Override
    public int getBaseline() {
        // Reads measureLayout, so measure() must have built it first.
        return measureLayout.getLineBaseline(0);
    }

    /**
     * Get the computed height of this element
     *
     * @return height in pixels
     */
    @Override
    public float getObjectHeight() {
        if (measureLayout != null) {
            return measureLayout.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    protected int getObjectMeasuredHeight() {
        // The stroke width is added and the sum truncated. Example: a height of 40.6 with a stroke
        // of 2 gives 42.
        return (int) (getObjectHeight() + getStrokeWidth());
    }

    @Override
    protected int getObjectMeasuredWidth() {
        return (int) (getObjectWidth() + getStrokeWidth());
    }

    @Override
    public float getObjectWidth() {
        if (fontSizeType == FontSize.FIXED_WIDTH) {
            return textWidth;
        } else if (measureLayout != null) {
            return layoutWidth;
        } else {
            return 0;
        }
    }

    @Override
    protected void measure() {
        // Skips the work when no setter has changed anything since the last build.
        if (measureDirty) {
            measureText();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawLayout == null || drawDirty) {
            prepareDrawLayout();
        }

        canvas.save();
        prepareCanvas(canvas);

        Typeface textTypeface = getKContext().getVisualizerHost().getTypeface(typeface);
        // If the typeface the host now resolves differs from the Paint's, the draw layout is
        // rebuilt and a new layout pass is requested.
        if (getPaint().getTypeface() != textTypeface)
        {
            prepareDrawLayout();
            invalidateLayout();
        }

        drawText(canvas);
        canvas.restore();
    }

    /**
     * Each setter compares against the current value, so repeating the same value causes no
     * rebuild or invalidation.
     */
    public void setFontSize(float size) {
        if (fontSize != size) {
            fontSize = size;
            invalidateLayout();
        }
    }

    public void setFontSizeType(FontSize type) {
        if (fontSizeType != type) {
            fontSizeType = type;
            invalidateLayout();
        }
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            invalidateLayout();
        }
    }

    public void setText(String text) {
        // Null is stored as an empty string, so later equality checks and spannable building
        // always have text.
        if (text == null) {
            text = "";
        }
        if (!text.equals(this.text)) {
            this.text = text;
            buildSpannable();
            invalidateLayout();
        }
    }

    public void setTextAlign(TextAlign align) {
        if (textAlign != align) {
            textAlign = align;
            invalidateLayout();
        }
    }

    public void setTextFilter(EnumSet<TextFilter> filters) {
        if (!textFilters.equals(filters)) {
            // The given set is stored as passed, and the spannable is rebuilt at once with the new
            // filters.
            textFilters = filters;
            buildSpannable();
            invalidateLayout();
        }
    }

    public void setTextHeight(int height) {
        if (textHeight != height) {
            textHeight = height;
            invalidateLayout();
        }
    }

    public void setTextWidth(int width) {
        if (textWidth != width) {
            textWidth = width;
            invalidateLayout();
        }
    }

    public void setTypeface(@Nullable KFile typeface) {
        // KFile.areSameFile decides whether the typeface changed, so a new reference to the same
        // file causes no invalidation.
        if (!KFile.areSameFile(this.typeface, typeface)) {
            this.typeface = typeface;
            invalidateLayout();
        }
    }

    @Override
    protected void invalidateLayout() {
        // Both layouts are marked dirty together, so the next measure and draw rebuild from the
        // same current properties.
        measureDirty = true;
        drawDirty = true;
        super.invalidateLayout();
    }

}
