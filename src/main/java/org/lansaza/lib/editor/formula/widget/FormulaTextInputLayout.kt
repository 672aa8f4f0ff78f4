/*
 * A card that inflates a layout holding an editor, two hint views and a chip group of tips, then
 * styles them from XML attributes. Edits and cursor moves in the editor both go to one text-change
 * callback as the current text plus a cursor position. A checked chip goes to the tip callback as
 * its id. Every member looks up its child views by id on each call and asserts they exist, so it
 * depends on the inflated layout containing all four ids.
 */
package org.lansaza.lib.editor.formula.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.google.android.material.card.MaterialCardView
import org.lansaza.lib.widget.HorizontalChipGroup
import org.lansaza.lib.widget.SelectableEditText
import resources.R

/**
 * A custom widget to show a text input field along with helper texts and optional tips
 */
class FormulaTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0,
) : MaterialCardView(context, attrs, defStyleRes) {

    /**
     * Gets the editor's text and a cursor position after every edit and on every selection change;
     * while null, both events are dropped.
     */
    private var textChangeCallback: ((CharSequence?, Int) -> Unit)? = null
    /**
     * Gets the id of a chip when it becomes checked; events where no chip is checked are not
     * forwarded.
     */
    private var tipCallback: ((String) -> Unit)? = null
    @ColorInt
    private var hintHighlightColor: Int = Color.GREEN
    @ColorInt
    private var hintErrorColor: Int = Color.RED

    init {
        // Must run before anything below, since every setter called here finds its views among the
        // inflated children.
        FrameLayout.inflate(context, R.layout.k_formula_text_input_layout, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormulaTextInputLayout)

        // Appearances are applied only when given; the colour setters below always run with
        // fallbacks, and they run after the appearances, so their colours win over any colour
        // inside an appearance.
        if (typedArray.hasValue(R.styleable.FormulaTextInputLayout_formulaTextAppearance)) {
            setFormulaTextAppearance(
                typedArray.getResourceId(R.styleable.FormulaTextInputLayout_formulaTextAppearance, 0)
            )
        }
        if (typedArray.hasValue(R.styleable.FormulaTextInputLayout_formulaHintTextAppearance)) {
            setFormulaHintTextAppearance(
                typedArray.getResourceId(
                    R.styleable.FormulaTextInputLayout_formulaHintTextAppearance,
                    0
                )
            )
        }
        setFormulaHintTextColor(
            typedArray.getColor(
                R.styleable.FormulaTextInputLayout_formulaHintTextColor,
                Color.WHITE
            )
        )
        // Stored in fields here but not read anywhere else in this class.
        hintHighlightColor = typedArray.getColor(
            R.styleable.FormulaTextInputLayout_formulaHintHighlightColor,
            Color.GREEN
        )
        hintErrorColor = typedArray.getColor(
            R.styleable.FormulaTextInputLayout_formulaHintErrorColor,
            Color.RED
        )

        setFormulaTextColor(
            typedArray.getColor(R.styleable.FormulaTextInputLayout_formulaTextColor, Color.WHITE)
        )
        setFormulaHintBackgroundColor(
            typedArray.getColor(
                R.styleable.FormulaTextInputLayout_formulaHintBackgroundColor,
                Color.BLACK
            )
        )

        typedArray.recycle()

        val editText =
            findViewById<SelectableEditText>(R.id.formula_text_input_editor)!!
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // The cursor is read after the change is applied, so after typing "a" at position 3
            // the callback gets the new text and 4.
            override fun afterTextChanged(s: Editable?) {
                textChangeCallback?.invoke(
                    s,
                    editText.selectionStart
                )
            }
        })
        // Only the selection start is forwarded; the listener's second argument is ignored.
        editText.setSelectionListener { selStart, _ ->
            textChangeCallback?.invoke(
                editText.editableText,
                selStart
            )
        }

        findViewById<HorizontalChipGroup>(R.id.formula_text_input_tips)!!.setOnChipCheckedStateChangeCallback { chip ->
            if (chip != null) {
                tipCallback?.invoke(chip.id)
            }
        }
    }

    /**
     * The preferred visibility for the tips row; setting it shows or hides the row at once, even
     * with no tips, and setFormulaTips uses it only for a non-empty list.
     */
    var formulaTipsVisibility: Int = View.GONE
        set(value) {
            field = value
            findViewById<HorizontalChipGroup>(R.id.formula_text_input_tips)!!.visibility = value
        }

    fun onDetach() {
    }

    fun setTextChangeCallback(callback: ((CharSequence?, Int) -> Unit)?) {
        textChangeCallback = callback
    }

    fun setFormulaTextAppearance(@StyleRes resId: Int) {
        TextViewCompat.setTextAppearance(
            findViewById<SelectableEditText>(R.id.formula_text_input_editor)!!,
            resId
        )
    }

    fun setFormulaHintTextAppearance(@StyleRes resId: Int) {
        TextViewCompat.setTextAppearance(
            findViewById<TextView>(R.id.formula_text_input_hint_top)!!,
            resId
        )
        TextViewCompat.setTextAppearance(
            findViewById<TextView>(R.id.formula_text_input_hint_bottom)!!,
            resId
        )
        findViewById<HorizontalChipGroup>(R.id.formula_text_input_tips)!!.setChipTextAppearance(resId)
    }

    /**
     * ColorStateList.valueOf gives the chips the same colour in every state.
     */
    fun setFormulaHintTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.formula_text_input_hint_top)!!.setTextColor(color)
        findViewById<TextView>(R.id.formula_text_input_hint_bottom)!!.setTextColor(color)
        findViewById<HorizontalChipGroup>(R.id.formula_text_input_tips)!!.setChipTextColor(
            ColorStateList.valueOf(color)
        )
    }

    fun setFormulaTextColor(@ColorInt color: Int) {
        findViewById<SelectableEditText>(R.id.formula_text_input_editor)!!.setTextColor(color)
    }

    /**
     * Only the two hint views get the background; the editor and the chips keep their own.
     */
    fun setFormulaHintBackgroundColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.formula_text_input_hint_top)!!.setBackgroundColor(color)
        findViewById<TextView>(R.id.formula_text_input_hint_bottom)!!.setBackgroundColor(color)
    }

    /**
     * A null or empty list hides the row and clears the chips; with two pairs, the row takes
     * formulaTipsVisibility and each first element is turned into a String for its entry.
     */
    fun setFormulaTips(tips: List<Pair<CharSequence, CharSequence>>?) {
        val tipsView = findViewById<HorizontalChipGroup>(R.id.formula_text_input_tips)!!
        tipsView.visibility =
            if (tips.isNullOrEmpty()) View.GONE else formulaTipsVisibility
        tipsView.setEntries(
            tips?.map {
                HorizontalChipGroup.ChipEntry(
                    it.first.toString(),
                    it.second
                )
            }
                ?: emptyList())
    }

    fun setTipCallback(callback: ((String) -> Unit)?) {
        tipCallback = callback
    }

    /**
     * The getter returns the editor's live Editable, so changes made through it show up in the
     * field.
     */
    var text: CharSequence?
        get() {
            return findViewById<SelectableEditText>(R.id.formula_text_input_editor)!!.editableText
        }
        set(value) {
            findViewById<SelectableEditText>(R.id.formula_text_input_editor)!!.setText(value)
        }

    /**
     * Missing bounds fall back to the current selection, and the bounds are ordered with min and
     * max, so start 9 and end 4 replaces the span from 4 to 9, the same as start 4 and end 9.
     */
    fun replaceText(
        text: CharSequence?,
        start: Int? = null,
        end: Int? = null,
        cursor: Int? = null
    ) {
        val editText = findViewById<SelectableEditText>(R.id.formula_text_input_editor)!!
        val startPosition = start ?: editText.selectionStart
        val endPosition = end ?: editText.selectionEnd
        // When no cursor is given it lands just after the inserted text, e.g. start 4 and text
        // "abc" give 7; a null text gives the start of the replaced span.
        val cursorPosition = (cursor ?: ((text?.length ?: 0) + minOf(startPosition, endPosition)))
        // Inserts the whole of the new text, from 0 to its length, over the ordered span.
        editText.text?.replace(minOf(startPosition, endPosition),
            maxOf(startPosition, endPosition),
            text,
            0,
            text?.length ?: 0)
        // Collapses the selection to one point; the position must lie within the new text's
        // length, or setSelection throws.
        editText.setSelection(cursorPosition, cursorPosition)
    }

    var hintTopText: CharSequence?
        get() {
            return findViewById<TextView>(R.id.formula_text_input_hint_top)!!.editableText
        }
        set(value) {
            // Blank or null text hides the view, so whitespace-only text is not shown.
            val view =
                findViewById<TextView>(R.id.formula_text_input_hint_top)!!.also { it.text = value }
            view.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
        }

    var hintBottomText: CharSequence?
        get() {
            return findViewById<TextView>(R.id.formula_text_input_hint_bottom)!!.editableText
        }
        set(value) {
            // Same rule as the top hint: null or blank text sets the view to GONE.
            val view =
                findViewById<TextView>(R.id.formula_text_input_hint_bottom)!!.also { it.text = value }
            view.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
        }
}
