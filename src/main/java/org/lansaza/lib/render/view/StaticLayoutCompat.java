/*
 * Produces a StaticLayout capped at maxLines on platforms without StaticLayout.Builder. It lays
 * the text out once. When the text overflows, it rebuilds the layout from the text up to the end
 * of the last allowed line plus an ellipsis. It then shortens that text one character at a time
 * until the ellipsis fits.
 */
package org.lansaza.lib.render.view;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Builds a {@link StaticLayout} limited to a number of lines on platforms without
 * {@code StaticLayout.Builder}.
 */
final class StaticLayoutCompat {

    private StaticLayoutCompat() {
    }

    /**
     * Lays out the text; when it runs past maxLines, the text is cut after the last allowed line
     * and laid out again with an ellipsis at its end.
     *
     * @return the layout with at most maxLines lines
     */
    static StaticLayout create(CharSequence source, int start, int end, TextPaint paint, int width,
                               Layout.Alignment align, float spacingMult, float spacingAdd,
                               boolean includePad, TextUtils.TruncateAt ellipsize,
                               int ellipsizedWidth, int maxLines) {
        StaticLayout layout = new StaticLayout(source, start, end, paint, width, align, spacingMult,
                spacingAdd, includePad, ellipsize, ellipsizedWidth);
        // A maxLines of zero or less means no limit, so the first layout is returned as is.
        if (maxLines <= 0 || layout.getLineCount() <= maxLines) {
            return layout;
        }
        // getLineEnd gives an offset into source itself, not one relative to start. For example,
        // with maxLines 2 and lines ending at 10, 21 and 30, cut is 21 and text holds source from
        // start to 21.
        int cut = layout.getLineEnd(maxLines - 1);
        SpannableStringBuilder text = new SpannableStringBuilder(source, start, cut);
        // Removes the trailing line break and whitespace so the ellipsis shows on the last line.
        while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
            text.delete(text.length() - 1, text.length());
        }
        text.append('\u2026');
        // No ellipsize mode is passed, because the ellipsis is now part of the text.
        StaticLayout result = new StaticLayout(text, 0, text.length(), paint, width, align,
                spacingMult, spacingAdd, includePad, null, ellipsizedWidth);
        // Drops characters before the ellipsis until it fits on the last allowed line.
        while (result.getLineCount() > maxLines && text.length() > 1) {
            // Deletes the character just before the trailing ellipsis, so "abc…" becomes "ab…".
            // The loop stops once only the ellipsis is left.
            text.delete(text.length() - 2, text.length() - 1);
            result = new StaticLayout(text, 0, text.length(), paint, width, align, spacingMult,
                    spacingAdd, includePad, null, ellipsizedWidth);
        }
        return result;
    }
}
