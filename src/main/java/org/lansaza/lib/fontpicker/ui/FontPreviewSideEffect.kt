package org.lansaza.lib.fontpicker.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterialApi::class)
private suspend fun FontPreviewSideEffect(
    event: FilterSheetEvent,
    sheetState: ModalBottomSheetState,
    filterGroupIdState: MutableState<String?>
) {
    // The group id is stored before the sheet opens, so its content can read it. The event must be
    // OnOpenFilterSheet.
    filterGroupIdState.value =
        (event as FilterSheetEvent.OnOpenFilterSheet).filterGroupId
    sheetState.show()
}
