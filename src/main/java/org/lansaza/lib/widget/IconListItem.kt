/*
 * Builds a list row inside this frame from the k_icon_list_item layout: a content area with title,
 * description text, suffix and icon, plus one optional control (radio button, checkbox, switch or
 * progress bar). The constructor reads the IconListItem styled attributes once and applies them to
 * the child views through the same setters the public API offers. It then routes every tap on the
 * content area through handleClick. Checked state is written to all three controls at once but
 * read only from the first visible one, so the visibility setters decide what isChecked reports.
 * The active flag governs clickability and ripple, while setContentEnabled separately governs
 * enabled state and alpha.
 */
package org.lansaza.lib.widget

import resource.R
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import org.lansaza.lib.extensions.resolveDrawableAttr
import org.lansaza.lib.extensions.resolveFloatAttribute
import org.lansaza.lib.extensions.toSuffixText
import org.lansaza.lib.extensions.toTitleText

@SuppressLint("DefaultLocale")
class IconListItem : FrameLayout, Checkable {

    /**
     * Read from the theme's disabledAlpha the first time setContentEnabled(false) needs it, then
     * kept for the life of the view.
     */
    private val disabledAlpha: Float by lazy(DisabledAlphaProvider(context))

    // The views of the k_icon_list_item layout
    private val list_item_content: LinearLayout get() = findViewById<LinearLayout>(R.id.list_item_content)!!
    /**
     * Each of these getters runs findViewById on every access, and the !! throws if the inflated
     * layout lacks the id, so they work only after the constructor's inflate call.
     */
    private val list_item_control_left: FrameLayout get() = findViewById<FrameLayout>(R.id.list_item_control_left)!!
    private val list_item_check_box_button: CheckBox get() = findViewById<CheckBox>(R.id.list_item_check_box_button)!!
    private val list_item_radio_button: RadioButton get() = findViewById<RadioButton>(R.id.list_item_radio_button)!!
    private val list_item_icon: ImageView get() = findViewById<ImageView>(R.id.list_item_icon)!!
    private val list_item_title: TextView get() = findViewById<TextView>(R.id.list_item_title)!!
    private val list_item_text: TextView get() = findViewById<TextView>(R.id.list_item_text)!!
    private val list_item_suffix: TextView get() = findViewById<TextView>(R.id.list_item_suffix)!!
    private val list_item_progress: ProgressBar get() = findViewById<ProgressBar>(R.id.list_item_progress)!!
    private val list_item_switch: CompoundButton get() = findViewById<CompoundButton>(R.id.list_item_switch)!!

    /**
     * Run by handleClick before any listener set on this view; setCheckBox(true) and
     * setSwitch(true) replace it with toggle(), dropping the value passed to the constructor.
     */
    var onClickAction: (() -> Unit)? = null
    /**
     * Stays false until the end of the constructor, then follows the last setActive argument.
     */
    private var active = false

    var title: CharSequence
        get() = list_item_title.getText()
        set(value) {
            list_item_title.text = value
        }

    var suffix: CharSequence
        get() = list_item_suffix.getText()
        set(value) {
            list_item_suffix.text = value
            // Blank values such as "" or "  " set GONE, so the suffix takes no space in the row.
            list_item_suffix.visibility = if (value.isNotBlank()) View.VISIBLE else View.GONE
        }

    var text: CharSequence
        get() = list_item_text.getText()
        set(value) {
            list_item_text.text = value
        }

    var textEnabled: Boolean
        get() = list_item_text.visibility == View.VISIBLE
        set(value) {
            list_item_text.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * The constructor sets this from itemTextMaxLines, with 3 when the attribute is absent.
     */
    var descMaxLines: Int
        get() = list_item_text.maxLines
        set(value) {
            list_item_text.maxLines = value
        }

    var showProgressBar: Boolean
        get() = list_item_progress.visibility == View.VISIBLE
        set(value) {
            list_item_progress.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Takes View visibility constants (VISIBLE, INVISIBLE, GONE) for the frame holding the
     * left-side controls.
     */
    var leftControlVisibility: Int
        get() = list_item_control_left.visibility
        set(value) {
            list_item_control_left.visibility = value
        }

    /**
     * isChecked uses this and the two checks below to pick which control's state to report.
     */
    val isRadioButtonVisible: Boolean
        get() = list_item_radio_button.visibility == View.VISIBLE

    val isCheckBoxVisible: Boolean
        get() = list_item_check_box_button.visibility == View.VISIBLE

    val isSwitchVisible: Boolean
        get() = list_item_switch.visibility == View.VISIBLE

    val isActive: Boolean
        get() = active

    val isContentEnabled: Boolean
        get() = list_item_content.isEnabled


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0, onClickAction: (() -> Unit)? = null) :
            super(context, attrs, defStyleAttr, defStyleRes) {

        this.onClickAction = onClickAction

        // Inflation has to come before the attributes are applied, since every child view getter
        // below looks its view up in the inflated hierarchy.
        inflate(context, R.layout.k_icon_list_item, this)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.IconListItem, defStyleAttr, defStyleRes)

        list_item_title?.run {
            // -1 marks an absent reference, so the layout's own appearance is kept unless the
            // attribute names a style.
            attributes.getResourceId(R.styleable.IconListItem_itemTitleAppearance, -1).let {
                if (it != -1) setTitleAppearance(it)
            }
            attributes.getColorStateList(R.styleable.IconListItem_itemTitleColor)?.run { setTextColor(this) }
            attributes.getString(R.styleable.IconListItem_itemTitle)?.run { title = toTitleText(this) }
        }

        list_item_suffix?.run {
            attributes.getResourceId(R.styleable.IconListItem_itemSuffixAppearance, -1).let {
                if (it != -1) setItemSuffixAppearance(it)
            }
            attributes.getColorStateList(R.styleable.IconListItem_itemSuffixColor)?.run { setTextColor(this) }
            attributes.getString(R.styleable.IconListItem_itemSuffix)?.run { text = toSuffixText(this) }
        }

        list_item_text?.run {
            attributes.getResourceId(R.styleable.IconListItem_itemTextAppearance, -1).let {
                // Qualified with this@IconListItem so the call reaches this class's
                // setTextAppearance(styleRes), which styles the description view, rather than the
                // TextView's own method.
                if (it != -1) this@IconListItem.setTextAppearance(it)
            }
            attributes.getColorStateList(R.styleable.IconListItem_itemTextColor)?.run { setTextColor(this) }
            textEnabled = attributes.getBoolean(R.styleable.IconListItem_itemTextEnabled, true)
            descMaxLines = attributes.getInt(R.styleable.IconListItem_itemTextMaxLines, 3)
            attributes.getString(R.styleable.IconListItem_itemText)?.run { text = toTitleText(this) }
        }

        list_item_icon?.run {
            // A size of 0 means the attribute is absent; otherwise the dimension is truncated to
            // whole pixels and used for both width and height.
            attributes.getDimension(R.styleable.IconListItem_itemIconSize, 0.0f).let {
                if (it != 0.0f) {
                    val newSize = it.toInt()
                    // The layout params are assigned back rather than only mutated, so the view
                    // picks up the new size on the next layout.
                    layoutParams = layoutParams.also {
                        it.width = newSize
                        it.height = newSize
                    }
                }
            }
            attributes.getResourceId(R.styleable.IconListItem_itemIcon, -1).let {
                if (it != -1) setImageResource(it)
            }
            // A color of 0 counts as absent; a set color tints both the icon and the progress bar.
            attributes.getColor(R.styleable.IconListItem_itemIconColor, 0).let {
                if (it != 0) {
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(it))
                    setProgressColor(it)
                }
            }
        }

        // A missing padding attribute reads as 0, and that 0 is applied, replacing the content's
        // padding on that axis; each call keeps the other axis as it stands.
        setContentPaddingVertical(attributes.getDimension(R.styleable.IconListItem_itemContentPaddingVertical, 0f).toInt())
        setContentPaddingHorizontal(attributes.getDimension(R.styleable.IconListItem_itemContentPaddingHorizontal, 0f).toInt())

        // itemType picks the control: 1 radio button, 2 progress bar, 3 checkbox, 4 switch, and 0
        // or any other value shows none.
        when (attributes.getInt(R.styleable.IconListItem_itemType, 0)) {
            1 -> setRadioButton(true)
            2 -> showProgressBar = true
            3 -> setCheckBox(true)
            4 -> setSwitch(true)
        }

        val itemActive = attributes.getBoolean(R.styleable.IconListItem_itemActive, true)

        // Only a true value is applied, and setChecked writes it to all three controls whether
        // visible or not.
        attributes.getBoolean(R.styleable.IconListItem_itemChecked, false)
                .run { if (this) setChecked(this) }

        attributes.recycle()

        // Consolidate both custom onClick and hardcoded tick actions
        list_item_content.setOnClickListener { handleClick() }

        // Set directly rather than through setActive(true), so an active item keeps the background
        // the layout defined; only an inactive item goes through setActive(false).
        active = true
        if (!itemActive) setActive(itemActive)
    }

    fun setTitle(@StringRes value: Int) {
        list_item_title.setText(value)
    }

    fun setContentPadding(start: Int, top: Int, end: Int, bottom: Int) {
        list_item_content.setPadding(start, top, end, bottom)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Selection is passed to title, text and icon so their selected-state colors and drawables
        // follow the row; the suffix is not included.
        list_item_title.setSelected(isSelected)
        list_item_text.setSelected(isSelected)
        list_item_icon.setSelected(isSelected)
    }

    fun setIcon(@DrawableRes drawableRes: Int? = null, @ColorInt color: Int? = null, @DimenRes sizeRes: Int? = null) {
        list_item_icon?.let {
            // A null drawableRes clears the icon instead of leaving the previous image.
            drawableRes?.run { it.setImageResource(this) } ?: it.setImageDrawable(null)
            // Here it is the color value, which tints the icon and the progress bar alike.
            color?.let {
                it.run { ImageViewCompat.setImageTintList(list_item_icon, ColorStateList.valueOf(this)) }
                // Progress bar is using the same color
                setProgressColor(it)
            }
            sizeRes?.run {
                // The dimension is truncated to whole pixels, for example 23.7 becomes 23, and
                // used for both width and height.
                resources.getDimension(this).toInt().run {
                    val layoutParams = list_item_icon.layoutParams.also { it.width = this; it.height = this }
                    list_item_icon.layoutParams = layoutParams
                }
            }
            // Animatable drawables are started at once, so an animated icon plays without further
            // calls.
            with(list_item_icon.drawable) { if (this is Animatable) this.start() }
        }
    }

    override fun isChecked(): Boolean {
        // Order matters when more than one control is visible: the switch wins over the checkbox,
        // which wins over the radio button; with none visible the result is false.
        return when {
            isSwitchVisible -> list_item_switch.isChecked
            isCheckBoxVisible -> list_item_check_box_button.isChecked
            isRadioButtonVisible -> list_item_radio_button.isChecked
            else -> false
        }
    }

    fun setActive(value: Boolean) {
        active = value

        with(list_item_content) {
            // An inactive row is neither clickable nor focusable, so taps do not reach
            // handleClick.
            isClickable = value
            isFocusable = value

            // Disables ripples
            background = when {
                // A transparent background replaces the ripple while inactive; reactivating
                // restores the theme's selectableItemBackground.
                !value -> ColorDrawable(Color.TRANSPARENT)
                else -> resolveDrawableAttr(this@IconListItem.context, R.attr.selectableItemBackground)
            }
        }
    }

    fun setCheckBox(value: Boolean) {
        list_item_check_box_button.visibility = if (value) View.VISIBLE else View.GONE

        // Override any provided onClick behaviour
        if (value) onClickAction = { toggle() }
    }

    override fun setChecked(value: Boolean) {
        // All three controls get the value regardless of visibility, so showing a different
        // control later keeps the same checked state.
        list_item_switch.isChecked = value
        list_item_radio_button.isChecked = value
        list_item_check_box_button.isChecked = value
    }

    fun setContentEnabled(value: Boolean) {
        with(list_item_content) {
            isEnabled = value
            // Alpha drops to the theme's disabled alpha; a theme value of 0.38, for example, draws
            // the content at 38% opacity.
            alpha = if (value) 1.0f else disabledAlpha
        }
    }

    fun setContentPaddingHorizontal(padding: Int) {
        // Left and right get the same value while the current top and bottom are kept.
        setContentPadding(padding, list_item_content.paddingTop, padding, list_item_content.paddingBottom)
    }

    fun setContentPaddingVertical(padding: Int) {
        setContentPadding(list_item_content.paddingLeft, padding, list_item_content.paddingRight, padding)
    }

    fun setItemSuffixAppearance(@StyleRes styleRes: Int) {
        TextViewCompat.setTextAppearance(list_item_suffix, styleRes)
    }

    fun setProgressColor(@ColorInt color: Int?) {
        color?.let {
            // The cast needs the layout's progress view to be a ContentLoadingProgressBar;
            // SRC_ATOP paints the indeterminate spinner in the given color.
            with(list_item_progress as ContentLoadingProgressBar) {
                indeterminateTintList = ColorStateList.valueOf(it)
                indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
            }
        }
    }

    fun setRadioButton(value: Boolean) {
        // Unlike the checkbox and switch setters, this leaves onClickAction unchanged.
        list_item_radio_button.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun setSwitch(value: Boolean) {
        list_item_switch.visibility = if (value) View.VISIBLE else View.GONE
        // Override any provided onClick behaviour
        if (value) onClickAction = { toggle() }
    }

    fun setTextAppearance(@StyleRes styleRes: Int) {
        TextViewCompat.setTextAppearance(list_item_text, styleRes)
    }

    fun setTextColor(@ColorInt color: Int) {
        list_item_text.setTextColor(color)
    }

    fun setTitleAppearance(@StyleRes styleRes: Int) {
        TextViewCompat.setTextAppearance(list_item_title, styleRes)
    }

    fun setTitleColor(@ColorInt color: Int) {
        list_item_title.setTextColor(color)
    }

    override fun toggle() {
        // All three controls are toggled so whichever is visible flips; a RadioButton's toggle
        // does nothing once it is checked.
        list_item_switch.toggle()
        list_item_radio_button.toggle()
        list_item_check_box_button.toggle()
    }

    private fun handleClick() {
        onClickAction?.invoke()
        // Clicks land on the content view, so listeners set on this view are reached through
        // callOnClick after onClickAction has run.
        if (hasOnClickListeners())
            callOnClick()
    }

    /**
     * Serves as the lazy initializer for disabledAlpha, reading the float from the context's
     * theme.
     */
    private class DisabledAlphaProvider(val context: Context) : Function0<Float> {
        override fun invoke(): Float = context.resolveFloatAttribute(android.R.attr.disabledAlpha)
    }
}
