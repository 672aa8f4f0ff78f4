/*
 * Builds a bottom-sheet settings menu for the loader list by inflating a BottomSheetMenu and
 * adding one row for each optional setting passed as non-null, then fixed settings and support
 * rows after a divider. Each tap hands the item's id to the caller's callback, and the sheet
 * closes only when that callback returns true.
 */
package org.lansaza.lib.loader.widget

import android.annotation.SuppressLint
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialog
import fc.R
import org.lansaza.app.LoaderListActivity
import org.lansaza.lib.loader.options.LoaderListSortMode
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.widget.BottomSheetMenu
import org.lansaza.lib.widget.BottomSheetMenu.DividerItem
import org.lansaza.lib.widget.BottomSheetMenu.ActionItem
import org.lansaza.lib.widget.BottomSheetMenu.SwitchItem

@SuppressLint("InflateParams")
class LoaderBottomSheetSettingsDialog(
    activity: LoaderListActivity,
    hasCompactView: Boolean?,
    previewBGStyle: PreviewBGStyle?,
    hasDiscoverSection: Boolean? = null,
    sortMode: LoaderListSortMode? = null,
    onClickAction: (Int) -> Boolean,
) : BottomSheetDialog(activity) {

    init {
        // The null root is why InflateParams is suppressed, and the layout's root must be a
        // BottomSheetMenu or this cast throws ClassCastException.
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.k_loader_bottomsheet, null) as BottomSheetMenu
        view.setTitleEnabled(false)
        // If the callback returns false, the sheet stays open.
        view.itemClickAction = {
            if (onClickAction.invoke(it.id)) dismiss()
        }
        // A null argument leaves the row out, while true or false sets the switch's starting
        // state.
        hasCompactView?.also {
            view.addItem(
                SwitchItem(
                    R.drawable.ic_grid_compact,
                    R.string.loader_settings_compact_view,
                    id = R.id.action_compact_view,
                    isChecked = it
                )
            )
        }
        hasDiscoverSection?.also {
            view.addItem(
                SwitchItem(
                    R.drawable.ic_discover_new,
                    R.string.loader_section_packs_featured,
                    id = R.id.action_hide_show_discover,
                    isChecked = it
                )
            )
        }
        // The sort entry shows the current order and appears only for a sortable list.
        sortMode?.also {
            view.addItem(ActionItem(R.drawable.ic_filter, R.string.action_sort, id = R.id.action_sort, desc = it.label(activity)))
        }
        // The description shows the label of the current style, so the row shows the background
        // already chosen.
        previewBGStyle?.also {
            view.addItem(
                ActionItem(
                    R.drawable.ic_texture,
                    R.string.dialog_widget_bg,
                    id = R.id.action_preview_background,
                    desc = previewBGStyle.label(activity)
                )
            )
        }
        // The divider and the two rows below it are always added, so the menu has them even when
        // every optional argument is null.
        view.addItem(DividerItem())
        view.addItem(ActionItem(R.drawable.ic_settings, R.string.settings_app, id = R.id.action_settings))
        view.addItem(ActionItem(R.drawable.ic_help, R.string.support, id = R.id.action_support))
        setContentView(view)
    }

}
