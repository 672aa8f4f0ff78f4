/*
 * Holds the color as HSV floats plus a separate alpha. Touches write one part of that state,
 * onDraw repaints every gradient from it, and getColor packs it into an int. setColor and
 * updateColor split an int back into it. onMeasure and onSizeChanged follow one size rule, so both
 * must change together.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV color picker: a saturation/value square, a hue bar on its right and, when visible, an alpha
 * bar below it. Touching a part picks that component and tells the listener the new color.
 */
public class ColorPickerView extends View {

    /** Width of the hue bar and height of the alpha bar, in dp. */
    private static final float BAR_SIZE = 30f;
    /** Space between the parts, in dp. */
    private static final float SPACING = 10f;

    /**
     * Called on every touch that changes the color, and on updateColor with callback true, with
     * the full color including alpha.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final float mDensity;
    private final Paint mPaint = new Paint();
    private final float[] mHsv = new float[]{0f, 0f, 0f};
    private int mAlpha = 0xff;
    private boolean mAlphaSliderVisible;
    private OnColorChangedListener mListener;
    private final RectF mSatValRect = new RectF();
    private final RectF mHueRect = new RectF();
    private final RectF mAlphaRect = new RectF();

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /** Shows or hides the alpha bar; while hidden, colors are opaque. */
    public void setAlphaSliderVisible(boolean visible) {
        mAlphaSliderVisible = visible;
        if (!visible) {
            mAlpha = 0xff;
        }
        // The measured height depends on the alpha bar, so a new layout is needed.
        requestLayout();
        invalidate();
    }

    /** Returns the picked color. */
    public int getColor() {
        return Color.HSVToColor(mAlpha, mHsv);
    }

    /** Sets the picked color without telling the listener. */
    public void setColor(int color) {
        updateColor(color, false);
    }

    /** Sets the picked color, and tells the listener when callback is true. */
    public void updateColor(int color, boolean callback) {
        // Alpha is taken from the color only while the bar is visible, so a hidden bar always
        // yields opaque colors.
        mAlpha = mAlphaSliderVisible ? Color.alpha(color) : 0xff;
        Color.colorToHSV(color, mHsv);
        invalidate();
        if (callback && mListener != null) {
            mListener.onColorChanged(getColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (300 * mDensity);
        }
        // The square takes the width that the hue bar leaves
        int height = (int) (width - (BAR_SIZE + SPACING) * mDensity);
        // Density 2, width 600: 600 - 80 gives a 520 square, and a visible alpha bar adds 80 for a
        // height of 600.
        if (mAlphaSliderVisible) {
            height += (int) ((BAR_SIZE + SPACING) * mDensity);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float bar = BAR_SIZE * mDensity, spacing = SPACING * mDensity;
        // Same rule as onMeasure: density 2 and w 600 give a 520 square, the hue bar at x 540..600
        // and the alpha bar at y 540..600.
        float square = w - bar - spacing;
        mSatValRect.set(0, 0, square, square);
        mHueRect.set(square + spacing, 0, w, square);
        mAlphaRect.set(0, square + spacing, w, square + spacing + bar);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Shader value = new LinearGradient(0, mSatValRect.top, 0, mSatValRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(mSatValRect.left, 0, mSatValRect.right, 0, Color.WHITE,
                Color.HSVToColor(new float[]{mHsv[0], 1f, 1f}), Shader.TileMode.CLAMP);
        // Value fades from white to black downward and saturation from white to the pure hue
        // rightward. Multiplying them gives white at the top left, the hue at the top right and
        // black along the bottom.
        mPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(mSatValRect, mPaint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Hues 360, 300 ... 0 run from top to bottom, matching the touch mapping below, where
            // the top gives 360 and the bottom gives 0.
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        mPaint.setShader(new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(mHueRect, mPaint);

        if (mAlphaSliderVisible) {
            int opaque = Color.HSVToColor(mHsv);
            mPaint.setShader(new LinearGradient(mAlphaRect.left, 0, mAlphaRect.right, 0,
                    opaque, opaque & 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(mAlphaRect, mPaint);
        }
        mPaint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only down and move pick a color; up and cancel go to the default handling.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        // Each event is tested on its own, so a drag that leaves the square stops changing it, and
        // one that enters the hue bar starts changing the hue.
        if (mSatValRect.contains(x, y)) {
            mHsv[1] = fraction(x, mSatValRect.left, mSatValRect.right);
            mHsv[2] = 1f - fraction(y, mSatValRect.top, mSatValRect.bottom);
        } else if (mHueRect.contains(x, y)) {
            mHsv[0] = 360f - 360f * fraction(y, mHueRect.top, mHueRect.bottom);
        } else if (mAlphaSliderVisible && mAlphaRect.contains(x, y)) {
            // The left edge gives 255 and the right edge 0; halfway gives round(127.5) = 128.
            mAlpha = Math.round(0xff * (1f - fraction(x, mAlphaRect.left, mAlphaRect.right)));
        } else {
            // Returning false for a down outside every part means this gesture's later moves are
            // not delivered here.
            return false;
        }
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(getColor());
        }
        return true;
    }

    private static float fraction(float value, float start, float end) {
        // Position as a share of the span, clamped to 0..1; start 100, end 300, value 150 gives
        // 0.25.
        return Math.max(0f, Math.min(1f, (value - start) / (end - start)));
    }
}
