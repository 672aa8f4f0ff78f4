/*
 * Styled-text helpers: HTML to Spanned, and a copy of a text with one clickable range.
 */
@file:JvmName("SpansKt")

package org.lansaza.lib.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.text.HtmlCompat

/** This HTML text as styled text (compact mode: no extra blank lines between blocks). */
fun String.htmlToSpanned(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)

/**
 * A copy of this text where the characters from [start] to [end] (clamped to the text) run
 * [click] when tapped (the TextView needs a LinkMovementMethod for taps to reach it).
 */
fun CharSequence.replaceWithClickable(start: Int, end: Int, click: () -> Unit): SpannableString {
    val result = SpannableString(this)
    val from = start.coerceIn(0, length)
    // Clamping keeps the range valid: for length 10, start -2 with end 15 gives 0..10, and start 7
    // with end 3 gives the empty range 7..7.
    val to = end.coerceIn(from, length)
    result.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = click()
    }, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return result
}
