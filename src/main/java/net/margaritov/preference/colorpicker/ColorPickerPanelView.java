/*
 * A view that paints its color over a gray rectangle. setColor only stores the value and asks for
 * a redraw, and onDraw applies it.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A panel that shows one color, framed by a thin border; the picker's old, new and helper colors.
 */
public class ColorPickerPanelView extends View {

    private final Paint mBorderPaint = new Paint();
    private final Paint mColorPaint = new Paint();
    private int mColor = Color.BLACK;

    public ColorPickerPanelView(Context context) {
        this(context, null);
    }

    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setColor(Color.GRAY);
    }

    /** Sets the color shown and redraws the panel. */
    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    /** Returns the color shown. */
    public int getColor() {
        return mColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBorderPaint);
        mColorPaint.setColor(mColor);
        // Inset by one pixel, not one dp, which leaves a gray edge. Because the gray fills the
        // whole panel, a translucent color lets the gray show through everywhere.
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mColorPaint);
    }
}
