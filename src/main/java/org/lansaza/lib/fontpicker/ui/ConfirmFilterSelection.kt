package org.lansaza.lib.fontpicker.ui

import androidx.compose.material.ModalBottomSheetState

/**
 * Hides the sheet first, then emits a filter change only when both the group id and the key are
 * non-null.
 */
internal suspend fun confirmFilterSelection(
    bottomSheetState: ModalBottomSheetState,
    it: FilterSheetEvent,
    fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit,
) {
    bottomSheetState.hide()
    // The cast throws for any event that is not OnCloseFilterSheet, so callers must pass only that kind.
    val filterGroupId = (it as FilterSheetEvent.OnCloseFilterSheet).selectedFilterGroupId
    if (filterGroupId != null) {
        val filterNameKey = (it as FilterSheetEvent.OnCloseFilterSheet).selectedFilterId
        if (filterNameKey != null) {
            fontGroupsListUIEventHandler(
                FontPickerEvent.OnFilterSelected(filterGroupId, filterNameKey),
            )
        }
    }
}
