/*
 * Models the font picker's UI events as a sealed class, so a when over them can be exhaustive.
 */
package org.lansaza.lib.fontpicker.ui

import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupVariant

sealed class FontPickerEvent {
    data class OnSearchTextChanged(val text: String?) : FontPickerEvent()
    data class OnFilterSelected(val filterGroupId: String, val filterId: String) : FontPickerEvent()
    data class OnFontGroupSelected(val fontGroupId: String) : FontPickerEvent()
    data class OnFontVariantSelected(val fontGroup: FontGroup, val fontGroupVariant: FontGroupVariant) : FontPickerEvent()
    /**
     * With eventId defaulting to null, two presses compare equal as data classes unless an id
     * tells them apart.
     */
    data class OnBackPressed(val eventId: Int? = null) : FontPickerEvent()
    data class OnImportFont(val eventId: Int? = null) : FontPickerEvent()
    data class OnErrorDismiss(val errorId: Long) : FontPickerEvent()
}
