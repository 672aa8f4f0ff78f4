/*
 * Holds the font picker screen's immutable state: font groups, a second filtered list, the
 * selected group, filter groups with chosen values keyed by string, search text, the initial
 * scroll position, a loading flag and error messages.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.text.input.TextFieldValue
import errors.ErrorMessage
import org.lansaza.lib.fontpicker.data.FontFilters
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontPickerFilterGroup

/**
 * Changes are made with copy(). The defaults give a state that is not loading and has no fonts or
 * selection, with filter groups taken from FontFilters.allFilters and a fixed sample sentence.
 */
data class FontPickerUiState(
    val sampleText: String = "A brown quick fox jumps over the lazy dog",
    val fontGroups: List<FontGroup> = emptyList(),
    val filteredFontGroups: List<FontGroup> = emptyList(),
    val fontGroupSelection: FontGroup? = null,
    val fontFilterGroups: List<FontPickerFilterGroup> = FontFilters.allFilters,
    val fontFilterSelection: Map<String, String> = emptyMap(),
    val searchText: TextFieldValue = TextFieldValue(""),
    val initialFirstVisibleItemIndex: Int = 0,
    val initialFirstVisibleItemScrollOffset: Int = 0,
    val loading: Boolean = false,
    val errorMessages: List<ErrorMessage> = emptyList(),
)
