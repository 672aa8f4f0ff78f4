/*
 * Builds a notification's small-icon bitmap from a text formula. The setters only store settings;
 * draw() evaluates the formula and builds a key from the result, the settings and the bitmap's
 * identity. It redraws only when that key changed or the pending update flags touch variables the
 * text reads. The text is first sized at 100 to measure it, and then scaled so that every line
 * fits inside the padded square.
 */
package org.lansaza.lib.notify

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import org.lansaza.lib.KContext
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.options.NotifyIcon
import org.lansaza.lib.parser.TemplateParser

/**
 * Draws the small icon of a notification: the icon's text (a formula evaluated in [kContext])
 * in white, centred, one line under the other, scaled to fit the bitmap less the padding.
 */
class NotifyIconBuilder(kContext: KContext) {

    private val parser = TemplateParser(kContext)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    private var icon: NotifyIcon? = null
    private var flags: UpdateFlags? = null
    private var typeface: Typeface = Typeface.DEFAULT
    private var text: String = ""
    private var padding = 0f
    private var lineSpacing = 0f

    /** What was drawn last: the evaluated text and the settings it was drawn with. */
    private var drawnKey: String? = null

    fun setIcon(icon: NotifyIcon) = apply { this.icon = icon }

    /** The flags of the pending update; the text is drawn again only when it depends on them. */
    fun setFlags(flags: UpdateFlags?) = apply { this.flags = flags }

    fun setTypeface(typeface: Typeface?) = apply { this.typeface = typeface ?: Typeface.DEFAULT }

    /** The formula of the icon text. */
    fun setText(text: String?) = apply { this.text = text ?: "" }

    /** The padding on each side, in percent of the icon size. */
    fun setPadding(padding: Float) = apply { this.padding = padding }

    /** The extra space between lines, in percent of the line height. */
    fun setLineSpacing(lineSpacing: Float) = apply { this.lineSpacing = lineSpacing }

    /**
     * Evaluates the text and draws it on [bitmap], cleared first. Returns true if it drew, false
     * when the text, its settings and the bitmap are those of the last draw and the pending flags
     * don't touch what the text depends on.
     */
    fun draw(bitmap: Bitmap): Boolean {
        parser.setText(text)
        val pending = flags
        val output = parser.evaluate()
        // The bitmap's identity is part of the key, so drawing onto a new bitmap always redraws
        // even when the text is unchanged.
        val key = listOf(icon, output, typeface.hashCode(), padding, lineSpacing,
            System.identityHashCode(bitmap)).joinToString("|")
        // The formula has just been evaluated, so parser.variables belongs to this text; an
        // unchanged key still redraws when the pending flags intersect those variables.
        if (key == drawnKey && (pending == null || !parser.variables.intersects(pending))) {
            return false
        }
        drawnKey = key

        val canvas = Canvas(bitmap)
        // The old pixels are cleared before any early return, so empty output leaves a transparent
        // bitmap and still counts as drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val lines = output.split('\n')
        if (output.isEmpty()) {
            return true
        }
        val size = minOf(bitmap.width, bitmap.height).toFloat()
        // Padding is clamped to 0–45 percent per side; e.g. a 48 px bitmap with 10 percent padding
        // gives a pad of 4.8 and a box of 38.4.
        val pad = size * padding.coerceIn(0f, 45f) / 100f
        val box = size - 2 * pad
        paint.typeface = typeface

        // Size the text so the widest line and all the lines fit in the box.
        paint.textSize = 100f
        // Widths measured at size 100 scale linearly with the text size; the floor of 1 avoids
        // dividing by zero when all lines are blank.
        val widest = lines.maxOf { paint.measureText(it) }.coerceAtLeast(1f)
        val spacing = 1f + lineSpacing / 100f
        val lineHeight = paint.fontSpacing * spacing
        val fullHeight = lineHeight * (lines.size - 1) + paint.fontSpacing
        // The smaller ratio wins; e.g. a box of 38.4 with widest 200 and height 120 gives
        // min(0.192, 0.32) = 0.192, so the text size becomes 19.2.
        val scale = minOf(box / widest, box / fullHeight)
        paint.textSize = 100f * scale

        val step = paint.fontSpacing * spacing
        val blockHeight = step * (lines.size - 1) + (paint.descent() - paint.ascent())
        // Centres the block vertically: half the leftover height above it, then subtracting ascent
        // (which is negative) moves down to the first baseline.
        var baseline = (bitmap.height - blockHeight) / 2f - paint.ascent()
        for (line in lines) {
            canvas.drawText(line, bitmap.width / 2f, baseline, paint)
            baseline += step
        }
        return true
    }
}
