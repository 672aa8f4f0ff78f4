/*
 * Builds dialog content as a vertical stack of views added in call order, with each add method
 * returning the view itself for chaining. Text items and spacers are appended at once. Radio
 * buttons are only collected by addRadioButton and reach the screen when addRadioGroup wraps them
 * in one RadioGroup, whose listener keeps selectedRadioButton up to date.
 */
package org.lansaza.lib.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.StringRes
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.htmlToSpanned
import org.lansaza.lib.extensions.replaceWithClickable

class CustomDialogView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    // Holds the id of the checked button, which equals its 0-based index. It starts at 0 to match
    // the first button, which is checked on creation.
    var selectedRadioButton: Int = 0
    // Buttons waiting for addRadioGroup; they are not shown until then.
    private val radioButtons = ArrayList<RadioButton>()

    init {

        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only vertical padding on the container; children add their own 24dp horizontal padding
        // so text and radio rows line up.
        setPadding(0.dpToPx().toInt(),
                16.dpToPx().toInt(),
                0.dpToPx().toInt(),
                16.dpToPx().toInt())

    }

    private fun addTextView(): TextView {
        val tv = TextView(context,
                null,
                android.R.style.TextAppearance_Theme_Dialog)
        tv.setPadding(24.dpToPx().toInt(),
                0,
                24.dpToPx().toInt(),
                0)
        addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        return tv
    }

    // Call once, after every addRadioButton, since all collected buttons go into one new group and
    // a view cannot be added to a second parent.
    fun addRadioGroup(): CustomDialogView {
        val group = RadioGroup(context).apply {
            orientation = RadioGroup.VERTICAL
            // checkedId is the id set in addRadioButton, so the field receives the button's
            // 0-based position.
            setOnCheckedChangeListener { _, checkedId ->
                selectedRadioButton = checkedId
            }
            setPadding(24.dpToPx().toInt(),
                    0,
                    24.dpToPx().toInt(),
                    0)
        }
        radioButtons.forEach {
            group.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        addView(group, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    fun addClickableText(@StringRes stringRes: Int, click: () -> Unit): CustomDialogView{
        val textView = addTextView()
        val text = textView.context.getString(stringRes)
        // The whole string becomes one clickable span, and the view-wide listener below also runs
        // click, so taps outside the span still trigger it.
        textView.text = text.htmlToSpanned().replaceWithClickable(0, text.length, click)
        textView.setOnClickListener { click.invoke() }
        return this
    }

    @SuppressLint("SetTextI18n")
    fun addRadioButton(title: String, description: String): CustomDialogView{
        val radioButton = RadioButton(context, null, android.R.attr.radioButtonStyle)
        // The title is shown after the description, in bold.
        radioButton.text = Html.fromHtml(description + " <b>" + title + "<b>")
        // Only the first button added starts checked; later ones start unchecked.
        radioButton.isChecked = radioButtons.size == 0
        // The id is the 0-based position, so the third button gets id 2, which is what
        // selectedRadioButton then reports.
        radioButton.id = radioButtons.size
        radioButtons.add(radioButton)
        return this
    }

    fun addSpacer(): CustomDialogView {
        val view = View(context)
        // An empty 16dp square view that leaves a gap between items.
        addView(view, LinearLayout.LayoutParams(16.dpToPx().toInt(), 16.dpToPx().toInt()))
        return this
    }

    fun addTextResource(@StringRes stringRes: Int): CustomDialogView  {
        val textView = addTextView()
        textView.setText(stringRes)
        return this
    }

}
