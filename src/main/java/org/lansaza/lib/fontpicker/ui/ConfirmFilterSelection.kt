package org.lansaza.lib.fontpicker.ui

import androidx.compose.material.ModalBottomSheetState

/**
 * Hides the sheet first, then emits a filter change only when both the group id and the key are
 * non-null.
 */
internal suspend fun confirmFilterSelection(
    bottomSheetState: ModalBottomSheetState,
    it: BottomSheetEvent,
    fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
) {
    bottomSheetState.hide()
    // The cast throws for any event that is not Confirmed, so callers must pass only that kind.
    val filterGroupId = (it as BottomSheetEvent.Confirmed).value
    if (filterGroupId != null) {
        val filterNameKey = (it as BottomSheetEvent.Confirmed).key
        if (filterNameKey != null) {
            fontGroupsListUIEventHandler(
                FontGroupsListEvent.FilterChanged(filterNameKey, filterGroupId),
            )
        }
    }
}
