/*
 * A bottom-sheet menu view that inflates its own layout and fills it with a title, a subtitle and
 * a list of item rows, and can swap that content for a progress indicator. The constructor reads
 * styled attributes. Title and subtitle settings go straight onto the inflated child views. Item
 * styling is only stored in private fields, and the nested item classes read those fields when
 * addItem calls their createView. Style setters therefore affect only items added after the setter
 * runs. Clicks reach either each item's own action or the menu-wide itemClickAction, depending on
 * the item class.
 */
package org.lansaza.lib.widget

import af.R2
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.resolveText

@SuppressLint("DefaultLocale")
class BottomSheetMenu @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    // Appearance of the item description text, never set so items keep their own
    @StyleRes
    private var itemContentAppearance: Int = 0

    /**
     * Style resource applied to every item's title; 0 when the attribute is absent.
     */
    @StyleRes
    private var itemTextAppearance: Int = 0

    /**
     * Style resource applied to the suffix text of item rows.
     */
    @StyleRes
    private var itemTextSuffixAppearance: Int = 0

    /**
     * Pixel value from getDimensionPixelSize, used for both item content and divider top/bottom
     * padding.
     */
    private var itemContentPaddingVertical: Int = 0

    /**
     * Pixel value used for item content and divider left/right padding.
     */
    private var itemContentPaddingHorizontal: Int = 0

    /**
     * Used both as the item title color and as the color passed with each item's icon.
     */
    @ColorInt
    private var itemTextColor: Int = Color.WHITE

    /**
     * Has no setter, so descriptions of BottomSheetMenuItemAction rows always get this gray.
     */
    @ColorInt
    private var itemDefaultTextColor: Int = Color.LTGRAY

    /**
     * The constructor passes 0 when the attribute is missing, which replaces this default with a
     * fully transparent color.
     */
    @ColorInt
    private var dividerColor: Int = Color.LTGRAY

    /**
     * Called by ActionItem and SwitchItem rows with the clicked item; BottomSheetMenuItemAction
     * rows ignore it.
     */
    var itemClickAction: ((ActionItem) -> Unit)? = null

    /**
     * Only run by dismiss(); the view does not hide or detach itself.
     */
    var dismissAction: (() -> Unit)? = null

    init {
        // Inflation must come before the setters below, because they look up child views by id;
        // otherwise every ?. lookup would find nothing and the attributes would be silently
        // dropped.
        inflate(context, R2.layout.k_menu_bottom_sheet, this)

        // Values resolve from the XML attrs first, then defStyleAttr, then defStyleRes; the array
        // is released at the end of init.
        val t = context.obtainStyledAttributes(attrs, R2.styleable.BottomSheetMenu, defStyleAttr, defStyleRes)

        setTitleEnabled(t.getBoolean(R2.styleable.BottomSheetMenu_menuTitleEnabled, true))
        setTitleAppearance(t.getResourceId(R2.styleable.BottomSheetMenu_menuTitleAppearance, 0))
        // A default of 0 makes setTitleColor skip, so the title keeps its color from the layout or
        // appearance. This runs after the appearance, so an explicit color wins over the
        // appearance's color.
        setTitleColor(t.getColor(R2.styleable.BottomSheetMenu_menuTitleColor, 0))
        setTitlePaddingVertical(t.getDimensionPixelSize(R2.styleable.BottomSheetMenu_menuTitlePaddingVertical, 0))
        setTitlePaddingHorizontal(t.getDimensionPixelSize(R2.styleable.BottomSheetMenu_menuTitlePaddingHorizontal, 0))
        setTitle(t.getString(R2.styleable.BottomSheetMenu_menuTitle))

        setSubTitleAppearance(t.getResourceId(R2.styleable.BottomSheetMenu_menuSubTitleAppearance, 0))
        // The default is white rather than 0 because setSubTitleColor has no zero check and would
        // otherwise make the subtitle transparent.
        setSubTitleColor(t.getColor(R2.styleable.BottomSheetMenu_menuSubTitleColor, Color.WHITE))
        setSubTitle(t.getString(R2.styleable.BottomSheetMenu_menuSubTitle))

        setItemTextAppearance(t.getResourceId(R2.styleable.BottomSheetMenu_menuItemAppearance, 0))
        setItemTextSuffixAppearance(t.getResourceId(R2.styleable.BottomSheetMenu_menuItemSuffixAppearance, 0))
        setItemTextColor(t.getColor(R2.styleable.BottomSheetMenu_menuItemColor, Color.WHITE))
        setItemContentPaddingVertical(t.getDimensionPixelSize(R2.styleable.BottomSheetMenu_menuItemPaddingVertical, 0))
        setItemContentPaddingHorizontal(t.getDimensionPixelSize(R2.styleable.BottomSheetMenu_menuItemPaddingHorizontal, 0))
        setDividerColor(t.getColor(R2.styleable.BottomSheetMenu_menuDividerColor, 0))

        t.recycle()
    }

    /**
     * Rows span the container width and take their own height.
     */
    private fun getItemLayoutParams(): FrameLayout.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The view is built once, here, from the menu's current item styling, and appended after
     * existing rows. If the items container is not found, the item is dropped without error.
     */
    fun addItem(item: ItemBase) {
        findViewById<LinearLayout>(R2.id.bottom_sheet_menu_items)?.let {
            it.addView(item.createView(context, this), getItemLayoutParams())
        }
    }

    /**
     * Only forwards to dismissAction; nothing happens if it is null.
     */
    fun dismiss() {
        dismissAction?.invoke()
    }

    /**
     * Exactly one of content and progress is visible: true shows the progress view, false shows
     * the content.
     */
    fun setLoading(value: Boolean) {
        findViewById<View>(R2.id.bottom_sheet_menu_content)?.visibility = if (value) View.GONE else View.VISIBLE
        findViewById<View>(R2.id.bottom_sheet_menu_progress)?.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * Setters in this group only store values, so rows already added keep their old styling.
     */
    fun setDividerColor(@ColorInt color: Int) {
        dividerColor = color
    }

    fun setItemContentPaddingHorizontal(value: Int) {
        itemContentPaddingHorizontal = value
    }

    fun setItemContentPaddingVertical(value: Int) {
        itemContentPaddingVertical = value
    }

    fun setItemTextAppearance(@StyleRes resId: Int) {
        itemTextAppearance = resId
    }

    fun setItemTextColor(@ColorInt color: Int) {
        itemTextColor = color
    }

    fun setItemTextSuffixAppearance(@StyleRes resId: Int) {
        itemTextSuffixAppearance = resId
    }

    fun setSubTitle(text: String?) {
        findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_subtitle)?.text = text
    }

    fun setSubTitleAppearance(@StyleRes resId: Int) {
        // 0 means no style, so the call is skipped instead of applying an invalid resource.
        if (resId != 0) {
            findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_subtitle)?.let {
                TextViewCompat.setTextAppearance(it, resId)
            }
        }
    }

    /**
     * Unlike setTitleColor, 0 is applied as is and gives transparent text.
     */
    fun setSubTitleColor(@ColorInt color: Int) {
        findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_subtitle)?.setTextColor(color)
    }

    fun setTitle(text: String?) {
        findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_title)?.text = text
    }

    fun setTitleAppearance(@StyleRes resId: Int) {
        if (resId != 0) {
            findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_title)?.let {
                TextViewCompat.setTextAppearance(it, resId)
            }
        }
    }

    fun setTitleColor(@ColorInt color: Int) {
        if (color != 0) {
            findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_title)?.setTextColor(color)
        }
    }

    /**
     * The subtitle shares the title's visibility, so it cannot be shown while the title is
     * disabled.
     */
    fun setTitleEnabled(enabled: Boolean) {
        val visibility = if (enabled) View.VISIBLE else View.GONE
        findViewById<View>(R2.id.bottom_sheet_menu_title)?.visibility = visibility
        findViewById<View>(R2.id.bottom_sheet_menu_subtitle)?.visibility = visibility
    }

    /**
     * The title gets the padding on the left and the subtitle on the right, and the opposite side
     * of each is zeroed. For padding 16 the title becomes (16, top, 0, bottom) and the subtitle
     * (0, top, 16, bottom).
     */
    fun setTitlePaddingHorizontal(padding: Int) {
        findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_title)?.let {
            it.setPadding(padding, it.paddingTop, 0, it.paddingBottom)
        }
        findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_subtitle)?.let {
            it.setPadding(0, it.paddingTop, padding, it.paddingBottom)
        }
    }

    /**
     * Only the title receives vertical padding; the subtitle keeps its own.
     */
    fun setTitlePaddingVertical(padding: Int) {
        findViewById<AppCompatTextView>(R2.id.bottom_sheet_menu_title)?.let {
            it.setPadding(it.paddingLeft, padding, it.paddingRight, padding)
        }
    }

    /**
     * Row whose click runs its own action with the menu, bypassing itemClickAction. isChecked is
     * copied into the view only when it is created, so later changes to this field do not reach an
     * existing row.
     */
    data class BottomSheetMenuItemAction(
            @DrawableRes val iconResId: Int? = null,
            @StringRes val textResId: Int? = null,
            val text: CharSequence? = null,
            @StringRes val descResId: Int? = null,
            val desc: CharSequence? = null,
            val suffix: CharSequence? = null,
            val isRadioButton: Boolean = false,
            val isCheckBox: Boolean = false,
            var isChecked: Boolean = false,
            val action: ((BottomSheetMenu) -> Unit)? = null
    ) : ItemBase() {

        override fun createView(context: Context, menu: BottomSheetMenu): View {
            return IconListItem(context).apply {
                textEnabled = false
                title = context.resolveText(textResId, this@BottomSheetMenuItemAction.text)
                // A null suffix becomes an empty string.
                this.suffix = this@BottomSheetMenuItemAction.suffix ?: ""
                setIcon(iconResId, menu.itemTextColor)
                setTitleAppearance(menu.itemTextAppearance)
                setTextAppearance(menu.itemContentAppearance)
                setItemSuffixAppearance(menu.itemTextSuffixAppearance)
                setTitleColor(menu.itemTextColor)
                // The description color is always the fixed itemDefaultTextColor.
                setTextColor(menu.itemDefaultTextColor)
                // The description line is shown only when a resource or text is given.
                textEnabled = descResId != null || desc != null
                descResId?.let {
                    text = context.getString(it)
                }
                // Applied after descResId, so when both are given desc wins.
                desc?.let {
                    text = it
                }
                setContentPaddingVertical(menu.itemContentPaddingVertical)
                setContentPaddingHorizontal(menu.itemContentPaddingHorizontal)
                onClickAction = {
                    action?.invoke(menu)
                }
                // The selection-control flags are set before the initial checked state.
                setRadioButton(isRadioButton)
                setCheckBox(isCheckBox)
                setChecked(this@BottomSheetMenuItemAction.isChecked)
            }
        }
    }

    /**
     * Non-clickable separator row, at least 16 dp tall with a 1 dp line and padded like item
     * content.
     */
    class DividerItem : ItemBase() {
        override fun createView(context: Context, menu: BottomSheetMenu): View {
            return ListDividerView(context).apply {
                // toInt truncates, so a fractional pixel size rounds down.
                minimumHeight = 16.dpToPx.toInt()
                setDividerHeight(1.dpToPx)
                setDividerColor(menu.dividerColor)
                setPadding(
                        menu.itemContentPaddingHorizontal,
                        menu.itemContentPaddingVertical,
                        menu.itemContentPaddingHorizontal,
                        menu.itemContentPaddingVertical
                )
            }
        }
    }

    /**
     * Row that reports clicks by passing itself to menu.itemClickAction, so the receiver can tell
     * rows apart by id or text. Unlike BottomSheetMenuItemAction, it sets neither a description
     * appearance nor a description color.
     */
    open class ActionItem(
            @DrawableRes val iconResId: Int,
            @StringRes val textResId: Int? = null,
            val text: String? = null,
            @StringRes val descResId: Int? = null,
            val desc: CharSequence? = null,
            @IdRes val id: Int = 0
    ) : ItemBase() {
        override fun createView(context: Context, menu: BottomSheetMenu): View {
            return IconListItem(context).apply {
                textEnabled = false
                title = context.resolveText(textResId, this@ActionItem.text)
                setIcon(iconResId, menu.itemTextColor)
                setTitleAppearance(menu.itemTextAppearance)
                setItemSuffixAppearance(menu.itemTextSuffixAppearance)
                setTitleColor(menu.itemTextColor)
                setContentPaddingVertical(menu.itemContentPaddingVertical)
                setContentPaddingHorizontal(menu.itemContentPaddingHorizontal)
                textEnabled = descResId != null || desc != null
                descResId?.let {
                    text = context.getString(it)
                }
                desc?.let {
                    text = it
                }
                onClickAction = {
                    menu.itemClickAction?.invoke(this@ActionItem)
                }
            }
        }
    }

    /**
     * Toggle row built from an ActionItem without a description.
     */
    class SwitchItem(
            @DrawableRes iconResId: Int,
            @StringRes textResId: Int? = null,
            text: String? = null,
            @IdRes id: Int = 0,
            val isChecked: Boolean = false
    ) : ActionItem(iconResId, textResId, text, id = id) {

        override fun createView(context: Context, menu: BottomSheetMenu): View {
            // The cast holds because ActionItem.createView always returns an IconListItem.
            val iconView = super.createView(context, menu) as IconListItem

            iconView.setSwitch(true)
            iconView.setChecked(isChecked)
            iconView.textEnabled = false
            // Replaces ActionItem's click handler: the view is toggled first and then
            // itemClickAction runs. isChecked is a val, so it keeps reflecting only the initial
            // state.
            iconView.onClickAction = {
                iconView.toggle()
                menu.itemClickAction?.invoke(this@SwitchItem)
            }
            return iconView
        }
    }

    /**
     * createView builds a new view on each call, so adding the same item twice gives two
     * independent rows.
     */
    abstract class ItemBase {
        abstract fun createView(context: Context, menu: BottomSheetMenu): View
    }
}
