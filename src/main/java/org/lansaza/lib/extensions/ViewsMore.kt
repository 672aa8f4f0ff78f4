/*
 * Helpers that show or hide a View or TextView, with the animated variants handing off to
 * fadeToVisibility.
 */
@file:JvmName("ViewsMoreKt")

package org.lansaza.lib.extensions

import android.view.View
import android.widget.TextView

/** Shows this view when [visible], else removes it from the layout (GONE). */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Fades this view in when [visible], else fades it out to GONE (see fadeToVisibility). */
fun View.setVisibleAnimated(visible: Boolean) = fadeToVisibility(visible)

/** Same as [setVisibleAnimated]. */
fun View.fadeVisibility(visible: Boolean) = fadeToVisibility(visible)

/** Shows [text] in this view, or hides the view (GONE) when the text is null or empty. */
fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    // Visibility follows the argument rather than the view's resulting text, so both null and ""
    // hide the view.
    setVisible(!text.isNullOrEmpty())
}
