/*
 * Shows a centered progress spinner while the state is loading. Otherwise it shows a column with
 * the search and filter bar above the list of font groups. Filter taps go out through onEntryTap,
 * and search text changes become OnSearchTextChanged events. The list receives the filtered
 * groups, the sample text and the current selection.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.theme.AppTheme

@Composable
private fun FontGroupsListUIScaffold(
    padding: PaddingValues,
    uiState: FontPickerUiState,
    onEntryTap: (FilterSheetEvent) -> Unit,
    onEvent: (FontPickerEvent) -> Unit,
    fontProvider: FontProvider,
    listState: LazyListState
) {
    // While loading, neither the bar nor the list is composed; the scroll position is kept because
    // the caller holds listState.
    if (uiState.isLoadingState) {
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = AppTheme.colors.progressIndicator
            )
        }
    } else {
        Column {
            // Only the bar gets the scaffold padding, plus the horizontal screen padding; the list
            // gets neither.
            FontSearchAndFilterBar(
                uiState = uiState,
                modifier = Modifier
                    .padding(padding)
                    .padding(horizontal = AppTheme.dimens.screenHorizontalPadding),
                onEntryTap = { onEntryTap(it) },
                onSearchQueryChanged = {
                    onEvent(FontPickerEvent.OnSearchTextChanged(it))
                })

            // weight(1f) gives the list all the height left in the column below the bar.
            FontGroupsList(
                sampleText = uiState.sampleTextValue,
                fontGroups = uiState.filteredFontGroupsList,
                selectedFontGroup = uiState.selectedFontGroup,
                onEvent = onEvent,
                fontProvider = fontProvider,
                modifier = Modifier.weight(1f),
                listState = listState
            )
        }
    }
}
