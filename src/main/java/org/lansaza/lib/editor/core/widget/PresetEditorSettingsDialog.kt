/*
 * Shows the preset editor's settings menu as a bottom sheet built from a BottomSheetMenu layout.
 * The three fixed entries carry only resource ids: a click passes the entry's id to onClickAction,
 * and the callback's Boolean decides whether the sheet closes. In debug builds two extra action
 * items run their own code against the EditorActivity and then close the sheet themselves.
 */
package org.lansaza.lib.editor.core.widget

import android.annotation.SuppressLint
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetDialog
import dc.R
import org.lansaza.lib.editor.EditorActivity
import org.lansaza.lib.KEnv
import org.lansaza.lib.extensions.launchAction
import org.lansaza.lib.widget.BottomSheetMenu
import org.lansaza.lib.widget.BottomSheetMenu.BottomSheetMenuItemAction
import org.lansaza.lib.widget.BottomSheetMenu.BottomSheetMenuItemEntry

/**
 * The layout is inflated with a null parent, which this lint check flags; the dialog attaches the
 * view itself through setContentView.
 */
@SuppressLint("InflateParams")
class PresetEditorSettingsDialog(
    private val activity: EditorActivity,
    private val onClickAction: (Int) -> Boolean
) : BottomSheetDialog(activity) {
    init {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.k_preset_editor_bottomsheet_settings, null)
        (view as BottomSheetMenu).apply {
            setTitleEnabled(false)
            // Returning true from onClickAction closes the sheet, and returning false keeps it
            // open, for example while the caller shows something else.
            setItemClickAction {
                if (onClickAction(it.id)) {
                    dismiss()
                }
            }
            // The action_* ids below are the values onClickAction receives, so callers must branch
            // on these same ids.
            addItem(
                BottomSheetMenuItemEntry(
                    drawable = R.drawable.ic_lock,
                    title = R.string.settings_lock_editor,
                    id = R.id.action_lock_editor,
                )
            )
            addItem(
                BottomSheetMenuItemEntry(
                    drawable = R.drawable.ic_folder,
                    title = R.string.loader_title_new_preset,
                    id = R.id.action_load_preset
                )
            )
            addItem(
                BottomSheetMenuItemEntry(
                    drawable = R.drawable.ic_settings,
                    title = R.string.settings_app,
                    id = R.id.action_settings,
                )
            )
            // KEnv.isDebug() gates these items, so release users never see them; each one calls
            // dismiss() itself.
            if (KEnv.isDebug()) {
                addItem(
                    BottomSheetMenuItemAction(
                        drawable = R.drawable.ic_debug,
                        title = "Debug Activity",
                        action = {
                            activity.launchAction("org.lansaza.APP_DEBUG")
                            dismiss()
                        },
                    )
                )
                addItem(
                    BottomSheetMenuItemAction(
                        drawable = R.drawable.ic_fx,
                        title = "Show layers",
                        action = {
                            activity.showLayers()
                            dismiss()
                        },
                    )
                )
            }
        }
        // The content view is set only after every item has been added.
        setContentView(view)
    }
}
