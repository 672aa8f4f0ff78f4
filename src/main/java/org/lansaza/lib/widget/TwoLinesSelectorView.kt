/*
 * A card-framed selector that shows a title line and a text line. It is built by inflating a
 * layout into this FrameLayout and then applying styled attributes through its public setters.
 * Each setter looks up its child by id on every call and asserts that it exists, so inflation has
 * to come before any setter runs. Selection state is copied onto the inner card.
 */
package org.lansaza.lib.widget

import af.AppResources
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.withStyledAttributes
import androidx.core.widget.TextViewCompat
import com.google.android.material.card.MaterialCardView

class TwoLinesSelectorView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        @StyleRes defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes)  {

    init {
        // Must come before the attribute block, because every setter below dereferences children
        // of this layout with !!.
        inflate(getContext(), AppResources.Layout2.k_two_lines_selector_view, this)
        context.withStyledAttributes(attrs, AppResources.Styleable.TwoLinesSelectorView, defStyleAttr) {
            // Title is read from selectorTitle and text from selectorText.
            setTitle(getString(AppResources.Styleable.TwoLinesSelectorView_selectorTitle))
            // Appearances are applied before colors, so an explicit selectorTitleColor or
            // selectorTextColor overrides the appearance's color; when no color attribute is set,
            // the setter gets null and the appearance color stays.
            setTitleAppearance(getResourceId(AppResources.Styleable.TwoLinesSelectorView_selectorTitleAppearance, android.R.style.TextAppearance_DeviceDefault_Large))
            setTitleColor(getColorStateList(AppResources.Styleable.TwoLinesSelectorView_selectorTitleColor))
            setText(getString(AppResources.Styleable.TwoLinesSelectorView_selectorText))
            setTextAppearance(getResourceId(AppResources.Styleable.TwoLinesSelectorView_selectorTextAppearance, android.R.style.TextAppearance_DeviceDefault))
            setTextColor(getColorStateList(AppResources.Styleable.TwoLinesSelectorView_selectorTextColor))
            // Defaults to 0, giving square corners unless the attribute is set.
            setCornerRadius(getDimension(AppResources.Styleable.TwoLinesSelectorView_selectorCornerRadius, 0f))
            // Falls back to 1 pixel when selectorStrokeWidth is absent.
            setStrokeWidth(getDimensionPixelSize(AppResources.Styleable.TwoLinesSelectorView_selectorStrokeWidth, 1))
            setStrokeColor(getColorStateList(AppResources.Styleable.TwoLinesSelectorView_selectorStrokeColor))
            setSelected(getBoolean(AppResources.Styleable.TwoLinesSelectorView_selectorSelected, false))
        }
    }

    fun setText(text: String?) {
        findViewById<TextView>(AppResources.Id.selector_text)!!.text = text
    }

    fun setTitle(text: String?) {
        findViewById<TextView>(AppResources.Id.selector_title)!!.text = text
    }

    fun setText(@StringRes resId: Int) {
        findViewById<TextView>(AppResources.Id.selector_text)!!.setText(resId)
    }

    fun setTitle(@StringRes resId: Int) {
        findViewById<TextView>(AppResources.Id.selector_title)!!.setText(resId)
    }

    fun setCornerRadius(radius: Float) {
        return findViewById<MaterialCardView>(AppResources.Id.selector_card)!!.setRadius(radius)
    }

    override fun setSelected(selected: Boolean) {
        // Updates this view's own state first and then copies it to the inner card, so both report
        // the same selection.
        super.setSelected(selected)
        findViewById<MaterialCardView>(AppResources.Id.selector_card)!!.isSelected = selected
    }

    fun setStrokeColor(color: ColorStateList?) {
        return findViewById<MaterialCardView>(AppResources.Id.selector_card)!!.setStrokeColor(color)
    }

    fun setStrokeWidth(width: Int) {
        return findViewById<MaterialCardView>(AppResources.Id.selector_card)!!.setStrokeWidth(width)
    }

    fun setTextAppearance(@StyleRes resId: Int) {
        return TextViewCompat.setTextAppearance(findViewById<TextView>(AppResources.Id.selector_text)!!, resId)
    }

    fun setTextColor(color: ColorStateList?) {
        // A null color is ignored rather than cleared, so the color from the text appearance is
        // kept.
        color?.let {
            return findViewById<TextView>(AppResources.Id.selector_text)!!.setTextColor(it)
        }
    }

    fun setTitleAppearance(@StyleRes resId: Int) {
        return TextViewCompat.setTextAppearance(findViewById<TextView>(AppResources.Id.selector_title)!!, resId)
    }

    fun setTitleColor(color: ColorStateList?) {
        // Same null handling as setTextColor, applied to the title line.
        color?.let {
            return findViewById<TextView>(AppResources.Id.selector_title)!!.setTextColor(it)
        }
    }
}
