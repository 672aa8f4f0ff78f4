/*
 * Sealed events open a filter sheet by group id and close it with optional selection ids.
 */
package org.lansaza.lib.fontpicker.ui

sealed class FilterSheetEvent {
    data class OnOpenFilterSheet(val filterGroupId: String) : FilterSheetEvent()
    data class OnCloseFilterSheet(
        val selectedFilterGroupId: String?,
        val selectedFilterId: String?
    ) : FilterSheetEvent()
}
