/*
 * Lays out a row of equally weighted MaterialButtons, one per hint string, and reports the tapped
 * button's text to one registered callback. Styling comes from XML attributes read in init.
 * setEntries copies the current textAppearance and textColor into each new button, so changing
 * those properties later affects only buttons created by a later setEntries call.
 */
package org.lansaza.lib.editor.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.TextViewCompat
import com.google.android.material.button.MaterialButton
import dc.R
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import org.lansaza.lib.extensions.setDefaultStyle

class TextHintBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * This holds a style resource id. When it is null, no text appearance is applied to the
     * buttons.
     */
    @AttrRes
    var textAppearance: Int? = null

    /**
     * Opaque white is the default, and init replaces it with the XML textHintColor or the same
     * white.
     */
    @ColorInt
    var textColor: Int = 0xFFFFFFFF.toInt()

    private var entryAction: ((entry: String) -> Unit)? = null

    init {
        // The styling values are read before setEntries runs here, so buttons built from XML
        // entries already use them.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.TextHintBarLayout,
            defStyleAttr,
            defStyleRes
        )
        if (typedArray.hasValue(R.styleable.TextHintBarLayout_textHintStyleRes)) {
            textAppearance = typedArray.getResourceId(R.styleable.TextHintBarLayout_textHintStyleRes, 0)
        }
        textColor = typedArray.getColor(R.styleable.TextHintBarLayout_textHintColor, 0xFFFFFFFF.toInt())
        // The string is split on commas without trimming, so "a, b" gives the entries "a" and "
        // b", and an empty string gives one blank button.
        typedArray.getString(R.styleable.TextHintBarLayout_textHintEntries)?.split(",")?.let {
            setEntries(it)
        }
        typedArray.recycle()
    }

    fun setEntries(values: List<String>) {
        // Old buttons are removed first, so each call replaces the whole row instead of adding to
        // it.
        removeAllViews()
        values.forEach { t ->
            val entrySelector = MaterialButton(context)
            textAppearance?.let { TextViewCompat.setTextAppearance(entrySelector, it) }
            entrySelector.setTextColor(textColor)
            entrySelector.text = t
            entrySelector.gravity = Gravity.CENTER
            entrySelector.setDefaultStyle()
            entrySelector.setOnClickListener {
                handleEntryClick(entrySelector, it)
            }
            // A width of 0 with weight 1 gives every button the same share of the row.
            val entrySelectorParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
                weight = 1f
            }
            addView(entrySelector, entrySelectorParams)
        }
    }

    private fun notifyEntryClicked(button: MaterialButton) {
        // With no action set, the click is ignored, and a null button text is reported as "".
        this.entryAction?.invoke(button.text?.toString() ?: "")
    }

    private fun handleEntryClick(entrySelector: MaterialButton, view: View) {
        notifyEntryClicked(entrySelector)
    }

    fun reset() {

    }

    fun setEntryAction(action: ((entry: String) -> Unit)?) {
        this.entryAction = action
    }
}
