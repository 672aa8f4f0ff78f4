/*
 * Shows a bottom sheet listing the given enum values by their label, each as a radio row or, with
 * multiSelect, a checkbox row, and pre-selected when the value appears in selection.
 */
package org.lansaza.lib.editor.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.lansaza.lib.extensions.label
import org.lansaza.lib.widget.BottomSheetMenu
import resources.AppResources

@SuppressLint("InflateParams")
class PresetEditorEnumBottomSheetDialog(
    context: Context,
    title: String,
    values: List<Enum<*>>,
    selection: List<Enum<*>> = emptyList(),
    multiSelect: Boolean = false,
    onSelect: (Enum<*>) -> Unit
) : BottomSheetDialog(context) {

    private val menu = LayoutInflater.from(context)
        .inflate(AppResources.Layout.k_preset_editor_bottomsheet_menu, null) as BottomSheetMenu

    init {
        setContentView(menu)
        menu.setTitle(title)
        // Tapping any row passes only that value to onSelect and dismisses the sheet at once, so
        // even in multi-select mode each opening reports a single value.
        values.forEach { value ->
            menu.addItem(
                BottomSheetMenu.BottomSheetMenuItemAction(
                    title = value.label(context),
                    isSelected = selection.contains(value),
                    isRadio = !multiSelect,
                    isCheckbox = multiSelect,
                    action = {
                        onSelect(value)
                        dismiss()
                    }
                )
            )
        }
    }
}
