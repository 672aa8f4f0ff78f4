/*
 * A full-width card whose only content is one clickable row holding a text view. The views carry
 * fixed ids so that code outside the card can find them.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import pe.R

/**
 * Full-width header of a list section; its row (`card_section_filter`) opens the section's filter.
 */
class SectionFilterHeaderCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LoaderCard(context, attrs, defStyleAttr) {

    override var fullSpan: Boolean = true

    /**
     * The card_text id lets the text be found by id as well as through setText.
     */
    private val textView = TextView(context).apply { id = R.id.card_text }

    init {
        addView(LinearLayout(context).apply {
            id = R.id.card_section_filter
            gravity = Gravity.CENTER_VERTICAL
            // The row is made clickable so that presses on it register; the card itself adds no
            // click listener.
            isClickable = true
            addView(textView)
        })
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }
}
