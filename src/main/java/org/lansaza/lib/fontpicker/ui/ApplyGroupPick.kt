/*
 * Stores the open event's filter group id in shared state first, then suspends until the bottom
 * sheet has been shown.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState

internal suspend fun applyGroupPick(
    it: FilterSheetEvent,
    bottomSheetState: ModalBottomSheetState,
    currentBottomSheetFilterGroupId: MutableState<String?>,
) {
    // Throws if the event is not OnOpenFilterSheet.
    currentBottomSheetFilterGroupId.value = (it as FilterSheetEvent.OnOpenFilterSheet).filterGroupId
    bottomSheetState.show()
}
