/*
 * Hides the filter sheet, then reports a filter choice when the close event carries both ids.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@OptIn(ExperimentalMaterialApi::class)
private suspend fun FontSelectionSideEffect(
    sheetState: ModalBottomSheetState,
    event: FilterSheetEvent,
    onEvent: (FontPickerEvent) -> Unit
) {
    // This suspends until the sheet is hidden, so the selection is sent only afterwards.
    sheetState.hide()
    // The event must be OnCloseFilterSheet; any other type throws here.
    val event = event as FilterSheetEvent.OnCloseFilterSheet
    val filterId = event.selectedFilterId
    // A null filter id or group id sends nothing.
    if (filterId != null) {
        val filterGroupId = event.selectedFilterGroupId
        if (filterGroupId != null) {
            onEvent(FontPickerEvent.OnFilterSelected(filterGroupId, filterId))
        }
    }
}
