/*
 * Hosts the preset editor's settings panel: a breadcrumb chip row, a section chip row with a
 * divider, a vertical settings list and a preset editor controls bar, all inflated from one layout
 * in init. Chip and control clicks go out to the owner through Callback, while the owner pushes
 * data in through the adapters and the set and show methods. The list shows one of two adapters:
 * showDialogMode swaps in dialogAdapter and hides the section row and divider, and
 * setTopSectionVisible puts settingsAdapter back. The list's scroll state is saved and restored
 * with the base view state in one Bundle.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.annotation.IdRes
import org.lansaza.lib.editor.core.widget.PresetEditorControls
import org.lansaza.lib.editor.core.widget.PresetEditorControlsMode
import org.lansaza.lib.widget.HorizontalChipGroup
import org.lansaza.lib.widget.ItemOffsetDecoration
import org.lansaza.lib.widget.ListDividerView
import resources.AppResources
import resources.AppResources.Drawable2
import resources.AppResources.Id
import resources.AppResources.Layout

class PresetEditorModuleSettings @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Receives breadcrumb, section and control events; while it is null, those events are dropped.
     */
    var callback: Callback? = null

    var settingsAdapter: RecyclerView.Adapter<*>? = null
        set(value) {
            field = value
            // Assigning swaps the list's adapter at once, even while dialog mode is showing
            // dialogAdapter.
            findViewById<RecyclerView>(Id.preset_settings_list).adapter = value
        }

    /**
     * Plain field with no setter: the list picks it up the next time showDialogMode runs, not when
     * it is assigned.
     */
    var dialogAdapter: RecyclerView.Adapter<*>? = null

    open fun onCleared() {
    }

    init {
        // Inflation must come first, since every findViewById below and in the other methods looks
        // up children of this layout.
        inflate(context, Layout.k_preset_editor_module_settings, this)
        // it is the newly checked chip, or null when no chip is checked, so the callback then
        // receives a null id.
        findViewById<HorizontalChipGroup>(Id.preset_settings_breadcrumb)
            .setOnChipCheckedStateChangeCallback { callback?.onBreadcrumbSelected(it?.id) }
        findViewById<HorizontalChipGroup>(Id.preset_settings_sections)
            .setOnChipCheckedStateChangeCallback { callback?.onSectionSelected(it?.id) }

        findViewById<PresetEditorControls>(Id.preset_editor_controls).apply {
            this.advancedControlTabs = listOf(
                PresetEditorControls.ControlTab(
                    id = Id.editor_controls_items,
                    nameRes = AppResources.String.editor_text_tab_items,
                    iconRes = Drawable2.ic_layers
                ),
                PresetEditorControls.ControlTab(
                    id = Id.editor_controls_properties,
                    nameRes = AppResources.String.editor_text_tab_properties,
                    iconRes = Drawable2.ic_properties
                )
            )
            // The clicked control's view id is passed straight on to callback.onControlClicked.
            onControlClickCallback = {
                callback?.onControlClicked(it)
            }
        }
        findViewById<RecyclerView>(Id.preset_settings_list).apply {
            val lm = LinearLayoutManager(context)
            lm.orientation = LinearLayoutManager.VERTICAL
            layoutManager = lm
            // Every entry but the first gets its own top spacing
            addItemDecoration(
                ItemOffsetDecoration { position, _, rect, view ->
                    if (position > 0) {
                        // Views that are not PresetSettingsEntryView get no gap, and the base
                        // listSpacing is 0, so only subclasses that override it add space; with a
                        // value of 16, each row after the first gets 16 px above it.
                        rect.top = (view as? PresetSettingsEntryView)?.listSpacing
                            ?: 0
                    }
                }
            )
        }
    }

    fun setSectionEntries(
        entries: List<HorizontalChipGroup.ChipEntry>,
        selectedId: String?
    ) {
        findViewById<HorizontalChipGroup>(Id.preset_settings_sections).also {
            it.setEntries(entries)
            // With a null selectedId, the selection is left as setEntries left it.
            if (selectedId != null) {
                it.select(selectedId)
            }
        }
    }

    /**
     * The breadcrumb row stays visible; setTopSectionVisible is what brings settingsAdapter back.
     */
    fun showDialogMode() {
        findViewById<HorizontalChipGroup>(Id.preset_settings_sections)
            .visibility = View.GONE
        findViewById<ListDividerView>(Id.preset_settings_divider)
            .visibility = View.GONE
        findViewById<RecyclerView>(Id.preset_settings_list).also {
            it.adapter = dialogAdapter
        }
    }

    fun showEditorControls(
        mode: PresetEditorControlsMode,
        advancedTabId: Int? = null,
        showAddNewItem: Boolean = false,
        dialogTitle: String? = null,
        noDelay: Boolean = false
    ) {
        // advancedTabId is passed on as tabId; the other arguments keep their names.
        findViewById<PresetEditorControls>(Id.preset_editor_controls)
            .setMode(
                mode = mode,
                noDelay = noDelay,
                showAddNewItem = showAddNewItem,
                tabId = advancedTabId,
                dialogTitle = dialogTitle
            )
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The base state and list position come back from the two keys written by
        // onSaveInstanceState; a state that is not a Bundle gives super null and leaves the list
        // alone.
        val bundle = state as? Bundle
        super.onRestoreInstanceState(
            bundle?.getParcelable(STATE_KEY_BASE)
        )
        // The layout manager is set in init, so it exists here; if no list state was saved, the
        // scroll position is left unchanged.
        bundle?.getParcelable<Parcelable>(STATE_KEY_MAIN_LIST)?.let {
            findViewById<RecyclerView>(Id.preset_settings_list)
                .layoutManager?.onRestoreInstanceState(it)
        }
    }

    /**
     * Wraps the base state so the list position can be stored with it; the list key is written
     * only when the layout manager returns a state.
     */
    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(STATE_KEY_BASE, super.onSaveInstanceState())
        findViewById<RecyclerView>(Id.preset_settings_list)
            .layoutManager?.onSaveInstanceState()?.let {
                putParcelable(STATE_KEY_MAIN_LIST, it)
            }
    }

    /**
     * entries must be non-empty, because last() throws NoSuchElementException on an empty list;
     * the last entry is the one selected.
     */
    fun setBreadCrumbEntries(entries: List<HorizontalChipGroup.ChipEntry>) {
        findViewById<HorizontalChipGroup>(Id.preset_settings_breadcrumb)
            .setEntries(entries)
        findViewById<HorizontalChipGroup>(Id.preset_settings_breadcrumb)
            .select(entries.last().id)
    }

    /**
     * Always restores settingsAdapter, so this also leaves dialog mode; visible only changes the
     * divider and section row.
     */
    fun setTopSectionVisible(visible: Boolean) {
        findViewById<RecyclerView>(Id.preset_settings_list)
            .adapter = settingsAdapter
        val newVisibility = if (visible) View.VISIBLE else View.GONE
        findViewById<ListDividerView>(Id.preset_settings_divider)
            .visibility = newVisibility
        findViewById<HorizontalChipGroup>(Id.preset_settings_sections)
            .visibility = newVisibility
    }

    interface Callback {
        fun onControlClicked(@IdRes controlViewId: Int)

        fun onSectionSelected(id: String?)

        fun onBreadcrumbSelected(id: String?)
    }

    companion object {
        private const val STATE_KEY_BASE = "state_key_base"
        private const val STATE_KEY_MAIN_LIST = "state_key_main_list"
    }
}
