/*
 * Draws a square grid of icon glyphs in an icon set's typeface. onMeasure makes the view as tall
 * as it is wide, and onDraw divides that width into columns-by-columns cells. Each cell shows the
 * icon passed to setIcon or, when none is set, the set's icons in order, wrapping back to the
 * first. One shared Paint carries the typeface from setIconSet and a text size that onDraw resets
 * for each cell.
 */
package org.lansaza.lib.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;

public class FontIconSetView extends View {

    private final Paint paint;

    private IconSet iconSet = IconSet.DEFAULT_SET;
    private int columns = 8;
    private IconData icon = null;
    float[] glyphWidths = new float[1];

    public FontIconSetView(Context context) {
        this(context, null);
    }

    public FontIconSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontIconSetView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Cell side: an 800-pixel view with 8 columns gives 100-pixel cells.
        float rs = (float) getMeasuredWidth() / (float) this.columns;
        Iterator<IconData> iterator = null;
        if (icon == null)
            iterator = iconSet.getIcons().iterator();
        // i is the column and j the row, so icons fill each column top to bottom before moving
        // right.
        for (int i = 0; i < this.columns; i++) {
            for (int j = 0; j < this.columns; j++) {
                IconData icon = this.icon;
                if (iterator != null) {
                    // Sets with fewer icons than cells wrap around and repeat from the first icon,
                    // so the grid is always full unless the set has no icons.
                    if (!iterator.hasNext()) {
                        iterator = iconSet.getIcons().iterator();
                        if (!iterator.hasNext())
                            return;
                    }
                    icon = iterator.next();
                }

                // For a 100-pixel cell this gives size 80 and a 10-pixel left inset, and because
                // ascent is negative the baseline puts the glyph's vertical middle at the cell's
                // middle.
                float fontSize = rs * .8f;
                paint.setTextSize(fontSize);
                float xPos = i * rs + rs * .1f;
                float yPos = j * rs + rs / 2f - (paint.descent() + paint.ascent()) / 2f;
                String s = Character.toString((char) icon.getCode());

                paint.getTextWidths(s, glyphWidths);
                float widthRatio = glyphWidths[0] / fontSize;
                // A glyph wider than its size shrinks until its width equals the original size:
                // 120 wide at size 80 gives ratio 1.5, size 53.3, and the baseline raised by 13.3.
                if (widthRatio > 1) {
                    float newSize = fontSize / widthRatio;
                    yPos -= (fontSize - newSize) / 2f;
                    paint.setTextSize(newSize);
                }

                canvas.drawText(s, 0, 1, xPos, yPos, paint);

            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        int measureSize = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(measureSize,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measureSize,
                MeasureSpec.EXACTLY));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setColumns(int columns) {
        this.columns = columns;
        invalidate();
    }

    /**
     * Does not invalidate, so the new icon shows on the next redraw; null goes back to cycling
     * through the set.
     */
    public void setIcon(IconData icon) {
        this.icon = icon;
    }

    public void setIconSet(IconSet set) {
        iconSet = set;
        paint.setTypeface(iconSet.getTypeface());
        invalidate();
    }
}
