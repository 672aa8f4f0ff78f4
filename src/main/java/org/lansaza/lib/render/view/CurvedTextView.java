/*
 * Draws a string letter by letter along an arc path. Setters that change the text or its filters
 * recompute shownText at once through applyFilters. Every setter that affects size goes through
 * invalidateLayout, which marks the measurement dirty. measure sets the paint's typeface and size
 * and computes sweep and radius, which the object size and drawText then use. drawText measures
 * first if still dirty, so it never draws with a stale radius.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import java.util.EnumSet;
import java.util.Locale;

import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.options.CurvedTextMode;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.BBCodeParser;

/**
 * View drawing one line of text along a circular (or, with skew, oval) arc that starts at the top
 * and runs clockwise.
 */
@SuppressLint("ViewConstructor")
public class CurvedTextView extends PaintView {

    private String text = "";
    /**
     * The text after filters, with markup removed; all measuring and drawing use this, never text.
     */
    private String shownText = "";
    private float fontSize = 20f;
    @Nullable
    private KFile typeface;
    private CurvedTextMode curvedTextMode = CurvedTextMode.AUTO;
    private float textWidth = 200f;
    private EnumSet<TextFilter> textFilters = EnumSet.noneOf(TextFilter.class);
    private float textSpacing = 0f;
    private int angle = 0;
    private float pathScale = 100f;
    private float pathSkew = 0f;

    private final Path path = new Path();
    private final RectF oval = new RectF();
    private float radius;
    private float sweep;
    /**
     * Starts true so the first measure computes radius and sweep.
     */
    private boolean measureDirty = true;

    public CurvedTextView(KContext ctx, boolean onRoot) {
        super(ctx, onRoot);
    }

    public void setText(String text) {
        // Null is treated as empty, so text is never null.
        if (text == null) {
            text = "";
        }
        if (!text.equals(this.text)) {
            this.text = text;
            applyFilters();
            invalidateLayout();
        }
    }

    public void setFontSize(float fontSize) {
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            invalidateLayout();
        }
    }

    public void setTypeface(@Nullable KFile typeface) {
        if (!KFile.areSameFile(this.typeface, typeface)) {
            this.typeface = typeface;
            invalidateLayout();
        }
    }

    public void setCurvedTextMode(CurvedTextMode curvedTextMode) {
        if (curvedTextMode != null && this.curvedTextMode != curvedTextMode) {
            this.curvedTextMode = curvedTextMode;
            invalidateLayout();
        }
    }

    /**
     * @param textWidth the circle diameter in JUSTIFY mode
     */
    public void setTextWidth(float textWidth) {
        if (this.textWidth != textWidth) {
            this.textWidth = textWidth;
            invalidateLayout();
        }
    }

    public void setTextFilter(EnumSet<TextFilter> filters) {
        if (filters != null && !filters.equals(textFilters)) {
            // The given set is kept by reference, not copied.
            textFilters = filters;
            applyFilters();
            invalidateLayout();
        }
    }

    /**
     * @param textSpacing the space added between letters in AUTO mode, in pixels
     */
    public void setTextSpacing(float textSpacing) {
        if (this.textSpacing != textSpacing) {
            this.textSpacing = textSpacing;
            invalidateLayout();
        }
    }

    /**
     * @param angle the arc the text spans, in degrees; 0 or less means the full circle
     */
    public void setAngle(int angle) {
        if (this.angle != angle) {
            this.angle = angle;
            invalidateLayout();
        }
    }

    /**
     * @param pathScale the radius in percent of the computed one
     */
    public void setPathScale(float pathScale) {
        if (this.pathScale != pathScale) {
            this.pathScale = pathScale;
            invalidateLayout();
        }
    }

    /**
     * @param pathSkew how much flatter the arc is vertically, in percent
     */
    public void setPathSkew(float pathSkew) {
        if (this.pathSkew != pathSkew) {
            this.pathSkew = pathSkew;
            invalidateLayout();
        }
    }

    @Override
    protected void invalidateLayout() {
        // Every size-related setter passes through here, so the next measure recomputes the
        // radius.
        measureDirty = true;
        super.invalidateLayout();
    }

    private void applyFilters() {
        String txt = text;
        if (!textFilters.isEmpty()) {
            // The locale is looked up only when there are filters to run.
            Locale locale = LocaleSettings.Companion.get(getContext()).getLocale();
            txt = BBCodeParser.parseText(text, textFilters, locale);
        }
        // Styled markup has no place on a path, so only the plain text is kept.
        shownText = BBCodeParser.toSpannable(getKContext(), txt).toString();
    }

    private float getSweep() {
        // Angles above 360 also mean the full circle; for example, 400 gives 360.
        return angle <= 0 || angle > 360 ? 360f : angle;
    }

    @Override
    protected void measure() {
        if (!measureDirty) {
            return;
        }
        measureDirty = false;
        // The typeface and size are set on the shared paint, so drawing later uses them too.
        Typeface tf = getKContext().getVisualizerHost().getTypeface(typeface);
        getPaint().setTypeface(tf);
        getPaint().setTextSize(fontSize);
        sweep = getSweep();
        float length = getPaint().measureText(shownText);
        if (curvedTextMode == CurvedTextMode.AUTO) {
            // The arc is as long as the text with its spacing, so the radius follows.
            length += textSpacing * Math.max(0, shownText.length() - 1);
            // For example, 314 px of text over a sweep of 180 gives a radius of 314/π, about 100.
            radius = (float) (length / Math.toRadians(sweep));
        } else {
            // Any mode other than AUTO takes half of textWidth, whatever the text length.
            radius = textWidth / 2f;
        }
        // The scale applies in both modes and the result is at least 1 px; for example, 50% of
        // radius 100 gives 50.
        radius = Math.max(1f, radius * pathScale / 100f);
    }

    @Override
    public float getObjectWidth() {
        // The box leaves fontSize on each side of the circle so the letters fit outside the path.
        return 2 * (radius + fontSize);
    }

    @Override
    public float getObjectHeight() {
        // Skew shrinks only the vertical radius: skew 50, radius 100 and font size 20 give height
        // 140.
        return 2 * (radius * (1f - pathSkew / 100f) + fontSize);
    }

    @Override
    protected void drawText(Canvas canvas) {
        if (measureDirty) {
            measure();
        }
        float cx = getObjectWidth() / 2f;
        float cy = getObjectHeight() / 2f;
        float ry = radius * (1f - pathSkew / 100f);
        oval.set(cx - radius, cy - ry, cx + radius, cy + ry);
        path.reset();
        // The arc is centred on the top of the circle.
        path.addArc(oval, -90f - sweep / 2f, sweep);
        // A single letter is drawn plainly, since the spacing is divided by the number of gaps
        // between letters.
        if (curvedTextMode == CurvedTextMode.JUSTIFY && shownText.length() > 1) {
            drawJustified(canvas, ry);
        } else if (textSpacing != 0f && shownText.length() > 1) {
            drawSpaced(canvas, textSpacing);
        } else {
            canvas.drawTextOnPath(shownText, path, 0, 0, getPaint());
        }
    }

    /**
     * Spreads the letters evenly over the whole arc.
     */
    private void drawJustified(Canvas canvas, float ry) {
        // The arc length approximates the oval by averaging both radii; it is exact when there is
        // no skew.
        float arcLength = (float) (Math.toRadians(sweep) * (radius + ry) / 2f);
        float textLength = getPaint().measureText(shownText);
        // The leftover arc is shared among the gaps; it is negative when the text is longer than
        // the arc, so the letters overlap.
        float spacing = (arcLength - textLength) / (shownText.length() - 1);
        drawSpaced(canvas, spacing);
    }

    private void drawSpaced(Canvas canvas, float spacing) {
        float offset = 0f;
        for (int i = 0; i < shownText.length(); i++) {
            // Letters are taken by char index, so each UTF-16 unit is drawn on its own.
            String letter = shownText.substring(i, i + 1);
            canvas.drawTextOnPath(letter, path, offset, 0, getPaint());
            // The offset advances by the letter's width plus the spacing; the spacing after the
            // last letter is never used.
            offset += getPaint().measureText(letter) + spacing;
        }
    }
}
